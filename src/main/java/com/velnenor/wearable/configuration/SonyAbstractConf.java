/*
 * Keeps the state of one watch face in sync with the wearable data layer: a background colour, a
 * digits style and the widget in the middle slot with its JSON settings. Any setter stores the new
 * value, sends the complete state through persistConfig and then calls the inherited
 * notifyListener, always in that order. onConfigChanged works the other way, copying an incoming
 * DataMap into the fields. Key names match the other face configurations, while PATH keeps this
 * face's item separate in the data layer.
 */
package com.velnenor.wearable.configuration;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;

public class SonyAbstractConf extends AbstractConfiguration {
    public static final String TAG = SonyAbstractConf.class.getSimpleName();

    public static final String PATH = "/watch_face_config/SonyAbstractWatchFace";

    public static final String WIDGET_CONFIG_MIDDLE_KEY = "WidgetConfigMiddle";

    /**
     * Maps each widget to the WidgetConfig subclass that its JSON is parsed into; TWO_ROW_DATE
     * uses BasicConfig.
     */
    public enum Widgets {
        TWO_ROW_DATE(WidgetConfig.BasicConfig.class);

        private final Class<? extends WidgetConfig> mClazz;

        Widgets(Class<? extends WidgetConfig> clazz) {
            mClazz = clazz;
        }

        public Class<? extends WidgetConfig> getConfigClass() {
            return mClazz;
        }
    }

    public enum Position {
        MIDDLE
    }

    public enum Background {
        YELLOW, BLUE, GREEN, PURPLE, GRAY
    }

    /**
     * Stored by constant name under the key DigitsStyle, so renaming a constant changes the stored
     * value.
     */
    public enum DigitsStyle {
        REGULAR, BOLD
    }

    private Background mBackground = Background.YELLOW;
    private DigitsStyle mDigitsStyle = DigitsStyle.REGULAR;
    private Widgets mWidgetMiddle = Widgets.TWO_ROW_DATE;
    /**
     * JSON settings of the middle widget, replaced by setWidgetMiddle or by onConfigChanged.
     */
    private String mWidgetMiddleConfig = "{\"mHidden\":false}";

    public SonyAbstractConf(Context context) {
        this(context, null);
    }

    public SonyAbstractConf(Context context, WDLClient wdlClient) {
        super(context, wdlClient);
    }

    public SonyAbstractConf(Context context, WDLClient wdlClient, DataMap prevDataMap) {
        super(context, wdlClient);
        // The field initializers have already run once super returns, so the map is read into
        // fields that start from their defaults.
        onConfigChanged(prevDataMap);
    }

    // Setters
    public void setBackground(Background background) {
        if (background == null) {
            throw new NullPointerException("Cannot set a null background.");
        }
        mBackground = background;
        persistConfig();
        notifyListener();
    }

    /**
     * Wear data layer will be updated with new digits style.
     * 
     * @param style New style.
     */
    public void setDigitsStyle(DigitsStyle style) {
        if (style == null) {
            throw new NullPointerException("Cannot set a null style for digits.");
        }
        mDigitsStyle = style;
        persistConfig();
        notifyListener();
    }

    // Getters
    public Background getBackground() {
        return mBackground;
    }

    /**
     * Returns the style last set locally or read by onConfigChanged.
     */
    public DigitsStyle getDigitStyle() {
        return mDigitsStyle;
    }

    public void setWidgetMiddle(Widgets widget, WidgetConfig config) {
        if (widget == null) {
            throw new NullPointerException("Cannot set a null widget.");
        }
        mWidgetMiddle = widget;
        mWidgetMiddleConfig = config.getConfigAsJson();
        persistConfig();
        notifyListener();
    }

    public Widgets getWidgetTypeMiddle() {
        return mWidgetMiddle;
    }

    public WidgetConfig getWidgetConfigMiddle() {
        return WidgetConfig.createWidgetConfig(mWidgetMiddle.getConfigClass(), mWidgetMiddleConfig);
    }

    // Generic position-widget logic

    public Widgets getWidgetType(Position position) {
        // Only MIDDLE exists. A null position throws NullPointerException in the switch, and the
        // default branch covers constants added to Position later.
        switch (position) {
            case MIDDLE:
                return mWidgetMiddle;
            default:
                throw new AssertionError("Unknown position: " + position);
        }
    }

    /**
     * Parses only when the requested class equals the stored widget's config class exactly. With
     * TWO_ROW_DATE, BasicConfig is returned from mWidgetMiddleConfig, and any other class throws
     * IllegalArgumentException before parsing.
     */
    public <T extends WidgetConfig> T getWidgetConfig(Position position,
            Class<T> requestedWidgetConfigClass) {
        Class<? extends WidgetConfig> tempConfigClass;
        String configString;
        switch (position) {
            case MIDDLE:
                tempConfigClass = mWidgetMiddle.getConfigClass();
                configString = mWidgetMiddleConfig;
                break;
            default:
                throw new AssertionError("Unknown position: " + position);
        }

        if (!requestedWidgetConfigClass.equals(tempConfigClass)) {
            throw new IllegalArgumentException(
                    "Requested config and current config must match. " +
                            "Requested: " + requestedWidgetConfigClass.getSimpleName() +
                            " Config: " + tempConfigClass.getSimpleName());
        }
        return WidgetConfig.createWidgetConfig(requestedWidgetConfigClass, configString);
    }

    @Override
    public void onConfigChanged(DataMap dataMap) {
        // All four fields are refreshed together, each call receiving the field's current value
        // alongside the map.
        mBackground = valueOf(Background.class, "", dataMap, mBackground.name());
        mDigitsStyle = valueOf(DigitsStyle.class, "", dataMap, mDigitsStyle.name());
        mWidgetMiddle = valueOf(Widgets.class, "", dataMap, mWidgetMiddle.name());
        mWidgetMiddleConfig = getStringFromDataMap(
                dataMap, WIDGET_CONFIG_MIDDLE_KEY, mWidgetMiddleConfig);
    }

    @Override
    public Bundle getAsBundle() {
        return getConfigAsDataMap().toBundle();
    }

    // Persisting methods

    private void persistConfig() {
        persistDataMap(getConfigAsDataMap());
    }

    /**
     * Writes four string entries: three enum names keyed by their enum's simple name, plus the
     * widget JSON under WIDGET_CONFIG_MIDDLE_KEY.
     */
    private DataMap getConfigAsDataMap() {
        DataMap dataMap = new DataMap();
        dataMap.putString(Background.class.getSimpleName(), mBackground.name());
        dataMap.putString(DigitsStyle.class.getSimpleName(), mDigitsStyle.name());
        dataMap.putString(Widgets.class.getSimpleName(), mWidgetMiddle.name());
        dataMap.putString(WIDGET_CONFIG_MIDDLE_KEY, mWidgetMiddleConfig);
        return dataMap;
    }
}
