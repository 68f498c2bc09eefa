/*
 * Holds one upcoming calendar event as values set once in the constructor and only read afterward.
 * CalendarService's loader builds these from provider rows, with start and end in epoch
 * milliseconds, and for all-day events the start is shifted by the time zone offset.
 */
package com.velnenor.wearable.watchfacefwk.calendar;

/**
 * Data class for holding information about a calendar event.
 */
public class CalendarEvent {

    private final int mId;
    private final long mStart;
    private final long mEnd;
    private final String mTitle;
    private final boolean mAllDayEvent;
    /**
     * CalendarService compares this with its accepted (1) and declined (2) values to order events
     * that start together.
     */
    private final int mAttendeeStatus;

    public CalendarEvent(int id, long start, long end, String title, boolean allDayEvent,
            int attendeeStatus) {
        mId = id;
        mStart = start;
        mEnd = end;
        mTitle = title;
        mAllDayEvent = allDayEvent;
        mAttendeeStatus = attendeeStatus;
    }

    public int getId() {
        return mId;
    }

    public long getStart() {
        return mStart;
    }

    public long getEnd() {
        return mEnd;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isAllDayEvent() {
        return mAllDayEvent;
    }

    public int getAttendeeStatus() {
        return mAttendeeStatus;
    }
}
