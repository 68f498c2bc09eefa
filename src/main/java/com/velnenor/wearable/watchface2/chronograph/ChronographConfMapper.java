/*
 * Turns a ChronographConf into the chronograph face's side and bottom widgets and the fonts they
 * draw with, using mConfig, mRes and the widget helpers of the base mapper. The left and right
 * slots go through getSmallWidget with their position and configured type, and the bottom slot
 * goes through getWidget. Each font spec pulls its typefaces through TypefaceUtils with this
 * mapper's own map and reads its sizes from chronograph dimension resources.
 */
package com.velnenor.wearable.watchface2.chronograph;

import android.content.Context;
import android.graphics.Typeface;

import com.velnenor.wearable.configuration.watchfaces.chronograph.AbstractChronographConfMapper;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.Widget;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.utils.TypefaceUtils;

import java.util.HashMap;
import java.util.Map;

public class ChronographConfMapper extends AbstractChronographConfMapper {

    /**
     * Handed to every TypefaceUtils.getTypeface call in this mapper; each new mapper starts with
     * an empty map.
     */
    private final Map<String, Typeface> mFontMap = new HashMap<>();

    public ChronographConfMapper(Context context, ChronographConf config, Clockwork clockwork) {
        super(context, config, clockwork);
    }

    @Override
    public Widget.SmallWidget getLeftWidget() {
        return getSmallWidget(ChronographConf.Position.LEFT, mConfig.getWidgetTypeLeft(), false);
    }

    @Override
    public Widget.SmallWidget getRightWidget() {
        return getSmallWidget(ChronographConf.Position.RIGHT, mConfig.getWidgetTypeRight(), false);
    }

    @Override
    public Widget getBottomWidget() {
        return getWidget(mConfig.getWidgetTypeBottom(), false);
    }

    @Override
    protected FontsSpecs getSmallWidgetFontsSpecs() {
        // Primary and secondary use the same font resource, so the two text lines differ only in
        // size.
        Typeface primary = TypefaceUtils.getTypeface(mFontMap, mRes, R.string.generic_widget_font);
        Typeface secondary = TypefaceUtils.getTypeface(mFontMap, mRes, R.string.generic_widget_font);
        float primarySize = mRes.getDimension(R.dimen.chrono_small_widget_primary_font_size);
        float secondarySize = mRes.getDimension(R.dimen.chrono_small_widget_secondary_font_size);
        return new FontsSpecs.Builder(primary, primarySize)
                .setSecondaryFontSpecs(secondary, secondarySize).create();
    }

    @Override
    protected FontsSpecs getWideWidgetFontsSpecs() {
        // Same single font for both lines as the small widget, with wide-widget sizes instead.
        Typeface primary = TypefaceUtils.getTypeface(mFontMap, mRes, R.string.generic_widget_font);
        Typeface secondary = TypefaceUtils.getTypeface(mFontMap, mRes, R.string.generic_widget_font);
        float secondarySize = mRes.getDimension(R.dimen.chrono_wide_widget_secondary_font_size);
        float primarySize = mRes.getDimension(R.dimen.chrono_wide_widget_primary_font_size);
        return new FontsSpecs.Builder(primary, primarySize)
                .setSecondaryFontSpecs(secondary, secondarySize).create();
    }

    @Override
    protected FontsSpecs getBatteryWidgetFontsSpecs() {
        // Battery text uses one font spec with no secondary line.
        Typeface primary = TypefaceUtils.getTypeface(mFontMap, mRes, R.string.generic_widget_font);
        float size = mRes.getDimension(R.dimen.chrono_battery_widget_font_size);
        return new FontsSpecs.Builder(primary, size).create();
    }
}
