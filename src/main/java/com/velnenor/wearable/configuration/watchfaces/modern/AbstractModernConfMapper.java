/*
 * Turns a ModernConf selection into what the watch face draws: drawable resource ids, hand
 * builders, a widget edge offset and widget instances. Each public getter switches on one config
 * value (background, style, time markers or hands) and returns the matching resource or builder;
 * any value without a case throws AssertionError. getSmallWidget and getLargeWidget read the
 * per-position widget config, merge the position's disabled flag into its hidden flag, and build a
 * widget from that config plus a shared colour set, backplate assets chosen by background, and
 * fonts supplied by subclass hooks. Subclasses decide which widgets fill the bottom-left and right
 * slots.
 */
package com.velnenor.wearable.configuration.watchfaces.modern;

import android.content.Context;
import android.content.res.Resources;

import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.configuration.widgets.BatteryLevelSmallWidget;
import com.velnenor.wearable.configuration.widgets.CompassSmallWidget;
import com.velnenor.wearable.configuration.widgets.DateSmallWidget;
import com.velnenor.wearable.configuration.widgets.DayMixedWidget;
import com.velnenor.wearable.configuration.widgets.StepsSmallWidget;
import com.velnenor.wearable.configuration.widgets.WeekNumberSmallWidget;
import com.velnenor.wearable.configuration.widgets.WorldClockSmallWidget;
import com.velnenor.wearable.configuration.widgets.config.WorldClockConfig;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.Widget;
import com.velnenor.wearable.watchfacefwk.components.BasicColorSet;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.components.GraphicWidgetAssets;
import com.velnenor.wearable.watchfacefwk.components.Hand;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;
import android.util.SizeF;

/**
 * Holds no state beyond the constructor arguments, so each getter reads mConfig again on every
 * call and reflects whatever the config holds at that moment.
 */
public abstract class AbstractModernConfMapper {
    /**
     * Passed unchanged to setRotationPoint on every hour, minute and second hand builder, so all
     * hands of every hand style share one pivot; changing it moves all of them together.
     */
    private static final float HANDS_ROTATION_POINT = 0.72f;
    /**
     * Kept for widgets that take a Context (steps and battery level); every resource lookup goes
     * through mRes instead.
     */
    protected final Context mContext;
    protected final Resources mRes;
    /**
     * Source of every choice made here; it is also handed to widgets through the per-position
     * configs whose hidden flag is changed in place.
     */
    protected final ModernConf mConfig;
    /**
     * Passed to the clock-driven widgets; the compass and battery widgets are built without it.
     */
    protected final Clockwork mClockwork;

    protected AbstractModernConfMapper(
            final Context context,
            final ModernConf config,
            final Clockwork clockwork) {
        mContext = context;
        mConfig = config;
        mClockwork = clockwork;
        // Resources are fetched once here and reused for every dimension and colour lookup in the
        // class.
        mRes = context.getResources();
    }

    public int getBackgroundResId() {
        int res;
        // Adding a Background constant needs a case here and in getGraphicWidgetAssets,
        // getGraphicExpWidgetAssets and getInteractiveWidgetBackplateId, otherwise each of them
        // throws AssertionError for it.
        switch (mConfig.getBackground()) {
            case BLUE:
                res = R.drawable.modern_bg_blue;
                break;
            case GREEN:
                res = R.drawable.modern_bg_green;
                break;
            case RED:
                res = R.drawable.modern_bg_red;
                break;
            case GRAY:
                res = R.drawable.modern_bg_gray;
                break;
            default:
                throw new AssertionError("Unknown background color: " + mConfig.getBackground());
        }
        return res;
    }

    /**
     * Picks the pattern layer from the style alone, independent of the background colour, so for
     * example KOI maps to the same pattern drawable on any of the four backgrounds.
     */
    public int getBackgroundPatternResId() {
        int res;
        switch (mConfig.getStyle()) {
            case KOI:
                res = R.drawable.modern_bg_pattern_koi;
                break;
            case WAVES:
                res = R.drawable.modern_bg_pattern_waves;
                break;
            case CIRCLES:
                res = R.drawable.modern_bg_pattern_circles;
                break;
            case HEX:
                res = R.drawable.modern_bg_pattern_hex;
                break;
            default:
                throw new AssertionError("Unknown style: " + mConfig.getStyle());
        }
        return res;
    }

    /**
     * Ignores the config: ambient mode uses one dark background whatever background or style is
     * selected.
     */
    public int getBackgroundAmbientResId() {
        return R.drawable.generic_bg_dark_ambient;
    }

    /**
     * The same TimeMarkers value also drives getRightWidgetEdgeOffset, so a new constant needs a
     * case in both methods.
     */
    public int getTimeMarkersResId() {
        int res;
        switch (mConfig.getTimeMarkers()) {
            case REGULAR:
                res = R.drawable.modern_time_markers_regular;
                break;
            case LONG_THIN:
                // The only choice here that uses a generic_ drawable rather than a modern_ one.
                res = R.drawable.generic_time_markers_long_thin;
                break;
            case SIMPLE:
                res = R.drawable.modern_time_markers_simple;
                break;
            case BOLD:
                res = R.drawable.modern_time_markers_bold;
                break;
            default:
                throw new AssertionError("Unknown time markers: " + mConfig.getTimeMarkers());
        }
        return res;
    }

    /**
     * ROUND and HIGHLIGHT add an accent top layer tinted with the configured accent colour; SIMPLE
     * and TIP use the base drawable alone. Each style gets a shadow offset by the hour-hand
     * dimension and its own ambient drawable. The builder is returned unbuilt so the caller can
     * finish it.
     */
    public Hand.Builder getHourHandBuilder() {
        Hand.Builder builder;
        switch (mConfig.getHands()) {
            case ROUND:
                builder = new Hand.Builder(R.drawable.modern_hand_round_hours, getHandSize())
                        .setTopLayerResId(R.drawable.modern_hand_round_hours_accent,
                                mConfig.getAccentColor().getColor())
                        .setShadow(R.drawable.modern_hand_round_hours_shadow,
                                mRes.getDimension(R.dimen.shadow_displacement_hour_hand))
                        .setAmbientResId(R.drawable.modern_hand_round_hours_ambient)
                        .setRotationPoint(HANDS_ROTATION_POINT);
                break;
            case HIGHLIGHT:
                builder = new Hand.Builder(R.drawable.modern_hand_highlight_hours, getHandSize())
                        .setTopLayerResId(R.drawable.modern_hand_highlight_hours_accent,
                                mConfig.getAccentColor().getColor())
                        .setShadow(R.drawable.modern_hand_highlight_hours_shadow,
                                mRes.getDimension(R.dimen.shadow_displacement_hour_hand))
                        .setAmbientResId(R.drawable.modern_hand_highlight_hours_ambient)
                        .setRotationPoint(HANDS_ROTATION_POINT);
                break;
            case SIMPLE:
                builder = new Hand.Builder(R.drawable.modern_hand_simple_hours, getHandSize())
                        .setShadow(R.drawable.modern_hand_simple_hours_shadow,
                                mRes.getDimension(R.dimen.shadow_displacement_hour_hand))
                        .setAmbientResId(R.drawable.modern_hand_simple_hours_ambient)
                        .setRotationPoint(HANDS_ROTATION_POINT);
                break;
            case TIP:
                builder = new Hand.Builder(R.drawable.modern_hand_tip_hours, getHandSize())
                        .setShadow(R.drawable.modern_hand_tip_hours_shadow,
                                mRes.getDimension(R.dimen.shadow_displacement_hour_hand))
                        .setAmbientResId(R.drawable.modern_hand_tip_hours_ambient)
                        .setRotationPoint(HANDS_ROTATION_POINT);
                break;
            default:
                throw new AssertionError("Unknown hands: " + mConfig.getHands());
        }
        return builder;
    }

    /**
     * Same structure as getHourHandBuilder, with minute drawables and the minute shadow dimension;
     * the two methods must be kept in step when a hand style is added or changed.
     */
    public Hand.Builder getMinuteHandBuilder() {
        Hand.Builder builder;
        switch (mConfig.getHands()) {
            case ROUND:
                builder = new Hand.Builder(R.drawable.modern_hand_round_minutes, getHandSize())
                        .setTopLayerResId(R.drawable.modern_hand_round_minutes_accent,
                                mConfig.getAccentColor().getColor())
                        .setShadow(R.drawable.modern_hand_round_minutes_shadow,
                                mRes.getDimension(R.dimen.shadow_displacement_minute_hand))
                        .setAmbientResId(R.drawable.modern_hand_round_minutes_ambient)
                        .setRotationPoint(HANDS_ROTATION_POINT);
                break;
            case HIGHLIGHT:
                builder = new Hand.Builder(R.drawable.modern_hand_highlight_minutes, getHandSize())
                        .setTopLayerResId(R.drawable.modern_hand_highlight_minutes_accent,
                                mConfig.getAccentColor().getColor())
                        .setShadow(R.drawable.modern_hand_highlight_minutes_shadow,
                                mRes.getDimension(R.dimen.shadow_displacement_minute_hand))
                        .setAmbientResId(R.drawable.modern_hand_highlight_minutes_ambient)
                        .setRotationPoint(HANDS_ROTATION_POINT);
                break;
            case SIMPLE:
                builder = new Hand.Builder(R.drawable.modern_hand_simple_minutes, getHandSize())
                        .setShadow(R.drawable.modern_hand_simple_minutes_shadow,
                                mRes.getDimension(R.dimen.shadow_displacement_minute_hand))
                        .setAmbientResId(R.drawable.modern_hand_simple_minutes_ambient)
                        .setRotationPoint(HANDS_ROTATION_POINT);
                break;
            case TIP:
                builder = new Hand.Builder(R.drawable.modern_hand_tip_minutes, getHandSize())
                        .setShadow(R.drawable.modern_hand_tip_minutes_shadow,
                                mRes.getDimension(R.dimen.shadow_displacement_minute_hand))
                        .setAmbientResId(R.drawable.modern_hand_tip_minutes_ambient)
                        .setRotationPoint(HANDS_ROTATION_POINT);
                break;
            default:
                throw new AssertionError("Unknown hands: " + mConfig.getHands());
        }
        return builder;
    }

    /**
     * Unlike the hour and minute hands, the accent colour is passed as the third constructor
     * argument for every style rather than as a top layer, and no ambient drawable is set for any
     * style.
     */
    public Hand.Builder getSecondHandBuilder() {
        Hand.Builder builder;
        switch (mConfig.getHands()) {
            case ROUND:
                builder = new Hand.Builder(R.drawable.modern_hand_round_seconds,
                        getHandSize(), mConfig.getAccentColor().getColor())
                        .setShadow(R.drawable.modern_hand_round_seconds_shadow,
                                mRes.getDimension(R.dimen.shadow_displacement_second_hand))
                        .setRotationPoint(HANDS_ROTATION_POINT);
                break;
            case HIGHLIGHT:
                builder = new Hand.Builder(R.drawable.modern_hand_highlight_seconds,
                        getHandSize(), mConfig.getAccentColor().getColor())
                        .setShadow(R.drawable.modern_hand_highlight_seconds_shadow,
                                mRes.getDimension(R.dimen.shadow_displacement_second_hand))
                        .setRotationPoint(HANDS_ROTATION_POINT);
                break;
            case SIMPLE:
                builder = new Hand.Builder(R.drawable.modern_hand_simple_seconds,
                        getHandSize(), mConfig.getAccentColor().getColor())
                        .setShadow(R.drawable.modern_hand_simple_seconds_shadow,
                                mRes.getDimension(R.dimen.shadow_displacement_second_hand))
                        .setRotationPoint(HANDS_ROTATION_POINT);
                break;
            case TIP:
                builder = new Hand.Builder(R.drawable.modern_hand_tip_seconds, getHandSize(),
                        mConfig.getAccentColor().getColor())
                        .setShadow(R.drawable.modern_hand_tip_seconds_shadow,
                                mRes.getDimension(R.dimen.shadow_displacement_second_hand))
                        .setRotationPoint(HANDS_ROTATION_POINT);
                break;
            default:
                throw new AssertionError("Unknown hands: " + mConfig.getHands());
        }
        return builder;
    }

    /**
     * Returns a fixed offset per time-marker style instead of a resource, so it has to follow the
     * marker artwork by hand; for example BOLD gives 0.115625f, about twice the 0.05625f of
     * SIMPLE, and REGULAR gives 0.059375f.
     */
    public float getRightWidgetEdgeOffset() {
        float offset;
        switch (mConfig.getTimeMarkers()) {
            case REGULAR:
                offset = 0.059375f;
                break;
            case LONG_THIN:
                offset = 0.0875f;
                break;
            case SIMPLE:
                offset = 0.05625f;
                break;
            case BOLD:
                offset = 0.115625f;
                break;
            default:
                throw new AssertionError("Unknown time markers: " + mConfig.getTimeMarkers());
        }
        return offset;
    }

    /**
     * A new BasicColorSet is built on each call from four fixed colour resources; it does not
     * depend on the configured background or accent colour, so every widget gets the same colours.
     */
    private BasicColorSet getColorSet() {
        return new BasicColorSet(
                mRes.getColor(R.color.modern_primary_color),
                mRes.getColor(R.color.modern_secondary_color),
                mRes.getColor(R.color.ambient_fg_color_dark),
                mRes.getColor(R.color.ambient_bg_color_dark)
        );
    }

    /**
     * Both values come from getDimension, which yields pixels as floats; every hand of every style
     * uses this single size and differs only in drawables.
     */
    private SizeF getHandSize() {
        return new SizeF(
                mRes.getDimension(R.dimen.modern_hand_width),
                mRes.getDimension(R.dimen.modern_hand_height)
        );
    }

    /**
     * Only DAY_MIXED is handled; any other Widgets value throws AssertionError, so the config must
     * not place another widget type in a small slot.
     */
    protected Widget.SmallWidget getSmallWidget(final ModernConf.Position position,
                                                final ModernConf.Widgets widget) {
        Widget.SmallWidget result;
        // Taken from the widget type stored for the position, not from the widget argument, so the
        // disabled state follows whatever the config assigns to that slot.
        boolean disableWidget = mConfig.getWidgetType(position).isWidgetDisabled();

        switch (widget) {
            case DAY_MIXED:
                WidgetConfig.BasicConfig c =
                        mConfig.getWidgetConfig(position, WidgetConfig.BasicConfig.class);
                // Combines with OR: a disabled slot is forced hidden, and a widget already hidden
                // stays hidden even when the slot is enabled. The flag is written into the config
                // object returned for the position before the widget is built.
                c.setHidden(disableWidget || c.isHidden());
                // Uses the simple-widget fonts and the expandable backplates, not the assets that
                // the large widgets use.
                result = new DayMixedWidget(getSimpleWidgetFontsSpecs(),
                        getColorSet(),
                        getGraphicExpWidgetAssets(),
                        mClockwork,
                        c);
                break;
            default:
                throw new AssertionError("Unknown widget: " + widget);
        }
        return result;
    }

    /**
     * Handles WORLD_CLOCK, DIGITAL_TIME, COMPASS, STEPS, DATE, WEEK_NUMBER and
     * WATCH_BATTERY_LEVEL; any other value throws AssertionError. dummyDataIfNeeded is passed
     * inverted to the compass, steps and battery widgets, so true there gives false and the other
     * way round.
     */
    protected Widget.LargeWidget getLargeWidget(final ModernConf.Position position,
            final ModernConf.Widgets widget, boolean dummyDataIfNeeded) {
        Widget.LargeWidget result;
        // Read from the slot's configured type, as in getSmallWidget, and merged into each case's
        // hidden flag below.
        boolean disableWidget = mConfig.getWidgetType(position).isWidgetDisabled();

        switch (widget) {
            case WORLD_CLOCK:
                WorldClockConfig c =
                        mConfig.getWidgetConfig(position, WorldClockConfig.class);
                // Same OR rule as the small widget: the slot's disabled state forces the widget
                // hidden, but never un-hides one.
                c.setHidden(disableWidget || c.isHidden());

                result = new WorldClockSmallWidget(getLargeWidgetFontsSpecs(),
                        getColorSet(),
                        getGraphicWidgetAssets(),
                        mClockwork,
                        c);
                break;
            // Builds the same widget class from the same WorldClockConfig as WORLD_CLOCK; the two
            // cases differ only in the stored config they read.
            case DIGITAL_TIME:
                WorldClockConfig c2 =
                        mConfig.getWidgetConfig(position, WorldClockConfig.class);
                c2.setHidden(disableWidget || c2.isHidden());

                result = new WorldClockSmallWidget(getLargeWidgetFontsSpecs(),
                        getColorSet(),
                        getGraphicWidgetAssets(),
                        mClockwork,
                        c2);
                break;
            case COMPASS:
                WidgetConfig.BasicConfig c3 =
                        mConfig.getWidgetConfig(position, WidgetConfig.BasicConfig.class);
                c3.setHidden(disableWidget || c3.isHidden());

                // Takes neither fonts, colour set nor clock, only its own assets and config; the
                // third argument is the negation of dummyDataIfNeeded.
                result = new CompassSmallWidget(getCompassAssets(), c3, !dummyDataIfNeeded);
                break;
            case STEPS:
                WidgetConfig.BasicConfig c4 =
                        mConfig.getWidgetConfig(position, WidgetConfig.BasicConfig.class);
                c4.setHidden(disableWidget || c4.isHidden());

                // Needs the Context in addition to the usual fonts, colours, assets and clock, and
                // receives the inverted dummy-data flag.
                result = new StepsSmallWidget(mContext,
                        getLargeWidgetFontsSpecs(),
                        getColorSet(),
                        getGraphicWidgetAssets(),
                        mClockwork,
                        c4,
                        !dummyDataIfNeeded);
                break;
            case DATE:
                WidgetConfig.BasicConfig c5 =
                        mConfig.getWidgetConfig(position, WidgetConfig.BasicConfig.class);
                c5.setHidden(disableWidget || c5.isHidden());

                // DATE and WEEK_NUMBER use the same argument list as the world clock with a
                // BasicConfig instead of a WorldClockConfig.
                result = new DateSmallWidget(getLargeWidgetFontsSpecs(),
                        getColorSet(),
                        getGraphicWidgetAssets(),
                        mClockwork,
                        c5);
                break;
            case WEEK_NUMBER:
                WidgetConfig.BasicConfig c6 =
                        mConfig.getWidgetConfig(position, WidgetConfig.BasicConfig.class);
                c6.setHidden(disableWidget || c6.isHidden());

                result = new WeekNumberSmallWidget(getLargeWidgetFontsSpecs(),
                        getColorSet(),
                        getGraphicWidgetAssets(),
                        mClockwork,
                        c6);
                break;
            case WATCH_BATTERY_LEVEL:
                WidgetConfig.BasicConfig c7 =
                        mConfig.getWidgetConfig(position, WidgetConfig.BasicConfig.class);
                c7.setHidden(disableWidget || c7.isHidden());

                // Built with the Context and without the Clockwork, and receives the inverted
                // dummy-data flag like steps and compass.
                result = new BatteryLevelSmallWidget(mContext,
                        getLargeWidgetFontsSpecs(),
                        getColorSet(),
                        getGraphicWidgetAssets(),
                        c7,
                        !dummyDataIfNeeded);
                break;
            default:
                throw new AssertionError("Unknown widget: " + widget);
        }
        return result;
    }

    /**
     * A fresh asset set per call: the interactive backplate follows the background colour, while
     * one ambient backplate serves all four colours. These are the same ids
     * getInteractiveWidgetBackplateId returns, so the two must change together.
     */
    private GraphicWidgetAssets getGraphicWidgetAssets() {
        GraphicWidgetAssets result;
        switch (mConfig.getBackground()) {
            case BLUE:
                result = new GraphicWidgetAssets.Builder()
                        .setBackPlateImageResId(R.drawable.modern_widget_backplate_blue)
                        .setBackPlateAmbientImageResId(R.drawable.modern_widget_backplate_ambient)
                        .create();
                break;
            case GREEN:
                result = new GraphicWidgetAssets.Builder()
                        .setBackPlateImageResId(R.drawable.modern_widget_backplate_green)
                        .setBackPlateAmbientImageResId(R.drawable.modern_widget_backplate_ambient)
                        .create();
                break;
            case RED:
                result = new GraphicWidgetAssets.Builder()
                        .setBackPlateImageResId(R.drawable.modern_widget_backplate_red)
                        .setBackPlateAmbientImageResId(R.drawable.modern_widget_backplate_ambient)
                        .create();
                break;
            case GRAY:
                result = new GraphicWidgetAssets.Builder()
                        .setBackPlateImageResId(R.drawable.modern_widget_backplate_gray)
                        .setBackPlateAmbientImageResId(R.drawable.modern_widget_backplate_ambient)
                        .create();
                break;
            default:
                throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }
        return result;
    }

    /**
     * The expandable backplate set is used only by the small DAY_MIXED widget; as with the large
     * set, only the interactive image varies with background and the ambient image is shared.
     */
    private GraphicWidgetAssets getGraphicExpWidgetAssets() {
        GraphicWidgetAssets result;
        switch (mConfig.getBackground()) {
            case BLUE:
                result = new GraphicWidgetAssets.Builder()
                        .setBackPlateImageResId(
                                R.drawable.modern_expandable_blue_backplate)
                        .setBackPlateAmbientImageResId(
                                R.drawable.modern_expandable_ambient_backplate)
                        .create();
                break;
            case GREEN:
                result = new GraphicWidgetAssets.Builder()
                        .setBackPlateImageResId(
                                R.drawable.modern_expandable_green_backplate)
                        .setBackPlateAmbientImageResId(
                                R.drawable.modern_expandable_ambient_backplate)
                        .create();
                break;
            case RED:
                result = new GraphicWidgetAssets.Builder()
                        .setBackPlateImageResId(
                                R.drawable.modern_expandable_red_backplate)
                        .setBackPlateAmbientImageResId(
                                R.drawable.modern_expandable_ambient_backplate)
                        .create();
                break;
            case GRAY:
                result = new GraphicWidgetAssets.Builder()
                        .setBackPlateImageResId(
                                R.drawable.modern_expandable_gray_backplate)
                        .setBackPlateAmbientImageResId(
                                R.drawable.modern_expandable_ambient_backplate)
                        .create();
                break;
            default:
                throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }
        return result;
    }

    /**
     * The plate and rose drawables are always the dark ones; only the backplate follows the
     * background, through getInteractiveWidgetBackplateId, so the compass matches the other large
     * widgets.
     */
    private CompassSmallWidget.CompassAssets getCompassAssets() {
        return new CompassSmallWidget.CompassAssets.Builder(
                R.drawable.compass_large_plate_dark, R.drawable.compass_large_rose_dark)
                .setBackPlateImageResId(getInteractiveWidgetBackplateId(mConfig.getBackground()))
                .setBackPlateAmbientImageResId(R.drawable.modern_widget_backplate_ambient)
                .create();
    }

    /**
     * Takes the background as an argument and reads no fields, so it is static; it yields the same
     * drawable per colour as getGraphicWidgetAssets, for example RED gives
     * modern_widget_backplate_red in both.
     */
    private static int getInteractiveWidgetBackplateId(final ModernConf.Background background) {
        int result;
        switch (background) {
            case BLUE:
                result = R.drawable.modern_widget_backplate_blue;
                break;
            case GREEN:
                result = R.drawable.modern_widget_backplate_green;
                break;
            case RED:
                result = R.drawable.modern_widget_backplate_red;
                break;
            case GRAY:
                result = R.drawable.modern_widget_backplate_gray;
                break;
            default:
                throw new AssertionError("Unknown background: " + background);
        }
        return result;
    }

    /**
     * Subclasses choose the large widget for this slot, typically by calling getLargeWidget with
     * the configured position and widget.
     */
    public abstract Widget.LargeWidget getBottomLeftWidget();

    /**
     * Subclasses choose the right-hand small widget, typically via getSmallWidget; only DAY_MIXED
     * is accepted there.
     */
    public abstract Widget.SmallWidget getRightWidget();

    /**
     * Fonts for every large widget that takes them; the compass and battery choices differ in what
     * else they receive.
     */
    protected abstract FontsSpecs getLargeWidgetFontsSpecs();

    /**
     * Fonts used only by the small DAY_MIXED widget built in getSmallWidget.
     */
    protected abstract FontsSpecs getSimpleWidgetFontsSpecs();
}
