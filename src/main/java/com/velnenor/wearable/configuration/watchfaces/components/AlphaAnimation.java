package com.velnenor.wearable.configuration.watchfaces.components;

import android.animation.FloatEvaluator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.velnenor.flix.util.Animation;

/**
 * An abstract alpha animation handler. This class stores the alpha range.
 */
public abstract class AlphaAnimation extends Animation {
    /**
     * FloatEvaluator, used to evaluate an object to be used as an alpha value.
     */
    private final FloatEvaluator mEvaluator;

    /**
     * Entry alpha value.
     */
    private final float mFromAlpha;

    /**
     * Target alpha value.
     */
    private final float mToAlpha;

    /**
     * Creates a new alpha animation instance.
     *
     * @param fromAlpha alpha value for the entry state.
     * @param toAlpha   alpha value for the final state.
     * @param duration  animation duration time.
     */
    public AlphaAnimation(float fromAlpha, float toAlpha, long duration) {
        super(duration);

        // Values are stored as given with no range check, so callers must pass alphas in [0, 1].
        mFromAlpha = fromAlpha;
        mToAlpha = toAlpha;
        // The evaluator keeps no state, so subclasses can reuse it on every frame through
        // getEvaluator().
        mEvaluator = new FloatEvaluator();
        // Eases in and out between fromAlpha and toAlpha, for example 0 to 1 over
        // AMBIENT_IN_DURATION milliseconds.
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Retrieves the entry alpha value.
     *
     * @return  the entry alpha value.
     */
    public float getFromAlpha() {
        return mFromAlpha;
    }

    /**
     * Retrieves the target alpha value.
     *
     * @return  the target alpha value.
     */
    public float getToAlpha() {
        return mToAlpha;
    }

    /**
     * Retrieves the FloatEvaluator instance, used for this animation.
     *
     * @return  the FloatEvaluator.
     */
    public FloatEvaluator getEvaluator() {
        return mEvaluator;
    }
}
