package com.velnenor.wearable.watchfacefwk.configuration;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashSet;
import java.util.Set;

/**
 * This is the abstract widget config class that all widget configs must extend.
 *
 * Widget creators should extend the WidgetConfig and define the specific properties of
 * their widget config.
 */
public abstract class WidgetConfig {
    private boolean mHidden = false;

    /**
     * Configuration attribute that is shared by all widgets.
     * Attributes for specific widget should be defined in the respective widget config class.
     *
     * @param hidden Set the widget as hidden.
     */
    protected WidgetConfig(boolean hidden) {
        this.mHidden = hidden;
    }

    /**
     * Check if the widget is hidden from view.
     *
     * @return hidden true if hidden, false otherwise.
     */
    public boolean isHidden() {
        return mHidden;
    }

    /**
     * Set widget as hidden from the watch face.
     *
     * @param hidden true if hidden, false otherwise.
     */
    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    /**
     * Set all permissions this widget needs in order to work.
     *
     * @return the set of permissions if any. Default is an empty list.
     */
    public Set<String> getPermissions() {
        //Default is to return an empty list of permissions.
        return new HashSet<String>();
    }

    /**
     * Create a widget config from a JSON config string.
     *
     * @param widgetType        type of widget.
     * @param widgetConfigAsJson configuration for the specific widget.
     *
     * @return An instance of the widget config, or null if it could not be created.
     */
    public static <T extends WidgetConfig> T createWidgetConfig(Class<T> widgetType,
            String widgetConfigAsJson) {
        T widgetConfig = null;
        try {
            // A null widgetType gives null. Gson fills fields by reflection and can skip this
            // constructor, so fields missing from the JSON keep Java defaults.
            widgetConfig = widgetType == null ? null : new Gson().fromJson(widgetConfigAsJson, widgetType);
        } catch (JsonSyntaxException ignore) {
            // Invalid JSON results in a null config
        }

        return widgetConfig;
    }

    /**
     * Retrieve the widget as a JSON string.
     *
     * @return the widget configuration as a JSON string.
     */
    public String getConfigAsJson() {
        Gson gson = new Gson();
        // Serializes the runtime subclass's fields, including mHidden.
        return gson.toJson(this);
    }

    /**
     * A basic widget that implements the WidgetConfig.
     *
     * Can be used if a widget only needs the base attributes.
     */
    public static class BasicConfig
            extends WidgetConfig {

        /**
         * Widget properties for a widget implementing only the basics,
         * i.e. using only the attributes in {@link WidgetConfig}.
         *
         * @param hidden Set the widget as hidden.
         */
        public BasicConfig(boolean hidden) {
            super(hidden);
        }
    }
}
