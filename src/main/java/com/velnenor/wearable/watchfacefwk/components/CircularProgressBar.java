package com.velnenor.wearable.watchfacefwk.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

/**
 * A Component holding a circular progress bar.
 */
public class CircularProgressBar extends Component {
    private final Path mPath = new Path();
    private RectF mRectContainer;
    /**
     * Sweep in degrees, clockwise from the top; 0 draws nothing.
     */
    private float mSweep = 0;
    private final float mStrokeWidth;

    /**
     * Create a CircularProgressBar.
     * @param scene The scene that the component should be part of.
     * @param color The color of the progress bar.
     * @param diameter The diameter of the bar BORDER of the progress bar (in pixels)
     * @param strokeWidth The width of the progress bar
     */
    public CircularProgressBar(Scene scene, int color, float diameter, float strokeWidth) {
        super(scene);
        mStrokeWidth = strokeWidth;
        prepareForDrawing();

        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        setSize(diameter, diameter);
    }

    /**
     * Updates the progress bar.
     * @param percent Percent complete (0-100).
     */
    public void setProgress(float percent) {
        // Out-of-range input is clamped rather than rejected.
        if (percent < 0) {
            mSweep = 0;
        } else if (percent >= 100) {
            // Just under 360 (359.9), so the arc stays open; at exactly 360 the arc's start and
            // end points coincide and it could draw as nothing.
            mSweep = 0.9f + 359;
        } else {
            // For example, 25 percent gives a sweep of 90 degrees, a quarter circle.
            mSweep = percent / 100 * 360;
        }
    }

    /**
     * Sets the ARGB color of the progress bar.
     * @param color An ARGB color value.
     */
    public void setColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * Gets the ARGB color of the progress bar.
     * @return The ARGB color.
     */
    public int getColor() {
        return mPaint.getColor();
    }

    /**
     * Sets the diameter of the bar BORDER of the progress bar.
     * @param diameter The new diameter for the bar (in pixels)
     */
    public void setDiameter(float diameter) {
        setSize(diameter, diameter);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // The oval is inset by half the stroke so the stroke's outer edge touches the bounds; a
        // diameter of 100 with stroke 10 gives an oval from 5 to 95.
        float halfStroke = mStrokeWidth / 2;
        mRectContainer = new RectF(halfStroke, halfStroke, width - halfStroke, height
                - halfStroke);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPath.reset();
        // Starting at -90 degrees puts the start at the top; forceMoveTo avoids a line joined from
        // the previous path point.
        mPath.arcTo(mRectContainer, -90, mSweep, true);
        canvas.drawPath(mPath, mPaint);
    }
}
