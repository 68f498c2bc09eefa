/* Stand-in for Google Play services' Wearable: entry point of the wearable data layer, which
 * here runs in this process (see DataLayer). */
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api<Void> API = new Api<>("Wearable.API");
    public static final DataApi DataApi = DataLayer.INSTANCE;
    public static final NodeApi NodeApi = DataLayer.INSTANCE;

    /**
     * Test hook only: clients built with this very context act as the node nodeId, e.g. "watch"
     * beside a "phone" context. Clients of other contexts share the application's default node.
     */
    public static void setNodeIdForTest(Context context, String nodeId) {
        DataLayer.INSTANCE.setNodeId(context, nodeId);
    }
}
