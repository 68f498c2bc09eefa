/*
 * Builds a two-row picker for the dark and light backgrounds, with each row showing that
 * background's color, and hands the tapped choice to a ChronographConf before closing. The
 * configuration object is created and registered as a listener in onCreate, connected only between
 * onStart and onStop, and unregistered in onDestroy. Each change it reports re-scrolls the list to
 * the stored background. Rows are tagged with the enum constant names, so a tapped row's tag
 * converts back to a Background with valueOf.
 */
package com.velnenor.wearable.watchface2.configuration;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf.Background;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;

import java.util.ArrayList;

/**
 * Provides the UI for choosing background style.
 */
public class BackgroundPickerActivity extends ConfigActivity {

    private ChronographConf mConfig;

    private final String TAG = BackgroundPickerActivity.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ChronographConf(this, wdlClient);
        mConfig.registerListener(this);

        // super.onCreate has already inflated the header and list that this call and setListItems
        // write to.
        setHeaderText(R.string.background_header_label);

        final Resources res = getResources();

        mMenuItems = new ArrayList<ListItemData>();
        mMenuItems.add(new ListItemData(Background.DARK.name(), res.getString(R.string.dark_label),
                ContextCompat.getColor(this, getBackgroundResource(Background.DARK))));
        mMenuItems.add(new ListItemData(Background.LIGHT.name(), res.getString(R.string.light_label),
                ContextCompat.getColor(this, getBackgroundResource(Background.LIGHT))));
        setListItems(mMenuItems);
        // Highlights the stored background; scrollToCurrentTag throws IllegalStateException if
        // that name is not one of the two row tags added above.
        scrollToCurrentTag(mConfig.getBackground().name());
    }

    @Override
    public void onDestroy() {
        mConfig.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The configuration stays connected only while the activity is started, paired with
        // disconnectAsync in onStop.
        mConfig.connectAsync();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mConfig.disconnectAsync();
    }

    @Override
    protected void onMenuItemClick(final ItemViewHolder itemViewHolder) {
        // The tag is a Background name set in onCreate, so valueOf restores the constant; the
        // activity closes right after handing the value over.
        mConfig.setBackground(getBackground(itemViewHolder.getConfigTag()));
        finish();
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        // Do nothing
    }

    @Override
    public void configurationUpdated() {
        // Keeps the highlighted row in step with the stored value when the configuration reports a
        // change.
        scrollToCurrentTag(mConfig.getBackground().name());
    }

    private static Background getBackground(final String configTag) {
        return Background.valueOf(configTag);
    }

    /**
     * Gets the background resource from background type.
     *
     * @param background The background.
     * @return The background resource.
     */
    @ColorRes
    public static int getBackgroundResource(final Background background) {
        // Only DARK and LIGHT map to a color resource, e.g. DARK gives
        // R.color.background_dark_color; any other constant throws IllegalArgumentException.
        int backgroundResource;
        if (background == Background.DARK) {
            backgroundResource = R.color.background_dark_color;
        } else if (background == Background.LIGHT) {
            backgroundResource = R.color.background_light_color;
        } else {
            throw new IllegalArgumentException("Invalid background: " + background.name());
        }
        return backgroundResource;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
