/* Stand-in for the wearable support library's CircledImageView: an image drawn on a filled
 * circle. Radius and colour come from the attributes of <declare-styleable name="CircledImageView">
 * (res/values/attrs_circled_image_view.xml) and can be changed later. */
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.wearable.R;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a circle of the current colour and radius in its middle, and its image centred on top.
 */
public class CircledImageView extends View {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Drawable mDrawable;

    private float mCircleRadius;

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircledImageView);
        mCircleRadius = a.getDimension(R.styleable.CircledImageView_circle_radius, 0);
        mCirclePaint.setColor(a.getColor(R.styleable.CircledImageView_circle_color,
                Color.TRANSPARENT));
        mDrawable = a.getDrawable(R.styleable.CircledImageView_android_src);
        a.recycle();
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    /**
     * Also the setter of the animated property "circleRadius".
     */
    public void setCircleRadius(float circleRadius) {
        mCircleRadius = circleRadius;
        invalidate();
    }

    public void setCircleColor(int argb) {
        mCirclePaint.setColor(argb);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wraps the circle and the image.
        int diameter = (int) Math.ceil(2 * mCircleRadius);
        int width = diameter;
        int height = diameter;
        if (mDrawable != null) {
            width = Math.max(width, mDrawable.getIntrinsicWidth());
            height = Math.max(height, mDrawable.getIntrinsicHeight());
        }
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, mCircleRadius, mCirclePaint);
        if (mDrawable != null) {
            int w = mDrawable.getIntrinsicWidth() / 2;
            int h = mDrawable.getIntrinsicHeight() / 2;
            mDrawable.setBounds((int) cx - w, (int) cy - h, (int) cx + w, (int) cy + h);
            mDrawable.draw(canvas);
        }
    }
}
