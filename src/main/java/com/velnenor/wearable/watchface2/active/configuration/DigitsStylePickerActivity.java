/*
 * Lets the user pick the regular or bold digit style of the Active watch face. Each row is tagged
 * with a DigitsStyle enum name and shows the drawable from getDigitsStyleResource. A tap stores
 * the parsed style in ActiveConf and closes the picker. The list scrolls to the stored style on
 * creation and again on every configuration update, while the configuration connects in onStart
 * and disconnects in onStop.
 */
package com.velnenor.wearable.watchface2.active.configuration;

import android.content.res.Resources;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.configuration.ConfigActivity;
import com.velnenor.wearable.watchface2.configuration.ListItemData;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;

import java.util.ArrayList;

/**
 * Picker activity for the digits style of the Active watch face, offering a regular and a bold option.
 *
 */
public class DigitsStylePickerActivity extends ConfigActivity {

    private final String TAG = DigitsStylePickerActivity.class.getSimpleName();

    private ActiveConf mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ActiveConf(this, wdlClient);

        mConfig.registerListener(this);

        setHeaderText(R.string.digits_header_label);

        Resources res = getResources();
        mMenuItems = new ArrayList<ListItemData>();
        // Tags are enum names and icons come from getDigitsStyleResource, so this list and the
        // settings menu row show the same image for a style.
        mMenuItems.add(new ListItemData(ActiveConf.DigitsStyle.REGULAR.name(),
                res.getString(R.string.regular_label), getDrawable(getDigitsStyleResource(ActiveConf.DigitsStyle.REGULAR))));
        mMenuItems.add(new ListItemData(ActiveConf.DigitsStyle.BOLD.name(), res.getString(R.string.bold_label),
                getDrawable(getDigitsStyleResource(ActiveConf.DigitsStyle.BOLD))));
        setListItems(mMenuItems);
        // This marks the stored style before connectAsync has run in onStart; configurationUpdated
        // scrolls again once the values change.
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
    protected void onMenuItemClick(ConfigActivity.ItemViewHolder itemViewHolder) {
        // Parses the tag back to a DigitsStyle and stores it; ActiveConfMapper picks the regular
        // or bold digit font from this value.
        mConfig.setDigitsStyle(getDigitsStyle(itemViewHolder.getConfigTag()));
        finish();
    }

    @Override
    public void configurationUpdated() {
        scrollToCurrentTag(mConfig.getDigitStyle().name());
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    private static ActiveConf.DigitsStyle getDigitsStyle(String configTag) {
        // valueOf throws an IllegalArgumentException for a tag that is not a DigitsStyle name, for
        // example "ITALIC".
        return ActiveConf.DigitsStyle.valueOf(configTag);
    }

    /**
     * Returns a drawable resource id that the settings menu also uses for its digits row. Only
     * REGULAR and BOLD are mapped, and any other value throws.
     */
    public static int getDigitsStyleResource(ActiveConf.DigitsStyle digitsStyle) {
        int digitsStyleResource;
        if (digitsStyle == ActiveConf.DigitsStyle.REGULAR) {
            digitsStyleResource = R.drawable.list_digits_style_regular;
        } else if (digitsStyle == ActiveConf.DigitsStyle.BOLD) {
            digitsStyleResource = R.drawable.list_digits_style_bold;
        } else {
            throw new IllegalArgumentException("Invalid style for digits: " + digitsStyle.name());
        }
        return digitsStyleResource;
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
