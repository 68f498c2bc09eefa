/*
 * Lets the user pick one of four hand styles, showing each as a drawable over a swatch of the
 * currently chosen background color. setMenuItems builds the list and records which background it
 * used. configurationUpdated rebuilds the list only when that background has changed, and
 * otherwise just scrolls to the stored hands. The connection follows onStart and onStop, and a
 * tapped row is written with setHands before the screen finishes.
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

public class HandsPickerActivity extends ConfigActivity {

    private static final String TAG = HandsPickerActivity.class.getSimpleName();

    private ModernConf mConfig;
    /**
     * Background whose color tints the current rows; configurationUpdated compares it to decide
     * between a full rebuild and a scroll.
     */
    private ModernConf.Background mMenuItemsBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ModernConf(this, wdlClient);
        mConfig.registerListener(this);

        setHeaderText(R.string.hands_header_label);

        setMenuItems();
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
        ModernConf.Hands hand = getHands(itemViewHolder.getConfigTag());
        mConfig.setHands(hand);
        finish();
    }

    /**
     * Each row's swatch comes from BackgroundPickerActivity.getBackgroundColor for the background
     * stored at call time. Each drawable is the one getHandResource also returns for that hand.
     * The list is then replaced and scrolled to the stored hands.
     */
    private void setMenuItems() {
        Resources res = getResources();
        mMenuItems = new ArrayList<>();
        mMenuItemsBackground = mConfig.getBackground();

        mMenuItems.add(new ListItemData(ModernConf.Hands.ROUND.name(),
                res.getString(R.string.round_label),
                BackgroundPickerActivity.getBackgroundColor(this, mConfig.getBackground()),
                getDrawable(R.drawable.list_modern_hands_round)));
        mMenuItems.add(new ListItemData(ModernConf.Hands.HIGHLIGHT.name(),
                res.getString(R.string.highlight_label),
                BackgroundPickerActivity.getBackgroundColor(this, mConfig.getBackground()),
                getDrawable(R.drawable.list_modern_hands_highlight)));
        mMenuItems.add(new ListItemData(ModernConf.Hands.SIMPLE.name(),
                res.getString(R.string.simple_label),
                BackgroundPickerActivity.getBackgroundColor(this, mConfig.getBackground()),
                getDrawable(R.drawable.list_modern_hands_simple)));
        mMenuItems.add(new ListItemData(ModernConf.Hands.TIP.name(),
                res.getString(R.string.tip_label),
                BackgroundPickerActivity.getBackgroundColor(this, mConfig.getBackground()),
                getDrawable(R.drawable.list_modern_hands_tip)));

        setListItems(mMenuItems);
        scrollToCurrentTag(mConfig.getHands().name());
    }

    @Override
    public void configurationUpdated() {
        ModernConf.Background currentBackground = mConfig.getBackground();
        // Enum constants compare by identity. For example, a change from BLUE to GRAY rebuilds all
        // four rows with the gray swatch, while a change of hands alone keeps the rows and only
        // re-scrolls.
        if (mMenuItemsBackground != currentBackground) {
            mMenuItemsBackground = currentBackground;
            setMenuItems();
        } else {
            scrollToCurrentTag(mConfig.getHands().name());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * @param configTag a String enumeration of available hands
     * @return a Hands corresponding to the configTag string
     */
    private static ModernConf.Hands getHands(String configTag) {
        // Throws IllegalArgumentException for a tag that is not one of the four constant names set
        // in setMenuItems.
        return ModernConf.Hands.valueOf(configTag);
    }

    /**
     * Returns the list drawable for the given hand.
     * @param background not used
     * @param hand the hand to get the drawable for
     * @return Hand resource
     */
    public static int getHandResource(ModernConf.Background background, ModernConf.Hands hand) {
        // Only the hand selects the drawable, and these are the same drawables setMenuItems shows.
        // A null hand matches no branch and throws IllegalArgumentException with the message
        // "Invalid hand: null".
        int resId;

        if (hand == ModernConf.Hands.ROUND) {
            resId = R.drawable.list_modern_hands_round;
        } else if (hand == ModernConf.Hands.HIGHLIGHT) {
            resId = R.drawable.list_modern_hands_highlight;
        } else if (hand == ModernConf.Hands.SIMPLE) {
            resId = R.drawable.list_modern_hands_simple;
        } else if (hand == ModernConf.Hands.TIP) {
            resId = R.drawable.list_modern_hands_tip;
        } else {
            throw new IllegalArgumentException("Invalid hand: " + hand);
        }

        return resId;
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
