package com.velnenor.wearable.watchface2.components;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.Scheduler;

public class FadeComponentAnimation extends Animation {

    private final Component mComponent;
    private final float mEndValue;
    private float mStartValue;
    private float mDiff;

    /**
     * Creates an FadeComponentAnimation with a Component, target alpha and duration.
     * @param component The component to animate.
     * @param toAlpha The target alpha value.
     * @param duration The animation duration.
     */
    public FadeComponentAnimation(final Component component, final float toAlpha, final long duration) {
        // Only the target is range-checked; the start alpha is taken as the component has it.
        if (toAlpha < 0.0f || toAlpha > 1.0f) {
            throw new IllegalArgumentException(
                    "Parameter toAlpha must be between 0.0 and 1.0. Passed value was " + toAlpha);
        }
        mComponent = component;
        mEndValue = toAlpha;
        setDuration(duration);
    }

    @Override
    public void onAddedTo(final Scheduler scheduler) {
        super.onAddedTo(scheduler);
        // The start value is read when the animation is added to a scheduler, not at construction,
        // so the fade begins from the alpha the component has at that moment.
        mStartValue = mComponent.getAlpha();
        mDiff = mEndValue - mStartValue;
    }

    @Override
    public void onUpdate(final float value, final float delta) {
        // Linear interpolation, assuming value runs 0 to 1: from 0.2 toward 1.0, value 0.5 gives
        // 0.2 + 0.8 * 0.5 = 0.6.
        mComponent.setAlpha(mStartValue + mDiff * value);
    }
}
