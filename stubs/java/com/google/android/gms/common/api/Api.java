/* Stand-in for Google Play services' Api: names one service a GoogleApiClient is built for. */
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
