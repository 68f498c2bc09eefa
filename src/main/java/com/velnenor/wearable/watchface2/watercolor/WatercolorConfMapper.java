/*
 * Builds the font specs for the watercolor face: one for the time digits, chosen by the configured
 * digit style, and one for wide widgets using the generic widget font. Both methods resolve their
 * typeface through TypefaceUtils with the shared mFontMap, then pair it with a size read from
 * dimension resources.
 */
package com.velnenor.wearable.watchface2.watercolor;

import android.content.Context;
import android.graphics.Typeface;

import com.velnenor.wearable.configuration.watchfaces.watercolor.AbstractWatercolorConfMapper;
import com.velnenor.wearable.configuration.watchfaces.watercolor.WatercolorConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.utils.TypefaceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Creating config params.
 */
public class WatercolorConfMapper extends AbstractWatercolorConfMapper {

    /**
     * Passed to every TypefaceUtils.getTypeface call. There is one map per mapper instance, so
     * each new mapper starts with an empty map.
     */
    private final Map<String, Typeface> mFontMap = new HashMap<>();

    public WatercolorConfMapper(Context context, WatercolorConf config, Clockwork clockwork) {
        super(context, config, clockwork);
    }

    @Override
    public FontsSpecs getWatchFaceFontsSpecs() {
        Typeface primaryTypeface;
        switch (mConfig.getDigitStyle()) {
            case REGULAR:
                primaryTypeface = TypefaceUtils.getTypeface(mFontMap, mRes,
                        R.string.watercolor_digits_regular_font);
                break;
            case BOLD:
                primaryTypeface = TypefaceUtils.getTypeface(mFontMap, mRes,
                        R.string.watercolor_digits_bold_font);
                break;
            default:
                // Any digit style other than REGULAR or BOLD fails at once instead of falling back
                // to a default font, so adding a style needs a new case here.
                throw new AssertionError(
                        "Unknown style for digits: " + mConfig.getDigitStyle());
        }
        return new FontsSpecs.Builder(primaryTypeface,
                mRes.getDimension(R.dimen.watercolor_wf_font_size)).create();
    }

    @Override
    public FontsSpecs getWideWidgetFontsSpecs() {
        Typeface primaryTypeface = TypefaceUtils.getTypeface(mFontMap, mRes,
                R.string.generic_widget_font);

        return new FontsSpecs.Builder(primaryTypeface,
                mRes.getDimension(R.dimen.watercolor_widget_font_size)).create();
    }
}
