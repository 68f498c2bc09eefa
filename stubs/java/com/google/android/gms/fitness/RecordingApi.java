/* Stand-in for Google Play services' fitness RecordingApi: starts and stops recording a type. */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;

public interface RecordingApi {
    PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType);

    /** Fails (non-success Status) for a type that is not subscribed. */
    PendingResult<Status> unsubscribe(GoogleApiClient client, DataType dataType);
}
