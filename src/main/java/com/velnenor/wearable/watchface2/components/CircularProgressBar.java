package com.velnenor.wearable.watchface2.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

/**
 * Draws a clockwise arc starting at 12 o'clock whose length follows the progress value. The arc is
 * rebuilt on every draw from the current sweep.
 */
public class CircularProgressBar extends Component {

    private RectF mRectContainer;

    private final Path mPath = new Path();

    private final float mStrokeWidth;

    private float mSweep = 0f;

    /**
     * Class constructor specifying necessary parameters.
     *
     * @param scene the scene that this component should be added to
     * @param argb the color of the progress bar
     * @param diameter the diameter of the progress bar
     * @param strokeWidth the width of the progress arc
     */
    public CircularProgressBar(Scene scene, int argb, float diameter, float strokeWidth) {
        super(scene);
        mStrokeWidth = strokeWidth;
        // This runs before the paint is configured because the following lines use mPaint.
        prepareForDrawing();
        mPaint.setColor(argb);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        setSize(diameter, diameter);
    }

    /**
     * Sets the progress of this CircularProgressBar.
     *
     * @param progress value from 0-100
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        // Progress maps linearly to degrees, so 25 gives a sweep of 90 and 100 gives a full 360.
        // Values outside 0..100 are clamped first, so the sweep always stays within 0..360.
        mSweep = (progress / 100f) * 360;
    }

    /**
     * Sets the color of this CircularProgressBar.
     *
     * @param argb the color on ARGB format
     */
    public void setColor(int argb) {
        mPaint.setColor(argb);
    }

    /**
     * Gets the color of this CircularProgressBar.
     *
     * @return the color on ARGB format
     */
    public int getColor() {
        return mPaint.getColor();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // The arc bounds are inset by the stroke width on every side so the stroke is not clipped
        // at the component edge. For a diameter of 100 and a stroke of 8, the arc spans 8..92.
        // Because this runs from the constructor's setSize call, mStrokeWidth must be assigned
        // before setSize is called.
        mRectContainer = new RectF(mStrokeWidth, mStrokeWidth, width - mStrokeWidth, height
                - mStrokeWidth);
    }

    /**
     * Sets the diameter of this CircularProgressBar.
     *
     * @param diameter sets both width and height
     */
    public void setDiameter(float diameter) {
        setSize(diameter, diameter);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPath.reset();
        // -90 degrees is the top of the circle in Android's angle system, so positive sweeps grow
        // clockwise from 12 o'clock. forceMoveTo is true so the path starts at the arc's start
        // point rather than joining a line from the origin.
        if (mSweep >= 360f) {
            mPath.addOval(mRectContainer, Path.Direction.CW);
        } else {
            mPath.arcTo(mRectContainer, -90f, mSweep, true);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
