/*
 * Turns a SonyAbstractConf's stored choices into rendering inputs: the background choice picks a
 * drawable and a BasicColorSet, and the middle widget type becomes a concrete widget. Only the
 * secondary color varies with the background hue; the primary and dark ambient colors are the same
 * for every choice. The middle widget is built from the subclass's wide-widget fonts, the color
 * set for the current background and the middle position's stored JSON config. Every getter reads
 * the configuration afresh on each call, so later changes to the conf show up in new results.
 * Subclasses supply both font specs.
 */
package com.velnenor.wearable.configuration.watchfaces.sonyabstract;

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
 * Configuration mapper base for {@link SonyAbstractConf}.
 */
public abstract class AbstractSonyAbstractConfMapper {

    /**
     * Read live by every getter rather than copied, so the mapper reflects the conf's current
     * state.
     */
    protected final SonyAbstractConf mConfig;
    protected final Resources mRes;
    /**
     * Not used for any drawing here; it is only handed on to the widgets this mapper builds.
     */
    protected final Clockwork mClockwork;
    protected final Context mContext;

    public AbstractSonyAbstractConfMapper(Context appContext, SonyAbstractConf conf, Clockwork clockwork) {
        mContext = appContext;
        mConfig = conf;
        mClockwork = clockwork;
        // Assigned after mContext, because it is resolved from that context.
        mRes = mContext.getResources();
    }

    /**
     * Returns the {@link BasicColorSet} as specified by config.
     */
    public BasicColorSet getColorSet() {
        // For example, BLUE yields the shared primary color, the blue secondary color and the two
        // dark ambient colors; only the secondary entry differs between the cases.
        switch (mConfig.getBackground()) {
            case YELLOW:
                return new BasicColorSet(
                        ContextCompat.getColor(mContext, R.color.abstract_primary_color),
                        ContextCompat.getColor(mContext, R.color.abstract_secondary_yellow_color),
                        ContextCompat.getColor(mContext, R.color.ambient_fg_color_dark),
                        ContextCompat.getColor(mContext, R.color.ambient_bg_color_dark));
            case BLUE:
                return new BasicColorSet(
                        ContextCompat.getColor(mContext, R.color.abstract_primary_color),
                        ContextCompat.getColor(mContext, R.color.abstract_secondary_blue_color),
                        ContextCompat.getColor(mContext, R.color.ambient_fg_color_dark),
                        ContextCompat.getColor(mContext, R.color.ambient_bg_color_dark));
            case GREEN:
                return new BasicColorSet(
                        ContextCompat.getColor(mContext, R.color.abstract_primary_color),
                        ContextCompat.getColor(mContext, R.color.abstract_secondary_green_color),
                        ContextCompat.getColor(mContext, R.color.ambient_fg_color_dark),
                        ContextCompat.getColor(mContext, R.color.ambient_bg_color_dark));
            case PURPLE:
                return new BasicColorSet(
                        ContextCompat.getColor(mContext, R.color.abstract_primary_color),
                        ContextCompat.getColor(mContext, R.color.abstract_secondary_purple_color),
                        ContextCompat.getColor(mContext, R.color.ambient_fg_color_dark),
                        ContextCompat.getColor(mContext, R.color.ambient_bg_color_dark));
            case GRAY:
                return new BasicColorSet(
                        ContextCompat.getColor(mContext, R.color.abstract_primary_color),
                        ContextCompat.getColor(mContext, R.color.abstract_secondary_gray_color),
                        ContextCompat.getColor(mContext, R.color.ambient_fg_color_dark),
                        ContextCompat.getColor(mContext, R.color.ambient_bg_color_dark));
            // Each of the five Background constants has a case above, so this is reached only if a
            // constant is added without a matching case.
            default:
                throw new AssertionError("Unknown background: " + mConfig
                        .getBackground());
        }
    }

    /**
     * Returns the background resource id as specified by config.
     */
    public int getBackgroundResId() {
        // Uses the same five-way split as getColorSet, so the drawable and the secondary color
        // always come from the same background choice.
        switch (mConfig.getBackground()) {
            case YELLOW:
                return R.drawable.abstract_bg_yellow;
            case BLUE:
                return R.drawable.abstract_bg_blue;
            case GREEN:
                return R.drawable.abstract_bg_green;
            case PURPLE:
                return R.drawable.abstract_bg_purple;
            case GRAY:
                return R.drawable.abstract_bg_gray;
            default:
                throw new AssertionError("Unknown background: " + mConfig
                        .getBackground());
        }
    }

    /**
     * Returns the resource id for the ambient background.
     */
    public int getBackgroundAmbientResId() {
        // Fixed dark drawable, whatever the interactive background is.
        return R.drawable.generic_bg_dark_ambient;
    }

    /**
     * Returns the {@link FontsSpecs} for the (wide) widgets to be rendered in the watch face.
     */
    protected abstract FontsSpecs getWideWidgetFontsSpecs();

    /**
     * Returns the {@link FontsSpecs} for the time display to match the rest of the watch face.
     */
    public abstract FontsSpecs getWatchFaceFontsSpecs();

    /**
     * Returns the middle {@link com.velnenor.wearable.watchfacefwk.Widget} object for the
     * widget specified by {@link SonyAbstractConf#getWidgetTypeMiddle()}.
     */
    public Widget getMiddleWidget() {
        // Only the middle position exists, so this is the sole route to a widget.
        return getWideWidget(mConfig.getWidgetTypeMiddle());
    }

    /**
     * Builds a new widget instance and a new color set on each call.
     */
    private Widget getWideWidget(SonyAbstractConf.Widgets widgets) {
        switch (widgets) {
            case TWO_ROW_DATE:
                // Always reads the MIDDLE slot's JSON. SonyAbstractConf throws
                // IllegalArgumentException if the middle widget's config class is not BasicConfig.
                WidgetConfig.BasicConfig dateTwoRowConfig = mConfig.getWidgetConfig(SonyAbstractConf.Position
                        .MIDDLE, WidgetConfig.BasicConfig.class);
                dateTwoRowConfig.setHidden(dateTwoRowConfig.isHidden());
                // Takes the fonts from the subclass and the colors from the current background.
                return new DateTwoRowWideWidget(
                        getWideWidgetFontsSpecs(), getColorSet(), mClockwork, dateTwoRowConfig);
            default:
                throw new AssertionError("Unknown widget: " + widgets);
        }
    }
}
