package com.velnenor.wearable.watchfacefwk;

import android.graphics.Rect;
import android.os.Bundle;

/**
 * Interface for general WatchFace UI view actions.
 */
public interface WatchView {

    /**
     * Method for saving / storing the view state in a bundle.
     *
     * @return A bundle containing the state of the watch face.
     */
    Bundle getState();

    /**
     * Method for setting / restoring the view state from a bundle.
     *
     * @param state The bundle with the state that is going to be set.
     */
    void setState(Bundle state);

    /**
     * The watchface is notified if the card is showing or not.
     *
     * @param isCardVisible Boolean indicating if current peek card is present or not.
     * @param rect Containing the current boundaries of the peek card.
     */
    void onCardChanged(boolean isCardVisible, Rect rect);

    /**
     * The watchface is notified about ambient mode change.
     *
     * @param isInAmbientMode indicating if the watchface is in ambient mode.
     */
    void onAmbientModeChanged(boolean isInAmbientMode);

    /**
     * The watchface is notified about active mode change.
     *
     * @param isInActiveMode indicating if the watchface is in active mode.
     */
    void onActiveModeChanged(boolean isInActiveMode);

    /**
     * Unregister receivers.
     */
    void unregisterReceivers();

    /**
     * Cleanup all widgets and unregister handles
     */
    void destroy();

}
