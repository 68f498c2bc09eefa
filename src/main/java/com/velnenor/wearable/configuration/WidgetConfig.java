package com.velnenor.wearable.configuration;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The base class that used to keep the settings of the widgets.
 */
public abstract class WidgetConfig {

    /**
     * Whether the widget is hidden.
     */
    private boolean mHidden = false;

    /**
     * The common class that served by a various of default widgets.
     */
    public static class BasicConfig extends WidgetConfig {
        /**
         * Constructor
         *
         * @param hidden Whether to hide the widget or not.
         */
        public BasicConfig(boolean hidden) {
            // Adds no fields, so its JSON form holds only mHidden.
            super(hidden);
        }
    }

    /**
     * This class holds the configuration settings for a world clock widget.
     */
    public static class WorldClockConfig extends BasicConfig {
        /**
         * The city to be shown widget
         */
        private String mCity;
        /**
         * The time zone id of the city
         */
        private String mTimeZoneId;

        /**
         * Constructor
         *
         * @param hidden       Set the ability to hide a widget.
         * @param city         The name of the city
         * @param timeZoneId   The time zone id of the city
         */
        public WorldClockConfig(boolean hidden, String city, String timeZoneId) {
            super(hidden);
            this.mCity = city;
            this.mTimeZoneId = timeZoneId;
        }

        /**
         * Getter of city field.
         * @return The city.
         */
        public String getCity() {
            return mCity;
        }

        /**
         * Getter of time zone id field.
         * @return The time zone id.
         */
        public String getTimeZoneId() {
            return mTimeZoneId;
        }
    }

    /**
     * Constructor for this base class
     *
     * @param hidden Set the ability to hide a widget.
     */
    protected WidgetConfig(boolean hidden) {
        this.mHidden = hidden;
    }

    /**
     * Checks if the widget is hidden.
     *
     * @return True if the widget is hidden, false if it is not.
     */
    public boolean isHidden() {
        return mHidden;
    }

    /**
     * Sets the widget to be hidden or not.
     *
     * @param hidden If the widget should be hidden.
     */
    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    /**
     * Create a widget configuration object from its json representation.
     *
     * @param widgetType            The Java type of widget.
     * @param widgetConfigAsJson    json representation of the widget configuration.
     * @return  Widget configuration object.
     */
    public static <T extends WidgetConfig> T createWidgetConfig(Class<T> widgetType,
            String widgetConfigAsJson) {
        // Stays null when widgetType is null or the JSON is malformed, so callers must handle a
        // null result. Gson returns null for a null or empty input string.
        T widgetConfig = null;
        try {
            if (widgetType != null) {
                // Gson fills fields reflectively, so a subclass must list its own fields in the
                // JSON, and mHidden is read from the base class.
                widgetConfig = new Gson().fromJson(widgetConfigAsJson, widgetType);
            }
        } catch (JsonSyntaxException ex) {
            // Widget configuration couldn't be parsed from the json representation.
        }

        return widgetConfig;
    }

    /**
     * Returns a json String of the widget config object.
     *
     * @return  Returns a json representing the configuration object.
     */
    public String getConfigAsJson() {
        // Serializes the runtime type, so subclass fields such as mCity and mTimeZoneId are
        // written alongside mHidden.
        return new Gson().toJson(this);
    }

}
