package com.velnenor.wearable.configuration.watchfaces;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * This class contains all constants variables to be used by watch faces.
 */
public class WatchConst {
    /**
     * Duration of in ambient animation.
     */
    public static final long AMBIENT_IN_DURATION = 150L;
    /**
     * Duration of out ambient animation.
     */
    public static final long AMBIENT_OUT_DURATION = 200L;

    /**
     * Create a render options that would match current device resolution.
     *
     * @param context   context that use to retrieve the display metrics.
     * @return  return the render options that has been set target density.
     */
    public static BitmapFactory.Options getRenderOptions(Context context) {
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
}
