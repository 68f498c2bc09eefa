/* Stand-in for Google Play services' wearable DataApi: stores data items and tells listeners
 * about every change (served by DataLayer). */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface DataApi {
    /**
     * @param uri wear:/path gives the items at path on every node, wear://node/path the one of
     *            that node.
     */
    PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri);

    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);

    PendingResult<Status> addListener(GoogleApiClient client, DataListener listener);

    PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener);

    interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    interface DataItemResult extends Result {
        DataItem getDataItem();
    }
}
