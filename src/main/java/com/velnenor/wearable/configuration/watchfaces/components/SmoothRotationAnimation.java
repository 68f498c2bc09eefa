package com.velnenor.wearable.configuration.watchfaces.components;

import android.view.animation.LinearInterpolator;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.Scheduler;

/**
 * A special animation class used to animate a component (e.g., the hand of a clock) very smoothly.
 * The animation targets the position the component will reach after the animation duration,
 * and so represents an "estimation".
 */
public class SmoothRotationAnimation extends Animation {
    /** Set to true to enable logging */
    private static final boolean DEBUG = false;
    /** This class name */
    private static final String TAG = SmoothRotationAnimation.class.getSimpleName();

    /**
     * Numbers of degrees per seconds the object should go.
     */
    private final float mSpeed;

    /**
     * The animate object.
     */
    private final Component mHand;

    /**
     * The computed from value.
     */
    private float mFromValue;

    /**
     * The computed difference between end and start.
     */
    private float mDiff;

    /**
     * Creates a new smooth animation object.
     *
     * @param hand     the object upon which the animation is applied.
     * @param duration the duration of the animation.
     * @param speed    the shift speed (5 means "move the hand of 5° per seconds").
     */
    public SmoothRotationAnimation(Component hand, long duration, float speed) {
        super(duration);
        mHand = hand;
        mSpeed = speed;

        // Linear interpolation keeps the angular speed steady, which is needed so that chained
        // animations join without visible pauses.
        setInterpolator(new LinearInterpolator());
    }

    /**
     * Called when the animation has been added to the scheduler. For this kind of animation we
     * need to compute the future position that the animation will take during its
     * animation time.
     *
     * @param scheduler the scheduler that the animation was added to.
     */
    @Override
    public void onAddedTo(Scheduler scheduler) {
        super.onAddedTo(scheduler);

        // We consider the current rotation, and we add the rotation covered during the animation.
        final float now = mHand.getRotation();

        mFromValue = now;
        // The end is the start plus speed × seconds. For example, 6°/s over 1000 ms from 90°
        // targets 96°.
        float toValue = now + mSpeed * (getDuration() / 1000f);
        mDiff = toValue - mFromValue;
    }

    /**
     * Update the target value using the objects from and to values and the value passed
     * in parameter.
     *
     * @param value     a value between 0 and 1 to interpolate between our start and
     *                  end values.
     * @param deltaTime the time elapsed since the last update.
     */
    @Override
    public void onUpdate(float value, float deltaTime) {
        // The rotation is not wrapped at 360, so it keeps growing over time.
        mHand.setRotation(mFromValue + mDiff * value);
    }
}
