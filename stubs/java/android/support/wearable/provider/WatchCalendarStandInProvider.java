/* Stand-in for the watch's calendar provider (which the wearable support library's
 * WearableCalendarContract points at): an in-memory table of calendar instances. Rows are added
 * with insert(); a query CONTENT_URI/<begin>/<end> returns the rows overlapping that window.
 * Every change is announced with notifyChange(CONTENT_URI). */
package android.support.wearable.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Columns: event_id, begin, end (ms UTC; an all-day instance runs from UTC midnight), title,
 * allDay (0/1), selfAttendeeStatus (0..4), isOrganizer (0/1), availability, and visible (0/1,
 * whether its calendar is shown; 1 when not given).
 */
public class WatchCalendarStandInProvider extends ContentProvider {

    private static final String TABLE = "instances";

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, "
                + "event_id INTEGER, begin INTEGER, end INTEGER, title TEXT, "
                + "allDay INTEGER DEFAULT 0, selfAttendeeStatus INTEGER DEFAULT 0, "
                + "isOrganizer INTEGER DEFAULT 0, availability INTEGER DEFAULT 0, "
                + "visible INTEGER DEFAULT 1)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // CONTENT_URI/<begin>/<end>: the instances overlapping the window.
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 3) {
            throw new IllegalArgumentException("Expected " + WearableCalendarContract.Instances
                    .CONTENT_URI + "/<begin>/<end>: " + uri);
        }
        String window = "begin <= " + Long.parseLong(segments.get(2))
                + " AND end >= " + Long.parseLong(segments.get(1));
        Cursor cursor = mDatabase.query(TABLE, projection,
                DatabaseUtils.concatenateWhere(window, selection), selectionArgs, null, null,
                sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(),
                WearableCalendarContract.Instances.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDatabase.insertOrThrow(TABLE, null, values);
        notifyChange();
        return ContentUris.withAppendedId(WearableCalendarContract.Instances.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDatabase.update(TABLE, values, selection, selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDatabase.delete(TABLE, selection, selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void notifyChange() {
        getContext().getContentResolver()
                .notifyChange(WearableCalendarContract.Instances.CONTENT_URI, null);
    }
}
