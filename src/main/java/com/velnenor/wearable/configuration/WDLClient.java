package com.velnenor.wearable.configuration;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.DataMap;

/**
 * Link between a configuration and the wearable data layer. At most one listener is held at a
 * time.
 */
public interface WDLClient {

    /**
     * Registers a listener to the WDLClient and configures the WDLListener
     *
     * @param wdlServiceListener
     */
    void registerListener(WDLListener wdlServiceListener);

    /**
     * Unregisters the WDLListener from the WDLClient
     *
     * @param wdlServiceListener
     */
    void unregisterListener(WDLListener wdlServiceListener);

    /**
     * Connects the GoogleApiClient to the wearable data layer.
     */
    void connectAsync();

    /**
     * Disconnects the GoogleApiClient from the wearable data layer.
     */
    void disconnectAsync();

    /**
     * Persist data map to Sync API data layer.
     */
    public void persistDataMap(DataMap dataMap);

    public boolean isConnected();

    public boolean isConnecting();

    public interface WDLListener {
        String TAG = WDLListener.class.getSimpleName();
        /**
         * Placeholder held while no real listener is registered: data changes are only logged and
         * connection failures ignored. Implementations compare against it by identity.
         */
        static final WDLListener EMPTY_LISTENER = new WDLListener() {
            @Override
            public void onDataMapChanged(DataMap configuration) {
                Log.w(TAG, "onDataMapChanged called without an listener being registered");
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {

            }
        };

        void onDataMapChanged(DataMap configuration);

        void onConnectionFailed(final ConnectionResult connectionResult);
    }
}
