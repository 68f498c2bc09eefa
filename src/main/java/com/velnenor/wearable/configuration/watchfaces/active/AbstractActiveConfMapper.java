/*
 * Maps an ActiveConf onto the pieces an active watch face draws: the colour set, the background
 * drawables for interactive and ambient mode, the wide middle widget and the medium side widgets.
 * Every getter reads the config again on each call, and the ones returning objects build new
 * instances each time, so no two widgets share a colour set or asset set. The background value
 * decides colours, back plates and compass art, while the style only chooses among the interactive
 * background drawables. Subclasses supply the side widgets and fonts, and can build side widgets
 * with the protected getMediumWidget. An enum value without a case ends in an AssertionError
 * rather than a fallback.
 */
package com.velnenor.wearable.configuration.watchfaces.active;

import android.content.Context;
import android.content.res.Resources;

import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.configuration.widgets.BatteryLevelSmallWidget;
import com.velnenor.wearable.configuration.widgets.CompassSmallWidget;
import com.velnenor.wearable.configuration.widgets.DateOneRowWideWidget;
import com.velnenor.wearable.configuration.widgets.StepsSmallWidget;
import com.velnenor.wearable.configuration.widgets.WeekNumberSmallWidget;
import com.velnenor.wearable.configuration.widgets.WorldClockSmallWidget;
import com.velnenor.wearable.configuration.widgets.config.WorldClockConfig;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.Widget;
import com.velnenor.wearable.watchfacefwk.components.BasicColorSet;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.components.GraphicWidgetAssets;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

/**
 * Contains all mapping from {@link ActiveConf} to its corresponding components: the background
 * from the background and style, the color set from the background, the one-row date in the
 * middle and the medium widgets on the sides. Subclasses pick the side widgets and the fonts.
 */
public abstract class AbstractActiveConfMapper {

    /**
     * Handed to the date, world clock, steps and week number widgets; the compass and battery
     * widgets are built without it.
     */
    protected final Clockwork mClockwork;
    protected final Context mContext;
    protected final ActiveConf mConfig;
    protected final Resources mRes;

    /**
     * Resources are fetched once here and reused for every colour lookup, so a null context fails
     * at construction rather than later.
     */
    protected AbstractActiveConfMapper(Context context, ActiveConf config, Clockwork clockwork) {
        mContext = context;
        mConfig = config;
        mClockwork = clockwork;
        mRes = context.getResources();
    }

    /**
     * Get the color set, which follows the background.
     */
    public BasicColorSet getColorSet() {
        // Called again by every widget builder below, so each widget gets its own BasicColorSet
        // built from the four colours of the current background.
        switch (mConfig.getBackground()) {
            case DARK:
                return new BasicColorSet(mRes.getColor(R.color.active_primary_color_dark),
                        mRes.getColor(R.color.active_secondary_color_dark),
                        mRes.getColor(R.color.ambient_fg_color_dark),
                        mRes.getColor(R.color.ambient_bg_color_dark));
            case LIGHT:
                return new BasicColorSet(mRes.getColor(R.color.active_primary_color_light),
                        mRes.getColor(R.color.active_secondary_color_light),
                        mRes.getColor(R.color.ambient_fg_color_light),
                        mRes.getColor(R.color.ambient_bg_color_light));
            // Reached only by a Background constant with no case here; a null background throws
            // NullPointerException at the switch itself instead.
            default:
                throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }
    }

    /**
     * Get the background drawable id for the background and style.
     */
    public int getBackgroundResId() {
        // Two steps: the background fixes a dark flag, then the style picks between a dark and
        // light drawable. For example, LIGHT with CARBON gives active_bg_light_carbon, and DARK
        // with PLAIN gives generic_bg_dark_plain.
        boolean dark;
        switch (mConfig.getBackground()) {
            case DARK:
                dark = true;
                break;
            case LIGHT:
                dark = false;
                break;
            default:
                throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }
        switch (mConfig.getStyle()) {
            case PLAIN:
                return dark ? R.drawable.generic_bg_dark_plain : R.drawable.generic_bg_light_plain;
            case PATTERN:
                return dark ? R.drawable.generic_bg_dark_pattern : R.drawable.generic_bg_light_pattern;
            case CARBON:
                return dark ? R.drawable.active_bg_dark_carbon : R.drawable.active_bg_light_carbon;
            case SOLID:
                return dark ? R.drawable.generic_bg_dark_solid : R.drawable.generic_bg_light_solid;
            default:
                throw new AssertionError("Unknown style: " + mConfig.getStyle());
        }
    }

    /**
     * Get the ambient mode background drawable id; it depends only on the background.
     */
    public int getBackgroundAmbientResId() {
        // The style plays no part here: DARK with PATTERN and DARK with SOLID both give
        // generic_bg_dark_ambient.
        switch (mConfig.getBackground()) {
            case DARK:
                return R.drawable.generic_bg_dark_ambient;
            case LIGHT:
                return R.drawable.generic_bg_light_ambient;
            default:
                throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }
    }

    /**
     * Get the widget used in the middle position.
     */
    public Widget getMiddleWidget() {
        // ONE_ROW_DATE is the only middle widget handled; its settings are read as a BasicConfig
        // for the MIDDLE position.
        ActiveConf.Widgets widgetType = mConfig.getWidgetTypeMiddle();
        switch (widgetType) {
            case ONE_ROW_DATE:
                WidgetConfig.BasicConfig config =
                        mConfig.getWidgetConfig(ActiveConf.Position.MIDDLE, WidgetConfig.BasicConfig.class);
                // Fonts come from the subclass's wide widget specs; the colour set is built anew
                // for this widget.
                return new DateOneRowWideWidget(getWideWidgetFontsSpecs(), getColorSet(), mClockwork, config);
            default:
                throw new AssertionError("Unknown widget: " + widgetType);
        }
    }

    /**
     * Builds the medium widget for a side position. When dummyDataIfNeeded is true, the compass,
     * steps and battery widgets show preset data instead of reading their sensors.
     */
    protected Widget.MediumWidget getMediumWidget(ActiveConf.Position position,
            ActiveConf.Widgets widget, boolean dummyDataIfNeeded) {
        // The disabled state comes from the widget type configured at the position, not from the
        // widget argument, so it follows the position even if the caller passes a different
        // widget.
        boolean disableWidget = mConfig.getWidgetType(position).isWidgetDisabled();
        switch (widget) {
            case WORLD_CLOCK: {
                WorldClockConfig c = mConfig.getWidgetConfig(position, WorldClockConfig.class);
                // The hidden flag is only ever turned on here: a widget is hidden when its type is
                // disabled or its config already hides it, and a config that hides it stays
                // hidden. The same rule repeats in each case below.
                c.setHidden(disableWidget || c.isHidden());
                return new WorldClockSmallWidget(getSmallWidgetFontsSpecs(), getColorSet(),
                        getGraphicWidgetAssets(), mClockwork, c);
            }
            case COMPASS: {
                WidgetConfig.BasicConfig c =
                        mConfig.getWidgetConfig(position, WidgetConfig.BasicConfig.class);
                c.setHidden(disableWidget || c.isHidden());
                // The compass gets no fonts, colours or clockwork, only its own assets, the config
                // and the sensor flag.
                return new CompassSmallWidget(getCompassAssets(), c, !dummyDataIfNeeded);
            }
            case STEPS: {
                WidgetConfig.BasicConfig c =
                        mConfig.getWidgetConfig(position, WidgetConfig.BasicConfig.class);
                c.setHidden(disableWidget || c.isHidden());
                // Steps is one of the widgets that takes the context, besides fonts, colours, back
                // plates and the clockwork.
                return new StepsSmallWidget(mContext, getSmallWidgetFontsSpecs(), getColorSet(),
                        getGraphicWidgetAssets(), mClockwork, c, !dummyDataIfNeeded);
            }
            case WEEK_NUMBER: {
                WidgetConfig.BasicConfig c =
                        mConfig.getWidgetConfig(position, WidgetConfig.BasicConfig.class);
                c.setHidden(disableWidget || c.isHidden());
                // World clock and week number take no sensor flag, so dummyDataIfNeeded changes
                // nothing for them.
                return new WeekNumberSmallWidget(getSmallWidgetFontsSpecs(), getColorSet(),
                        getGraphicWidgetAssets(), mClockwork, c);
            }
            case WATCH_BATTERY_LEVEL: {
                WidgetConfig.BasicConfig c =
                        mConfig.getWidgetConfig(position, WidgetConfig.BasicConfig.class);
                c.setHidden(disableWidget || c.isHidden());
                // The battery widget takes the context and the sensor flag but no clockwork.
                return new BatteryLevelSmallWidget(mContext, getSmallWidgetFontsSpecs(),
                        getColorSet(), getGraphicWidgetAssets(), c, !dummyDataIfNeeded);
            }
            default:
                throw new AssertionError("Unknown widget: " + widget);
        }
    }

    /**
     * Back plates follow the background.
     */
    private GraphicWidgetAssets getGraphicWidgetAssets() {
        // Each call builds a new asset set holding the interactive and ambient back plate of the
        // current background.
        switch (mConfig.getBackground()) {
            case DARK:
                return new GraphicWidgetAssets.Builder()
                        .setBackPlateImageResId(R.drawable.widget_medium_backplate_dark)
                        .setBackPlateAmbientImageResId(R.drawable.widget_medium_backplate_dark_ambient)
                        .create();
            case LIGHT:
                return new GraphicWidgetAssets.Builder()
                        .setBackPlateImageResId(R.drawable.widget_medium_backplate_light)
                        .setBackPlateAmbientImageResId(R.drawable.widget_medium_backplate_light_ambient)
                        .create();
            default:
                throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }
    }

    /**
     * Compass plate, rose and back plates follow the background.
     */
    private CompassSmallWidget.CompassAssets getCompassAssets() {
        // The back plates are taken from getGraphicWidgetAssets, so the compass shares its plate
        // images with the other side widgets, and that call throws first on an unknown background.
        // The comparison below then treats every value other than DARK as light.
        GraphicWidgetAssets plates = getGraphicWidgetAssets();
        boolean dark = mConfig.getBackground() == ActiveConf.Background.DARK;
        return new CompassSmallWidget.CompassAssets.Builder(
                dark ? R.drawable.compass_plate_dark : R.drawable.compass_plate_light,
                dark ? R.drawable.compass_rose_dark : R.drawable.compass_rose_light)
                .setBackPlateImageResId(plates.getBackPlateResId())
                .setBackPlateAmbientImageResId(plates.getBackPlateAmbientResId())
                .create();
    }

    /**
     * @return The left widget.
     */
    public abstract Widget.MediumWidget getLeftWidget();

    /**
     * @return The right widget.
     */
    public abstract Widget.MediumWidget getRightWidget();

    /**
     * @return fonts of the digits.
     */
    public abstract FontsSpecs getWatchFaceFontsSpecs();

    /**
     * @return fonts of the wide middle widget.
     */
    public abstract FontsSpecs getWideWidgetFontsSpecs();

    /**
     * @return fonts of the medium side widgets.
     */
    public abstract FontsSpecs getSmallWidgetFontsSpecs();
}
