package com.velnenor.wearable.watchface2.utils;

import org.joda.time.DateTime;

public class TimestampUtil {

    /**
     * Multiplying milliseconds by this value gives nanoseconds. Epoch milliseconds times 10^6 stay
     * within the long range until around the year 2262.
     */
    private static final long CONVERT_NS_MS = 1000000L;

    /**
     * Gets tomorrows date timestamp in nanoseconds
     *
     * @return tomorrows date timestamp in nanoseconds
     */
    public static long getTomorrowNsTimestamp() {
        // This gives local midnight at the start of tomorrow in the default time zone. For
        // example, during the 5th it returns midnight starting the 6th, in nanoseconds.
        return new DateTime().plusDays(1).withMillisOfDay(0).getMillis() * CONVERT_NS_MS;
    }

    /**
     * Gets todays date timestamp in nanoseconds
     *
     * @return todays date timestamp in nanoseconds
     */
    public static long getTodaysNsTimestamp() {
        return DateTime.now().withMillisOfDay(0).getMillis() * CONVERT_NS_MS;
    }

    /**
     * Checks if the given timestamp in nanoseconds is older than the current date
     *
     * @return true if the timestamp is older than the current date
     */
    public static boolean isOlderThanToday(long nanoseconds) {
        return nanoseconds < getTodaysNsTimestamp();
    }

    /**
     * Checks if the first date is on an earlier day than the second date.
     *
     * @return true if the first date is on an earlier day than the second date
     */
    public static boolean isDayBefore(long nanosecondsFirstDay, long nanosecondsSecondDay) {
        // Both timestamps are truncated to local midnight, so two times on the same calendar day
        // compare as not before, however far apart they are. Integer division drops any
        // sub-millisecond part.
        DateTime firstDay = new DateTime(nanosecondsFirstDay / CONVERT_NS_MS).withMillisOfDay(0);
        DateTime secondDay = new DateTime(nanosecondsSecondDay / CONVERT_NS_MS).withMillisOfDay(0);
        return firstDay.isBefore(secondDay);
    }
}
