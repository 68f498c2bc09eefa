/*
 * Configuration activity that offers the two digit styles, regular and bold, each with a preview
 * drawable, and stores the tapped style in SonyAbstractConf before closing. It follows the same
 * lifecycle as the background picker: the listener is registered in onCreate and removed in
 * onDestroy, and the connection is opened in onStart and closed in onStop. The list scrolls to the
 * current style's tag when the activity is created and on every update. Item tags are DigitsStyle
 * names, which valueOf turns back into constants.
 */
package com.velnenor.wearable.watchface2.sonyabstract.configuration;

import android.content.res.Resources;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.sonyabstract.SonyAbstractConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.configuration.ConfigActivity;
import com.velnenor.wearable.watchface2.configuration.ListItemData;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;

import java.util.ArrayList;

/**
 * Activity for selecting digits style.
 */
public class SonyAbstractDigitsStylePickerActivity extends ConfigActivity {

    /**
     * Instance field set during construction, so getTag returns it when onCreate builds the WDL
     * client.
     */
    private final String TAG = SonyAbstractDigitsStylePickerActivity.class.getSimpleName();

    private SonyAbstractConf mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new SonyAbstractConf(this, wdlClient);
        mConfig.registerListener(this);

        setHeaderText(R.string.digits_header_label);

        Resources res = getResources();
        Resources.Theme theme = getTheme();
        mMenuItems = new ArrayList<>();

        // The tag is the enum name; scrollToCurrentTag and getDigitsStyle both depend on it
        // matching a DigitsStyle constant.
        mMenuItems.add(new ListItemData(SonyAbstractConf.DigitsStyle.REGULAR.name(),
                res.getString(R.string.regular_label),
                res.getDrawable(
                        getDigitsStyleResource(SonyAbstractConf.DigitsStyle.REGULAR), theme)));

        mMenuItems.add(new ListItemData(SonyAbstractConf.DigitsStyle.BOLD.name(),
                res.getString(R.string.bold_label),
                res.getDrawable(
                        getDigitsStyleResource(SonyAbstractConf.DigitsStyle.BOLD), theme)));

        setListItems(mMenuItems);
        // The configuration reads the style through getDigitStyle and writes it through
        // setDigitsStyle.
        scrollToCurrentTag(mConfig.getDigitStyle().name());
    }

    @Override
    protected void onDestroy() {
        mConfig.unregisterListener(this);

        super.onDestroy();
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
        // For example, the item tagged "BOLD" becomes DigitsStyle.BOLD; it is stored, and then the
        // activity finishes.
        mConfig.setDigitsStyle(getDigitsStyle(itemViewHolder.getConfigTag()));

        finish();
    }

    @Override
    public void configurationUpdated() {
        scrollToCurrentTag(mConfig.getDigitStyle().name());
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private static SonyAbstractConf.DigitsStyle getDigitsStyle(String configTag) {
        // Throws IllegalArgumentException for any tag that is not an exact constant name, and
        // NullPointerException for null.
        return SonyAbstractConf.DigitsStyle.valueOf(configTag);
    }

    /**
     * Public so the main menu can show the current style's preview; a null style falls through to
     * the else branch, where name() throws NullPointerException.
     */
    public static int getDigitsStyleResource(SonyAbstractConf.DigitsStyle digitsStyle) {
        int resId;
        if (digitsStyle == SonyAbstractConf.DigitsStyle.REGULAR) {
            resId = R.drawable.list_digits_style_regular;
        } else if (digitsStyle == SonyAbstractConf.DigitsStyle.BOLD) {
            resId = R.drawable.list_digits_style_bold;
        } else {
            throw new IllegalArgumentException(
                    "Invalid style for digits: " + digitsStyle.name());
        }
        return resId;
    }
}
