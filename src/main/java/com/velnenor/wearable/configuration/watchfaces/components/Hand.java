package com.velnenor.wearable.configuration.watchfaces.components;

import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.utils.SizeF;
import com.velnenor.wearable.configuration.watchfaces.utils.WatchFaceUtils;

/**
 * A component that can be used to draw an clock hand, with optional shadow/background layer and
 * a second layer for ambient mode.
 */
public class Hand extends Component {
    /**
     * Default rotation point of the hands, as a fraction of the hand height (top 0 to bottom 1.0).
     */
    public static final float ROTATION_POINT_DEFAULT = 0.8055556f;

    /**
     * Child component that represents the image of the hand.
     */
    private final Component mHand;
    /**
     * Child component that represents the shadow of the hand.
     */
    private final Component mShadow;
    /**
     * Displacement of the of the shadow, in pixels.
     */
    private final double mShadowDisplacement;
    /**
     * The current virtual position of the light, expressed in angles.
     */
    private double mLightPosition = 0;
    /**
     * Child component that represents the image of the hand in ambient mode.
     */
    private final Component mHandAmbient;


    /**
     * A builder like class used to setup the component.
     */
    public static class Builder {
        /**
         * Hand's main layer.
         */
        private final int mMainLayerResId;
        /**
         * Main layer color filter to be applied (if necessary).
         */
        private final int mMainLayerColor;
        /**
         * Hand's bottom layer (if applicable). This is usually set as option.
         */
        private int mBottomLayerResId = 0;
        /**
         * Bottom layer color filter to be applied (if necessary).
         */
        private int mBottomLayerColor = 0;
        /**
         * The top layer of the hand, usually use to add a central axis which may be color syncble.
         */
        private int mTopLayerResId = 0;
        /**
         * Top layer color filter to be applied (if necessary).
         */
        private int mTopLayerColor = 0;
        /**
         * The ambient overlay resource id.
         */
        private int mAmbientResId = 0;

        /**
         * The shadow resource id, optional.
         */
        private int mShadowResId = 0;
        /**
         * Displacement of the shadow compared to the hand.
         */
        private float mShadowDisplacement = 0f;

        /**
         * The angle of the light, expressed in degrees :
         * <ul>
         * <li>{@link LightPosition#NORTH}.
         * <li>{@link LightPosition#EST}.
         * <li>{@link LightPosition#SOUTH}.
         * <li>{@link LightPosition#WEST}.
         * <li>{@link LightPosition#NORTH_WEST}.
         * <li>{@link LightPosition#NORTH_EST}.
         * <li>{@link LightPosition#SOUTH_EST}.
         * <li>{@link LightPosition#SOUTH_WEST}.
         */
        private int mLightPosition = 0;

        /**
         * The vertical rotation point of the hands, as a fraction of the hand height.
         */
        private float mRotationPoint = ROTATION_POINT_DEFAULT;

        /**
         * Hand size (size of the main layer or the children layer whichever is biggest).
         */
        private final SizeF mSize;

        /**
         * Create a hand builder specifying all the needed information.
         *
         * @param mainLayerResId    hand's main layer.
         * @param handSize          hand size (size of the main layer or the children layer whichever is biggest).
         * @param mainLayerColor    main layer color filter to be applied (if necessary).
         */
        public Builder(int mainLayerResId, SizeF handSize, int mainLayerColor) {
            // Resource id 0 marks an absent layer everywhere in this class, so a real main layer
            // has to be positive.
            if (mainLayerResId <= 0) {
                throw new IllegalArgumentException("Invalid resource id");
            }
            // handSize is not checked for null. A null size fails later, in the Hand constructor.
            mSize = handSize;
            mMainLayerResId = mainLayerResId;
            mMainLayerColor = mainLayerColor;
        }

        /**
         * Create a hand builder specifying all the needed information (keeping original main layer
         * color).
         *
         * @param mainLayerResId hand's main layer.
         * @param handSize       hand size (size of the main layer or the children layer whichever is biggest).
         */
        public Builder(int mainLayerResId, SizeF handSize) {
            this(mainLayerResId, handSize, 0);
        }

        /**
         * Set rotation point of the hand. Point is in percent (top 0 to bottom 1.0).
         *
         * @param rotationPoint rotation point, expressed in percent.
         * @return the Builder instance, so that the call can be Chained.
         */
        @SuppressWarnings("UnusedDeclaration") /* Public interface */
        public Builder setRotationPoint(float rotationPoint) {
            // The value is a fraction of the height, not of 100. For example, 0.5 pivots at the
            // vertical centre.
            if (rotationPoint < 0 || rotationPoint > 1) {
                throw new IllegalArgumentException("Invalid rotation point. "
                    + "The value used should be in [0.0f, 1.0f] range.");
            }
            mRotationPoint = rotationPoint;
            return this;
        }

        /**
         * The ambient layer resource id, to be activated when the watch face moved in ambient mode.
         *
         * @param ambientResId  ambient layer resource id to be added.
         * @return the Builder instance, so that the call can be Chained.
         */
        public Builder setAmbientResId(int ambientResId) {
            if (ambientResId <= 0) {
                throw new IllegalArgumentException("Invalid resource id");
            }
            this.mAmbientResId = ambientResId;
            return this;
        }

        /**
         * Set the top layer resource id. This is usually used to result a central axis for the aguille.
         *
         * @param topLayerResId top layer resource id.
         * @return the Builder instance, so that the call can be Chained.
         */
        @SuppressWarnings("UnusedDeclaration") /* Public interface */
        public Builder setTopLayerResId(int topLayerResId) {
            return setTopLayerResId(topLayerResId, 0);
        }

        /**
         * Set the top layer resource id. This is usually used to result a central axis for the aguille.
         *
         * @param topLayerResId top layer resource id.
         * @param topLayerColor top layer color filter.
         * @return the Builder instance, so that the call can be Chained.
         */
        public Builder setTopLayerResId(int topLayerResId, int topLayerColor) {
            if (topLayerResId <= 0) {
                throw new IllegalArgumentException("Invalid resource id");
            }
            this.mTopLayerResId = topLayerResId;
            this.mTopLayerColor = topLayerColor;
            return this;
        }

        @SuppressWarnings("UnusedDeclaration") /* Public interface */
        public Builder setBottomLayerResId(int bottomLayerResId) {
            return setBottomLayerResId(bottomLayerResId, 0);
        }

        /**
         * Set the bottom layer resource id.
         *
         * @param bottomLayerResId  resource id.
         * @param bottomLayerColor  color filter.
         * @return the Builder instance, so that the call can be Chained.
         */
        public Builder setBottomLayerResId(int bottomLayerResId, int bottomLayerColor) {
            if (bottomLayerResId <= 0) {
                throw new IllegalArgumentException("Invalid resource id");
            }
            this.mBottomLayerResId = bottomLayerResId;
            this.mBottomLayerColor = bottomLayerColor;
            return this;
        }

        /**
         * Add a shadow like layer.
         *
         * @param shadowResId   shadow resource id.
         * @param displacement  displacement in pixel.
         * @param lightPosition the position of the light is expressed in angle {@link LightPosition}.
         * @return the Builder instance, so that the call can be Chained.
         */
        public Builder setShadow(@SuppressWarnings("SameParameterValue") int shadowResId,
                                 float displacement, int lightPosition) {
            if (shadowResId <= 0) {
                throw new IllegalArgumentException("Invalid resource id");
            }
            // The light direction, not the sign, sets which way the shadow falls. A negative
            // displacement would flip it.
            if (displacement < 0) {
                throw new IllegalArgumentException("Invalid displacement value. "
                    + "The value should be positive or zero.");
            }
            this.mShadowResId = shadowResId;
            this.mShadowDisplacement = displacement;
            this.mLightPosition = lightPosition;

            return this;
        }

        /**
         * Add a shadow like layer.
         *
         * @param shadowResId   shadow resource id.
         * @param displacement  displacement in pixel.
         * @return the Builder instance, so that the call can be Chained.
         */
        public Builder setShadow(int shadowResId, float displacement) {
            return setShadow(shadowResId, displacement, LightPosition.DEFAULT);
        }

        /**
         * Build the current definition structure.
         *
         * @param scene         destination scene.
         * @param renderOptions render options to be applied.
         * @return the created Hand object.
         */
        public Hand create(Scene scene, BitmapFactory.Options renderOptions) {
            return new Hand(scene, this, renderOptions);
        }
    }

    /**
     * Create the component from the setup.
     *
     * @param scene     scene in which this component will be added.
     * @param builder   the builder structure used to create this component.
     * @param renderOptions render options used to decode the images.
     */
    public Hand(Scene scene, Builder builder, BitmapFactory.Options renderOptions) {
        super(scene);
        // The hand's size comes from the builder, not from any image. Every layer is then
        // stretched to this size.
        setSize(builder.mSize.getWidth(), builder.mSize.getHeight());

        // First of all, we compose the clock hand, it's easier when it's working with components.
        Component handHolder = new Component(mScene);
        // The layers are stacked in a temporary holder so they can be flattened into one bitmap
        // below. That saves drawing several images on every frame.
        handHolder.setSizeTo(this);

        // Check if we need to add a background layer (the layer is usually use for a shadow).
        if (builder.mBottomLayerResId != 0) {
            Image bottomLayerImage = new Image(mScene, builder.mBottomLayerResId, renderOptions);
            if (builder.mBottomLayerColor != 0) {
                ColorFilter filter = WatchFaceUtils.createColorFilter(builder.mBottomLayerColor);
                bottomLayerImage.getPaint().setColorFilter(filter);
            }
            // The child is added before setSizeToParent, because it needs a parent to size
            // against.
            handHolder.addChild(bottomLayerImage);
            bottomLayerImage.setSizeToParent();
        }

        // Add the main layer...
        Image image = new Image(mScene, builder.mMainLayerResId, renderOptions);
        // A color of 0 means the image is drawn unchanged. Fully transparent black therefore
        // cannot be used as a tint.
        if (builder.mMainLayerColor != 0) {
            ColorFilter filter = WatchFaceUtils.createColorFilter(builder.mMainLayerColor);
            image.getPaint().setColorFilter(filter);
        }
        handHolder.addChild(image);
        image.setSizeToParent();

        // Check if we need to add an overlay...
        if (builder.mTopLayerResId != 0) {
            Image secondaryLayerImage = new Image(mScene, builder.mTopLayerResId, renderOptions);
            if (builder.mTopLayerColor != 0) {
                ColorFilter filter = WatchFaceUtils.createColorFilter(builder.mTopLayerColor);
                secondaryLayerImage.getPaint().setColorFilter(filter);
            }
            handHolder.addChild(secondaryLayerImage);
            secondaryLayerImage.setSizeToParent();
        }

        float rotationPoint = builder.mRotationPoint;

        // Create the normal image.
        mHand = new Image(mScene, handHolder.createBitmap());
        mHand.setPivotPoint(0.5f, rotationPoint);
        // addChildFirst puts each new child beneath the ones added before, so the final order from
        // bottom to top is shadow, ambient, hand.
        addChildFirst(mHand);

        // Prepare the ambient mode overlay.
        if (builder.mAmbientResId == 0) {
            // No ambient overlay has been defined.
            mHandAmbient = null;
        } else {
            mHandAmbient = new Image(mScene, builder.mAmbientResId, renderOptions);
            mHandAmbient.setPivotPoint(0.5f, rotationPoint);
            // Starts hidden. fade() raises its alpha as the main hand fades out.
            mHandAmbient.setAlpha(0f);
            addChildFirst(mHandAmbient);
            mHandAmbient.setSizeToParent();
        }

        // Check if we need to add a shadow .
        if (builder.mShadowResId == 0) {
            // No shadow has been defined.
            mShadow = null;
        } else {
            // Add a shadow.
            mShadow = new Image(mScene, builder.mShadowResId, renderOptions);
            mShadow.setPivotPoint(0.5f, rotationPoint);
            // Added last with addChildFirst, so the shadow always lies under both the hand and the
            // ambient overlay.
            addChildFirst(mShadow);
            mShadow.setSizeToParent();
        }
        mShadowDisplacement = builder.mShadowDisplacement;
        mLightPosition = builder.mLightPosition;

        // Called only after every child is attached, so drawing preparation covers all of them.
        prepareForDrawing();
    }

    /**
     * Fade in/out the ambient overlay.
     *
     * @param value value used to fade in or out the ambient overlay.
     */
    public void fade(float value) {
        // The hand and shadow fade together, and the overlay gets the complementary alpha. For
        // example, value 0.25 gives the hand 0.25 and the overlay 0.75.
        mHand.setAlpha(value);
        if (mShadow != null) {
            mShadow.setAlpha(value);
        }
        if (mHandAmbient != null) {
            mHandAmbient.setAlpha(1f - value);
        }
    }

    /**
     * Special implementation used in order to animate the shadow according to the current position
     * of the light.
     *
     * @param rotation value used to rotate the hand and it's overlay.
     */
    @Override
    public void setRotation(float rotation) {
        if (mShadow != null) {
            // We have to move sprite according to movement of light.
            double angle = (-rotation - mLightPosition) * Math.PI / 180d;
            float pivotX = mHand.getPivotPointX();
            float pivotY = mHand.getPivotPointY();
            // The pixel displacement is divided by the shadow's size, because pivot points are
            // fractions. For example, 4 px on a 200 px wide shadow, at an angle of 90°, shifts the
            // pivot by 0.02.
            float x = (float) (mShadowDisplacement / mShadow.getWidth() * Math.sin(angle));
            float y = (float) (mShadowDisplacement / mShadow.getHeight() * Math.cos(angle));
            // Moving the pivot, not the position, shifts the rotated shadow opposite to the
            // offset, away from the light.
            mShadow.setPivotPoint(pivotX - x, pivotY - y);
        }
        // The shadow pivot is set before rotating, so this frame's rotation already uses the new
        // offset.
        super.setRotation(rotation);
    }

    /**
     * Special implementation used in order to animate the shadow according to the current position
     * of the light.
     *
     * @param x rotation around the x axis.
     * @param y rotation around the y axis.
     * @param z value used to rotate the hand and it's overlay.
     */
    @Override
    public void setRotation(float x, float y, float z) {
        if (mShadow != null) {
            // We have to move sprite according to movement of light.
            double angle = (-z - mLightPosition) * Math.PI / 180d;
            float pivotX = mHand.getPivotPointX();
            float mulX = (float) (mShadowDisplacement / mShadow.getWidth() * Math.sin(angle));
            float pivotY = mHand.getPivotPointY();
            float mulY = (float) (mShadowDisplacement / mShadow.getHeight() * Math.cos(angle));
            mShadow.setPivotPoint(pivotX - mulX, pivotY - mulY);
        }
        super.setRotation(x, y, z);
    }

    /**
     * Useful constants to be used when the position of the light should be specified.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final class LightPosition {
        /**
         * Default position in (the light comes from the top).
         */
        public static final int DEFAULT = 0;

        public static final int NORTH = 0;
        public static final int EST =   90;
        public static final int SOUTH = 180;
        public static final int WEST =  270;

        public static final int NORTH_WEST = 315;
        public static final int NORTH_EST = 45;
        public static final int SOUTH_EST = 135;
        public static final int SOUTH_WEST = 225;
    }
}
