/*
 * Maps a stored chronograph watch-face configuration onto concrete Android resources and
 * renderable objects: colour sets, background and marker drawables, hand builders, widgets, sizes
 * and fonts. Each getter reads the current enum values from the configuration at call time and
 * picks resources with nested switches, so the results follow any later change to that
 * configuration. Widget getters combine the position, the widget type, its typed config and the
 * shared size and font helpers, which in turn call getColorSet. Every switch ends in an
 * AssertionError, so an enum value with no branch fails loudly instead of yielding a default.
 */
package com.velnenor.wearable.watchface2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;

import com.velnenor.wearable.configuration.ChronographConf;
import com.velnenor.wearable.configuration.ChronographConf.Position;
import com.velnenor.wearable.configuration.ChronographConf.Widgets;
import com.velnenor.wearable.configuration.WidgetConfig.CalendarConfig;
import com.velnenor.wearable.configuration.WidgetConfig.CompassConfig;
import com.velnenor.wearable.configuration.WidgetConfig.DateConfig;
import com.velnenor.wearable.configuration.WidgetConfig.StepsConfig;
import com.velnenor.wearable.configuration.WidgetConfig.WeekNumberConfig;
import com.velnenor.wearable.configuration.WidgetConfig.WorldClockConfig;
import com.velnenor.wearable.configuration.watchfaces.components.BasicColorSet;
import com.velnenor.wearable.configuration.watchfaces.components.FontsSpecs;
import com.velnenor.wearable.configuration.watchfaces.components.Hand;
import com.velnenor.wearable.configuration.watchfaces.framework.Clockwork;
import com.velnenor.wearable.configuration.watchfaces.framework.Widget;
import com.velnenor.wearable.configuration.watchfaces.framework.Widget.SmallWidget;
import com.velnenor.wearable.configuration.watchfaces.utils.SizeF;
import com.velnenor.wearable.configuration.watchfaces.widgets.CalendarWideWidget;
import com.velnenor.wearable.configuration.watchfaces.widgets.CompassSmallWidget;
import com.velnenor.wearable.configuration.watchfaces.widgets.CompassSmallWidget.CompassAssets;
import com.velnenor.wearable.configuration.watchfaces.widgets.DateSmallWidget;
import com.velnenor.wearable.configuration.watchfaces.widgets.StepsSmallWidget;
import com.velnenor.wearable.configuration.watchfaces.widgets.WeekNumberSmallWidget;
import com.velnenor.wearable.configuration.watchfaces.widgets.WorldClockSmallWidget;
import com.velnenor.wearable.watchface2.utils.WatchFaceConst;

/**
 * Stateless apart from its constructor arguments: no getter caches anything, so every call builds
 * a fresh object or re-reads a resource.
 */
public class ChronographConfMapper {

    /**
     * Needed beyond mRes for asset access (typefaces) and for the widgets that take a Context
     * directly.
     */
    private final Context mContext;
    /**
     * Read on every call; background, style, hands, markers, accent colour and widget choices all
     * come from here.
     */
    private final ChronographConf mConfig;
    /**
     * Passed unchanged to the date, world-clock and week-number widgets; this class never calls it
     * itself.
     */
    private final Clockwork mClockwork;
    private final Resources mRes;

    public ChronographConfMapper(Context context, ChronographConf config, Clockwork clockwork) {
        mContext = context;
        mConfig = config;
        mClockwork = clockwork;
        // Resources are fetched once here so every getter can resolve colours, dimensions and
        // strings without going back to the Context.
        mRes = mContext.getResources();
    }

    /**
     * Picks the primary and secondary colours from the theme-specific colour resources, then adds
     * white then black for a dark background and black then white for a light one, so the last two
     * values swap with the background.
     */
    public BasicColorSet getColorSet() {
        // Only DARK and LIGHT are handled; any other background value reaches the AssertionError
        // below.
        switch (mConfig.getBackground()) {
            case DARK:
                return new BasicColorSet(mRes.getColor(R.color.primary_color_dark),
                        mRes.getColor(R.color.secondary_color_dark),
                        Color.WHITE, Color.BLACK);

            case LIGHT:
                return new BasicColorSet(mRes.getColor(R.color.primary_color_light),
                        mRes.getColor(R.color.secondary_color_light),
                        Color.BLACK, Color.WHITE);

            default:
                throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }
    }

    /**
     * Chooses the interactive-mode background from two settings, background then style, giving six
     * drawables: for example DARK with METALLIC returns chrono_bg_dark_metallic, while either
     * background with PLAIN returns the same generic plain drawable that the ambient getter uses.
     */
    public int getBackgroundResId() {
        switch (mConfig.getBackground()) {
            case DARK:
                switch (mConfig.getStyle()) {
                    case PLAIN:
                        return R.drawable.generic_bg_dark_plain;

                    case PATTERN:
                        return R.drawable.chrono_bg_dark_pattern;

                    case METALLIC:
                        return R.drawable.chrono_bg_dark_metallic;

                    default:
                        throw new AssertionError("Unknown style: " + mConfig.getStyle());
                }

            case LIGHT:
                switch (mConfig.getStyle()) {
                    case PLAIN:
                        return R.drawable.generic_bg_light_plain;

                    case PATTERN:
                        return R.drawable.chrono_bg_light_pattern;

                    case METALLIC:
                        return R.drawable.chrono_bg_light_metallic;

                    default:
                        throw new AssertionError("Unknown style: " + mConfig.getStyle());
                }

            default:
                throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }
    }

    /**
     * Ignores the style setting entirely, so in ambient mode patterned and metallic faces fall
     * back to the plain drawable of the matching background.
     */
    public int getBackgroundAmbientResId() {
        switch (mConfig.getBackground()) {
            case DARK:
                return R.drawable.generic_bg_dark_plain;

            case LIGHT:
                return R.drawable.generic_bg_light_plain;

            default:
                throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }
    }

    /**
     * Returns a fixed drawable that does not depend on any configuration value.
     */
    public int getLogoResId() {
        return R.drawable.sony_logo;
    }

    /**
     * Width and height come from dimension resources, so they are already scaled to the device
     * density in pixels.
     */
    public SizeF getLogoSize() {
        return new SizeF(
                mRes.getDimension(R.dimen.sony_logo_width),
                mRes.getDimension(R.dimen.sony_logo_height)
        );
    }

    /**
     * One drawable per marker style; adding a marker value to the configuration enum without a
     * branch here makes this getter throw.
     */
    public int getTimeMarkersResId() {
        switch (mConfig.getTimeMarkers()) {
            case REGULAR:
                return R.drawable.chrono_time_markers_regular;

            case LONG_THIN:
                return R.drawable.chrono_time_markers_long_thin;

            case HOURS:
                return R.drawable.chrono_time_markers_hours;

            case DOTS:
                return R.drawable.chrono_time_markers_dots;

            case DIGITS:
                return R.drawable.chrono_time_markers_digits;

            case TRIANGLES:
                return R.drawable.chrono_time_markers_triangels;

            default:
                throw new AssertionError("Unknown time markers: " + mConfig.getTimeMarkers());
        }
    }

    /**
     * Selects the hour hand by hand style first and background second; the light background uses a
     * separate "_light" hand drawable but the same shadow drawable as the dark one.
     */
    public Hand.Builder getHourHandBuilder() {
        // All three styles share getHandSize() and the hour shadow displacement, so only the
        // drawable IDs differ between branches.
        switch (mConfig.getHands()) {
            case MECHANIC:
                switch (mConfig.getBackground()) {
                    case DARK:
                        // The builder is returned unbuilt so the caller can set further options
                        // before creating the hand.
                        return new Hand.Builder(R.drawable.chrono_hand_mechanic_hours, getHandSize())
                                .setShadow(R.drawable.chrono_hand_mechanic_hours_shadow,
                                        mRes.getDimension(R.dimen.chrono_hour_shadow_displacement));

                    case LIGHT:
                        return new Hand.Builder(R.drawable.chrono_hand_mechanic_hours_light, getHandSize())
                                .setShadow(R.drawable.chrono_hand_mechanic_hours_shadow,
                                        mRes.getDimension(R.dimen.chrono_hour_shadow_displacement));

                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }

            case ROUNDED:
                switch (mConfig.getBackground()) {
                    case DARK:
                        return new Hand.Builder(R.drawable.chrono_hand_rounded_hours, getHandSize())
                                .setShadow(R.drawable.chrono_hand_rounded_hours_shadow,
                                        mRes.getDimension(R.dimen.chrono_hour_shadow_displacement));

                    case LIGHT:
                        return new Hand.Builder(R.drawable.chrono_hand_rounded_hours_light, getHandSize())
                                .setShadow(R.drawable.chrono_hand_rounded_hours_shadow,
                                        mRes.getDimension(R.dimen.chrono_hour_shadow_displacement));

                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }

            case SOFT:
                switch (mConfig.getBackground()) {
                    case DARK:
                        return new Hand.Builder(R.drawable.chrono_hand_soft_hours, getHandSize())
                                .setShadow(R.drawable.chrono_hand_soft_hours_shadow,
                                        mRes.getDimension(R.dimen.chrono_hour_shadow_displacement));

                    case LIGHT:
                        return new Hand.Builder(R.drawable.chrono_hand_soft_hours_light, getHandSize())
                                .setShadow(R.drawable.chrono_hand_soft_hours_shadow,
                                        mRes.getDimension(R.dimen.chrono_hour_shadow_displacement));

                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }

            default:
                throw new AssertionError("Unknown hands: " + mConfig.getHands());
        }
    }

    /**
     * Same two-level choice as the hour hand, but with minute drawables and the minute shadow
     * displacement, which is read from its own dimension so each hand's shadow offset can be tuned
     * separately.
     */
    public Hand.Builder getMinuteHandBuilder() {
        switch (mConfig.getHands()) {
            case MECHANIC:
                switch (mConfig.getBackground()) {
                    case DARK:
                        return new Hand.Builder(R.drawable.chrono_hand_mechanic_minutes, getHandSize())
                                .setShadow(R.drawable.chrono_hand_mechanic_minutes_shadow,
                                        mRes.getDimension(R.dimen.chrono_minute_shadow_displacement));

                    case LIGHT:
                        return new Hand.Builder(R.drawable.chrono_hand_mechanic_minutes_light, getHandSize())
                                .setShadow(R.drawable.chrono_hand_mechanic_minutes_shadow,
                                        mRes.getDimension(R.dimen.chrono_minute_shadow_displacement));

                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }

            case ROUNDED:
                switch (mConfig.getBackground()) {
                    case DARK:
                        return new Hand.Builder(R.drawable.chrono_hand_rounded_minutes, getHandSize())
                                .setShadow(R.drawable.chrono_hand_rounded_minutes_shadow,
                                        mRes.getDimension(R.dimen.chrono_minute_shadow_displacement));

                    case LIGHT:
                        return new Hand.Builder(R.drawable.chrono_hand_rounded_minutes_light, getHandSize())
                                .setShadow(R.drawable.chrono_hand_rounded_minutes_shadow,
                                        mRes.getDimension(R.dimen.chrono_minute_shadow_displacement));

                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }

            case SOFT:
                switch (mConfig.getBackground()) {
                    case DARK:
                        return new Hand.Builder(R.drawable.chrono_hand_soft_minutes, getHandSize())
                                .setShadow(R.drawable.chrono_hand_soft_minutes_shadow,
                                        mRes.getDimension(R.dimen.chrono_minute_shadow_displacement));

                    case LIGHT:
                        return new Hand.Builder(R.drawable.chrono_hand_soft_minutes_light, getHandSize())
                                .setShadow(R.drawable.chrono_hand_soft_minutes_shadow,
                                        mRes.getDimension(R.dimen.chrono_minute_shadow_displacement));

                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }

            default:
                throw new AssertionError("Unknown hands: " + mConfig.getHands());
        }
    }

    /**
     * Unlike the hour and minute hands, the DARK and LIGHT branches here pass identical drawables;
     * the visible difference comes from the accent colour given to the three-argument Builder
     * constructor.
     */
    public Hand.Builder getSecondHandBuilder() {
        switch (mConfig.getHands()) {
            case MECHANIC:
                switch (mConfig.getBackground()) {
                    case DARK:
                        // Reads the accent colour from the configuration on each call, so a
                        // changed accent appears the next time a second hand is built.
                        return new Hand.Builder(R.drawable.chrono_hand_mechanic_seconds, getHandSize(),
                                mConfig.getAccentColor().getColor())
                                .setShadow(R.drawable.chrono_hand_mechanic_seconds_shadow,
                                        mRes.getDimension(R.dimen.chrono_second_shadow_displacement));

                    case LIGHT:
                        return new Hand.Builder(R.drawable.chrono_hand_mechanic_seconds, getHandSize(),
                                mConfig.getAccentColor().getColor())
                                .setShadow(R.drawable.chrono_hand_mechanic_seconds_shadow,
                                        mRes.getDimension(R.dimen.chrono_second_shadow_displacement));

                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }

            case ROUNDED:
                switch (mConfig.getBackground()) {
                    case DARK:
                        return new Hand.Builder(R.drawable.chrono_hand_rounded_seconds, getHandSize(),
                                mConfig.getAccentColor().getColor())
                                .setShadow(R.drawable.chrono_hand_rounded_seconds_shadow,
                                        mRes.getDimension(R.dimen.chrono_second_shadow_displacement));

                    case LIGHT:
                        return new Hand.Builder(R.drawable.chrono_hand_rounded_seconds, getHandSize(),
                                mConfig.getAccentColor().getColor())
                                .setShadow(R.drawable.chrono_hand_rounded_seconds_shadow,
                                        mRes.getDimension(R.dimen.chrono_second_shadow_displacement));

                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }

            case SOFT:
                switch (mConfig.getBackground()) {
                    case DARK:
                        return new Hand.Builder(R.drawable.chrono_hand_soft_seconds, getHandSize(),
                                mConfig.getAccentColor().getColor())
                                .setShadow(R.drawable.chrono_hand_soft_seconds_shadow,
                                        mRes.getDimension(R.dimen.chrono_second_shadow_displacement));

                    case LIGHT:
                        return new Hand.Builder(R.drawable.chrono_hand_soft_seconds, getHandSize(),
                                mConfig.getAccentColor().getColor())
                                .setShadow(R.drawable.chrono_hand_soft_seconds_shadow,
                                        mRes.getDimension(R.dimen.chrono_second_shadow_displacement));

                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }

            default:
                throw new AssertionError("Unknown hands: " + mConfig.getHands());
        }
    }

    /**
     * The left slot may hold only the types handled by getSmallWidget; a type such as CALENDAR
     * there reaches its AssertionError.
     */
    public SmallWidget getLeftWidget() {
        return getSmallWidget(Position.LEFT, mConfig.getWidgetTypeLeft());
    }

    public SmallWidget getRightWidget() {
        return getSmallWidget(Position.RIGHT, mConfig.getWidgetTypeRight());
    }

    /**
     * The bottom slot is the only one that can show the wide calendar widget; any other type is
     * built as a small widget through getWidget.
     */
    public Widget getBottomWidget() {
        return getWidget(mConfig.getWidgetTypeBottom());
    }

    /**
     * Builds one small widget for a slot: it looks up the typed config stored for that position,
     * folds in the slot's disabled flag, then passes size, fonts or compass assets to the matching
     * widget class.
     */
    private SmallWidget getSmallWidget(Position position, Widgets widgetType) {
        // The disabled flag is read from the type stored for the position, not from the widgetType
        // argument, so callers must pass the type configured for that same position.
        boolean widgetDisabled = mConfig.getWidgetType(position).isWidgetDisabled();
        switch (widgetType) {
            case DATE:
                // Asking for DateConfig.class ties the config type to this branch; each case
                // requests the class that its widget constructor expects.
                DateConfig dateconfig = mConfig.getWidgetConfig(position, DateConfig.class);
                // Sets hidden on the config object returned by getWidgetConfig, so the widget is
                // hidden if the slot is disabled or the config was already hidden; a disabled slot
                // never un-hides a widget.
                dateconfig.setHidden(widgetDisabled || dateconfig.isHidden());
                return new DateSmallWidget(getSmallWidgetSize(), getSmallWidgetFontsSpecs(),
                        mClockwork, dateconfig);

            case WORLD_CLOCK:
                WorldClockConfig worldClockConfig = mConfig.getWidgetConfig(position, WorldClockConfig.class);
                worldClockConfig.setHidden(widgetDisabled || worldClockConfig.isHidden());
                return new WorldClockSmallWidget(getSmallWidgetSize(), getSmallWidgetFontsSpecs(),
                        mClockwork, worldClockConfig);

            case WEEK_NUMBER:
                WeekNumberConfig weekNumberConfig = mConfig.getWidgetConfig(position, WeekNumberConfig.class);
                weekNumberConfig.setHidden(widgetDisabled || weekNumberConfig.isHidden());
                return new WeekNumberSmallWidget(getSmallWidgetSize(), getSmallWidgetFontsSpecs(),
                        mClockwork, weekNumberConfig);

            case STEPS:
                StepsConfig stepsConfig = mConfig.getWidgetConfig(position, StepsConfig.class);
                stepsConfig.setHidden(widgetDisabled || stepsConfig.isHidden());
                // The steps widget takes the Context but not the Clockwork, and no font branch
                // here passes the Clockwork to it.
                return new StepsSmallWidget(mContext, getSmallWidgetSize(), getSmallWidgetFontsSpecs(),
                        stepsConfig, false);

            case COMPASS:
                CompassConfig compassConfig = mConfig.getWidgetConfig(position, CompassConfig.class);
                compassConfig.setHidden(widgetDisabled || compassConfig.isHidden());
                // The compass has no font specs; it gets the background-dependent drawables from
                // getCompassAssets instead.
                return new CompassSmallWidget(getSmallWidgetSize(), getCompassAssets(),
                        compassConfig, false);

            default:
                throw new AssertionError("Unknown widget: " + widgetType);
        }
    }

    /**
     * Handles only CALENDAR itself and delegates every other type to getSmallWidget with BOTTOM,
     * which re-reads the same disabled flag for that slot.
     */
    private Widget getWidget(Widgets w) {
        boolean widgetDisabled = mConfig.getWidgetType(Position.BOTTOM).isWidgetDisabled();
        switch (w) {
            case CALENDAR:
                CalendarConfig calendarConfig = mConfig.getWidgetConfig(Position.BOTTOM, CalendarConfig.class);
                // Same rule as the small widgets: the calendar is hidden when the bottom slot is
                // disabled or its config was already hidden.
                calendarConfig.setHidden(widgetDisabled || calendarConfig.isHidden());
                return new CalendarWideWidget(mContext, getWideWidgetSize(),
                        getWideWidgetFontsSpecs(), calendarConfig, false);

            default:
                // A non-calendar bottom widget therefore gets the small widget size and small
                // fonts, not the wide ones.
                return getSmallWidget(Position.BOTTOM, w);
        }
    }

    /**
     * Returns the full set of plate, rose and circle drawables for the current background.
     */
    public CompassAssets getCompassAssets() {
        // The three drawables switch together with the background, so plate, rose and circle
        // always come from the same theme.
        switch (mConfig.getBackground()) {
            case DARK:
                return new CompassAssets(
                        R.drawable.chrono_compass_plate_dark,
                        R.drawable.chrono_compass_rose_dark,
                        R.drawable.chrono_compass_circle_dark);

            case LIGHT:
                return new CompassAssets(
                        R.drawable.chrono_compass_plate_light,
                        R.drawable.chrono_compass_rose_light,
                        R.drawable.chrono_compass_circle_light);

            default:
                throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }
    }

    /**
     * Shared by all six hand branches of each hand getter, so every hand drawable is laid out in
     * the same rectangle from the two chrono hand dimensions.
     */
    private SizeF getHandSize() {
        return new SizeF(
                mRes.getDimension(R.dimen.chrono_hand_width),
                mRes.getDimension(R.dimen.chrono_hand_height)
        );
    }

    /**
     * Used for every small widget, including small widgets placed in the bottom slot.
     */
    public SizeF getSmallWidgetSize() {
        return new SizeF(
                mRes.getDimension(R.dimen.chrono_small_widget_width),
                mRes.getDimension(R.dimen.chrono_small_widget_height)
        );
    }

    public SizeF getWideWidgetSize() {
        return new SizeF(
                mRes.getDimension(R.dimen.chrono_wide_widget_width),
                mRes.getDimension(R.dimen.chrono_wide_widget_height)
        );
    }

    /**
     * Loads both typefaces from assets by joining the fonts folder constant with a font file name
     * from string resources; each call creates new Typeface objects, and each small widget calls
     * this once when built.
     */
    public FontsSpecs getSmallWidgetFontsSpecs() {
        Typeface primaryFont = Typeface.createFromAsset(mContext.getAssets(),
                WatchFaceConst.FONTS_PATH + mRes.getString(R.string.widget_primary_font_face));
        Typeface secondaryFont = Typeface.createFromAsset(mContext.getAssets(),
                WatchFaceConst.FONTS_PATH + mRes.getString(R.string.widget_secondary_font_face));
        // Primary and secondary fonts get their own size dimensions, and getColorSet() supplies
        // colours matching the current background, so widget text follows the dark or light theme.
        return new FontsSpecs.Builder(primaryFont,
                mRes.getDimension(R.dimen.chrono_small_widget_primary_font_size))
                .setSecondaryFontSpecs(secondaryFont,
                        mRes.getDimension(R.dimen.chrono_small_widget_secondary_font_size))
                .setColorSet(getColorSet())
                .create();
    }

    /**
     * Uses the same two font faces as the small widgets and differs only in the wide primary and
     * secondary size dimensions; only the calendar branch of getWidget calls it here.
     */
    public FontsSpecs getWideWidgetFontsSpecs() {
        Typeface primaryFont = Typeface.createFromAsset(mContext.getAssets(),
                WatchFaceConst.FONTS_PATH + mRes.getString(R.string.widget_primary_font_face));
        Typeface secondaryFont = Typeface.createFromAsset(mContext.getAssets(),
                WatchFaceConst.FONTS_PATH + mRes.getString(R.string.widget_secondary_font_face));
        // The colour set is computed again on each call, so a later background change affects only
        // widgets built after it.
        return new FontsSpecs.Builder(primaryFont,
                mRes.getDimension(R.dimen.chrono_wide_widget_primary_font_size))
                .setSecondaryFontSpecs(secondaryFont,
                        mRes.getDimension(R.dimen.chrono_wide_widget_secondary_font_size))
                .setColorSet(getColorSet())
                .create();
    }
}
