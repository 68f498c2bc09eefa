package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.velnenor.flix.components.util.Layouter;

/**
 * Draws a nine-patch stretched to its size. Its inner edge
 * ({@link Layouter#EDGE_INNER}) is the nine-patch's content area.
 */
public class NinePatchImage extends Image {

    private final NinePatchDrawable mDrawable;
    private final Rect mPadding = new Rect();

    /**
     * @param resId a nine-patch drawable resource; the image takes its size.
     */
    public NinePatchImage(Scene scene, int resId) {
        super(scene);
        // The resource must be a nine-patch, or the cast fails.
        mDrawable = (NinePatchDrawable) scene.getContext().getResources().getDrawable(resId, null);
        mDrawable.getPadding(mPadding);
        mPaint = mDrawable.getPaint();
        setSize(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
    }

    /**
     * Size the image so that its content area is w by h.
     */
    public void setContentSize(float w, float h) {
        // Example: padding 10 left and 20 right with content width 70 gives a width of 100.
        setSize(w + mPadding.left + mPadding.right, h + mPadding.top + mPadding.bottom);
    }

    @Override
    public float getPointX(float p, int edge) {
        if (edge != Layouter.EDGE_INNER) {
            return super.getPointX(p, edge);
        }
        float inner = mWidth - mPadding.left - mPadding.right;
        // Example: width 100, padding 10 left and 20 right, pivot 0.5. p 0 gives 10 - 50 = -40,
        // and p 1 gives 10 + 70 - 50 = 30.
        return mPadding.left + p * inner - getPivotPointX() * mWidth;
    }

    @Override
    public float getPointY(float p, int edge) {
        if (edge != Layouter.EDGE_INNER) {
            return super.getPointY(p, edge);
        }
        float inner = mHeight - mPadding.top - mPadding.bottom;
        return mPadding.top + p * inner - getPivotPointY() * mHeight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The drawable takes whole-pixel bounds, so the size is rounded.
        mDrawable.setBounds(0, 0, Math.round(mWidth), Math.round(mHeight));
        mDrawable.draw(canvas);
    }
}
