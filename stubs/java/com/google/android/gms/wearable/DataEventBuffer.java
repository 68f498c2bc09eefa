/* Stand-in for Google Play services' wearable DataEventBuffer: the changes handed to a
 * DataListener. */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> mEvents;

    DataEventBuffer(List<DataEvent> events) {
        mEvents = new ArrayList<>(events);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return mEvents.iterator();
    }

    /** Empties the buffer; DataMaps taken from its items stay valid. */
    public void close() {
        mEvents.clear();
    }
}
