package com.velnenor.wearable.watchfacefwk.components;

import android.animation.FloatEvaluator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.velnenor.flix.util.Animation;

/**
 * A normalized {@link Animation} containing some convenient methods and default
 * settings for animating fromAlpha to toAlpha. Initialized with a duration for
 * the animation. Makes use of a {@link FloatEvaluator} for new values calculation
 * and applies an {@link android.view.animation.Interpolator}.
 */
public abstract class AlphaAnimation extends Animation {
    /**
     * Subclasses get the endpoints and evaluator through the getters and must apply the value
     * themselves in onUpdate, since this class never touches a component.
     */
    private final float mFromAlpha;
    private final float mToAlpha;
    /**
     * One evaluator per animation, created once so each frame update allocates nothing.
     */
    private final FloatEvaluator mEvaluator;

    /**
     * Constructs a new AlphaAnimation with the given parameters and sets the
     * interpolator.
     *
     * @param fromAlpha The start alpha value for the interpolation.
     * @param toAlpha The end alpha value for the interpolation.
     * @param duration The duration of the animation, in milliseconds.
     */
    public AlphaAnimation(float fromAlpha, float toAlpha, long duration) {
        super(duration);
        mFromAlpha = fromAlpha;
        mToAlpha = toAlpha;
        mEvaluator = new FloatEvaluator();
        // Default easing; a subclass or caller can replace it after construction.
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Gets the initial alpha value.
     *
     * @return Initial alpha.
     */
    public float getFromAlpha() {
        return mFromAlpha;
    }

    /**
     * Gets the final alpha value.
     *
     * @return Final alpha.
     */
    public float getToAlpha() {
        return mToAlpha;
    }

    /**
     * Gets the {@link FloatEvaluator} used for alpha value calculation.
     *
     * @return The evaluator instance.
     */
    public FloatEvaluator getEvaluator() {
        return mEvaluator;
    }
}
