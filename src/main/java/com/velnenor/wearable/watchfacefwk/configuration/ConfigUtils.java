package com.velnenor.wearable.watchfacefwk.configuration;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Helper class for the WDLClient. Mainly used to overwrite existing
 * keys in a data map.
 */
public class ConfigUtils {
    /**
     * Wear/Handset client implementations should add this pair to the DataMap
     * to avoid data overwrite race. This timestamp represent the DataItem
     * modification time, to be latest is to win.
     */
    public static final String TIMESTAMP_KEY = "wdlclient_timestamp";

    /**
     * Wear/Handset client implementations should add this pair to the DataMap
     * to avoid data overwrite race.
     * This key is used to identify the node that created a DataItem.
     */
    public static final String CREATOR_ID = "wdlclient_creator_id";

    private static final String TAG = ConfigUtils.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Listener used for when fetching config from Android Wear API.
     */
    public interface FetchConfigDataMapCallback {
        /**
         * Called when the config has been fetched from Android Wear API
         * by {@link ConfigUtils#fetchDataItem(GoogleApiClient, FetchConfigDataMapCallback, String)}
         */
        public void onDataMapFetched(DataMap config, String configPath);
    }

    /**
     * This method help overwriting values inside an existing DataItem.
     *
     * @param googleApiClient
     *            the client to use to fetch and overwrite stuff is Android Wear
     *            API.
     * @param configKeysToOverwrite
     *            the keys in the data map we wan't to overwrite.
     * @param configPath
     *            The path in the Android Wear API to fetch and overwrite values in the
     *            data layer.
     */
    public static void overwriteKeysInDataMap(final GoogleApiClient googleApiClient,
            final DataMap configKeysToOverwrite, final String configPath) {
        fetchDataItem(googleApiClient, new FetchConfigDataMapCallback() {

            @Override
            public void onDataMapFetched(DataMap config, String configPath) {

                // The fetched map is copied first and the overrides are applied second, so on
                // shared keys the override wins.
                final DataMap overwrittenDataMap = new DataMap();
                // Copy everything in the fetched DataMap
                overwrittenDataMap.putAll(config);
                // Overwrite the stuff we want to overwrite
                overwrittenDataMap.putAll(configKeysToOverwrite);

                // Save the DataItem
                overwriteDataItem(googleApiClient, overwrittenDataMap, configPath);
            }
        }, configPath);
    }

    /**
     * Fetch the newest DataItem from Android Wear API for the given path, ignoring
     * DataItems whose timestamp lies in the future. An empty DataMap will be provided
     * if no such DataItem exists; the callback is not called when the lookup fails.
     *
     * @param googleApiClient
     *            a client to access Android Wear API.
     * @param callback
     *            the callback which will receive the fetched DataMap when
     *            it is retrieved from the Android Wear API.
     * @param configPath
     *            The path to the DataItem which we wan't to fetch.
     */
    public static void fetchDataItem(final GoogleApiClient googleApiClient, final FetchConfigDataMapCallback callback,
            final String configPath) {
        // The local node id is needed to tell which future-dated items this node created itself.
        Wearable.NodeApi.getLocalNode(googleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetLocalNodeResult>() {

                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult localNodeResult) {
                        // Get local node id
                        final String localNodeId = localNodeResult.getNode().getId();
                        // Get remote items
                        fetchAllDataItems(googleApiClient,
                                callback, configPath,
                                localNodeId);
                    }
                });

    }

    private static void fetchAllDataItems(final GoogleApiClient googleApiClient,
            final FetchConfigDataMapCallback callback, final String configPath,
            final String localNodeId) {

        final Uri uri = new Uri.Builder()
                .scheme("wear")
                .path(configPath)
                .build();

        // Captured before the async query, so all items are compared against one fixed time.
        final long timeNow = System.currentTimeMillis();

        Wearable.DataApi.getDataItems(googleApiClient, uri)
                .setResultCallback(new ResultCallback<DataItemBuffer>() {
                    @Override
                    public void onResult(DataItemBuffer buffer) {
                        if (!buffer.getStatus().isSuccess()) {
                            buffer.release();
                            return;
                        }
                        // Items without a timestamp read as Long.MIN_VALUE, and newestTime starts
                        // at 0. Such items, and any with a timestamp of 0 or below, are never
                        // picked.
                        long newestTime = 0L;
                        DataMap newestConfigOfAllDataItems = null;
                        boolean newFutureConfigFromSameNodeExists = false;
                        for (DataItem dataItem : buffer) {
                            DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                            DataMap dataMap = dataMapItem.getDataMap();
                            final long creationTime = dataMap.getLong(TIMESTAMP_KEY, Long.MIN_VALUE);

                            // Items stamped later than the fetch start time, e.g. by a node with a
                            // fast clock, are ignored so they cannot win every later comparison.
                            if (timeNow < creationTime) {
                                String creatorUniqueId = dataMap.getString(CREATOR_ID, "");
                                // Only future items created by this node trigger a rewrite below.
                                // Future items from other nodes are skipped but left in place.
                                if (localNodeId.equals(creatorUniqueId)) {
                                    // Future data created on this node, to be overwritten below
                                    newFutureConfigFromSameNodeExists = true;
                                }

                                continue;
                            }

                            // Strictly greater: on equal timestamps the first item met in the
                            // buffer wins.
                            if (creationTime > newestTime) {
                                newestTime = creationTime;
                                newestConfigOfAllDataItems = dataMap;
                            }
                        }

                        // The buffer is released after the loop. The chosen DataMap was already
                        // extracted, so it stays usable.
                        buffer.release();

                        if (newestConfigOfAllDataItems == null) {
                            // Not configured yet, or all config DataItems have a future time stamp
                            newestConfigOfAllDataItems = new DataMap();
                        }

                        if (newFutureConfigFromSameNodeExists) {
                            // Replace the future data with the newest valid config stamped with the current time
                            newestConfigOfAllDataItems
                                    .putLong(TIMESTAMP_KEY, System.currentTimeMillis());

                            // Rewriting with a current time stamp makes later fetches see this
                            // config as newest instead of ignoring it.
                            overwriteDataItem(googleApiClient, newestConfigOfAllDataItems, configPath);
                        }

                        callback.onDataMapFetched(newestConfigOfAllDataItems, configPath);
                    }
                });
    }

    /**
     * Store a DataMap in Android Wear API.
     *
     * @param googleApiClient
     *            the client used to contact with Android Wear API and store the
     *            DataMap.
     * @param config
     *            the config that will overwrite the preexisting values in Android Wear
     *            API.
     * @param configPath
     *            The path (relative local Android Wear Data Layer) where we
     *            will store this config.
     */
    public static void overwriteDataItem(final GoogleApiClient googleApiClient, final DataMap config,
            final String configPath) {

        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(configPath);

        DataMap putDataMap = putDataMapRequest.getDataMap();

        putDataMap.putAll(config);
        // Urgent puts are synced right away rather than batched.
        putDataMapRequest.setUrgent();

        Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest())
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult result) {
                    }
                });
    }

    /**
     * Convenience method to compare if two DataMaps have the same keys.
     * @param dataMap1 data map one to compare
     * @param dataMap2 data map two to compare
     * @return true if both data maps contain the same keys, otherwise false.
     */
    public static boolean hasSameKeys(final DataMap dataMap1, final DataMap dataMap2) {
        // Only the key sets are compared; values are ignored.
        return dataMap1.keySet().equals(dataMap2.keySet());
    }
}
