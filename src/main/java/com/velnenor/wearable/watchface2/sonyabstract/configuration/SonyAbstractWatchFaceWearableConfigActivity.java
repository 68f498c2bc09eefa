/*
 * Top-level settings menu for the watch face. The background and digits entries open the two
 * picker activities, the date entry switches the middle widget's hidden flag in place, and an
 * optional entry launches the phone companion. Rows are matched by their visible label string
 * rather than by a tag. The position of the last tapped row is saved in the instance state and
 * used to scroll after the menu is rebuilt. Configuration updates rebuild the menu on the UI
 * thread, except when the date row was the last one handled.
 */
package com.velnenor.wearable.watchface2.sonyabstract.configuration;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.sonyabstract.SonyAbstractConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.configuration.ConfigActivity;
import com.velnenor.wearable.watchface2.configuration.ListItemData;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

import java.util.ArrayList;

/**
 * Implements the main menu activity for the configuration of the watch face.
 */
public class SonyAbstractWatchFaceWearableConfigActivity extends ConfigActivity {

    private static final String TAG = SonyAbstractWatchFaceWearableConfigActivity.class
            .getSimpleName();

    /**
     * Bundle key for the saved position of the last tapped row.
     */
    private static final String KEY_CURRENT_INDEX = "KEY_CURRENT_INDEX";

    //Current selected top level menu item
    private int mCurrentIndex;

    //Label of current selected item
    private String mCurrentTag;

    private SonyAbstractConf mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start scrolls to the top; a restored activity reuses the saved position, falling
        // back to 0 if the key is absent.
        if (savedInstanceState == null) {
            mCurrentIndex = 0;
        } else {
            mCurrentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX, 0);
        }

        // Starting on the background label means the first configuration update after launch
        // rebuilds the menu.
        mCurrentTag = getString(R.string.background_label);

        final WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new SonyAbstractConf(this, wdlClient);
        // The menu below is built from whatever values mConfig holds right now; later updates
        // rebuild it.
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
        // Only the index is saved, so after recreation mCurrentTag is back to the background
        // label.
        outState.putInt(KEY_CURRENT_INDEX, mCurrentIndex);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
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
        // Recorded before branching so a later rebuild scrolls back to this row, whichever branch
        // runs.
        mCurrentIndex = itemViewHolder.getAdapterPosition();

        // The rows are told apart by their label text, using the same strings setMenuItems uses,
        // so the two must stay in step.
        if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.background_label))) {
            mCurrentTag = getString(R.string.background_label);

            Intent intent = new Intent(this, SonyAbstractBackgroundPickerActivity.class);
            startActivity(intent);

        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.digits_label))) {
            mCurrentTag = getString(R.string.digits_label);

            Intent intent = new Intent(this, SonyAbstractDigitsStylePickerActivity.class);
            startActivity(intent);

        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.date_label))) {
            mCurrentTag = getString(R.string.date_label);

            // Invert hidden state when date item is selected.
            SonyAbstractConf.Widgets widget = mConfig.getWidgetTypeMiddle();
            // Reads the widget type and its config, then writes both back, so only the hidden flag
            // changes.
            WidgetConfig widgetConfig = mConfig.getWidgetConfigMiddle();
            // For example, a hidden date becomes visible: the row shows the on label and visible
            // icon, and hidden is set to false.
            if (widgetConfig.isHidden()) {
                itemViewHolder.setStateLabel(getString(R.string.state_on_label));
                itemViewHolder.setImage(getDrawable(R.drawable.state_visible));
                widgetConfig.setHidden(false);
            } else {
                itemViewHolder.setStateLabel(getString(R.string.state_off_label));
                itemViewHolder.setImage(getDrawable(R.drawable.state_invisible));
                widgetConfig.setHidden(true);
            }
            // Stores the toggled state; the update it triggers does not rebuild the menu because
            // mCurrentTag is the date label.
            mConfig.setWidgetMiddle(widget, widgetConfig);

        } else if (TextUtils
                .equals(itemViewHolder.getItemLabel(), getString(R.string.open_on_phone))) {
            // The launch intent comes from the base class; the menu then closes.
            Intent intent = getLaunchPlayStoreIntent();
            startActivity(intent);

            finish();

        } else {
            // Every row built by setMenuItems matches one of the four branches above, so this only
            // fires for an unknown label.
            throw new IllegalArgumentException("Unhandled menu selection");
        }
    }

    /**
     * Builds three rows, or four when the companion entry is shown, then scrolls to the last
     * tapped position.
     */
    private void setMenuItems() {
        Resources res = getResources();
        Resources.Theme theme = getTheme();
        mMenuItems = new ArrayList<>();

        // The background and digits rows show the current choice's preview, using the pickers'
        // public resource helpers.
        mMenuItems.add(new ListItemData(
                res.getString(R.string.background_label),
                res.getDrawable(SonyAbstractBackgroundPickerActivity.getBackgroundResource(
                        mConfig.getBackground()), theme)));
        mMenuItems.add(new ListItemData(
                res.getString(R.string.digits_label),
                res.getDrawable(SonyAbstractDigitsStylePickerActivity.getDigitsStyleResource(
                        mConfig.getDigitStyle()), theme)));

        // The date row has a null tag and carries an on or off state label and icon that match the
        // widget's hidden flag.
        WidgetConfig widgetConfig = mConfig.getWidgetConfigMiddle();
        if (widgetConfig.isHidden()) {
            mMenuItems.add(new ListItemData(
                    null,
                    res.getString(R.string.date_label),
                    res.getString(R.string.state_off_label),
                    0, getDrawable(R.drawable.state_invisible)));
        } else {
            mMenuItems.add(new ListItemData(
                    null,
                    res.getString(R.string.date_label),
                    res.getString(R.string.state_on_label),
                    0, getDrawable(R.drawable.state_visible)));
        }

        // The open-on-phone entry is listed only while the companion app has not yet run once.
        if (!mConfig.isCompanionAppRunOnce()) {
            mMenuItems.add(new ListItemData(
                    null,
                    res.getString(R.string.open_on_phone),
                    getDrawable(R.drawable.open_on_phone)));
        }

        setListItems(mMenuItems);
        mListView.scrollToPosition(mCurrentIndex);
    }

    @Override
    public void configurationUpdated() {
        // The menu rebuild touches the list views, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After a date toggle the row keeps the state set directly on its view holder, and
                // the rebuild is skipped.
                if (!TextUtils.equals(mCurrentTag, getString(R.string.date_label))) {
                    setMenuItems();
                }
            }
        });
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
