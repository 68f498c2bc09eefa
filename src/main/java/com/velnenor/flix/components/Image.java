package com.velnenor.flix.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Draws a bitmap stretched to its size, through its paint (so a colour filter on the paint tints
 * it). It takes the bitmap's size when made; an image without a bitmap draws only its
 * background colour.
 */
public class Image extends Component {

    private Bitmap mBitmap;
    private final RectF mDestination = new RectF();

    public Image(Scene scene) {
        super(scene);
        // The paint is made up front so the drawn alpha and any colour filter reach the bitmap.
        prepareForDrawing();
    }

    /**
     * @param resId a drawable resource, decoded with options.
     */
    public Image(Scene scene, int resId, BitmapFactory.Options options) {
        // Needs a non-null scene for its context. If decoding fails, the bitmap is null and the
        // image keeps size 0.
        this(scene, BitmapFactory.decodeResource(scene.getContext().getResources(), resId,
                options));
    }

    public Image(Scene scene, Bitmap bitmap) {
        this(scene);
        mBitmap = bitmap;
        if (bitmap != null) {
            setSize(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            mDestination.set(0, 0, mWidth, mHeight);
            // A null source rectangle takes the whole bitmap.
            canvas.drawBitmap(mBitmap, null, mDestination, mPaint);
        }
    }
}
