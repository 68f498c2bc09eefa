/*
 * Immutable configuration for a world clock widget, holding the hidden flag in the base class plus
 * the city and time zone id given to the constructor.
 */
package com.velnenor.wearable.configuration.widgets.config;

import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

/**
 * Config data for world clock widget.
 *
 */
public class WorldClockConfig extends WidgetConfig.BasicConfig {
    private final String mCity;
    private final String mTimeZoneId;

    /**
     * Both strings are stored as given, without checks.
     */
    public WorldClockConfig(boolean hidden, String city, String timeZoneId) {
        super(hidden);
        mCity = city;
        mTimeZoneId = timeZoneId;
    }

    public String getCity() {
        return mCity;
    }

    public String getTimeZoneId() {
        return mTimeZoneId;
    }
}
