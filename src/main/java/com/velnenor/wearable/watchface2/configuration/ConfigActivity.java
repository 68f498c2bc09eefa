/*
 * Base for the configuration pickers: it inflates a header and a WearableListView, fills the list
 * from ListItemData through ListAdapter, and routes row taps to the subclass's onMenuItemClick.
 * Subclasses must call super.onCreate before setHeaderText, setListItems or scrollToCurrentTag,
 * because those use the views found there. Each bound row's holder keeps that row's config tag,
 * and taps and scrollToCurrentTag identify choices by this tag. Scrolling the list slides the
 * header up with it.
 */
package com.velnenor.wearable.watchface2.configuration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;

import java.util.List;

/**
 * The base activity class with a customizable scrollable list view for the configuration of the watch face.
 */
public abstract class ConfigActivity extends Activity implements AbstractConfiguration.ConfigurationListener {

    protected static final String KEY_CURRENT_INDEX = "KEY_CURRENT_INDEX";
    private static final String GOOGLE_ANDROID_WEARABLE_APP_PACKAGE = "com.google.android.wearable.app";
    private static final String LAUNCH_PLAY_STORE_ACTION = "com.google.android.clockwork.home.LAUNCH_PLAY_STORE_ACTION";

    protected WearableListView mListView;
    protected TextView mHeader;
    protected List<ListItemData> mMenuItems;


    /**
     * Only absolute scroll changes are acted on; the other callbacks are left empty.
     */
    protected final WearableListView.OnScrollListener mOnScrollListener = new WearableListView.OnScrollListener() {

        @Override
        public void onScroll(final int i) {
            // Do nothing
        }

        @Override
        public void onAbsoluteScrollChange(final int scroll) {
            if (mHeader != null) {
                // The header moves up by the scroll distance but never below its rest position:
                // scroll 30 gives translation -30, while a negative scroll such as -10 gives
                // min(10, 0) = 0.
                final float newTranslation = Math.min(-scroll, 0);
                mHeader.setTranslationY(newTranslation);
            }
        }

        @Override
        public void onScrollStateChanged(final int i) {
            // Do nothing
        }

        @Override
        public void onCentralPositionChanged(final int i) {
            // Do nothing
        }
    };

    protected final WearableListView.ClickListener mClickListener = new WearableListView.ClickListener() {
        @Override
        public void onClick(final WearableListView.ViewHolder viewHolder) {
            // The cast holds because ListAdapter only ever creates ItemViewHolder instances.
            onMenuItemClick((ItemViewHolder) viewHolder);
        }

        @Override
        public void onTopEmptyRegionClick() {
            // Do nothing
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up here are used by every helper below, so they exist only after this
        // method has run.
        setContentView(com.velnenor.wearable.watchface2.R.layout.hero_config_list_view);
        mHeader = (TextView) findViewById(com.velnenor.wearable.watchface2.R.id.header);
        mListView = (WearableListView) findViewById(com.velnenor.wearable.watchface2.R.id.config_list_view);
        mListView.setHasFixedSize(true);
        mListView.addOnScrollListener(mOnScrollListener);
        mListView.setClickListener(mClickListener);
    }

    protected void setHeaderText(final int id) {
        mHeader.setText(id);
    }

    /**
     * Replaces mClickListener, so onMenuItemClick is no longer called after this.
     */
    protected void setListClickListener(final WearableListView.ClickListener listener) {
        mListView.setClickListener(listener);
    }

    /**
     * A new adapter is built on each call, and it keeps the given list by reference.
     */
    protected void setListItems(final List<ListItemData> data) {
        mListView.setAdapter(new ListAdapter(data));
    }

    /**
     * Builds, but does not send, an intent with the Play Store launch action addressed to the
     * wearable app package, with this application's package name in the package_name extra.
     */
    protected Intent getLaunchPlayStoreIntent() {
        final Intent intent = new Intent(LAUNCH_PLAY_STORE_ACTION);
        intent.setPackage(GOOGLE_ANDROID_WEARABLE_APP_PACKAGE);
        intent.putExtra("package_name", getApplicationContext().getPackageName());
        return intent;
    }

    protected class ListAdapter extends WearableListView.Adapter {
        private final List<ListItemData> mListItems;

        public ListAdapter(final List<ListItemData> listItems) {
            mListItems = listItems;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new ItemViewHolder(
                    new ListItemView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(final WearableListView.ViewHolder holder,
                final int position) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final ListItemData itemData = mListItems.get(position);
            // Copies each display field into the row view and stores the config tag on the holder,
            // since the click listener receives only the holder.
            itemViewHolder.mListItemView.setColor(itemData.getColor());
            itemViewHolder.mListItemView.setImage(itemData.getImageDrawable());
            itemViewHolder.mListItemView.setItemLabel(itemData.getItemLabel());
            itemViewHolder.mListItemView.setStateLabel(itemData.getStateLabel());
            itemViewHolder.setConfigTag(itemData.getConfigTag());
        }

        @Override
        public int getItemCount() {
            return mListItems.size();
        }
    }

    protected static class ItemViewHolder extends WearableListView.ViewHolder {

        /**
         * mConfigTag stays null until onBindViewHolder sets it.
         */
        private final ListItemView mListItemView;

        private String mConfigTag;

        public ItemViewHolder(final ListItemView itemView) {
            super(itemView);
            mListItemView = itemView;
            mConfigTag = null;
        }

        public CharSequence getItemLabel() {
            return mListItemView.getItemLabel();
        }

        public void setStateLabel(final String stateText) {
            mListItemView.setStateLabel(stateText);
        }

        public void setImage(final Drawable drawable) {
            mListItemView.setImage(drawable);
        }

        public void setConfigTag(final String configTag) {
            mConfigTag = configTag;
        }

        public String getConfigTag() {
            return mConfigTag;
        }
    }

    /**
     * Searches mMenuItems rather than the adapter, so positions line up only when setListItems was
     * given that same list, as the pickers here do. It does nothing if mMenuItems is null and
     * throws IllegalStateException when no row carries the tag. Example: with tags DARK and LIGHT,
     * current tag LIGHT scrolls to position 1.
     */
    protected void scrollToCurrentTag(final String currentTag) {
        if (mMenuItems != null) {
            for (int i = 0; i < mMenuItems.size(); i++) {
                if (mMenuItems.get(i).getConfigTag().equals(currentTag)) {
                    mListView.scrollToPosition(i);
                    return;
                }
            }
            throw new IllegalStateException("Could not find item for tag " + currentTag);
        }
    }

    /**
     * Redeclared abstract so that each picker must react to configuration changes itself.
     */
    @Override
    public abstract void configurationUpdated();

    /**
     * Receives the tapped row's holder; its getConfigTag identifies the choice.
     */
    protected abstract void onMenuItemClick(final ItemViewHolder itemViewHolder);

    public abstract String getTag();
}
