/*
 * Runs each watch face service through WatchHost on a square bitmap surface and judges what it
 * draws by counting the pixels that differ between saved frames. Every test starts an engine,
 * makes it visible, lets time pass with WatchHost.pass or WatchHost.jump, and then compares copies
 * taken by frame using changed. Settings reach a running face in two ways: a phone-side
 * configuration object writes through a connected WDLClient, or the watch's settings and picker
 * activities are tapped. The calendar test also binds a created CalendarService, denies the
 * calendar permission and later grants it, and then finds an event title in the scene tree with
 * shows.
 */
package com.velnenor.wearable.watchface2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.wearable.provider.WearableCalendarContract;
import android.support.wearable.view.WearableListView;
import android.support.wearable.watchface.WatchFaceService;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.wearable.Wearable;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveConf;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf;
import com.velnenor.wearable.configuration.watchfaces.digitalsony.DigitalSonyConf;
import com.velnenor.wearable.configuration.watchfaces.digitalsony.DigitalSonyWatchView;
import com.velnenor.wearable.configuration.watchfaces.modern.ModernConf;
import com.velnenor.wearable.configuration.watchfaces.sonyabstract.SonyAbstractConf;
import com.velnenor.wearable.configuration.watchfaces.sonyabstract.SonyAbstractWatchView;
import com.velnenor.wearable.configuration.watchfaces.watercolor.WatercolorConf;
import com.velnenor.wearable.configuration.watchfaces.watercolor.WatercolorWatchView;
import com.velnenor.wearable.configuration.widgets.config.CalendarConfig;
import com.velnenor.wearable.host.BitmapSurfaceHolder;
import com.velnenor.wearable.host.WatchHost;
import com.velnenor.wearable.watchface2.active.ActiveWatchFaceService;
import com.velnenor.wearable.watchface2.chronograph.ChronographWatchFaceService;
import com.velnenor.wearable.watchface2.configuration.BackgroundPickerActivity;
import com.velnenor.wearable.watchface2.configuration.HeroWatchFaceWearableConfigActivity;
import com.velnenor.wearable.watchface2.digitalsony.DigitalSonyWatchFaceService;
import com.velnenor.wearable.watchface2.modern.ModernWatchFaceService;
import com.velnenor.wearable.watchface2.sonyabstract.SonyAbstractConfMapper;
import com.velnenor.wearable.watchface2.sonyabstract.SonyAbstractWatchFaceService;
import com.velnenor.wearable.watchface2.watercolor.WatercolorWatchFaceService;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.SonyWatchFaceService;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.calendar.CalendarService;
import com.velnenor.wearable.watchfacefwk.components.BasicColorSet;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;
import com.velnenor.wearable.watchfacefwk.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/** The six faces, each run from its service by the host stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The program's classes read Robolectric's clock, which the tests move.
@Config(qualifiers = "w320dp-h320dp", instrumentedPackages = "com.velnenor")
public class WatchFacesTest {
    /**
     * The surface's pixel count. A new look must change more than PIXELS / 4 pixels, while the
     * passing of a minute only has to change at least one pixel.
     */
    private static final int PIXELS = WatchHost.SIZE * WatchHost.SIZE;

    @Test
    public void eachFaceDrawsItsTimeSettingsAmbientLookAndPeekCard() {
        // Each row pairs a service class with a callback that sets one background through that
        // face's own configuration class, given a phone context and a connected client. The loop
        // casts both entries back from Object.
        Object[][] faces = {
            {ActiveWatchFaceService.class, (BiConsumer<Context, WDLClient>) (phone, client) ->
                    new ActiveConf(phone, client).setBackground(ActiveConf.Background.LIGHT)},
            {ChronographWatchFaceService.class, (BiConsumer<Context, WDLClient>) (phone, client) ->
                    new ChronographConf(phone, client).setBackground(
                            ChronographConf.Background.LIGHT)},
            {DigitalSonyWatchFaceService.class, (BiConsumer<Context, WDLClient>) (phone, client) ->
                    new DigitalSonyConf(phone, client).setBackground(
                            DigitalSonyConf.Background.WHITE)},
            {ModernWatchFaceService.class, (BiConsumer<Context, WDLClient>) (phone, client) ->
                    new ModernConf(phone, client).setBackground(ModernConf.Background.RED)},
            {SonyAbstractWatchFaceService.class, (BiConsumer<Context, WDLClient>) (phone, client) ->
                    new SonyAbstractConf(phone, client).setBackground(
                            SonyAbstractConf.Background.BLUE)},
            {WatercolorWatchFaceService.class, (BiConsumer<Context, WDLClient>) (phone, client) ->
                    new WatercolorConf(phone, client).setBackground(
                            WatercolorConf.Background.PINK_SPLASH)},
        };
        for (Object[] face : faces) {
            String name = ((Class<?>) face[0]).getSimpleName();
            // A new surface and engine for each face, so no frame of one face is compared with
            // another face's frame.
            BitmapSurfaceHolder surface = new BitmapSurfaceHolder(WatchHost.SIZE, WatchHost.SIZE);
            @SuppressWarnings("unchecked")
            WatchFaceService.Engine engine = WatchHost.start(
                    (Class<? extends WatchFaceService>) face[0], surface);
            // Its settings have not arrived (the data layer connects once it is visible): blank.
            Bitmap blank = Bitmap.createBitmap(WatchHost.SIZE, WatchHost.SIZE,
                    Bitmap.Config.ARGB_8888);
            // Before the face is visible, the surface must match this all-black bitmap in every
            // pixel, so changed must return zero.
            blank.eraseColor(Color.BLACK);
            assertEquals(name, 0, changed(frame(surface), blank));

            // Becoming visible and then passing the host's frame period lets the face draw. More
            // than a quarter of the pixels must then differ from black.
            engine.hostSetVisible(true);
            WatchHost.pass(WatchHost.FRAMES);
            Bitmap drawn = frame(surface);
            assertTrue(name, changed(drawn, blank) > PIXELS / 4);

            // A one-minute jump followed by frames must alter at least one pixel, because the
            // shown time has moved.
            WatchHost.jump(Duration.ofMinutes(1));
            WatchHost.pass(WatchHost.FRAMES);
            assertTrue(name, changed(frame(surface), drawn) > 0);

            // Its look, chosen on the phone, arrives through the data layer.
            drawn = frame(surface);
            // A ContextWrapper tagged with node id "phone" is the sending side. Its client is
            // connected before the row's callback writes the background, and the face then has one
            // frame period to redraw.
            Context phone = new ContextWrapper(RuntimeEnvironment.getApplication());
            Wearable.setNodeIdForTest(phone, "phone");
            WDLClient client = new WDLClientImpl(phone, "phone");
            client.connectAsync();
            ((BiConsumer<Context, WDLClient>) face[1]).accept(phone, client);
            WatchHost.pass(WatchHost.FRAMES);
            assertTrue(name, changed(frame(surface), drawn) > PIXELS / 4);

            drawn = frame(surface);
            // Ambient mode, after one second, must differ from the interactive frame in more than
            // a quarter of the pixels. This frame is the reference for the peek-card checks.
            engine.hostSetAmbientMode(true);
            WatchHost.pass(Duration.ofSeconds(1));
            Bitmap ambient = frame(surface);
            assertTrue(name, changed(ambient, drawn) > PIXELS / 4);

            // A peek card hides what it covers; an empty or no card shows it again.
            for (Rect none : new Rect[] {new Rect(), null}) {
                // The card spans rows 240 to 319, because a Rect's bottom edge is exclusive.
                engine.hostSetPeekCardPosition(new Rect(0, 240, 320, 320));
                WatchHost.pass(WatchHost.FRAMES);
                Bitmap card = frame(surface);
                // The check crop starts at row 241 and takes 79 rows, up to row 319. It must be
                // one uniform colour, the one sampled at (160, 280) inside the card.
                Bitmap covered = Bitmap.createBitmap(320, 79, Bitmap.Config.ARGB_8888);
                covered.eraseColor(card.getPixel(160, 280));
                assertEquals(name, 0, changed(Bitmap.createBitmap(card, 0, 241, 320, 79),
                        covered));
                // The card must still change something compared with the ambient frame.
                assertTrue(name, changed(card, ambient) > 0);
                engine.hostSetPeekCardPosition(none);
                WatchHost.pass(WatchHost.FRAMES);
                assertEquals(name, 0, changed(frame(surface), ambient));
            }
            // The engine is destroyed before the next face starts on its own surface.
            engine.hostDestroy();
        }
    }

    @Test
    public void aPickInTheWatchPickerRedrawsTheRunningFace() {
        BitmapSurfaceHolder surface = new BitmapSurfaceHolder(WatchHost.SIZE, WatchHost.SIZE);
        WatchFaceService.Engine engine = WatchHost.start(
                ChronographWatchFaceService.class, surface);
        engine.hostSetVisible(true);
        WatchHost.pass(WatchHost.FRAMES);
        Bitmap drawn = frame(surface);

        // The settings screen starts the picker by its Background row; the picker's second row is
        // the light background.
        Activity settings = Robolectric.buildActivity(HeroWatchFaceWearableConfigActivity.class)
                .setup().get();
        // Tapping row 0 of the settings list must start the picker activity, which the next
        // assertion reads from the started intent.
        tap(settings, 0);
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(BackgroundPickerActivity.class.getName(),
                started.getComponent().getClassName());
        // The picker is built with the intent the settings screen started, so it receives whatever
        // that intent carries. Row 1 is then tapped.
        tap(Robolectric.buildActivity(BackgroundPickerActivity.class, started).setup().get(), 1);

        // No data-layer call is made here. The pick alone must redraw the running face, with the
        // second of waiting inside tap.
        assertTrue(changed(frame(surface), drawn) > PIXELS / 4);
    }

    @Test
    public void theCalendarWidgetLeavesNoBindingListenerOrPromptBehindAcrossShows() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission denied, each time the face is shown its calendar widget asks for it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        // The calendar loader's background work runs at once; its result is posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CalendarService service = Robolectric.buildService(CalendarService.class).create().get();
        // Binding to CalendarService returns this created instance's binder. As a result, the
        // listener added later counts this service's loads.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CalendarService.class), service.onBind(null));
        Context phone = new ContextWrapper(app);
        Wearable.setNodeIdForTest(phone, "phone");
        WDLClient client = new WDLClientImpl(phone, "phone");
        client.connectAsync();
        // The calendar widget goes into the bottom slot before the engine starts. The face picks
        // up the setting once it is visible.
        new ChronographConf(phone, client).setWidgetBottom(ChronographConf.Widgets.CALENDAR,
                new CalendarConfig(false));
        SonyWatchFaceService.Engine engine = (SonyWatchFaceService.Engine) WatchHost.start(
                ChronographWatchFaceService.class,
                new BitmapSurfaceHolder(WatchHost.SIZE, WatchHost.SIZE));
        // Seven show cycles. Every cycle after the first hides the face first and passes frames,
        // so each show begins from a hidden face.
        for (int show = 0; show < 7; show++) {
            if (show > 0) {
                engine.hostSetVisible(false);
                WatchHost.pass(WatchHost.FRAMES);
            }
            engine.hostSetVisible(true);
            WatchHost.pass(WatchHost.FRAMES);
            // One permission request a show, which the user answers.
            Intent request = shadowOf(app).getNextStartedActivity();
            assertNull(shadowOf(app).getNextStartedActivity());
            // The request activity is built from the request intent and answered with empty
            // permission and result arrays.
            Robolectric.buildActivity(PermissionUtils.RequestActivity.class, request).setup().get()
                    .onRequestPermissionsResult(1, new String[0], new int[0]);
            // The system's own permission screen was started too.
            shadowOf(app).clearNextStartedActivities();
        }

        // Only the shown face's widget is still bound, and the calendar loads once a minute.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // A one-element array lets the lambda count loads.
        int[] loads = {0};
        service.addListener(events -> loads[0]++);
        // Pending work runs first and the count is then reset, so that only loads during the
        // following minute are counted; exactly one is expected.
        WatchHost.idle();
        loads[0] = 0;
        WatchHost.pass(Duration.ofMinutes(1));
        assertEquals(1, loads[0]);

        // The permission is granted first. The inserted instance then has to show up in the scene
        // within one frame period.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        ContentValues event = new ContentValues();
        event.put("event_id", 1);
        event.put("title", "Team sync");
        // An hour after the face's time (the program reads Robolectric's clock).
        long begin = engine.getClockwork().getDateTime().getMillis() + DateUtils.HOUR_IN_MILLIS;
        event.put("begin", begin);
        event.put("end", begin + DateUtils.HOUR_IN_MILLIS);
        event.put("visible", 1);
        app.getContentResolver().insert(WearableCalendarContract.Instances.CONTENT_URI, event);
        WatchHost.pass(WatchHost.FRAMES);
        // The title must appear as the text of some Label in the engine's scene tree.
        assertTrue(shows(engine.getScene(), "Team sync"));
    }

    @Test
    public void aViewWithoutBackgroundImagesFillsTheInteractiveBackgroundWithTheSecondaryColor() {
        Application app = RuntimeEnvironment.getApplication();
        BitmapSurfaceHolder surface = new BitmapSurfaceHolder(WatchHost.SIZE, WatchHost.SIZE);
        // The running engine supplies the scene and clockwork that each swapped-in view is built
        // on.
        SonyWatchFaceService.Engine engine = (SonyWatchFaceService.Engine) WatchHost.start(
                SonyAbstractWatchFaceService.class, surface);
        engine.hostSetVisible(true);
        WatchHost.pass(WatchHost.FRAMES);
        Scene scene = engine.getScene();
        Clockwork clockwork = engine.getClockwork();
        // Fonts come from the mapper of a new SonyAbstractConf. All three builders share them.
        FontsSpecs fonts = new SonyAbstractConfMapper(app,
                new SonyAbstractConf(app, new WDLClientImpl(app)), clockwork)
                .getWatchFaceFontsSpecs();
        // BLUE is the second colour in the set, and it is the colour the test expects at the top
        // of the background.
        BasicColorSet colors = new BasicColorSet(Color.WHITE, Color.BLUE, Color.GRAY, Color.RED);
        BitmapFactory.Options options = ColorUtils.getRenderOptions(app);
        List<Supplier<WatchView>> views = Arrays.asList(
                () -> new SonyAbstractWatchView.Builder(scene, fonts, clockwork)
                        .setColorSet(colors).create(false, true, options),
                () -> new DigitalSonyWatchView.Builder(scene, fonts, clockwork)
                        .setColorSet(colors).create(false, true, options),
                () -> new WatercolorWatchView.Builder(scene, fonts, clockwork)
                        .setColorSet(colors).create(false, true, options));
        for (Supplier<WatchView> view : views) {
            // The current view is destroyed before it is replaced, so each of the three views is
            // drawn alone.
            engine.getWatchView().destroy();
            engine.setWatchView(view.get());
            WatchHost.pass(WatchHost.FRAMES);
            // The pixel at (160, 20), near the top centre, must be exactly BLUE after each view's
            // frames.
            assertEquals(Color.BLUE, surface.getBitmap().getPixel(160, 20));
        }
    }

    /** Whether a label under component shows the text. */
    private static boolean shows(Component component, String text) {
        // Depth-first: each child is checked as a Label and then searched itself. The first match
        // returns true. The root is never checked, and a leaf has no children, so it returns
        // false.
        for (int i = 0; i < component.getNbrChildren(); i++) {
            Component child = component.getChild(i);
            // contentEquals compares the characters of any CharSequence the label returns, not
            // only of a String.
            if (child instanceof Label && text.contentEquals(((Label) child).getText())
                    || shows(child, text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the middle of the list's row at this position, through the list's touch handling. */
    private static void tap(Activity activity, int position) {
        // Frames pass first so the list has laid out its rows before findViewByPosition looks one
        // up.
        WatchHost.pass(WatchHost.FRAMES);
        WearableListView list = activity.findViewById(R.id.config_list_view);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The centre in the list's coordinates. For example, a row with left 0 and width 320 gives
        // x = 160.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event at the same point, 50 ms apart, go through the list's own
        // touch dispatch. One second then passes so the tap's effects can run.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        WatchHost.pass(Duration.ofSeconds(1));
    }

    private static Bitmap frame(BitmapSurfaceHolder surface) {
        // An immutable copy, so later draws into the surface bitmap do not change a saved frame.
        return surface.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The number of pixels that differ. */
    private static int changed(Bitmap a, Bitmap b) {
        // pb is sized from a, and each caller passes two bitmaps of the same size. Both arrays are
        // read row by row from the origin.
        int[] pa = new int[a.getWidth() * a.getHeight()];
        int[] pb = new int[pa.length];
        a.getPixels(pa, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
        b.getPixels(pb, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int changed = 0;
        // Each position is counted once when the ARGB values differ. For example, two 2×2 bitmaps
        // that differ in one corner give 1.
        for (int i = 0; i < pa.length; i++) {
            changed += pa[i] != pb[i] ? 1 : 0;
        }
        return changed;
    }
}
