/*
 * Turns an Active watch face configuration into the pieces the watch view needs: the medium
 * widgets for the left and right slots and the font specifications for digits, wide widgets and
 * small widgets. Widget choices come from the configuration through the inherited mConfig, while
 * font names and sizes come from resources through mRes. Every typeface lookup goes through
 * TypefaceUtils with this instance's mFontMap, so all lookups made by one mapper share one map.
 */
package com.velnenor.wearable.watchface2.active;

import android.content.Context;
import android.graphics.Typeface;

import com.velnenor.wearable.configuration.watchfaces.active.AbstractActiveConfMapper;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.Widget;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.utils.TypefaceUtils;

import java.util.HashMap;
import java.util.Map;

public class ActiveConfMapper extends AbstractActiveConfMapper {

    /**
     * Map passed to every TypefaceUtils lookup of this mapper; each new mapper starts with an
     * empty one, and the watch face service builds a new mapper on every rebuild.
     */
    private final Map<String, Typeface> mFontMap;

    public ActiveConfMapper(Context context, ActiveConf conf, Clockwork clockwork) {
        super(context, conf, clockwork);
        mFontMap = new HashMap<String, Typeface>();
    }

    @Override
    public Widget.MediumWidget getLeftWidget() {
        ActiveConf.Position position = ActiveConf.Position.LEFT;
        ActiveConf.Widgets type = mConfig.getWidgetTypeLeft();
        // Both side slots pass the same false flag; the right slot differs only in its position
        // and in reading the right widget type.
        return getMediumWidget(position, type, false);
    }

    @Override
    public Widget.MediumWidget getRightWidget() {
        ActiveConf.Position position = ActiveConf.Position.RIGHT;
        ActiveConf.Widgets type = mConfig.getWidgetTypeRight();
        return getMediumWidget(position, type, false);
    }

    @Override
    public FontsSpecs getWatchFaceFontsSpecs() {
        Typeface typeface;
        ActiveConf.DigitsStyle digitsStyle = mConfig.getDigitStyle();
        // Only REGULAR and BOLD map to a font resource; any other digits style stops with an
        // AssertionError instead of falling back to a default.
        switch (digitsStyle) {
            case REGULAR:
                typeface = TypefaceUtils.getTypeface(mFontMap, mRes, R.string.active_digits_regular_font);
                break;
            case BOLD:
                typeface = TypefaceUtils.getTypeface(mFontMap, mRes, R.string.active_digits_bold_font);
                break;
            default:
                throw new AssertionError("Unknown style for digits: " + mConfig.getDigitStyle());
        }
        float fontSize = mRes.getDimension(R.dimen.active_wf_font_size);
        return new FontsSpecs.Builder(typeface, fontSize).create();
    }

    @Override
    public FontsSpecs getWideWidgetFontsSpecs() {
        Typeface typeface = TypefaceUtils.getTypeface(mFontMap, mRes, R.string.generic_widget_font);
        float fontSize = mRes.getDimension(R.dimen.active_wide_widget_font_size);
        return new FontsSpecs.Builder(typeface, fontSize).create();
    }

    @Override
    public FontsSpecs getSmallWidgetFontsSpecs() {
        Typeface primaryTypeface = TypefaceUtils.getTypeface(mFontMap, mRes, R.string.generic_widget_font);
        float primaryFontSize = mRes.getDimension(R.dimen.active_small_widget_primary_font_size);
        // Primary and secondary text use the same font resource and differ only in size, so small
        // widgets show two sizes of one typeface.
        Typeface secondaryTypeface = TypefaceUtils.getTypeface(mFontMap, mRes, R.string.generic_widget_font);
        float secondaryFontSize = mRes.getDimension(R.dimen.active_small_widget_secondary_font_size);
        return new FontsSpecs.Builder(primaryTypeface, primaryFontSize)
                .setSecondaryFontSpecs(secondaryTypeface, secondaryFontSize)
                .create();
    }

}
