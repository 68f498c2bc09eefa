package com.velnenor.wearable.watchface2.configuration;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.wearable.watchface2.R;

/**
 * The layout for each row in the list. The class provides a fluid animation when the item is
 * selected or not. {@link #setItemLabel(String)}, {@link #setColor(int)},
 * {@link #setImage(Drawable)} and {@link #setStateLabel(String)} all need to be called when
 * setting up the view.
 */
class ListItemView extends LinearLayout implements WearableListView.OnCenterProximityListener {

    /**
     * Non-centred rows fade to these alphas; centred rows return to the WEIGHT values of full
     * opacity.
     */
    private static final float LIGHTEN_ALPHA_IMG = 0.8f;

    private static final float LIGHTEN_ALPHA_TEXT = 0.5f;

    private static final float WEIGHT_ALPHA_IMG = 1.0f;

    private static final float WEIGHT_ALPHA_TEXT = 1.0f;

    /**
     * A non-centred row's circle and image run at 70% of full size, e.g. a 20px radius becomes
     * 14px.
     */
    private static final float SHRINK_RATIO = 0.7f;

    private static final float EXPAND_RATIO = 1.0f;

    /**
     * Both the expand and the shrink set run over this duration.
     */
    private static final int ANIMATION_DURATION_MS = 150;

    private final CircledImageView mCircle;

    private final ImageView mImage;

    private final TextView mItemLabel;

    private final TextView mStateLabel;

    private final float mExpandedRadius;

    private final float mShrankRadius;



    // For expand animation.
    private final ObjectAnimator mExpandCircleAnimator;

    private final ObjectAnimator mExpandImageWidthAnimator;

    private final ObjectAnimator mExpandImageHeightAnimator;

    private final ObjectAnimator mWeightImageAnimator;

    private final ObjectAnimator mWeightItemLabelAnimator;

    private final ObjectAnimator mWeightStateLabelAnimator;

    private final AnimatorSet mExpandAnimatorSet;



    // For the shrink animation.
    private final ObjectAnimator mShrinkCircleAnimator;

    private final ObjectAnimator mShrinkImageWidthAnimator;

    private final ObjectAnimator mShrinkImageHeightAnimator;

    private final ObjectAnimator mLightenImageAnimator;

    private final ObjectAnimator mLightenItemLabelAnimator;

    private final ObjectAnimator mLightenStateLabelAnimator;

    private final AnimatorSet mShrinkAnimatorSet;

    public ListItemView(Context context) {
        super(context);
        // Inflates into this view, so the findViewById calls below search this row's own children.
        View.inflate(context, R.layout.list_item, this);

        // The list item circle and its items content image.
        mCircle = (CircledImageView) findViewById(R.id.circle);
        mImage = (ImageView) findViewById(R.id.image);

        // Pre-draw listener that lets every draw proceed.
        mImage.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Returning true lets the frame draw; returning false would cancel it.
                        return true;
                    }
                });

        // Fields for storing the item's text labels.
        mItemLabel = (TextView) findViewById(R.id.item_label);
        mStateLabel = (TextView) findViewById(R.id.state_label);

        // Used for expanding/shrinking the circle's background.
        mExpandedRadius = mCircle.getCircleRadius();
        mShrankRadius = mExpandedRadius * SHRINK_RATIO;

        // For expanding the item to its expanded glory.
        mExpandCircleAnimator = ObjectAnimator
                .ofFloat(mCircle, "circleRadius", mShrankRadius, mExpandedRadius);
        mExpandImageWidthAnimator = ObjectAnimator
                .ofFloat(mImage, "scaleX", SHRINK_RATIO, EXPAND_RATIO);
        mExpandImageHeightAnimator = ObjectAnimator
                .ofFloat(mImage, "scaleY", SHRINK_RATIO, EXPAND_RATIO);
        mWeightImageAnimator = ObjectAnimator.ofFloat(mImage, "alpha", LIGHTEN_ALPHA_IMG,
                WEIGHT_ALPHA_IMG);
        mWeightItemLabelAnimator = ObjectAnimator.ofFloat(mItemLabel, "alpha", LIGHTEN_ALPHA_TEXT,
                WEIGHT_ALPHA_TEXT);
        mWeightStateLabelAnimator = ObjectAnimator.ofFloat(mStateLabel, "alpha", LIGHTEN_ALPHA_TEXT,
                WEIGHT_ALPHA_TEXT);

        mExpandAnimatorSet = new AnimatorSet().setDuration(ANIMATION_DURATION_MS);
        mExpandAnimatorSet.playTogether(mExpandCircleAnimator, mExpandImageWidthAnimator,
                mExpandImageHeightAnimator, mWeightImageAnimator, mWeightItemLabelAnimator,
                mWeightStateLabelAnimator);

        // For shrinking the item back again.
        mShrinkCircleAnimator = ObjectAnimator
                .ofFloat(mCircle, "circleRadius", mExpandedRadius, mShrankRadius);
        mShrinkImageWidthAnimator = ObjectAnimator
                .ofFloat(mImage, "scaleX", EXPAND_RATIO, SHRINK_RATIO);
        mShrinkImageHeightAnimator = ObjectAnimator
                .ofFloat(mImage, "scaleY", EXPAND_RATIO, SHRINK_RATIO);
        mLightenImageAnimator = ObjectAnimator.ofFloat(mImage, "alpha", WEIGHT_ALPHA_IMG,
                LIGHTEN_ALPHA_IMG);
        mLightenItemLabelAnimator = ObjectAnimator.ofFloat(mItemLabel, "alpha", WEIGHT_ALPHA_TEXT,
                LIGHTEN_ALPHA_TEXT);
        mLightenStateLabelAnimator = ObjectAnimator.ofFloat(mStateLabel, "alpha", WEIGHT_ALPHA_TEXT,
                LIGHTEN_ALPHA_TEXT);

        mShrinkAnimatorSet = new AnimatorSet().setDuration(ANIMATION_DURATION_MS);
        mShrinkAnimatorSet.playTogether(mShrinkCircleAnimator, mShrinkImageWidthAnimator,
                mShrinkImageHeightAnimator, mLightenImageAnimator, mLightenItemLabelAnimator,
                mLightenStateLabelAnimator);
    }

    @Override
    public void onCenterPosition(boolean animate) {
        if (animate) {
            // Cancels the opposite set first, so the two sets never drive the same properties at
            // once.
            mShrinkAnimatorSet.cancel();

            // A running expand is left to finish rather than restarted, which avoids a jump when
            // the callback repeats.
            if (!mExpandAnimatorSet.isRunning()) {
                // Start values come from the current state, so an expand that interrupts a shrink
                // resumes from mid-way without a visible jump.
                mExpandCircleAnimator.setFloatValues(mCircle.getCircleRadius(), mExpandedRadius);
                mExpandImageWidthAnimator.setFloatValues(mImage.getScaleX(), EXPAND_RATIO);
                mExpandImageHeightAnimator.setFloatValues(mImage.getScaleY(), EXPAND_RATIO);
                mWeightImageAnimator.setFloatValues(mImage.getAlpha(), WEIGHT_ALPHA_IMG);
                mWeightItemLabelAnimator.setFloatValues(mItemLabel.getAlpha(), WEIGHT_ALPHA_TEXT);
                mWeightStateLabelAnimator.setFloatValues(mStateLabel.getAlpha(), WEIGHT_ALPHA_TEXT);

                mExpandAnimatorSet.start();
            }
        } else {
            // Without animation, the expand set is stopped so it cannot overwrite the final values
            // set below.
            mExpandAnimatorSet.cancel();

            mCircle.setCircleRadius(mExpandedRadius);
            mImage.setScaleX(EXPAND_RATIO);
            mImage.setScaleY(EXPAND_RATIO);
            mImage.setAlpha(WEIGHT_ALPHA_IMG);
            mItemLabel.setAlpha(WEIGHT_ALPHA_TEXT);
            mStateLabel.setAlpha(WEIGHT_ALPHA_TEXT);
        }
    }

    @Override
    public void onNonCenterPosition(boolean animate) {
        if (animate) {
            mExpandAnimatorSet.cancel();

            if (!mShrinkAnimatorSet.isRunning()) {
                // Mirrors the expand case: the shrink starts from wherever the row currently is.
                mShrinkCircleAnimator.setFloatValues(mCircle.getCircleRadius(), mShrankRadius);
                mShrinkImageWidthAnimator.setFloatValues(mImage.getScaleX(), SHRINK_RATIO);
                mShrinkImageHeightAnimator.setFloatValues(mImage.getScaleY(), SHRINK_RATIO);
                mLightenImageAnimator.setFloatValues(mImage.getAlpha(), LIGHTEN_ALPHA_IMG);
                mLightenItemLabelAnimator.setFloatValues(mItemLabel.getAlpha(), LIGHTEN_ALPHA_TEXT);
                mLightenStateLabelAnimator.setFloatValues(mStateLabel.getAlpha(), LIGHTEN_ALPHA_TEXT);

                mShrinkAnimatorSet.start();
            }
        } else {
            mShrinkAnimatorSet.cancel();

            // Snaps straight to the shrunk state, used when the row is laid out without animation.
            mCircle.setCircleRadius(mShrankRadius);
            mImage.setScaleX(SHRINK_RATIO);
            mImage.setScaleY(SHRINK_RATIO);
            mImage.setAlpha(LIGHTEN_ALPHA_IMG);
            mItemLabel.setAlpha(LIGHTEN_ALPHA_TEXT);
            mStateLabel.setAlpha(LIGHTEN_ALPHA_TEXT);
        }
    }

    /**
     * Set the description of the item as a text. (Should not be empty).
     */
    public void setItemLabel(String text) {
        mItemLabel.setText(text);
    }

    /**
     * Set the color of the background circle for this list item view. The color is an ARGB value
     * as defined in {@link android.graphics.Color}.
     */
    public void setColor(int argb) {
        mCircle.setCircleColor(argb);
    }

    /**
     * Set the image drawable of this list item view.
     */
    public void setImage(Drawable drawable) {
        mImage.setImageDrawable(drawable);
    }

    /**
     * Set the state of the item as a text label. This will be under the description text label.
     * If the status is empty, the field will be hidden.
     */
    public void setStateLabel(String text) {
        // A null or empty string hides the field with GONE, so the item label takes up the freed
        // space.
        if (TextUtils.isEmpty(text)) {
            mStateLabel.setVisibility(View.GONE);
        } else {
            mStateLabel.setVisibility(View.VISIBLE);
            // The text is set only when visible; a hidden label keeps its old text.
            mStateLabel.setText(text);
        }
    }

    /**
     * Get the item label of the list view.
     */
    public CharSequence getItemLabel() {
        // Returns the displayed text, which the config activity compares against label strings to
        // route clicks.
        return mItemLabel.getText();
    }
}
