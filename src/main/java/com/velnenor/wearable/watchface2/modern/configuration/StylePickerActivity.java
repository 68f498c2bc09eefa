/*
 * Lists the four face styles and stores the tapped one through ModernConf, then closes. Each row's
 * config tag is a Style constant's name, and getStyle turns it back into the enum on tap. Rows are
 * tinted with the current background, so configurationUpdated rebuilds the list only when the
 * background has changed and otherwise scrolls to the stored style. getStyleResource returns the
 * same drawables used here, and the main settings screen uses it to draw its style row.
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

/**
 * Style picker activity.
 */
public class StylePickerActivity extends ConfigActivity {

    public static final String TAG = StylePickerActivity.class.getSimpleName();
    private ModernConf mConfig;
    /**
     * The background the current rows were built with. configurationUpdated compares it with the
     * stored background to decide whether the list must be rebuilt.
     */
    private ModernConf.Background mMenuItemsBackground;

    /**
     * Initialize the {@link ModernConf} object with local listener.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the most
     *                           recent data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ModernConf(this, wdlClient);
        mConfig.registerListener(this);
        setHeaderText(R.string.style_header_label);
        setMenuItems();
    }

    /**
     * Shuts down the local listener.
     */
    @Override
    protected void onDestroy() {
        mConfig.unregisterListener(this);
        super.onDestroy();
    }

    /**
     * Start the Connection to the Gms API client.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mConfig.connectAsync();
    }

    /**
     * Disconnects from the Gms API client.
     */
    @Override
    protected void onStop() {
        mConfig.disconnectAsync();
        super.onStop();
    }

    @Override
    protected void onMenuItemClick(ItemViewHolder itemViewHolder) {
        // The config tag was set from a Style name in setMenuItems, so valueOf resolves it to that
        // constant. finish then returns to the screen that opened this picker.
        mConfig.setStyle(getStyle(itemViewHolder.getConfigTag()));
        finish();
    }

    private void setMenuItems() {
        Resources res = getResources();
        mMenuItems = new ArrayList<>();
        mMenuItemsBackground = mConfig.getBackground();

        // Inserting at indices 0 to 3 in sequence gives the same order as plain appends: KOI,
        // WAVES, CIRCLES, HEX.
        mMenuItems.add(0, new ListItemData(ModernConf.Style.KOI.name(),
                res.getString(R.string.koi_label),
                BackgroundPickerActivity.getBackgroundColor(this, mConfig.getBackground()),
                getDrawable(R.drawable.list_modern_style_koi)));


        mMenuItems.add(1, new ListItemData(ModernConf.Style.WAVES.name(),
                res.getString(R.string.waves_label),
                BackgroundPickerActivity.getBackgroundColor(this, mConfig.getBackground()),
                getDrawable(R.drawable.list_modern_style_waves)));


        mMenuItems.add(2, new ListItemData(ModernConf.Style.CIRCLES.name(),
                res.getString(R.string.circles_label),
                BackgroundPickerActivity.getBackgroundColor(this, mConfig.getBackground()),
                getDrawable(R.drawable.list_modern_style_circles)));


        mMenuItems.add(3, new ListItemData(ModernConf.Style.HEX.name(),
                res.getString(R.string.hex_label),
                BackgroundPickerActivity.getBackgroundColor(this, mConfig.getBackground()),
                getDrawable(R.drawable.list_modern_style_hex)));

        setListItems(mMenuItems);
        // Scrolls to the row whose config tag equals the stored style's name.
        scrollToCurrentTag(mConfig.getStyle().name());
    }

    @Override
    public void configurationUpdated() {
        ModernConf.Background currentBackground = mConfig.getBackground();
        // Comparing enum references is enough here. For example, a background change rebuilds
        // every row with the new color, while a style-only change just moves the scroll.
        if (mMenuItemsBackground != currentBackground) {
            mMenuItemsBackground = currentBackground;
            setMenuItems();
        } else {
            scrollToCurrentTag(mConfig.getStyle().name());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        /* No Op */
    }

    /**
     * Enum.valueOf needs an exact constant name: any other string throws IllegalArgumentException,
     * and null throws NullPointerException.
     */
    public static ModernConf.Style getStyle(String configTag) {
        return ModernConf.Style.valueOf(configTag);
    }

    /**
     * Maps each Style to the same drawable its row uses in setMenuItems. A style outside the four
     * cases reaches the default branch and throws IllegalArgumentException.
     */
    public static int getStyleResource(ModernConf.Style style) {
        int resource;

        switch (style) {
            case KOI:
                resource = R.drawable.list_modern_style_koi;
                break;
            case WAVES:
                resource = R.drawable.list_modern_style_waves;
                break;
            case CIRCLES:
                resource = R.drawable.list_modern_style_circles;
                break;
            case HEX:
                resource = R.drawable.list_modern_style_hex;
                break;
            default:
                throw new IllegalArgumentException("Invalid style: " + style.name());
        }
        return resource;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
