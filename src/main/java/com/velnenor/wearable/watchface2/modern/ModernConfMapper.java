/*
 * Maps a modern watch-face configuration to concrete widgets and font specs, building on the
 * inherited mapper that holds the configuration (mConfig) and the resources (mRes). The widget
 * getters pass a fixed position plus the widget type stored in the configuration for that slot.
 * The font getters resolve typefaces from string resources and sizes from dimension resources, and
 * combine them into FontsSpecs.
 */
package com.velnenor.wearable.watchface2.modern;

import android.content.Context;
import android.graphics.Typeface;

import com.velnenor.wearable.configuration.watchfaces.modern.AbstractModernConfMapper;
import com.velnenor.wearable.configuration.watchfaces.modern.ModernConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.Widget;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.utils.TypefaceUtils;

import java.util.HashMap;
import java.util.Map;

public class ModernConfMapper extends AbstractModernConfMapper {

    /**
     * Passed into every typeface lookup of this mapper, so all font getters of one instance work
     * against the same map.
     */
    private final Map<String, Typeface> mFontMap = new HashMap<>();

    public ModernConfMapper(Context context, ModernConf config, Clockwork clockwork) {
        super(context, config, clockwork);
    }

    @Override
    public Widget.SmallWidget getRightWidget() {
        return getSmallWidget(ModernConf.Position.RIGHT, mConfig.getWidgetTypeRight());
    }

    @Override
    public Widget.LargeWidget getBottomLeftWidget() {
        return getLargeWidget(ModernConf.Position.BOTTOM_LEFT, mConfig.getWidgetTypeBottomLeft(),
                false);
    }

    @Override
    public FontsSpecs getLargeWidgetFontsSpecs() {
        // Primary and secondary fonts come from the same string resource; the two specs differ
        // only in the dimension sizes passed below.
        Typeface primary = TypefaceUtils.getTypeface(mFontMap, mRes, R.string.generic_widget_font);
        Typeface secondary = TypefaceUtils.getTypeface(mFontMap, mRes, R.string.generic_widget_font);
        return new FontsSpecs.Builder(primary,
                mRes.getDimension(R.dimen.modern_large_widget_primary_font_size))
                .setSecondaryFontSpecs(secondary,
                        mRes.getDimension(R.dimen.modern_large_widget_secondary_font_size))
                .create();
    }

    @Override
    public FontsSpecs getSimpleWidgetFontsSpecs() {
        // Only a primary font is set here, unlike the large-widget specs, which also carry a
        // secondary font.
        Typeface primary =
                TypefaceUtils.getTypeface(mFontMap, mRes, R.string.modern_simple_widget_font);
        return new FontsSpecs.Builder(primary,
                mRes.getDimension(R.dimen.modern_simple_widget_primary_font_size))
                .create();
    }
}
