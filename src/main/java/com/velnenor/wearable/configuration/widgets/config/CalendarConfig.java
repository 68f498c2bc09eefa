/*
 * Configuration for the calendar widget: it passes the hidden flag to the base class and declares
 * that the widget needs calendar read access.
 */
package com.velnenor.wearable.configuration.widgets.config;

import android.Manifest;

import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * Config data for calendar widget.
 *
 */
public class CalendarConfig extends WidgetConfig.BasicConfig {

    public CalendarConfig(boolean hidden) {
        super(hidden);
    }
    @Override
    public Set<String> getPermissions() {
        // A new set is built on each call and always holds exactly one permission, so callers can
        // change it without affecting later results.
        Set<String> permissionSet = new HashSet<>();
        permissionSet.add(Manifest.permission.READ_CALENDAR);
        return permissionSet;
    }
}
