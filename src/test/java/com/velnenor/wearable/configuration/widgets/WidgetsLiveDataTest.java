/*
 * Builds single widgets through each face's configuration mapper, lays them out on a shared scene
 * and checks their texts and colours as live inputs change: battery broadcasts, calendar rows,
 * sensor events and the shared clockwork's time. Every test starts with a UTC default zone and a
 * clockwork set to TIME, and reads the visible label texts in drawing order through texts.
 * Calendar tests bind the widget to an in-process CalendarService and insert rows through the
 * content resolver, while the sensor tests register shadow sensors and push events to their
 * listeners.
 */
package com.velnenor.wearable.configuration.widgets;

import static android.Manifest.permission.READ_CALENDAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract.Attendees;
import android.provider.Settings;
import android.support.wearable.provider.WearableCalendarContract;
import android.text.format.DateUtils;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveConf;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf;
import com.velnenor.wearable.configuration.watchfaces.modern.ModernConf;
import com.velnenor.wearable.configuration.watchfaces.sonyabstract.SonyAbstractConf;
import com.velnenor.wearable.configuration.widgets.config.CalendarConfig;
import com.velnenor.wearable.configuration.widgets.config.WorldClockConfig;
import com.velnenor.wearable.watchface2.active.ActiveConfMapper;
import com.velnenor.wearable.watchface2.chronograph.ChronographConfMapper;
import com.velnenor.wearable.watchface2.modern.ModernConfMapper;
import com.velnenor.wearable.watchface2.sonyabstract.SonyAbstractConfMapper;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.Widget;
import com.velnenor.wearable.watchfacefwk.calendar.CalendarService;
import com.velnenor.wearable.watchfacefwk.components.CircularProgressBar;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig.BasicConfig;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The faces' widgets as their mappers build them, showing live data on a running face. */
@RunWith(RobolectricTestRunner.class)
// The fitness stand-in reads the clock the test moves.
@Config(instrumentedPackages = "com.google.android.gms.fitness")
public class WidgetsLiveDataTest {

    // 2026-01-05 13:07:09 UTC, a Monday in ISO week 2.
    private static final long TIME = 1767618429000L;
    /**
     * Milliseconds in an hour, used for event lengths and for stepping the clock by days.
     */
    private static final long HOUR = 3600000L;

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The face's clock, shared by every widget built in a test; calling updateTime on it is how
     * the tests move the widgets' time.
     */
    private final Clockwork mClockwork = new Clockwork(Locale.US, true, TIME, "Europe/London");
    private final Scene mScene = new Scene();
    /**
     * The JVM-wide default zone as it was before setUp, restored in tearDown so the UTC default
     * does not leak into other tests.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // Calendar.getInstance in the calendar tests follows this default, so their expected times
        // are in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        mScene.setContext(mApp);
        // The calendar loader's background work runs at once; its result is posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible labels under component, in drawing order. */
    private static List<String> texts(Component component) {
        List<String> texts = new ArrayList<>();
        // Children are walked depth-first, so a parent's label comes before its children's; an
        // invisible component's own text is skipped, but its descendants are still visited.
        for (int i = 0; i < component.getNbrChildren(); i++) {
            Component child = component.getChild(i);
            if (child instanceof Label && child.isVisible()) {
                texts.add(((Label) child).getText().toString());
            }
            texts.addAll(texts(child));
        }
        return texts;
    }

    /** The Chronograph face's bottom widget of that type, with live data. */
    private Widget chronograph(ChronographConf.Widgets type, WidgetConfig config) {
        ChronographConf conf = new ChronographConf(mApp);
        conf.setWidgetBottom(type, config);
        // Each call builds a fresh conf and mapper, but all of them read the same mClockwork.
        return new ChronographConfMapper(mApp, conf, mClockwork).getBottomWidget();
    }

    private Widget.LargeWidget modern(ModernConf.Widgets type) {
        ModernConf conf = new ModernConf(mApp);
        conf.setWidgetBottomLeft(type, new BasicConfig(false));
        return new ModernConfMapper(mApp, conf, mClockwork).getBottomLeftWidget();
    }

    private void battery(int level, int scale) {
        // A sticky broadcast is kept, so a receiver registered later still gets the last level;
        // idle delivers it to receivers already waiting.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
        idle();
    }

    @Test
    public void batteryLevelAndItsColourFollowTheBroadcast() {
        // This is sent before the layout exists, yet the widget shows 45 of 50, that is 90 %.
        battery(45, 50);
        Component layout = modern(ModernConf.Widgets.WATCH_BATTERY_LEVEL).createLayoutLarge(mScene);
        CircularProgressBar ring = null;
        for (int i = 0; i < layout.getNbrChildren(); i++) {
            // If several rings existed the last one would be kept; the checks below need at least
            // one.
            if (layout.getChild(i) instanceof CircularProgressBar) {
                ring = (CircularProgressBar) layout.getChild(i);
            }
        }
        assertEquals(List.of("90%"), texts(layout));
        assertEquals(mApp.getColor(R.color.battery_level_8), ring.getColor());

        // The same layout, not rebuilt, picks up the new level of 15 of 100.
        battery(15, 100);
        assertEquals(List.of("15%"), texts(layout));
        assertEquals(mApp.getColor(R.color.battery_level_1), ring.getColor());
    }

    /** A calendar widget bound to a running CalendarService, its layout built. */
    private Component calendarLayout() {
        CalendarService service = Robolectric.buildService(CalendarService.class).create().get();
        // Any bindService to CalendarService gets this service's binder, so the widget talks to
        // this instance.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, CalendarService.class), service.onBind(null));
        // 24-hour mode makes the event time read as HH:MM, the format the permission test expects.
        Settings.System.putString(mApp.getContentResolver(), Settings.System.TIME_12_24, "24");
        Component layout = chronograph(ChronographConf.Widgets.CALENDAR, new CalendarConfig(false))
                .createLayout(mScene);
        // Idling delivers the bind and the loader's posted first result.
        idle();
        return layout;
    }

    private void insert(String title, long begin, int allDay, int attendeeStatus) {
        ContentValues values = new ContentValues();
        // The id is taken from the title's hash, and each event ends an hour after it begins.
        values.put("event_id", title.hashCode());
        values.put("title", title);
        values.put("begin", begin);
        values.put("end", begin + HOUR);
        values.put("allDay", allDay);
        values.put("selfAttendeeStatus", attendeeStatus);
        mApp.getContentResolver().insert(WearableCalendarContract.Instances.CONTENT_URI, values);
        // Idling after each insert lets whatever the change triggers finish before the next step.
        idle();
    }

    @Test
    public void calendarAsksForItsPermissionThenShowsTheNextEventWithDeclinedLast() {
        shadowOf(mApp).denyPermissions(READ_CALENDAR);
        Component layout = calendarLayout();
        // With the permission denied, only the request text is visible.
        assertEquals(List.of(mApp.getString(R.string.calendar_permission_needed)), texts(layout));

        shadowOf(mApp).grantPermissions(READ_CALENDAR);
        long start = System.currentTimeMillis() + HOUR;
        // Both events start at the same time and the declined one is inserted first, yet the
        // invited one is the one shown.
        insert("Declined review", start, 0, Attendees.ATTENDEE_STATUS_DECLINED);
        insert("Team sync", start, 0, Attendees.ATTENDEE_STATUS_INVITED);
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(start);
        // The expected time is the start's hour and minute in the UTC default, zero-padded like
        // the 24-hour setting.
        assertEquals(List.of("Team sync", String.format(Locale.US, "%02d:%02d",
                local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE))), texts(layout));
    }

    @Test
    public void calendarShowsTomorrowForAnAllDayEvent() {
        shadowOf(mApp).grantPermissions(READ_CALENDAR);
        Component layout = calendarLayout();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
                tomorrow.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Calendar.set with year, month, day and time keeps the milliseconds from getInstance, so
        // they are dropped here to land exactly on midnight; allDay is 1.
        insert("Holiday", tomorrow.getTimeInMillis() / 1000 * 1000, 1,
                Attendees.ATTENDEE_STATUS_ACCEPTED);
        // An all-day event starting tomorrow shows the word TOMORROW in place of a time.
        assertEquals(List.of("Holiday", "TOMORROW"), texts(layout));
    }

    @Test
    public void compassPlateTurnsWithTheOrientationSensor() {
        SensorManager sensors = (SensorManager) mApp.getSystemService(Application.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // Registering the sensor first gives the widget one to listen to once it is active.
        shadowOf(sensors).addSensor(orientation);
        Widget widget = chronograph(ChronographConf.Widgets.COMPASS, new BasicConfig(false));
        Component layout = widget.createLayout(mScene);
        widget.onActiveModeChanged(true);

        // An azimuth of 90 goes in values[0]; some direct child of the layout must end up rotated
        // by exactly 90, and a failure message lists all the rotations.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder
                .newBuilder(orientation, new float[] {90f, 0f, 0f}).setTimestamp(1).build());
        idle();
        List<Float> rotations = new ArrayList<>();
        for (int i = 0; i < layout.getNbrChildren(); i++) {
            rotations.add(layout.getChild(i).getRotation());
        }
        assertTrue(rotations.toString(), rotations.contains(90f));
    }

    @Test
    public void stepsFromTheSensorAreTodaysTotalAndResetAtMidnight() {
        SystemClock.setCurrentTimeMillis(TIME); // the fitness store's clock
        SensorManager sensors = (SensorManager) mApp.getSystemService(Application.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        Widget widget = chronograph(ChronographConf.Widgets.STEPS, new BasicConfig(false));
        Component layout = widget.createLayout(mScene);
        idle();
        // The counter is cumulative: readings of 1000 then 1042 are expected to show as the
        // 42-step difference.
        for (float count : new float[] {1000f, 1042f}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(counter, new float[] {count}).setTimestamp(1).build());
        }
        // In ambient mode every tick of the face's clock reads the total.
        widget.onAmbientModeChanged(true, false);
        idle();
        // Index 1 is the second visible label, the step count.
        assertEquals("42", texts(layout).get(1));

        // TIME % (24 * HOUR) is the time since the last UTC midnight, so this is the next
        // midnight; both clocks then move to one minute past it.
        long midnight = TIME - TIME % (24 * HOUR) + 24 * HOUR;
        SystemClock.setCurrentTimeMillis(midnight + DateUtils.MINUTE_IN_MILLIS);
        mClockwork.updateTime(midnight + DateUtils.MINUTE_IN_MILLIS, true);
        idle();
        // Once the day has changed, the total starts again from 0.
        assertEquals("0", texts(layout).get(1));
    }

    @Test
    public void worldClockShowsTheChosenZonesTime() {
        Component layout = chronograph(ChronographConf.Widgets.WORLD_CLOCK,
                new WorldClockConfig(false, "Tokyo", "Asia/Tokyo")).createLayout(mScene);
        // Tokyo is UTC+9 with no daylight saving, so 13:07 UTC shows as 22:07; one minute later
        // the same layout reads 22:08.
        assertEquals(List.of("Tokyo", "22:07"), texts(layout));
        mClockwork.updateTime(TIME + DateUtils.MINUTE_IN_MILLIS, true);
        assertEquals(List.of("Tokyo", "22:08"), texts(layout));
    }

    @Test
    public void weekNumberFollowsTheDate() {
        Component layout = chronograph(ChronographConf.Widgets.WEEK_NUMBER, new BasicConfig(false))
                .createLayout(mScene);
        assertEquals("2", texts(layout).get(1));
        // Seven days on from a Monday in week 2 is week 3.
        mClockwork.updateTime(TIME + 7 * 24 * HOUR, true);
        assertEquals("3", texts(layout).get(1));
    }

    @Test
    public void dateAndDayWidgetsShowTheClockworksDate() {
        // Four faces format the same clockwork date in their own ways, each through a new,
        // unchanged conf.
        assertEquals(List.of("5", "MON", "JAN"),
                texts(modern(ModernConf.Widgets.DATE).createLayoutLarge(mScene)));
        assertEquals(List.of("MON", "05"), texts(new ModernConfMapper(mApp, new ModernConf(mApp),
                mClockwork).getRightWidget().createLayout(mScene)));
        assertEquals(List.of("MONDAY, JAN 5, 2026"), texts(new ActiveConfMapper(mApp, new ActiveConf(mApp),
                mClockwork).getMiddleWidget().createLayout(mScene)));
        assertEquals(List.of("MONDAY", "JANUARY 5, 2026"), texts(new SonyAbstractConfMapper(mApp,
                new SonyAbstractConf(mApp), mClockwork).getMiddleWidget().createLayout(mScene)));
    }
}
