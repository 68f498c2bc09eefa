/* Stand-in for Google Play services' GooglePlayServicesUtil: the error dialog shown when Play
 * services cannot be reached. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {
    /**
     * Builds (does not show) a dialog telling the user that Play services failed with errorCode.
     * requestCode is kept for callers' sake; this dialog starts no activity.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
