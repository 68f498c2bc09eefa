/*
 * Shows the nine accent colors as list rows, each row drawn in its AccentColor's own color value,
 * and writes the tapped color to a ChronographConf before closing. The configuration is created
 * and registered as a listener in onCreate, connected between onStart and onStop, and unregistered
 * in onDestroy. Each change it reports scrolls the list back to the stored color. Row tags are the
 * enum constant names, which lets a tapped row be turned back into an AccentColor with valueOf.
 */
package com.velnenor.wearable.watchface2.configuration;

import android.content.res.Resources;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf.AccentColor;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;

import java.util.ArrayList;

/**
 * Provides the UI for choosing accent color style.
 */
public class ColorPickerActivity extends ConfigActivity {

    private ChronographConf mConfig;

    private final String TAG = ColorPickerActivity.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ChronographConf(this, wdlClient);
        mConfig.registerListener(this);

        setHeaderText(R.string.accent_color_header_label);

        final Resources res = getResources();

        // The order of these adds is the on-screen order; each tag must be an AccentColor name,
        // since scrollToCurrentTag and onMenuItemClick both match rows by that string.
        mMenuItems = new ArrayList<ListItemData>();
        mMenuItems.add(new ListItemData(AccentColor.GREEN.name(),
                res.getString(R.string.color_green_label), AccentColor.GREEN.getColor()));
        mMenuItems.add(new ListItemData(AccentColor.YELLOW.name(),
                res.getString(R.string.color_yellow_label), AccentColor.YELLOW.getColor()));
        mMenuItems.add(new ListItemData(AccentColor.BLUE.name(),
                res.getString(R.string.color_blue_label), AccentColor.BLUE.getColor()));
        mMenuItems.add(new ListItemData(AccentColor.TURQUOISE.name(),
                res.getString(R.string.color_turquoise_label), AccentColor.TURQUOISE.getColor()));
        mMenuItems.add(new ListItemData(AccentColor.PURPLE.name(),
                res.getString(R.string.color_purple_label), AccentColor.PURPLE.getColor()));
        mMenuItems.add(new ListItemData(AccentColor.RED.name(),
                res.getString(R.string.color_red_label), AccentColor.RED.getColor()));
        mMenuItems.add(new ListItemData(AccentColor.PINK.name(),
                res.getString(R.string.color_pink_label), AccentColor.PINK.getColor()));
        mMenuItems.add(new ListItemData(AccentColor.ORANGE.name(),
                res.getString(R.string.color_orange_label), AccentColor.ORANGE.getColor()));
        mMenuItems.add(new ListItemData(AccentColor.GREY.name(),
                res.getString(R.string.color_grey_label), AccentColor.GREY.getColor()));

        setListItems(mMenuItems);
        // Throws IllegalStateException if the stored accent color has no row here, so a new
        // AccentColor constant needs its own entry above.
        scrollToCurrentTag(mConfig.getAccentColor().name());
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
        // Disconnects before the superclass stop, mirroring connectAsync in onStart.
        mConfig.disconnectAsync();
        super.onStop();
    }

    @Override
    protected void onMenuItemClick(final ItemViewHolder itemViewHolder) {
        // valueOf throws IllegalArgumentException for a tag that is not a constant name; the tags
        // set in onCreate always are.
        mConfig.setAccentColor(AccentColor.valueOf(itemViewHolder.getConfigTag()));
        finish();
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        // Do nothing
    }

    @Override
    public void configurationUpdated() {
        // Re-centers the list on the stored color whenever the configuration changes.
        scrollToCurrentTag(mConfig.getAccentColor().name());
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
