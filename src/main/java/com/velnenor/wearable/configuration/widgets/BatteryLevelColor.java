/*
 * Maps a battery percentage to one of ten colors. The constructor resolves all ten colors from
 * resources once, through the given Context. After that, getLevelColor picks one by checking the
 * value against bands that are 10 points wide, with no further resource access.
 */
package com.velnenor.wearable.configuration.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.velnenor.wearable.configuration.R;

/**
 * Class to help to retrieve battery level color indicator taking into consideration battery percent
 * value.
 */
public class BatteryLevelColor {
    /**
     * Resolved color ints, one per band: LEVEL_9 is used above 90 percent and LEVEL_0 at 10
     * percent or below.
     */
    private final int LEVEL_9;
    private final int LEVEL_8;
    private final int LEVEL_7;
    private final int LEVEL_6;
    private final int LEVEL_5;
    private final int LEVEL_4;
    private final int LEVEL_3;
    private final int LEVEL_2;
    private final int LEVEL_1;
    private final int LEVEL_0;

    public BatteryLevelColor(final Context context) {
        LEVEL_9 = ContextCompat.getColor(context, R.color.battery_level_9);
        LEVEL_8 = ContextCompat.getColor(context, R.color.battery_level_8);
        LEVEL_7 = ContextCompat.getColor(context, R.color.battery_level_7);
        LEVEL_6 = ContextCompat.getColor(context, R.color.battery_level_6);
        LEVEL_5 = ContextCompat.getColor(context, R.color.battery_level_5);
        LEVEL_4 = ContextCompat.getColor(context, R.color.battery_level_4);
        LEVEL_3 = ContextCompat.getColor(context, R.color.battery_level_3);
        LEVEL_2 = ContextCompat.getColor(context, R.color.battery_level_2);
        LEVEL_1 = ContextCompat.getColor(context, R.color.battery_level_1);
        LEVEL_0 = ContextCompat.getColor(context, R.color.battery_level_0);
    }

    /**
     * Returns related battery level color against battery percent value input.
     *
     * @param batteryPercentValue Current battery percent value, value range hold by
     *                            {@code [0.0,100.0]}.
     * @return Related battery level color.
     */
    public int getLevelColor(final float batteryPercentValue) {
        // Every threshold is a strict greater-than, so each band's upper edge falls into the band
        // below it: 90.0 gives LEVEL_8, while 90.5 gives LEVEL_9. Any value at or below 10,
        // including a negative value or NaN, gives LEVEL_0. A value above 100 still gives LEVEL_9.
        return (batteryPercentValue > 90f) ? LEVEL_9
                : (batteryPercentValue > 80f) ? LEVEL_8
                : (batteryPercentValue > 70f) ? LEVEL_7
                : (batteryPercentValue > 60f) ? LEVEL_6
                : (batteryPercentValue > 50f) ? LEVEL_5
                : (batteryPercentValue > 40f) ? LEVEL_4
                : (batteryPercentValue > 30f) ? LEVEL_3
                : (batteryPercentValue > 20f) ? LEVEL_2
                : (batteryPercentValue > 10f) ? LEVEL_1
                : LEVEL_0;
    }
}
