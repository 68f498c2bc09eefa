/*
 * Shows the top-level settings menu for the Active watch face and opens one picker activity per
 * setting. The menu is built from an ActiveConf read through a WDL client and is rebuilt whenever
 * the configuration changes, with each row's icon or colour showing the current value. The
 * configuration stays connected while the activity is started. The last tapped row position
 * survives recreation, so the list scrolls back to it after each rebuild.
 */
package com.velnenor.wearable.watchface2.active.configuration;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.configuration.ConfigActivity;
import com.velnenor.wearable.watchface2.configuration.ListItemData;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;

import java.util.ArrayList;

/**
 * Configuration activity for Active watch. This is the starting point where Android Wear application
 * displays the configuration menu.
 *
 */
public class ActiveWatchFaceWearableConfigActivity extends ConfigActivity {

    private final String TAG = ActiveWatchFaceWearableConfigActivity.class.getSimpleName();

    private ActiveConf mConfig;
    private int mCurrentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mCurrentIndex = 0;
        } else {
            // KEY_CURRENT_INDEX comes from the base class; if the entry is missing, the first row
            // is used.
            mCurrentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX, 0);
        }

        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ActiveConf(this, wdlClient);

        // The listener makes configurationUpdated rebuild the menu when the values change.
        mConfig.registerListener(this);

        setHeaderText(R.string.settings_header_label);

        setMenuItems();
    }

    @Override
    protected void onDestroy() {
        mConfig.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_INDEX, mCurrentIndex);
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

    @Override
    protected void onMenuItemClick(ConfigActivity.ItemViewHolder itemViewHolder) {
        // The position is stored before dispatching so the list scrolls back to this row when the
        // menu is rebuilt or the activity is recreated.
        mCurrentIndex = itemViewHolder.getAdapterPosition();
        // Rows are told apart by comparing their visible label with the string resources, not by
        // tag, because setMenuItems gives every row a null tag. A label that matches none of them
        // ends in an IllegalArgumentException.
        if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.background_label))) {
            Intent intent = new Intent(this, BackgroundPickerActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.style_label))) {
            Intent intent = new Intent(this, StylePickerActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.digits_label))) {
            Intent intent = new Intent(this, DigitsStylePickerActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.widgets_label))) {
            Intent intent = new Intent(this, WidgetsPickerActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.open_on_phone))) {
            Intent intent = getLaunchPlayStoreIntent();
            startActivity(intent);
            // Only this row closes the menu after starting the other activity.
            finish();
        } else {
            throw new IllegalArgumentException("Unhandled menu selection");
        }
    }

    private void setMenuItems() {
        Resources res = getResources();
        // A new list is built on each call and replaces the previous items instead of updating
        // them.
        mMenuItems = new ArrayList<ListItemData>();

        mMenuItems.add(new ListItemData(null, res.getString(R.string.background_label),
                ContextCompat.getColor(this, BackgroundPickerActivity.getBackgroundResource(mConfig.getBackground()))));

        // The style icon depends on both the background and the style, so changing only the
        // background also changes this row.
        mMenuItems.add(new ListItemData(null, res.getString(R.string.style_label),
                getDrawable(StylePickerActivity.getStyleResource(mConfig.getBackground(), mConfig.getStyle()))));

        mMenuItems.add(new ListItemData(null, res.getString(R.string.digits_label),
                getDrawable(DigitsStylePickerActivity.getDigitsStyleResource(mConfig.getDigitStyle()))));

        mMenuItems.add(new ListItemData(null, res.getString(R.string.widgets_label),
                getDrawable(R.drawable.state_visible)));

        // The open-on-phone row is added only while the companion app has not run once, so the
        // menu has four or five rows.
        if (!mConfig.isCompanionAppRunOnce()) {
            mMenuItems.add(new ListItemData(null, res.getString(R.string.open_on_phone),
                    getDrawable(R.drawable.open_on_phone)));
        }

        setListItems(mMenuItems);
        mListView.scrollToPosition(mCurrentIndex);
    }

    @Override
    public void configurationUpdated() {
        // setMenuItems changes views, so it is posted with runOnUiThread, which runs it
        // immediately when already on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMenuItems();
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
