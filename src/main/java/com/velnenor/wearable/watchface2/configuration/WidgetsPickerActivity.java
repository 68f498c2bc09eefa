/*
 * Shows an on/off row for each of three widget slots (left, right, bottom) of a chronograph watch
 * face, and toggles a slot's hidden flag when its row is tapped. The config is created in
 * onCreate, connected in onStart and disconnected in onStop. The rows are not built at creation;
 * they are built once, on the first configuration update, and never rebuilt after that. After
 * that, each tap updates its own row's label and icon directly and writes the slot back through
 * the matching setWidget call.
 */
package com.velnenor.wearable.watchface2.configuration;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

import java.util.ArrayList;

public class WidgetsPickerActivity extends ConfigActivity {
    private final String TAG = WidgetsPickerActivity.class.getSimpleName();

    private ChronographConf mConfig;

    /**
     * Starts true so only the first configurationUpdated builds the rows.
     */
    private boolean mResetMenuItems = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ChronographConf(this, wdlClient);
        mConfig.registerListener(this);
        // No rows are built here; the list stays empty until the first configuration update
        // arrives.
        setHeaderText(R.string.widgets_header_label);
    }

    @Override
    public void onDestroy() {
        mConfig.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mConfig.connectAsync();
    }

    @Override
    protected void onStop() {
        mConfig.disconnectAsync();
        super.onStop();
    }

    /**
     * Rows come in a fixed order: left, right, bottom. Each row's tag and label are both the
     * localized position name. A row shows Off with the invisible icon when the slot is hidden or
     * its widget type is disabled, and On with the visible icon otherwise.
     */
    private void setMenuItems() {
        mMenuItems = new ArrayList<ListItemData>();
        WidgetConfig config = mConfig.getWidgetConfigLeft();
        // Either condition alone is enough to show Off, so a disabled type reads Off even when its
        // config is not hidden.
        if (config.isHidden() || mConfig.getWidgetTypeLeft().isWidgetDisabled()) {
            mMenuItems.add(new ListItemData(getString(R.string.left_label),
                    getString(R.string.left_label), getString(R.string.state_off_label), 0,
                    getDrawable(R.drawable.state_invisible)));
        } else {
            mMenuItems.add(new ListItemData(getString(R.string.left_label),
                    getString(R.string.left_label), getString(R.string.state_on_label), 0,
                    getDrawable(R.drawable.state_visible)));
        }
        config = mConfig.getWidgetConfigRight();
        if (config.isHidden() || mConfig.getWidgetTypeRight().isWidgetDisabled()) {
            mMenuItems.add(new ListItemData(getString(R.string.right_label),
                    getString(R.string.right_label), getString(R.string.state_off_label), 0,
                    getDrawable(R.drawable.state_invisible)));
        } else {
            mMenuItems.add(new ListItemData(getString(R.string.right_label),
                    getString(R.string.right_label), getString(R.string.state_on_label), 0,
                    getDrawable(R.drawable.state_visible)));
        }
        config = mConfig.getWidgetConfigBottom();
        if (config.isHidden() || mConfig.getWidgetTypeBottom().isWidgetDisabled()) {
            mMenuItems.add(new ListItemData(getString(R.string.bottom_label),
                    getString(R.string.bottom_label), getString(R.string.state_off_label), 0,
                    getDrawable(R.drawable.state_invisible)));
        } else {
            mMenuItems.add(new ListItemData(getString(R.string.bottom_label),
                    getString(R.string.bottom_label), getString(R.string.state_on_label), 0,
                    getDrawable(R.drawable.state_visible)));
        }
        setListItems(mMenuItems);
    }

    @Override
    protected void onMenuItemClick(final ItemViewHolder itemViewHolder) {
        // Dispatch compares the row's displayed label with the same string resources used to build
        // the rows, so labels and branches must stay in step.
        if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.left_label))) {
            ChronographConf.Widgets oldWidget = mConfig.getWidgetTypeLeft();
            WidgetConfig config = mConfig.getWidgetConfigLeft();
            // A slot is switched on only when it is hidden and its type is not disabled; every
            // other case hides it. For example, hidden=true with a disabled type leaves it hidden
            // and shows Off again.
            if (config.isHidden() && !oldWidget.isWidgetDisabled()) {
                itemViewHolder.setStateLabel(getString(R.string.state_on_label));
                itemViewHolder.setImage(getDrawable(R.drawable.state_visible));
                config.setHidden(false);
            } else {
                itemViewHolder.setStateLabel(getString(R.string.state_off_label));
                itemViewHolder.setImage(getDrawable(R.drawable.state_invisible));
                config.setHidden(true);
            }
            // The widget type is passed back unchanged; only the hidden flag in config can differ
            // from what was read.
            mConfig.setWidgetLeft(oldWidget, config);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(),
                getString(R.string.right_label))) {
            ChronographConf.Widgets oldWidget = mConfig.getWidgetTypeRight();
            WidgetConfig config = mConfig.getWidgetConfigRight();
            if (config.isHidden() && !oldWidget.isWidgetDisabled()) {
                itemViewHolder.setStateLabel(getString(R.string.state_on_label));
                itemViewHolder.setImage(getDrawable(R.drawable.state_visible));
                config.setHidden(false);
            } else {
                itemViewHolder.setStateLabel(getString(R.string.state_off_label));
                itemViewHolder.setImage(getDrawable(R.drawable.state_invisible));
                config.setHidden(true);
            }
            mConfig.setWidgetRight(oldWidget, config);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(),
                getString(R.string.bottom_label))) {
            ChronographConf.Widgets oldWidget = mConfig.getWidgetTypeBottom();
            WidgetConfig config = mConfig.getWidgetConfigBottom();
            if (config.isHidden() && !oldWidget.isWidgetDisabled()) {
                itemViewHolder.setStateLabel(getString(R.string.state_on_label));
                itemViewHolder.setImage(getDrawable(R.drawable.state_visible));
                config.setHidden(false);
            } else {
                itemViewHolder.setStateLabel(getString(R.string.state_off_label));
                itemViewHolder.setImage(getDrawable(R.drawable.state_invisible));
                config.setHidden(true);
            }
            mConfig.setWidgetBottom(oldWidget, config);
        } else {
            // Any label other than the three position strings is rejected.
            throw new IllegalArgumentException("Unhandled menu selection");
        }
    }

    @Override
    public void configurationUpdated() {
        // The flag is cleared before the rows are built, so later updates leave the rows, and any
        // state labels set by taps, as they are.
        if (mResetMenuItems) {
            mResetMenuItems = false;
            setMenuItems();
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        // Not used
    }
}
