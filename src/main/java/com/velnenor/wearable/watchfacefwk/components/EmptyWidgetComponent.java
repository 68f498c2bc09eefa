package com.velnenor.wearable.watchfacefwk.components;

import com.velnenor.flix.components.Scene;

/**
 * An empty widget component which does not change its look.
 */
public class EmptyWidgetComponent extends WidgetComponent {

    /**
     * Constructs a new EmptyWidgetComponent with the given Scene.
     *
     * @param scene The scene that the component should be part of.
     */
    public EmptyWidgetComponent(Scene scene) {
        // Nothing is registered, so both lifecycle hooks below have nothing to do.
        super(scene);
    }

    /** {@inheritDoc} */
    @Override
    public void onAmbientModeChanged(boolean isInAmbientMode, boolean animate) {
    }

    /** {@inheritDoc} */
    @Override
    public void unregisterListeners() {
    }
}
