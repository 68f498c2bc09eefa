/* Stand-in for Google Play services' wearable DataMapItem: the DataMap of a data item. */
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap mDataMap;

    private DataMapItem(DataMap dataMap) {
        mDataMap = dataMap;
    }

    /** Reads the item's map into a copy of its own. */
    public static DataMapItem fromDataItem(DataItem dataItem) {
        // Accepts only DataLayer items, where the real method reads any DataItem.
        return new DataMapItem(((DataLayer.Item) dataItem).mDataMap.copy());
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
