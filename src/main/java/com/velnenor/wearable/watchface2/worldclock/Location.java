/*
 * Holds one selectable place: a city, its region and a time zone ID. It also holds a collation key
 * over "city region", which drives locale-aware sorting, equality and the display text. A "GMT
 * ±h:mm" label is precomputed from the zone's raw offset. Instances are built only through
 * getInstance, which should receive one shared Collator so that keys compare consistently.
 * Ordering is by collation key first, then by offset, and a short uppercase code for the city is
 * derived on request.
 */
package com.velnenor.wearable.watchface2.worldclock;

import android.support.annotation.NonNull;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

/**
 * Model class containing location city, region and timezone completed with precalculated collation
 * key to sort by this name.
 */
public class Location implements Comparable {
    /**
     * Prints an offset in milliseconds as a UTC time of day, so hours come out unpadded and
     * minutes as two digits: 19800000 ms becomes "GMT +5:30".
     */
    private static final DateTimeFormatter positiveOffsetFormatter = new DateTimeFormatterBuilder()
           .appendLiteral("GMT +")
           .appendHourOfDay(1)
           .appendPattern(":")
           .appendMinuteOfHour(2)
           .toFormatter().withZoneUTC();

    /**
     * Same layout with a minus sign; it receives the absolute offset, so -18000000 ms prints "GMT
     * -5:00".
     */
    private static final DateTimeFormatter negativeOffsetFormatter = new DateTimeFormatterBuilder()
           .appendLiteral("GMT -")
           .appendHourOfDay(1)
           .appendPattern(":")
           .appendMinuteOfHour(2)
           .toFormatter().withZoneUTC();

    private final String mCity;
    private final String mRegion;
    /**
     * Joined city and region text; it is both the collation source and what toString returns, so a
     * null region appears as the word "null".
     */
    private final String mFilterString;
    private final CollationKey mLocationCollation;
    private final String mTimeZone;
    /**
     * Raw offset in milliseconds, which excludes daylight saving time.
     */
    private final long mOffset;
    private final String mTimeZoneString;

    private Location(String city, @NonNull Collator collator, String region, String timeZone) {
        // A null city or collator throws NullPointerException despite the annotation; region and
        // time zone may still be null here.
        if (city != null && collator != null) {
            mCity = city;
            mRegion = region;
            mFilterString = mCity + " " + mRegion;
            mLocationCollation = collator.getCollationKey(mFilterString);
            mTimeZone = timeZone;
            // An unrecognised zone ID falls back to GMT, giving offset 0 and the label "GMT
            // +0:00".
            mOffset = TimeZone.getTimeZone(mTimeZone).getRawOffset();
            if (mOffset >= 0) {
                mTimeZoneString = positiveOffsetFormatter.print(mOffset);
            } else {
                mTimeZoneString = negativeOffsetFormatter.print(Math.abs(mOffset));
            }
        } else {
            throw new NullPointerException("City can't be null");
        }
    }

    public static Location getInstance(@NonNull String city, @NonNull Collator collator, String
            region, String timeZone) {
        return new Location(city, collator, region, timeZone);
    }

    public String getCity() {
        return mCity;
    }

    public String getRegion() {
        return mRegion;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public String getTimeZoneString() {
        return mTimeZoneString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Location location = (Location) o;
        // Two entries with the same city and region text and the same raw offset are equal even if
        // their zone IDs differ; hashCode mixes the same two fields to stay consistent with this.
        return mOffset == location.mOffset && mLocationCollation.equals(location.mLocationCollation);
    }

    @Override
    public int hashCode() {
        int result = mLocationCollation.hashCode();
        result = 31 * result + (int) (mOffset ^ (mOffset >>> 32));
        return result;
    }

    @Override
    public int compareTo(Object another) {
        // A null argument throws ClassCastException rather than NullPointerException.
        if (another == null || getClass() != another.getClass()) {
            throw new ClassCastException();
        }
        Location oLocation = (Location) another;
        int result = mLocationCollation.compareTo(oLocation.mLocationCollation);
        if (result == 0) {
            // Ties put the larger offset first: this at +1h (3600000) against another at 0 gives
            // -3600000, so this sorts earlier. The millisecond difference fits in an int for real
            // offsets.
            result = (int) (oLocation.mOffset - mOffset);
        }
        return result;
    }

    @Override
    public String toString() {
        return mFilterString;
    }

    public String getCityShortened() {
        StringBuilder builder;
        // Splitting on single spaces leaves empty parts for repeated or leading spaces, and the
        // loop skips them; an all-space city yields no parts and the empty result.
        String[] citySplitted = mCity.toUpperCase(Locale.getDefault()).split(" ");
        if (citySplitted.length == 1) {
            // One word keeps its first three letters, or all of it if shorter: "Paris" gives
            // "PAR", "Ho" gives "HO".
            int length = 3;
            if (citySplitted[0].length() < 3) {
                length = citySplitted[0].length();
            }
            return citySplitted[0].substring(0, length);
        } else if (citySplitted.length > 1) {
            builder = new StringBuilder();
            // Several words give their initials, stopping at three: "Rio de Janeiro" gives "RDJ",
            // "New York" gives "NY".
            for (String cityPart : citySplitted) {
                if (cityPart.length() > 0) {
                    builder.append(cityPart.substring(0, 1));
                }
                if (builder.length() >= 3) {
                    break;
                }
            }
        } else {
            return "";
        }
        return builder.toString();
    }
}
