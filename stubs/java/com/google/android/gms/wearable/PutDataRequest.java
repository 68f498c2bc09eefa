/* Stand-in for Google Play services' wearable PutDataRequest: a path and the map to store there. */
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String mPath;
    final DataMap mDataMap;

    PutDataRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = dataMap;
    }
}
