package com.velnenor.wearable.watchfacefwk.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.DisplayMetrics;

/**
 * Helpers for decoding and tinting the watch face graphics.
 */
public class ColorUtils {

    /**
     * Create a render options that would match current device resolution.
     *
     * @param context   context that use to retrieve the display metrics.
     * @return  return the render options that has been set target density.
     */
    public static BitmapFactory.Options getRenderOptions(Context context) {
        // A new Options on every call, so a caller may change it without affecting others.
        BitmapFactory.Options options = new BitmapFactory.Options();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Setting inDensity and inTargetDensity to the same value gives a scale of 1, so the
        // decoded bitmap keeps its pixel size on every device.
        options.inDensity = metrics.densityDpi;
        options.inTargetDensity = metrics.densityDpi;
        // With inScaled true, a different density would resize the bitmap. The equal densities
        // above make that resize a no-op.
        options.inScaled = true;

        return options;
    }

    /**
     * Create a filter that tints a one-colour drawable to the given colour.
     *
     * @param argb  the colour as defined in {@link android.graphics.Color}.
     * @return  a filter painting every drawn pixel in the colour, keeping the pixel's coverage.
     */
    public static ColorFilter createColorFilter(int argb) {
        // The colour's own alpha multiplies the pixel's coverage: an alpha of 0x80 on a fully
        // covered pixel gives half opacity.
        return new PorterDuffColorFilter(argb, PorterDuff.Mode.SRC_IN);
    }
}
