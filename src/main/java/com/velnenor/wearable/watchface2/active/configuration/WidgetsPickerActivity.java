/*
 * Shows two rows, left and right, that toggle whether each side widget is visible on the watch
 * face. The list is built once, on the first configurationUpdated callback after the activity
 * connects in onStart. After that, clicks update the tapped row's label and image directly and
 * write the changed WidgetConfig back through ActiveConf. A side counts as on only when its config
 * is not hidden and its widget type is not disabled, and a click can switch it on only under the
 * same condition.
 */
package com.velnenor.wearable.watchface2.active.configuration;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.configuration.ConfigActivity;
import com.velnenor.wearable.watchface2.configuration.ListItemData;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

import java.util.ArrayList;

public class WidgetsPickerActivity extends ConfigActivity {

    private final String TAG = WidgetsPickerActivity.class.getSimpleName();
    private ActiveConf mConfig;

    /**
     * True until the first configurationUpdated; later updates leave the list alone, so rows
     * change only through onMenuItemClick.
     */
    private boolean mResetMenuItems = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ActiveConf(this, wdlClient);

        mConfig.registerListener(this);
        setHeaderText(R.string.widgets_header_label);
    }

    @Override
    protected void onDestroy() {
        mConfig.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connect to wdl , when this Activity is started
        mConfig.connectAsync();
    }

    @Override
    protected void onStop() {
        // Disconnect from WDL in the stopped state.
        mConfig.disconnectAsync();
        super.onStop();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private void setMenuItems() {
        mMenuItems = new ArrayList<>();
        WidgetConfig widgetConfigLeft = mConfig.getWidgetConfigLeft();
        // The row shows on only when both checks pass, so a disabled widget type shows as off even
        // if its config is not hidden.
        if (!widgetConfigLeft.isHidden() && !mConfig.getWidgetTypeLeft().isWidgetDisabled()) {
            // The localized label doubles as the config tag, and onMenuItemClick matches on this
            // label text.
            mMenuItems.add(new ListItemData(getString(R.string.left_label),
                    getString(R.string.left_label), getString(R.string.state_on_label),
                    0, getDrawable(R.drawable.state_visible)));
        } else {
            mMenuItems.add(new ListItemData(getString(R.string.left_label),
                    getString(R.string.left_label), getString(R.string.state_off_label),
                    0, getDrawable(R.drawable.state_invisible)));
        }
        if (!mConfig.getWidgetConfigRight().isHidden()
                && !mConfig.getWidgetTypeRight().isWidgetDisabled()) {
            mMenuItems.add(new ListItemData(getString(R.string.right_label),
                    getString(R.string.right_label), getString(R.string.state_on_label),
                    0, getDrawable(R.drawable.state_visible)));
        } else {
            mMenuItems.add(new ListItemData(getString(R.string.right_label),
                    getString(R.string.right_label), getString(R.string.state_off_label),
                    0, getDrawable(R.drawable.state_invisible)));
        }

        setListItems(mMenuItems);
    }

    @Override
    protected void onMenuItemClick(ItemViewHolder holder) {

        if (TextUtils.equals(holder.getItemLabel(), getString(R.string.left_label))) {
            ActiveConf.Widgets widgetType = mConfig.getWidgetTypeLeft();
            WidgetConfig widgetConfigLeft = mConfig.getWidgetConfigLeft();
            // Switches on only a hidden side whose type is enabled; every other case, a shown side
            // or a disabled type, ends hidden. For example a hidden left side with an enabled type
            // becomes visible, and tapping again hides it.
            if (widgetConfigLeft.isHidden() && !widgetType.isWidgetDisabled()) {
                holder.setStateLabel(getString(R.string.state_on_label));
                holder.setImage(getDrawable(R.drawable.state_visible));
                widgetConfigLeft.setHidden(false);
            } else {
                holder.setStateLabel(getString(R.string.state_off_label));
                holder.setImage(getDrawable(R.drawable.state_invisible));
                widgetConfigLeft.setHidden(true);
            }
            // Writes the unchanged widget type back together with the edited config.
            mConfig.setWidgetLeft(widgetType, widgetConfigLeft);
        } else if (TextUtils.equals(holder.getItemLabel(), getString(R.string.right_label))) {
            ActiveConf.Widgets widgetType = mConfig.getWidgetTypeRight();
            WidgetConfig widgetConfigRight = mConfig.getWidgetConfigRight();
            if (widgetConfigRight.isHidden() && !widgetType.isWidgetDisabled()) {
                holder.setStateLabel(getString(R.string.state_on_label));
                holder.setImage(getDrawable(R.drawable.state_visible));
                widgetConfigRight.setHidden(false);
            } else {
                holder.setStateLabel(getString(R.string.state_off_label));
                holder.setImage(getDrawable(R.drawable.state_invisible));
                widgetConfigRight.setHidden(true);
            }
            mConfig.setWidgetRight(widgetType, widgetConfigRight);
        } else {
            // Only the two labels built in setMenuItems are expected here.
            throw new IllegalArgumentException("Unhandled menu selection");
        }
    }

    @Override
    public void configurationUpdated() {
        // Clearing the flag before building keeps any later update from rebuilding the list.
        if (mResetMenuItems) {
            mResetMenuItems = false;
            setMenuItems();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }
}
