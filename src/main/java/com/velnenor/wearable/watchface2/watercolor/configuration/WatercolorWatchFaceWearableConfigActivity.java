/*
 * Main settings list for the watercolor face. It has entries for background, digit style and the
 * middle date widget, plus an open-on-phone entry until the companion app has run once. Background
 * and digit taps open the matching picker. The date entry flips the middle widget's hidden flag in
 * place and writes it back. Open-on-phone starts the store intent and closes. The list is rebuilt
 * from WatercolorConf on creation and on configuration updates, except after the date toggle was
 * tapped, and the scroll position survives recreation through the saved instance state.
 */
package com.velnenor.wearable.watchface2.watercolor.configuration;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.watercolor.WatercolorConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.configuration.ConfigActivity;
import com.velnenor.wearable.watchface2.configuration.ListItemData;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

import java.util.ArrayList;

/**
 * Wear activity class for configuring the watch face.
 */
public class WatercolorWatchFaceWearableConfigActivity extends ConfigActivity {

    private static final String TAG = WatercolorWatchFaceWearableConfigActivity.class
            .getSimpleName();
    /**
     * Bundle key for mCurrentIndex, the adapter position of the last tapped row, restored so the
     * list scrolls back there after recreation.
     */
    private static final String KEY_CURRENT_INDEX = "KEY_CURRENT_INDEX";

    private int mCurrentIndex;
    private WatercolorConf mConfig;
    /**
     * Label of the last tapped entry. It starts as the background label, so configuration updates
     * rebuild the list until the date toggle is tapped.
     */
    private String mCurrentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            mCurrentIndex = 0;
        } else {
            mCurrentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX, 0);
        }

        mCurrentTag = getString(R.string.background_label);

        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new WatercolorConf(this, wdlClient);
        mConfig.registerListener(this);

        setHeaderText(R.string.settings_header_label);

        // setMenuItems reads the configuration right away, before connectAsync runs in onStart;
        // later updates rebuild the list through configurationUpdated.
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
    protected void onMenuItemClick(ItemViewHolder itemViewHolder) {
        // Recorded on every tap, including taps that open a picker, so a rebuilt list scrolls back
        // to this row.
        mCurrentIndex = itemViewHolder.getAdapterPosition();
        // Entries are matched by their displayed label; the date and open-on-phone items are
        // created with a null tag.
        if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.background_label))) {
            mCurrentTag = getString(R.string.background_label);
            Intent intent = new Intent(
                    WatercolorWatchFaceWearableConfigActivity.this,
                    WatercolorBackgroundPickerActivity.class);
            startActivity(intent);

        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.digits_label))) {
            mCurrentTag = getString(R.string.digits_label);
            Intent intent = new Intent(
                    WatercolorWatchFaceWearableConfigActivity.this,
                    WatercolorDigitsStylePickerActivity.class);
            startActivity(intent);

        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.date_label)))
        {
            mCurrentTag = getString(R.string.date_label);
            // The widget type stays the same and only the hidden flag of its config flips. The
            // row's label and icon are updated directly instead of by rebuilding the list.
            WatercolorConf.Widgets widgetOnMiddle = mConfig.getWidgetTypeMiddle();
            WidgetConfig widgetConfig = mConfig.getWidgetConfigMiddle();
            if (widgetConfig.isHidden()) {
                itemViewHolder.setStateLabel(getString(R.string.state_on_label));
                itemViewHolder.setImage(getDrawable(R.drawable.state_visible));
                widgetConfig.setHidden(false);
            } else {
                itemViewHolder.setStateLabel(getString(R.string.state_off_label));
                itemViewHolder.setImage(getDrawable(R.drawable.state_invisible));
                widgetConfig.setHidden(true);
            }
            // mCurrentTag is now the date label, so a configurationUpdated caused by this write
            // leaves the list alone and the row updated above is not redrawn.
            mConfig.setWidgetMiddle(widgetOnMiddle, widgetConfig);

        } else if (TextUtils.equals(itemViewHolder.getItemLabel(),
                getString(R.string.open_on_phone))) {
            Intent intent = getLaunchPlayStoreIntent();
            startActivity(intent);
            finish();
        } else {
            // Any label not matched above throws; setMenuItems creates no such item.
            throw new IllegalArgumentException("Unhandled menu selection");
        }
    }

    private void setMenuItems() {
        Resources res = getResources();
        Resources.Theme theme = getTheme();
        mMenuItems = new ArrayList<>();
        mMenuItems.add(new ListItemData(res.getString(R.string.background_label),
                res.getDrawable(WatercolorBackgroundPickerActivity
                        .getBackgroundResource(mConfig.getBackground()), theme)));
        mMenuItems.add(new ListItemData(res.getString(R.string.digits_label),
                res.getDrawable(WatercolorDigitsStylePickerActivity
                        .getDigitsStyleResource(mConfig.getDigitStyle()), theme)));

        WidgetConfig widgetConfig = mConfig.getWidgetConfigMiddle();
        if (widgetConfig.isHidden()) {
            // A hidden widget shows the off label with the invisible icon, and a visible one shows
            // the on label with the visible icon. These are the same pairs the tap handler
            // switches to.
            mMenuItems.add(new ListItemData(null, res.getString(R.string.date_label), res
                    .getString(R.string.state_off_label),
                    0, getDrawable(R.drawable.state_invisible)));
        } else {
            mMenuItems.add(new ListItemData(null, res.getString(R.string.date_label), res
                    .getString(R.string.state_on_label), 0,
                    getDrawable(R.drawable.state_visible)));
        }

        // Add open on phone if the companion app has not yet been launched
        if (!mConfig.isCompanionAppRunOnce()) {
            mMenuItems.add(new ListItemData(null, res.getString(R.string.open_on_phone),
                    getDrawable(R.drawable.open_on_phone)));
        }
        setListItems(mMenuItems);

        // Scrolls to the last tapped or restored row, which is 0 on a first launch.
        mListView.scrollToPosition(mCurrentIndex);
    }

    @Override
    public void configurationUpdated() {
        // Posted to the UI thread because setMenuItems replaces the list's items and scrolls the
        // list view.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.equals(mCurrentTag, getString(R.string.date_label))) {
                    setMenuItems();
                }
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // No need to implement
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
