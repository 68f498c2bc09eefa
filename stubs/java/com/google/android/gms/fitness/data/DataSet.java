/* Stand-in for Google Play services' fitness DataSet: the data points of a read. */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataSet {
    private final List<DataPoint> mDataPoints;

    public DataSet(List<DataPoint> dataPoints) {
        mDataPoints = Collections.unmodifiableList(new ArrayList<>(dataPoints));
    }

    public List<DataPoint> getDataPoints() {
        return mDataPoints;
    }
}
