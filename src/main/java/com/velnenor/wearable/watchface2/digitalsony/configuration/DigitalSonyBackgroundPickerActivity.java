/*
 * Lets the user pick one of four backgrounds for the digital watch face. Each list row is tagged
 * with a Background enum name. A tap turns the tag back into the value with valueOf, stores it
 * through DigitalSonyConf and closes the activity. The configuration is connected between onStart
 * and onStop, and each update scrolls the list back to the stored background. The static
 * getBackgroundColor also colours the background row on the settings screen.
 */
package com.velnenor.wearable.watchface2.digitalsony.configuration;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.digitalsony.DigitalSonyConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.configuration.ConfigActivity;
import com.velnenor.wearable.watchface2.configuration.ListItemData;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;

import java.util.ArrayList;

public class DigitalSonyBackgroundPickerActivity extends ConfigActivity {

    private final String TAG = DigitalSonyBackgroundPickerActivity.class.getSimpleName();

    private DigitalSonyConf mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are read and written through this client, which is created with this class's
        // simple name.
        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new DigitalSonyConf(this, wdlClient);
        mConfig.registerListener(this);
        setHeaderText(R.string.background_header_label);

        final Resources res = getResources();
        // Rows appear in the order dark, light, black, white. Each tag is the enum name, which
        // getBackground turns back into the value. Each swatch is the colour resource resolved
        // through ContextCompat.
        mMenuItems = new ArrayList<ListItemData>();
        mMenuItems.add(new ListItemData(
                DigitalSonyConf.Background.DARK.name(),
                res.getString(R.string.dark_label),
                ContextCompat.getColor(this, getBackgroundColor(DigitalSonyConf.Background.DARK))));
        mMenuItems.add(new ListItemData(
                DigitalSonyConf.Background.LIGHT.name(),
                res.getString(R.string.light_label),
                ContextCompat.getColor(this, getBackgroundColor(DigitalSonyConf.Background.LIGHT))));
        mMenuItems.add(new ListItemData(
                DigitalSonyConf.Background.BLACK.name(),
                res.getString(R.string.black_label),
                ContextCompat.getColor(this, getBackgroundColor(DigitalSonyConf.Background.BLACK))));
        mMenuItems.add(new ListItemData(
                DigitalSonyConf.Background.WHITE.name(),
                res.getString(R.string.white_label),
                ContextCompat.getColor(this, getBackgroundColor(DigitalSonyConf.Background.WHITE))));
        setListItems(mMenuItems);
        // Highlights the stored background. configurationUpdated repeats this when new values
        // arrive.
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
        mConfig.connectAsync();
    }

    @Override
    protected void onStop() {
        // Disconnects before the superclass stop, mirroring the connect that follows
        // super.onStart.
        mConfig.disconnectAsync();
        super.onStop();
    }

    @Override
    protected void onMenuItemClick(ItemViewHolder itemViewHolder) {
        // The tag is always one of the four enum names added in onCreate. After storing the
        // choice, the picker closes.
        mConfig.setBackground(getBackground(itemViewHolder.getConfigTag()));
        finish();
    }

    @Override
    public void configurationUpdated() {
        scrollToCurrentTag(mConfig.getBackground().name());
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Not implemented
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private static DigitalSonyConf.Background getBackground(final String configTag) {
        // Enum valueOf throws IllegalArgumentException for a name that matches no constant. Here
        // the tags always come from the rows built in onCreate.
        return DigitalSonyConf.Background.valueOf(configTag);
    }

    /**
     * Returns a colour resource ID, not a colour value, so callers pass it to
     * ContextCompat.getColor. For example, LIGHT yields R.color.background_light_color.
     */
    public static int getBackgroundColor(final DigitalSonyConf.Background background) {
        final int backgroundColor;
        switch (background) {
            case DARK:
                backgroundColor = R.color.background_dark_color;
                break;
            case LIGHT:
                backgroundColor = R.color.background_light_color;
                break;
            case BLACK:
                backgroundColor = R.color.background_black_color;
                break;
            case WHITE:
                backgroundColor = R.color.background_white_color;
                break;
            default:
                // Reachable only if Background gains a value with no case here. A null background
                // throws NullPointerException at the switch, before this line.
                throw new IllegalArgumentException("Invalid background: " + background.name());
        }
        return backgroundColor;
    }
}
