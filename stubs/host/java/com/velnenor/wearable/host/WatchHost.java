/* Stands in for the watch's face host (the watch's home app that runs the chosen watch face), which
 * is not on this machine. It does the host's part and no more: it creates each face service and
 * its engine, gives the engine a surface backed by a bitmap, makes it visible, lets time pass and
 * switches it to ambient mode; and it opens each face's settings screen by the action the service
 * names. What each shows is saved under target/screens/. Run: mvn -B test -Dtest=WatchHost */
package com.velnenor.wearable.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.watchface.WatchFaceService;
import android.view.View;

import com.velnenor.wearable.watchface2.active.ActiveWatchFaceService;
import com.velnenor.wearable.watchface2.chronograph.ChronographWatchFaceService;
import com.velnenor.wearable.watchface2.digitalsony.DigitalSonyWatchFaceService;
import com.velnenor.wearable.watchface2.modern.ModernWatchFaceService;
import com.velnenor.wearable.watchface2.sonyabstract.SonyAbstractWatchFaceService;
import com.velnenor.wearable.watchface2.watercolor.WatercolorWatchFaceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.Instant;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The program's classes read the watch's clock, which the host moves (see jump and pass).
@Config(qualifiers = "w320dp-h320dp", instrumentedPackages = "com.velnenor")
public class WatchHost {
    /** The watch's screen, in pixels. */
    public static final int SIZE = 320;

    /** A few frames: long enough for what was invalidated to be drawn. */
    public static final Duration FRAMES = Duration.ofMillis(100);

    private static final String CONFIG_ACTION =
            "com.google.android.wearable.watchface.wearableConfigurationAction";
    private static final String CONFIG_CATEGORY =
            "com.google.android.wearable.watchface.category.WEARABLE_CONFIGURATION";

    /** The six faces, by the names their files get. */
    private static final Object[][] FACES = {
        {"active", ActiveWatchFaceService.class},
        {"chronograph", ChronographWatchFaceService.class},
        {"digitalsony", DigitalSonyWatchFaceService.class},
        {"modern", ModernWatchFaceService.class},
        {"sonyabstract", SonyAbstractWatchFaceService.class},
        {"watercolor", WatercolorWatchFaceService.class},
    };

    /**
     * Creates the face service and its engine and gives the engine the surface, as the host does
     * when a face is chosen. The face is not visible yet.
     */
    public static WatchFaceService.Engine start(Class<? extends WatchFaceService> face,
            BitmapSurfaceHolder surface) {
        // Frames come as the clock moves, not at once: a running animation would never let the
        // main thread go idle otherwise.
        ShadowChoreographer.setPaused(true);
        WatchFaceService.Engine engine = Robolectric.setupService(face).onCreateEngine();
        engine.onCreate(surface);
        engine.onSurfaceCreated(surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888,
                surface.getBitmap().getWidth(), surface.getBitmap().getHeight());
        pass(FRAMES);
        return engine;
    }

    /** Runs what is due on the main thread now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets time pass on the main thread a frame at a time: the clock moves, the frame that falls
     * due is drawn and what falls due runs in turn.
     */
    public static void pass(Duration time) {
        Duration frame = ShadowChoreographer.getFrameDelay();
        for (Duration passed = Duration.ZERO; passed.compareTo(time) < 0;
                passed = passed.plus(frame)) {
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
    }

    /** Moves the clock ahead at once, then runs what fell due (a repeating task only once). */
    public static void jump(Duration time) {
        ShadowSystemClock.advanceBy(time);
        idle();
    }

    @Test
    public void runTheFaces() throws Exception {
        // The watch's clock starts at the time of day.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        for (Object[] face : FACES) {
            @SuppressWarnings("unchecked")
            Class<? extends WatchFaceService> type = (Class<? extends WatchFaceService>) face[1];
            BitmapSurfaceHolder surface = new BitmapSurfaceHolder(SIZE, SIZE);
            WatchFaceService.Engine engine = start(type, surface);
            engine.hostSetVisible(true);
            pass(Duration.ofSeconds(1));
            jump(Duration.ofMinutes(1));
            pass(Duration.ofSeconds(1));
            surface.save(screen(face[0] + ".png"));
            engine.hostSetAmbientMode(true);
            pass(Duration.ofSeconds(1));
            jump(Duration.ofMinutes(1));
            // A real host ticks every minute in ambient mode; here one tick follows the minute
            // jump.
            engine.hostTimeTick();
            pass(FRAMES);
            surface.save(screen(face[0] + "-ambient.png"));
            engine.hostSetVisible(false);
            engine.hostDestroy();
            idle();

            openSettings(type, screen(face[0] + "-settings.png"));
        }
    }

    /** Opens the settings screen the face's service names, as the host does, and saves it. */
    private static void openSettings(Class<?> face, File file) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String action = context.getPackageManager().getServiceInfo(
                new ComponentName(context, face), PackageManager.GET_META_DATA)
                .metaData.getString(CONFIG_ACTION);
        Intent intent = new Intent(action).addCategory(CONFIG_CATEGORY)
                .addCategory(Intent.CATEGORY_DEFAULT);
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        intent.setClassName(context, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        pass(FRAMES);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static File screen(String name) {
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        return file;
    }
}
