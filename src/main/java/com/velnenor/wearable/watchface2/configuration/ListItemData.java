package com.velnenor.wearable.watchface2.configuration;

import android.graphics.drawable.Drawable;

/**
 * Contains all the data that is needed to be able to use the ListItemView class. An object
 * of this class is supposed to be an element in the adapter.
 */
public class ListItemData {

    private final String mItemLabel;

    private final String mStateLabel;

    private final int mColor;

    private final Drawable mDrawable;

    private final String mConfigTag;

    /**
     * Creates a ListItemData object with all possible parameters.
     *
     * @param configTag the tag to be used in ConfigActivity.
     * @param itemLabel the label to display for the item.
     * @param stateLabel the label to display for the current state of the item.
     * @param color the color to display in the color circle of each item. See
     *              {@link ListItemView#setColor(int)}.
     * @param drawable the drawable image to use as the image in each item.
     */
    public ListItemData(String configTag, String itemLabel, String stateLabel, int color, Drawable drawable) {
        // Any of the labels, the tag and the drawable may be null; the shorter constructors pass
        // null for whatever they omit.
        mColor = color;
        mDrawable = drawable;
        mItemLabel = itemLabel;
        mStateLabel = stateLabel;
        mConfigTag = configTag;
    }

    /**
     * Creates a ListItemData object that has a color circle as image in each item.
     *
     * @param itemLabel the label to display for the item.
     * @param color the color to display in the color circle of each item. See
     *              {@link ListItemView#setColor(int)}.
     */
    public ListItemData(String itemLabel, int color) {
        // The image drawable is null in this form, so the row shows only the colour circle.
        this(null, itemLabel, null, color, null);
    }

    /**
     * Creates a ListItemData object with a drawable.
     *
     * @param itemLabel the label to display for the item.
     * @param drawable the drawable image to use as the image in each item.
     */
    public ListItemData(String itemLabel, Drawable drawable) {
        // A color of 0 is fully transparent in ARGB, so the row shows the drawable with no visible
        // circle fill.
        this(null, itemLabel, 0, drawable);
    }

    /**
     * Creates a ListItemData object with a config tag and a color.
     *
     * @param configTag the tag to be used in ConfigActivity.
     * @param itemLabel the label to display for the item.
     * @param color the color to display in the color circle of each item. See
     *              {@link ListItemView#setColor(int)}.
     */
    public ListItemData(String configTag, String itemLabel, int color) {
        // Delegates to the four-argument form, which leaves the state label null so the view hides
        // it.
        this(configTag, itemLabel, color, null);
    }

    /**
     * Creates a ListItemData object with a config tag and a drawable.
     *
     * @param configTag the tag to be used in ConfigActivity.
     * @param itemLabel the label to display for the item.
     * @param drawable the drawable image to use as the image in each item.
     */
    public ListItemData(String configTag, String itemLabel, Drawable drawable) {
        // Same rule as above: color 0 leaves the circle transparent behind the drawable.
        this(configTag, itemLabel, 0, drawable);
    }

    /**
     * Creates a ListItemData object with a config tag, a color and a drawable.
     *
     * @param configTag the tag to be used in ConfigActivity.
     * @param itemLabel the label to display for the item.
     * @param color the color to display in the color circle of each item. See
     *              {@link ListItemView#setColor(int)}.
     * @param drawable the drawable image to use as the image in each item.
     */
    public ListItemData(String configTag, String itemLabel, int color, Drawable drawable) {
        // The state label is always null here; only the five-argument constructor sets one.
        this(configTag, itemLabel, null, color, drawable);
    }

    /**
     * @return the color of the list item.
     */
    public int getColor() {
        return mColor;
    }

    /**
     * @return the image drawable of the list item.
     */
    public Drawable getImageDrawable() {
        return mDrawable;
    }

    /**
     * @return the item label of the list item.
     */
    public String getItemLabel() {
        return mItemLabel;
    }

    /**
     * @return the state label of the list item.
     */
    public String getStateLabel() {
        return mStateLabel;
    }

    /**
     * @return the config tag of the list item.
     */
    public String getConfigTag() {
        return mConfigTag;
    }
}
