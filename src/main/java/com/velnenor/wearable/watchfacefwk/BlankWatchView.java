/*
 * A placeholder watch view that adds itself to the given scene, fills its parent with black and
 * ignores every watch event.
 */
package com.velnenor.wearable.watchfacefwk;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

public class BlankWatchView extends Component implements WatchView {

    public BlankWatchView(Scene scene) {
        super(scene);
        // The view adds itself to the scene, so callers need not add it.
        scene.addChild(this);

        setSizeToParent();
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public Bundle getState() {
        // No state is kept, so none is saved or restored.
        return null;
    }

    @Override
    public void setState(Bundle savedState) {

    }

    @Override
    public void onCardChanged(boolean cardVisible, Rect bounds) {

    }

    @Override
    public void onAmbientModeChanged(boolean ambientMode) {

    }

    @Override
    public void onActiveModeChanged(boolean activeMode) {

    }

    @Override
    public void unregisterReceivers() {

    }

    @Override
    public void destroy() {
        // Clears the whole scene, not just this view.
        getScene().clearAllDescendants();
    }
}
