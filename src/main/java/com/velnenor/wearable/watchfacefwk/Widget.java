package com.velnenor.wearable.watchfacefwk;

import android.os.Bundle;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.watchfacefwk.components.WidgetComponent;

/**
 * Interface for all widgets.
 */
public interface Widget {

    /**
     * Method to get the layout component for the widget.
     *
     * @param scene Scene to add the components to.
     * @return The layout component.
     */
    WidgetComponent createLayout(Scene scene);

    /**
     * Handle active mode changes.
     *
     * @param active Returns true if the watchface is in an active state.
     */
    void onActiveModeChanged(boolean active);

    /**
     * Handle ambient state changes.
     *
     * @param ambient Returns true if the watchface is in ambient.
     * @param animate true if the change is animated
     */
    void onAmbientModeChanged(boolean ambient, boolean animate);

    /**
     * Set the widget state.
     *
     * @param state Bundle with the state.
     */
    void setState(Bundle state);

    /**
     * Parses the widget state to a bundle.
     *
     * @return The saved widget state.
     */
    Bundle getState();

    /**
     * Method for unregister any listeners and receivers.
     */
    void unregisterListeners();

    /**
     * Tagging-interface for detecting medium layout widgets.
     */
    interface MediumWidget extends SmallWidget {

        /**
         * Method to get the medium layout component for the widget.
         *
         * @param scene Scene to add the components to.
         * @return The medium layout component.
         */
        WidgetComponent createLayoutMedium(Scene scene);
    }

    /**
     * Tagging-interface for detecting large layout widgets.
     */
    interface LargeWidget extends Widget {

        /**
         * Method to get the large layout component for the widget.
         *
         * @param scene Scene to add the components to.
         * @return The large layout component.
         */
        WidgetComponent createLayoutLarge(Scene scene);
    }

    /**
     * Tagging-interface for detecting small layout widgets.
     */
    interface SmallWidget extends Widget {
    }

    /**
     * Tagging-interface for detecting wide layout widgets.
     */
    interface WideWidget extends Widget {
    }
}
