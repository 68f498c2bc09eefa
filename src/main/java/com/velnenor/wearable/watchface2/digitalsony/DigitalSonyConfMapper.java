/*
 * Builds the font settings for the digital watch face: one for the main time digits and one for
 * the wide widget. Each method looks up a typeface named by a string resource through
 * TypefaceUtils, using this instance's mFontMap, and pairs it with a size read from a dimension
 * resource through the inherited mRes.
 */
package com.velnenor.wearable.watchface2.digitalsony;

import android.content.Context;
import android.graphics.Typeface;

import com.velnenor.wearable.configuration.watchfaces.digitalsony.AbstractDigitalSonyConfMapper;
import com.velnenor.wearable.configuration.watchfaces.digitalsony.DigitalSonyConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.utils.TypefaceUtils;

import java.util.HashMap;
import java.util.Map;

public class DigitalSonyConfMapper extends AbstractDigitalSonyConfMapper {

    /**
     * Typeface map passed to every TypefaceUtils lookup this mapper makes. The service builds a
     * new mapper on each rebuild, so this map lives only as long as one rebuild.
     */
    private final Map<String, Typeface> mFontMap = new HashMap<>();

    public DigitalSonyConfMapper(Context context, DigitalSonyConf configuration, Clockwork clockwork) {
        super(context, configuration, clockwork);
    }

    @Override
    public FontsSpecs getWatchFaceFontsSpecs() {
        Typeface primaryTypeface = TypefaceUtils.getTypeface(mFontMap, mRes, R.string.sony_digits_font);
        return new FontsSpecs.Builder(primaryTypeface,
                mRes.getDimension(R.dimen.sony_wf_font_size)
        ).create();
    }

    @Override
    public FontsSpecs getWideWidgetFontsSpecs() {
        Typeface primaryTypeface = TypefaceUtils.getTypeface(mFontMap, mRes, R.string.generic_widget_font);
        return new FontsSpecs.Builder(primaryTypeface,
                mRes.getDimension(R.dimen.sony_widget_font_size)
        ).create();
    }
}
