/*
 * Checks that Clockwork formats a fixed instant in the zone it is given, in 24-hour and in 12-hour
 * mode, and that updating the time keeps the zone, notifies a listener once even when it was
 * registered twice, and follows the hour mode passed with the update.
 */
package com.velnenor.wearable.watchfacefwk;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class ClockworkTest {

    // 2026-01-05 13:07:09 UTC, a Monday in ISO week 2.
    private static final long TIME = 1767618429000L;

    @Test
    public void formatsTimeInItsZoneAndHourMode() {
        // Tokyo is UTC+9, so 13:07:09 UTC reads 22:07:09; true gives 24-hour hours.
        Clockwork tokyo = new Clockwork(Locale.US, true, TIME, TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals("22", tokyo.getHourAsString());
        assertEquals("07", tokyo.getMinuteAsString());
        assertEquals("09", tokyo.getSecondAsString());
        assertEquals(2, tokyo.getWeekNumber());

        // This overload takes the zone as an id string; London is on UTC+0 in January, so 13:07
        // reads 1 in 12-hour mode, 01 with two digits, 13 as a 24-hour hour, and PM.
        Clockwork london = new Clockwork(Locale.US, false, TIME, "Europe/London");
        assertEquals("1", london.getHourAsString());
        assertEquals("01", london.getHourTwoDigitsAsString());
        assertEquals("13", london.get24HourAsString());
        assertEquals("PM", london.getAmPm());
        // Upper-casing keeps the check from depending on the case of the short day name.
        assertEquals("MON", london.getDayOfWeekShort().toUpperCase(Locale.US));
    }

    @Test
    public void updateTimeKeepsZoneAndNotifiesListenersOnce() {
        Clockwork clockwork = new Clockwork(Locale.US, true, TIME, "Asia/Tokyo");
        // A one-element array lets the lambda count its calls, since a lambda cannot assign to a
        // local variable.
        int[] calls = {0};
        Clockwork.ClockworkListener listener = () -> calls[0]++;
        clockwork.registerListener(listener);
        clockwork.registerListener(listener);
        // One minute later in Tokyo is 22:08; the false passed here leaves the clock giving
        // 12-hour hours, so the hour reads 10.
        clockwork.updateTime(TIME + 60_000L, false);
        assertEquals(1, calls[0]);
        assertEquals("10", clockwork.getHourAsString());
        assertEquals("08", clockwork.getMinuteAsString());
    }
}
