package com.velnenor.wearable.watchface2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayError {
    /**
     * Request code that the hosting activity matches in onActivityResult.
     */
    public static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final String DIALOG_ERROR = "dialog_error";

    /**
     * Returns true while a resolution activity or error dialog is pending, and false only when
     * starting the resolution failed.
     */
    public static boolean handleGooglePlayError(AppCompatActivity activity, ConnectionResult result) {
        if (result.hasResolution()) {
            try {
                // Result has a resolution, startResolutionForResult() will resolve the error
                // or invoke onActivityResult()
                result.startResolutionForResult(activity, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                // Lets the caller retry the connection itself.
                return false;
            }
        } else {
            // Result could not be resolved, show the user a popup with a button to
            // go to Google Play
            showErrorDialog(activity, result.getErrorCode());
        }
        // Without a resolution the error dialog is shown and true is returned; dismissing the
        // dialog then reaches the listener.
        return true;
    }

    /**
     * Creates a dialog for an error message
     * @param errorCode The error code to display */
    private static void showErrorDialog(AppCompatActivity pActivity, int errorCode) {
        // Create a fragment for the error dialog
        GooglePlayErrorDialog dialogFragment = new GooglePlayErrorDialog();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(pActivity.getSupportFragmentManager(), "errordialog");
    }

    /* A fragment to display an error dialog */
    public static class GooglePlayErrorDialog extends DialogFragment {
        /**
         * A public no-arg constructor is needed so the fragment can be re-created; the error code
         * travels in arguments.
         */
        public GooglePlayErrorDialog() {
            super();
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Google Play services error
            int errorCode = getArguments().getInt(DIALOG_ERROR);
            return GooglePlayServicesUtil.getErrorDialog(errorCode,
                    getActivity(),
                    REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            Activity hostActivity = getActivity();
            // The host must implement the listener; any other host makes dismissal throw.
            if (hostActivity instanceof GooglePlayErrorDialogListener) {
                GooglePlayErrorDialogListener listener = (GooglePlayErrorDialogListener) hostActivity;
                listener.onDialogDismissed();
            } else {
                //The activity hosting this fragment should implement the interface
                // GooglePlayErrorDialogListener
                throw new IllegalStateException("Launching activity must be an instance of " +
                        GooglePlayErrorDialogListener.class.getSimpleName());
            }
        }
    }

    public interface GooglePlayErrorDialogListener {
        void onDialogDismissed();
    }

}
