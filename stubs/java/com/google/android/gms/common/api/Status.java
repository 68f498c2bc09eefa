/* Stand-in for Google Play services' Status: success or failure of a call. */
package com.google.android.gms.common.api;

public final class Status implements Result {
    /** Status code of a call that succeeded. */
    public static final int SUCCESS = 0;

    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public boolean isSuccess() {
        // Only 0 counts here; Play services also treats negative codes as success.
        return mStatusCode == SUCCESS;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{" + mStatusCode + ", " + mStatusMessage + "}";
    }
}
