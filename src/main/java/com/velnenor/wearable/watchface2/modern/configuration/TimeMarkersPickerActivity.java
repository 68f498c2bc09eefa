/*
 * Lists the four time-marker designs and stores the tapped one through ModernConf, then closes.
 * Each row's config tag is a TimeMarkers constant's name, and getTimeMarkers converts it back on
 * tap. Rows take the current background color, so configurationUpdated rebuilds the list only when
 * the background has changed and otherwise scrolls to the stored markers. getTimeMarkersResource
 * returns the same drawables and is used by the main settings screen for its time-markers row.
 */
package com.velnenor.wearable.watchface2.modern.configuration;

import android.content.res.Resources;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.modern.ModernConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.configuration.ConfigActivity;
import com.velnenor.wearable.watchface2.configuration.ListItemData;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;

import java.util.ArrayList;

/**
 * Time markers picker activity.
 */
public class TimeMarkersPickerActivity extends ConfigActivity {

    private final String TAG = TimeMarkersPickerActivity.class.getSimpleName();

    private ModernConf mConfig;

    /**
     * The background the current rows were built with. configurationUpdated compares it with the
     * stored background to decide whether the list must be rebuilt.
     */
    private ModernConf.Background mMenuItemsBackground;

    /**
     * Initialize the {@link ModernConf} object with local listener.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the most
     *                           recent data.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ModernConf(this, wdlClient);
        mConfig.registerListener(this);
        setHeaderText(R.string.time_markers_header_label);
        setMenuItems();
    }

    /**
     * Shuts down the local listener.
     */
    @Override
    protected void onDestroy() {
        mConfig.unregisterListener(this);
        super.onDestroy();
    }

    /**
     * Start the Connection to the Gms API client.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mConfig.connectAsync();
    }

    /**
     * Disconnects from the Gms API client.
     */
    @Override
    protected void onStop() {
        mConfig.disconnectAsync();
        super.onStop();
    }

    @Override
    protected void onMenuItemClick(ItemViewHolder itemViewHolder) {

        // The tag comes from a TimeMarkers name set in setMenuItems, so the lookup resolves to
        // that constant. finish then returns to the screen that opened this picker.
        mConfig.setTimeMarkers(getTimeMarkers(itemViewHolder.getConfigTag()));
        finish();
    }

    private void setMenuItems() {
        Resources res = getResources();
        mMenuItems = new ArrayList<>();
        mMenuItemsBackground = mConfig.getBackground();

        // Inserting at indices 0 to 3 in sequence gives the same order as plain appends: REGULAR,
        // LONG_THIN, SIMPLE, BOLD.
        mMenuItems.add(0, new ListItemData(ModernConf.TimeMarkers.REGULAR.name(),
                res.getString(R.string.regular_label),
                BackgroundPickerActivity.getBackgroundColor(this, mConfig.getBackground()),
                getDrawable(R.drawable.list_modern_dials_regular)));


        mMenuItems.add(1, new ListItemData(ModernConf.TimeMarkers.LONG_THIN.name(),
                res.getString(R.string.long_thin_label),
                BackgroundPickerActivity.getBackgroundColor(this, mConfig.getBackground()),
                getDrawable(R.drawable.list_modern_dials_long_thin)));


        mMenuItems.add(2, new ListItemData(ModernConf.TimeMarkers.SIMPLE.name(),
                res.getString(R.string.simple_label),
                BackgroundPickerActivity.getBackgroundColor(this, mConfig.getBackground()),
                getDrawable(R.drawable.list_modern_dials_simple)));

        mMenuItems.add(3, new ListItemData(ModernConf.TimeMarkers.BOLD.name(),
                res.getString(R.string.bold_label),
                BackgroundPickerActivity.getBackgroundColor(this, mConfig.getBackground()),
                getDrawable(R.drawable.list_modern_dials_bold)));

        setListItems(mMenuItems);
        // Scrolls to the row whose config tag equals the stored time-markers name.
        scrollToCurrentTag(mConfig.getTimeMarkers().name());
    }

    @Override
    public void configurationUpdated() {

        ModernConf.Background currentBackground = mConfig.getBackground();
        // For example, switching the background rebuilds every row with the new color, while
        // changing only the markers keeps the rows and moves the scroll.
        if (mMenuItemsBackground != currentBackground) {
            mMenuItemsBackground = currentBackground;
            setMenuItems();
        } else {
            scrollToCurrentTag(mConfig.getTimeMarkers().name());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        /* No Op */
    }

    /**
     * Enum.valueOf needs an exact constant name: any other string throws IllegalArgumentException,
     * and null throws NullPointerException.
     */
    public static ModernConf.TimeMarkers getTimeMarkers(String configTag) {
        return ModernConf.TimeMarkers.valueOf(configTag);
    }

    /**
     * Maps each TimeMarkers constant to the drawable its row uses in setMenuItems. The if-chain
     * compares enum references, and a constant it does not cover reaches the else branch and
     * throws IllegalArgumentException.
     */
    public static int getTimeMarkersResource(ModernConf.TimeMarkers timeMarker) {
        int resource;

        if (timeMarker == ModernConf.TimeMarkers.REGULAR) {
            resource = R.drawable.list_modern_dials_regular;
        } else if (timeMarker == ModernConf.TimeMarkers.LONG_THIN) {
            resource = R.drawable.list_modern_dials_long_thin;
        } else if (timeMarker == ModernConf.TimeMarkers.SIMPLE) {
            resource = R.drawable.list_modern_dials_simple;
        } else if (timeMarker == ModernConf.TimeMarkers.BOLD) {
            resource = R.drawable.list_modern_dials_bold;
        } else {
            throw new IllegalArgumentException("Invalid timeMarker: " + timeMarker.name());
        }
        return resource;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
