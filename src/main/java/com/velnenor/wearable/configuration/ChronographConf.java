/*
 * Holds the Chronograph watch face settings: background, style, hands, time markers, an accent
 * color, and three widget slots (left, right, bottom). Each slot pairs a Widgets type with a JSON
 * config string. Each setter replaces one field, persists the full state through persistDataMap,
 * then calls notifyListener. The widget setters first pass through
 * checkWidgetAndWidgetConfigMatch. Received maps come in through onConfigChanged, which reads the
 * keys getConfigAsDataMap writes and keeps the current value for any key it cannot use. Widget
 * configs are rebuilt from JSON on demand, either typed through getWidgetConfig(Position, Class)
 * or untyped through getWidgetConfig(Position).
 */
package com.velnenor.wearable.configuration;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;

/**
 * Class that contains the current configuration for the Chronograph watch face.
 */
public class ChronographConf extends AbstractConfiguration {

    public static final String TAG = ChronographConf.class.getSimpleName();

    public static final String PATH = "/watch_face_config/HeroWatchFace";
    public static final String WIDGET_CONFIG_LEFT_KEY = "WidgetConfigLeft";
    public static final String WIDGET_CONFIG_RIGHT_KEY = "WidgetConfigRight";
    public static final String WIDGET_CONFIG_BOTTOM_KEY = "WidgetConfigBottom";

    /**
     * These initial values are the defaults until a valid stored value replaces them. Reading a
     * map never resets a field whose key is absent or unreadable.
     */
    private Background mBackground = Background.DARK;
    private Style mStyle = Style.PLAIN;
    private Hands mHands = Hands.MECHANIC;
    private TimeMarkers mTimeMarkers = TimeMarkers.REGULAR;
    private AccentColor mAccentColor = AccentColor.GREEN;
    private Widgets mWidgetLeft = Widgets.WEEK_NUMBER;
    /**
     * This JSON is what getWidgetConfigLeft parses until a setter or a received map supplies
     * another string. The right and bottom slots start the same way.
     */
    private String mWidgetLeftConfig = "{\"mHidden\":false}";
    private Widgets mWidgetRight = Widgets.DATE;
    private String mWidgetRightConfig = "{\"mHidden\":false}";
    private Widgets mWidgetBottom = Widgets.STEPS;
    private String mWidgetBottomConfig = "{\"mHidden\":false}";

    public ChronographConf(Context context, WDLClient wdlClient) {
        super(context, wdlClient);
    }

    /**
     * Applies the given map through onConfigChanged without persisting it or notifying listeners,
     * because no listener can be registered yet during construction.
     */
    public ChronographConf(Context context, WDLClient wdlClient, DataMap defaultDataMap) {
        super(context, wdlClient);
        onConfigChanged(defaultDataMap);
    }

    /**
     * A null client makes persistDataMap do nothing, so setters here only change fields and notify
     * listeners.
     */
    public ChronographConf(Context context) {
        this(context, null);
    }

    public void setBackground(Background background) {
        mBackground = background;
        // Every setter sends the whole map, not just the changed key, so the persisted copy always
        // reflects all fields at once.
        persistConfig();
        notifyListener();
    }

    public Background getBackground() {
        return mBackground;
    }

    public void setStyle(Style style) {
        mStyle = style;
        persistConfig();
        notifyListener();
    }

    public Style getStyle() {
        return mStyle;
    }

    public void setHands(Hands hands) {
        mHands = hands;
        persistConfig();
        notifyListener();
    }

    public Hands getHands() {
        return mHands;
    }

    public void setTimeMarkers(TimeMarkers timeMarkers) {
        mTimeMarkers = timeMarkers;
        persistConfig();
        notifyListener();
    }

    public TimeMarkers getTimeMarkers() {
        return mTimeMarkers;
    }

    public void setAccentColor(AccentColor accentColor) {
        mAccentColor = accentColor;
        persistConfig();
        notifyListener();
    }

    public AccentColor getAccentColor() {
        return mAccentColor;
    }

    public void setWidgetLeft(Widgets widget, WidgetConfig widgetConfig) {
        // Validation runs before any field changes, so a mismatched pair leaves the slot, the
        // stored map and the listeners as they were.
        checkWidgetAndWidgetConfigMatch(widget, widgetConfig);
        mWidgetLeft = widget;
        mWidgetLeftConfig = widgetConfig.getConfigAsJson();
        persistConfig();
        notifyListener();
    }

    public void setWidgetRight(Widgets widget, WidgetConfig widgetConfig) {
        checkWidgetAndWidgetConfigMatch(widget, widgetConfig);
        mWidgetRight = widget;
        mWidgetRightConfig = widgetConfig.getConfigAsJson();
        persistConfig();
        notifyListener();
    }

    public void setWidgetBottom(Widgets widget, WidgetConfig widgetConfig) {
        checkWidgetAndWidgetConfigMatch(widget, widgetConfig);
        mWidgetBottom = widget;
        mWidgetBottomConfig = widgetConfig.getConfigAsJson();
        persistConfig();
        notifyListener();
    }

    private static void checkWidgetAndWidgetConfigMatch(Widgets widget, WidgetConfig widgetConfig) {
        // Compares exact classes, so subclasses do not match. For example, DIGITAL_TIME expects
        // WidgetConfig.WorldClockConfig, and a BasicConfig throws with both names in the message.
        // A null widgetConfig fails with NullPointerException at getClass, and a null widget fails
        // at getConfigClass.
        if (!widgetConfig.getClass().equals(widget.getConfigClass())) {
            throw new IllegalArgumentException("Widget and widget config must match." +
                    " Widget: " + widget.toString() +
                    " WidgetConfig: " + widgetConfig.getClass().getSimpleName());
        }
    }

    public Widgets getWidgetTypeLeft() {
        return mWidgetLeft;
    }

    public WidgetConfig getWidgetConfigLeft() {
        // Parses the stored JSON on each call, into the class named by the slot's current type.
        return WidgetConfig.createWidgetConfig(mWidgetLeft.getConfigClass(), mWidgetLeftConfig);
    }

    public Widgets getWidgetTypeRight() {
        return mWidgetRight;
    }

    public WidgetConfig getWidgetConfigRight() {
        return WidgetConfig.createWidgetConfig(mWidgetRight.getConfigClass(), mWidgetRightConfig);
    }

    public Widgets getWidgetTypeBottom() {
        return mWidgetBottom;
    }

    public WidgetConfig getWidgetConfigBottom() {
        return WidgetConfig.createWidgetConfig(mWidgetBottom.getConfigClass(), mWidgetBottomConfig);
    }

    public Widgets getWidgetType(Position position) {
        final Widgets widget;
        // A null position throws NullPointerException at the switch. The default branch is reached
        // only if Position gains a constant with no case here.
        switch (position) {
            case LEFT:
                widget = mWidgetLeft;
                break;
            case RIGHT:
                widget = mWidgetRight;
                break;
            case BOTTOM:
                widget = mWidgetBottom;
                break;
            default:
                throw new AssertionError("Unknown position: " + position);
        }
        return widget;
    }

    /**
     * The specified widget class has to match the current widget class.
     *
     * @param position the position to get the widget config for.
     * @param widgetConfigClass the config class, has to match current widget type.
     * @param <T> The config type.
     * @return the widget config at the given position.
     */
    public <T extends WidgetConfig> T getWidgetConfig(
            Position position, Class<T> widgetConfigClass) {

        final Class<? extends WidgetConfig> tempConfigClass;
        final String configString;
        switch (position) {
            case LEFT:
                tempConfigClass = mWidgetLeft.getConfigClass();
                configString = mWidgetLeftConfig;
                break;
            case RIGHT:
                tempConfigClass = mWidgetRight.getConfigClass();
                configString = mWidgetRightConfig;
                break;
            case BOTTOM:
                tempConfigClass = mWidgetBottom.getConfigClass();
                configString = mWidgetBottomConfig;
                break;
            default:
                throw new AssertionError("Unknown position: " + position);
        }

        // For example, with BOTTOM set to STEPS, requesting BasicConfig.class returns a parsed
        // config, while WorldClockConfig.class throws. This lets callers get a typed result
        // without casting, but only when they already know the slot's config class.
        if (!widgetConfigClass.equals(tempConfigClass)) {
            throw new IllegalArgumentException("Requested config and current config must match. " +
                    "Requested: " + widgetConfigClass.getSimpleName() + " " +
                    "Config: " + tempConfigClass.getSimpleName());
        }

        return WidgetConfig.createWidgetConfig(widgetConfigClass, configString);
    }

    /**
     * Returns the config without a class check, typed as the base WidgetConfig, by delegating to
     * the slot's own getter. Use this when the caller does not know the slot's config class.
     */
    public WidgetConfig getWidgetConfig(Position position) {
        WidgetConfig widgetConfig;
        switch (position) {
            case LEFT:
                widgetConfig = getWidgetConfigLeft();
                break;
            case RIGHT:
                widgetConfig = getWidgetConfigRight();
                break;
            case BOTTOM:
                widgetConfig = getWidgetConfigBottom();
                break;
            default:
                throw new AssertionError("Unknown position: " + position);
        }
        return widgetConfig;
    }

    @Override
    public void onConfigChanged(final DataMap config) {
        // Every read uses the current field as its default, so keys that are missing, null, or
        // hold a name that is not a constant leave that setting unchanged. Widget keys join the
        // enum's simple name with a suffix; for example, "Widgets" plus "_Bottom" gives
        // "Widgets_Bottom". The type and the config string for a slot are read separately.
        mBackground = valueOf(Background.class, "", config, mBackground.name());
        mStyle = valueOf(Style.class, "", config, mStyle.name());
        mHands = valueOf(Hands.class, "", config, mHands.name());
        mTimeMarkers = valueOf(TimeMarkers.class, "", config, mTimeMarkers.name());
        mAccentColor = valueOf(AccentColor.class, "", config, mAccentColor.name());
        mWidgetLeft = valueOf(Widgets.class, "_Left", config, mWidgetLeft.name());
        mWidgetLeftConfig = getStringFromDataMap(config, WIDGET_CONFIG_LEFT_KEY, mWidgetLeftConfig);
        mWidgetRight = valueOf(Widgets.class, "_Right", config, mWidgetRight.name());
        mWidgetRightConfig = getStringFromDataMap(config, WIDGET_CONFIG_RIGHT_KEY, mWidgetRightConfig);
        mWidgetBottom = valueOf(Widgets.class, "_Bottom", config, mWidgetBottom.name());
        mWidgetBottomConfig = getStringFromDataMap(config, WIDGET_CONFIG_BOTTOM_KEY, mWidgetBottomConfig);
    }

    @Override
    public Bundle getAsBundle() {
        // Uses the same map that persistConfig writes, so the bundle keys match the stored keys.
        return getConfigAsDataMap().toBundle();
    }

    private void persistConfig() {
        persistDataMap(getConfigAsDataMap());
    }

    private DataMap getConfigAsDataMap() {
        final DataMap dataMap = new DataMap();
        // Each key must stay identical to the one read in onConfigChanged. Keys come from
        // getSimpleName, so renaming an enum type moves its key, and values stored under the old
        // key are no longer read.
        dataMap.putString(Background.class.getSimpleName(), mBackground.name());
        dataMap.putString(Style.class.getSimpleName(), mStyle.name());
        dataMap.putString(Hands.class.getSimpleName(), mHands.name());
        dataMap.putString(TimeMarkers.class.getSimpleName(), mTimeMarkers.name());
        dataMap.putString(AccentColor.class.getSimpleName(), mAccentColor.name());
        dataMap.putString(Widgets.class.getSimpleName() + "_Left", mWidgetLeft.name());
        dataMap.putString(WIDGET_CONFIG_LEFT_KEY, mWidgetLeftConfig);
        dataMap.putString(Widgets.class.getSimpleName() + "_Right", mWidgetRight.name());
        dataMap.putString(WIDGET_CONFIG_RIGHT_KEY, mWidgetRightConfig);
        dataMap.putString(Widgets.class.getSimpleName() + "_Bottom", mWidgetBottom.name());
        dataMap.putString(WIDGET_CONFIG_BOTTOM_KEY, mWidgetBottomConfig);
        return dataMap;
    }

    /**
     * The selectable watch face backgrounds.
     */
    public enum Background {
        DARK,
        LIGHT
    }

    /**
     * The three selectable watch face styles.
     */
    public enum Style {
        PLAIN,
        PATTERN,
        METALLIC
    }

    /**
     * The three selectable watch face styles for the hands.
     */
    public enum Hands {
        MECHANIC,
        ROUNDED,
        SOFT
    }

    /**
     * The selectable watch face time markers styles.
     */
    public enum TimeMarkers {
        REGULAR,
        LONG_THIN,
        HOURS,
        DOTS,
        DIGITS,
        TRIANGLES
    }

    /**
     * The selectable watch face accent colors.
     */
    public enum AccentColor {
        /**
         * Each constant carries a packed ARGB color int. Every value here has 0xFF in the top
         * byte, so each color is fully opaque.
         */
        GREEN(0xFF2DAB66),
        YELLOW(0xFFFCEA0D),
        BLUE(0xFF009EE2),
        TURQUOISE(0xFF3BB7B7),
        PURPLE(0xFF4A2A71),
        RED(0xFFFF3333),
        PINK(0xFFE6358C),
        ORANGE(0xFFFF5B09),
        GREY(0xFF60727A);

        /**
         * Set once in the constructor and returned by getColor. The color is not written to the
         * DataMap; only the constant name is stored.
         */
        private final int mColor;

        AccentColor(int color) {
            mColor = color;
        }

        public int getColor() {
            return mColor;
        }
    }

    /**
     * Some indicators are static and others can be customized to show other types of views.
     */
    public enum Widgets {
        /**
         * Each constant fixes the WidgetConfig class that setters and getWidgetConfig require for
         * its slot. DIGITAL_TIME and WORLD_CLOCK both use WorldClockConfig, and the rest use
         * BasicConfig. Values are stored by constant name, so renaming a constant makes older
         * stored names fall back to the current value.
         */
        DATE(WidgetConfig.BasicConfig.class),
        WORLD_CLOCK(WidgetConfig.WorldClockConfig.class),
        STEPS(WidgetConfig.BasicConfig.class),
        WEEK_NUMBER(WidgetConfig.BasicConfig.class),
        COMPASS(WidgetConfig.BasicConfig.class),
        CALENDAR(WidgetConfig.BasicConfig.class),
        DIGITAL_TIME(WidgetConfig.WorldClockConfig.class);

        private final Class<? extends WidgetConfig> mClazz;

        Widgets(final Class<? extends WidgetConfig> clazz) {
            mClazz = clazz;
        }

        /**
         * Returns false for every constant.
         */
        public boolean isWidgetDisabled() {
            return false;
        }

        public Class<? extends WidgetConfig> getConfigClass() {
            return mClazz;
        }
    }

    /**
     * Identifies the three slots for getWidgetType and both getWidgetConfig overloads.
     */
    public enum Position {
        LEFT,
        RIGHT,
        BOTTOM
    }
}
