package com.velnenor.wearable.watchfacefwk.components;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

/**
 * Base class for widget components.
 */
public abstract class WidgetComponent extends Component {
    /**
     * Constructs a new Widget component with the given Scene.
     *
     * @param scene The scene that the component should be part of.
     */
    public WidgetComponent(Scene scene) {
        // Subclasses must stop their listeners in unregisterListeners, since this base class
        // registers none of its own.
        super(scene);
    }

    /**
     * Used to alert the widget that the ambient mode has changed.
     * @param isInAmbientMode The new state.
     * @param animate True if the change should be animated.
     */
    public abstract void onAmbientModeChanged(boolean isInAmbientMode, boolean animate);

    /**
     * Called to unregister the component from all listeners / callbacks.
     */
    public abstract void unregisterListeners();
}
