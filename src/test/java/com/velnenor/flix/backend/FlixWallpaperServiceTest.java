package com.velnenor.flix.backend;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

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
            mScene = scene;
            Component plate = new Component(scene);
            plate.setSize(width / 2, height / 2);
            plate.setBackgroundColor(Color.GREEN);
            scene.addChild(plate);
        }

        /**
         * The launcher's width hint; Robolectric cannot load the wallpaper manager on SDK 35.
         */
        @Override
        public int getWallpaperDesiredMinimumWidth() {
            return 120;
        }
    }

    /**
     * A surface holder that hands out a canvas on a bitmap; its surface is only there to be valid.
     */
    private static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        final Bitmap mBitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        final Surface mSurface = ImageReader.newInstance(120, 80, PixelFormat.RGBA_8888, 1).getSurface();

        @Override
        public Canvas lockCanvas() {
            return new Canvas(mBitmap);
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }

        @Override
        public Surface getSurface() {
            return mSurface;
        }
    }

    @Test
    public void engineSizesItsSceneToTheSurfaceAndDrawsIt() {
        GreenWallpaper wallpaper = Robolectric.setupService(GreenWallpaper.class);
        WallpaperService.Engine engine = wallpaper.onCreateEngine();
        BitmapHolder holder = new BitmapHolder();

        engine.onSurfaceCreated(holder);
        engine.onSurfaceRedrawNeeded(holder);

        assertEquals(120, wallpaper.mScene.getWidth(), 0);
        assertEquals(80, wallpaper.mScene.getHeight(), 0);
        assertEquals(Color.GREEN, holder.mBitmap.getPixel(60, 40));
        assertEquals(0, holder.mBitmap.getPixel(20, 40));
    }
}
