/*
 * Custom view that stacks a label above an icon. The icon is a LayerDrawable built from up to
 * three optional layers read from XML attributes: a tinted background, a details image and a
 * highlight. Two layer arrays are built once, one without and one with the highlight, and
 * setSelected switches the image between them. togglePrimarySecondary swaps the details layer
 * between two resource ids in both arrays, and setTint recolours the background drawable that both
 * arrays share.
 */
package com.velnenor.wearable.watchface2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * A label with a drawable icon.
 */
public class ImageLabel extends LinearLayout {
    /**
     * Marks an absent resource id; it is the getResourceId default and the initial
     * mCurrentDetails.
     */
    private static final int NO_DETAILS_DRAWABLE = -1;

    private final ImageView mImage;

    private final Drawable mBackgroundDrawable;
    /**
     * Resource ids of the two details images; togglePrimarySecondary reloads the drawable from
     * these.
     */
    private final int mDetailsPrimaryResId;
    private final int mDetailsSecondaryResId;
    private final Drawable mHighlightDrawable;
    private final Drawable[] mUnSelectedDrawables;
    private final Drawable[] mSelectedDrawables;

    private Drawable mDetailsDrawable;
    private boolean mSelected = false;
    private int mTint;
    /**
     * Resource id of the details image now shown, or NO_DETAILS_DRAWABLE when no details drawable
     * was given.
     */
    private int mCurrentDetails = NO_DETAILS_DRAWABLE;


    public ImageLabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated into this view itself, which must happen before the findViewById
        // calls below.
        inflate(context, R.layout.image_label, this);

        setOrientation(VERTICAL);

        TextView label = (TextView) findViewById(R.id.square_label);
        mImage = (ImageView) findViewById(R.id.square_image);

        // Get layout attributes
        TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ImageLabel, 0, 0);
        int tint;

        List<Drawable> drawableListUnselected = new LinkedList<>();
        List<Drawable> drawableListSelected = new LinkedList<>();

        try {
            label.setText(attrArray.getString(R.styleable.ImageLabel_label));

            mBackgroundDrawable = attrArray.getDrawable(R.styleable.ImageLabel_background_drawable);
            mDetailsDrawable = attrArray.getDrawable(R.styleable.ImageLabel_details_drawable);
            mDetailsPrimaryResId = attrArray.getResourceId(R.styleable.ImageLabel_details_drawable,NO_DETAILS_DRAWABLE);
            mDetailsSecondaryResId = attrArray.getResourceId(R.styleable.ImageLabel_details_drawable_secondary,NO_DETAILS_DRAWABLE);
            mHighlightDrawable = attrArray.getDrawable(R.styleable.ImageLabel_highlight_drawable);

            tint = attrArray.getColor(R.styleable.ImageLabel_tint, Color.WHITE);
        } finally {
            // The TypedArray is recycled even if reading an attribute throws.
            attrArray.recycle();
        }

        //Build the drawable arrays
        mTint = tint;
        // Layer order is background, details, highlight; togglePrimarySecondary relies on details
        // sitting at index 1 when a background exists and at index 0 otherwise.
        if (mBackgroundDrawable != null) {
            DrawableCompat.setTint(mBackgroundDrawable, tint);

            drawableListUnselected.add(mBackgroundDrawable);
            drawableListSelected.add(mBackgroundDrawable);
        }

        if (mDetailsDrawable != null){
            mCurrentDetails = mDetailsPrimaryResId;

            drawableListUnselected.add(mDetailsDrawable);
            drawableListSelected.add(mDetailsDrawable);
        }

        // The highlight goes only into the selected array, so it is the one layer that differs
        // between the two states.
        if (mHighlightDrawable != null) {
            drawableListSelected.add(mHighlightDrawable);
        }

        mUnSelectedDrawables = drawableListUnselected.toArray(new Drawable[drawableListUnselected.size()]);
        mSelectedDrawables = drawableListSelected.toArray(new Drawable[drawableListSelected.size()]);

        // Set the currently used drawable.
        mImage.setImageDrawable(new LayerDrawable(mUnSelectedDrawables));
    }

    /**
     * Sets the tint for the background drawable.
     * @param tint The color
     */
    public void setTint(int tint) {
        // Skipped when there is no background or the colour is unchanged. The same drawable object
        // sits in both arrays, so one setTint covers selected and unselected images.
        if (mBackgroundDrawable != null && mTint != tint) {
            DrawableCompat.setTint(mBackgroundDrawable, tint);
            mTint = tint;
            mBackgroundDrawable.invalidateSelf();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Without a highlight both arrays hold the same layers, so no swap is needed. mSelected is
        // still updated either way, so later toggles rebuild from the right array.
        if (mSelected != selected && mHighlightDrawable != null) {
            mImage.setImageDrawable(new LayerDrawable(
                    selected ?
                            mSelectedDrawables :
                            mUnSelectedDrawables));
            mImage.invalidate();
        }
         mSelected = selected;
    }

    /**
     * Sets the usage of the primary or secondary details drawable.
     * @param usePrimary True for primary false for secondary.
     * @return true if the details drawable was changed
     */
    public boolean togglePrimarySecondary(boolean usePrimary) {
        boolean result = false;

        // We change drawable if we are told to change to the other and the current drawable has
        // the other resource id AND the other resource exists
        int newDrawable = mDetailsPrimaryResId;
        // Example: with only a primary id set, asking for secondary finds NO_DETAILS_DRAWABLE and
        // returns false; asking for the details already shown also returns false without change.
        if (usePrimary && mCurrentDetails == mDetailsSecondaryResId && mDetailsPrimaryResId != NO_DETAILS_DRAWABLE) {
            newDrawable = mDetailsPrimaryResId;
        } else if (!usePrimary && mCurrentDetails == mDetailsPrimaryResId && mDetailsSecondaryResId != NO_DETAILS_DRAWABLE) {
            newDrawable = mDetailsSecondaryResId;
        } else {
            return result;
        }

        // If the lookup yields null, mCurrentDetails and both arrays are left as they were and
        // false is returned.
        mDetailsDrawable = ContextCompat.getDrawable(getContext(),newDrawable);
        if (mDetailsDrawable != null) {
            mCurrentDetails = newDrawable;

            // Each array holds the details layer right after the background, or first when there
            // is no background.
            int detailsDrawableIndex = mBackgroundDrawable != null ? 1 : 0;
            mSelectedDrawables[detailsDrawableIndex] = mDetailsDrawable;
            mUnSelectedDrawables[detailsDrawableIndex] = mDetailsDrawable;
            // The image is rebuilt from whichever array matches the current selection, so the new
            // details layer appears in either state.
            mImage.setImageDrawable(new LayerDrawable(
                    mSelected ?
                            mSelectedDrawables :
                            mUnSelectedDrawables));
            mImage.invalidate();

            result = true;
        }

        return result;
    }
}
