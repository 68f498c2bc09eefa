/*
 * Translates a ChronographConf into the drawables, dimensions, colors, hand builders and widgets a
 * chronograph face is drawn with, reading resources through the Context given at construction.
 * Each getter switches on one or two enum settings of the configuration (background, style, hands,
 * time markers, widget type) and returns a newly built value; a constant with no matching case
 * throws AssertionError instead of falling back to a default. Hand builders pair a per-style
 * drawable with a shadow and a shared hand size. Widget creation pulls per-position widget configs
 * from the configuration, folds the disabled state of that position into their hidden flag, and
 * hands them colors from getColorSet plus fonts from abstract hooks that subclasses supply along
 * with the left, right and bottom widget choices. getPermissions merges what the three positions'
 * widget configs request.
 */
package com.velnenor.wearable.configuration.watchfaces.chronograph;

import android.content.Context;
import android.content.res.Resources;

import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.configuration.widgets.BatteryLevelSmallWidget;
import com.velnenor.wearable.configuration.widgets.CalendarWideWidget;
import com.velnenor.wearable.configuration.widgets.CompassSmallWidget;
import com.velnenor.wearable.configuration.widgets.DateSmallWidget;
import com.velnenor.wearable.configuration.widgets.StepsSmallWidget;
import com.velnenor.wearable.configuration.widgets.WeekNumberSmallWidget;
import com.velnenor.wearable.configuration.widgets.WorldClockSmallWidget;
import com.velnenor.wearable.configuration.widgets.config.CalendarConfig;
import com.velnenor.wearable.configuration.widgets.config.WorldClockConfig;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.Widget;
import com.velnenor.wearable.watchfacefwk.components.BasicColorSet;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.components.Hand;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;
import android.util.SizeF;

import java.util.Set;

/**
 * Abstract base class mapping a {@link ChronographConf} to various
 * properties of a Chronograph watch face.
 */
public abstract class AbstractChronographConfMapper {

    /**
     * Passed to the steps, battery and calendar widgets, which are the widgets here that take a
     * Context; it is also the source of mRes.
     */
    protected final Context mContext;

    /**
     * Read anew by every getter; nothing derived from it is cached in this class, so each call
     * reflects the values the configuration returns at that moment.
     */
    protected final ChronographConf mConfig;

    /**
     * Shared with the date, steps, world clock and week number widgets; the compass, battery and
     * calendar widgets are built without it.
     */
    protected final Clockwork mClockwork;

    /**
     * Resources of mContext, used for hand dimensions, shadow displacements and color set colors.
     */
    protected final Resources mRes;

    protected AbstractChronographConfMapper(final Context context, final ChronographConf config, final Clockwork clockwork) {
        mContext = context;
        mConfig = config;
        mClockwork = clockwork;
        // Resources are fetched once here, so a null context makes construction throw
        // NullPointerException.
        mRes = context.getResources();
    }

    /**
     * Returns the background image resource id.
     */
    public int getBackgroundResId() {
        final int backgroundResId;
        // Two-level lookup: background picks the dark or light family, then style picks the
        // drawable. For example LIGHT with METALLIC gives chrono_bg_light_metallic, while PLAIN,
        // PATTERN and SOLID map to generic_-prefixed drawables.
        switch(mConfig.getBackground()) {
            case DARK: {
                switch(mConfig.getStyle()) {
                    case PLAIN: {backgroundResId = R.drawable.generic_bg_dark_plain;break;}
                    case PATTERN: {backgroundResId = R.drawable.generic_bg_dark_pattern;break;}
                    case METALLIC: {backgroundResId = R.drawable.chrono_bg_dark_metallic;break;}
                    case SOLID: {backgroundResId = R.drawable.generic_bg_dark_solid;break;}
                    // backgroundResId is a blank final that must be assigned on every path that
                    // returns, so an unknown style throws here instead of leaving it unset.
                    default: throw new AssertionError("Unknown style: " + mConfig.getStyle());
                }
                break;
            }
            case LIGHT: {
                switch(mConfig.getStyle()) {
                    case PLAIN: {backgroundResId = R.drawable.generic_bg_light_plain;break;}
                    case PATTERN: {backgroundResId = R.drawable.generic_bg_light_pattern;break;}
                    case METALLIC: {backgroundResId = R.drawable.chrono_bg_light_metallic;break;}
                    case SOLID: {backgroundResId = R.drawable.generic_bg_light_solid;break;}
                    default: throw new AssertionError("Unknown style: " + mConfig.getStyle());
                }
                break;
            }
            // Any background other than DARK or LIGHT ends here and throws AssertionError rather
            // than returning a default drawable.
            default: throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }
        return backgroundResId;
    }

    /**
     * Returns the background ambient image resource id.
     */
    public int getBackgroundAmbientResId() {
        final int backgroundAmbientResId;
        // Ambient backgrounds depend only on the background, so style is ignored. A METALLIC and a
        // PLAIN dark face both get generic_bg_dark_ambient.
        switch(mConfig.getBackground()) {
            case DARK: {backgroundAmbientResId = R.drawable.generic_bg_dark_ambient;break;}
            case LIGHT: {backgroundAmbientResId = R.drawable.generic_bg_light_ambient;break;}
            default: throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }
        return backgroundAmbientResId;
    }

    /**
     * Returns time marker resource id.
     */
    public int getTimeMarkersResId() {
        // Each case returns directly. LONG_THIN is the only marker set taken from a generic_
        // drawable; the rest use chrono_ drawables. A null setting makes this switch throw
        // NullPointerException.
        switch(mConfig.getTimeMarkers()) {
            case DIGITS: return R.drawable.chrono_time_markers_digits;
            case HOURS: return R.drawable.chrono_time_markers_hours;
            case REGULAR: return R.drawable.chrono_time_markers_regular;
            case TRIANGLES: return R.drawable.chrono_time_markers_triangels;
            case LONG_THIN: return R.drawable.generic_time_markers_long_thin;
            case DOTS: return R.drawable.chrono_time_markers_dots;
        }
        // The switch has no default, so this line is reached only for a constant with no case
        // above.
        throw new AssertionError("Unknown time markers: " + mConfig.getTimeMarkers());
    }

    /**
     * Returns the size of one of the hands.
     */
    private SizeF getHandSize() {
        // Builds a new SizeF from two dimension resources on each call. The hour, minute and
        // second hand builders all use it, so this one pair of dimens sizes every hand.
        return new SizeF(mRes.getDimension(R.dimen.chrono_hand_width), mRes.getDimension(R.dimen.chrono_hand_height));
    }

    /**
     * Returns the builder of the hour hand.
     *
     * @return Builder of hour hand.
     */
    public Hand.Builder getHourHandBuilder() {
        final Hand.Builder handBuilder;
        // The outer switch picks the hand style and the inner switch the background. The LIGHT
        // variant swaps the main and ambient drawables for _light ones but keeps the same shadow
        // drawable. The shadow offset comes from the hour-hand displacement dimen.
        switch(mConfig.getHands()) {
            case MECHANIC: {
                switch (mConfig.getBackground()) {
                    case DARK: {
                        // setShadow takes a shadow drawable plus its displacement, and
                        // setAmbientResId sets the drawable for ambient mode. The builder is
                        // returned without being built, so the caller finishes it.
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_mechanic_hours, getHandSize())
                                .setShadow(R.drawable.chrono_hand_mechanic_hours_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_hour_hand))
                                .setAmbientResId(R.drawable.chrono_hand_mechanic_hours_ambient);
                        break;
                    }
                    case LIGHT: {
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_mechanic_hours_light, getHandSize())
                                .setShadow(R.drawable.chrono_hand_mechanic_hours_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_hour_hand))
                                .setAmbientResId(R.drawable.chrono_hand_mechanic_hours_light_ambient);
                        break;
                    }
                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }
                break;
            }
            case SOFT: {
                switch (mConfig.getBackground()) {
                    case DARK: {
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_soft_hours, getHandSize())
                                .setShadow(R.drawable.chrono_hand_soft_hours_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_hour_hand))
                                .setAmbientResId(R.drawable.chrono_hand_soft_hours_ambient);
                        break;
                    }
                    case LIGHT: {
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_soft_hours_light, getHandSize())
                                .setShadow(R.drawable.chrono_hand_soft_hours_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_hour_hand))
                                .setAmbientResId(R.drawable.chrono_hand_soft_hours_light_ambient);
                        break;
                    }
                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }
                break;
            }
            case ROUNDED: {
                switch (mConfig.getBackground()) {
                    case DARK: {
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_rounded_hours, getHandSize())
                                .setShadow(R.drawable.chrono_hand_rounded_hours_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_hour_hand))
                                .setAmbientResId(R.drawable.chrono_hand_rounded_hours_ambient);
                        break;
                    }
                    case LIGHT: {
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_rounded_hours_light, getHandSize())
                                .setShadow(R.drawable.chrono_hand_rounded_hours_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_hour_hand))
                                .setAmbientResId(R.drawable.chrono_hand_rounded_hours_light_ambient);
                        break;
                    }
                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }
                break;
            }
            // An unknown hand style throws. Every assigning branch breaks, so the blank final
            // handBuilder is set exactly once before the return.
            default: throw new AssertionError("Unknown hands: " + mConfig.getHands());
        }
        return handBuilder;
    }

    /**
     * Returns the builder of the minutes hand.
     *
     * @return Builder of minutes hand.
     */
    public Hand.Builder getMinuteHandBuilder() {
        final Hand.Builder handBuilder;
        // Same selection as getHourHandBuilder, but with _minutes drawables and the minute-hand
        // shadow displacement. A change to the hand style set has to be mirrored in all three hand
        // builder methods.
        switch(mConfig.getHands()) {
            case MECHANIC: {
                switch (mConfig.getBackground()) {
                    case DARK: {
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_mechanic_minutes, getHandSize())
                                .setShadow(R.drawable.chrono_hand_mechanic_minutes_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_minute_hand))
                                .setAmbientResId(R.drawable.chrono_hand_mechanic_minutes_ambient);
                        break;
                    }
                    case LIGHT: {
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_mechanic_minutes_light, getHandSize())
                                .setShadow(R.drawable.chrono_hand_mechanic_minutes_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_minute_hand))
                                .setAmbientResId(R.drawable.chrono_hand_mechanic_minutes_light_ambient);
                        break;
                    }
                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }
                break;
            }
            case SOFT: {
                switch (mConfig.getBackground()) {
                    case DARK: {
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_soft_minutes, getHandSize())
                                .setShadow(R.drawable.chrono_hand_soft_minutes_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_minute_hand))
                                .setAmbientResId(R.drawable.chrono_hand_soft_minutes_ambient);
                        break;
                    }
                    case LIGHT: {
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_soft_minutes_light, getHandSize())
                                .setShadow(R.drawable.chrono_hand_soft_minutes_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_minute_hand))
                                .setAmbientResId(R.drawable.chrono_hand_soft_minutes_light_ambient);
                        break;
                    }
                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }
                break;
            }
            case ROUNDED: {
                switch (mConfig.getBackground()) {
                    case DARK: {
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_rounded_minutes, getHandSize())
                                .setShadow(R.drawable.chrono_hand_rounded_minutes_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_minute_hand))
                                .setAmbientResId(R.drawable.chrono_hand_rounded_minutes_ambient);
                        break;
                    }
                    case LIGHT: {
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_rounded_minutes_light, getHandSize())
                                .setShadow(R.drawable.chrono_hand_rounded_minutes_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_minute_hand))
                                .setAmbientResId(R.drawable.chrono_hand_rounded_minutes_light_ambient);
                        break;
                    }
                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }
                break;
            }
            default: throw new AssertionError("Unknown hands: " + mConfig.getHands());
        }
        return handBuilder;
    }

    /**
     * Returns the builder of the seconds hand.
     *
     * @return Builder of seconds hand.
     */
    public Hand.Builder getSecondHandBuilder() {
        final Hand.Builder handBuilder;
        // Seconds hands pass the accent color as a third Builder argument and get no ambient
        // drawable here. The DARK and LIGHT branches build identical hands, so only the hands
        // style changes the result; for example ROUNDED gives chrono_hand_rounded_seconds on
        // either background.
        switch(mConfig.getHands()) {
            case MECHANIC: {
                switch (mConfig.getBackground()) {
                    case DARK: {
                        // If getAccentColor() returns null, this call throws NullPointerException
                        // before any builder is made.
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_mechanic_seconds, getHandSize(), mConfig.getAccentColor().getColor())
                                .setShadow(R.drawable.chrono_hand_mechanic_seconds_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_second_hand));
                        break;
                    }
                    case LIGHT: {
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_mechanic_seconds, getHandSize(), mConfig.getAccentColor().getColor())
                                .setShadow(R.drawable.chrono_hand_mechanic_seconds_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_second_hand));
                        break;
                    }
                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }
                break;
            }
            case SOFT: {
                switch (mConfig.getBackground()) {
                    case DARK: {
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_soft_seconds, getHandSize(), mConfig.getAccentColor().getColor())
                                .setShadow(R.drawable.chrono_hand_soft_seconds_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_second_hand));
                        break;
                    }
                    case LIGHT: {
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_soft_seconds, getHandSize(), mConfig.getAccentColor().getColor())
                                .setShadow(R.drawable.chrono_hand_soft_seconds_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_second_hand));
                        break;
                    }
                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }
                break;
            }
            case ROUNDED: {
                switch (mConfig.getBackground()) {
                    case DARK: {
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_rounded_seconds, getHandSize(), mConfig.getAccentColor().getColor())
                                .setShadow(R.drawable.chrono_hand_rounded_seconds_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_second_hand));
                        break;
                    }
                    case LIGHT: {
                        handBuilder = new Hand.Builder(R.drawable.chrono_hand_rounded_seconds, getHandSize(), mConfig.getAccentColor().getColor())
                                .setShadow(R.drawable.chrono_hand_rounded_seconds_shadow,
                                        mRes.getDimension(R.dimen.shadow_displacement_second_hand));
                        break;
                    }
                    default:
                        throw new AssertionError("Unknown background: " + mConfig.getBackground());
                }
                break;
            }
            default: throw new AssertionError("Unknown hands: " + mConfig.getHands());
        }
        return handBuilder;
    }

    /**
     * Returns the color set.
     */
    public BasicColorSet getColorSet() {
        final BasicColorSet colorSet;
        // Each call reads four colors from resources and returns a new BasicColorSet, all picked
        // by the background setting: the primary and secondary chrono colors, then the ambient
        // foreground and background colors.
        switch(mConfig.getBackground()) {
            case DARK: {
                colorSet = new BasicColorSet(mRes.getColor(R.color.chrono_primary_color_dark),
                        mRes.getColor(R.color.chrono_secondary_color_dark),
                        mRes.getColor(R.color.ambient_fg_color_dark),
                        mRes.getColor(R.color.ambient_bg_color_dark));
                break;
            }
            case LIGHT: {
                colorSet = new BasicColorSet(mRes.getColor(R.color.chrono_primary_color_light),
                        mRes.getColor(R.color.chrono_secondary_color_light),
                        mRes.getColor(R.color.ambient_fg_color_light),
                        mRes.getColor(R.color.ambient_bg_color_light));
                break;
            }
            default: throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }
        return colorSet;
    }

    /**
     * @return The left widget.
     */
    public abstract Widget.SmallWidget getLeftWidget();

    /**
     * @return The right widget.
     */
    public abstract Widget.SmallWidget getRightWidget();

    /**
     * Returns the according {@link Widget.SmallWidget} prepared by type.
     */
    protected Widget.SmallWidget getSmallWidget(final ChronographConf.Position position, final ChronographConf.Widgets type, final boolean dummyDataIfNeeded) {
        final Widget.SmallWidget widget;
        // The disabled state is read from the widget type configured at position, not from the
        // type argument. A caller passing a different type still gets the disabled state of the
        // configured one.
        final boolean isTypeDisabled = mConfig.getWidgetType(position).isWidgetDisabled();
        // Every branch fetches the position's config with the class its widget expects and ORs the
        // disabled flag into its hidden flag. The flag stays true if it is already set and becomes
        // true if the type is disabled; a visible widget needs both to be false. The inverted
        // dummyDataIfNeeded reaches only the steps, compass and battery widgets.
        switch (type) {
            case DATE: {
                // The class argument selects which config type is returned. DATE, STEPS, COMPASS,
                // WEEK_NUMBER and WATCH_BATTERY_LEVEL use BasicConfig; the two clock types use
                // WorldClockConfig.
                final WidgetConfig.BasicConfig config = mConfig.getWidgetConfig(position, WidgetConfig.BasicConfig.class);
                config.setHidden(isTypeDisabled || config.isHidden());
                widget = new DateSmallWidget(getSmallWidgetFontsSpecs(), getColorSet(), mClockwork, config);
                break;
            }
            case STEPS: {
                final WidgetConfig.BasicConfig config = mConfig.getWidgetConfig(position, WidgetConfig.BasicConfig.class);
                config.setHidden(isTypeDisabled || config.isHidden());
                // The steps widget receives both the Context and the clockwork, along with the
                // inverted dummy-data flag.
                widget = new StepsSmallWidget(mContext, getSmallWidgetFontsSpecs(), getColorSet(), mClockwork, config, !dummyDataIfNeeded);
                break;
            }
            case WORLD_CLOCK: {
                final WorldClockConfig config = mConfig.getWidgetConfig(position, WorldClockConfig.class);
                config.setHidden(isTypeDisabled || config.isHidden());
                widget = new WorldClockSmallWidget(getSmallWidgetFontsSpecs(), getColorSet(), mClockwork, config);
                break;
            }
            // DIGITAL_TIME builds a WorldClockSmallWidget with the same arguments as WORLD_CLOCK,
            // so any difference between them comes from the WorldClockConfig stored for the
            // position.
            case DIGITAL_TIME: {
                final WorldClockConfig config = mConfig.getWidgetConfig(position, WorldClockConfig.class);
                config.setHidden(isTypeDisabled || config.isHidden());
                widget = new WorldClockSmallWidget(getSmallWidgetFontsSpecs(), getColorSet(), mClockwork, config);
                break;
            }
            case COMPASS: {
                final WidgetConfig.BasicConfig config = mConfig.getWidgetConfig(position, WidgetConfig.BasicConfig.class);
                config.setHidden(isTypeDisabled || config.isHidden());
                // The compass takes image assets chosen by background instead of fonts, colors or
                // the clockwork.
                widget = new CompassSmallWidget(getCompassAssets(), config, !dummyDataIfNeeded);
                break;
            }
            case WEEK_NUMBER: {
                final WidgetConfig.BasicConfig config = mConfig.getWidgetConfig(position, WidgetConfig.BasicConfig.class);
                config.setHidden(isTypeDisabled || config.isHidden());
                widget = new WeekNumberSmallWidget(getSmallWidgetFontsSpecs(), getColorSet(), mClockwork, config);
                break;
            }
            case WATCH_BATTERY_LEVEL: {
                final WidgetConfig.BasicConfig config = mConfig.getWidgetConfig(position, WidgetConfig.BasicConfig.class);
                config.setHidden(isTypeDisabled || config.isHidden());
                // Battery level uses its own font specs hook rather than getSmallWidgetFontsSpecs,
                // and it gets no clockwork.
                widget = new BatteryLevelSmallWidget(mContext, getBatteryWidgetFontsSpecs(), getColorSet(), config, !dummyDataIfNeeded);
                break;
            }
            // CALENDAR has no case in this switch and lands here; only getWidget builds it.
            default: throw new AssertionError("Unknown widget: " + type);
        }
        return widget;
    }

    /**
     * @return The bottom widget.
     */
    public abstract Widget getBottomWidget();

    /**
     * Returns the according {@link Widget} prepared by type.
     */
    protected Widget getWidget(final ChronographConf.Widgets type, final boolean dummyDataIfNeeded) {
        final Widget base;
        // The position is fixed to BOTTOM. Its configured type decides the hidden flag both for
        // the calendar below and, through getSmallWidget, for any small widget built there.
        final boolean isTypeDisabled = mConfig.getWidgetType(ChronographConf.Position.BOTTOM).isWidgetDisabled();
        // Only CALENDAR is built as a wide widget; every other type goes to getSmallWidget at
        // BOTTOM. For example getWidget(DATE, true) returns a DateSmallWidget built from the
        // bottom position's BasicConfig.
        switch (type) {
            case CALENDAR: {
                final CalendarConfig config = mConfig.getWidgetConfig(ChronographConf.Position.BOTTOM, CalendarConfig.class);
                config.setHidden(isTypeDisabled || config.isHidden());
                // Calendar gets the wide font specs and the inverted dummyDataIfNeeded flag, as
                // the steps and battery widgets do.
                base = new CalendarWideWidget(mContext, getWideWidgetFontsSpecs(), getColorSet(), config, !dummyDataIfNeeded);
                break;
            }
            // A type that getSmallWidget does not handle still throws AssertionError from there.
            default: base = getSmallWidget(ChronographConf.Position.BOTTOM, type, dummyDataIfNeeded);
        }
        return base;
    }

    /**
     * {@link Widget}s may ask for permissions. These are collected here and
     * returned as Strings needed as {@link Context#checkSelfPermission(String)} for example.
     *
     * @return An array of unique permissions.
     */
    public String[] getPermissions() {
        // The set returned for the left position receives the bottom and right permissions.
        // Because it is a Set, a permission requested by several positions appears only once in
        // the result.
        final Set<String> permissions = mConfig.getWidgetConfigLeft().getPermissions();
        permissions.addAll(mConfig.getWidgetConfigBottom().getPermissions());
        permissions.addAll(mConfig.getWidgetConfigRight().getPermissions());
        // The presized array is filled in the set's iteration order. When no position requests
        // anything, the result is an empty array.
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Picks the compass plate and rose drawables plus an ambient back plate by background. It is
     * called each time a COMPASS small widget is built, so each compass gets its own assets
     * object.
     */
    private CompassSmallWidget.CompassAssets getCompassAssets() {
        final CompassSmallWidget.CompassAssets compassAssets;
        switch (mConfig.getBackground()) {
            case DARK: {
                compassAssets = new CompassSmallWidget.CompassAssets.Builder(
                        R.drawable.compass_plate_dark, R.drawable.compass_rose_dark)
                        .setBackPlateAmbientImageResId(R.drawable.widget_medium_backplate_dark_ambient)
                        .create();
                break;
            }
            case LIGHT: {
                compassAssets = new CompassSmallWidget.CompassAssets.Builder(
                        R.drawable.compass_plate_light, R.drawable.compass_rose_light)
                        .setBackPlateAmbientImageResId(R.drawable.widget_medium_backplate_light_ambient)
                        .create();
                break;
            }
            default:
                throw new AssertionError("Unknown background: " + mConfig.getBackground());
        }
        return compassAssets;
    }

    /**
     * Subclass hook for the fonts of the battery level widget only.
     */
    protected abstract FontsSpecs getBatteryWidgetFontsSpecs();

    /**
     * Subclass hook for the fonts of the date, steps, world clock, digital time and week number
     * small widgets.
     */
    protected abstract FontsSpecs getSmallWidgetFontsSpecs();

    /**
     * Subclass hook for the fonts of the calendar wide widget, which only getWidget builds.
     */
    protected abstract FontsSpecs getWideWidgetFontsSpecs();

}
