/* Stand-in for Google Play services' wearable NodeApi: tells a client which node it is (served
 * by DataLayer). */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface NodeApi {
    /**
     * The real NodeApi also lists connected nodes.
     */
    PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client);

    interface GetLocalNodeResult extends Result {
        Node getNode();
    }
}
