package com.velnenor.wearable.watchfacefwk.calendar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Service;
import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.wearable.provider.WearableCalendarContract;
import android.text.format.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Background service keeping data about relevant calendar events.
 */
@SuppressLint("Registered")
public class CalendarService extends Service
        implements Loader.OnLoadCompleteListener<List<CalendarEvent>> {

    private static final String TAG = CalendarService.class.getSimpleName();

    private static final String EVENT_ID = "event_id";
    private static final String EVENT_START = "begin";
    private static final String EVENT_END = "end";
    private static final String EVENT_TITLE = "title";
    private static final String VISIBLE = "visible";
    private static final String ALL_DAY = "allDay";
    private static final String AVAILABILITY = "availability";
    private static final String SELF_ATTENDEE_STATUS = "selfAttendeeStatus";
    private static final String IS_ORGANIZER = "isOrganizer";

    private static final int ATTENDEE_STATUS_NONE = 0;
    private static final int ATTENDEE_STATUS_ACCEPTED = 1;
    private static final int ATTENDEE_STATUS_DECLINED = 2;
    private static final int ATTENDEE_STATUS_INVITED = 3;
    private static final int ATTENDEE_STATUS_TENTATIVE = 4;

    /**
     * Selection for visible calendar instances.
     */
    private static final String CALENDAR_SELECTION = VISIBLE + " = ?";

    /**
     * The projection for the CalendarInstances used for querying the
     * CalendarInstaces table.
     */
    private static final String[] CALENDAR_PROJECTION = {
            EVENT_ID, EVENT_START, EVENT_END, EVENT_TITLE, ALL_DAY,
            SELF_ATTENDEE_STATUS, IS_ORGANIZER, AVAILABILITY
    };

    private final Handler mHandler = new Handler();

    private final CalendarObserver mObserver = new CalendarObserver(mHandler);

    /**
     * A set, so adding the same listener twice delivers each update to it only once.
     */
    private final Set<CalendarListener> mListeners = new HashSet<CalendarListener>();

    private final TimeSetReceiver mTimeReceiver = new TimeSetReceiver();

    /**
     * The next query, scheduled by each load in place of the one pending.
     */
    private final Runnable mRequery = new Runnable() {
        @Override
        public void run() {
            queryCalendarEvents();
        }
    };

    private CalendarLoader mLoader;

    /**
     * Starts empty so size checks work before the first load; it is replaced, not mutated, on each
     * load.
     */
    private List<CalendarEvent> mCalendarEvents = new ArrayList<CalendarEvent>();

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mLoader = new CalendarLoader(this);
        // Query for calendar data on create
        queryCalendarEvents();

        // Register for Time changed event's
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        registerReceiver(mTimeReceiver, filter);
        ContentResolver resolver = getContentResolver();
        // Register a content observer for calendar instance changes
        resolver.registerContentObserver(WearableCalendarContract.Instances.CONTENT_URI, false,
                mObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the scheduled requery so no query runs on a destroyed service.
        mHandler.removeCallbacksAndMessages(null);
        getContentResolver().unregisterContentObserver(mObserver);
        mLoader.cancelLoad();
        mLoader.stopLoading();
        unregisterReceiver(mTimeReceiver);
    }

    @Override
    public void onLoadComplete(Loader<List<CalendarEvent>> loader,
            List<CalendarEvent> calendarEvents) {

        // Holds only the next start group from getNextEvents, so index 0 is the earliest upcoming
        // event.
        mCalendarEvents = calendarEvents;
        // Default to one minute
        long updateTime = DateUtils.MINUTE_IN_MILLIS;
        if (mCalendarEvents.size() > 0) {
            // Update when earliest event hits
            updateTime = mCalendarEvents.get(0).getStart() - System.currentTimeMillis();
            // A start already reached, or no wait computed, falls back to one minute, so a zero or
            // negative delay never causes a busy requery loop.
            if (updateTime <= 0) {
                updateTime = DateUtils.MINUTE_IN_MILLIS;
            }
        }
        // Each load schedules the next query in place of the pending one, so updates keep going
        // until onDestroy clears the handler, one query chain however many loads there are.
        mHandler.removeCallbacks(mRequery);
        mHandler.postDelayed(mRequery, updateTime);

        for (CalendarListener listener : mListeners) {
            listener.onUpdate(mCalendarEvents);
        }
    }

    /**
     * Starts loading a new set of calendar data.
     */
    private void queryCalendarEvents() {
        mLoader.startLoading();
    }

    /**
     * Add a listener for calendar event data updates.
     * @param listener The listener to add.
     */
    public void addListener(CalendarListener listener) {
        mListeners.add(listener);
        // New listeners get the cached events at once if any exist. Otherwise a load is started
        // and its result reaches them through onLoadComplete.
        updateCalendar();
    }

    /**
     * Remove a listener for calendar event data updates.
     * @param listener The listener to remove.
     */
    public void removeListener(CalendarListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Updated the registered calendar listeners.
     */
    public void updateCalendar() {
        // An empty cache cannot be told apart from "no upcoming events", so in both cases this
        // triggers a new query.
        if (mCalendarEvents.size() > 0) {
            // Return the cached values
            for (CalendarListener listener : mListeners) {
                listener.onUpdate(mCalendarEvents);
            }
        } else {
            queryCalendarEvents();
        }
    }

    /**
     * Interface to report calendar event changes.
     */
    public interface CalendarListener {
        void onUpdate(List<CalendarEvent> calendarEvents);
    }

    /**
     * Calendar loader keeping track of updating the current calendar stored information.
     */
    public static class CalendarLoader extends AsyncTaskLoader<List<CalendarEvent>> {

        final Context mCtx;

        public CalendarLoader(CalendarService context) {
            super(context);
            mCtx = context;
            //noinspection deprecation
            registerListener(1, context);
        }

        @Override
        protected void onStartLoading() {
            // Always reloads instead of returning cached data, because the event window moves with
            // the current time.
            forceLoad();
        }

        @Override
        public List<CalendarEvent> loadInBackground() {
            List<CalendarEvent> calendarEvents = new ArrayList<>();
            // Without calendar permission the loader returns an empty list rather than querying.
            if (ContextCompat.checkSelfPermission(mCtx, Manifest.permission.READ_CALENDAR)
                    == PackageManager.PERMISSION_GRANTED) {
                ContentResolver resolver = mCtx.getContentResolver();
                Cursor cursor = null;
                try {
                    // Query for calendar data
                    long start = System.currentTimeMillis();
                    // The query window runs from now to 25 hours ahead, appended to the instances
                    // URI as begin and end millis.
                    long end = start + AlarmManager.INTERVAL_DAY + AlarmManager.INTERVAL_HOUR;

                    Uri.Builder builder =
                            WearableCalendarContract.Instances.CONTENT_URI.buildUpon();
                    ContentUris.appendId(builder, start);
                    ContentUris.appendId(builder, end);

                    cursor = resolver.query(
                            builder.build(), CALENDAR_PROJECTION, CALENDAR_SELECTION, new String[]{"1"}, null);

                    List<Integer> eventIdsList = new ArrayList<Integer>();
                    while (cursor != null && cursor.moveToNext()) {
                        long eventStart = cursor.getLong(cursor.getColumnIndex(EVENT_START));
                        boolean isAllDayEvent = cursor.getInt(cursor.getColumnIndex(ALL_DAY)) == 1;

                        if (isAllDayEvent) {
                            // Remove the time zone offset from all day event start times
                            TimeZone timeZone = TimeZone.getDefault();
                            // Getting the offset for when the event starts
                            int offset = timeZone.getOffset(eventStart);
                            eventStart -= offset;
                        }

                        // Events starting at or before now are dropped, so only future starts are
                        // considered.
                        if (eventStart <= start) {
                            // Skip events that have already started
                            continue;
                        }

                        int eventId = cursor.getInt(cursor.getColumnIndex(EVENT_ID));

                        // Skip duplicated instances of the same event.
                        if (eventIdsList.contains(eventId)) {
                            continue;
                        }

                        eventIdsList.add(eventId);

                        // Get any other necessary data
                        long eventEnd = cursor.getLong(cursor.getColumnIndex(EVENT_END));
                        String title = cursor.getString(cursor.getColumnIndex(EVENT_TITLE));
                        int attendeeStatus = cursor.getInt(cursor.getColumnIndex(SELF_ATTENDEE_STATUS));
                        // Add the CalendarEvent
                        CalendarEvent event = new CalendarEvent(eventId,
                                eventStart, eventEnd, title, isAllDayEvent, attendeeStatus);
                        calendarEvents.add(event);
                    }
                } finally {
                    // Close cursor to avoid leaks
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Narrows the result to only the events sharing the earliest start.
                calendarEvents = getNextEvents(calendarEvents);
            }
            return calendarEvents;
        }

        private List<CalendarEvent> getNextEvents(List<CalendarEvent> calendarEvents) {

            List<CalendarEvent> nextEvents = new ArrayList<>();

            if (!calendarEvents.isEmpty()) {
                // Sort the events based on starting time and attendee status
                Collections.sort(calendarEvents, new CalendarEventsComparator());

                // Get the accurate start time for the next event.
                long nextEventStart = calendarEvents.get(0).getStart();

                // Retrieve all events that starts at the same time.
                for (CalendarEvent event : calendarEvents) {
                    // The list is sorted by start, so the first different start ends the leading
                    // group.
                    if (event.getStart() == nextEventStart) {
                        nextEvents.add(event);
                    } else {
                        break;
                    }
                }
            }
            // Return next events.
            return nextEvents;
        }

        private static class CalendarEventsComparator implements Comparator<CalendarEvent>,
                Serializable {

            @Override
            public int compare(CalendarEvent lhs, CalendarEvent rhs) {
                if (lhs.getStart() < rhs.getStart()) {
                    return -1;
                } else if (lhs.getStart() > rhs.getStart()) {
                    return 1;
                }
                return CalendarEventsComparator.compareAttendeeStatus(lhs, rhs);
            }

            private static int compareAttendeeStatus(CalendarEvent lhs, CalendarEvent rhs) {
                int lhsAttendeeStatus = lhs.getAttendeeStatus();
                int rhsAttendeeStatus = rhs.getAttendeeStatus();

                // Among equal starts, accepted sorts before every other status and declined after
                // every other status; all other pairs compare equal.
                if ((lhsAttendeeStatus == ATTENDEE_STATUS_ACCEPTED
                        && rhsAttendeeStatus != lhsAttendeeStatus)
                        || (rhsAttendeeStatus == ATTENDEE_STATUS_DECLINED
                        && lhsAttendeeStatus != rhsAttendeeStatus)) {
                    return -1;
                } else if ((lhsAttendeeStatus == ATTENDEE_STATUS_DECLINED
                        && rhsAttendeeStatus != lhsAttendeeStatus)
                        || (rhsAttendeeStatus == ATTENDEE_STATUS_ACCEPTED
                        && lhsAttendeeStatus != rhsAttendeeStatus)) {
                    return 1;
                }
                return 0;
            }
        }


        @Override
        protected void onReset() {
            super.onReset();
        }

        @Override
        public void deliverResult(List<CalendarEvent> calendarEvents) {
            // Only deliver while started
            if (!isStarted()) {
                return;
            }
            super.deliverResult(calendarEvents);
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

    }

    /**
     * Time receiver notifying the service when settings time has changed.
     */
    public class TimeSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                // The time was set, reload the events.
                queryCalendarEvents();
            }
        }
    }

    /**
     * Content observer to observe changes in the calendar.
     */
    private class CalendarObserver extends ContentObserver {

        public CalendarObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Both onChange variants end in a single requery.
            onChange(selfChange, (Uri) null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            queryCalendarEvents();
        }
    }

    /**
     * Local binder for binding the service to the connection.
     */
    public class LocalBinder extends Binder {
        public CalendarService getService() {
            return CalendarService.this;
        }
    }
}
