package com.velnenor.wearable.watchfacefwk.components;

import android.graphics.Typeface;

/**
 * This class represents a font set.
 * <p>Primary font is the usual font for the theme.
 * <p>Secondary font can be optionally specified, if the theme needs a different font for
 * some components.
 */
public class FontsSpecs {
    /**
     * The builder is kept, not copied, so a setter called on it after create() also changes this
     * instance.
     */
    private final Builder mBuilder;

    private FontsSpecs(Builder builder) {
        mBuilder = builder;
    }

    public Typeface getPrimaryTypeface() {
        return mBuilder.mPrimaryTypeface;
    }

    public float getPrimaryFontSizePx() {
        return mBuilder.mPrimaryFontSizePx;
    }

    public Typeface getSecondaryTypeface() {
        return mBuilder.mSecondaryTypeface;
    }

    public float getSecondaryFontSizePx() {
        return mBuilder.mSecondaryFontSizePx;
    }

    public static class Builder {
        private final Typeface mPrimaryTypeface;
        private final float mPrimaryFontSizePx;
        private Typeface mSecondaryTypeface;
        private float mSecondaryFontSizePx;

        public Builder(Typeface primaryTypeface, float primaryFontSizePx) {
            mPrimaryTypeface = primaryTypeface;
            mPrimaryFontSizePx = primaryFontSizePx;
            // The secondary font defaults to the primary one, so the secondary getters never
            // return values the caller did not pass.
            mSecondaryTypeface = primaryTypeface;
            mSecondaryFontSizePx = primaryFontSizePx;
        }

        public Builder setSecondaryFontSpecs(Typeface secondaryTypeface,
                float secondaryFontSizePx) {
            mSecondaryTypeface = secondaryTypeface;
            mSecondaryFontSizePx = secondaryFontSizePx;
            return this;
        }

        public FontsSpecs create() {
            return new FontsSpecs(this);
        }
    }
}
