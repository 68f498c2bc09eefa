/*
 * Holds one watch face's settings, a background plus the middle widget and its JSON settings, and
 * syncs them through the inherited AbstractConfiguration hooks. Each setter changes one field,
 * writes the whole state through persistConfig and then calls notifyListener. onConfigChanged
 * reads an incoming DataMap back into the fields. Widget settings stay a JSON string and are
 * parsed into the WidgetConfig class tied to the chosen Widgets constant only when asked for.
 */
package com.velnenor.wearable.configuration;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;

public class DigitalSonyConf extends AbstractConfiguration {
    public static final String TAG = DigitalSonyConf.class.getSimpleName();

    public static final String PATH = "/watch_face_config/DigitalSonyWatchFace";

    public static final String WIDGET_CONFIG_MIDDLE_KEY = "WidgetConfigMiddle";

    /**
     * Each constant names the WidgetConfig subclass its JSON string is parsed into; ONE_ROW_DATE
     * uses BasicConfig.
     */
    public enum Widgets {
        ONE_ROW_DATE(WidgetConfig.BasicConfig.class);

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
        DARK, LIGHT
    }

    private Background mBackground = Background.DARK;
    private Widgets mWidgetMiddle = Widgets.ONE_ROW_DATE;
    /**
     * JSON for the middle widget, kept until a setter or an incoming DataMap replaces it.
     */
    private String mWidgetMiddleConfig = "{\"mHidden\":false}";

    public DigitalSonyConf(Context context) {
        this(context, null);
    }

    public DigitalSonyConf(Context context, WDLClient wdlClient) {
        super(context, wdlClient);
    }

    public DigitalSonyConf(Context context, WDLClient wdlClient, DataMap prevDataMap) {
        super(context, wdlClient);
        // Java runs the field initializers right after super returns, so the fields hold their
        // defaults when this reads the map.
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

    // -----Getters-----//

    public Background getBackground() {
        return mBackground;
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

    // -----Generic position-widget logic-----//

    public Widgets getWidgetType(Position position) {
        // A null position throws NullPointerException from the switch. The default branch only
        // guards against Position constants added later.
        switch (position) {
            case MIDDLE:
                return mWidgetMiddle;
            default:
                throw new AssertionError("Unknown position: " + position);
        }
    }

    /**
     * The requested class must equal the stored widget's config class exactly. For example, with
     * ONE_ROW_DATE in the middle, asking for BasicConfig parses mWidgetMiddleConfig, and any other
     * class, even a superclass, throws IllegalArgumentException.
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
        mBackground = valueOf(Background.class, "", dataMap, mBackground.name());
        mWidgetMiddle = valueOf(Widgets.class, "", dataMap, mWidgetMiddle.name());
        mWidgetMiddleConfig = getStringFromDataMap(dataMap, WIDGET_CONFIG_MIDDLE_KEY, mWidgetMiddleConfig);
    }

    @Override
    public Bundle getAsBundle() {
        return getConfigAsDataMap().toBundle();
    }

    // -----Persisting methods-----//

    private void persistConfig() {
        persistDataMap(getConfigAsDataMap());
    }

    /**
     * Keys are the enum simple names Background and Widgets plus WIDGET_CONFIG_MIDDLE_KEY, and the
     * values are constant names. Renaming an enum or a constant therefore changes what is written.
     */
    private DataMap getConfigAsDataMap() {
        DataMap dataMap = new DataMap();
        dataMap.putString(Background.class.getSimpleName(), mBackground.name());
        dataMap.putString(Widgets.class.getSimpleName(), mWidgetMiddle.name());
        dataMap.putString(WIDGET_CONFIG_MIDDLE_KEY, mWidgetMiddleConfig);
        return dataMap;
    }
}
