package com.velnenor.wearable.watchfacefwk.components;

import android.view.animation.LinearInterpolator;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.Scheduler;

/**
 * Used for animating a hand with a constant-speed rotation that performs a smooth movement.
 */
public class SmoothRotationAnimation extends Animation {
    private static final String TAG = SmoothRotationAnimation.class.getSimpleName();
    private static final boolean DEBUG = false;
    private final Component mHand;
    private float mFromValue;
    private float mDiff;
    /**
     * Rotation speed in degrees per second; a negative value turns counterclockwise.
     */
    private final float mSpeed;

    /**
     * Used for animating a hand with a constant-speed rotation that performs a smooth
     * movement.
     *
     * @param hand A {@link Component} to animate.
     * @param duration The duration of the animation, in milliseconds.
     * @param speed At which speed, in degrees/second, the hand movement should be performed.
     */
    public SmoothRotationAnimation(Component hand, long duration, float speed) {
        super(duration);
        mHand = hand;
        mSpeed = speed;
        // Linear timing keeps the angular speed constant over the whole duration.
        setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onAddedTo(Scheduler scheduler) {
        super.onAddedTo(scheduler);
        // Starting from the hand's current rotation lets successive animations join without a
        // jump.
        mFromValue = mHand.getRotation();
        // For example, 6 degrees per second over 1000 ms covers 6 degrees.
        float toValue = mFromValue + (mSpeed * (getDuration() / 1000f));
        mDiff = toValue - mFromValue;
    }

    @Override
    public void onUpdate(float val, float dt) {
        mHand.setRotation(mFromValue + mDiff * val);
    }
}
