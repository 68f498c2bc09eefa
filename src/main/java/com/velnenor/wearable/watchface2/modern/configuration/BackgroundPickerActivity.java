/*
 * Lets the user pick one of four background colors for the modern watch face from a list in which
 * each row carries a color swatch. onCreate builds the configuration and the list, and onStart and
 * onStop connect and disconnect the configuration. A click writes the choice and closes the
 * screen, while configuration updates only move the list to the stored background.
 * getBackgroundColor is also used by the hands picker to tint its rows.
 */
package com.velnenor.wearable.watchface2.modern.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.modern.ModernConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.configuration.ConfigActivity;
import com.velnenor.wearable.watchface2.configuration.ListItemData;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;

import java.util.ArrayList;

public class BackgroundPickerActivity extends ConfigActivity {

    /**
     * Instance field, so it is already set when onCreate calls getTag and the WDL client gets this
     * class name.
     */
    private final String TAG = BackgroundPickerActivity.class.getSimpleName();

    private ModernConf mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ModernConf(this, wdlClient);
        // Registering here makes configurationUpdated the hook that re-scrolls the list whenever
        // the configuration reports a change.
        mConfig.registerListener(this);

        setHeaderText(R.string.background_header_label);

        Resources res = getResources();
        mMenuItems = new ArrayList<>();
        // Each row's tag is the enum constant name, which getBackground turns back with valueOf on
        // click. The swatch colors use the same color resources as getBackgroundColor, so the two
        // places must change together.
        mMenuItems.add(new ListItemData(ModernConf.Background.BLUE.name(),
                res.getString(R.string.color_blue_label),
                ContextCompat.getColor(this, R.color.modern_bg_blue_color)));
        mMenuItems.add(new ListItemData(ModernConf.Background.GREEN.name(),
                res.getString(R.string.color_green_label),
                ContextCompat.getColor(this, R.color.modern_bg_green_color)));
        mMenuItems.add(new ListItemData(ModernConf.Background.RED.name(),
                res.getString(R.string.color_red_label),
                ContextCompat.getColor(this, R.color.modern_bg_red_color)));
        mMenuItems.add(new ListItemData(ModernConf.Background.GRAY.name(),
                res.getString(R.string.color_grey_label),
                ContextCompat.getColor(this, R.color.modern_bg_gray_color)));

        setListItems(mMenuItems);
        // Reads the background before onStart has called connectAsync; configurationUpdated
        // repeats the scroll once the configuration changes.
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
        // Disconnects before super.onStop, mirroring onStart, which connects after super.onStart.
        mConfig.disconnectAsync();
        super.onStop();
    }

    @Override
    protected void onMenuItemClick(ItemViewHolder itemViewHolder) {
        ModernConf.Background background = getBackground(itemViewHolder.getConfigTag());
        mConfig.setBackground(background);
        finish();
    }

    @Override
    public void configurationUpdated() {
        scrollToCurrentTag(mConfig.getBackground().name());
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * @param configTag a String enumeration of available backgrounds
     * @return a Background corresponding to the configTag string
     */
    private static ModernConf.Background getBackground(String configTag) {
        // valueOf throws IllegalArgumentException for a tag that is not an exact constant name,
        // e.g. "Blue" instead of "BLUE".
        return ModernConf.Background.valueOf(configTag);
    }

    public static int getBackgroundColor(Context context, ModernConf.Background background) {
        int resId;
        // A null background throws NullPointerException at the switch; the default branch is
        // reached only by a constant that has no case here.
        switch (background) {
            case BLUE :
                resId = R.color.modern_bg_blue_color;
                break;
            case GREEN :
                resId = R.color.modern_bg_green_color;
                break;
            case RED :
                resId = R.color.modern_bg_red_color;
                break;
            case GRAY :
                resId = R.color.modern_bg_gray_color;
                break;
            default:
                throw new IllegalArgumentException(
                        "Invalid background: " + background.name());
        }

        return ContextCompat.getColor(context, resId);
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
