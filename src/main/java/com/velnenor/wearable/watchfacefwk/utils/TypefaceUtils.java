package com.velnenor.wearable.watchfacefwk.utils;

import android.content.res.Resources;
import android.graphics.Typeface;

import com.velnenor.wearable.watchface2.utils.WatchFaceConst;

import java.util.Map;

/**
 * Helper class for creating typefaces.
 */
public class TypefaceUtils {

    /**
     * Get the requested typeface.
     * @param cachedTypeFaces The previously loaded typefaces.
     * @param res The application's resources.
     * @param resID The resource identifier of the string to read.
     * @return The requested typeface.
     */
    public static Typeface getTypeface(Map<String, Typeface> cachedTypeFaces, Resources res,
            int resID) {

        // Cached under the font file name taken from the string resource, so two resource ids
        // naming the same file share one Typeface.
        String fontFileName = res.getString(resID);
        // containsKey rather than a null check on get, so a cached null is returned as is and is
        // not loaded again.
        if (! cachedTypeFaces.containsKey(fontFileName)) {
            Typeface typeFace = Typeface.createFromAsset(res.getAssets(),
                    WatchFaceConst.FONTS_PATH + fontFileName);
            cachedTypeFaces.put(fontFileName, typeFace);
        }

        return cachedTypeFaces.get(fontFileName);
    }

}
