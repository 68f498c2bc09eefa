/*
 * Drives the configuration screens of six watch faces and their pickers under Robolectric on a
 * 320dp square screen, always through the WearableListView each screen shows. Shared helpers start
 * an activity and drain the main looper, scroll a row into view and fetch it, and tap it with real
 * touch events. Settings changes are checked from the other side: before a screen is started,
 * onNode builds a face conf on a separate node, registers a listener so it follows the data layer,
 * and connects it, so that conf can read back what a tap wrote. The tests check which activity
 * each row starts, that picks and widget toggles reach that conf, that the open-on-phone row goes
 * away once the companion flag is set, and they render one settings screen to a PNG.
 */
package com.velnenor.wearable.watchface2.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.view.WearableListView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.Wearable;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveConf;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf;
import com.velnenor.wearable.configuration.watchfaces.digitalsony.DigitalSonyConf;
import com.velnenor.wearable.configuration.watchfaces.modern.ModernConf;
import com.velnenor.wearable.configuration.watchfaces.sonyabstract.SonyAbstractConf;
import com.velnenor.wearable.configuration.watchfaces.watercolor.WatercolorConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.active.configuration.ActiveWatchFaceWearableConfigActivity;
import com.velnenor.wearable.watchface2.active.configuration.DigitsStylePickerActivity;
import com.velnenor.wearable.watchface2.digitalsony.configuration.DigitalSonyBackgroundPickerActivity;
import com.velnenor.wearable.watchface2.digitalsony.configuration.DigitalSonyWatchFaceWearableConfigActivity;
import com.velnenor.wearable.watchface2.modern.configuration.ModernWatchFaceWearableConfigActivity;
import com.velnenor.wearable.watchface2.sonyabstract.configuration.SonyAbstractBackgroundPickerActivity;
import com.velnenor.wearable.watchface2.sonyabstract.configuration.SonyAbstractDigitsStylePickerActivity;
import com.velnenor.wearable.watchface2.sonyabstract.configuration.SonyAbstractWatchFaceWearableConfigActivity;
import com.velnenor.wearable.watchface2.watercolor.configuration.WatercolorBackgroundPickerActivity;
import com.velnenor.wearable.watchface2.watercolor.configuration.WatercolorDigitsStylePickerActivity;
import com.velnenor.wearable.watchface2.watercolor.configuration.WatercolorWatchFaceWearableConfigActivity;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BiFunction;
import java.util.function.Function;

/** The watch settings screens of the six faces and their pickers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp")
public class WatchSettingsTest {
    /**
     * Put in the screens table where tapping a row should launch the store intent instead of an
     * activity; the tap check compares against it by identity, so it must differ from every
     * expected picker class and from null.
     */
    private static final Class<?> PLAY_STORE = Intent.class;
    /**
     * The category the watch adds when it opens a face's settings; it is combined with the
     * per-face action to resolve each settings activity.
     */
    private static final String WEARABLE_CONFIGURATION =
            "com.google.android.wearable.watchface.category.WEARABLE_CONFIGURATION";

    /**
     * Runs every task queued on the main looper, such as list layout and data layer callbacks, so
     * assertions see their effects.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start, resume and becoming visible; idling
     * afterwards lets the list lay out its first rows.
     */
    private static Activity start(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    /** A conf of the face on another node (the phone), connected. */
    private static <C extends AbstractConfiguration> C phone(
            BiFunction<Context, WDLClient, C> newConf) {
        return onNode("phone", newConf);
    }

    /** A conf of the face on the node of that id, connected and following the data layer. */
    public static <C extends AbstractConfiguration> C onNode(String node,
            BiFunction<Context, WDLClient, C> newConf) {
        // Each call wraps the application in its own context, and the node id is set on that
        // wrapper before the conf and its client are built from it.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication());
        Wearable.setNodeIdForTest(context, node);
        C conf = newConf.apply(context, new WDLClientImpl(context, "test"));
        // Only a conf with a listener follows the data layer.
        conf.registerListener(new AbstractConfiguration.ConfigurationListener() {
            @Override
            public void configurationUpdated() {
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
            }
        });
        // connectAsync may leave work on the main looper; idling here runs it before the conf is
        // returned to the caller.
        conf.connectAsync();
        idle();
        return conf;
    }

    private static WearableListView list(Activity activity) {
        return activity.findViewById(R.id.config_list_view);
    }

    /** The row at this position, scrolled into view. */
    private static View row(Activity activity, int position) {
        // scrollToPosition only asks for a scroll, and the layout runs on the next idle; without
        // it findViewByPosition returns null for a row that was off screen.
        WearableListView list = list(activity);
        list.scrollToPosition(position);
        idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    /** Taps the middle of the row, through the list's touch handling. */
    private static void tap(Activity activity, View row) {
        // A row's left and top are relative to its parent, the list, which is the view the events
        // go to, so this is the row's centre in the list's own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // The down and up events share a point and are 50 ms apart, which the list's touch
        // handling takes as a tap and not a drag or a long press.
        long now = SystemClock.uptimeMillis();
        list(activity).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list(activity).dispatchTouchEvent(
                MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the next tap count as a tap of its own, not the second of a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void eachScreenListsItsRowsAndStartsTheirPickers() {
        // Each entry holds the action suffix, the settings activity, then one pair per row: the
        // label resource and what tapping that row should start, which is a picker class,
        // PLAY_STORE for the store intent, or null for a row that starts nothing.
        Object[][] screens = {
            {"CHRONOGRAPH", HeroWatchFaceWearableConfigActivity.class,
                R.string.background_label, BackgroundPickerActivity.class,
                R.string.style_label, StylePickerActivity.class,
                R.string.time_markers_label, TimeMarkersPickerActivity.class,
                R.string.hands_label, HandsPickerActivity.class,
                R.string.accent_color_label, ColorPickerActivity.class,
                R.string.widgets_label, WidgetsPickerActivity.class,
                R.string.open_on_phone, PLAY_STORE},
            {"ACTIVE", ActiveWatchFaceWearableConfigActivity.class,
                R.string.background_label,
                com.velnenor.wearable.watchface2.active.configuration.BackgroundPickerActivity.class,
                R.string.style_label,
                com.velnenor.wearable.watchface2.active.configuration.StylePickerActivity.class,
                R.string.digits_label, DigitsStylePickerActivity.class,
                R.string.widgets_label,
                com.velnenor.wearable.watchface2.active.configuration.WidgetsPickerActivity.class,
                R.string.open_on_phone, PLAY_STORE},
            {"DIGITAL_SONY", DigitalSonyWatchFaceWearableConfigActivity.class,
                R.string.background_label, DigitalSonyBackgroundPickerActivity.class,
                R.string.date_label, null,
                R.string.open_on_phone, PLAY_STORE},
            {"MODERN", ModernWatchFaceWearableConfigActivity.class,
                R.string.background_label,
                com.velnenor.wearable.watchface2.modern.configuration.BackgroundPickerActivity.class,
                R.string.style_label,
                com.velnenor.wearable.watchface2.modern.configuration.StylePickerActivity.class,
                R.string.time_markers_label,
                com.velnenor.wearable.watchface2.modern.configuration.TimeMarkersPickerActivity.class,
                R.string.hands_label,
                com.velnenor.wearable.watchface2.modern.configuration.HandsPickerActivity.class,
                R.string.accent_color_label,
                com.velnenor.wearable.watchface2.modern.configuration.ColorPickerActivity.class,
                R.string.date_label, null,
                R.string.widget_label, null,
                R.string.open_on_phone, PLAY_STORE},
            {"SONY_ABSTRACT", SonyAbstractWatchFaceWearableConfigActivity.class,
                R.string.background_label, SonyAbstractBackgroundPickerActivity.class,
                R.string.digits_label, SonyAbstractDigitsStylePickerActivity.class,
                R.string.date_label, null,
                R.string.open_on_phone, PLAY_STORE},
            {"WATERCOLOR", WatercolorWatchFaceWearableConfigActivity.class,
                R.string.background_label, WatercolorBackgroundPickerActivity.class,
                R.string.digits_label, WatercolorDigitsStylePickerActivity.class,
                R.string.date_label, null,
                R.string.open_on_phone, PLAY_STORE},
        };
        for (Object[] screen : screens) {
            // The watch opens the screen by the action the face's service names.
            Intent open = new Intent(
                    "com.velnenor.wearable.watchface2.WEARABLE_CONFIG_" + screen[0])
                    .addCategory(WEARABLE_CONFIGURATION).addCategory(Intent.CATEGORY_DEFAULT);
            assertEquals(((Class<?>) screen[1]).getName(), RuntimeEnvironment.getApplication()
                    .getPackageManager().resolveActivity(open, 0).activityInfo.name);
            @SuppressWarnings("unchecked")
            Activity activity = start((Class<? extends Activity>) screen[1]);
            // One row per pair after the first two entries: CHRONOGRAPH has 16 entries, giving (16
            // - 2) / 2 = 7 rows, and DIGITAL_SONY has 8, giving 3.
            int rows = (screen.length - 2) / 2;
            assertEquals(rows, list(activity).getAdapter().getItemCount());
            for (int i = 0; i < rows; i++) {
                View row = row(activity, i);
                // Row i takes its label from index 2 + 2i and its target from 3 + 2i, so row 1
                // uses entries 4 and 5.
                assertEquals(activity.getString((Integer) screen[2 + 2 * i]),
                        text(row, R.id.item_label));
                tap(activity, row);
                Intent started = shadowOf(activity).getNextStartedActivity();
                Object target = screen[3 + 2 * i];
                // A null target marks a row such as date or widget that changes a setting in
                // place, so no activity may be started.
                if (target == null) {
                    assertNull(started);
                } else if (target == PLAY_STORE) {
                    assertEquals("com.google.android.clockwork.home.LAUNCH_PLAY_STORE_ACTION",
                            started.getAction());
                    assertEquals("com.google.android.wearable.app", started.getPackage());
                    assertEquals(activity.getPackageName(),
                            started.getStringExtra("package_name"));
                    assertTrue(activity.isFinishing());
                } else {
                    assertEquals(((Class<?>) target).getName(),
                            started.getComponent().getClassName());
                }
            }
        }

        // Once the companion app has run, the "open on phone" row is gone.
        phone(ChronographConf::new).persistCompanionAppRunOnce(true);
        idle();
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = start((Class<? extends Activity>) screen[1]);
            // One row fewer than before, such as 6 for CHRONOGRAPH; open-on-phone was the last
            // pair in every entry, so the last row left must not carry its label.
            int rows = (screen.length - 2) / 2 - 1;
            assertEquals(rows, list(activity).getAdapter().getItemCount());
            assertNotEquals(activity.getString(R.string.open_on_phone),
                    text(row(activity, rows - 1), R.id.item_label));
        }
    }

    /** The row showing this label. */
    private static View row(Activity activity, String label) {
        // Scrolls through the positions one by one, because only rows in view have a view to read;
        // contentEquals compares the label with whatever CharSequence the TextView returns.
        for (int i = 0; i < list(activity).getAdapter().getItemCount(); i++) {
            View row = row(activity, i);
            if (label.contentEquals(text(row, R.id.item_label))) {
                return row;
            }
        }
        // Fails the test at once when no row shows the label, instead of returning null to the
        // caller.
        throw new AssertionError("no row " + label);
    }

    @Test
    public void aPickChangesTheFaceSettings() {
        // Each call pairs a picker with the conf type of its face and the getter for the setting
        // that picker changes.
        picks(BackgroundPickerActivity.class, ChronographConf::new, ChronographConf::getBackground);
        picks(StylePickerActivity.class, ChronographConf::new, ChronographConf::getStyle);
        picks(TimeMarkersPickerActivity.class, ChronographConf::new,
                ChronographConf::getTimeMarkers);
        picks(HandsPickerActivity.class, ChronographConf::new, ChronographConf::getHands);
        picks(ColorPickerActivity.class, ChronographConf::new, ChronographConf::getAccentColor);
        picks(com.velnenor.wearable.watchface2.active.configuration.BackgroundPickerActivity.class,
                ActiveConf::new, ActiveConf::getBackground);
        picks(com.velnenor.wearable.watchface2.active.configuration.StylePickerActivity.class,
                ActiveConf::new, ActiveConf::getStyle);
        picks(DigitsStylePickerActivity.class, ActiveConf::new, ActiveConf::getDigitStyle);
        picks(com.velnenor.wearable.watchface2.modern.configuration.BackgroundPickerActivity.class,
                ModernConf::new, ModernConf::getBackground);
        picks(com.velnenor.wearable.watchface2.modern.configuration.StylePickerActivity.class,
                ModernConf::new, ModernConf::getStyle);
        picks(com.velnenor.wearable.watchface2.modern.configuration.TimeMarkersPickerActivity.class,
                ModernConf::new, ModernConf::getTimeMarkers);
        picks(com.velnenor.wearable.watchface2.modern.configuration.HandsPickerActivity.class,
                ModernConf::new, ModernConf::getHands);
        picks(com.velnenor.wearable.watchface2.modern.configuration.ColorPickerActivity.class,
                ModernConf::new, ModernConf::getAccentColor);
        picks(DigitalSonyBackgroundPickerActivity.class, DigitalSonyConf::new,
                DigitalSonyConf::getBackground);
        picks(SonyAbstractBackgroundPickerActivity.class, SonyAbstractConf::new,
                SonyAbstractConf::getBackground);
        picks(SonyAbstractDigitsStylePickerActivity.class, SonyAbstractConf::new,
                SonyAbstractConf::getDigitStyle);
        picks(WatercolorBackgroundPickerActivity.class, WatercolorConf::new,
                WatercolorConf::getBackground);
        picks(WatercolorDigitsStylePickerActivity.class, WatercolorConf::new,
                WatercolorConf::getDigitStyle);
    }

    private static String tag(Activity activity, View row) {
        // Casts the row's view holder to ConfigActivity.ItemViewHolder, so each picker's list must
        // use that holder; its config tag is compared with the enum's name.
        return ((ConfigActivity.ItemViewHolder) list(activity).getChildViewHolder(row))
                .getConfigTag();
    }

    /**
     * Picks the last row of the picker (the first, if the last is the current value); the phone
     * then reads that choice.
     */
    private static <C extends AbstractConfiguration> void picks(Class<? extends Activity> picker,
            BiFunction<Context, WDLClient, C> newConf, Function<C, Enum<?>> value) {
        // The phone conf is connected before the picker opens, so it is already following the data
        // layer when the tap writes.
        C phone = phone(newConf);
        Activity activity = start(picker);
        View row = row(activity, list(activity).getAdapter().getItemCount() - 1);
        // If the last row already holds the current value, tapping it would change nothing, so row
        // 0 is taken instead.
        if (tag(activity, row).equals(value.apply(phone).name())) {
            row = row(activity, 0);
        }
        String tag = tag(activity, row);
        // Holds only when the picker has at least two rows with different tags; with one row both
        // choices would be the current value.
        assertNotEquals(tag, value.apply(phone).name());
        tap(activity, row);
        // Read after tap, which idles the main looper; the message names the picker that failed.
        assertEquals(picker.getName(), tag, value.apply(phone).name());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWidgetRowTogglesTheWidget() {
        toggles(WidgetsPickerActivity.class, R.string.left_label, ChronographConf::new,
                ChronographConf::getWidgetConfigLeft);
        toggles(WidgetsPickerActivity.class, R.string.right_label, ChronographConf::new,
                ChronographConf::getWidgetConfigRight);
        toggles(WidgetsPickerActivity.class, R.string.bottom_label, ChronographConf::new,
                ChronographConf::getWidgetConfigBottom);
        toggles(com.velnenor.wearable.watchface2.active.configuration.WidgetsPickerActivity.class,
                R.string.left_label, ActiveConf::new, ActiveConf::getWidgetConfigLeft);
        toggles(com.velnenor.wearable.watchface2.active.configuration.WidgetsPickerActivity.class,
                R.string.right_label, ActiveConf::new, ActiveConf::getWidgetConfigRight);
        toggles(DigitalSonyWatchFaceWearableConfigActivity.class, R.string.date_label,
                DigitalSonyConf::new, DigitalSonyConf::getWidgetConfigMiddle);
        toggles(ModernWatchFaceWearableConfigActivity.class, R.string.date_label,
                ModernConf::new, ModernConf::getWidgetConfigRight);
        toggles(ModernWatchFaceWearableConfigActivity.class, R.string.widget_label,
                ModernConf::new, ModernConf::getWidgetConfigBottomLeft);
        toggles(SonyAbstractWatchFaceWearableConfigActivity.class, R.string.date_label,
                SonyAbstractConf::new, SonyAbstractConf::getWidgetConfigMiddle);
        toggles(WatercolorWatchFaceWearableConfigActivity.class, R.string.date_label,
                WatercolorConf::new, WatercolorConf::getWidgetConfigMiddle);
    }

    /** Taps the row twice: it shows the widget's state, and the phone reads each change. */
    private static <C extends AbstractConfiguration> void toggles(
            Class<? extends Activity> screen, int label,
            BiFunction<Context, WDLClient, C> newConf, Function<C, WidgetConfig> widget) {
        C phone = phone(newConf);
        Activity activity = start(screen);
        // The first tap must hide the widget and the second must show it again, so each widget
        // listed must start out shown.
        for (boolean hidden : new boolean[] {true, false}) {
            View row = row(activity, activity.getString(label));
            // The adapter position is kept because the scrolling below can recycle this view.
            int position = list(activity).getChildAdapterPosition(row);
            tap(activity, row);
            assertEquals(activity.getString(label), hidden, widget.apply(phone).isHidden());
            // Scrolled to both ends and back, the row is bound again from the list's data.
            row(activity, 0);
            row(activity, list(activity).getAdapter().getItemCount() - 1);
            row = row(activity, position);
            // The state label reads off while the widget is hidden and on while it is shown.
            assertEquals(activity.getString(hidden ? R.string.state_off_label
                    : R.string.state_on_label), text(row, R.id.state_label));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawsTheSettingsScreen() throws Exception {
        View screen = start(HeroWatchFaceWearableConfigActivity.class).getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, so the whole settings screen is
        // drawn.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must exist under the working
        // directory; the test has no assertion and passes whenever drawing and writing succeed.
        try (FileOutputStream out = new FileOutputStream("target/watch-settings.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
