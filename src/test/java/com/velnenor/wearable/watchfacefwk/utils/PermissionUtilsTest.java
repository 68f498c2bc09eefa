/*
 * Checks PermissionUtils.checkAndRequestPermissions. When every permission is granted, nothing is
 * started. Otherwise RequestActivity is started in a new task, carrying only the missing
 * permissions, each named once even when duplicated. No second request starts until the open one
 * is answered. Also checks that RequestActivity asks for the permissions in its extra and finishes
 * once it gets the answer.
 */
package com.velnenor.wearable.watchfacefwk.utils;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_CALENDAR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The application's shadow records started activities and holds which permissions count as
     * granted.
     */
    private final ShadowApplication mShadowApp = shadowOf(mApp);

    @Test
    public void startsOneRequestAtATimeForTheMissingPermissionsOnly() {
        // All granted: nothing is asked.
        mShadowApp.grantPermissions(READ_CALENDAR);
        PermissionUtils.checkAndRequestPermissions(mApp, new String[]{READ_CALENDAR});
        assertNull(mShadowApp.getNextStartedActivity());

        // READ_CALENDAR stays granted from above, so location is the only missing permission.
        mShadowApp.denyPermissions(ACCESS_FINE_LOCATION);
        // Two rounds show that once an answer has come back, a later call can start a request
        // again.
        for (int request = 0; request < 2; request++) {
            PermissionUtils.checkAndRequestPermissions(mApp,
                    new String[]{READ_CALENDAR, ACCESS_FINE_LOCATION, ACCESS_FINE_LOCATION});
            Intent intent = mShadowApp.getNextStartedActivity();
            assertEquals(PermissionUtils.RequestActivity.class.getName(),
                    intent.getComponent().getClassName());
            // NEW_TASK is needed because mApp is an application context, not an Activity.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            assertArrayEquals(new String[]{ACCESS_FINE_LOCATION},
                    intent.getStringArrayExtra(PermissionUtils.EXTRA_PERMISSIONS));

            // None opens while this one waits for its answer; once answered, the next may.
            PermissionUtils.checkAndRequestPermissions(mApp, new String[]{ACCESS_FINE_LOCATION});
            // Nothing starts while the first request waits for its answer.
            assertNull(mShadowApp.getNextStartedActivity());
            // Setup creates and resumes the activity, so it makes its own request. Answering, even
            // with empty arrays, ends the pending request.
            Robolectric.buildActivity(PermissionUtils.RequestActivity.class, intent).setup().get()
                    .onRequestPermissionsResult(1, new String[0], new int[0]);
            // The system's own permission screen was started too.
            mShadowApp.clearNextStartedActivities();
        }
    }

    @Test
    public void requestActivityAsksAndFinishesOnTheAnswer() {
        Intent intent = new Intent(mApp, PermissionUtils.RequestActivity.class)
                .putExtra(PermissionUtils.EXTRA_PERMISSIONS, new String[]{READ_CALENDAR});
        PermissionUtils.RequestActivity activity =
                Robolectric.buildActivity(PermissionUtils.RequestActivity.class, intent)
                        .setup().get();

        // The permission request that the activity made during setup, as recorded by the shadow.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_CALENDAR}, request.requestedPermissions);
        // The activity stays open until the answer comes.
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // It finishes once the answer arrives; the grant result is passed straight back.
        assertTrue(activity.isFinishing());
    }
}
