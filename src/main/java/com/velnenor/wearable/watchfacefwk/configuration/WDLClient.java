package com.velnenor.wearable.watchfacefwk.configuration;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.DataMap;

import java.util.Set;

/**
 * The WDLClient connects a watch face to the watch and handset.
 *
 * <p>
 * To be able to use the WDLClient from a watch face, see the following methods:
 * </p>
 * <table border="1px" style="border-collapse: collapse;">
 * <tr>
 * <td>
 * {@link #registerListener(WDLListener, Set)}
 * </td>
 * <td >
 * Register a listener for data changed events.
 * </td>
 * </tr>
 * <tr>
 * <td>
 * {@link #unregisterListener(WDLListener)}
 * </td>
 * <td >
 * Unregister a listener from the WDLClient.
 * </td>
 * </tr>
 * <tr>
 * <td>
 * {@link #connectAsync()}
 * </td>
 * <td >
 * Connect to the Wear API asynchronously.
 * </td>
 * </tr>
 * <tr>
 * <td>
 * {@link #disconnectAsync()}
 * </td>
 * <td >
 * Disconnect from the Wear API asynchronously.
 * </td>
 * </tr>
 * <tr>
 * <td>
 * {@link #persistDataMap(com.google.android.gms.wearable.DataMap, String)}
 * </td>
 * <td >
 * Persist a DataMap for syncing between handset and watch.
 * </td>
 * </tr>
 * <tr>
 * <td>
 * {@link #refresh()}
 * </td>
 * <td >
 * Refresh the WDLClient, i.e. fetch the config paths once again and notify
 * listeners.
 * </td>
 * </tr>
 * <tr>
 * <td>
 * {@link com.velnenor.wearable.watchfacefwk.configuration.WDLClient.WDLListener}
 * </td>
 * <td>
 * Use a single listener of type {@link com.velnenor.wearable.watchfacefwk.configuration.WDLClient.WDLListener}
 * to be able to know which DataMap that is updated.
 * </td>
 * </tr>
 * </table>
 */
public interface WDLClient {
    /**
     * Register a {@link WDLListener}.
     * @param listener Listener to be registers.
     * @param paths The paths to registers the listener to.
     * @throws IllegalArgumentException If listener is already registered to this {@link WDLClient}.
     */
    void registerListener(WDLListener listener, Set<String> paths);

    /**
     * Unregister a {@link WDLListener}.
     * @param listener Listener to be unregistered.
     * @throws IllegalArgumentException If the listener that's unregistered is not registered to this {@link WDLClient}.
     */
    void unregisterListener(WDLListener listener);

    /**
     * Connect asynchronously to the phone.
     */
    void connectAsync();

    /**
     * Disconnect from phone asynchronously.
     */
    void disconnectAsync();

    /**
     * Persist the DataMap to the phone.
     * @param dataMap DataMap to persist.
     * @param path Path in the Wear Data Layer to persist to.
     */
    void persistDataMap(DataMap dataMap, String path);

    /**
     * @return True if connected to handset.
     */
    boolean isConnected();

    /**
     * @return True if connecting to handset.
     */
    boolean isConnecting();

    /**
     * Refresh the configuration. Fetches the config paths once again and notifies
     * listeners.
     */
    void refresh();

    /**
     * Listener interface for when syncing of DataMaps between handset and watch.
     */
    interface WDLListener {
        /**
         * Shared by the interface's nested anonymous listener for its log output.
         */
        String TAG = WDLListener.class.getSimpleName();

        /**
         * This listener is intended for use when no listener is registered,
         * e.g. as a default value.
         */
        public static final WDLListener EMPTY_LISTENER = new WDLListener() {
            @Override
            public void onDataMapChanged(
                    com.google.android.gms.wearable.DataMap dataMap, String dataItemPath) {
                // Data that arrives with no real listener is logged and dropped.
                Log.w(TAG, "onDataMapChanged called without an listener being registered");
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {

            }
        };

        /**
         * Notification that a DataMap has changed.
         * @param dataMap DataMap that changed.
         * @param path Path in the Wear Data Layer of the changed DataMap.
         */
        void onDataMapChanged(DataMap dataMap, String path);

        /**
         * Method that is triggered when connecting to a remote service
         * failed.
         *
         * @param result Information about the error that occured.
         */
        void onConnectionFailed(ConnectionResult result);
    }
}
