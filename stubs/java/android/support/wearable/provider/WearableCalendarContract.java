/* Stand-in for the wearable support library's WearableCalendarContract: the address of the
 * watch's calendar instances. On this machine WatchCalendarStandInProvider answers it. */
package android.support.wearable.provider;

import android.net.Uri;

/**
 * Contract of the calendar data on the watch.
 */
public class WearableCalendarContract {

    /**
     * Instances of calendar events. Query {@code CONTENT_URI/<begin>/<end>} (ms UTC) for the
     * instances that overlap that window.
     */
    public static class Instances {
        public static final Uri CONTENT_URI = Uri.parse(
                "content://android.support.wearable.provider.calendar/instances");
    }
}
