/* Stands in for the surface the watch's face host gives a watch face engine: under Robolectric a
 * canvas on this holder draws on a bitmap, which the host stand-in and the tests then read. */
package com.velnenor.wearable.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.view.Surface;

import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A surface holder whose canvas draws on a bitmap; its surface is there only to be valid.
 */
public class BitmapSurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {
    private final Bitmap mBitmap;
    private final Surface mSurface;

    public BitmapSurfaceHolder(int width, int height) {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mSurface = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1).getSurface();
    }

    /**
     * @return what was drawn last
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Saves what was drawn last as a PNG file.
     */
    public void save(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A real surface keeps no content between frames that can be relied on; here every frame
     * starts fully transparent.
     */
    @Override
    public Canvas lockCanvas() {
        // Like a fresh frame buffer: nothing of the last frame is left.
        mBitmap.eraseColor(Color.TRANSPARENT);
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
