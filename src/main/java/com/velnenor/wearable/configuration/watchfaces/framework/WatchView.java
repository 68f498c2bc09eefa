package com.velnenor.wearable.configuration.watchfaces.framework;

import android.graphics.Rect;

/**
 * Defines the set of events that every Watch should know
 */
public interface WatchView {

    /**
     * Invoked when a card is shown or hidden over the watch face.
     */
    void onCardChanged(boolean hasCard, Rect rectangle);

    /**
     * Invoked when the device enters or leaves ambient mode.
     */
    void onAmbientModeChanged(boolean inAmbientMode);

    void onActiveModeChanged(boolean activeMode);

    /**
     * Releases what the view added to its scene.
     */
    void destroy();

    void unregisterReceivers();
}
