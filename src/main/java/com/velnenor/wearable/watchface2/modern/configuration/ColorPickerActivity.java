/*
 * Lets the user pick one of nine accent colors for the modern watch face from a list whose
 * swatches come from each AccentColor's own color value. The configuration is created and listened
 * to in onCreate and is connected between onStart and onStop. A tapped row is written back through
 * setAccentColor before the screen finishes. Configuration updates re-scroll the list to the
 * stored accent color.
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

public class ColorPickerActivity extends ConfigActivity {

    /**
     * Used as the WDL client tag through getTag; as an instance field it is set before onCreate
     * runs.
     */
    private final String TAG = ColorPickerActivity.class.getSimpleName();

    private ModernConf mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ModernConf(this, wdlClient);
        mConfig.registerListener(this);

        setHeaderText(R.string.accent_color_header_label);

        Resources res = getResources();
        mMenuItems = new ArrayList<>();
        // Rows appear in the order added. Each tag is the constant name, so onMenuItemClick can
        // map it back with valueOf. Labels come from string resources, but swatches come from the
        // enum, not from color resources.
        mMenuItems.add(new ListItemData(ModernConf.AccentColor.GREEN.name(),
                res.getString(R.string.color_green_label),
                ModernConf.AccentColor.GREEN.getColor()));
        mMenuItems.add(new ListItemData(ModernConf.AccentColor.YELLOW.name(),
                res.getString(R.string.color_yellow_label), ModernConf.AccentColor.YELLOW.getColor()));
        mMenuItems.add(new ListItemData(ModernConf.AccentColor.BLUE.name(),
                res.getString(R.string.color_blue_label), ModernConf.AccentColor.BLUE.getColor()));
        mMenuItems.add(new ListItemData(ModernConf.AccentColor.TURQUOISE.name(),
                res.getString(R.string.color_turquoise_label), ModernConf.AccentColor.TURQUOISE.getColor()));
        mMenuItems.add(new ListItemData(ModernConf.AccentColor.PURPLE.name(),
                res.getString(R.string.color_purple_label), ModernConf.AccentColor.PURPLE.getColor()));
        mMenuItems.add(new ListItemData(ModernConf.AccentColor.RED.name(),
                res.getString(R.string.color_red_label), ModernConf.AccentColor.RED.getColor()));
        mMenuItems.add(new ListItemData(ModernConf.AccentColor.PINK.name(),
                res.getString(R.string.color_pink_label), ModernConf.AccentColor.PINK.getColor()));
        mMenuItems.add(new ListItemData(ModernConf.AccentColor.ORANGE.name(),
                res.getString(R.string.color_orange_label), ModernConf.AccentColor.ORANGE.getColor()));
        mMenuItems.add(new ListItemData(ModernConf.AccentColor.GREY.name(),
                res.getString(R.string.color_grey_label), ModernConf.AccentColor.GREY.getColor()));

        setListItems(mMenuItems);
        // Reads the accent color before onStart has called connectAsync; configurationUpdated
        // scrolls again once the configuration changes.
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
        mConfig.disconnectAsync();
        super.onStop();
    }

    @Override
    protected void onMenuItemClick(ItemViewHolder itemViewHolder) {
        // Throws IllegalArgumentException if the tag is not exactly one of the constant names used
        // in onCreate.
        ModernConf.AccentColor accentColor =
                ModernConf.AccentColor.valueOf(itemViewHolder.getConfigTag());
        // finish comes right after the write, and onStop then disconnects the configuration.
        mConfig.setAccentColor(accentColor);
        finish();
    }

    @Override
    public void configurationUpdated() {
        scrollToCurrentTag(mConfig.getAccentColor().name());
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
