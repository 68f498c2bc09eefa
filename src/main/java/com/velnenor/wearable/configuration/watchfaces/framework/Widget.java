package com.velnenor.wearable.configuration.watchfaces.framework;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.components.WidgetComponent;

/**
 * A Widget represents any object that has a layout but also wants to listen to
 * different lifecycle events
 */
public interface Widget {

    /**
     * Creates a new WidgetComponent for this widget
     *
     * @param scene the scene where to add the widget component
     */
    WidgetComponent createLayout(Scene scene);

    /**
     * Executed when the device is either in active or non-active state
     */
    void onActiveModeChanged(boolean isActive);

    /**
     * Executed when the ambient mode is changed
     *
     * @param isAmbient if the ambient mode is activated
     * @param animate if the change is animated
     */
    void onAmbientModeChanged(boolean isAmbient, boolean animate);

    /**
     * Method that removes all the listeners from the object the framework no longer needs
     * this information e.g in onStop
     */
    void unregisterListeners();

    /**
     * A small widget which has less screen real estate allocated when compared to a Large Widget
     */
    interface SmallWidget extends Widget {
    }

    /**
     * A small widget which can also create a medium sized layout.
     */
    interface MediumWidget extends SmallWidget {
        /**
         * Creates a medium sized layout
         *
         * @param scene the scene where to add the widget component
         */
        WidgetComponent createLayoutMedium(Scene scene);
    }

    /**
     * A large widget which has more screen real estate allocated when compared to a small widget
     */
    interface WideWidget extends Widget {
    }
}
