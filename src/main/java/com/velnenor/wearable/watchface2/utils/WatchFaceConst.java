package com.velnenor.wearable.watchface2.utils;

/**
 * Constants.
 */
public class WatchFaceConst {

    /* Request code for handling world clock requests */
    public static final int WORLD_CLOCK_REQUEST = 1;

    /* Request code for handling widgets settings requests */
    public static final int WIDGETS_SETTINGS_REQUEST = 2;

    /* Path in the assets directory where fonts are located */
    public static final String FONTS_PATH = "fonts/";
}
