package com.velnenor.wearable.configuration.watchfaces.components;

import com.velnenor.flix.components.Scene;

/**
 * A special widget that provides empty implementation of the required public methods.
 */
public class EmptyWidgetComponent extends WidgetComponent {
    /**
     * Constructor that can be used to return an EmptyWidgetComponent.
     * @param scene Scene that this EmptyWidgetComponent will belong to.
     */
    public EmptyWidgetComponent(Scene scene) {
        super(scene);
    }

    /**
     * Has no listeners, so callers can unregister every widget the same way without checking which
     * kind it is.
     */
    @Override
    public void unregisterListeners() {
        // Nothing to do here
    }

    /**
     * Ignores ambient changes because there is nothing drawn to adapt.
     */
    @Override
    public void onAmbientModeChanged(boolean ambientMode, boolean animate) {
        // Nothing to do here
    }
}
