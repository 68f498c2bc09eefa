package com.velnenor.wearable.configuration.watchfaces.digitalsony;

import android.content.Context;
import android.content.res.Resources;

import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.configuration.widgets.DateOneRowWideWidget;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.Widget;
import com.velnenor.wearable.watchfacefwk.components.BasicColorSet;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

/**
 * Contains all mapping from {@link DigitalSonyConf} to its corresponding components.
 * This is a basic implementation.
 * <p>
 * This implementation will use most of the values that are fetched from {@link DigitalSonyConf}.
 */
public abstract class AbstractDigitalSonyConfMapper {

    protected final Clockwork mClockwork;
    protected final Context mContext;
    protected final DigitalSonyConf mConfig;
    protected final Resources mRes;


    /**
     * Subclasses get the resources once here, so every getter reads colors and drawables from the
     * same Context.
     */
    protected AbstractDigitalSonyConfMapper(Context context, DigitalSonyConf config, Clockwork clockwork) {
        mContext = context;
        mConfig = config;
        mClockwork = clockwork;
        mRes = context.getResources();
    }

    /**
     * Get the color set.
     *
     * @return the color set.
     */
    public BasicColorSet getColorSet() {
        BasicColorSet colorSet;

        // DARK and BLACK share one color set and LIGHT and WHITE another; only the drawable
        // differs between each pair.
        switch (mConfig.getBackground()) {
            case DARK:
            case BLACK:
                colorSet = new BasicColorSet(mRes.getColor(R.color.sony_primary_color_dark),
                        mRes.getColor(R.color.sony_secondary_color_dark),
                        mRes.getColor(R.color.ambient_fg_color_dark),
                        mRes.getColor(R.color.ambient_bg_color_dark));
                break;
            case LIGHT:
            case WHITE:
                colorSet = new BasicColorSet(mRes.getColor(R.color.sony_primary_color_light),
                        mRes.getColor(R.color.sony_secondary_color_light),
                        mRes.getColor(R.color.ambient_fg_color_light),
                        mRes.getColor(R.color.ambient_bg_color_light));
                break;
            // Unreachable for the four current Background values; a new enum constant must be
            // added here or every call throws.
            default:
                throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }

        return colorSet;
    }

    /**
     * Get the background drawable id.
     */
    public int getBackgroundResId() {
        // The initial 0 is never returned, since every case assigns or throws.
        int resId = 0;

        switch (mConfig.getBackground()) {
            case DARK:
                resId = R.drawable.generic_bg_dark_plain;
                break;
            case BLACK:
                resId = R.drawable.generic_bg_dark_solid;
                break;
            case LIGHT:
                resId = R.drawable.generic_bg_light_plain;
                break;
            case WHITE:
                resId = R.drawable.generic_bg_light_solid;
                break;
            // Adding a Background value without a drawable here makes the watch view fail on
            // creation rather than fall back.
            default:
                throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }

        return resId;
    }

    /**
     * Get the ambient mode background drawable id.
     */
    public int getBackgroundAmbientResId() {
        int resId = 0;

        // Ambient drawables follow the same dark and light grouping as getColorSet, so the ambient
        // foreground colors match their background.
        switch (mConfig.getBackground()) {
            case DARK:
            case BLACK:
                resId = R.drawable.generic_bg_dark_ambient;
                break;
            case LIGHT:
            case WHITE:
                resId = R.drawable.generic_bg_light_ambient;
                break;
            default:
                throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }

        return resId;
    }

    /**
     * Get the widget used in the middle position.
     *
     * @return the widget used in the middle position.
     */
    public Widget getMiddleWidget() {
        return getWideWidget(mConfig.getWidgetTypeMiddle());
    }

    /**
     * Get Wide Widget.
     *
     * @param widgetType the widget type.
     * @return a wide widget based on <code>widgetType</code>.
     */
    private Widget getWideWidget(DigitalSonyConf.Widgets widgetType) {
        Widget widget;
        // Only ONE_ROW_DATE exists; each new Widgets value needs its own case here or it throws.
        switch (widgetType) {
            case ONE_ROW_DATE:
                // The class must match the class recorded for the current middle widget type, or
                // getWidgetConfig throws IllegalArgumentException.
                WidgetConfig.BasicConfig dateOneRowConfig =
                        mConfig.getWidgetConfig(DigitalSonyConf.Position.MIDDLE, WidgetConfig.BasicConfig.class);
                // Writes back the value it just read, so it leaves the hidden flag unchanged.
                dateOneRowConfig.setHidden(dateOneRowConfig.isHidden());
                // Builds a new widget and a new color set on every call; callers should keep the
                // result rather than call again per frame.
                widget = new DateOneRowWideWidget(getWideWidgetFontsSpecs(), getColorSet(), mClockwork, dateOneRowConfig);
                break;
            default:
                throw new AssertionError("Unknown widget: " + widgetType);
        }
        return widget;
    }

    /**
     * Get fonts specifications.
     *
     * @return fonts specifications.
     */
    public abstract FontsSpecs getWatchFaceFontsSpecs();

    /**
     * Get fonts specification for widgets.
     *
     * @return fonts that are applied on wide widgets.
     */
    protected abstract FontsSpecs getWideWidgetFontsSpecs();
}
