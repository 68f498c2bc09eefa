/*
 * Holds one calendar event as a read-only value: an id, start and end times as long values, a
 * title, an all-day flag and an attendee status, all set once by the constructor and returned
 * unchanged by the getters.
 */
package com.velnenor.wearable.configuration.watchfaces.utils;

public class CalendarEvent {

    private final int mId;
    private final long mStart;
    private final long mEnd;
    private final String mTitle;
    private final boolean mAllDayEvent;
    private final int mAttendeeStatus;

    /**
     * Stores each argument as given, without checks, so a null title or an end before the start is
     * accepted.
     */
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
