/*
 * Holds the chronograph watch face settings: five appearance choices, plus a widget type and its
 * JSON configuration for each of three dial positions. Every setter updates its field, writes the
 * whole settings set to PATH through persistDataMap, then calls notifyListener. Incoming data maps
 * are read back in onConfigChanged only when their path equals PATH. getConfigAsDataMap and
 * onConfigChanged must use matching keys, since one writes what the other reads. Widget
 * configuration is stored only as JSON text and is rebuilt into a WidgetConfig object whenever it
 * is read.
 */
package com.velnenor.wearable.configuration.watchfaces.chronograph;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;
import com.velnenor.wearable.configuration.widgets.config.CalendarConfig;
import com.velnenor.wearable.configuration.widgets.config.WorldClockConfig;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

public class ChronographConf extends AbstractConfiguration {

    public static final String TAG = ChronographConf.class.getSimpleName();

    /**
     * Used both as the path that persistConfig writes to and as the filter in onConfigChanged, so
     * changing it changes where settings are stored and which updates are accepted.
     */
    private static final String PATH = "/watch_face_config/HeroWatchFace";

    /**
     * These defaults hold until a setter or onConfigChanged replaces them.
     */
    private Background mBackground = Background.DARK;
    private Style mStyle = Style.PLAIN;
    private Hands mHands = Hands.MECHANIC;
    private TimeMarkers mTimeMarkers = TimeMarkers.REGULAR;
    private AccentColor mAccentColor = AccentColor.GREEN;
    private Widgets mWidgetLeft = Widgets.WEEK_NUMBER;
    /**
     * Each widget config string is JSON that WidgetConfig.createWidgetConfig parses against the
     * config class of the widget in the same slot.
     */
    private String mWidgetLeftConfig = "{\"mHidden\":false}";
    private Widgets mWidgetRight = Widgets.DATE;
    private String mWidgetRightConfig = "{\"mHidden\":false}";
    private Widgets mWidgetBottom = Widgets.STEPS;
    private String mWidgetBottomConfig = "{\"mHidden\":false}";

    /**
     * @param context The current context.
     * @param wdlClient A {@link com.velnenor.wearable.watchfacefwk.configuration.WDLClient}
     */
    public ChronographConf(Context context, WDLClient wdlClient) {
        super(context, wdlClient, PATH);
    }

    /**
     * Passing PATH to onConfigChanged makes its path check succeed, so every field found in
     * defaultConfig overwrites the field defaults above.
     */
    public ChronographConf(Context context, WDLClient wdlClient, DataMap defaultConfig) {
        super(context, wdlClient, PATH);
        onConfigChanged(defaultConfig, PATH);
    }

    /**
     * @param context The current context.
     */
    public ChronographConf(Context context) {
        this(context, null);
    }

    /**
     * The field is assigned before persistConfig because getConfigAsDataMap reads the fields, so
     * the new value is what gets stored and what listeners see.
     */
    public void setBackground(Background background) {
        mBackground = background;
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

    /**
     * The match check runs before any field changes, so a mismatched pair throws and leaves the
     * old widget and config in place. A null widgetConfig fails inside the check when getClass is
     * called on it.
     */
    public void setWidgetLeft(Widgets widget, WidgetConfig widgetConfig) {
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

    /**
     * Exact class equality is required, so a subclass of the expected config class is rejected.
     * For example, CALENDAR expects CalendarConfig, so passing a BasicConfig throws.
     */
    private static void checkWidgetAndWidgetConfigMatch(Widgets widget, WidgetConfig widgetConfig) {
        if (!widgetConfig.getClass().equals(widget.getConfigClass())) {
            throw new IllegalArgumentException("Widget and widget config must match. Widget: " + widget.toString()
                    + " WidgetConfig: " + widgetConfig.getClass().getSimpleName());
        }
    }

    public Widgets getWidgetTypeLeft() {
        return mWidgetLeft;
    }

    /**
     * mWidgetLeftConfig changes only through setWidgetLeft or onConfigChanged, so edits made to
     * the returned object are stored only once it is passed back to setWidgetLeft.
     */
    public WidgetConfig getWidgetConfigLeft() {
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

    /**
     * This maps a position to the widget type shown there.
     */
    public Widgets getWidgetType(Position position) {
        Widgets widget;
        // A null position throws NullPointerException when the enum switch runs. The default
        // branch is reached only if Position gains a constant that this switch lacks.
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
     * Resolves the slot's expected config class first and compares it with the requested class, so
     * the generic cast cannot produce the wrong type. For example, with the default WEEK_NUMBER on
     * LEFT, the expected class is BasicConfig, and requesting CalendarConfig throws
     * IllegalArgumentException.
     */
    public <T extends WidgetConfig> T getWidgetConfig(Position position,
            Class<T> requestedWidgetConfigClass) {
        Class<? extends WidgetConfig> tempConfigClass;
        String configString;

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
        if (!requestedWidgetConfigClass.equals(tempConfigClass)) {
            throw new IllegalArgumentException("Requested config and current config must match."
                    + " Requested: " + requestedWidgetConfigClass.getSimpleName()
                    + " Config: " + tempConfigClass.getSimpleName());
        }
        return WidgetConfig.createWidgetConfig(requestedWidgetConfigClass, configString);
    }

    /**
     * Delegates to the per-slot getters, so the result is always parsed with the config class of
     * the slot's current widget type.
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
    protected void onConfigChanged(DataMap config, String path) {
        // Maps from other paths are ignored entirely, so no field changes for them.
        if (PATH.equals(path)) {
            // The empty suffix here and the "_Left", "_Right" and "_Bottom" suffixes below mirror
            // the key suffixes that getConfigAsDataMap appends. Each lookup is also handed the
            // field's current value.
            mBackground = valueOf(Background.class, "", config, mBackground.name());
            mStyle = valueOf(Style.class, "", config, mStyle.name());
            mHands = valueOf(Hands.class, "", config, mHands.name());
            mTimeMarkers = valueOf(TimeMarkers.class, "", config, mTimeMarkers.name());
            mAccentColor = valueOf(AccentColor.class, "", config,
                    mAccentColor.name());
            mWidgetLeft = valueOf(Widgets.class, "_Left", config, mWidgetLeft.name());
            // The current JSON string is passed as the last argument, in the same way as the enum
            // lookups above.
            mWidgetLeftConfig = getStringFromDataMap(config,
                    WIDGET_CONFIG_LEFT_KEY, mWidgetLeftConfig);
            mWidgetRight = valueOf(Widgets.class, "_Right", config, mWidgetRight.name());
            mWidgetRightConfig = getStringFromDataMap(config,
                    WIDGET_CONFIG_RIGHT_KEY, mWidgetRightConfig);
            mWidgetBottom = valueOf(Widgets.class, "_Bottom", config, mWidgetBottom.name());
            mWidgetBottomConfig = getStringFromDataMap(config,
                    WIDGET_CONFIG_BOTTOM_KEY, mWidgetBottomConfig);
        }
    }

    @Override
    public Bundle getAsBundle() {
        // Built from the same DataMap that persistConfig stores, so the bundle and the persisted
        // data carry identical keys and values.
        return getConfigAsDataMap().toBundle();
    }

    private void persistConfig() {
        persistDataMap(getConfigAsDataMap(), PATH);
    }

    private DataMap getConfigAsDataMap() {
        // Enum fields are stored by name() under keys built from the enum class's simple name, for
        // example "Background" or "Widgets_Left". Renaming an enum class or constant changes what
        // is written, and data stored under the old strings would no longer match.
        DataMap config = new DataMap();
        config.putString(Background.class.getSimpleName(), mBackground.name());
        config.putString(Style.class.getSimpleName(), mStyle.name());
        config.putString(Hands.class.getSimpleName(), mHands.name());
        config.putString(TimeMarkers.class.getSimpleName(), mTimeMarkers.name());
        config.putString(AccentColor.class.getSimpleName(), mAccentColor.name());
        config.putString(Widgets.class.getSimpleName() + "_Left", mWidgetLeft.name());
        config.putString(WIDGET_CONFIG_LEFT_KEY, mWidgetLeftConfig);
        config.putString(Widgets.class.getSimpleName() + "_Right", mWidgetRight.name());
        config.putString(WIDGET_CONFIG_RIGHT_KEY, mWidgetRightConfig);
        config.putString(Widgets.class.getSimpleName() + "_Bottom", mWidgetBottom.name());
        config.putString(WIDGET_CONFIG_BOTTOM_KEY, mWidgetBottomConfig);

        return config;
    }

    public enum Background {
        DARK, LIGHT
    }

    public enum Style {
        PLAIN, PATTERN, METALLIC, SOLID
    }

    public enum Hands {
        MECHANIC, ROUNDED, SOFT
    }

    public enum TimeMarkers {
        REGULAR, LONG_THIN, HOURS, DOTS, DIGITS, TRIANGLES
    }

    public enum AccentColor {

        /** Green theme color. */
        GREEN(-13784218),
        /** Yellow theme color. */
        YELLOW(-202227),
        /** Blue theme color. */
        BLUE(-16736542),
        /** Turquoise theme color. */
        TURQUOISE(-12863561),
        /** Purple theme color. */
        PURPLE(-11916687),
        /** Red theme color. */
        RED(-52429),
        /** Pink theme color. */
        PINK(-1690228),
        /** Orange theme color. */
        ORANGE(-42231),
        /** Grey theme color. */
        GREY(-10456454);

        /**
         * Set once from the constructor argument and returned unchanged by getColor.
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
     * Each constant binds the config class that the widget setters and getWidgetConfig compare
     * against. Several widgets share BasicConfig, and DIGITAL_TIME and WORLD_CLOCK share
     * WorldClockConfig. Because widgets are stored by name, reordering constants does not affect
     * stored data.
     */
    public enum Widgets {

        DATE(WidgetConfig.BasicConfig.class),
        WORLD_CLOCK(WorldClockConfig.class),
        STEPS(WidgetConfig.BasicConfig.class),
        WEEK_NUMBER(WidgetConfig.BasicConfig.class),
        COMPASS(WidgetConfig.BasicConfig.class),
        CALENDAR(CalendarConfig.class),
        DIGITAL_TIME(WorldClockConfig.class),
        WATCH_BATTERY_LEVEL(WidgetConfig.BasicConfig.class);

        private final Class<? extends WidgetConfig> mClazz;

        Widgets(Class<? extends WidgetConfig> clazz) {
            mClazz = clazz;
        }

        public Class<? extends WidgetConfig> getConfigClass() {
            return mClazz;
        }

        /**
         * Tells whether the widget is not intended to be used.
         *
         * @return true if widget should not be used (disabled).
         */
        public boolean isWidgetDisabled() {
            // Returns false for every constant as written.
            return false;
        }
    }

    public enum Position {
        LEFT, RIGHT, BOTTOM
    }

    /**
     * These keys are shared by getConfigAsDataMap for writing and onConfigChanged for reading the
     * per-slot JSON strings, so both sides stay consistent through these constants.
     */
    private static final String WIDGET_CONFIG_LEFT_KEY = "WidgetConfigLeft";
    private static final String WIDGET_CONFIG_RIGHT_KEY = "WidgetConfigRight";
    private static final String WIDGET_CONFIG_BOTTOM_KEY = "WidgetConfigBottom";
}
