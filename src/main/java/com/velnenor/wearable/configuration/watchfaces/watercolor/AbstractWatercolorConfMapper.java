package com.velnenor.wearable.configuration.watchfaces.watercolor;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.configuration.widgets.DateTwoRowWideWidget;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.Widget;
import com.velnenor.wearable.watchfacefwk.components.BasicColorSet;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

/**
 * Performs mapping between configuration and the various sub-views of the watch face. Subclasses
 * provide the font specifications.
 *
 * @see WatercolorConf
 */
public abstract class AbstractWatercolorConfMapper {

    protected final WatercolorConf mConfig;
    protected final Context mContext;
    protected final Resources mRes;
    protected final Clockwork mClockwork;

    /**
     * Sole constructor. (For invocation by subclass constructors, typically implicit.)
     *
     * @param context    The context of the watch face.
     * @param config     The configuration
     * @param clockwork  A reference to clockwork
     */
    protected AbstractWatercolorConfMapper(Context context, WatercolorConf config, Clockwork clockwork) {
        mContext = context;
        mConfig = config;
        mClockwork = clockwork;
        // Resources are fetched once here and kept for the mapper's lifetime; a later
        // configuration change on the context does not update this field.
        mRes = context.getResources();
    }

    /**
     * Should return the specs for the fonts, and their respective size, used in the watch face.
     *
     * @return The fonts specification.
     */
    public abstract FontsSpecs getWatchFaceFontsSpecs();

    /**
     * Should return the specs for the fonts, and their respective size, used in the wide widget.
     *
     * @return The fonts specification.
     */
    protected abstract FontsSpecs getWideWidgetFontsSpecs();

    /**
     * Get the base colors for the whole watch face.
     *
     * @return The {@link BasicColorSet}
     */
    public BasicColorSet getColorSet() {
        return new BasicColorSet(
                ContextCompat.getColor(mContext, R.color.watercolor_primary_color),
                ContextCompat.getColor(mContext, R.color.watercolor_secondary_color),
                ContextCompat.getColor(mContext, R.color.ambient_fg_color_light),
                ContextCompat.getColor(mContext, R.color.ambient_bg_color_light));
    }

    /**
     * Get the resource representing the interactive background.
     *
     * @return The background resource for interactive mode
     */
    public int getBackgroundResId() {
        int bgResId;
        // Each Background constant must have a case; adding a constant without a drawable here
        // makes this method throw AssertionError at runtime.
        switch (mConfig.getBackground()) {
            case GARDEN:
                bgResId = R.drawable.watercolor_bg_garden;
                break;
            case SKY:
                bgResId = R.drawable.watercolor_bg_sky;
                break;
            case BLUE_SPLASH:
                bgResId = R.drawable.watercolor_bg_blue_splash;
                break;
            case PINK_SPLASH:
                bgResId = R.drawable.watercolor_bg_pink_splash;
                break;
            default:
                throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }
        return bgResId;
    }

    /**
     * Get the resource representing the ambient background.
     *
     * @return The background resource for ambient mode
     */
    public int getBackgroundAmbientResId() {
        // The ambient background is the same for every Background choice; only the interactive one
        // varies with the configuration.
        return R.drawable.generic_bg_light_ambient;
    }

    /**
     * Creates a new widget instance based on the {@link WatercolorConf.Position#MIDDLE} config.
     *
     * @return A widget instance.
     */
    public Widget getMiddleWidget() {
        // Only the MIDDLE position exists, so the middle widget is always built as a wide widget.
        return getWideWidget(mConfig.getWidgetTypeMiddle());
    }

    /**
     * Builds a fresh widget on every call, so two calls give two independent instances that each
     * need their own listeners unregistered.
     */
    private Widget getWideWidget(WatercolorConf.Widgets widgetType) {
        switch (widgetType) {
            case TWO_ROW_DATE:
                // getWidgetConfig throws IllegalArgumentException if the stored middle widget's
                // config class is not BasicConfig, so this case must match the Widgets enum's
                // declared class.
                WidgetConfig.BasicConfig dateTwoRowConfig = mConfig.getWidgetConfig(
                        WatercolorConf.Position.MIDDLE, WidgetConfig.BasicConfig.class);
                // This writes back the value just read and leaves the hidden flag unchanged.
                dateTwoRowConfig.setHidden(dateTwoRowConfig.isHidden());
                // The wide widget uses its own font specs from the subclass, not the watch face
                // specs, but shares the watch face color set.
                FontsSpecs fontsSpecs = getWideWidgetFontsSpecs();
                BasicColorSet colorSet = getColorSet();
                return new DateTwoRowWideWidget(fontsSpecs, colorSet, mClockwork, dateTwoRowConfig);
            default:
                // Reached only if a Widgets constant is added without a case here.
                throw new AssertionError("Unknown widget: " + widgetType);
        }
    }
}
