package com.velnenor.wearable.configuration.watchfaces.watercolor;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

/**
 * Wrapper containing all configuration changes for the watch face. This configuration also
 * controls the widget configuration mapped to the correct {@link WidgetConfig} sub-class.
 * This for the reason that all widgets that the watch face consist of, can store their individual
 * configuration in the shared configuration.
 */
public class WatercolorConf extends AbstractConfiguration {
    public static final String PATH = "/watch_face_config/WatercolorWatchFace";

    public static final String WIDGET_CONFIG_MIDDLE_KEY = "WidgetConfigMiddle";
    public static final String TAG = WatercolorConf.class.getSimpleName();

    /**
     * These defaults hold until onConfigChanged or a setter replaces them, and they are the
     * fallbacks when a DataMap lacks a key.
     */
    private Background mBackground = Background.GARDEN;
    private DigitsStyle mDigitsStyle = DigitsStyle.REGULAR;
    private Widgets mWidgetMiddle = Widgets.TWO_ROW_DATE;

    // Add all widget config fields here
    private String mWidgetMiddleConfig = "{\"mHidden\":false}";

    public enum Background {
        GARDEN, SKY, BLUE_SPLASH, PINK_SPLASH,
    }

    public enum DigitsStyle {
        REGULAR, BOLD
    }

    public enum Position {
        MIDDLE
    }

    public enum Widgets {
        /**
         * The class given here is what getWidgetConfig compares against, so callers must request
         * exactly this class.
         */
        TWO_ROW_DATE(WidgetConfig.BasicConfig.class);

        private final Class<? extends WidgetConfig> mClazz;

        Widgets(Class<? extends WidgetConfig> clazz) {
            mClazz = clazz;
        }

        /**
         * Get the {@link WidgetConfig} class the widget uses when its config is updated.
         *
         * @return The config class
         */
        public Class<? extends WidgetConfig> getConfigClass() {
            return mClazz;
        }
    }

    /**
     * @param context The context.
     * @param wdlClient The client used for the config data.
     */
    public WatercolorConf(Context context, WDLClient wdlClient) {
        super(context, wdlClient, PATH);
    }

    /**
     * @see WatercolorConf#WatercolorConf(Context, WDLClient)
     */
    public WatercolorConf(Context context, WDLClient wdlClient, DataMap dataMap) {
        super(context, wdlClient, PATH);
        // Applies the given DataMap over the defaults; keys missing from it keep the default
        // values.
        onConfigChanged(dataMap, PATH);
    }

    /**
     * @see WatercolorConf#WatercolorConf(Context, WDLClient)
     */
    public WatercolorConf(Context context) {
        // With a null client, persistConfig still runs on every setter; what that does with no
        // client depends on the base class.
        this(context, null);
    }

    public void setBackground(Background background) {
        if (background == null) {
            throw new NullPointerException("Cannot set a null background.");
        }
        mBackground = background;
        // Persist before notifying so that listeners reading the stored config see the new value.
        persistConfig();
        notifyListener();
    }

    public Background getBackground() {
        return mBackground;
    }

    public void setDigitsStyle(DigitsStyle digitsStyle) {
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

    /**
     * Sets the middle widget for the watch face.
     *
     * @param widget The widget to set.
     * @param config Configuration specific for the widget.
     */
    public void setWidgetMiddle(Widgets widget, WidgetConfig config) {
        if (widget == null) {
            throw new NullPointerException("Cannot set a null widget.");
        }
        mWidgetMiddle = widget;
        // Unlike the widget, config is not null-checked; a null config throws NullPointerException
        // here after mWidgetMiddle has already been changed.
        mWidgetMiddleConfig = config.getConfigAsJson();
        persistConfig();
        notifyListener();
    }

    public Widgets getWidgetTypeMiddle() {
        return mWidgetMiddle;
    }

    public WidgetConfig getWidgetConfigMiddle() {
        // Parses the JSON each time, so each call returns a new config object; changes to it are
        // not saved without setWidgetMiddle.
        return WidgetConfig.createWidgetConfig(mWidgetMiddle.getConfigClass(), mWidgetMiddleConfig);
    }

    /**
     * Get the widget type for the given position.
     *
     * @param pos Position to query.
     * @return Widget type at the position.
     */
    public Widgets getWidgetType(Position pos) {
        switch (pos) {
            case MIDDLE:
                return mWidgetMiddle;
            default:
                throw new AssertionError("Unknown position: " + pos);
        }
    }

    /**
     * Get the widget configuration for the requested position.
     *
     * @param pos                      Position to query.
     * @param requestedWidgetConfigClass The expected config class of the widget at the position.
     * @return Widget configuration; throws if the config class does not match the request.
     */
    public <T extends WidgetConfig> T getWidgetConfig(Position pos, Class<T> requestedWidgetConfigClass) {
        Class<? extends WidgetConfig> tempConfigClass;
        String config;
        switch (pos) {
            case MIDDLE:
                tempConfigClass = mWidgetMiddle.getConfigClass();
                config = mWidgetMiddleConfig;
                // Exact class equality is required; a subclass or superclass of the stored config
                // class is rejected.
                if (!requestedWidgetConfigClass.equals(tempConfigClass)) {
                    throw new IllegalArgumentException("Requested config and current config " +
                                    "must match. Requested: " + requestedWidgetConfigClass.getSimpleName() +
                                    " Config: " + tempConfigClass.getSimpleName());
                }
                break;
            default:
                throw new AssertionError("Unknown position: " + pos);
        }
        return WidgetConfig.createWidgetConfig(requestedWidgetConfigClass, config);

    }

    @Override
    public void onConfigChanged(DataMap dataMap, String path) {
        // Updates from other paths are ignored so another watch face's config cannot overwrite
        // this one.
        if (PATH.equals(path)) {
            // The key argument is empty, so the key used is defined by valueOf in the base class;
            // the current value is the fallback when the entry is absent.
            mBackground = valueOf(Background.class, "", dataMap, mBackground.name());
            mDigitsStyle = valueOf(DigitsStyle.class, "", dataMap, mDigitsStyle.name());
            mWidgetMiddle = valueOf(Widgets.class, "", dataMap, mWidgetMiddle.name());
            // Stored JSON is not validated here; an invalid string only surfaces when
            // getWidgetConfig parses it.
            mWidgetMiddleConfig = getStringFromDataMap(dataMap, WIDGET_CONFIG_MIDDLE_KEY, mWidgetMiddleConfig);
        }
    }

    @Override
    public Bundle getAsBundle() {
        return getConfigAsDataMap().toBundle();
    }

    private void persistConfig() {
        persistDataMap(getConfigAsDataMap(), PATH);
    }

    private DataMap getConfigAsDataMap() {
        DataMap result = new DataMap();
        // Keys are the enum simple names, e.g. "Background" and "DigitsStyle"; renaming an enum
        // changes its key and loses previously stored values.
        result.putString(Background.class.getSimpleName(), mBackground.name());
        result.putString(DigitsStyle.class.getSimpleName(), mDigitsStyle.name());
        result.putString(Widgets.class.getSimpleName(), mWidgetMiddle.name());
        result.putString(WIDGET_CONFIG_MIDDLE_KEY, mWidgetMiddleConfig);
        return result;
    }
}
