package com.velnenor.wearable.configuration.watchfaces.components;

import android.animation.ArgbEvaluator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.velnenor.flix.util.Animation;

/**
 * An abstract color animation handler. This class stores the color range.
 */
public abstract class ColorAnimation extends Animation {
    /**
     * ArgbEvaluator, used to evaluate an object to be used as a color value.
     */
    private final ArgbEvaluator mEvaluator;

    /**
     * Entry color.
     */
    private final int mFromColor;

    /**
     * Target color.
     */
    private final int mToColor;

    /**
     * Constructor.
     *
     * @param fromColor initial color value (when the animation is started), represented as a
     *                  32 bits hex value.
     * @param toColor   target color value, represented as a 32 bits hex value.
     * @param duration  animation duration time.
     */
    public ColorAnimation(int fromColor, int toColor, long duration) {
        super(duration);

        mFromColor = fromColor;
        mToColor = toColor;
        // ArgbEvaluator interpolates each channel separately. Alpha is included, so fading to a
        // transparent color also fades the alpha.
        mEvaluator = new ArgbEvaluator();
        // Eases in and out. Subclasses apply the evaluated color from fromColor to toColor in
        // their own update step.
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Retrieves the target color.
     *
     * @return  the target color as a 32 bits hex value.
     */
    public int getToColor() {
        return mToColor;
    }

    /**
     * Retrieves the initial color.
     *
     * @return  the initial color as a 32 bits hex value.
     */
    public int getFromColor() {
        return mFromColor;
    }

    /**
     * Retrieves the ArgbEvaluator instance, used for this animation.
     *
     * @return  the ArgbEvaluator.
     */
    public ArgbEvaluator getEvaluator() {
        return mEvaluator;
    }
}
