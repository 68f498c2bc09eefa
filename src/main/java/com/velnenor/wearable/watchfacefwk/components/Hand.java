package com.velnenor.wearable.watchfacefwk.components;

import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;
import android.util.SizeF;

/**
 * Generic hand implementation.
 */
public class Hand extends Component {

    /**
     * Represents a cardinal or inter-cardinal angle. Each position is separated
     * from the next one by 45 degrees.
     */
    public static final class LightPosition {
        /**
         * Represents a shadow pointing to the North
         */
        public static final int NORTH = 0;

        /**
         * Represents a shadow pointing to the North-EST quadrant
         */
        public static final int NORTH_EST = 45;

        /**
         * Represents a shadow pointing to the EST
         */
        public static final int EST = 90;

        /**
         * Represents a shadow pointing to the South-EST quadrant
         */
        public static final int SOUTH_EST = 135;

        /**
         * Represents a shadow pointing to the South
         */
        public static final int SOUTH = 180;

        /**
         * Represents a shadow pointing to the South-West quadrant
         */
        public static final int SOUTH_WEST = 225;

        /**
         * Represents a shadow pointing to the West
         */
        public static final int WEST = 270;

        /**
         * Represents a shadow pointing to the North-West quadrant
         */
        public static final int NORTH_WEST = 315;

        /**
         * Represents the default shadow position. Points to the North
         */
        public static final int DEFAULT = NORTH;
    }

    /**
     * Default vertical pivot as a fraction of the height, near the bottom, where the rotation axis
     * sits on typical hand artwork.
     */
    private static final float ROTATION_POINT_DEFAULT = 0.8055556f;
    private final Component mHand;
    private final Component mHandAmbient;
    private final Component mShadow;
    private final double mShadowDisplacement;
    /**
     * Angle in degrees, one of the LightPosition values.
     */
    private double mLightPosition = LightPosition.DEFAULT;

    private Hand(Scene scene, Builder builder, BitmapFactory.Options renderOptions) {
        super(scene);

        // The builder's size fixes this component's size; every layer is then stretched to it.
        setSize(builder.mSize.getWidth(), builder.mSize.getHeight());
        // Temporary holder used only to flatten the layers into one bitmap; it is never added to
        // this component.
        Component handHolder = new Component(mScene);
        handHolder.setSizeTo(this);

        // Create bottom layer
        if (builder.mBottomLayerResId != 0) {
            Image bottomLayerImage = new Image(mScene, builder.mBottomLayerResId, renderOptions);
            // A color of 0 means no tint; the asset keeps its own colors.
            if (builder.mBottomLayerColor != 0) {
                ColorFilter bottomLayerColorFilter = ColorUtils
                        .createColorFilter(builder.mBottomLayerColor);
                bottomLayerImage.getPaint().setColorFilter(bottomLayerColorFilter);
            }
            handHolder.addChild(bottomLayerImage);
            bottomLayerImage.setSizeToParent();
        }

        // Create main layer
        Image mainLayerImage = new Image(mScene, builder.mMainLayerResId, renderOptions);
        if (builder.mMainLayerColor != 0) {
            ColorFilter colorFilter = ColorUtils.createColorFilter(builder.mMainLayerColor);
            mainLayerImage.getPaint().setColorFilter(colorFilter);
        }
        handHolder.addChild(mainLayerImage);
        mainLayerImage.setSizeToParent();

        // Create top layer
        if (builder.mTopLayerResId != 0) {
            Image topLayerImage = new Image(mScene, builder.mTopLayerResId, renderOptions);
            if (builder.mTopLayerColor != 0) {
                ColorFilter topLayerColorFilter = ColorUtils
                        .createColorFilter(builder.mTopLayerColor);
                topLayerImage.getPaint().setColorFilter(topLayerColorFilter);
            }
            handHolder.addChild(topLayerImage);
            topLayerImage.setSizeToParent();
        }

        float pivotPointY = builder.mRotationPoint;
        // The stacked layers are rendered once into a single image, so later rotation moves one
        // bitmap instead of three, and the layers cannot be recolored after this point.
        mHand = new Image(mScene, handHolder.createBitmap());
        mHand.setPivotPoint(0.5f, pivotPointY);
        // Each addChildFirst goes beneath the previous one, so the final order from bottom is
        // shadow, ambient hand, then the main hand.
        addChildFirst(mHand);

        if (builder.mAmbientResId == 0) {
            mHandAmbient = null;
        } else {
            mHandAmbient = new Image(mScene, builder.mAmbientResId, renderOptions);
            mHandAmbient.setPivotPoint(0.5f, pivotPointY);
            // The ambient hand starts hidden; fade() shows it as the main hand fades out.
            mHandAmbient.setAlpha(0);
            addChildFirst(mHandAmbient);
            mHandAmbient.setSizeToParent();
        }

        if (builder.mShadowResId == 0) {
            mShadow = null;
        } else {
            mShadow = new Image(mScene, builder.mShadowResId, renderOptions);
            mShadow.setPivotPoint(0.5f, pivotPointY);
            addChildFirst(mShadow);
            mShadow.setSizeToParent();
        }

        // Copied from the builder so later changes to the builder do not affect this hand.
        mShadowDisplacement = builder.mShadowDisplacement;
        mLightPosition = builder.mLightPosition;

        // This call comes last, once all children are in place.
        prepareForDrawing();
    }

    /**
     * Fades out the hand from ambient to interarctive mode or
     * -in the inverse direction.
     * @param alpha A float in the range[0 ... 1]
     */
    public void fade(float alpha) {
        // The shadow fades with the main hand and the ambient hand takes the rest of the opacity,
        // so a value of 0.3 gives 0.3 to the main hand and shadow and 0.7 to the ambient hand.
        mHand.setAlpha(alpha);
        if (mShadow != null) {
            mShadow.setAlpha(alpha);
        }
        if (mHandAmbient != null) {
            float alphaReversed = 1 - alpha;
            mHandAmbient.setAlpha(alphaReversed);
        }
    }

    /**
     * Overrides the same function in the parent class so we can apply the rotation degrees
     * and the pivot point for the shadow.
     * @param degrees The rotation degrees
     */
    @Override
    public void setRotation(final float degrees) {
        if (mShadow != null) {
            // Subtracting the hand's rotation keeps the shadow offset fixed relative to the light,
            // not the hand, as the hand turns.
            double radians = ((-degrees) - mLightPosition) * Math.PI / 180;
            float pivotPointX = mHand.getPivotPointX();
            float pivotPointY = mHand.getPivotPointY();

            // The displacement in pixels is divided by the shadow size to turn it into a pivot
            // fraction; displacement 10 on a 200-pixel-wide shadow gives at most 0.05.
            float shadowPivotX = (float) (mShadowDisplacement
                    / mShadow.getWidth() * Math.sin(radians));
            float shadowPivotY = (float) (mShadowDisplacement
                    / mShadow.getHeight() * Math.cos(radians));
            mShadow.setPivotPoint(pivotPointX - shadowPivotX,
                    pivotPointY - shadowPivotY);
        }
        // The shadow pivot is moved before rotating so this rotation already uses the offset
        // pivot.
        super.setRotation(degrees);
    }

    /**
     * Overrides the same function in the parent class so we can apply the rotation degrees
     * and the pivot point for the shadow.
     * @param rx The rotation degrees in the X axis
     * @param ry The rotation degrees in the Y axis
     * @param degrees The rotation degrees in the Z axis
     */
    @Override
    public void setRotation(final float rx, final float ry, final float degrees) {
        if (mShadow != null) {
            // Only the Z angle moves the shadow offset; rx and ry are passed through unchanged.
            double radians = ((-degrees) - mLightPosition) * Math.PI / 180;
            float pivotPointX = mHand.getPivotPointX();
            float shadowPivotX = (float) (mShadowDisplacement
                    / mShadow.getWidth() * Math.sin(radians));
            float pivotPointY = mHand.getPivotPointY();
            float shadowPivotY = (float) (mShadowDisplacement
                    / mShadow.getHeight() * Math.cos(radians));
            mShadow.setPivotPoint(pivotPointX - shadowPivotX,
                    pivotPointY - shadowPivotY);
        }
        super.setRotation(rx, ry, degrees);
    }

    /**
     * Builder used for creating {@link Hand} instances.
     *
     * @see Hand#Hand
     */
    public static class Builder {
        /**
         * The builder fields keep their defaults until a setter runs; a resource id of 0 means the
         * layer is left out.
         */
        private float mRotationPoint = ROTATION_POINT_DEFAULT;
        private int mTopLayerResId = 0;
        private int mTopLayerColor = 0;
        private int mBottomLayerResId = 0;
        private int mBottomLayerColor = 0;
        private int mAmbientResId = 0;
        private int mShadowResId = 0;
        private float mShadowDisplacement = 0;
        private int mLightPosition = LightPosition.DEFAULT;

        private final SizeF mSize;

        private final int mMainLayerResId;
        private final int mMainLayerColor;

        /**
         * Builder constructor
         * @param resId The id of the main layer asset
         * @param size The size used by the hand.
         * @param color The color for the main layer asset resource
         */
        public Builder(int resId, SizeF size, int color) {
            // The main layer is required, so a missing id fails here rather than when the hand is
            // created.
            if (resId <= 0) {
                throw new IllegalArgumentException("Invalid resource id");
            }
            mSize = size;
            mMainLayerResId = resId;
            mMainLayerColor = color;
        }

        /**
         * Builder constructor
         * @param resId The id of the main layer asset
         * @param size The size used by the hand.
         */
        public Builder(int resId, SizeF size) {
            this(resId, size, 0);
        }

        /**
         * Sets the rotation point of the hand. The value should be in the range [0.0f, 1.0f] - This
         * means that if you want to rotate ho hand around the center you should set
         * that value to 0.5f , and if you want to rotate around the bottom point you should set
         * that value toward 1.0f. By default the rotation point is 0.8055556f.
         * @param point A value in the range [0.0f, 1.0f]
         */
        public Builder setRotationPoint(float point) {
            // Bounds are inclusive; 0 is the top edge and 1 the bottom edge.
            if (point < 0 || point > 1) {
                throw new IllegalArgumentException("Invalid rotation point. "
                        + "The value used should be in [0.0f, 1.0f] range.");
            }
            mRotationPoint = point;
            return this;
        }

        /**
         * Sets the ambient mode hand asset resource id. The hand asset should has the same size
         * that the main layer asset.
         * @param resId The id for the hand asset that will be apply on ambient mode
         */
        public Builder setAmbientResId(int resId) {
            if (resId <= 0) {
                throw new IllegalArgumentException("Invalid resource id");
            }
            mAmbientResId = resId;
            return this;
        }

        /**
         * Sets the asset used on the top layer of the hand
         * @param resId The id of the top layer asset
         */
        public Builder setTopLayerResId(int resId) {
            return setTopLayerResId(resId, 0);
        }

        /**
         * Sets the asset and the color used on the top layer of the hand
         * @param resId The id of the top layer asset
         * @param color The color that will be apply on the top layer
         */
        public Builder setTopLayerResId(int resId, int color) {
            if (resId <= 0) {
                throw new IllegalArgumentException("Invalid resource id");
            }
            mTopLayerResId = resId;
            mTopLayerColor = color;
            return this;
        }

        /**
         * Sets the asset used on the bottom layer of the hand
         * @param resId The id of the bottom layer asset
         */
        public Builder setBottomLayerResId(int resId) {
            return setBottomLayerResId(resId, 0);
        }

        /**
         * Sets the asset and the color used on the bottom layer of the hand
         * @param resId The id of the bottom layer asset
         * @param color The color that will be apply on the bottom layer
         */
        public Builder setBottomLayerResId(int resId, int color) {
            if (resId <= 0) {
                throw new IllegalArgumentException("Invalid resource id");
            }
            mBottomLayerResId = resId;
            mBottomLayerColor = color;
            return this;
        }

        /**
         * Sets the asset, displacement (positive value) and
         * the light position from which the light come (for further details see
         * {@link LightPosition}. Using this method the shadow will take the same rotation point
         * than the hand but using its own assets and properties. If the shadow asset and the hand
         * assets has always the same asset size you can move the shadow only by changing the
         * rotation point and without any shift. If not, move the shadow is required
         * to get a believable shadow.
         * @param resId The shadow asset id
         * @param displacement The displacement associated to the shadow
         * @param lightPosition The light position created the shadow
         */
        public Builder setShadow(int resId, float displacement, int lightPosition) {
            // Zero displacement is allowed and places the shadow pivot right on the hand's pivot.
            if (resId <= 0) {
                throw new IllegalArgumentException("Invalid resource id");
            }
            if (displacement < 0) {
                throw new IllegalArgumentException("Invalid displacement value. "
                        + "The value should be positive or zero.");
            }
            mShadowResId = resId;
            mShadowDisplacement = displacement;
            // The light position is not checked, so any angle in degrees works, not just the
            // LightPosition values.
            mLightPosition = lightPosition;
            return this;
        }

        /**
         * Sets the asset and the displacement (positive value). By default the light position will
         * be set to NORTH.
         * @param resId The shadow asset id
         * @param displacement The displacement associated to the shadow
         * @see #setShadow(int, float, int)
         */
        public Builder setShadow(int resId, float displacement) {
            setShadow(resId, displacement, LightPosition.DEFAULT);
            return this;
        }

        /**
         * Creates the component associated to that Hand Builder
         * @param scene The scene that the component should be part of.
         * @param renderOptions Used to generate the assets of the hand
         * @return A Hand component
         */
        public Hand create(Scene scene, BitmapFactory.Options renderOptions) {
            // Every call builds a new Hand and decodes the assets again.
            return new Hand(scene, this, renderOptions);
        }
    }
}
