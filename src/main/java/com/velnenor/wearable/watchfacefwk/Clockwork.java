package com.velnenor.wearable.watchfacefwk;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

/**
 * Clockwork class provides helper methods for formatting time and date.
 * <p>
 * By using the helper methods and listeners, watch face semantics can be
 * handled in a clean way.
 *
 * <p>NOTICE: Not all locale is available. If the given locale is unsupported
 * during instantiation, {@link java.util.Locale Locale.US } will be set instead.
 *
 *
 */
public class Clockwork {

    private static final String TAG = Clockwork.class.getSimpleName();

    /**
     * A set, so a listener registered twice is notified once; notification order is not defined.
     */
    private final Set<ClockworkListener> mClockworkListeners = new HashSet<>();

    private DateTime mTime;
    private Locale mLocale;
    private boolean mFormat24Hours;
    private DateTimeZone mTimeZone;

    /**
     * One-digit clock hour of the half day, so noon and midnight print as "12" and 1 PM as "1".
     */
    private final DateTimeFormatter m12HourFormatter = get12HoursFormatter(1);

    /**
     * Same clock hour padded to two digits, e.g. 1 PM prints as "01".
     */
    private final DateTimeFormatter m12HourTwoDigitsFormatter = get12HoursFormatter(2);

    /**
     * Hour of day padded to two digits, 0-23, e.g. 9 AM prints as "09". Not locale dependent, so
     * built once.
     */
    private final DateTimeFormatter m24HourFormatter = get24HoursFormatter();

    private final DateTimeFormatter mMinuteFormatter = DateTimeFormat.forPattern("mm");

    private final DateTimeFormatter mSecondFormatter = DateTimeFormat.forPattern("ss");

    /**
     * Locale dependent formatters are rebuilt by updateLocaleDependentFormatters whenever mLocale
     * changes; every constructor fills them before use.
     */
    private DateTimeFormatter mDateFormatter;

    private DateTimeFormatter mDayShortFormatter;

    private DateTimeFormatter mDayLongFormatter;

    private DateTimeFormatter mMonthShortFormatter;

    private DateTimeFormatter mMonthLongFormatter;

    private DateTimeFormatter mAmPmFormatter;

    /**
     * Class used for listening to changed's in a {@link com.velnenor.wearable.watchfacefwk.Clockwork}.
     * Changes occur when the time or timezone or when locale changes.
     */
    public interface ClockworkListener {
        /**
         * Called when data for a {@link com.velnenor.wearable.watchfacefwk.Clockwork} changes.
         * Data can be for example time, date or timezone.
         */
        void clockworkChanged();
    }

    /**
     * Constructs a new {@link Clockwork} instance.
     *
     * <p>NOTICE: Not all locale is available. If the given locale is unsupported
     * during instantiation, {@link java.util.Locale Locale.US } will be set instead.
     *
     * @param locale          The locale to use when formatting time and date.
     * @param format24Hours   True if the value should be formatted as a 24 hour clock.
     * @param dateTime Date time object representing date and time.
     * @see #is24HourFormat()
     */
    public Clockwork(Locale locale, boolean format24Hours, DateTime dateTime) {
        if (locale == null) {
            throw new IllegalArgumentException("Locale can't be null");
        }

        if (dateTime == null) {
            throw new IllegalArgumentException("DateTime can't be null");
        }

        // The zone is taken from the given DateTime, so later updateTime calls keep that zone.
        mTime = dateTime;
        mTimeZone = mTime.getZone();
        // The stored locale may differ from the argument, since WatchConstants may replace an
        // unsupported locale.
        mLocale = WatchConstants.getSupportedLocale(locale);
        mFormat24Hours = format24Hours;
        updateLocaleDependentFormatters(mLocale);
    }

    /**
     * Constructs a new {@link Clockwork} instance.
     *
     * <p>NOTICE: Not all locale is available. If the given locale is unsupported
     * during instantiation, {@link java.util.Locale Locale.US } will be set instead.
     * <p> This constructor is deprecated because it uses the default system time
     * zone.
     *
     * @param locale          The locale to use when formatting time and date.
     * @param format24Hours   True if the value should be formatted as a 24 hour clock.
     * @see #is24HourFormat()
     * @deprecated Use {@link #Clockwork(java.util.Locale, boolean, long, java.util.TimeZone)}
     * instead.
     */
    @Deprecated
    public Clockwork(Locale locale, boolean format24Hours) {
        this(locale, format24Hours, new DateTime(createDateTimeZone(TimeZone.getDefault())));
    }

    /**
     * Constructs a new {@link Clockwork} instance.
     *
     * <p>NOTICE: Not all locale is available. If the given locale is unsupported
     * during instantiation, {@link java.util.Locale Locale.US } will be set instead.
     *
     * <p> This constructor is deprecated because it uses the default system time
     * zone.
     *
     * @param locale          The locale to use when formatting time and date.
     * @param format24Hours   True if the value should be formatted as a 24 hour clock.
     * @param startTimeMillis The current time in milliseconds since epoch.
     * @see #is24HourFormat()
     * @deprecated Use {@link #Clockwork(java.util.Locale, boolean, long, java.util.TimeZone)}
     * instead.
     */
    @Deprecated
    public Clockwork(Locale locale, boolean format24Hours, long startTimeMillis) {
        this(locale, format24Hours, new DateTime(startTimeMillis,
                createDateTimeZone(TimeZone.getDefault())));
    }

    /**
     * Constructs a new {@link Clockwork} instance.
     *
     * <p>NOTICE: Not all locale is available. If the given locale is unsupported
     * during instantiation, {@link java.util.Locale Locale.US } will be set instead.
     *
     * @param locale          The locale to use when formatting time and date.
     * @param format24Hours   True if the value should be formatted as a 24 hour clock.
     * @param startTimeMillis The current time in milliseconds since epoch.
     * @param timeZone        The time zone for the provided time.
     * @see #is24HourFormat()
     */
    public Clockwork(Locale locale, boolean format24Hours, long startTimeMillis, TimeZone timeZone) {
        // Keeps the zone's rules, so a zone at UTC+1 in winter turns +02:00 when the time passes
        // into summer time.
        this(locale, format24Hours, new DateTime(startTimeMillis, createDateTimeZone(timeZone)));
    }

    /**
     * Constructs a new {@link Clockwork} instance.
     * <p>NOTICE: Not all locale is available. If the given locale is unsupported
     * during instantiation, {@link java.util.Locale Locale.US } will be set instead.
     *
     * @param locale          The locale to use when formatting time and date.
     * @param format24Hours   True if the value should be formatted as a 24 hours clock.
     * @param startTimeMillis The current time in milliseconds since epoch.
     * @param timeZoneId      The time zone ID string for the provided time.
     * @see #is24HourFormat()
     */
    public Clockwork(Locale locale, boolean format24Hours, long startTimeMillis, String timeZoneId) {
        // An unknown ID makes DateTimeZone.forID throw.
        this(locale, format24Hours, new DateTime(startTimeMillis,
                DateTimeZone.forID(timeZoneId)));
    }

    /**
     * Sets Locale for Clockwork object.
     *
     * @param locale The given locale will be formatted and used.
     */
    public void changeLocale(Locale locale) {
        if (locale == null) {
            throw new IllegalArgumentException("Locale can't be null");
        }

        // Compares after mapping to a supported locale, so two unsupported locales that map to the
        // same fallback cause no rebuild and no notification.
        Locale newLocale = WatchConstants.getSupportedLocale(locale);
        if (!mLocale.equals(newLocale)) {
            mLocale = newLocale;
            updateLocaleDependentFormatters(mLocale);
            notifyListeners();
        }
    }

    /**
     * Updates time to the new time.
     *
     * @param isFormat24Hours 24-hour format.
     * @param timeMillis      Zoned time in milliseconds.
     * @param timeZone        TimeZone for given time and also new time zone for
     *                        Clockwork object.
     */
    public void updateTimeAndTimeZone(boolean isFormat24Hours, long timeMillis, TimeZone timeZone) {
        // Listeners are notified even if nothing changed.
        mFormat24Hours = isFormat24Hours;
        mTimeZone = createDateTimeZone(timeZone);
        mTime = new DateTime(timeMillis, mTimeZone);
        notifyListeners();
    }

    /**
     * Updates time in {@link com.velnenor.wearable.watchfacefwk.Clockwork}.
     *
     * @param time       The new time.
     * @param format24hr Indicate if it's a 24-hour format or not.
     */
    public void updateTime(long time, boolean format24hr) {
        // Keeps the current zone, whose rules follow a daylight saving change.
        mTime = new DateTime(time, mTimeZone);
        mFormat24Hours = format24hr;
        notifyListeners();
    }

    /**
     * Changes the time zone for the TimeZone object.
     * Listeners will be notified.
     */
    public void changeTimeZone(long time, DateTimeZone timeZone) {
        if (timeZone == null) {
            throw new IllegalArgumentException("TimeZone can't be null");
        }

        mTimeZone = timeZone;
        mTime = new DateTime(time, timeZone);
        notifyListeners();
    }

    /**
     * Gets the locale of this Clockwork object.
     *
     * @return Locale that Clockworks uses.
     */
    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Returns the internal calendar for the given {@link Clockwork}
     */
    public DateTime getDateTime() {
        return mTime;
    }

    /**
     * Returns a date time object with the time zone of the argument set to this Clockwork's time.
     */
    public DateTime getDateTime(DateTimeZone timeZone) {
        // Same instant seen in another zone; this Clockwork's own zone is unchanged.
        return mTime.withZone(timeZone);
    }

    /**
     * Gets the Calendar day of month of the formatter {@see java.util.Calendar#DATE}
     *
     * @return days 1-31 in month.
     */
    public int getDate() {
        return mTime.getDayOfMonth();
    }

    /**
     * Returns the date as a String. {@see #getDate()}
     *
     * @return a String describing a date value. Example: "01"
     * @see org.joda.time.format.DateTimeFormatterBuilder#appendDayOfMonth(int)
     */
    public String getDateAsString() {
        return mDateFormatter.print(mTime);
    }

    /**
     * Gets the hour value in 24 hour
     * {@see java.util.Calendar#HOUR_OF_DAY}
     *
     * @return hours 0-23
     */
    public int getHour() {
        return mTime.getHourOfDay();
    }

    /**
     * Gets week ranges from 1 to 53.
     * {@link java.util.Calendar#WEEK_OF_YEAR}
     *
     * @return weeks 1-53
     */
    public int getWeekNumber() {
        // Uses ISO week-based weeks, so early January dates can be week 52 or 53 of the previous
        // week year.
        return mTime.getWeekOfWeekyear();
    }

    /**
     * Gets the hour value depending on 12-/24-hour format, means value is
     * formatted as a 24-hour if set (see is24HourFormat).
     *
     * @return clockHours 1-12, or hours 00-23
     */
    public String getHourAsString() {
        // The 24 hour value is always two digits while the 12 hour value is not, e.g. 9 AM gives
        // "09" or "9".
        return mFormat24Hours ? m24HourFormatter.print(mTime) : m12HourFormatter.print(mTime);
    }

    /**
     * Gets the hour value depending on 12-/24-hour format, means value is
     * formatted as a 24-hour if set (see is24HourFormat), the string will be
     * presented with double digits.
     *
     * @return clockHours 01-12, or hours 00-23
     */
    public String getHourTwoDigitsAsString() {
        // In 24 hour mode this is the same as getHourAsString.
        return mFormat24Hours ? m24HourFormatter.print(mTime) : m12HourTwoDigitsFormatter
                .print(mTime);
    }

    /**
     * Gets the Calendar hour of day value of the 24-hour formatter
     * {@link java.util.Calendar#HOUR_OF_DAY}
     *
     * @return hours 0-23
     */
    public String get24HourAsString() {
        return m24HourFormatter.print(mTime);
    }

    /**
     * Gets the minutes value of the time.
     * {@see android.text.format.Time#MINUTE}
     *
     * @return minutes 0-59
     */
    public int getMinute() {
        return mTime.getMinuteOfHour();
    }

    /**
     * Returns the minutes as a String
     *
     * @return a two character String describing the minute value (00-59)
     */
    public String getMinuteAsString() {
        return mMinuteFormatter.print(mTime);
    }

    /**
     * Gets seconds value of the time.
     * {@see android.text.format.Time#SECOND}
     *
     * @return seconds 0-59
     */
    public int getSecond() {
        return mTime.getSecondOfMinute();
    }

    /**
     * Returns the seconds as a String
     *
     * @return a two character String describing the seconds value (00-59)
     */
    public String getSecondAsString() {
        return mSecondFormatter.print(mTime);
    }

    /**
     * Gets the millisecond of the current second.
     *
     * @return millisecond value 0-999.
     */
    public int getMillisOfSecond() {
        return mTime.getMillisOfSecond();
    }

    /**
     * Gets the Hour of Day (AM / PM - values).
     * {@see DateFormat#AM_PM_FIELD}
     *
     * @return String value representing 12 hour format AM or PM.
     */
    public String getAmPm() {
        return mAmPmFormatter.print(mTime);
    }

    /**
     * Returns the current day of week for given {@link Clockwork}.
     *
     * @return String value representing current day of the week (MON, TUE ..)
     */
    public String getDayOfWeekShort() {
        return mDayShortFormatter.print(mTime);
    }

    /**
     * Returns the current day of week for us. (Monday, Tuesday ...)
     *
     * @return String value representing current day of the week (Monday, Tuesday ..)
     */
    public String getDayOfWeekLong() {
        return mDayLongFormatter.print(mTime);
    }

    /**
     * Returns the current month of {@link Clockwork}.
     *
     * @return String value representing current month in format (JAN, FEB ..)
     */
    public String getMonthShort() {
        return mMonthShortFormatter.print(mTime);
    }

    /**
     * Returns the current month of {@link Clockwork}.
     *
     * @return String value representing current month in format (January, February ..)
     */
    public String getMonthLong() {
        return mMonthLongFormatter.print(mTime);
    }

    /**
     * Gets if the time is formatted as 24 or 12-hours format.
     *
     * @return true, the time has a 24-hour format else it's a 12-hours format.
     */
    public boolean is24HourFormat() {
        return mFormat24Hours;
    }

    /**
     * Returns date and day of week formatted as a string. E.g "Friday, April 4"
     */
    public String getShortDateAndWeekdayAsString(Context context) {
        // Formats from the millisecond instant, so the result follows the device's zone and
        // locale, not this Clockwork's zone or locale.
        return DateUtils.formatDateTime(context, mTime.getMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH |
                        DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    /**
     * Returns date formatted as a string. E.g "Apr 4"
     */
    public String getShortDateAsString(Context context) {
        // Uses the device zone and locale, as getShortDateAndWeekdayAsString does.
        return DateUtils.formatDateTime(context, mTime.getMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Returns date formatted as a string. E.g "January 4 2010"
     */
    public String getLongDateAsString(Context context) {
        // Uses the device zone and locale, as getShortDateAndWeekdayAsString does.
        return DateUtils.formatDateTime(context, mTime.getMillis(),
                DateUtils.FORMAT_SHOW_DATE);
    }

    /**
     * Attaches a new listener.
     * <p>
     * Listener will be called when something {@link Clockwork} changes.
     *
     * @param listener to be attached.
     * @return false, if the listener is already attached.
     */
    public boolean registerListener(ClockworkListener listener) {
        return mClockworkListeners.add(listener);
    }

    /**
     * Unregister listener attached to this {@link Clockwork} object.
     *
     * @param listener to detach.
     * @return false, if the listener was not registered in this {@link Clockwork} object.
     */
    public boolean unregisterListener(ClockworkListener listener) {
        return mClockworkListeners.remove(listener);
    }

    /**
     * Notify all listeners that something has changed in {@link Clockwork} object.
     */
    private void notifyListeners() {
        // Iterates the live set, so a listener that registers or unregisters during its callback
        // can make HashSet throw ConcurrentModificationException.
        for (ClockworkListener listener : mClockworkListeners) {
            listener.clockworkChanged();
        }
    }

    /**
     * Returns the Joda zone of the given zone, with its daylight saving rules.
     */
    private static DateTimeZone createDateTimeZone(TimeZone timeZone) {
        return DateTimeZone.forTimeZone(timeZone);
    }

    private static DateTimeFormatter getDateFormatter(Locale locale) {
        // Day of month padded to at least two digits, e.g. the 4th prints as "04".
        return new DateTimeFormatterBuilder().appendDayOfMonth(2)
                                             .toFormatter()
                                             .withLocale(locale);
    }

    private static DateTimeFormatter getDayOfWeekShortFormatter(Locale locale) {
        return new DateTimeFormatterBuilder().appendDayOfWeekShortText()
                                             .toFormatter()
                                             .withLocale(locale);
    }

    private static DateTimeFormatter getDayOfWeekLongFormatter(Locale locale) {
        return new DateTimeFormatterBuilder().appendDayOfWeekText()
                                             .toFormatter()
                                             .withLocale(locale);
    }

    private static DateTimeFormatter getMonthShortFormatter(Locale locale) {
        return new DateTimeFormatterBuilder().appendMonthOfYearShortText()
                                             .toFormatter()
                                             .withLocale(locale);
    }

    private static DateTimeFormatter getMonthLongFormatter(Locale locale) {
        return new DateTimeFormatterBuilder().appendMonthOfYearText()
                                             .toFormatter()
                                             .withLocale(locale);
    }

    private static DateTimeFormatter getAmPmFormatter(Locale locale){
        return new DateTimeFormatterBuilder().appendHalfdayOfDayText()
                                             .toFormatter()
                                             .withLocale(locale);
    }

    private static DateTimeFormatter get24HoursFormatter() {
        return new DateTimeFormatterBuilder().appendHourOfDay(2)
                                             .toFormatter();
    }

    private static DateTimeFormatter get12HoursFormatter(int digitsNo) {
        return new DateTimeFormatterBuilder().appendClockhourOfHalfday(digitsNo)
                                             .toFormatter();
    }
    /**
     * All locale dependent formatters must be rebuilt together so every text getter uses the same
     * locale.
     */
    private void updateLocaleDependentFormatters(Locale locale) {
        mDateFormatter = getDateFormatter(locale);
        mDayShortFormatter = getDayOfWeekShortFormatter(locale);
        mDayLongFormatter = getDayOfWeekLongFormatter(locale);
        mMonthShortFormatter = getMonthShortFormatter(locale);
        mMonthLongFormatter = getMonthLongFormatter(locale);
        mAmPmFormatter = getAmPmFormatter(locale);
    }
}
