/*
 * Maps the watch face configuration to the fonts and sizes used for the time digits and for the
 * wide widget. The inherited mConfig chooses the digit font, and the inherited mRes supplies font
 * names and dimension sizes. Each typeface lookup goes through TypefaceUtils.getTypeface together
 * with this instance's own map.
 */
package com.velnenor.wearable.watchface2.sonyabstract;

import android.content.Context;
import android.graphics.Typeface;

import com.velnenor.wearable.configuration.watchfaces.sonyabstract.AbstractSonyAbstractConfMapper;
import com.velnenor.wearable.configuration.watchfaces.sonyabstract.SonyAbstractConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.utils.TypefaceUtils;

import java.util.HashMap;
import java.util.Map;

public class SonyAbstractConfMapper extends AbstractSonyAbstractConfMapper {

    /**
     * Map passed to every TypefaceUtils.getTypeface call on this mapper; it starts empty with each
     * new mapper, so nothing in it outlives the instance.
     */
    private final Map<String, Typeface> mFontMap = new HashMap<>();

    /**
     * Creates a new mapper.
     *
     * @param context The Context.
     * @param config The configuration used in the mapping.
     * @param clockwork The clockwork.
     */
    public SonyAbstractConfMapper(Context context, SonyAbstractConf config, Clockwork clockwork) {
        super(context, config, clockwork);
    }

    @Override
    public FontsSpecs getWatchFaceFontsSpecs() {
        Typeface typeface;
        // The digit style picks the font string resource; any style other than REGULAR or BOLD
        // throws AssertionError, so a new DigitsStyle constant needs its own case here.
        switch (mConfig.getDigitStyle()) {
            case REGULAR:
                typeface = TypefaceUtils
                        .getTypeface(mFontMap, mRes, R.string.abstract_digits_regular_font);
                break;
            case BOLD:
                typeface = TypefaceUtils
                        .getTypeface(mFontMap, mRes, R.string.abstract_digits_bold_font);
                break;
            default:
                throw new AssertionError("Unknown style for digits: " + mConfig.getDigitStyle());
        }

        // Both digit styles share one size dimension; only the typeface differs between them.
        return new FontsSpecs.Builder(typeface,
                mRes.getDimension(R.dimen.abstract_wf_font_size))
                .create();
    }

    @Override
    public FontsSpecs getWideWidgetFontsSpecs() {
        Typeface typeface = TypefaceUtils
                .getTypeface(mFontMap, mRes, R.string.generic_widget_font);
        // The widget uses the generic widget font and has its own size dimension, apart from the
        // digit size.
        return new FontsSpecs.Builder(typeface,
                mRes.getDimension(R.dimen.abstract_widget_font_size))
                .create();
    }
}
