package com.velnenor.wearable.configuration.watchfaces.active;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;
import com.velnenor.wearable.configuration.widgets.config.WorldClockConfig;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

public class ActiveConf extends AbstractConfiguration {
    public static final String TAG = ActiveConf.class.getSimpleName();

    private static final String PATH = "/watch_face_config/ActiveWatchFace";
    private static final String WIDGET_CONFIG_MIDDLE_KEY = "WidgetConfigMiddle";
    private static final String WIDGET_CONFIG_LEFT_KEY = "WidgetConfigLeft";
    private static final String WIDGET_CONFIG_RIGHT_KEY = "WidgetConfigRight";

    private Background mBackground = Background.DARK;
    private Style mStyle = Style.PLAIN;
    private DigitsStyle mDigitsStyle = DigitsStyle.REGULAR;

    private Widgets mWidgetMiddle = Widgets.ONE_ROW_DATE;
    /**
     * The default JSON matches the default widgets, which all use BasicConfig. A new default
     * widget with another config class needs matching JSON here.
     */
    private String mWidgetMiddleConfig = "{\"mHidden\":false}";
    private Widgets mWidgetLeft = Widgets.WEEK_NUMBER;
    private String mWidgetLeftConfig = "{\"mHidden\":false}";
    private Widgets mWidgetRight = Widgets.STEPS;
    private String mWidgetRightConfig = "{\"mHidden\":false}";

    /**
     * @param context The context in the application.
     */
    public ActiveConf(Context context) {
        this(context, null);
    }

    /**
     * @param context The context in the watch face.
     * @param wdlClient The WDL client used as communicator for the connection (phone) of this
     * watch.
     */
    public ActiveConf(Context context, WDLClient wdlClient) {
        super(context, wdlClient, PATH);
    }

    /**
     * @param context The context in the watch face.
     * @param wdlClient The WDL client used as communicator for the connection (phone) of this
     * watch.
     * @param defaultConfig The default config.
     */
    public ActiveConf(Context context, WDLClient wdlClient, DataMap defaultConfig) {
        super(context, wdlClient, PATH);
        // Applies the default map through the same path as a remote change, so any key missing
        // from it keeps the field initialisers above.
        onConfigChanged(defaultConfig, PATH);
    }

    /**
     * Set the background for the WDL watch face. This will set and persist the watch face design.
     *
     * @param b The background.
     */
    public void setBackground(Background b) {
        // A null background is not rejected here, but it makes persistConfig throw when name() is
        // called.
        mBackground = b;
        persistConfig();
        notifyListener();
    }

    /**
     * @return The set background.
     */
    public Background getBackground() {
        return mBackground;
    }

    /**
     * Set the style for the WDL watch face. This will set and persist the watch face design.
     *
     * @param style The style.
     */
    public void setStyle(Style style) {
        mStyle = style;
        persistConfig();
        notifyListener();
    }

    /**
     * @return The set style.
     */
    public Style getStyle() {
        return mStyle;
    }

    /**
     * Set the digits style for the WDL watch face. This will set and persist the watch face design.
     *
     * @param digitsStyle The digits style.
     */
    public void setDigitsStyle(DigitsStyle digitsStyle) {
        // Only the digits style is null-checked here. A null value stored by another setter would
        // make name() throw later in getConfigAsDataMap.
        if (digitsStyle == null) {
            throw new NullPointerException("Cannot set a null style for digits.");
        }
        mDigitsStyle = digitsStyle;
        persistConfig();
        notifyListener();
    }

    /**
     * @return The set digits style.
     */
    public DigitsStyle getDigitStyle() {
        return mDigitsStyle;
    }

    /**
     * Sets a new middle widget.
     *
     * @param widget The type of the widget.
     * @param widgetConfig The config object to use for the widget.
     */
    public void setWidgetMiddle(Widgets widget, WidgetConfig widgetConfig) {
        // Rejects a config whose runtime class is not exactly the widget's config class; a
        // subclass does not match. Both arguments must be non-null, or this line throws a
        // NullPointerException.
        if (!widgetConfig.getClass().equals(widget.getConfigClass())) {
            throw new IllegalArgumentException("Widget and widget config must match");
        }
        // The type and JSON are only replaced after the check passes, so a rejected call leaves
        // both as they were and persists nothing.
        mWidgetMiddle = widget;
        mWidgetMiddleConfig = widgetConfig.getConfigAsJson();

        // The config is persisted before listeners are notified. Each setter persists the whole
        // map, not just the field it changed.
        persistConfig();
        notifyListener();
    }

    /**
     * Sets a new left widget.
     *
     * @param widget The type of the widget.
     * @param widgetConfig The config object to use for the widget.
     */
    public void setWidgetLeft(Widgets widget, WidgetConfig widgetConfig) {
        // Rejects a config whose runtime class is not exactly the widget's config class, the same
        // rule as in setWidgetMiddle.
        if (!widgetConfig.getClass().equals(widget.getConfigClass())) {
            throw new IllegalArgumentException("Widget and widget config must match");
        }
        mWidgetLeft = widget;
        mWidgetLeftConfig = widgetConfig.getConfigAsJson();

        persistConfig();
        notifyListener();
    }

    /**
     * Sets a new right widget.
     *
     * @param widget The type of the widget.
     * @param widgetConfig The config object to use for the widget.
     */
    public void setWidgetRight(Widgets widget, WidgetConfig widgetConfig) {
        // Rejects a config whose runtime class is not exactly the widget's config class, the same
        // rule as in setWidgetMiddle.
        if (!widgetConfig.getClass().equals(widget.getConfigClass())) {
            throw new IllegalArgumentException("Widget and widget config must match");
        }
        mWidgetRight = widget;
        mWidgetRightConfig = widgetConfig.getConfigAsJson();

        persistConfig();
        notifyListener();
    }

    /**
     * @return The middle widget.
     */
    public Widgets getWidgetTypeMiddle() {
        return mWidgetMiddle;
    }

    /**
     * @return The middle widget config.
     */
    public WidgetConfig getWidgetConfigMiddle() {
        // Builds a new config object from the stored JSON on every call, so changing the returned
        // object has no effect until it is passed back to setWidgetMiddle.
        return WidgetConfig.createWidgetConfig(
                mWidgetMiddle.getConfigClass(),
                mWidgetMiddleConfig);
    }

    /**
     * @return The left widget.
     */
    public Widgets getWidgetTypeLeft() {
        return mWidgetLeft;
    }

    /**
     * @return The left widget config.
     */
    public WidgetConfig getWidgetConfigLeft() {
        return WidgetConfig.createWidgetConfig(
                mWidgetLeft.getConfigClass(),
                mWidgetLeftConfig);
    }

    /**
     * @return The right widget.
     */
    public Widgets getWidgetTypeRight() {
        return mWidgetRight;
    }

    /**
     * @return The right widget config.
     */
    public WidgetConfig getWidgetConfigRight() {
        return WidgetConfig.createWidgetConfig(
                mWidgetRight.getConfigClass(),
                mWidgetRightConfig);
    }

    /**
     * Returns the widget type shown at the given position. A null position throws a
     * NullPointerException at the switch.
     */
    public Widgets getWidgetType(Position position) {
        switch (position) {
            case MIDDLE:
                return mWidgetMiddle;
            case LEFT:
                return mWidgetLeft;
            case RIGHT:
                return mWidgetRight;
            default:
                throw new AssertionError("Unknown position: " + position);
        }
    }

    /**
     * Retrieves the concrete instance of the generic WidgetConfig object based on the request
     * info.
     * @param <T> Type that extends WidgetConfig, it can only be used to cast the returned
     * WidgetConfig type to that extending type.
     * @param position Position of the widget.
     * @param requestedWidgetConfigClass Extending WidgetConfig class.
     * @return All info from the WidgetConfig side needed for serialization. This does never return
     * an actual instance of the initial WidgetConfig class so use the concrete class that was used
     * as dynamic type.
     * @throws NullPointerException if a null value is used for the enum which the getWidgetType
     * method indicates.
     * @throws IllegalArgumentException if the enum and concrete WidgetConfig class do not match.
     */
    public <T extends WidgetConfig> T getWidgetConfig(Position position,
            Class<T> requestedWidgetConfigClass) {
        // Resolve the config class defined for the specified widget position.
        Class<? extends WidgetConfig> tempConfigClass = null;
        String configString = "";
        switch (position) {
            case MIDDLE:
                tempConfigClass = mWidgetMiddle.getConfigClass();
                configString = mWidgetMiddleConfig;
                break;
            case LEFT:
                tempConfigClass = mWidgetLeft.getConfigClass();
                configString = mWidgetLeftConfig;
                break;
            case RIGHT:
                tempConfigClass = mWidgetRight.getConfigClass();
                configString = mWidgetRightConfig;
                break;
            default:
                throw new AssertionError("Unknown position: " + position);
        }

        // Exact class equality is required. For example, asking for BasicConfig while the slot
        // holds WORLD_CLOCK, which uses WorldClockConfig, throws an IllegalArgumentException.
        if (!requestedWidgetConfigClass.equals(tempConfigClass)) {
            String errMsg = "Requested config and current config must match. "
                    + "Requested: " + requestedWidgetConfigClass.getSimpleName()
                    + " Config: " + tempConfigClass.getSimpleName();
            throw new IllegalArgumentException(errMsg);
        }
        return WidgetConfig.createWidgetConfig(requestedWidgetConfigClass, configString);
    }

    @Override
    protected void onConfigChanged(DataMap config, String path) {
        // Changes for other paths are ignored, so this instance only reflects its own watch face.
        // Each read passes the current value as the fallback, so a key missing from the map leaves
        // that field unchanged.
        if (PATH.equals(path)) {
            mBackground = valueOf(Background.class, "", config, mBackground.name());
            mStyle = valueOf(Style.class, "", config, mStyle.name());
            mDigitsStyle = valueOf(DigitsStyle.class, "", config, mDigitsStyle.name());

            // The suffix must match the one appended in getConfigAsDataMap. A widget type and its
            // JSON are read independently, so a map carrying only one of them can pair a new type
            // with the old JSON.
            mWidgetMiddle = valueOf(Widgets.class, "_Middle", config, mWidgetMiddle.name());
            mWidgetMiddleConfig = getStringFromDataMap(config, WIDGET_CONFIG_MIDDLE_KEY,
                    mWidgetMiddleConfig);

            mWidgetLeft = valueOf(Widgets.class, "_Left", config, mWidgetLeft.name());
            mWidgetLeftConfig = getStringFromDataMap(config, WIDGET_CONFIG_LEFT_KEY,
                    mWidgetLeftConfig);

            mWidgetRight = valueOf(Widgets.class, "_Right", config, mWidgetRight.name());
            mWidgetRightConfig = getStringFromDataMap(config, WIDGET_CONFIG_RIGHT_KEY,
                    mWidgetRightConfig);
        }
    }

    @Override
    public Bundle getAsBundle() {
        // The bundle holds the same keys and values that persistConfig writes.
        return getConfigAsDataMap().toBundle();
    }

    private void persistConfig() {
        persistDataMap(getConfigAsDataMap(), PATH);
    }

    /**
     * Keys are the enum simple names, with "_Middle", "_Left" or "_Right" appended for the widget
     * types. onConfigChanged reads with the same suffixes, so renaming an enum type or a suffix
     * changes the stored key, and values saved under the old key are no longer read.
     */
    private DataMap getConfigAsDataMap() {
        DataMap config = new DataMap();
        config.putString(Background.class.getSimpleName(), mBackground.name());
        config.putString(Style.class.getSimpleName(), mStyle.name());
        config.putString(DigitsStyle.class.getSimpleName(), mDigitsStyle.name());

        config.putString(Widgets.class.getSimpleName() + "_Middle", mWidgetMiddle.name());
        config.putString(WIDGET_CONFIG_MIDDLE_KEY, mWidgetMiddleConfig);
        config.putString(Widgets.class.getSimpleName() + "_Left", mWidgetLeft.name());
        config.putString(WIDGET_CONFIG_LEFT_KEY, mWidgetLeftConfig);
        config.putString(Widgets.class.getSimpleName() + "_Right", mWidgetRight.name());
        config.putString(WIDGET_CONFIG_RIGHT_KEY, mWidgetRightConfig);
        return config;
    }

    public enum Background {
        DARK, LIGHT
    }

    public enum Style {
        PLAIN, PATTERN, CARBON, SOLID
    }

    public enum DigitsStyle {
        REGULAR, BOLD
    }

    /**
     * Each widget type fixes the WidgetConfig class its JSON is parsed into. The constant names
     * are stored as strings, so renaming one breaks reading values saved under the old name.
     */
    public enum Widgets {
        ONE_ROW_DATE(WidgetConfig.BasicConfig.class),
        STEPS(WidgetConfig.BasicConfig.class),
        WEEK_NUMBER(WidgetConfig.BasicConfig.class),
        WORLD_CLOCK(WorldClockConfig.class),
        COMPASS(WidgetConfig.BasicConfig.class),
        WATCH_BATTERY_LEVEL(WidgetConfig.BasicConfig.class);

        private final Class<? extends WidgetConfig> mClazz;

        private Widgets(Class<? extends WidgetConfig> clazz) {
            mClazz = clazz;
        }

        public Class<? extends WidgetConfig> getConfigClass() {
            return mClazz;
        }

        /**
         * This returns false for every widget type.
         */
        public boolean isWidgetDisabled() {
            return false;
        }
    }

    public enum Position {
        MIDDLE, LEFT, RIGHT
    }

}
