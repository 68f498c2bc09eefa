/* Stand-in for Google Play services' fitness DataPoint: values by field. */
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;

public final class DataPoint {
    private final Map<Field, Value> mValues = new HashMap<>();

    public DataPoint(Field field, Value value) {
        mValues.put(field, value);
    }

    /** @return The value of field, or null when the point has none. */
    public Value getValue(Field field) {
        // Play services throws IllegalArgumentException for a field the point's type lacks.
        return mValues.get(field);
    }
}
