package com.velnenor.wearable.watchfacefwk.components;

import android.view.animation.OvershootInterpolator;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.Scheduler;

/**
 * Used to animate an image to do a full turn using {@link OvershootInterpolator}.
 */
public class BouncingAnimation extends Animation {

    /**
     * The rotation target is captured when the animation is scheduled, not when it is built, so it
     * starts from the component's rotation at that moment.
     */
    private final Component mComponent;
    private float mFromValue;
    private float mDiff;
    private float mSecondRotation;

    /**
     * Used to animate a component to do a turn using OvershootInterpolator. The component
     * is rotated to the given rotation value, or to -360 degrees if the value is zero.
     *
     * @param component A {@link Component} to animate.
     * @param duration The duration of the animation, in milliseconds.
     * @param rotationValue Degrees of the rotation to interpolate.
     */
    public BouncingAnimation(Component component, long duration, float rotationValue) {
        super(duration);
        mComponent = component;
        mSecondRotation = rotationValue;
        setInterpolator(new OvershootInterpolator());
    }

    @Override
    public void onAddedTo(Scheduler scheduler) {
        super.onAddedTo(scheduler);

        // A zero rotationValue falls back to -360, so a zero rotation target can never be
        // requested.
        float base = -360;
        // A component already at -360 is treated as 0, so a repeated full turn spins again instead
        // of having no distance to cover.
        mFromValue = mComponent.getRotation() != -360 ? mComponent.getRotation() : 0;
        base = mSecondRotation != 0 ? mSecondRotation : base;
        // The overshoot interpolator pushes val past 1 near the end, so the rotation briefly
        // passes the target before settling.
        mDiff = base - mFromValue;
    }

    @Override
    public void onUpdate(float val, float dt) {
        mComponent.setRotation(mFromValue + mDiff * val);
    }
}
