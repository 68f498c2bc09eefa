/*
 * Holds the Active watch face settings: a background, a style, a digit style, and three widget
 * slots (middle, left, right). Each slot pairs a Widgets type with a JSON string for that widget's
 * config. Each setter changes one field, writes the whole state as a DataMap through
 * persistDataMap, then calls notifyListener. Incoming data goes the other way through
 * onConfigChanged, which reads the same keys that getConfigAsDataMap writes, so a persisted map
 * read back restores the same state. Widget configs are kept only as JSON and are rebuilt as
 * WidgetConfig objects when a getter asks for them.
 */
package com.velnenor.wearable.configuration;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;

/**
 * Class that contains the current configuration for the Active watch face.
 */
public class ActiveConf extends AbstractConfiguration {

    public static final String TAG = ActiveConf.class.getSimpleName();

    public static final String PATH = "/watch_face_config/ActiveWatchFace";
    public static final String WIDGET_CONFIG_LEFT_KEY = "WidgetConfigLeft";
    public static final String WIDGET_CONFIG_MIDDLE_KEY = "WidgetConfigMiddle";
    public static final String WIDGET_CONFIG_RIGHT_KEY = "WidgetConfigRight";

    /**
     * These initial values act as defaults until a valid value arrives. onConfigChanged falls back
     * to the current field for any key that is missing or holds an unknown name.
     */
    private Background mBackground = Background.DARK;
    private Style mStyle = Style.PLAIN;
    private DigitsStyle mDigitsStyle = DigitsStyle.REGULAR;
    private Widgets mWidgetMiddle = Widgets.ONE_ROW_DATE;
    /**
     * A slot's config is kept as the JSON string from getConfigAsJson, not as an object. This
     * initial JSON is used until a setter or a received map replaces it.
     */
    private String mWidgetMiddleConfig = "{\"mHidden\":false}";
    private Widgets mWidgetLeft = Widgets.WEEK_NUMBER;
    private String mWidgetLeftConfig = "{\"mHidden\":false}";
    private Widgets mWidgetRight = Widgets.STEPS;
    private String mWidgetRightConfig = "{\"mHidden\":false}";

    public ActiveConf(Context context, WDLClient wdlClient) {
        super(context, wdlClient);
    }

    /**
     * Seeds the fields from the given map through onConfigChanged. This neither persists nor
     * notifies listeners, because onConfigChanged does neither on its own.
     */
    public ActiveConf(Context context, WDLClient wdlClient, DataMap defaultDataMap) {
        super(context, wdlClient);
        onConfigChanged(defaultDataMap);
    }

    /**
     * Passes a null client, so persistDataMap skips the write and setters only update fields and
     * notify listeners.
     */
    public ActiveConf(Context context) {
        this(context, null);
    }

    public void setBackground(Background background) {
        mBackground = background;
        // The whole map is handed to the client before listeners run, so a listener reading the
        // getters sees the state that was just persisted.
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

    public void setDigitsStyle(DigitsStyle digitsStyle) {
        // The check runs before assignment, so a rejected call leaves the field, the persisted map
        // and the listeners untouched.
        if (digitsStyle == null) {
            throw new NullPointerException("Cannot set a null style for digits.");
        }
        mDigitsStyle = digitsStyle;
        persistConfig();
        notifyListener();
    }

    public DigitsStyle getDigitStyle() {
        return mDigitsStyle;
    }

    public void setWidgetMiddle(Widgets widget, WidgetConfig widgetConfig) {
        // The widget's config class must match exactly by equals, so a subclass is rejected. For
        // example, WORLD_CLOCK needs WidgetConfig.WorldClockConfig, and passing a BasicConfig
        // throws before any field changes. A null widgetConfig throws NullPointerException at
        // getClass.
        if (!widgetConfig.getClass().equals(widget.getConfigClass())) {
            throw new IllegalArgumentException("Widget and widget config must match");
        }
        mWidgetMiddle = widget;
        mWidgetMiddleConfig = widgetConfig.getConfigAsJson();
        persistConfig();
        notifyListener();
    }

    public void setWidgetLeft(Widgets widget, WidgetConfig widgetConfig) {
        if (!widgetConfig.getClass().equals(widget.getConfigClass())) {
            throw new IllegalArgumentException("Widget and widget config must match");
        }
        mWidgetLeft = widget;
        mWidgetLeftConfig = widgetConfig.getConfigAsJson();
        persistConfig();
        notifyListener();
    }

    public void setWidgetRight(Widgets widget, WidgetConfig widgetConfig) {
        if (!widgetConfig.getClass().equals(widget.getConfigClass())) {
            throw new IllegalArgumentException("Widget and widget config must match");
        }
        mWidgetRight = widget;
        mWidgetRightConfig = widgetConfig.getConfigAsJson();
        persistConfig();
        notifyListener();
    }

    public Widgets getWidgetTypeMiddle() {
        return mWidgetMiddle;
    }

    public WidgetConfig getWidgetConfigMiddle() {
        // Rebuilds the config from the stored JSON on every call, using the config class that the
        // slot's current type names.
        return WidgetConfig.createWidgetConfig(mWidgetMiddle.getConfigClass(), mWidgetMiddleConfig);
    }

    public Widgets getWidgetTypeLeft() {
        return mWidgetLeft;
    }

    public WidgetConfig getWidgetConfigLeft() {
        return WidgetConfig.createWidgetConfig(mWidgetLeft.getConfigClass(), mWidgetLeftConfig);
    }

    public Widgets getWidgetTypeRight() {
        return mWidgetRight;
    }

    public WidgetConfig getWidgetConfigRight() {
        return WidgetConfig.createWidgetConfig(mWidgetRight.getConfigClass(), mWidgetRightConfig);
    }

    public Widgets getWidgetType(Position position) {
        final Widgets widget;
        // A null position throws NullPointerException at the switch. The default branch fires only
        // if a Position constant has no case here.
        switch (position) {
            case MIDDLE:
                widget = mWidgetMiddle;
                break;
            case LEFT:
                widget = mWidgetLeft;
                break;
            case RIGHT:
                widget = mWidgetRight;
                break;
            default:
                throw new AssertionError("Unknown position: " + position);
        }
        return widget;
    }

    /**
     * The specified widget config has to match the current widget config at the specified position.
     * Otherwise an IllegalArgumentException will be thrown.
     * @param position position of the widget type to retrieve the config for.
     * @param widgetConfigClass The configuration type.
     * Must be the widget config class that the given position is currently set to.
     * E.g if the current widget config is a BasicConfig, only BasicConfig should be passed as a
     * type here while WorldClockConfig or any other type will fail.
     * @param <T> A WidgetConfig type.
     * @return The WidgetConfig for the widget specified by the position identifier.
     */
    public <T extends WidgetConfig> T getWidgetConfig(Position position, Class<T> widgetConfigClass) {
        final Class<? extends WidgetConfig> tempConfigClass;
        final String configString;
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
        // For example, with LEFT set to WEEK_NUMBER, asking for BasicConfig.class succeeds, while
        // WorldClockConfig.class throws an exception that names both classes.
        if (!widgetConfigClass.equals(tempConfigClass)) {
            throw new IllegalArgumentException("Requested config and current config must match. " +
                    "Requested: " + widgetConfigClass.getSimpleName() + " " +
                    "Config: " + tempConfigClass.getSimpleName());
        }
        return WidgetConfig.createWidgetConfig(widgetConfigClass, configString);
    }

    @Override
    public void onConfigChanged(final DataMap config) {
        // Each value falls back to its current field when the key is missing, null or not a
        // constant name, so a partial map changes only the keys it carries. An enum's key is its
        // simple name plus a suffix; for example, Widgets plus "_Middle" gives "Widgets_Middle",
        // which matches getConfigAsDataMap.
        mBackground = valueOf(Background.class, "", config, mBackground.name());
        mStyle = valueOf(Style.class, "", config, mStyle.name());
        mDigitsStyle = valueOf(DigitsStyle.class, "", config, mDigitsStyle.name());
        mWidgetMiddle = valueOf(Widgets.class, "_Middle", config, mWidgetMiddle.name());
        mWidgetMiddleConfig = getStringFromDataMap(config, WIDGET_CONFIG_MIDDLE_KEY, mWidgetMiddleConfig);
        mWidgetLeft = valueOf(Widgets.class, "_Left", config, mWidgetLeft.name());
        mWidgetLeftConfig = getStringFromDataMap(config, WIDGET_CONFIG_LEFT_KEY, mWidgetLeftConfig);
        mWidgetRight = valueOf(Widgets.class, "_Right", config, mWidgetRight.name());
        mWidgetRightConfig = getStringFromDataMap(config, WIDGET_CONFIG_RIGHT_KEY, mWidgetRightConfig);
    }

    @Override
    public Bundle getAsBundle() {
        // Built from the same map that persistConfig writes, so the bundle carries the same keys
        // and values.
        return getConfigAsDataMap().toBundle();
    }

    private void persistConfig() {
        persistDataMap(getConfigAsDataMap());
    }

    private DataMap getConfigAsDataMap() {
        final DataMap dataMap = new DataMap();
        // These keys must match the ones onConfigChanged reads. Because keys come from
        // getSimpleName, renaming an enum type changes its key, and stored values written under
        // the old key are then ignored.
        dataMap.putString(Background.class.getSimpleName(), mBackground.name());
        dataMap.putString(Style.class.getSimpleName(), mStyle.name());
        dataMap.putString(DigitsStyle.class.getSimpleName(), mDigitsStyle.name());
        dataMap.putString(Widgets.class.getSimpleName() + "_Middle", mWidgetMiddle.name());
        dataMap.putString(WIDGET_CONFIG_MIDDLE_KEY, mWidgetMiddleConfig);
        dataMap.putString(Widgets.class.getSimpleName() + "_Left", mWidgetLeft.name());
        dataMap.putString(WIDGET_CONFIG_LEFT_KEY, mWidgetLeftConfig);
        dataMap.putString(Widgets.class.getSimpleName() + "_Right", mWidgetRight.name());
        dataMap.putString(WIDGET_CONFIG_RIGHT_KEY, mWidgetRightConfig);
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
        CARBON
    }

    /**
     * The selectable watch face styles for the digit fonts.
     */
    public enum DigitsStyle {
        REGULAR,
        BOLD
    }

    /**
     * Some indicators are static and others can be customized to show other types of views.
     */
    public enum Widgets {
        /**
         * Each constant names the WidgetConfig class its slot config must be, and the setters and
         * getWidgetConfig compare against it. Values are stored as constant names, so after a
         * constant is renamed, an old stored name falls back to the current field on read.
         */
        ONE_ROW_DATE(WidgetConfig.BasicConfig.class),
        STEPS(WidgetConfig.BasicConfig.class),
        WEEK_NUMBER(WidgetConfig.BasicConfig.class),
        WORLD_CLOCK(WidgetConfig.WorldClockConfig.class),
        COMPASS(WidgetConfig.BasicConfig.class);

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
     * Selects a slot for getWidgetType and getWidgetConfig.
     */
    public enum Position {
        MIDDLE,
        LEFT,
        RIGHT
    }
}
