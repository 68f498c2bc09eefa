package com.velnenor.wearable.configuration.watchfaces.components;

/**
 * Specify a group of assets to be used by a GraphicWidget instance.
 */
public class GraphicWidgetAssets {
    /**
     * Internal holder of the assets.
     */
    private final Builder mBuilder;

    /**
     * Constructor, initialization is done using a Builder class.
     *
     * @param builder   assets holder.
     */
    public GraphicWidgetAssets(Builder builder) {
        // Holds the builder itself, so later setter calls on that builder are visible through this
        // object.
        mBuilder = builder;
    }

    /**
     * Retrieve the regular mode background image resource id.
     *
     * @return  the regular mode background image resource id.
     */
    public int getBackPlateResId() {
        return mBuilder.mBackPlateResId;
    }

    /**
     * Retrieve the ambient mode background image resource id.
     *
     * @return  the ambient mode background image resource id.
     */
    public int getBackPlateAmbientResId() {
        return mBuilder.mBackPlateAmbientResId;
    }

    /**
     * Assets definition builder.
     */
    public static class Builder {
        /**
         * Background image for non-ambient mode.
         */
        private int mBackPlateResId = 0;
        /**
         * Background image for ambient mode.
         */
        private int mBackPlateAmbientResId = 0;

        /**
         * Set the background image resource id for non-ambient mode.
         *
         * @param resId background image resource id.
         * @return the Builder instance, so that the call can be Chained.
         */
        public Builder setBackPlateImageResId(int resId) {
            this.mBackPlateResId = resId;
            return this;
        }

        /**
         * Set the background image resource id for ambient mode.
         *
         * @param resId background image resource id.
         * @return the Builder instance, so that the call can be Chained.
         */
        public Builder setBackPlateAmbientImageResId(int resId) {
            this.mBackPlateAmbientResId = resId;
            return this;
        }

        /**
         * Build the current definition structure.
         *
         * @return the GraphicWidgetAssets instance.
         */
        public GraphicWidgetAssets create() {
            // The result stays tied to this builder, so to get independent asset sets, use a
            // separate builder for each.
            return new GraphicWidgetAssets(this);
        }
    }
}
