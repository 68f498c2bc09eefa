/*
 * Bound service that finds the next upcoming calendar events on the wearable calendar provider and
 * pushes them to registered listeners. A CalendarLoader queries visible instances for the next 25
 * hours on a background thread. It drops events that have already started and duplicate event ids,
 * then keeps only the events that share the earliest start. Each result is stored in
 * mCalendarEvents and triggers a delayed reload, timed for the next event's start or one minute
 * ahead. Reloads also start on clock changes, on provider content changes, and when a listener is
 * added while nothing is stored.
 */
package com.velnenor.wearable.configuration.watchfaces.services;

import android.app.Service;
import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.wearable.provider.WearableCalendarContract;
import android.text.format.DateUtils;

import com.velnenor.wearable.configuration.watchfaces.utils.CalendarEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Service that provides the next best calendar event from user's calendar.
 */
public class CalendarService extends Service implements Loader.OnLoadCompleteListener<List<CalendarEvent>> {

    private static final String TAG = CalendarService.class.getSimpleName();

    /**
     * Column names for the instances query; VISIBLE appears only in the selection, not in the
     * projection.
     */
    private static final String ALL_DAY = "allDay";
    private static final String AVAILABILITY = "availability";
    private static final String EVENT_END = "end";
    private static final String EVENT_ID = "event_id";
    private static final String EVENT_START = "begin";
    private static final String EVENT_TITLE = "title";
    private static final String IS_ORGANIZER = "isOrganizer";
    private static final String SELF_ATTENDEE_STATUS = "selfAttendeeStatus";
    private static final String VISIBLE = "visible";

    /**
     * Columns are read by name through getColumnIndex, so the order of this array does not affect
     * parsing.
     */
    private static final String[] CALENDAR_PROJECTION = {
            EVENT_ID,
            EVENT_START,
            EVENT_END,
            EVENT_TITLE,
            ALL_DAY,
            SELF_ATTENDEE_STATUS,
            IS_ORGANIZER,
            AVAILABILITY};
    /**
     * Used with the selection argument "1", so only instances whose visible column equals 1 are
     * returned.
     */
    private static final String CALENDAR_SELECTION = VISIBLE + " = ?";
    /**
     * Only ACCEPTED and DECLINED change the sort order in compareAttendeeStatus; the other values
     * compare as equal to each other.
     */
    private static final int ATTENDEE_STATUS_NONE = 0;
    private static final int ATTENDEE_STATUS_ACCEPTED = 1;
    private static final int ATTENDEE_STATUS_DECLINED = 2;
    private static final int ATTENDEE_STATUS_INVITED = 3;
    private static final int ATTENDEE_STATUS_TENTATIVE = 4;
    /**
     * Set in onCreate; queryCalendarEvents dereferences it, so it must exist before any query can
     * be triggered.
     */
    private CalendarLoader mLoader;
    /**
     * Created with the looper of the thread that constructs the service. It carries both observer
     * callbacks and the delayed reloads, and onDestroy clears all of them.
     */
    private Handler mHandler = new Handler();
    private CalendarObserver mObserver = new CalendarObserver(mHandler);
    private Set<CalendarListener> mListeners = new HashSet<>();
    private TimeSetReceiver mTimeReceiver = new TimeSetReceiver();
    /**
     * Replaced whole by each load result. Empty means either nothing has loaded yet or no upcoming
     * event was found; updateCalendar starts a new query in both cases.
     */
    private List<CalendarEvent> mCalendarEvents = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder whose getService exposes this instance directly, so it
        // only works for in-process clients.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The loader must be built before the first query and before the receiver and observer are
        // registered, because both of those call queryCalendarEvents.
        mLoader = new CalendarLoader(this);
        queryCalendarEvents();

        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        registerReceiver(mTimeReceiver, filter);

        final ContentResolver resolver = getContentResolver();
        // With notifyForDescendants set to false, only changes reported on this exact URI trigger
        // a reload.
        resolver.registerContentObserver(WearableCalendarContract.Instances.CONTENT_URI, false, mObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops a scheduled reload from starting the loader after the
        // service is gone. The unregister calls mirror the registrations made in onCreate.
        mHandler.removeCallbacksAndMessages(null);
        getContentResolver().unregisterContentObserver(mObserver);
        mLoader.cancelLoad();
        mLoader.stopLoading();
        unregisterReceiver(mTimeReceiver);
    }

    @Override
    public void onLoadComplete(Loader<List<CalendarEvent>> loader, List<CalendarEvent> data) {
        mCalendarEvents = data;
        long nextUpdate;

        // Example: the first event starts 30 minutes from now, so the reload is posted after
        // 1,800,000 ms. If it has already started by the time the load finishes, the delay falls
        // back to 60,000 ms.
        if (mCalendarEvents.size() > 0) {
            // Schedule updating the watchface when the first calendar event starts
            nextUpdate = mCalendarEvents.get(0).getStart() - System.currentTimeMillis();
            // If the time until next event is less than or equal to 0, then set the update in 1 minute
            if (nextUpdate <= 0) {
                nextUpdate = DateUtils.MINUTE_IN_MILLIS;
            }
        } else {
            // If no upcoming events, update the watchface in 1 minute
            nextUpdate = DateUtils.MINUTE_IN_MILLIS;
        }

        // Each completed load posts its own reload, independently of any reload already pending.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryCalendarEvents();
            }
        }, nextUpdate);

        // Listeners receive the same list instance that is stored in mCalendarEvents.
        for (CalendarListener listener : mListeners) {
            listener.onUpdate(mCalendarEvents);
        }
    }

    private void queryCalendarEvents() {
        // Results do not come back here; they arrive asynchronously through onLoadComplete.
        mLoader.startLoading();
    }

    public void addListener(CalendarListener listener) {
        mListeners.add(listener);
        // Calling updateCalendar notifies every listener, not just the new one, when events are
        // already stored. Otherwise it starts a load whose completion notifies all of them.
        updateCalendar();
    }

    public void removeListener(CalendarListener listener) {
        mListeners.remove(listener);
    }

    public void updateCalendar() {
        if (mCalendarEvents.size() > 0) {
            for (CalendarListener listener : mListeners) {
                listener.onUpdate(mCalendarEvents);
            }
        } else {
            queryCalendarEvents();
        }
    }

    public interface CalendarListener {
        void onUpdate(List<CalendarEvent> events);
    }

    public class LocalBinder extends Binder {
        public CalendarService getService() {
            return CalendarService.this;
        }
    }

    public static class CalendarLoader extends AsyncTaskLoader<List<CalendarEvent>> {

        final Context mCtx;

        public CalendarLoader(CalendarService context) {
            super(context);
            mCtx = context;
            // Registers the service as the completion listener with id 1; this registration is
            // what routes each result to onLoadComplete.
            registerListener(1, context);
        }

        @Override
        protected void onStartLoading() {
            // Forcing a load on every start means each query rereads the provider instead of
            // reusing an earlier result.
            forceLoad();
        }

        @Override
        public List<CalendarEvent> loadInBackground() {
            List<CalendarEvent> allEvents = new ArrayList<>();
            final ContentResolver resolver = mCtx.getContentResolver();
            Cursor c = null;
            try {
                long begin = System.currentTimeMillis();
                // Window width is DAY_IN_MILLIS plus HOUR_IN_MILLIS, which is 86,400,000 +
                // 3,600,000 = 90,000,000 ms, or 25 hours.
                long end = begin + DateUtils.DAY_IN_MILLIS + DateUtils.HOUR_IN_MILLIS;

                // The instances URI takes the window as two appended path segments, begin then
                // end.
                Uri.Builder builder = WearableCalendarContract.Instances.CONTENT_URI.buildUpon();
                ContentUris.appendId(builder, begin);
                ContentUris.appendId(builder, end);

                c = resolver.query(builder.build(), CALENDAR_PROJECTION, CALENDAR_SELECTION, new String[]{"1"}, null);
                List<Integer> eventIdsList = new ArrayList<>();
                while (c.moveToNext()) {
                    long start = c.getLong(c.getColumnIndex(EVENT_START));

                    //Calculate adjusted time for all day events
                    boolean allDay = false;
                    if (c.getInt(c.getColumnIndex(ALL_DAY)) == 1) allDay = true;
                    // Example: if the default zone's offset at start is +7,200,000 ms, an all-day
                    // start moves 2 hours earlier. A negative offset moves it later.
                    if (allDay) {
                        TimeZone timezone = TimeZone.getDefault();
                        int timezoneOffset = timezone.getOffset(start);
                        start -= timezoneOffset;
                    }

                    // Comparing against begin, captured when this load started, also drops
                    // adjusted all-day events whose start now falls at or before that moment.
                    if (start <= begin) continue; //Skip events that have already started

                    int eventId = c.getInt(c.getColumnIndex(EVENT_ID));
                    // Only the first row seen for each event id is kept. Because no sort order is
                    // requested, which instance of a repeated id survives depends on the cursor's
                    // order.
                    if (eventIdsList.contains(eventId)) continue;
                    eventIdsList.add(eventId);

                    long stop = c.getLong(c.getColumnIndex(EVENT_END));
                    String title = c.getString(c.getColumnIndex(EVENT_TITLE));
                    int selfAttendeeStatus = c.getInt(c.getColumnIndex(SELF_ATTENDEE_STATUS));

                    allEvents.add(new CalendarEvent(eventId, start, stop, title, allDay, selfAttendeeStatus));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return getNextEvents(allEvents);
        }

        /**
         * Sorts with CalendarEventsComparator and returns the leading run of events that share the
         * earliest start. For starts 10:00, 10:00 and 11:00, the first two are returned. Empty
         * input gives an empty list.
         */
        private List<CalendarEvent> getNextEvents(List<CalendarEvent> allEvents) {
            List<CalendarEvent> nextEvents = new ArrayList<>();
            if (!allEvents.isEmpty()) {
                Collections.sort(allEvents, new CalendarEventsComparator());
                long nextTime = allEvents.get(0).getStart();
                for (CalendarEvent event : allEvents) {
                    if (event.getStart() == nextTime) {
                        nextEvents.add(event);
                    } else {
                        return nextEvents;
                    }
                }
            }
            return nextEvents;
        }

        @Override
        protected void onReset() {
            super.onReset();
        }

        @Override
        public void deliverResult(List<CalendarEvent> data) {
            // Results are delivered only while the loader is started, so a load that finishes
            // after stopLoading is discarded.
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        /**
         * Orders by start time ascending; events with equal starts are ordered by attendee status.
         */
        private static class CalendarEventsComparator implements Comparator<CalendarEvent>, Serializable {

            @Override
            public int compare(CalendarEvent leftEvent, CalendarEvent rightEvent) {
                int ret = 0;
                if (leftEvent.getStart() < rightEvent.getStart()) {
                    ret = -1;
                } else if (leftEvent.getStart() > rightEvent.getStart()) {
                    ret = 1;
                } else {
                    ret = compareAttendeeStatus(leftEvent, rightEvent);
                }
                return ret;
            }

            private int compareAttendeeStatus(CalendarEvent leftEvent, CalendarEvent rightEvent) {
                int ret = 0;
                int leftEventAttendeeStatus = leftEvent.getAttendeeStatus();
                int rightEventAttendeeStatus = rightEvent.getAttendeeStatus();
                // Accepted sorts before any other status, and declined sorts after any other
                // status. Example: left ACCEPTED and right INVITED gives -1, and left INVITED and
                // right DECLINED also gives -1. Equal statuses, or two statuses that are neither
                // accepted nor declined, give 0.
                if ((leftEventAttendeeStatus == ATTENDEE_STATUS_ACCEPTED && rightEventAttendeeStatus != leftEventAttendeeStatus) ||
                        (rightEventAttendeeStatus == ATTENDEE_STATUS_DECLINED && leftEventAttendeeStatus != rightEventAttendeeStatus)) {
                    ret = -1;
                } else if ((leftEventAttendeeStatus == ATTENDEE_STATUS_DECLINED && rightEventAttendeeStatus != leftEventAttendeeStatus) ||
                        (rightEventAttendeeStatus == ATTENDEE_STATUS_ACCEPTED && leftEventAttendeeStatus != rightEventAttendeeStatus)) {
                    ret = 1;
                }
                return ret;
            }
        }
    }

    public class TimeSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to ACTION_TIME_CHANGED, the one action in the filter registered in
            // onCreate.
            if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                queryCalendarEvents();
            }
        }
    }

    private class CalendarObserver extends ContentObserver {
        public CalendarObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The single-argument form forwards to the two-argument one. Both start a reload and
            // ignore the URI.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            queryCalendarEvents();
        }
    }
}
