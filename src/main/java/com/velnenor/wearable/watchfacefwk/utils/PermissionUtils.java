package com.velnenor.wearable.watchfacefwk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for asking the user for runtime permissions from any context, such as a watch face
 * service.
 */
public class PermissionUtils {

    /**
     * String array extra of {@link RequestActivity}: the permissions to ask for.
     */
    static final String EXTRA_PERMISSIONS = "permissions";

    /**
     * True from the start of a request until its answer: no second request opens meanwhile.
     */
    private static boolean sRequestOpen;

    /**
     * Check the given permissions and ask the user for those not granted yet. Only an activity can
     * ask, so {@link RequestActivity} is started in a task of its own; nothing is started when all
     * are granted, or while a request is open.
     *
     * @param context The context to check the permissions for and to start the request from.
     * @param permissions The permissions needed.
     */
    public static void checkAndRequestPermissions(Context context, String[] permissions) {
        List<String> missing = new ArrayList<String>();
        // A permission listed twice is asked for once.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED && !missing.contains(permission)) {
                missing.add(permission);
            }
        }
        // sRequestOpen is static, so it holds across all contexts in the process; only an answer
        // clears it.
        if (!missing.isEmpty() && !sRequestOpen) {
            sRequestOpen = true;
            Intent intent = new Intent(context, RequestActivity.class);
            // Needed because the context may be a service rather than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_PERMISSIONS, missing.toArray(new String[missing.size()]));
            context.startActivity(intent);
        }
    }

    /**
     * Invisible activity showing the system's permission request and finishing on its answer.
     */
    public static class RequestActivity extends Activity
            implements ActivityCompat.OnRequestPermissionsResultCallback {

        private static final int REQUEST_CODE = 1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated activity still waits for the request it made before.
            if (savedInstanceState == null) {
                // Asks for exactly the permissions missing when the request opened, not those
                // missing now.
                ActivityCompat.requestPermissions(this,
                        getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                int[] grantResults) {
            // Any answer, granted or denied, closes the request; a later call checks the
            // permissions again.
            sRequestOpen = false;
            finish();
        }
    }
}
