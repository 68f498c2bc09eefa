package com.velnenor.wearable.watchfacefwk.components;

/**
 * Class used for grouping the resource ids of a graphic widget, along with their
 * ambient versions.
 */
public class GraphicWidgetAssets {
    /**
     * Values are read from the builder on every call, so setters used after create() still show
     * through.
     */
    private final Builder mBuilder;

    /**
     * Constructor.
     *
     * @param builder The underlying {@link GraphicWidgetAssets.Builder} instance.
     */
    public GraphicWidgetAssets(Builder builder) {
        mBuilder = builder;
    }

    /**
     * Gets the BackPlate component resource id.
     *
     * @return BackPlate resource id, 0 if unset.
     */
    public int getBackPlateResId() {
        return mBuilder.mBackPlateResId;
    }

    /**
     * Gets the BackPlate ambient mode component resource id.
     *
     * @return BackPlate ambient mode resource id, 0 if unset.
     */
    public int getBackPlateAmbientResId() {
        return mBuilder.mBackPlateAmbientResId;
    }

    /**
     * Builder used for creating {@link GraphicWidgetAssets} instances.
     *
     * @see GraphicWidgetAssets#GraphicWidgetAssets(Builder)
     */
    public static class Builder {
        /**
         * Zero is the "unset" value; callers check the getters for 0 rather than null.
         */
        private int mBackPlateResId = 0;
        private int mBackPlateAmbientResId = 0;
        /**
         * Builder constructor
         */
        public Builder() {}

        /**
         * Sets the BackPlate resource id.
         * @param resId The BackPlate resource id.
         */
        public Builder setBackPlateImageResId(int resId) {
            mBackPlateResId = resId;
            return this;
        }

        /**
         * Sets the BackPlate ambient version resource id.
         *
         * @param resId BackPlate ambient version resource id.
         */
        public Builder setBackPlateAmbientImageResId(int resId) {
            mBackPlateAmbientResId = resId;
            return this;
        }

        /**
         * Creates a {@link GraphicWidgetAssets} based on the values set in this builder.
         * @return A new {@link GraphicWidgetAssets}.
         */
        public GraphicWidgetAssets create() {
            return new GraphicWidgetAssets(this);
        }
    }
}
