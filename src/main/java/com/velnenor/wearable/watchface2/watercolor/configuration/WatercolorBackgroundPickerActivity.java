/*
 * Picker activity that lists the four watercolor backgrounds, each tagged with its Background enum
 * name, and writes the tapped one to WatercolorConf before closing. The configuration listener is
 * registered from onCreate to onDestroy, and the connection is open from onStart to onStop. Each
 * configuration update scrolls the list to the stored background. The static helpers turn a list
 * tag back into the enum and a Background into its preview drawable; the main settings screen also
 * uses them.
 */
package com.velnenor.wearable.watchface2.watercolor.configuration;

import android.content.res.Resources;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.watercolor.WatercolorConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.configuration.ConfigActivity;
import com.velnenor.wearable.watchface2.configuration.ListItemData;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;

import java.util.ArrayList;

/**
 * Activity showing dialog to choose watch face background.
 */
public class WatercolorBackgroundPickerActivity extends ConfigActivity {

    /**
     * Instance field, not static. It is returned by getTag and passed to WDLClientImpl.
     */
    private final String TAG = WatercolorBackgroundPickerActivity.class.getSimpleName();
    private WatercolorConf mConfig;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new WatercolorConf(this, wdlClient);
        mConfig.registerListener(this);
        setHeaderText(R.string.background_header_label);

        Resources res = getResources();
        Resources.Theme theme = getTheme();
        // Tags are Background.name() values, so getBackground can parse them back with valueOf and
        // scrollToCurrentTag can match the stored value.
        mMenuItems = new ArrayList<>();
        mMenuItems.add(new ListItemData(WatercolorConf.Background.GARDEN.name(), res
                .getString(R.string.garden_label), res.getDrawable(
                getBackgroundResource(WatercolorConf.Background.GARDEN), theme)));
        mMenuItems.add(new ListItemData(WatercolorConf.Background.SKY.name(), res
                .getString(R.string.sky_label), res.getDrawable(
                getBackgroundResource(WatercolorConf.Background.SKY), theme)));
        mMenuItems.add(new ListItemData(WatercolorConf.Background.BLUE_SPLASH.name(), res
                .getString(R.string.blue_splash_label), res.getDrawable(
                getBackgroundResource(WatercolorConf.Background.BLUE_SPLASH), theme)));
        mMenuItems.add(new ListItemData(WatercolorConf.Background.PINK_SPLASH.name(), res
                .getString(R.string.pink_splash_label), res.getDrawable(
                getBackgroundResource(WatercolorConf.Background.PINK_SPLASH), theme)));
        setListItems(mMenuItems);

        // This first scroll uses whatever the configuration reports before connectAsync runs in
        // onStart; configurationUpdated scrolls again later.
        scrollToCurrentTag(mConfig.getBackground().name());
    }

    @Override
    protected void onDestroy() {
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
        // The tag is one of the enum names set in onCreate. finish closes the picker as soon as
        // the change is handed to the configuration, without waiting for an update.
        mConfig.setBackground(getBackground(itemViewHolder.getConfigTag()));
        finish();
    }

    @Override
    public void configurationUpdated() {
        scrollToCurrentTag(mConfig.getBackground().name());
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // No need to implement
    }

    /**
     * valueOf is case-sensitive. It throws IllegalArgumentException for a string that is not a
     * Background name and NullPointerException for null.
     */
    public static WatercolorConf.Background getBackground(String configTag) {
        return WatercolorConf.Background.valueOf(configTag);
    }

    /**
     * Maps each Background to its list preview drawable, for example SKY to
     * list_watercolor_bg_sky. A value other than the four handled throws IllegalArgumentException,
     * and null throws NullPointerException from name().
     */
    public static int getBackgroundResource(WatercolorConf.Background background) {
        int backgroundResource;

        if (background == WatercolorConf.Background.GARDEN) {
            backgroundResource = R.drawable.list_watercolor_bg_garden;
        } else if (background == WatercolorConf.Background.SKY) {
            backgroundResource = R.drawable.list_watercolor_bg_sky;
        } else if (background == WatercolorConf.Background.BLUE_SPLASH) {
            backgroundResource = R.drawable.list_watercolor_bg_blue_splash;
        } else if (background == WatercolorConf.Background.PINK_SPLASH) {
            backgroundResource = R.drawable.list_watercolor_bg_pink_splash;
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
