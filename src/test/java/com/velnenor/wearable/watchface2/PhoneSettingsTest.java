/*
 * Drives the phone-side settings activities end to end: each face's companion screen, the widget
 * screens they open, the world clock picker, the compass hint and the handling of failed
 * GoogleApiClient connections. A choice made on a screen is checked in three places: the
 * activity's own conf, a second conf on another node reached through the data layer, and a bitmap
 * of the preview view. Frames are paused and advanced only by idle, so a preview changes only when
 * the test moves time. Two previews compare equal only if the face showed no motion between them.
 */
package com.velnenor.wearable.watchface2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveConf;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf;
import com.velnenor.wearable.configuration.watchfaces.digitalsony.DigitalSonyConf;
import com.velnenor.wearable.configuration.watchfaces.modern.ModernConf;
import com.velnenor.wearable.configuration.watchfaces.sonyabstract.SonyAbstractConf;
import com.velnenor.wearable.configuration.watchfaces.watercolor.WatercolorConf;
import com.velnenor.wearable.configuration.widgets.config.WorldClockConfig;
import com.velnenor.wearable.watchface2.active.ActiveMobileConfigActivity;
import com.velnenor.wearable.watchface2.active.ActiveWidgetActivity;
import com.velnenor.wearable.watchface2.chronograph.ChronographMobileConfigActivity;
import com.velnenor.wearable.watchface2.chronograph.ChronographWidgetActivity;
import com.velnenor.wearable.watchface2.configuration.WatchSettingsTest;
import com.velnenor.wearable.watchface2.digitalsony.DigitalSonyMobileConfigActivity;
import com.velnenor.wearable.watchface2.modern.ModernMobileConfigActivity;
import com.velnenor.wearable.watchface2.modern.ModernWidgetActivity;
import com.velnenor.wearable.watchface2.sonyabstract.SonyAbstractMobileConfigActivity;
import com.velnenor.wearable.watchface2.watercolor.WatercolorMobileConfigActivity;
import com.velnenor.wearable.watchface2.worldclock.WorldClockActivity;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BiFunction;
import java.util.function.Function;

/** The phone's settings screens: the six companion screens, widget screens, world clock picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The app reads the scheduler's clock, so a preview only changes when the test moves time.
@Config(instrumentedPackages = "com.velnenor")
public class PhoneSettingsTest {

    @Before
    public void pauseFrames() {
        // An animated preview asks for a frame after every frame: frames run only as idle() moves
        // the clock on.
        ShadowChoreographer.setPaused(true);
    }

    /** Runs what is due and two frames (layout, then what that started). */
    private static void idle() {
        // Each pass moves the paused looper clock on by one frame's delay, so a frame and any
        // queued work due in that span run with it.
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        // setup takes the activity through create, start and resume, and the idle that follows
        // lets the first layout and its frames run.
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The face's conf on the watch (another node), connected and following the data layer. */
    private static <C extends AbstractConfiguration> C watch(
            BiFunction<Context, WDLClient, C> newConf) {
        // WatchSettingsTest.onNode builds the conf for the node named watch.
        return WatchSettingsTest.onNode("watch", newConf);
    }

    private static Bitmap preview(Activity activity) {
        View view = activity.findViewById(R.id.watch_face);
        // The view must have been laid out first, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Taps the choice tagged tag in the SelectionLayout group. */
    private static void choose(View root, int group, String tag) {
        // The tag is an enum constant's name, looked up only inside the given group, so equal tags
        // in other groups do not clash.
        root.findViewById(group).findViewWithTag(tag).performClick();
        idle();
    }

    /**
     * Chooses tag in the screen's group. With ambient the preview is switched to ambient mode
     * first, where an analog face's second hand stands still.
     */
    private static <C extends AbstractConfiguration> void choiceReachesWatchAndPreview(
            Class<? extends AbstractConfigActivity<C>> screen, boolean ambient,
            BiFunction<Context, WDLClient, C> newConf, int group, String tag,
            Function<C, Enum<?>> setting) {
        AbstractConfigActivity<C> activity = open(screen, null);
        C watch = watch(newConf);
        if (ambient) {
            // This is the same button that ambientButtonSwitchesThePreview uses to switch the
            // preview to ambient.
            activity.findViewById(R.id.imageView).performClick();
            idle();
        }
        Bitmap before = preview(activity);
        // The watch must not already hold the choice, or the later match would prove nothing.
        assertFalse(tag.equals(setting.apply(watch).name()));
        idle();
        // An extra frame that leaves the bitmap unchanged shows the preview is still, so any later
        // difference comes from the choice.
        assertTrue(before.sameAs(preview(activity)));

        choose(activity.getWindow().getDecorView(), group, tag);

        // The choice must reach the screen's conf, the watch's conf and the drawn preview alike.
        assertEquals(tag, setting.apply(activity.getConfiguration()).name());
        assertEquals(tag, setting.apply(watch).name());
        assertFalse(before.sameAs(preview(activity)));
    }

    @Test
    public void activeChoice() {
        choiceReachesWatchAndPreview(ActiveMobileConfigActivity.class, false, ActiveConf::new,
                R.id.style, "CARBON", ActiveConf::getStyle);
    }

    @Test
    public void chronographChoice() {
        choiceReachesWatchAndPreview(ChronographMobileConfigActivity.class, true,
                ChronographConf::new, R.id.hands, "ROUNDED", ChronographConf::getHands);
    }

    @Test
    public void digitalSonyChoice() {
        choiceReachesWatchAndPreview(DigitalSonyMobileConfigActivity.class, false,
                DigitalSonyConf::new, R.id.background, "WHITE", DigitalSonyConf::getBackground);
    }

    @Test
    public void modernChoice() {
        choiceReachesWatchAndPreview(ModernMobileConfigActivity.class, true,
                ModernConf::new, R.id.hands, "TIP", ModernConf::getHands);
    }

    @Test
    public void sonyAbstractChoice() {
        choiceReachesWatchAndPreview(SonyAbstractMobileConfigActivity.class, false,
                SonyAbstractConf::new, R.id.style, "BOLD", SonyAbstractConf::getDigitStyle);
    }

    @Test
    public void watercolorChoice() {
        choiceReachesWatchAndPreview(WatercolorMobileConfigActivity.class, false,
                WatercolorConf::new, R.id.background, "SKY", WatercolorConf::getBackground);
    }

    @Test
    public void ambientButtonSwitchesThePreview() {
        Activity activity = open(DigitalSonyMobileConfigActivity.class, null);
        Bitmap interactive = preview(activity);
        activity.findViewById(R.id.imageView).performClick();
        idle();
        Bitmap ambient = preview(activity);
        assertFalse(interactive.sameAs(ambient));

        activity.findViewById(R.id.imageView).performClick();
        // The face fades back in over 200 ms.
        for (int i = 0; i < 10; i++) {
            idle();
        }
        // Ten passes of two frames cover the fade, after which the preview matches the first
        // interactive picture pixel for pixel.
        assertTrue(interactive.sameAs(preview(activity)));
    }

    /** Opens the face's widget screen the way its Widgets button does. */
    private static <A extends Activity> A openWidgets(Class<? extends Activity> main,
                                                     Class<A> widgets) {
        Activity activity = open(main, null);
        activity.findViewById(R.id.widget_picker_label).performClick();
        // The Widgets button starts the widget screen for a result with request code 2, and that
        // same intent is used to open it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        assertEquals(widgets.getName(), started.intent.getComponent().getClassName());
        return open(widgets, started.intent);
    }

    /** The widget list on tab position of a tabbed widget screen. */
    private static View page(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.widget_viewpager);
        // The tab is selected and two frames run before the view of the adapter's fragment at that
        // position is read.
        pager.setCurrentItem(position);
        idle();
        return ((WidgetViewPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    @Test
    public void widgetScreenStoresTheSlotsWidgetAndItsHideSwitch() {
        ChronographConf watch = watch(ChronographConf::new);
        ChronographWidgetActivity activity =
                openWidgets(ChronographMobileConfigActivity.class, ChronographWidgetActivity.class);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.widget_tablayout);
        // The Chronograph screen has three tabs in this order, so page 1 below is the Bottom slot.
        assertEquals("Left Bottom Right", tabs.getTabAt(0).getText() + " "
                + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());

        View bottom = page(activity, 1);
        choose(bottom, R.id.widget_picker, "WEEK_NUMBER");
        assertEquals(ChronographConf.Widgets.WEEK_NUMBER, watch.getWidgetTypeBottom());
        // Choosing a widget stores it on the watch unhidden.
        assertFalse(watch.getWidgetConfigBottom().isHidden());

        bottom.findViewById(R.id.widget_hidden).performClick();
        idle();
        // The hide switch keeps the chosen type and only marks the watch's config hidden; the
        // phone's conf keeps the type too.
        assertEquals(ChronographConf.Widgets.WEEK_NUMBER, watch.getWidgetTypeBottom());
        assertTrue(watch.getWidgetConfigBottom().isHidden());
        assertEquals(ChronographConf.Widgets.WEEK_NUMBER,
                activity.getConfiguration().getWidgetTypeBottom());
    }

    @Test
    public void worldClockPickerFiltersAndReturnsTheCityForTheSlot() throws Exception {
        ActiveConf watch = watch(ActiveConf::new);
        ActiveWidgetActivity widgets =
                openWidgets(ActiveMobileConfigActivity.class, ActiveWidgetActivity.class);
        // Choosing WORLD_CLOCK on the first tab starts the city picker for a result.
        choose(page(widgets, 0), R.id.widget_picker, "WORLD_CLOCK");
        ShadowActivity.IntentForResult started = shadowOf(widgets).getNextStartedActivityForResult();
        assertEquals(WorldClockActivity.class.getName(),
                started.intent.getComponent().getClassName());

        WorldClockActivity picker = open(WorldClockActivity.class, started.intent);
        // The city list is the ListFragment in the picker's container, and its adapter is filtered
        // through the search view.
        ListFragment list = (ListFragment) picker.getSupportFragmentManager()
                .findFragmentById(R.id.worldclock_fragment_container);
        SearchView search = (SearchView) picker.findViewById(R.id.worldclock_searchview);
        // Matches New Delhi and New York by city, Auckland by its region New Zealand.
        ListAdapter cities = type(search, list, "new", 3);
        // Auckland is the first row and New York the third; each row shows its city in text1 and
        // its region and UTC offset in text2.
        assertEquals("Auckland", ((TextView) cities.getView(0, null, list.getListView())
                .findViewById(android.R.id.text1)).getText());
        View row = cities.getView(2, null, list.getListView());
        assertEquals("New York", ((TextView) row.findViewById(android.R.id.text1)).getText());
        // The region and the offset are joined by two spaces.
        assertEquals("United States  GMT -5:00",
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        type(search, list, "new y", 1);
        // Tapping the one remaining row finishes the picker with RESULT_OK and the city's name in
        // the CITY extra.
        list.getListView().performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("New York", result.getStringExtra(WorldClockActivity.CITY));

        // Feeding the result back through the same intent stores the clock in the watch's left
        // slot.
        shadowOf(widgets).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals(ActiveConf.Widgets.WORLD_CLOCK, watch.getWidgetTypeLeft());
        WorldClockConfig clock = watch.getWidgetConfig(ActiveConf.Position.LEFT,
                WorldClockConfig.class);
        // The stored city is NY, not the New York shown in the picker, next to the
        // America/New_York zone.
        assertEquals("NY", clock.getCity());
        assertEquals("America/New_York", clock.getTimeZoneId());
    }

    /** Types query and waits for the list's filter (it runs on a worker thread) to give count. */
    private static ListAdapter type(SearchView search, ListFragment list, String query, int count)
            throws InterruptedException {
        search.setQuery(query, false);
        // There are up to 500 tries of 10 ms, about five seconds: the real sleep lets the worker
        // thread filter, and idle delivers its result on the main thread.
        for (int i = 0; i < 500 && list.getListAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(count, list.getListAdapter().getCount());
        return list.getListAdapter();
    }

    @Test
    public void compassHintShowsUntilDontShowAgainIsTicked() {
        ModernConf watch = watch(ModernConf::new);
        ModernWidgetActivity activity =
                openWidgets(ModernMobileConfigActivity.class, ModernWidgetActivity.class);
        View list = activity.findViewById(R.id.fragment_container);

        choose(list, R.id.widget_picker, "COMPASS");
        assertEquals(ModernConf.Widgets.COMPASS, watch.getWidgetTypeBottomLeft());
        // The first compass choice shows the hint, which is dismissed with OK and the box left
        // unticked.
        AlertDialog first = compassHint(false);

        choose(list, R.id.widget_picker, "STEPS");
        // Switching away and back shows a new hint, and this time don't show again is ticked.
        choose(list, R.id.widget_picker, "COMPASS");
        AlertDialog second = compassHint(true);
        // A new dialog was built for the second showing.
        assertNotSame(first, second);

        choose(list, R.id.widget_picker, "STEPS");
        choose(list, R.id.widget_picker, "COMPASS");
        // The latest dialog is still the second one, so no hint appeared, yet the compass choice
        // is stored.
        assertSame(second, ShadowDialog.getLatestDialog());
        assertEquals(ModernConf.Widgets.COMPASS, watch.getWidgetTypeBottomLeft());
    }

    /** The compass hint showing now: ticks "don't show again" if asked, then presses OK. */
    private static AlertDialog compassHint(boolean dontShowAgain) {
        // Only the dialog shown last is examined, so each call must follow the choice that raised
        // the hint.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        if (dontShowAgain) {
            dialog.findViewById(R.id.dont_show_checkbox).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void failedConnectionWithResolutionStartsItAndConnectsAfter() {
        Context app = RuntimeEnvironment.getApplication();
        PendingIntent fix = PendingIntent.getActivity(app, 0, new Intent("fix"),
                PendingIntent.FLAG_IMMUTABLE);
        // The next connect attempt fails with a result that carries a PendingIntent, so the screen
        // starts it through an intent sender with REQUEST_RESOLVE_ERROR and stays unconnected.
        GoogleApiClient.failNextConnectForTest(app, new ConnectionResult(4, fix));
        WatercolorMobileConfigActivity activity = open(WatercolorMobileConfigActivity.class, null);
        assertEquals(GooglePlayError.REQUEST_RESOLVE_ERROR,
                shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertFalse(activity.getConfiguration().isConnected());

        // Reporting RESULT_OK for that request makes the screen connect again, and this attempt
        // succeeds.
        shadowOf(activity).callOnActivityResult(GooglePlayError.REQUEST_RESOLVE_ERROR,
                Activity.RESULT_OK, null);
        idle();
        assertTrue(activity.getConfiguration().isConnected());
    }

    @Test
    public void failedConnectionWithoutResolutionShowsTheErrorAndItsDismissalCloses() {
        // This failure carries no PendingIntent, so the screen shows an error dialog and stays
        // open.
        GoogleApiClient.failNextConnectForTest(RuntimeEnvironment.getApplication(),
                new ConnectionResult(9, null));
        Activity activity = open(WatercolorMobileConfigActivity.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Dismissing that dialog finishes the activity.
        dialog.dismiss();
        idle();
        assertTrue(activity.isFinishing());
    }
}
