package com.velnenor.wearable.watchfacefwk.components;

import android.animation.ArgbEvaluator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.velnenor.flix.util.Animation;

/**
 * A normalized {@link Animation} containing some convenient methods and default
 * settings for animating fromColor to toColor. Initialized with a duration for
 * the animation. Makes use of a {@link ArgbEvaluator} for new values calculation
 * and uses an {@link android.view.animation.Interpolator}.
 */
public abstract class ColorAnimation extends Animation {
    /**
     * Subclasses read the endpoints and evaluator and apply the color themselves in onUpdate.
     */
    private final int mFromColor;
    private final int mToColor;
    /**
     * ArgbEvaluator blends each channel, alpha included, separately.
     */
    private final ArgbEvaluator mEvaluator;

    /**
     * Constructs a new ColorAnimation with the given parameters and sets the
     * interpolator.
     *
     * @param fromColor The ARGB color at the start of the interpolation.
     * @param toColor The ARGB color at the end of the interpolation.
     * @param duration The duration of the animation, in milliseconds.
     */
    public ColorAnimation(int fromColor, int toColor, long duration) {
        super(duration);
        mFromColor = fromColor;
        mToColor = toColor;
        mEvaluator = new ArgbEvaluator();
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Gets the final color value.
     *
     * @return The final ARGB color value.
     */
    public int getToColor() {
        return mToColor;
    }

    /**
     * Gets the initial color value.
     *
     * @return The initial ARGB color value.
     */
    public int getFromColor() {
        return mFromColor;
    }

    /**
     * Gets the {@link ArgbEvaluator} used for color value calculation.
     *
     * @return The evaluator instance.
     */
    public ArgbEvaluator getEvaluator() {
        return mEvaluator;
    }
}
