/*
 * Picker activity that offers the REGULAR and BOLD digit styles, tagged by enum name, stores the
 * tapped style in WatercolorConf and closes. The listener is registered in onCreate and removed in
 * onDestroy, and the connection is opened in onStart and closed in onStop. Each configuration
 * update scrolls the list to the stored style.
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
 * Activity showing dialog to choose digits style.
 */
public class WatercolorDigitsStylePickerActivity extends ConfigActivity {

    private final String TAG = WatercolorDigitsStylePickerActivity.class.getSimpleName();
    private WatercolorConf mConfig;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new WatercolorConf(this, wdlClient);
        mConfig.registerListener(this);
        setHeaderText(R.string.digits_header_label);

        Resources res = getResources();
        Resources.Theme theme = getTheme();
        // Tags are DigitsStyle.name() values, matched later by scrollToCurrentTag and parsed back
        // by getDigitsStyle.
        mMenuItems = new ArrayList<>();
        mMenuItems.add(new ListItemData(WatercolorConf.DigitsStyle.REGULAR.name(), res
                .getString(R.string.regular_label), res.getDrawable(
                getDigitsStyleResource(WatercolorConf.DigitsStyle.REGULAR), theme)));
        mMenuItems.add(new ListItemData(WatercolorConf.DigitsStyle.BOLD.name(), res
                .getString(R.string.bold_label), res.getDrawable(
                getDigitsStyleResource(WatercolorConf.DigitsStyle.BOLD), theme)));
        setListItems(mMenuItems);

        scrollToCurrentTag(mConfig.getDigitStyle().name());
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
        // The parsed style is written to the configuration and the picker closes at once, without
        // waiting for configurationUpdated.
        mConfig.setDigitsStyle(getDigitsStyle(itemViewHolder.getConfigTag()));
        finish();
    }

    @Override
    public void configurationUpdated() {
        // Re-reads the stored style and scrolls to it, so the highlighted position follows the
        // configuration after it connects or changes.
        scrollToCurrentTag(mConfig.getDigitStyle().name());
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // No need to implement
    }

    /**
     * Throws IllegalArgumentException for a tag that is not a DigitsStyle name, and
     * NullPointerException for null.
     */
    public static WatercolorConf.DigitsStyle getDigitsStyle(String configTag) {
        return WatercolorConf.DigitsStyle.valueOf(configTag);
    }

    /**
     * The main settings activity also uses this to show the current style's preview, so a style
     * without a drawable here makes that screen throw as well.
     */
    public static int getDigitsStyleResource(WatercolorConf.DigitsStyle style) {
        int styleResource;
        if (style == WatercolorConf.DigitsStyle.REGULAR) {
            styleResource = R.drawable.list_digits_style_regular;
        } else if (style == WatercolorConf.DigitsStyle.BOLD) {
            styleResource = R.drawable.list_digits_style_bold;
        } else {
            // Reached for a new enum value without a drawable; a null style throws
            // NullPointerException from name() instead.
            throw new IllegalArgumentException("Invalid style for digits: " + style.name());
        }
        return styleResource;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
