/*
 * Checks that CalendarService hands its listeners the calendar instances it loads from the
 * provider behind WearableCalendarContract.Instances.CONTENT_URI. With READ_CALENDAR granted, rows
 * inserted after start reach the listener through a fresh load, with rows from hidden calendars
 * dropped and declined rows after the others. Without the permission the listener gets an empty
 * list. Each test starts a service, idles the main looper and reads the last list delivered.
 */
package com.velnenor.wearable.watchfacefwk.calendar;

import static android.Manifest.permission.READ_CALENDAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.CalendarContract.Attendees;
import android.support.wearable.provider.WearableCalendarContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarServiceTest {

    /**
     * One hour in milliseconds; every inserted row ends this long after it begins.
     */
    private static final long HOUR = 3600000L;

    /**
     * Each list handed to a listener, oldest first; JUnit makes a new test instance per test, so
     * it starts empty in each.
     */
    private final List<List<CalendarEvent>> mUpdates = new ArrayList<>();

    @Before
    public void setUp() {
        // The loader's background work runs at once; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Adds one row to the calendar provider, whose insert announces a change on CONTENT_URI;
     * visible 0 marks the row's calendar as hidden.
     */
    private void insert(int eventId, String title, long begin, int attendeeStatus, int visible) {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("title", title);
        values.put("begin", begin);
        values.put("end", begin + HOUR);
        values.put("selfAttendeeStatus", attendeeStatus);
        values.put("visible", visible);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(WearableCalendarContract.Instances.CONTENT_URI, values);
    }

    private List<CalendarEvent> startServiceAndIdle() {
        CalendarService service = Robolectric.buildService(CalendarService.class).create().get();
        service.addListener(mUpdates::add);
        // Runs the posted load result so the listener has been called; if nothing was delivered,
        // get(-1) throws IndexOutOfBoundsException.
        shadowOf(Looper.getMainLooper()).idle();
        return mUpdates.get(mUpdates.size() - 1);
    }

    @Test
    public void nextVisibleEventsReachTheListenerWithDeclinedLast() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALENDAR);
        assertTrue(startServiceAndIdle().isEmpty());

        // One hour ahead, so each event lies wholly in the future (for example, begin at now + 1
        // h, end at now + 2 h).
        long start = System.currentTimeMillis() + HOUR;
        insert(1, "Declined", start, Attendees.ATTENDEE_STATUS_DECLINED, 1);
        insert(2, "Invited", start, Attendees.ATTENDEE_STATUS_INVITED, 1);
        // Begins half an hour before the other two, yet it is absent from the result because
        // visible is 0.
        insert(3, "Hidden calendar", start - HOUR / 2, Attendees.ATTENDEE_STATUS_ACCEPTED, 0);
        // The insert's change notice makes the service load again.
        shadowOf(Looper.getMainLooper()).idle();

        List<CalendarEvent> events = mUpdates.get(mUpdates.size() - 1);
        // Three rows were inserted; only the two visible ones arrive.
        assertEquals(2, events.size());
        // Both rows begin at the same time; the declined row was inserted first but is listed
        // second.
        assertEquals("Invited", events.get(0).getTitle());
        assertEquals("Declined", events.get(1).getTitle());
        assertEquals(start, events.get(1).getStart());
    }

    @Test
    public void givesNoEventsWithoutCalendarPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_CALENDAR);
        insert(1, "Meeting", System.currentTimeMillis() + HOUR,
                Attendees.ATTENDEE_STATUS_ACCEPTED, 1);
        // Even when permission is denied, the listener is still called, with an empty list;
        // otherwise the get in startServiceAndIdle would throw.
        assertTrue(startServiceAndIdle().isEmpty());
    }
}
