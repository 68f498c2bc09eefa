package com.velnenor.wearable.configuration.watchfaces.framework;

import android.graphics.Color;
import android.graphics.Rect;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

/**
 * Watch view that paints nothing but a black background filling its scene; every event callback is
 * a no-op.
 */
public class BlankWatchView extends Component implements WatchView {

    public BlankWatchView(Scene scene) {
        super(scene);
        // Must be added to the scene before setSizeToParent, which sizes against the parent.
        scene.addChild(this);
        setSizeToParent();
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onCardChanged(boolean hasCard, Rect rectangle) {
        // Empty - Nothing will be painted
    }

    @Override
    public void onAmbientModeChanged(boolean inAmbientMode) {
        // Empty - Nothing will be painted
    }

    @Override
    public void onActiveModeChanged(boolean activeMode) {
        // Empty - Nothing will be painted
    }

    @Override
    public void destroy() {
        // Clears every descendant of the scene, not just this component.
        getScene().clearAllDescendants();
    }

    @Override
    public void unregisterReceivers() {
        // Empty - no broadcast receivers are registered.
    }
}
