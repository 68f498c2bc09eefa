/* Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient could not connect,
 * with an optional PendingIntent that resolves it. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
    private final int mErrorCode;
    private final PendingIntent mResolution;

    /**
     * @param errorCode The error code.
     * @param resolution An intent that resolves the error, or null when there is none.
     */
    public ConnectionResult(int errorCode, PendingIntent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        // Play services also requires a nonzero error code; this stub checks only the resolution.
        return mResolution != null;
    }

    /**
     * Starts the resolution; its result comes back to the activity's onActivityResult with
     * requestCode. Does nothing without a resolution.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode,
                    null, 0, 0, 0);
        }
    }
}
