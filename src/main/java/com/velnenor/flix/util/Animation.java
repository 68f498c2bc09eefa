package com.velnenor.flix.util;

import android.view.animation.Interpolator;

/**
 * A task that runs for a duration, turning the time passed into a value from 0 to 1 through its
 * interpolator (linear if none), and then ends. The time starts at the first update after the
 * animation is added to a scheduler.
 */
public abstract class Animation implements Scheduler.Task {

    private long mDuration;
    private Interpolator mInterpolator;
    /**
     * -1 means not started; the first update takes its time stamp.
     */
    private long mStartTime = -1;
    private long mLastTime;

    public Animation() {
    }

    /**
     * @param duration the duration in milliseconds.
     */
    public Animation(long duration) {
        mDuration = duration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * Called when the animation is added to a scheduler; it starts again from 0. Subclasses take
     * their start values here.
     */
    public void onAddedTo(Scheduler scheduler) {
        // Without this reset, an animation added again would resume at its old time.
        mStartTime = -1;
    }

    @Override
    public boolean onUpdate(long timeStamp) {
        // The first update has an elapsed time and a delta of 0.
        if (mStartTime < 0) {
            mStartTime = timeStamp;
            mLastTime = timeStamp;
        }
        long elapsed = timeStamp - mStartTime;
        // A duration of 0 or less ends on the first update with a fraction of 1. Example: 250 of
        // 1000 ms gives 0.25.
        float fraction = mDuration > 0 ? Math.min(1f, elapsed / (float) mDuration) : 1f;
        float value = mInterpolator != null ? mInterpolator.getInterpolation(fraction) : fraction;
        onUpdate(value, timeStamp - mLastTime);
        mLastTime = timeStamp;
        // The update that reaches 1 still delivers its value and then returns false to end.
        return fraction < 1f;
    }

    /**
     * @param value the interpolated progress, 0 at the start and 1 at the end (an overshooting
     *            interpolator may pass 1 on the way).
     * @param delta the milliseconds since the previous update.
     */
    public abstract void onUpdate(float value, float delta);
}
