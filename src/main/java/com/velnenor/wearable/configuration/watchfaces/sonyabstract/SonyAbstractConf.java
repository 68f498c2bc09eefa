package com.velnenor.wearable.configuration.watchfaces.sonyabstract;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

/**
 * Configuration class for representation of all possible configurations in the Abstract watch face.
 */
public class SonyAbstractConf extends AbstractConfiguration {

    public static final String TAG = SonyAbstractConf.class.getSimpleName();

    /**
     * Data path used both when persisting and to filter incoming changes in onConfigChanged; both
     * must agree.
     */
    private static final String PATH = "/watch_face_config/SonyAbstractWatchFace";
    private static final String WIDGET_CONFIG_MIDDLE_KEY = "WidgetConfigMiddle";

    private Background mBackground = Background.YELLOW;
    private DigitsStyle mDigitsStyle = DigitsStyle.REGULAR;
    private Widgets mWidgetMiddle = Widgets.TWO_ROW_DATE;

    /**
     * Default JSON for a BasicConfig with the widget shown; it must parse as the config class of
     * the default middle widget.
     */
    private String mWidgetMiddleConfig = "{\"mHidden\":false}";

    public SonyAbstractConf(Context context, WDLClient wdlClient) {
        super(context, wdlClient, PATH);
    }

    public SonyAbstractConf(Context context, WDLClient wdlClient, DataMap defaultConfig) {
        super(context, wdlClient, PATH);
        // Applies the given defaults directly, without persisting them or notifying the listener.
        onConfigChanged(defaultConfig, PATH);
    }

    /**
     * Creates a configuration without a {@link WDLClient}.
     *
     * @param context
     */
    public SonyAbstractConf(Context context) {
        // A null WDLClient is passed straight to the superclass.
        this(context, null);
    }

    /**
     * Set a background for the watch face. Note that after changing this, the
     * {@link SonyAbstractConf} will inform its listener and persist it on Wearable API
     *
     * @param background The background selection.
     */
    public void setBackground(Background background) {
        if (background == null) {
            throw new NullPointerException("Cannot set a null background.");
        }
        mBackground = background;
        // Persisted before the listener is told, so a listener that reads the stored config sees
        // the new value.
        persistConfig();
        notifyListener();
    }

    /**
     * @see #setBackground(Background)
     *
     * @return The background selection.
     */
    public Background getBackground() {
        return mBackground;
    }

    /**
     * Set a type of digits for the time. Note that after changing this, the
     * {@link SonyAbstractConf} will inform its listener and persist it on Wearable API
     * @param digitsStyle The style of the digits.
     */
    public void setDigitsStyle(DigitsStyle digitsStyle) {
        if (digitsStyle == null) {
            throw new NullPointerException("Cannot set a null style for digits.");
        }
        mDigitsStyle = digitsStyle;
        persistConfig();
        notifyListener();
    }

    /**
     * @return the type of digits to use for the time.
     */
    public DigitsStyle getDigitStyle() {
        return mDigitsStyle;
    }

    /**
     * Set the middle widget of the watch face and it's configuration. Note that after changing this,
     * the {@link com.velnenor.wearable.configuration.watchfaces.sonyabstract.SonyAbstractConf}
     * will
     * persist it on Wearable API and notify its listener.
     *
     * @param widget the widget selection to be displayed
     * @param conf   the initial configuration of the widget
     */
    public void setWidgetMiddle(Widgets widget, WidgetConfig conf) {
        if (widget == null) {
            throw new NullPointerException("Cannot set a null widget.");
        }

        mWidgetMiddle = widget;
        // conf must not be null; it is read before anything is persisted, so a null conf throws
        // after mWidgetMiddle has already changed.
        mWidgetMiddleConfig = conf.getConfigAsJson();

        persistConfig();
        notifyListener();
    }

    /**
     * Return the currently set middle widget.
     *
     * @return the currently set middle widget
     */
    public Widgets getWidgetTypeMiddle() {
        return mWidgetMiddle;
    }

    /**
     * Return the configuration of the currently set middle widget.
     *
     * @return the currently set {@link WidgetConfig} for the middle widget
     */
    public WidgetConfig getWidgetConfigMiddle() {
        // Parses the stored JSON on every call; callers get a new object, and changes to it stay
        // local until passed back to setWidgetMiddle.
        return WidgetConfig.createWidgetConfig(mWidgetMiddle.getConfigClass(),
                mWidgetMiddleConfig);
    }

    /**
     * Return the widget at the requested {@link com.velnenor.wearable.configuration.watchfaces
     * .sonyabstract.SonyAbstractConf.Position}.
     *
     * @return The selected widget at the user requested position.
     */
    public Widgets getWidgetType(Position position) {
        switch (position) {
            case MIDDLE:
                return mWidgetMiddle;
            default:
                throw new AssertionError("Unknown position: " + position);
        }
    }

    /**
     * Return the requested position and widget specific config.
     *
     * @param position              The position on screen.
     * @param requestedWidgetConfig The class object of the widget config requested.
     * @return The specific widget config associated to the given position.
     */
    @SuppressWarnings("unchecked")
    public <T extends WidgetConfig> T getWidgetConfig(Position position, Class<T> requestedWidgetConfig) {
        String configAsJson;
        Class<?> currentWidgetConfig;
        switch (position) {
            case MIDDLE:
                currentWidgetConfig = mWidgetMiddle.getConfigClass();
                configAsJson = mWidgetMiddleConfig;
                break;
            default:
                throw new AssertionError("Unknown position: " + position);
        }

        // Requires the exact class; a subclass or superclass of the stored config class is
        // rejected.
        if (requestedWidgetConfig.equals(currentWidgetConfig)) {
            // The unchecked cast is sound because the requested class equals the stored one.
            return WidgetConfig.createWidgetConfig(requestedWidgetConfig, configAsJson);
        } else {
            throw new IllegalArgumentException("Requested config and current config " +
                    "must match. Requested: " + requestedWidgetConfig.getSimpleName() +
                    " Config: " + currentWidgetConfig.getSimpleName());
        }
    }

    @Override
    protected void onConfigChanged(DataMap config, String path) {
        // Changes on other paths are ignored, so several configurations can share one listener.
        if (PATH.equals(path)) {
            // Each field falls back to its current value when the map lacks it, so a partial
            // DataMap only changes the keys it holds.
            mBackground = valueOf(Background.class, "", config, mBackground.name());
            mDigitsStyle = valueOf(DigitsStyle.class, "", config, mDigitsStyle.name());
            mWidgetMiddle = valueOf(Widgets.class, "", config, mWidgetMiddle.name());
            // The JSON key is read apart from the widget type, so a new type paired with an old
            // config of another class makes getWidgetConfig throw later.
            mWidgetMiddleConfig = getStringFromDataMap(config, WIDGET_CONFIG_MIDDLE_KEY,
                    mWidgetMiddleConfig);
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
        DataMap config = new DataMap();
        // Keys are the enum simple names, for example "Background" mapped to "YELLOW"; renaming an
        // enum or constant changes the stored format.
        config.putString(Background.class.getSimpleName(), mBackground.name());
        config.putString(DigitsStyle.class.getSimpleName(), mDigitsStyle.name());
        config.putString(Widgets.class.getSimpleName(), mWidgetMiddle.name());
        config.putString(WIDGET_CONFIG_MIDDLE_KEY, mWidgetMiddleConfig);
        return config;
    }

    /**
     * Position of a widget.
     */
    public enum Position {
        MIDDLE
    }

    /**
     * The different widgets available.
     */
    public enum Widgets {
        /**
         * Each widget names its config class; getWidgetConfig relies on it to check callers and to
         * parse the stored JSON.
         */
        TWO_ROW_DATE(WidgetConfig.BasicConfig.class);

        private final Class<? extends WidgetConfig> mClazz;

        Widgets(Class<? extends WidgetConfig> clazz) {
            mClazz = clazz;
        }

        public Class<? extends WidgetConfig> getConfigClass() {
            return mClazz;
        }
    }

    /**
     * The different digit types available.
     */
    public enum DigitsStyle {
        REGULAR, BOLD
    }

    /**
     * The different backgrounds available.
     */
    public enum Background {
        YELLOW, BLUE, GREEN, PURPLE, GRAY
    }
}
