package com.velnenor.wearable.configuration.watchfaces.components;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

/**
 * An abstract class that represents the functionality that the widgets need to implement.
 */
public abstract class WidgetComponent extends Component {

    public WidgetComponent(Scene scene) {
        super(scene);
    }

    /**
     * The implementation should remove it's listeners when it is called for
     * the purpose to prevent it to receive data from system services.
     */
    public abstract void unregisterListeners();

    /**
     * Called when the watch has entered or exited ambient mode and the widget is set to be visible.
     *
     * @param inAmbientMode True if in ambient mode, false if not.
     * @param animate       If a state change animation should be performed.
     */
    public abstract void onAmbientModeChanged(boolean inAmbientMode, boolean animate);
}
