/*
 * Holds the settings of one watch face: background, pattern style, hands, time markers, accent
 * colour and two widget slots. It keeps them in step with a DataMap stored under one fixed path.
 * Each setter changes its field, writes the whole configuration through persistConfig and then
 * notifies the listener, so listeners see values that have already been handed off for storage.
 * Incoming maps reach onConfigChanged, which reads only maps for this path and passes each field's
 * current value as the fallback. Each widget slot is a pair of an enum type and a JSON string, and
 * the setters check that the two match before storing.
 */
package com.velnenor.wearable.configuration.watchfaces.modern;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;
import com.velnenor.wearable.configuration.widgets.config.WorldClockConfig;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

public class ModernConf extends AbstractConfiguration {

    public static final String TAG = ModernConf.class.getSimpleName();

    /**
     * This path is used both when persisting and as the filter in onConfigChanged, so changing it
     * orphans previously stored settings.
     */
    private static final String PATH = "/watch_face_config/ModernWatchFace";
    /**
     * The JSON of each slot uses these fixed keys, while the slot's widget type is stored under
     * the Widgets simple name plus a suffix.
     */
    private static final String WIDGET_CONFIG_RIGHT_KEY = "WidgetConfigRight";
    private static final String WIDGET_CONFIG_BOTTOM_LEFT_KEY = "WidgetConfigBottomLeft";

    private Background mBackground;
    private Style mStyle;
    private Hands mHands;
    private TimeMarkers mTimeMarkers;
    private AccentColor mAccentColor;
    /**
     * Each slot's JSON string must be readable by the config class of the enum stored beside it,
     * because the getters rebuild the config object from the pair.
     */
    private Widgets mWidgetRight;
    private String mWidgetRightConfig;
    private Widgets mWidgetBottomLeft;
    private String mWidgetBottomLeftConfig;

    public enum Position {
        BOTTOM_LEFT,
        RIGHT
    }

    /**
     * Colours are ARGB ints with a full-opacity alpha byte of 0xFF.
     */
    public enum Background {
        BLUE(0xFF40667E),
        GREEN(0xFF49754F),
        RED(0xFFAF4949),
        GRAY(0xFF565A5F);
        private final int mColor;

        Background(int color) {
            mColor = color;
        }

        public int getColor() {
            return mColor;
        }
    }

    public enum Style {
        KOI,
        WAVES,
        CIRCLES,
        HEX
    }

    public enum Hands {
        ROUND,
        HIGHLIGHT,
        SIMPLE,
        TIP
    }

    public enum TimeMarkers {
        REGULAR,
        LONG_THIN,
        SIMPLE,
        BOLD
    }

    public enum AccentColor {
        GREEN(0xFF73FBAD),
        YELLOW(0xFFE1FB73),
        BLUE(0xFF49D6FF),
        TURQUOISE(0xFF64FDFF),
        PURPLE(0xFFD267FF),
        RED(0xFFFF5D5D),
        PINK(0xFFFD64FF),
        ORANGE(0xFFFFC600),
        GREY(0xFFC3D8DD);

        private final int mColor;

        public int getColor() {
            return mColor;
        }

        AccentColor(int color) {
            mColor = color;
        }
    }

    /**
     * Maps each widget type to the config class it accepts. WORLD_CLOCK and DIGITAL_TIME share
     * WorldClockConfig, so the class check in the setters cannot tell those two apart.
     */
    public enum Widgets {
        DAY_MIXED(WidgetConfig.BasicConfig.class),
        WORLD_CLOCK(WorldClockConfig.class),
        DIGITAL_TIME(WorldClockConfig.class),
        COMPASS(WidgetConfig.BasicConfig.class),
        STEPS(WidgetConfig.BasicConfig.class),
        DATE(WidgetConfig.BasicConfig.class),
        WEEK_NUMBER(WidgetConfig.BasicConfig.class),
        WATCH_BATTERY_LEVEL(WidgetConfig.BasicConfig.class);

        private final Class<? extends WidgetConfig> mClazz;

        Widgets(Class<? extends WidgetConfig> clazz) {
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


    public ModernConf(Context context) {
        this(context, null);
    }

    public ModernConf(Context context, WDLClient client) {
        super(context, client, PATH);
        mBackground = Background.BLUE;
        mStyle = Style.HEX;
        mHands = Hands.ROUND;
        mTimeMarkers = TimeMarkers.BOLD;
        mAccentColor = AccentColor.GREEN;
        mWidgetRight = Widgets.DAY_MIXED;
        // Default JSON for a visible widget with the basic config shape. It must stay parsable by
        // DAY_MIXED's config class.
        mWidgetRightConfig = "{\"mHidden\":false}";
        mWidgetBottomLeft = Widgets.STEPS;
        mWidgetBottomLeftConfig = "{\"mHidden\":false}";
    }

    /**
     * Passing PATH lets the path check in onConfigChanged accept the supplied map. Each field read
     * there falls back to the built-in default just set.
     */
    public ModernConf(Context context, WDLClient client, DataMap defaultConfig) {
        this(context, client);
        // Apply the supplied defaults over the built-in ones
        onConfigChanged(defaultConfig, PATH);
    }

    public void setBackground(Background background) {
        mBackground = background;
        // Persisting comes before notifying, and every setter repeats this order.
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

    public void setAccentColor(AccentColor color) {
        mAccentColor = color;
        persistConfig();
        notifyListener();
    }

    public AccentColor getAccentColor() {
        return mAccentColor;
    }

    public void setWidgetRight(Widgets widget, WidgetConfig widgetConfig) {
        // This uses exact class equality, so a subclass of the expected config class is rejected.
        // A null widgetConfig fails with a NullPointerException. For example, WORLD_CLOCK with a
        // BasicConfig throws here.
        if (!widgetConfig.getClass().equals(widget.mClazz)) {
            throw new IllegalArgumentException("Widget and widget config must match");
        }
        mWidgetRight = widget;
        // Only a JSON snapshot is kept. Later changes to the passed object have no effect unless
        // it is set again.
        mWidgetRightConfig = widgetConfig.getConfigAsJson();

        persistConfig();
        notifyListener();
    }

    public void setWidgetBottomLeft(Widgets widget, WidgetConfig widgetConfig) {
        if (!widgetConfig.getClass().equals(widget.mClazz)) {
            throw new IllegalArgumentException("Widget and widget config must match");
        }
        mWidgetBottomLeft = widget;
        mWidgetBottomLeftConfig = widgetConfig.getConfigAsJson();

        persistConfig();
        notifyListener();
    }

    public Widgets getWidgetTypeRight() {
        return mWidgetRight;
    }

    /**
     * A new object is built from the stored JSON on every call. Editing it changes nothing stored
     * until it is passed back to setWidgetRight.
     */
    public WidgetConfig getWidgetConfigRight() {
        return WidgetConfig.createWidgetConfig(
                mWidgetRight.getConfigClass(),
                mWidgetRightConfig);
    }

    public Widgets getWidgetTypeBottomLeft() {
        return mWidgetBottomLeft;
    }

    public WidgetConfig getWidgetConfigBottomLeft() {
        return WidgetConfig.createWidgetConfig(
                mWidgetBottomLeft.getConfigClass(),
                mWidgetBottomLeftConfig);
    }


    /**
     * A null position throws a NullPointerException at the switch before any case is chosen.
     */
    public Widgets getWidgetType(Position position) {
        switch (position) {
            case RIGHT:
                return mWidgetRight;
            case BOTTOM_LEFT:
                return mWidgetBottomLeft;
            default:
                throw new AssertionError("Unknown position: " + position);
        }
    }

    /**
     * The slot's current config class is resolved first and must equal the requested class
     * exactly. For example, if RIGHT holds DAY_MIXED, its class is BasicConfig, so requesting
     * WorldClockConfig throws IllegalArgumentException instead of parsing the wrong shape.
     */
    public <T extends WidgetConfig> T getWidgetConfig(Position position, Class<T> requestedWidgetConfigClass) {
        Class<? extends WidgetConfig> tempConfigClass;
        String configString;
        switch (position) {
            case RIGHT:
                tempConfigClass = mWidgetRight.getConfigClass();
                configString = mWidgetRightConfig;
                break;
            case BOTTOM_LEFT:
                tempConfigClass = mWidgetBottomLeft.getConfigClass();
                configString = mWidgetBottomLeftConfig;
                break;
            default:
                throw new AssertionError("Unknown position: " + position);
        }
        if (!requestedWidgetConfigClass.equals(tempConfigClass)) {
            throw new IllegalArgumentException(
                    "Requested config and current config must match. Requested: "
                            + requestedWidgetConfigClass.getSimpleName() + " Config: " + tempConfigClass.getSimpleName());
        }
        return WidgetConfig.<T>createWidgetConfig(requestedWidgetConfigClass, configString);
    }

    @Override
    protected void onConfigChanged(DataMap config, String path) {
        // Maps for other paths are ignored, which leaves every field unchanged.
        if (PATH.equals(path)) {
            // An empty suffix means the key is just the enum's simple name, matching what
            // getConfigAsDataMap writes, such as "Background".
            mBackground = valueOf(Background.class, "", config, mBackground.name());
            mStyle = valueOf(Style.class, "", config, mStyle.name());
            mHands = valueOf(Hands.class, "", config, mHands.name());
            mTimeMarkers = valueOf(TimeMarkers.class, "", config, mTimeMarkers.name());
            mAccentColor = valueOf(AccentColor.class, "", config, mAccentColor.name());

            // The suffix must mirror the key written in getConfigAsDataMap, "Widgets_Right", or
            // the right slot would never update from incoming maps.
            mWidgetRight = valueOf(Widgets.class, "_Right", config, mWidgetRight.name());
            mWidgetRightConfig = getStringFromDataMap(config, WIDGET_CONFIG_RIGHT_KEY, mWidgetRightConfig);

            mWidgetBottomLeft = valueOf(Widgets.class, "_BottomLeft", config, mWidgetBottomLeft.name());
            mWidgetBottomLeftConfig = getStringFromDataMap(config, WIDGET_CONFIG_BOTTOM_LEFT_KEY, mWidgetBottomLeftConfig);
        }
    }

    @Override
    public Bundle getAsBundle() {
        // The bundle comes from the same map that is persisted, so both carry identical keys and
        // values.
        return getConfigAsDataMap().toBundle();
    }

    private void persistConfig() {
        // Every change writes the complete set of nine entries, not only the field that changed.
        persistDataMap(getConfigAsDataMap(), PATH);
    }

    /**
     * Enums are stored by constant name, so renaming a constant stops older stored values from
     * being read back.
     */
    private DataMap getConfigAsDataMap() {
        DataMap config = new DataMap();
        config.putString(Background.class.getSimpleName(), mBackground.name());
        config.putString(Style.class.getSimpleName(), mStyle.name());
        config.putString(Hands.class.getSimpleName(), mHands.name());
        config.putString(TimeMarkers.class.getSimpleName(), mTimeMarkers.name());
        config.putString(AccentColor.class.getSimpleName(), mAccentColor.name());

        config.putString(Widgets.class.getSimpleName() + "_Right", mWidgetRight.name());
        config.putString(WIDGET_CONFIG_RIGHT_KEY, mWidgetRightConfig);

        config.putString(Widgets.class.getSimpleName() + "_BottomLeft", mWidgetBottomLeft.name());
        config.putString(WIDGET_CONFIG_BOTTOM_LEFT_KEY, mWidgetBottomLeftConfig);
        return config;
    }
}
