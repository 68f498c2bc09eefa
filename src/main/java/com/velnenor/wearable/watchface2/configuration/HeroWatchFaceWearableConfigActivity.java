/*
 * Shows the top-level watch face settings menu, one row per setting, each row's image taken from
 * the current configuration. onCreate builds a ChronographConf over a WDLClientImpl, registers
 * this activity as its listener and fills the rows, while onStart and onStop open and close the
 * connection. A click remembers the row's adapter position and starts the picker that matches the
 * row label. Each configuration update rebuilds every row on the UI thread and scrolls back to the
 * remembered position, which is also kept in the saved-instance bundle across recreation.
 */
package com.velnenor.wearable.watchface2.configuration;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;

import java.util.ArrayList;

/**
 * Wearable configuration of the watch face.
 */
public class HeroWatchFaceWearableConfigActivity extends ConfigActivity {

    /**
     * Returned by getTag, which onCreate also passes to WDLClientImpl.
     */
    private final String TAG = HeroWatchFaceWearableConfigActivity.class.getSimpleName();

    private static final String KEY_CURRENT_INDEX = "KEY_CURRENT_INDEX";

    private ChronographConf mConfig;

    /**
     * Adapter position of the last clicked row, used by setMenuItems to scroll the rebuilt list
     * back to it.
     */
    private int mCurrentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start begins at the first row; after recreation the saved position is read back,
        // defaulting to 0 if the key is missing.
        if (savedInstanceState == null) {
            mCurrentIndex = 0;
        } else {
            mCurrentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX, 0);
        }

        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        // The configuration must exist before setMenuItems runs, because every row reads its image
        // or color from mConfig.
        mConfig = new ChronographConf(this, wdlClient);
        // Registering is what makes configurationUpdated fire; onDestroy removes the same
        // listener.
        mConfig.registerListener(this);

        setHeaderText(R.string.settings_header_label);
        setMenuItems();
    }

    @Override
    public void onDestroy() {
        mConfig.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_INDEX, mCurrentIndex);
    }

    // Connects the configuration while the activity is visible.
    @Override
    protected void onStart() {
        super.onStart();
        mConfig.connectAsync();

    }

    // Disconnects the configuration when the activity is no longer visible.
    @Override
    protected void onStop() {
        mConfig.disconnectAsync();
        super.onStop();
    }

    @Override
    protected void onMenuItemClick(ItemViewHolder itemViewHolder) {
        // Stored before branching, so the list returns to this row when it is rebuilt after the
        // picker changes a value.
        mCurrentIndex = itemViewHolder.getAdapterPosition();

        // Rows are matched by their label text, so every label added in setMenuItems must equal
        // one of these string resources; any other label reaches the exception at the end.
        if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.background_label))) {
            Intent intent = new Intent(this, BackgroundPickerActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.style_label))) {
            Intent intent = new Intent(this, StylePickerActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.time_markers_label))) {
            Intent intent = new Intent(this, TimeMarkersPickerActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.hands_label))) {
            Intent intent = new Intent(this, HandsPickerActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.accent_color_label))) {
            Intent intent = new Intent(this, ColorPickerActivity.class);
            startActivity(intent);
        }else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.widgets_label))) {
            Intent intent = new Intent(this, WidgetsPickerActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.open_on_phone))) {
            // Unlike the picker rows, this row opens the store intent and finishes this activity
            // instead of staying on the menu.
            Intent intent = getLaunchPlayStoreIntent();
            startActivity(intent);
            finish();
        } else {
            throw new IllegalArgumentException("Unhandled menu selection");
        }
    }

    /**
     * Rebuilds the full row list each time, in a fixed order, so a stored position keeps pointing
     * at the same setting.
     */
    private void setMenuItems() {
        Resources res = getResources();
        mMenuItems = new ArrayList<>();
        // The background row shows a color circle: the picker maps the background value to a color
        // resource id, and ContextCompat resolves that id to an ARGB value.
        mMenuItems.add(new ListItemData(
                null,
                res.getString(R.string.background_label),
                ContextCompat.getColor(
                        this,
                        BackgroundPickerActivity.getBackgroundResource(mConfig.getBackground()))
        ));

        // The style, time-marker and hand images depend on the background too, so a background
        // change alters all of these rows.
        mMenuItems.add(new ListItemData(
                null,
                res.getString(R.string.style_label),
                getDrawable(StylePickerActivity.getStyleResource(
                        mConfig.getBackground(),
                        mConfig.getStyle())))
        );

        mMenuItems.add(new ListItemData(
                null,
                res.getString(R.string.time_markers_label),
                getDrawable(TimeMarkersPickerActivity.getTimeMarkersResource(mConfig.getBackground(), mConfig.getTimeMarkers())))
        );

        mMenuItems.add(new ListItemData(
                null,
                res.getString(R.string.hands_label),
                getDrawable(HandsPickerActivity.getHandResource(mConfig.getBackground(), mConfig.getHands())))
        );

        // The accent row passes the configured color value straight through as the circle color.
        mMenuItems.add(new ListItemData(
                null,
                res.getString(R.string.accent_color_label),
                mConfig.getAccentColor().getColor())
        );

        // The widgets row always shows the same drawable, whatever the configuration holds.
        mMenuItems.add(new ListItemData(
                null,
                res.getString(R.string.widgets_label),
                getDrawable(R.drawable.state_visible))
        );

        // The open-on-phone row is added only while the companion app has not run once; as the
        // last row, its presence does not shift the other positions.
        if (!mConfig.isCompanionAppRunOnce()) {
            mMenuItems.add(new ListItemData(
                    null,
                    res.getString(R.string.open_on_phone),
                    getDrawable(R.drawable.open_on_phone))
            );
        }

        setListItems(mMenuItems);
        mListView.scrollToPosition(mCurrentIndex);
    }

    @Override
    public void configurationUpdated() {
        // The rebuild is posted to the UI thread because setMenuItems replaces list items and
        // scrolls the list view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMenuItems();
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Nothing to do.
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
