/* Stand-in for Google Play services' fitness DataType: a kind of fitness data. */
package com.google.android.gms.fitness.data;

public final class DataType {
    /** Steps taken since the previous data point, in Field.FIELD_STEPS. */
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta");
    public static final DataType TYPE_ACTIVITY_SAMPLE = new DataType("com.google.activity.sample");

    private final String mName;

    private DataType(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
