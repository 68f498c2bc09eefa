/*
 * Robolectric test of a wallpaper service: it starts GreenWallpaper, creates its engine, hands it
 * a 120x80 bitmap-backed surface holder and asks for a redraw. It then checks that the scene took
 * the surface size and that the pixels show the green plate in the middle and nothing at the side.
 * Native graphics mode makes the drawing land in the holder's bitmap, so pixels can be read back.
 */
package com.velnenor.flix.backend;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.service.wallpaper.WallpaperService;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.host.BitmapSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlixWallpaperServiceTest {

    /**
     * The library's example of use: a wallpaper whose scene shows a green plate in its middle.
     */
    public static class GreenWallpaper extends FlixWallpaperService {
        Scene mScene;

        @Override
        protected void onSceneCreated(Scene scene, int width, int height) {
            // Kept so the test can read the scene's size after the engine has sized it.
            mScene = scene;
            Component plate = new Component(scene);
            // On the 120x80 surface this makes a 60x40 plate; the assertions expect it to cover
            // the centre pixel (60, 40) but not (20, 40).
            plate.setSize(width / 2, height / 2);
            plate.setBackgroundColor(Color.GREEN);
            scene.addChild(plate);
        }

        /**
         * The launcher's width hint; Robolectric cannot load the wallpaper manager on SDK 35.
         */
        @Override
        public int getWallpaperDesiredMinimumWidth() {
            // Equal to the holder's width of 120.
            return 120;
        }
    }

    @Test
    public void engineSizesItsSceneToTheSurfaceAndDrawsIt() {
        GreenWallpaper wallpaper = Robolectric.setupService(GreenWallpaper.class);
        WallpaperService.Engine engine = wallpaper.onCreateEngine();
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(120, 80);

        // No onSurfaceChanged call is made; the assertions expect surface creation alone to size
        // the scene.
        engine.onSurfaceCreated(holder);
        engine.onSurfaceRedrawNeeded(holder);

        // A delta of 0 makes the float sizes compare exactly.
        assertEquals(120, wallpaper.mScene.getWidth(), 0);
        assertEquals(80, wallpaper.mScene.getHeight(), 0);
        assertEquals(Color.GREEN, holder.getBitmap().getPixel(60, 40));
        assertEquals(Color.TRANSPARENT, holder.getBitmap().getPixel(20, 40));
    }
}
