/* Stand-in for Google Play services' fitness Value: an int value of a data point. */
package com.google.android.gms.fitness.data;

public final class Value {
    private final int mValue;

    public Value(int value) {
        mValue = value;
    }

    public int asInt() {
        return mValue;
    }
}
