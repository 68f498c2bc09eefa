/*
 * Lets the user pick the dark or light background of the Active watch face. Each row's tag is a
 * Background enum name and its swatch is the colour from getBackgroundResource. A tap writes the
 * parsed value into ActiveConf and closes the picker. The list scrolls to the current value on
 * creation and after each configuration update, and the configuration is connected between onStart
 * and onStop.
 */
package com.velnenor.wearable.watchface2.active.configuration;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.configuration.ConfigActivity;
import com.velnenor.wearable.watchface2.configuration.ListItemData;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;

import java.util.ArrayList;

/**
 * Picker activity for the background of the Active watch face, offering a dark and a light option.
 *
 */
public class BackgroundPickerActivity extends ConfigActivity {

    private final String TAG = BackgroundPickerActivity.class.getSimpleName();

    private ActiveConf mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ActiveConf(this, wdlClient);

        mConfig.registerListener(this);

        setHeaderText(R.string.background_header_label);
        Resources res = getResources();
        mMenuItems = new ArrayList<ListItemData>();
        // The tag is the enum name so getBackground can convert it back with valueOf; DARK gives
        // the tag "DARK".
        mMenuItems.add(new ListItemData(ActiveConf.Background.DARK.name(), res.getString(R.string.dark_label),
                ContextCompat.getColor(this, getBackgroundResource(ActiveConf.Background.DARK))));
        mMenuItems.add(new ListItemData(ActiveConf.Background.LIGHT.name(), res.getString(R.string.light_label),
                ContextCompat.getColor(this, getBackgroundResource(ActiveConf.Background.LIGHT))));
        setListItems(mMenuItems);
        // This marks the stored value before connectAsync has run in onStart; configurationUpdated
        // scrolls again once the values change.
        scrollToCurrentTag(mConfig.getBackground().name());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mConfig.connectAsync();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mConfig.disconnectAsync();
    }

    @Override
    protected void onDestroy() {
        mConfig.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    protected void onMenuItemClick(ConfigActivity.ItemViewHolder itemViewHolder) {
        // The picker closes right after the new value is written.
        mConfig.setBackground(getBackground(itemViewHolder.getConfigTag()));
        finish();
    }

    @Override
    public void configurationUpdated() {
        scrollToCurrentTag(mConfig.getBackground().name());
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    private static ActiveConf.Background getBackground(String configTag) {
        // valueOf throws an IllegalArgumentException for a tag that is not a Background name.
        return ActiveConf.Background.valueOf(configTag);
    }

    /**
     * Returns a colour resource id, not a colour; callers resolve it with ContextCompat.getColor,
     * as the settings menu does too. Only DARK and LIGHT are mapped, and any other value throws.
     */
    public static int getBackgroundResource(ActiveConf.Background background) {
        int backgroundResource;
        if (background == ActiveConf.Background.DARK) {
            backgroundResource = R.color.background_dark_color;
        } else if (background == ActiveConf.Background.LIGHT) {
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
