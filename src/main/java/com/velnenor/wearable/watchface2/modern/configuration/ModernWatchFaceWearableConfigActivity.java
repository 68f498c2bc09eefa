/*
 * Builds the watch face's main settings list from a ModernConf and routes taps on it. Each row is
 * handled by its label: five rows open a picker activity, and the date and widget rows flip a
 * WidgetConfig hidden flag and write it back at once. The optional open-on-phone row launches a
 * store intent and closes this screen. ModernConf is created in onCreate with this activity as its
 * listener, connected in onStart and disconnected in onStop, and each configurationUpdated
 * callback rebuilds the whole list on the UI thread. The index of the last tapped row survives
 * recreation through the saved Bundle, so the rebuilt list scrolls back to it.
 */
package com.velnenor.wearable.watchface2.modern.configuration;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.modern.ModernConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.configuration.ConfigActivity;
import com.velnenor.wearable.watchface2.configuration.ListItemData;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

import java.util.ArrayList;

/**
 * Main configuration activity. Starts all other config activities.
 */
public class ModernWatchFaceWearableConfigActivity extends ConfigActivity {

    private final String TAG = ModernWatchFaceWearableConfigActivity.class.getSimpleName();

    /**
     * Adapter position of the last tapped row. It is restored in onCreate, saved in
     * onSaveInstanceState and used by setMenuItems to scroll the rebuilt list, so it is 0 on a
     * fresh start.
     */
    private int mCurrentIndex;
    /**
     * Label of the last clicked row. It starts as the background label.
     */
    private String mCurrentTag;
    private ModernConf mConfig;

    /**
     * Initialize the {@link ModernConf} object with local listener.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down, then this Bundle contains the most
     *                           recent data.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restore must run before setMenuItems below, which reads mCurrentIndex to scroll. A
        // Bundle without the key also yields 0.
        if (savedInstanceState == null) {
            mCurrentIndex = 0;
        } else {
            mCurrentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX, 0);
        }
        mCurrentTag = getString(R.string.background_label);
        // getTag returns TAG, which is set during field initialisation, so it already holds its
        // value here.
        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ModernConf(this, wdlClient);
        mConfig.registerListener(this);
        setHeaderText(R.string.settings_header_label);
        // This call must come after mConfig is created, because every row reads its value from
        // mConfig.
        setMenuItems();
    }

    /**
     * Shuts down the local listener.
     */
    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps configurationUpdated from being delivered to
        // this listener after teardown.
        mConfig.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_INDEX, mCurrentIndex);
    }

    /**
     * Start the Connection to the Gms API client.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with disconnectAsync in onStop, so a stop followed by a restart connects again.
        mConfig.connectAsync();
    }

    /**
     * Disconnects from the Gms API client.
     **/
    @Override
    protected void onStop() {
        mConfig.disconnectAsync();
        super.onStop();
    }

    @Override
    protected void onMenuItemClick(final ItemViewHolder itemViewHolder) {
        // Recorded before dispatch, so the list rebuilt after a toggle write scrolls back to this
        // row.
        mCurrentIndex = itemViewHolder.getAdapterPosition();

        // Rows are matched by their visible label string, because every main-menu row is built
        // with a null config tag. A label that matches no branch ends in the
        // IllegalArgumentException at the bottom.
        if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.background_label))) {
            mCurrentTag = getString(R.string.background_label);
            Intent intent = new Intent(this, BackgroundPickerActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.style_label))) {
            mCurrentTag = getString(R.string.style_label);
            Intent intent = new Intent(this, StylePickerActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.time_markers_label))) {
            mCurrentTag = getString(R.string.time_markers_label);
            Intent intent = new Intent(this, TimeMarkersPickerActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.hands_label))) {
            mCurrentTag = getString(R.string.hands_label);
            Intent intent = new Intent(this, HandsPickerActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.accent_color_label))) {
            mCurrentTag = getString(R.string.accent_color_label);
            Intent intent = new Intent(this, ColorPickerActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.date_label))) {
            mCurrentTag = getString(R.string.date_label);
            // The widget type is read only so it can be passed back unchanged with the edited
            // config. Only the hidden flag changes: for example, a hidden date row is shown as On
            // with the visible image and written with hidden set to false.
            ModernConf.Widgets widgetRight = mConfig.getWidgetTypeRight();
            final WidgetConfig widgetConfigRight = mConfig.getWidgetConfigRight();

            // The row label and image are updated directly; configurationUpdated rebuilds the list
            // once the write below comes back.
            if (widgetConfigRight.isHidden()) {
                itemViewHolder.setStateLabel(getString(R.string.state_on_label));
                itemViewHolder.setImage(getDrawable(R.drawable.state_visible));
                widgetConfigRight.setHidden(false);
            } else {
                itemViewHolder.setStateLabel(getString(R.string.state_off_label));
                itemViewHolder.setImage(getDrawable(R.drawable.state_invisible));
                widgetConfigRight.setHidden(true);
            }
            // The configuration is written after the row is updated.
            mConfig.setWidgetRight(widgetRight, widgetConfigRight);

        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.widget_label))) {
            mCurrentTag = getString(R.string.widget_label);
            ModernConf.Widgets widgetBottomLeft = mConfig.getWidgetTypeBottomLeft();
            final WidgetConfig widgetConfigBottomLeft = mConfig.getWidgetConfigBottomLeft();

            if (widgetConfigBottomLeft.isHidden()) {
                itemViewHolder.setStateLabel(getString(R.string.state_on_label));
                itemViewHolder.setImage(getDrawable(R.drawable.state_visible));
                widgetConfigBottomLeft.setHidden(false);
            } else {
                itemViewHolder.setStateLabel(getString(R.string.state_off_label));
                itemViewHolder.setImage(getDrawable(R.drawable.state_invisible));
                widgetConfigBottomLeft.setHidden(true);
            }
            // As for the date row, the list is rebuilt after this write.
            mConfig.setWidgetBottomLeft(widgetBottomLeft, widgetConfigBottomLeft);

        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.open_on_phone))) {
            // finish removes this settings screen after the store intent is started.
            Intent intent = getLaunchPlayStoreIntent();
            startActivity(intent);
            finish();
        } else {
            throw new IllegalArgumentException("Unhandled menu selection");
        }
    }

    /**
     * Rebuilds the whole row list from the current mConfig values on every call. Rows appear in
     * this order: background, style, time markers, hands, accent color, date, widget, and open on
     * phone when shown. The background, style, time markers and hands rows take the current
     * background color, and the hands icon also depends on the background.
     */
    private void setMenuItems() {
        Resources res = getResources();

        mMenuItems = new ArrayList<>();
        // The null first argument leaves the row without a config tag, which is why
        // onMenuItemClick compares labels.
        mMenuItems.add(new ListItemData(null, res.getString(R.string.background_label),
                BackgroundPickerActivity.getBackgroundColor(this, mConfig.getBackground())));
        mMenuItems.add(new ListItemData(null, res.getString(R.string.style_label),
                BackgroundPickerActivity.getBackgroundColor(this, mConfig.getBackground()),
                getDrawable(StylePickerActivity.getStyleResource(mConfig.getStyle()))));
        mMenuItems.add(new ListItemData(null, res.getString(R.string.time_markers_label),
                BackgroundPickerActivity.getBackgroundColor(this, mConfig.getBackground()),
                getDrawable(TimeMarkersPickerActivity.getTimeMarkersResource(mConfig.getTimeMarkers()))));
        mMenuItems.add(new ListItemData(null, res.getString(R.string.hands_label),
                BackgroundPickerActivity.getBackgroundColor(this, mConfig.getBackground()),
                getDrawable(HandsPickerActivity.getHandResource(mConfig.getBackground(), mConfig.getHands()))));
        // Unlike the rows above, this row is colored with the accent color itself.
        mMenuItems.add(new ListItemData(null, res.getString(R.string.accent_color_label),
                mConfig.getAccentColor().getColor()));

        // The date row follows the right widget's hidden flag: hidden gives Off with the invisible
        // image, otherwise On with the visible one. These are the same pairs onMenuItemClick sets
        // when it toggles the row.
        final WidgetConfig widgetConfigRight = mConfig.getWidgetConfigRight();
        if (widgetConfigRight.isHidden()) {
            mMenuItems.add(new ListItemData(null, res.getString(R.string.date_label),
                    res.getString(R.string.state_off_label), 0, getDrawable(R.drawable.state_invisible)));
        } else {
            mMenuItems.add(new ListItemData(null, res.getString(R.string.date_label),
                    res.getString(R.string.state_on_label), 0, getDrawable(R.drawable.state_visible)));
        }
        // The widget row uses the same rule, driven by the bottom-left widget's hidden flag.
        final WidgetConfig widgetConfigBottomLeft = mConfig.getWidgetConfigBottomLeft();
        if (widgetConfigBottomLeft.isHidden()) {
            mMenuItems.add(new ListItemData(null, res.getString(R.string.widget_label),
                    res.getString(R.string.state_off_label), 0, getDrawable(R.drawable.state_invisible)));
        } else {
            mMenuItems.add(new ListItemData(null, res.getString(R.string.widget_label),
                    res.getString(R.string.state_on_label), 0, getDrawable(R.drawable.state_visible)));
        }

        if (!mConfig.isCompanionAppRunOnce()) {
            // Only show the Open on phone item if the phone app has not yet been launched
            mMenuItems.add(new ListItemData(null, res.getString(R.string.open_on_phone),
                    getDrawable(R.drawable.open_on_phone)));
        }
        setListItems(mMenuItems);
        // The scroll runs after setListItems, so the restored or last tapped position is applied
        // to the new list.
        mListView.scrollToPosition(mCurrentIndex);
    }

    @Override
    public void configurationUpdated() {
        // The rebuild is posted through runOnUiThread because it replaces list items and views. If
        // this is already the UI thread it runs immediately; otherwise it is queued there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMenuItems();
            }
        });
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        /* No Op */
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
