/* Stand-in for Google Play services' wearable DataItemBuffer: the items a getDataItems call
 * found. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataItemBuffer implements Result, Iterable<DataItem> {
    private final List<DataItem> mItems;

    DataItemBuffer(List<DataItem> items) {
        mItems = new ArrayList<>(items);
    }

    @Override
    public Iterator<DataItem> iterator() {
        return mItems.iterator();
    }

    /** Empties the buffer; DataMaps taken from its items stay valid. */
    public void release() {
        mItems.clear();
    }

    @Override
    public Status getStatus() {
        return new Status(Status.SUCCESS, null);
    }
}
