/* Stand-in for the phone's companion app: it opens each watch face's companion settings screen
 * through the COMPANION_CONFIG_<FACE> action that the face's service names, as the companion app
 * does, and saves what the screen shows to target/screens/phone-<face>.png.
 * Run: mvn -B test -Dtest=PhoneHost */
package com.velnenor.wearable.host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone screen tall enough to show every choice of the longest settings screen.
@Config(qualifiers = "w360dp-h1100dp-xhdpi")
public class PhoneHost {
    private static final String[] FACES =
            {"ACTIVE", "CHRONOGRAPH", "DIGITAL_SONY", "MODERN", "SONY_ABSTRACT", "WATERCOLOR"};

    @Test
    public void opensEachCompanionSettingsScreen() throws Exception {
        // A preview that animates asks for a frame after every frame: frames run only as the clock
        // is moved on below.
        ShadowChoreographer.setPaused(true);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (String face : FACES) {
            Intent intent = new Intent("com.velnenor.wearable.watchface2.COMPANION_CONFIG_" + face)
                    .addCategory("com.google.android.wearable.watchface.category.COMPANION_CONFIGURATION");
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0);
            assertNotNull("no screen for " + face, info);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
            Activity activity = screen.setup().get();
            // Lets the data layer connect and the preview run a few frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                    Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            String name = "phone-" + face.toLowerCase().replace('_', '-') + ".png";
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PhoneHost: saved target/screens/" + name);
            screen.pause().stop().destroy();
        }
    }
}
