/*
 * Configuration activity that lists five background colours, each with a label and a preview
 * drawable, and stores the tapped choice in SonyAbstractConf before closing. Each item's tag is
 * the name of a Background constant, and getBackground turns it back with valueOf. The current
 * background is highlighted by scrolling to its tag when the activity is created and again on
 * every configuration update. The listener is registered in onCreate and removed in onDestroy,
 * while the connection is opened in onStart and closed in onStop. getBackgroundResource is public
 * so the main settings menu can use it for its preview icon.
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
 * Activity for selecting background.
 */
public class SonyAbstractBackgroundPickerActivity extends ConfigActivity {

    /**
     * Instance field, set during construction, so getTag already returns it when onCreate builds
     * the WDL client.
     */
    private final String TAG = SonyAbstractBackgroundPickerActivity.class.getSimpleName();

    private SonyAbstractConf mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new SonyAbstractConf(this, wdlClient);
        mConfig.registerListener(this);

        setHeaderText(R.string.background_header_label);

        Resources res = getResources();
        Resources.Theme theme = getTheme();
        // Replaces the inherited mMenuItems list with a new one each time onCreate runs.
        mMenuItems = new ArrayList<>();

        // The enum name serves as the tag, so renaming a Background constant changes both the
        // scroll matching and the valueOf lookup on click.
        mMenuItems.add(new ListItemData(SonyAbstractConf.Background.YELLOW.name(),
                res.getString(R.string.color_yellow_label),
                res.getDrawable(
                        getBackgroundResource(SonyAbstractConf.Background.YELLOW), theme)));
        mMenuItems.add(new ListItemData(SonyAbstractConf.Background.BLUE.name(),
                res.getString(R.string.color_blue_label),
                res.getDrawable(
                        getBackgroundResource(SonyAbstractConf.Background.BLUE), theme)));
        mMenuItems.add(new ListItemData(SonyAbstractConf.Background.GREEN.name(),
                res.getString(R.string.color_green_label),
                res.getDrawable(
                        getBackgroundResource(SonyAbstractConf.Background.GREEN), theme)));
        mMenuItems.add(new ListItemData(SonyAbstractConf.Background.PURPLE.name(),
                res.getString(R.string.color_purple_label),
                res.getDrawable(
                        getBackgroundResource(SonyAbstractConf.Background.PURPLE), theme)));
        // GRAY uses the color_grey_label string.
        mMenuItems.add(new ListItemData(SonyAbstractConf.Background.GRAY.name(),
                res.getString(R.string.color_grey_label),
                res.getDrawable(
                        getBackgroundResource(SonyAbstractConf.Background.GRAY), theme)));

        setListItems(mMenuItems);
        // Scrolls to the background that mConfig holds at creation time; configurationUpdated
        // repeats this when the stored value changes.
        scrollToCurrentTag(mConfig.getBackground().name());
    }

    @Override
    protected void onDestroy() {
        mConfig.unregisterListener(this);

        super.onDestroy();
    }

    /**
     * Connection failures are ignored, and the list stays as built in onCreate.
     */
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
        // For example, tapping the item tagged "BLUE" gives Background.BLUE through valueOf; it is
        // stored, and then the activity closes.
        mConfig.setBackground(getBackground(itemViewHolder.getConfigTag()));

        finish();
    }

    @Override
    public void configurationUpdated() {
        // Keeps the highlighted entry in step with the stored background when another client
        // changes it.
        scrollToCurrentTag(mConfig.getBackground().name());
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private static SonyAbstractConf.Background getBackground(String configTag) {
        // valueOf needs the exact constant name: any other string throws IllegalArgumentException,
        // and null throws NullPointerException.
        return SonyAbstractConf.Background.valueOf(configTag);
    }

    /**
     * Maps each of the five backgrounds to its list preview drawable; for a null argument every
     * comparison fails and background.name() throws NullPointerException.
     */
    public static int getBackgroundResource(SonyAbstractConf.Background background) {
        int resId;
        if (background == SonyAbstractConf.Background.YELLOW) {
            resId = R.drawable.list_abstract_bg_yellow;
        } else if (background == SonyAbstractConf.Background.BLUE) {
            resId = R.drawable.list_abstract_bg_blue;
        } else if (background == SonyAbstractConf.Background.GREEN) {
            resId = R.drawable.list_abstract_bg_green;
        } else if (background == SonyAbstractConf.Background.PURPLE) {
            resId = R.drawable.list_abstract_bg_purple;
        } else if (background == SonyAbstractConf.Background.GRAY) {
            resId = R.drawable.list_abstract_bg_gray;
        } else {
            throw new IllegalArgumentException("Invalid background: " + background.name());
        }
        return resId;
    }
}
