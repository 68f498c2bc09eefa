package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.velnenor.flix.util.Scheduler;

import java.util.Arrays;

/**
* Component for managing a large amount of particles (ie. {@link Particle}
* objects). A particle system shall only contain Particle components.
* Also, for simple particles, where the position is simply calculated from
* velocity and acceleration, a particle system may operate with higher
* performance if configured to not update individually.
* <p>
* By default, the system updates its particles once per frame.
*/
public class ParticleSystem extends Component implements Scheduler.Task {

    /** Update interval value meaning that particles are updated once per frame */
    public static final int UPDATE_ONCE_PER_FRAME = 0;

    /** Largest amount of milliseconds drift of internal timer before resetting */
    protected static final int MAX_TIME_LAG = 500;

    /** Whether child particles are to be updated individually */
    protected boolean mIndividualUpdating;

    /** Whether child particles are to be drawn individually */
    protected boolean mIndividualDrawing;

    /** The time at which this system was last updated */
    protected long mTime;

    /** Number of milliseconds between each update */
    protected int mUpdateInterval;

    /** Flag indicating whether the particle array needs to be synchronized */
    protected boolean mArrayDirty;

    /** Statically addressable array of particles */
    protected Particle[] mParticles;

    /** The internal time, at which the next update will be done */
    protected long mInternalTime;

    /**
    * Creates a new particle system object. By default, a simple velocity and
    * acceleration update will be performed for each particle, without calling
    * {@link Particle#onUpdate(long)}. The update cycles will be performed
    * once per frame.
    *
    * @param scene The scene that this particle system belongs to.
    */
    public ParticleSystem(Scene scene) {
        // This defaults to the simple velocity and acceleration update rather than calling
        // onUpdate for each particle.
        this(scene, false);
    }

    /**
    * Creates a new particle system object. The update cycles will be performed
    * once per frame.
    *
    * @param scene The scene that this particle system belongs to.
    * @param individualUpdating If true, {@link Component#onUpdate(long)} will
    * be called for each particle child, allowing for greater flexibility, but
    * with some added overhead. If false, a very simple but efficient velocity
    * and acceleration update will be performed for each child particle, but
    * without calling the onUpdate-method.
    */
    public ParticleSystem(Scene scene, boolean individualUpdating) {
        super(scene);

        setIndividualUpdating(individualUpdating);
        // Individual drawing is the default, so particles keep their full draw features unless the
        // caller switches to plain bitmap drawing.
        setIndividualDrawing(true);
        // A zero interval selects one update per frame, so no fixed timestep is used until
        // setUpdatesPerSecond is called with a positive rate.
        setUpdatesPerSecond(UPDATE_ONCE_PER_FRAME);

        // Set impossible time to trigger initial reset
        mInternalTime = Long.MIN_VALUE;
    }

    /**
    * Selects which type of per-particle updating that will be used.
    * @param individualUpdating True to call onUpdate for each particle, false
    * for the simple velocity and acceleration update.
    * @see Component#onUpdate(long)
    */
    public void setIndividualUpdating(boolean individualUpdating) {
        mIndividualUpdating = individualUpdating;
    }

    /**
    * Selects whether particles should be drawn individually or not. An
    * efficient alternative to individual draw calls is to draw all particles
    * using simple bitmap drawing. This may boost performance at the expense of
    * particle features.
    *
    * @param individualDrawing True to draw each particle through its own draw
    * call, false to draw each particle's bitmap directly.
    * @see Component#draw(android.graphics.Canvas, float, float,
    * com.velnenor.flix.components.Component.DrawingState)
    */
    public void setIndividualDrawing(boolean individualDrawing) {
        mIndividualDrawing = individualDrawing;
    }

    /**
    * Sets the number of times this system will update its particles per second.
    * For improved performance, this ParticleSystem class will update its child
    * particles using a fixed timestep, independent of the framerate. The
    * particles in the system may be updated as few as zero times per frame, or
    * many times per frame.
    * <p>
    * Note that this implementation uses a time interval between each update
    * that is always integral. If this method is called with a frequency of 20.3
    * updates per second, the system will internally translate to a rounded
    * interval of 49 milliseconds per update, yielding a frequency of 20.4
    * updates per second.
    *
    * @param freq The desired number of updates per second. If less than or
    * equal to zero, updates will be performed as often as possible without
    * support for time-dependent interpolation of particles.
    */
    public void setUpdatesPerSecond(float freq) {
        // Simply calculate the update interval in milliseconds, rounded to the nearest integer
        mUpdateInterval = Math.round(freq <= 0.0f ? UPDATE_ONCE_PER_FRAME : 1000 / freq);
    }

    @Override
    public boolean onUpdate(long time) {
        // Only store the frame time here. The actual particle stepping is deferred to
        // drawChildren, so particles are advanced only when they are drawn.
        mTime = time;
        return true;
    }

    /**
    * Adds a particle to this system. The particle will be added last in the
    * native order of this system.
    *
    * @param particle The particle to add.
    */
    public void addParticle(Particle particle) {
        addChild(particle);
    }

    /**
    * Adds a particle to this system. The order of this particle in the native
    * order is specified as a parameter.
    *
    * @param index Location at which to insert the particle.
    * @param particle The {@link Particle} object to include in this system.
    */
    public void addParticleAt(int index, Particle particle) {
        addChildAt(index, particle);
    }

    /**
    * Removes the particle at the specified location from this system.
    *
    * @param index
    * The index of the particle to remove.
    * @return The component that was removed from the system.
    */
    public Particle removeParticleAt(int index) {
        return removeChildAt(index);
    }

    /**
    * Removes a particle from this system.
    *
    * @param particle The {@link Particle} object to remove.
    * @return The index where the particle was located.
    */
    public int removeParticle(Particle particle) {
        return removeChild(particle);
    }

    /**
    * Replaces an existing particle in this component with a new {@link Particle}
    * object.
    *
    * @param original The {@link Particle} object that is to be removed.
    * @param replacement The {@link Particle} object to put in its place.
    * @return True if the original component was found and replaced.
    */
    public boolean replaceParticle(Particle original, Particle replacement) {
        boolean replaced = super.replaceChild(original, replacement);
        if (replaced) {
            mArrayDirty = true;
        }
        return replaced;
    }

    /**
    * Gets the particle at a specific place in the natural order.
    *
    * @param i Position of particle in the natural order of this system.
    * @return The particle.
    */
    public Particle getParticle(int i) {
        return getChild(i);
    }

    @Override
    public int addChild(Component child) {
        if (child instanceof Particle) {
            // Mark the array dirty before adding the child, so the next draw rebuilds mParticles
            // from mChildren. An add that throws still leaves the flag set, which only causes one
            // extra resync.
            mArrayDirty = true;
            return super.addChild(child);
        } else {
            throwExceptionForWrongChildType();
            return -1;
        }
    }

    @Override
    public int addChildAt(int index, Component child) {
        if (child instanceof Particle) {
            // Same as in addChild, an insert at any index forces a full rebuild of the cached
            // array on the next draw.
            mArrayDirty = true;
            return super.addChildAt(index, child);
        } else {
            throwExceptionForWrongChildType();
            return -1;
        }
    }

    @Override
    public Particle removeChildAt(int index) {
        // The cast is valid because only Particle children can be added. The array is marked dirty
        // only when something was actually removed.
        Particle removed = (Particle) super.removeChildAt(index);
        if (removed != null) {
            mArrayDirty = true;
        }
        return removed;
    }

    @Override
    public Particle getChild(int i) {
        return (Particle) super.getChild(i);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Not in use
    }

    @Override
    public void setOrderingEnabled(boolean sort) {
        // The cached particle array mirrors the child order. Automatic sorting could reorder
        // children without setting the dirty flag, so enabling it is refused.
        if (sort)
            throw new IllegalArgumentException("Automatic sorting of particles not supported.");

        super.setOrderingEnabled(sort);
    }

    @Override
    protected void drawChildren(Canvas canvas, float x, float y, DrawingState drawingState) {
        // Lazily synchronize the particles in our cached array
        if (mArrayDirty) {
            // Clear the flag before resynchronizing so that a change made afterwards marks the
            // array dirty again.
            mArrayDirty = false;
            synchronizeParticleArray();
        }

        // Initialize local variables
        final long time = mTime;
        // The count comes from mChildren, not mParticles.length, because the array is
        // over-allocated and padded with nulls.
        final int nbrParticles = mChildren.size();
        final Particle[] particles = mParticles;

        // Perform update step of particles according to selected interval
        if (mUpdateInterval == UPDATE_ONCE_PER_FRAME) {
            // Perform update cycle only once
            onUpdateParticles(time, particles, nbrParticles);

            // Draw particles
            onDrawParticles(canvas, x, y, particles, nbrParticles, drawingState);
        }
        else {
            // Resync when the internal clock is more than 500 ms behind or ahead of the frame
            // time. Long.MIN_VALUE from the constructor always fails the first test, so the first
            // frame starts at the frame time rather than trying to catch up from the minimum
            // value.
            if ((mInternalTime < time - MAX_TIME_LAG)
                || (mInternalTime > time + MAX_TIME_LAG)) {
                // On time lag greater than reset threshold, or on first run, reset internal time
                mInternalTime = time;
            }
            // Internal time is lesser than time of last update, so perform update
            while (mInternalTime <= time) {
                // Each pass advances the internal clock by one fixed interval, so a long frame
                // runs several updates and a short one may run none. With a 49 ms interval and a
                // 120 ms frame gap, two or three updates run depending on the leftover phase. The
                // 500 ms resync bounds the catch-up loop at roughly 500 / interval passes.
                mInternalTime += mUpdateInterval;
                // Every catch-up pass receives the same frame time, not the internal step time, so
                // particles with individual updating see identical timestamps within one frame.
                onUpdateParticles(time, particles, nbrParticles);
            }

            // Draw particles
            onDrawParticles(canvas, x, y, particles, nbrParticles, drawingState);
        }
    }

    /**
    * Synchronizes particles in child array to the statically addressed array.
    * This method is optimized for regenerating the static array only, if needed.
    * To create an even faster particle system, an entirely different
    * implementation with a statically addressed array or an alternative storage
    * mechanism altogether is needed.
    */
    protected void synchronizeParticleArray() {
        Particle[] array = mParticles;
        int size = mChildren.size();
        // Grow by a third plus two so repeated additions do not reallocate on every frame. For
        // example, 30 children give an array of 30/3 + 30 + 2 = 42 slots.
        if (array == null || size > array.length) {
            // Allocate fresh array, overcompensate with 1/3 of size
            array = new Particle[(size/3)+size+2];
        }
        else if (size < array.length) {
            // Drop any particles at index larger than new size
            Arrays.fill(array, size, array.length, null);
        }
        // Populate new/old array
        for (int i = 0; i < size; i++) {
            // Only Particle children reach mChildren, because addChild and addChildAt reject other
            // types, so this cast holds.
            array[i] = (Particle) mChildren.get(i);
        }
        // Entries from size onward stay null. The loops never read past the child count.
        mParticles = array;
    }

    /**
    * Performs position updates for particles. The updates can be performed
    * either by calling {@link Component#onUpdate(long)} for each particle, or
    * by a more efficient approach where velocity is applied to particle
    * location, and acceleration is applied to velocity.
    *
    * @param time The time stamp for this update cycle.
    * @param particles Child particles.
    * @param nbrParticles Number of child particles.
    * @see #setIndividualUpdating(boolean)
    */
    protected void onUpdateParticles(long time, Particle[] particles,
                                     int nbrParticles) {

        if (mIndividualUpdating) {
            for (int i = 0; i < nbrParticles; i++) {
                particles[i].onUpdate(time);
            }
        }
        else {
            Particle particle;
            for (int i = 0; i < nbrParticles; i++) {
                particle = particles[i];
                // Acceleration is applied to velocity before velocity moves the position, so a
                // particle starting at rest already moves on its first step. This is a per-step
                // integration and does not take the elapsed time into account.
                particle.mVx += particle.mAx;
                particle.mVy += particle.mAy;
                particle.mX += particle.mVx;
                particle.mY += particle.mVy;
            }
        }
    }

    /**
    * Draws the specified particles.
    *
    * @param canvas The {@link Canvas} object on which to draw.
    * @param x The particle system x-coordinate in relation to the {@link
    * Canvas}.
    * @param y The particle system y-coordinate in relation to the {@link
    * Canvas}.
    * @param particles The particles to draw.
    * @param nbrParticles Number of particles in the particle array.
    * @param drawingState The current drawing state.
    * @see #setIndividualDrawing(boolean)
    */
    protected void onDrawParticles(Canvas canvas, float x, float y,
                                   Particle[] particles, int nbrParticles,
                                   DrawingState drawingState) {

        if (mIndividualDrawing) {
            for (int i = 0; i < nbrParticles; i++) {
                particles[i].draw(canvas, x, y, drawingState);
            }
        }
        else {
            // The bitmap drawing path ignores per-particle draw features and needs a non-null
            // mBitmap on every particle.
            final Paint paint = mPaint;
            Particle particle;
            for (int i = 0; i < nbrParticles; i++) {
                particle = particles[i];
                // Draw the particle simply on the Canvas
                canvas.drawBitmap(particle.mBitmap, particle.mX + x,
                                  particle.mY + y, paint);
            }
        }
    }

    private void throwExceptionForWrongChildType() {
        throw new IllegalArgumentException("May only add Bitmaps to bitmap particle system.");
    }
}
