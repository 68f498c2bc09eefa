/* Stand-in for Google Play services' wearable PutDataMapRequest: a DataMap to be put at a path. */
package com.google.android.gms.wearable;

public class PutDataMapRequest {
    private final String mPath;
    private final DataMap mDataMap = new DataMap();

    private PutDataMapRequest(String path) {
        mPath = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    /** The map to fill; asPutDataRequest takes what it holds then. */
    public DataMap getDataMap() {
        return mDataMap;
    }

    /** In this process every put reaches the listeners at once. */
    public PutDataMapRequest setUrgent() {
        return this;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(mPath, mDataMap.copy());
    }
}
