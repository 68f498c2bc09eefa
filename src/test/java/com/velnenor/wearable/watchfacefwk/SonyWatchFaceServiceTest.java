/*
 * Starts the Active face's engine through WatchHost before each test and checks the engine's own
 * behaviour. This covers sizing the scene from the surface and centring it, showing the blank view
 * before any settings arrive, releasing the scene's backend on destroy, the tick rate when
 * interactive and in ambient, and the time zone the Clockwork reads. Tests that change the
 * JVM-wide default time zone restore it in a finally block.
 */
package com.velnenor.wearable.watchfacefwk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.host.BitmapSurfaceHolder;
import com.velnenor.wearable.host.WatchHost;
import com.velnenor.wearable.watchface2.active.ActiveWatchFaceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The face engine, run by the host stand-in as the watch runs a face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The program's classes read Robolectric's clock, which the tests move.
@Config(instrumentedPackages = "com.velnenor")
public class SonyWatchFaceServiceTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets a new surface.
     */
    private final BitmapSurfaceHolder mSurface =
            new BitmapSurfaceHolder(WatchHost.SIZE, WatchHost.SIZE);
    private SonyWatchFaceService.Engine mEngine;

    @Before
    public void startFace() {
        mEngine = (SonyWatchFaceService.Engine) WatchHost.start(
                ActiveWatchFaceService.class, mSurface);
    }

    @Test
    public void engineMakesItsSceneOnTheSurfaceAndDrawsItsWatchView() {
        Scene scene = mEngine.getScene();
        // The scene is as wide as the surface, and its x is half that width: 160 here.
        assertEquals(WatchHost.SIZE, scene.getWidth(), 0);
        assertEquals(160, scene.getX(), 0);
        // No settings yet: the blank view, drawn.
        assertTrue(mEngine.getWatchView() instanceof BlankWatchView);
        assertEquals(Color.BLACK, mSurface.getBitmap().getPixel(160, 160));
        // A view can be cleared.
        mEngine.setWatchView(null);
        assertNull(mEngine.getWatchView());

        // A change to 280×300 must resize the scene to a height of 300 and move its x to 140,
        // which is half of 280.
        mEngine.onSurfaceChanged(mSurface, PixelFormat.RGBA_8888, 280, 300);
        assertEquals(300, scene.getHeight(), 0);
        assertEquals(140, scene.getX(), 0);

        mEngine.hostDestroy();
        assertTrue(mEngine.isDestroyed());
        // Destroy must leave the scene without a backend.
        assertNull(scene.getBackend());
    }

    @Test
    public void ticksOnEverySecondWhileInteractiveAndOnTheMinuteTickInAmbient() {
        mEngine.hostSetVisible(true);
        WatchHost.pass(WatchHost.FRAMES);
        final Clockwork clockwork = mEngine.getClockwork();
        final List<Integer> ticks = new ArrayList<>();
        // The listener records the millisecond-of-second at each tick. Three seconds must give
        // three ticks, each at 0, so the ticks land on whole seconds.
        clockwork.registerListener(() -> ticks.add(clockwork.getMillisOfSecond()));

        WatchHost.pass(Duration.ofSeconds(3));
        assertEquals(Arrays.asList(0, 0, 0), ticks);

        ticks.clear();
        mEngine.hostSetAmbientMode(true);
        WatchHost.pass(Duration.ofSeconds(3));
        // In ambient mode, passing time alone gives no ticks, and each hostTimeTick gives exactly
        // one.
        assertEquals(0, ticks.size());
        mEngine.hostTimeTick();
        assertEquals(1, ticks.size());
    }

    @Test
    public void timeZoneChangeWhileVisibleReachesTheClockwork() {
        mEngine.hostSetVisible(true);
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            WatchHost.idle();
            // Tokyo's offset, taken at epoch 0, is 9 hours.
            assertEquals(9 * DateUtils.HOUR_IN_MILLIS,
                    mEngine.getClockwork().getDateTime().getZone().getOffset(0L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theHourFollowsASummerTimeChangeWhileVisible() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            // 2026-03-29 01:58 in Berlin; at 02:00 the clocks go forward to 03:00.
            SystemClock.setCurrentTimeMillis(1774745880000L);
            mEngine.hostSetVisible(true);
            // Five minutes after 01:58 falls in the skipped hour, so the wall-clock time reads
            // 03:03 rather than 02:03.
            WatchHost.jump(Duration.ofMinutes(5));
            WatchHost.pass(Duration.ofSeconds(1));
            assertEquals("03:03", mEngine.getClockwork().get24HourAsString() + ":"
                    + mEngine.getClockwork().getMinuteAsString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
