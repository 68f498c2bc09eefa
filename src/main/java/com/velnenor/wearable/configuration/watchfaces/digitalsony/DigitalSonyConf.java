package com.velnenor.wearable.configuration.watchfaces.digitalsony;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

/**
 * Configuration of the Digital Sony watch face.
 */
public class DigitalSonyConf extends AbstractConfiguration {

    /* Do not use java path separator! ('java.io.File.separator') */
    private static final String PATH = "/watch_face_config/DigitalSonyWatchFace";

    /**
     * Path must start with a slash and use forward slashes, since it is a data path and not a file
     * path.
     */
    public static final String TAG = DigitalSonyConf.class.getSimpleName();

    //Keys for all available configuration settings
    private static final String WIDGET_CONFIG_MIDDLE_KEY = "WidgetConfigMiddle";

    //Keep track of latest known configuration values
    private Background mBackground = Background.DARK;
    /**
     * Defaults apply until onConfigChanged supplies stored values; the middle config JSON must
     * parse as the config class of mWidgetMiddle.
     */
    private Widgets mWidgetMiddle = Widgets.ONE_ROW_DATE;
    private String mWidgetMiddleConfig = "{\"mHidden\":false}";

    /**
     * Background selectable in the configuration activity.
     */
    public enum Background {
        DARK, LIGHT, BLACK, WHITE
    }

    /**
     * Widget positions selectable in the configuration activity.
     */
    public enum Position {
        MIDDLE
    }

    /**
     * Available widgets in the configuration activity.
     */
    public enum Widgets {
        /**
         * The config class stored here decides which WidgetConfig type callers must request for
         * this widget.
         */
        ONE_ROW_DATE(WidgetConfig.BasicConfig.class);

        private final Class<? extends WidgetConfig> mClazz;

        Widgets(Class<? extends WidgetConfig> cls) {
            mClazz = cls;
        }

        public Class<? extends WidgetConfig> getConfigClass() {
            return mClazz;
        }
    }

    /**
     * Constructor that applies the given configuration on top of the default values.
     *
     * @param context the Context.
     * @param wdlClient the WDLClient that handles all communication.
     * @param defaultConf the DataMap containing the configuration.
     */
    public DigitalSonyConf(Context context, WDLClient wdlClient, DataMap defaultConf) {
        super(context, wdlClient, PATH);
        // Passing PATH explicitly makes the given DataMap apply as if it came from this face's own
        // path.
        onConfigChanged(defaultConf, PATH);
    }

    /**
     * Constructor for the configuration stored at PATH.
     *
     * @param context the Context.
     * @param wdlClient the WDLClient that handles all communication.
     */
    public DigitalSonyConf(Context context, WDLClient wdlClient) {
        super(context, wdlClient, PATH);
    }

    /**
     * Constructor without a WDLClient.
     *
     * @param context the Context.
     */
    public DigitalSonyConf(Context context) {
        // A null WDLClient is passed to the superclass; whether persisting then works depends on
        // AbstractConfiguration.
        this(context, null);
    }

    /**
     * Set the background.
     *
     * @param background the {@link Background} to set.
     */
    public void setBackground(Background background) {
        if (background == null) {
            throw new NullPointerException("Cannot set a null background.");
        }
        mBackground = background;
        // Persist before notifying, so listeners that reread the stored config see the new value.
        persistConfig();
        notifyListener();
    }

    /**
     * Get the background.
     *
     * @return the background.
     */
    public Background getBackground() {
        return mBackground;
    }

    /**
     * Set the widget in the middle position.
     *
     * @param widgetType the type of the widget.
     * @param config the configuration of the widget.
     */
    public void setWidgetMiddle(Widgets widgetType, WidgetConfig config) {
        if (widgetType == null) {
            throw new NullPointerException("Cannot set a null widget.");
        }
        mWidgetMiddle = widgetType;
        // A null config throws NullPointerException here after mWidgetMiddle was already changed,
        // leaving type and config out of step and nothing persisted.
        mWidgetMiddleConfig = config.getConfigAsJson();
        persistConfig();
        notifyListener();
    }

    /**
     * Get the widget type for the widget in the middle position.
     *
     * @return the type of the middle widget.
     */
    public Widgets getWidgetTypeMiddle() {
        return mWidgetMiddle;
    }

    /**
     * Get the widget configuration for the widget in the middle position.
     *
     * @return the configuration of middle widget.
     */
    public WidgetConfig getWidgetConfigMiddle() {
        // Parses the stored JSON on every call, so each call returns a new object and edits to it
        // are not kept.
        return WidgetConfig.createWidgetConfig(mWidgetMiddle.getConfigClass(), mWidgetMiddleConfig);
    }

    /**
     * Get the widget type for the widget in the specified position.
     *
     * @param position the position.
     * @return the widget type for <code>position</code>.
     */
    public Widgets getWidgetType(Position position) {
        Widgets widgetType;
        switch (position) {
            case MIDDLE:
                widgetType = mWidgetMiddle;
                break;
            default:
                throw new AssertionError("Unknown position: " + position);
        }
        return widgetType;
    }

    /**
     * Get the widget configuration for the widget in the specified position.
     *
     * @param position the position.
     * @param widgetConfigType the class for the specified configuration type.
     * @param <T> the type for <code>widgetConfigType</code>.
     * @return the widget configuration for <code>position</code> as <code>widgetConfigType</code>
     */
    public <T extends WidgetConfig> T getWidgetConfig(Position position, Class<T> widgetConfigType) {
        Class<? extends WidgetConfig> wantedClass = null;
        String config = null;
        switch (position) {
            case MIDDLE:
                wantedClass = mWidgetMiddle.getConfigClass();
                config = mWidgetMiddleConfig;
                break;
            default:
                throw new AssertionError("Unknown position: " + position);
        }

        // The check needs exact class equality; a subclass or superclass of the stored config
        // class is rejected.
        if (widgetConfigType.equals(wantedClass)) {
            return WidgetConfig.createWidgetConfig(widgetConfigType, config);
        } else {
            throw new IllegalArgumentException("Requested config and current config must match. Requested: "
                    + widgetConfigType.getSimpleName() + " Config: " + wantedClass.getSimpleName());
        }
    }

    @Override
    protected void onConfigChanged(DataMap dataMap, String path) {
        // Changes on other paths are ignored, so other watch faces' configs cannot overwrite these
        // fields.
        if (PATH.equals(path)) {
            // The current value is the fallback, so a missing or unknown entry keeps the last
            // known setting instead of resetting it.
            mBackground = valueOf(Background.class, "", dataMap, mBackground.name());
            mWidgetMiddle = valueOf(Widgets.class, "", dataMap, mWidgetMiddle.name());
            // The config JSON is read separately from the widget type; if only the type changes
            // the old JSON is kept and may not fit the new class.
            mWidgetMiddleConfig = getStringFromDataMap(dataMap, WIDGET_CONFIG_MIDDLE_KEY, mWidgetMiddleConfig);
        }
    }

    @Override
    public Bundle getAsBundle() {
        DataMap dataMap = getConfigAsDataMap();
        return dataMap.toBundle();
    }

    private void persistConfig() {
        persistDataMap(getConfigAsDataMap(), PATH);
    }

    /**
     * Fetch all configuration settings and put them in a DataMap.
     * @return the configuration as a DataMap.
     */
    private DataMap getConfigAsDataMap() {
        DataMap dataMap = new DataMap();
        // Keys are the enum simple names ("Background", "Widgets"); renaming either enum makes
        // stored settings unreadable.
        dataMap.putString(Background.class.getSimpleName(), mBackground.name());
        dataMap.putString(Widgets.class.getSimpleName(), mWidgetMiddle.name());
        dataMap.putString(WIDGET_CONFIG_MIDDLE_KEY, mWidgetMiddleConfig);
        return dataMap;
    }
}
