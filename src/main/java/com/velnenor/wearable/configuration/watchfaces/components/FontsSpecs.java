package com.velnenor.wearable.configuration.watchfaces.components;

import android.graphics.Typeface;

/**
 * A specification of the primary and secondary fonts.
 */
public class FontsSpecs {
    /**
     * Internal instances that holds the real values.
     */
    private final Builder mBuilder;

    /**
     * Constructor.
     *
     * @param builder   builder instance that holds the fonts specification.
     */
    public FontsSpecs(Builder builder) {
        // Keeps a reference to the builder instead of copying it, so a later setSecondaryFontSpecs
        // call on the same builder also changes this FontsSpecs.
        mBuilder = builder;
    }

    /**
     * Retrieve the primary font typeface.
     *
     * @return  the primary font typeface.
     */
    public Typeface getPrimaryTypeface() {
        return mBuilder.mPrimaryTypeface;
    }

    /**
     * Retrieve the primary font font size in pixels.
     *
     * @return  the primary font typeface in pixels.
     */
    public float getPrimaryFontSizePx() {
        return mBuilder.mPrimaryFontSizePx;
    }

    /**
     * Retrieve the secondary font typeface.
     *
     * @return  the secondary font typeface.
     */
    public Typeface getSecondaryTypeface() {
        return mBuilder.mSecondaryTypeface;
    }

    /**
     * Retrieve the secondary font font size in pixels.
     *
     * @return  the secondary font typeface in pixels.
     */
    public float getSecondaryFontSizePx() {
        return mBuilder.mSecondaryFontSizePx;
    }

    /**
     * Implements a fill-in assistant for the font definition.
     */
    public static class Builder {
        /**
         * Primary font typeface.
         */
        private final Typeface mPrimaryTypeface;
        /**
         * Primary font size in pixels.
         */
        private final float mPrimaryFontSizePx;

        /**
         * Secondary font typeface.
         */
        private Typeface mSecondaryTypeface;
        /**
         * Secondary font size in pixels.
         */
        private float mSecondaryFontSizePx;

        /**
         * Constructor.
         *
         * @param primaryTypeface   primary font typeface.
         * @param primaryFontSizePx primary font size in pixels.
         */
        public Builder(Typeface primaryTypeface, float primaryFontSizePx) {
            mPrimaryTypeface = primaryTypeface;
            mPrimaryFontSizePx = primaryFontSizePx;

            // The secondary font defaults to the primary one, so the secondary setter is optional.
            mSecondaryTypeface = primaryTypeface;
            mSecondaryFontSizePx = primaryFontSizePx;
        }

        /**
         * Set the secondary font entry.
         *
         * @param typeface      secondary font typeface.
         * @param fontSizePx    secondary font size in pixels.
         * @return  the builder instance itself, so that call can be Chained.
         */
        public Builder setSecondaryFontSpecs(Typeface typeface, float fontSizePx) {
            // Null and nonpositive sizes are accepted without checks here.
            mSecondaryTypeface = typeface;
            mSecondaryFontSizePx = fontSizePx;
            return this;
        }

        /**
         * Build the current definition structure.
         *
         * @return the FontsSpecs instance.
         */
        public FontsSpecs create() {
            // Every call returns a new wrapper, but all of them share this builder's mutable
            // secondary fields.
            return new FontsSpecs(this);
        }

    }
}
