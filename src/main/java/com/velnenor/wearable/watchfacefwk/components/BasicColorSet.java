package com.velnenor.wearable.watchfacefwk.components;

/**
 * Class to represent the standard basic color set for a theme.
 */
public class BasicColorSet {
    /**
     * Colors are packed ARGB ints, so zero means fully transparent black.
     */
    private final int mPrimaryColor;
    private final int mSecondaryColor;
    private final int mAmbientFgColor;
    private final int mAmbientBgColor;

    /**
     * Default color set. Will get all color values as zero.
     */
    public static final BasicColorSet EMPTY = new BasicColorSet(0, 0, 0, 0);

    /**
     * Constructor for creating a color set from the four basic colors. "Primary" and "Secondary"
     * are used for the normal (non-ambient mode) foreground and background colors.
     * "Ambient Foreground" is used as a generic color for the stroke or fill color of
     * most components. "Ambient Background" is used for the ambient background color, and is
     * therefore normally not visible, since the ambient background color is replaced by pure
     * black.
     *
     * @param primaryColor The theme Primary color.
     * @param secondaryColor The theme Secondary color.
     * @param ambientFgColor The theme Ambient Foreground color.
     * @param ambientBgColor The theme Ambient Background color.
     */
    public BasicColorSet(int primaryColor, int secondaryColor, int ambientFgColor,
            int ambientBgColor) {
        // Values are stored as given, with no range check or alpha forcing.
        mPrimaryColor = primaryColor;
        mSecondaryColor = secondaryColor;
        mAmbientFgColor = ambientFgColor;
        mAmbientBgColor = ambientBgColor;
    }

    /**
     * Returns the Primary ARGB color which is used for the standard (non-ambient mode)
     * foreground color.
     *
     * @return The Primary ARGB color.
     */
    public int getPrimaryColor() {
        return mPrimaryColor;
    }

    /**
     * Returns the Secondary ARGB color which is used for the standard (non-ambient mode)
     * background color.
     *
     * @return The Secondary ARGB color.
     */
    public int getSecondaryColor() {
        return mSecondaryColor;
    }

    /**
     * Returns the Ambient Foreground ARGB color which is used as a generic color for
     * the stroke or fill color of most components in ambient mode.
     *
     * @return The Ambient Foreground ARGB color.
     */
    public int getAmbientFgColor() {
        return mAmbientFgColor;
    }

    /**
     * Returns the Ambient Background ARGB color, which is used for the background in ambient
     * mode. Since the framework uses the convention that the ambient background always is
     * pure black, this color is not normally visible.
     *
     * @return The Ambient Background ARGB color.
     */
    public int getAmbientBgColor() {
        return mAmbientBgColor;
    }
}
