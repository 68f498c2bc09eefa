package com.velnenor.wearable.configuration.watchfaces.components;

/**
 * Watch faces rendering supports color configuration, the following class provides
 * fill-in achievement of such a feature.
 */
public class BasicColorSet {
    /**
     * Primary color.
     */
    private final int mPrimaryColor;
    /**
     * Secondary color.
     */
    private final int mSecondaryColor;
    /**
     * Foreground color when the watch is in ambient mode.
     */
    private final int mAmbientFgColor;
    /**
     * Background color when the watch is in ambient mode.
     */
    private final int mAmbientBgColor;

    /**
     * An empty color set instance.
     */
    public static final BasicColorSet EMPTY = new BasicColorSet(0, 0, 0, 0);

    /**
     * Constructor.
     *
     * @param primaryColor      primary color.
     * @param secondaryColor    secondary color.
     * @param ambientFgColor    ambient foreground color.
     * @param ambientBgColor    ambient background color.
     */
    public BasicColorSet(int primaryColor, int secondaryColor, int ambientFgColor,
            int ambientBgColor) {
        // All fields are final, so a color set never changes after construction and can be shared,
        // EMPTY included.
        mPrimaryColor = primaryColor;
        mSecondaryColor = secondaryColor;
        mAmbientFgColor = ambientFgColor;
        // Colors are packed ARGB ints. In EMPTY every color is 0, which is fully transparent, and
        // Hand treats a color of 0 as "no color filter".
        mAmbientBgColor = ambientBgColor;
    }

    /**
     * Retrieve the primary color.
     *
     * @return  the primary color.
     */
    public int getPrimaryColor() {
        return mPrimaryColor;
    }

    /**
     * Retrieve the secondary color.
     *
     * @return  the secondary color.
     */
    public int getSecondaryColor() {
        return mSecondaryColor;
    }

    /**
     * Retrieve the foreground color in ambient mode.
     *
     * @return  the ambient mode foreground color.
     */
    public int getAmbientFgColor() {
        return mAmbientFgColor;
    }

    /**
     * Retrieve the background color in ambient mode.
     *
     * @return  the ambient mode background color.
     */
    public int getAmbientBgColor() {
        return mAmbientBgColor;
    }
}
