/*
 * Reads and writes DataMap items in the wearable data layer at a given path. fetchDataItem lists
 * the items at wear:<path> and keeps the one with the highest TIMESTAMP_KEY value.
 * overwriteKeysInDataMap fetches that item, lays the given keys over it and writes the merge back
 * through overwriteDataItem. Both the read and the write are asynchronous, so results arrive only
 * through callbacks, and a failed read ends the chain with nothing written. hasSameKeys compares
 * two maps by their key sets alone.
 */
package com.velnenor.wearable.configuration;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Iterator;

public class ConfigUtils {
    public static final String TAG = ConfigUtils.class.getSimpleName();
    public static final boolean DEBUG = false;

    /**
     * Key of the freshness stamp: fetchDataItem ranks items by it, and
     * WDLClientImpl.persistDataMap sets it to the current time before each write.
     */
    public static final String TIMESTAMP_KEY = "wdlclient_timestamp";

    public static void overwriteKeysInDataMap(final GoogleApiClient googleApiClient,
            final DataMap configKeysToOverwrite,
            final String path) {
        ConfigUtils.fetchDataItem(googleApiClient, new FetchConfigDataMapCallback() {

            @Override
            public void onDataMapFetched(DataMap configBase) {
                DataMap overwrittenDataMap = new DataMap();
                overwrittenDataMap.putAll(configBase);
                // Overrides are copied second, so they win on shared keys. The base's timestamp is
                // carried over unchanged unless the overrides hold one, since overwriteDataItem
                // adds none. If no item was found, the base is empty and only the overrides are
                // written.
                overwrittenDataMap.putAll(configKeysToOverwrite);

                ConfigUtils.overwriteDataItem(googleApiClient, overwrittenDataMap, path);
            }
        }, path);
    }

    /**
     * Looks up all data items at wear:<path> and hands the callback the one with the largest
     * timestamp, or an empty DataMap when none qualifies. The callback is never called with null,
     * and is not called at all when the lookup fails.
     */
    public static void fetchDataItem(final GoogleApiClient googleApiClient,
            final FetchConfigDataMapCallback callback, final String path) {
        final Uri configUri = new Uri.Builder()
                .scheme("wear")
                .path(path).build();

        Wearable.DataApi.getDataItems(googleApiClient, configUri)
                .setResultCallback(new ResultCallback<DataItemBuffer>() {

                    @Override
                    public void onResult(DataItemBuffer dataItems) {
                        if (!dataItems.getStatus().isSuccess()) {
                            dataItems.release();
                            return;
                        }
                        DataMap newestConfig = null;
                        // Starting at 0 means only an item with a positive timestamp can win.
                        // Items without one read as Long.MIN_VALUE and are never chosen.
                        long tsFromConfig = 0L;
                        Iterator<DataItem> dataItemIterator = dataItems.iterator();
                        while (dataItemIterator.hasNext()) {
                            DataMap tempConfig = DataMapItem.fromDataItem(
                                    dataItemIterator.next()).getDataMap();
                            long tmpTsFromConfig = tempConfig.getLong(TIMESTAMP_KEY,
                                    Long.MIN_VALUE);
                            // Strictly greater, so on a tie the first item seen is kept: stamps 5,
                            // 9, 9 keep the first 9.
                            if (tsFromConfig < tmpTsFromConfig) {
                                newestConfig = tempConfig;
                                tsFromConfig = tmpTsFromConfig;
                            }
                        }
                        dataItems.release();

                        if (newestConfig != null) {
                            callback.onDataMapFetched(newestConfig);
                        } else {
                            callback.onDataMapFetched(new DataMap());
                        }
                    }

                });
    }

    public static void overwriteDataItem(GoogleApiClient googleApiClient, DataMap dataMap,
            String path) {

        // The request takes the bare path, without the wear scheme used when reading.
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);

        DataMap configToPersist = putDataMapRequest.getDataMap();

        // Copies timestamp as well
        configToPersist.putAll(dataMap);

        // The write result is ignored, so a failed put is not reported to the caller.
        Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest())
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {

                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        // Do nothing
                    }
                });
    }

    public interface FetchConfigDataMapCallback {
        public void onDataMapFetched(final DataMap datamap);
    }

    /**
     * Only key names are compared: maps with the same keys but different values count as equal.
     */
    public static boolean hasSameKeys(DataMap oldDataMap, DataMap newDataMap) {
        return oldDataMap.keySet().equals(newDataMap.keySet());
    }

}
