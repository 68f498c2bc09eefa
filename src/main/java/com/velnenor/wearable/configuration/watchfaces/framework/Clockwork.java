package com.velnenor.wearable.configuration.watchfaces.framework;

import android.content.Context;
import android.text.format.DateUtils;

import com.velnenor.wearable.configuration.watchfaces.utils.WatchFaceUtils;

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
 * Wrapper class for accessing the time in different ways and listen to changes in the time.
 * It listens to a set of changes defined by the {@link com.velnenor.wearable.configuration.watchfaces.framework.Clockwork.ClockworkListener} interface.
 */
public class Clockwork {

    private static final String TAG = Clockwork.class.getSimpleName();

    /**
     * Minute and second formatting needs no locale, so these are shared across instances.
     */
    private static final DateTimeFormatter FORMATTER_MINUTE = DateTimeFormat.forPattern("mm");
    private static final DateTimeFormatter FORMATTER_SECOND = DateTimeFormat.forPattern("ss");
    /**
     * A set, so registering the same listener twice notifies it only once.
     */
    private final Set<ClockworkListener> mClockworkListeners = new HashSet<>();
    private DateTimeFormatter mFormatterAmPm;
    private DateTimeFormatter mFormatterDate;
    private DateTime mTime;
    private DateTimeZone mTimeZone;
    private DateTimeFormatter mFormatter24Hour;
    private DateTimeFormatter mFormatter12Hour;
    private DateTimeFormatter mFormatter12HourTwoDigits;
    private Locale mLocale;
    private boolean mFormat24Hours;
    private DateTimeFormatter mFormatterDayShort;
    private DateTimeFormatter mFormatterDayLong;
    private DateTimeFormatter mFormatterMonthShort;
    private DateTimeFormatter mFormatterMonthLong;

    /**
     * Initializes a Clockwork instance with all members needed.
     * @param locale the locale used for number formatting, can NOT be null
     * @param format24Hours if the time should be presented in 24 hours format or not
     * @param time the {@link DateTime} instance to use, can NOT be null
     * @throws IllegalArgumentException if the locale or dateTime is null
     */
    public Clockwork(Locale locale, boolean format24Hours, DateTime time) {
        if (locale == null) {
            throw new IllegalArgumentException("Locale can't be null");
        }
        if (time == null) {
            throw new IllegalArgumentException("DateTime can't be null");
        }
        mTime = time;
        // The zone is taken from the given time so later updateTime calls keep the same zone.
        mTimeZone = mTime.getZone();
        // The stored locale is the supported one, which may differ from the one passed in.
        mLocale = WatchFaceUtils.getSupportedLocale(locale);
        mFormat24Hours = format24Hours;
        this.updateLocaleDependentFormatters(mLocale);
    }

    /**
     * Constructs a Clockwork with the default TimeZone.
     * @deprecated Use {@link Clockwork} instead.
     *
     * @param locale the locale used for number formatting, can NOT be null
     * @param format24Hours if the time should be presented in 24 hours format or not
     * @throws IllegalArgumentException if the locale is null
     */
    @Deprecated
    public Clockwork(Locale locale, boolean format24Hours) {
        // Uses a fixed offset for the current moment, so a later DST transition is not followed
        // until the zone is rebuilt.
        this(locale, format24Hours, new DateTime(createDateTimeZone(System.currentTimeMillis(), TimeZone.getDefault())));
    }

    /**
     * Constructs a Clockwork with the default TimeZone.
     * @deprecated Use {@link Clockwork#Clockwork(Locale, boolean, long, TimeZone)} instead.
     *
     * @param locale the locale used for number formatting, can NOT be null
     * @param format24Hours if the time should be presented in 24 hours format or not
     * @param now the time in millis
     * @throws IllegalArgumentException if the locale is null
     */
    @Deprecated
    public Clockwork(Locale locale, boolean format24Hours, long now) {
        this(locale, format24Hours, new DateTime(now, createDateTimeZone(now, TimeZone.getDefault())));
    }

    /**
     * Constructs a Clockwork.
     *
     * @param locale the locale used for number formatting, can NOT be null
     * @param format24Hours if the time should be presented in 24 hours format or not
     * @param now the time in millis
     * @param timeZone the timezone to use to fetch the time
     * @throws IllegalArgumentException if the locale is null
     */
    public Clockwork(Locale locale, boolean format24Hours, long now, TimeZone timeZone) {
        // The zone is frozen to the offset valid at now; see createDateTimeZone.
        this(locale, format24Hours, new DateTime(now, createDateTimeZone(now, timeZone)));
    }

    /**
     * Constructs a Clockwork.
     *
     * @param locale the locale used for number formatting, can NOT be null
     * @param format24Hours if the time should be presented in 24 hours format or not
     * @param now the time in millis
     * @param timeZoneId the timezone id to use to fetch the time
     * @throws IllegalArgumentException if the locale is null
     */
    public Clockwork(Locale locale, boolean format24Hours, long now, String timeZoneId) {
        // Unlike the TimeZone overloads, this keeps the full region zone with its DST rules.
        this(locale, format24Hours, new DateTime(now, DateTimeZone.forID(timeZoneId)));
    }

    /**
     * Changes the locale that all number formatters will use.
     *
     * @param locale the new locale to use
     * @throws IllegalArgumentException if the locale is null
     */
    public void changeLocale(Locale locale) {
        if (locale == null) {
            throw new IllegalArgumentException("Locale can't be null");
        }
        Locale supportedLocale = WatchFaceUtils.getSupportedLocale(locale);
        // Compares supported locales, so switching between two locales that map to the same one
        // neither rebuilds formatters nor notifies.
        if (!mLocale.equals(supportedLocale)) {
            mLocale = supportedLocale;
            // Hour formatters are rebuilt too, though they carry no locale.
            this.updateLocaleDependentFormatters(mLocale);
            notifyListeners();
        }
    }

    /**
     * Updates the clockwork with the current time of the given timezone and time.
     *
     * @param format24Hours if we should use 24 or 12 hour format
     * @param timeInMillis the current time in millis
     * @param timeZone the timezone to use
     */
    public void updateTimeAndTimeZone(boolean format24Hours, long timeInMillis, TimeZone timeZone) {
        mFormat24Hours = format24Hours;
        // Recomputes the fixed offset for the new time, which is how DST changes get picked up.
        mTimeZone = createDateTimeZone(timeInMillis, timeZone);
        mTime = new DateTime(timeInMillis, mTimeZone);

        notifyListeners();
    }

    public void updateTime(long now, boolean format24Hours) {
        // Keeps the existing zone and offset; across a DST change the offset stays stale until
        // updateTimeAndTimeZone or changeTimeZone.
        mTime = new DateTime(now, mTimeZone);
        mFormat24Hours = format24Hours;
        // Listeners are notified even when nothing changed.
        notifyListeners();
    }

    /**
     * Changes the time zone of this clockwork instance.
     *
     * @param now the time in millis
     * @param timeZone the new timezone to use
     * @throws IllegalArgumentException if the timezone is null
     */
    public void changeTimeZone(long now, DateTimeZone timeZone) {
        if (timeZone == null) {
            throw new IllegalArgumentException("TimeZone can't be null");
        }
        mTimeZone = timeZone;
        // The zone is used as given, so a region zone keeps its DST rules here.
        mTime = new DateTime(now, timeZone);
        notifyListeners();
    }

    /**
     * @return the locale used to present text and numbers in
     */
    public Locale getLocale() {
        return mLocale;
    }

    public DateTime getDateTime() {
        return mTime;
    }

    /**
     * @param dateTimeZone the time zone to convert the current time to
     * @return the current time in the given time zone
     */
    public DateTime getDateTime(DateTimeZone dateTimeZone) {
        // Same instant, only the displayed zone changes.
        return mTime.withZone(dateTimeZone);
    }

    /**
     * @return the current date
     */
    public int getDate() {
        return mTime.getDayOfMonth();
    }

    /**
     * Returns a pre-formatted <b>local</b> date, modify/reuse to your needs.
     * Date is formatted as a two-digit day of month, for example: "03"
     *
     * @return Date as a pre-formatted string
     */
    public String getDateAsString() {
        return mFormatterDate.print(mTime);
    }

    /**
     * Returns local hour.
     *
     * @return a value between 0 and 23 inclusive
     */
    public int getHour() {
        return mTime.getHourOfDay();
    }

    /**
     * @return the current week number
     */
    public int getWeekNumber() {
        return mTime.getWeekOfWeekyear();
    }

    /**
     * Returns a pre-formatted <b>local</b> hour, modify/reuse to your needs.
     * If the hour is set to be displayed in 12 hour format, AM and PM will not be taken into
     * account, only hour.
     *
     * @return Hour as a pre-formatted string
     */
    public String getHourAsString() {
        // In 12 hour format midnight and noon print as "12", and single-digit hours have no
        // leading zero, e.g. "9".
        return mFormat24Hours ? mFormatter24Hour.print(mTime) : mFormatter12Hour.print(mTime);
    }

    /**
     * Like {@link #getHourAsString()} but will always show two digits.
     *
     * @return Hour as a pre-formatted string
     */
    public String getHourTwoDigitsAsString() {
        // 12 hour format is padded, e.g. 9:00 gives "09"; 24 hour format is already two digits.
        return mFormat24Hours ? mFormatter24Hour.print(mTime) : mFormatter12HourTwoDigits.print(mTime);
    }

    /**
     * Returns a pre-formatted <b>local</b> hour in 24 hours format, modify/reuse to your needs.
     *
     * @return Hour as a pre-formatted string
     */
    public String get24HourAsString() {
        return mFormatter24Hour.print(mTime);
    }

    /**
     * Returns local minute.
     *
     * @return a value between 0 and 59
     */
    public int getMinute() {
        return mTime.getMinuteOfHour();
    }

    /**
     * Returns a pre-formatted <b>local</b> minute, modify/reuse to your needs.
     *
     * @return Minute as a pre-formatted string
     */
    public String getMinuteAsString() {
        return FORMATTER_MINUTE.print(mTime);
    }

    /**
     * Returns local second.
     *
     * @return a value between 0 and 59
     */
    public int getSecond() {
        return mTime.getSecondOfMinute();
    }

    /**
     * Returns a pre-formatted <b>local</b> second, modify/reuse to your needs.
     *
     * @return Second as a pre-formatted string
     */
    public String getSecondAsString() {
        return FORMATTER_SECOND.print(mTime);
    }

    public int getMillisOfSecond() {
        return mTime.getMillisOfSecond();
    }

    /**
     * Returns the pre-formatted <b>local</b> AM/PM, modify/reuse to your needs.
     *
     * @return A pre-formatted String of AM/PM
     */
    public String getAmPm() {
        return mFormatterAmPm.print(mTime);
    }

    public String getDayOfWeekShort() {
        return mFormatterDayShort.print(mTime);
    }

    public String getDayOfWeekLong() {
        return mFormatterDayLong.print(mTime);
    }

    public String getMonthShort() {
        return mFormatterMonthShort.print(mTime);
    }

    public String getMonthLong() {
        return mFormatterMonthLong.print(mTime);
    }

    /**
     * @return if the current clockwork is in 24 hour format
     */
    public boolean is24HourFormat() {
        return mFormat24Hours;
    }

    public String getShortDateAndWeekdayAsString(Context context) {
        // Formats using the platform's default zone, not this clockwork's zone.
        return DateUtils.formatDateTime(context, mTime.getMillis(),
                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    public String getLongDateAsString(Context context) {
        return DateUtils.formatDateTime(context, mTime.getMillis(), DateUtils.FORMAT_SHOW_DATE);
    }

    /**
     * Registers a new listener for the lifecycle of the clockwork
     */
    public boolean registerListener(ClockworkListener listener) {
        return mClockworkListeners.add(listener);
    }

    /**
     * Removes a listener from the clockwork
     */
    public boolean unregisterListener(ClockworkListener listener) {
        return mClockworkListeners.remove(listener);
    }

    /**
     * Listeners must not register or unregister from clockworkChanged, since the set is iterated
     * directly.
     */
    private void notifyListeners() {
        for (ClockworkListener listener : mClockworkListeners) {
            listener.clockworkChanged();
        }
    }

    /*--------------------------------*/
    /*---       UTILITY METHODS      ---*/
    /*--------------------------------*/

    public static DateTimeZone createDateTimeZone(long time, TimeZone timeZone) {
        // Returns a fixed-offset zone for the given instant, e.g. an offset of 3600000 ms gives
        // +01:00 with no DST rules.
        return DateTimeZone.forOffsetMillis(timeZone.getOffset(time));
    }

    private static DateTimeFormatter getDateFormatter(Locale locale) {
        return new DateTimeFormatterBuilder()
                .appendDayOfMonth(2)
                .toFormatter().withLocale(locale);
    }

    private static DateTimeFormatter getDayOfWeekShortFormatter(Locale locale) {
        return new DateTimeFormatterBuilder()
                .appendDayOfWeekShortText()
                .toFormatter().withLocale(locale);
    }

    private static DateTimeFormatter getDayOfWeekLongFormatter(Locale locale) {
        return new DateTimeFormatterBuilder()
                .appendDayOfWeekText()
                .toFormatter().withLocale(locale);
    }

    private static DateTimeFormatter getMonthShortFormatter(Locale locale) {
        return new DateTimeFormatterBuilder()
                .appendMonthOfYearShortText()
                .toFormatter().withLocale(locale);
    }

    private static DateTimeFormatter getMonthLongFormatter(Locale locale) {
        return new DateTimeFormatterBuilder()
                .appendMonthOfYearText()
                .toFormatter().withLocale(locale);

    }

    private static DateTimeFormatter getAmPmFormatter(Locale locale) {
        return new DateTimeFormatterBuilder()
                .appendHalfdayOfDayText()
                .toFormatter().withLocale(locale);
    }

    /**
     * @return a new formatter with the hour of day (0-23) in two digits
     */
    private static DateTimeFormatter get24HoursFormatter() {
        return new DateTimeFormatterBuilder()
                .appendHourOfDay(2)
                .toFormatter();

    }

    /**
     * Clock hour runs 1 to 12, so hour 0 prints 12; digitsAmount is the minimum width.
     */
    private static DateTimeFormatter get12HoursFormatter(int digitsAmount) {
        return new DateTimeFormatterBuilder()
                .appendClockhourOfHalfday(digitsAmount)
                .toFormatter();
    }

    /**
     * Must run before any getter, as the constructor does, or the formatter fields are null.
     */
    private void updateLocaleDependentFormatters(Locale locale) {
        mFormatterDate = getDateFormatter(locale);

        mFormatterDayShort = getDayOfWeekShortFormatter(locale);
        mFormatterDayLong = getDayOfWeekLongFormatter(locale);

        mFormatterMonthShort = getMonthShortFormatter(locale);
        mFormatterMonthLong = getMonthLongFormatter(locale);

        mFormatterAmPm = getAmPmFormatter(locale);

        mFormatter12Hour = get12HoursFormatter(1);
        mFormatter12HourTwoDigits = get12HoursFormatter(2);
        mFormatter24Hour = get24HoursFormatter();
    }

    /**
     * Interface that defines the structure for listening to changes in the clockwork
     */
    public interface ClockworkListener {
        /**
         * Invoked when the clockwork needs to be redrawn to reflect new time.
         */
        void clockworkChanged();
    }
}
