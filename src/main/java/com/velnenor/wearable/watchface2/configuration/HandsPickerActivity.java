/*
 * Lets the user pick one of three hand styles, shown as drawables whose variant depends on the
 * stored background: the dark set for DARK and the light set for any other value. The chosen style
 * goes to a ChronographConf and the activity closes. Because the rows depend on the background,
 * the activity remembers which background they were built for. When a configuration change reports
 * a different background it rebuilds the rows; otherwise it only scrolls to the stored hands.
 * getHandResource offers the same background-and-hand mapping as a static lookup.
 */
package com.velnenor.wearable.watchface2.configuration;

import android.content.res.Resources;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf.Background;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf.Hands;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;

import java.util.ArrayList;

/**
 * Provides the UI for choosing hands style.
 */
public class HandsPickerActivity extends ConfigActivity {

    private ChronographConf mConfig;
    private static final String TAG = HandsPickerActivity.class.getSimpleName();
    /**
     * The background the current rows were drawn for; configurationUpdated compares it to decide
     * between rebuilding and re-scrolling.
     */
    private Background mMenuItemsBackground;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mConfig must exist before setMenuItems, which reads both the background and the hands
        // from it.
        final WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ChronographConf(this, wdlClient);
        mConfig.registerListener(this);

        setHeaderText(com.velnenor.wearable.watchface2.R.string.hands_header_label);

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
    protected void onMenuItemClick(final ItemViewHolder itemViewHolder) {
        // Tags are Hands constant names, so valueOf restores the chosen style before the activity
        // closes.
        mConfig.setHands(getHands(itemViewHolder.getConfigTag()));
        finish();
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        // Do nothing
    }

    private void setMenuItems() {
        final Resources res = getResources();
        final Resources.Theme theme = getTheme();

        mMenuItems = new ArrayList<ListItemData>();

        // Recorded here so that each rebuild, from onCreate or from configurationUpdated, updates
        // the remembered background.
        mMenuItemsBackground = mConfig.getBackground();

        // Any background other than DARK falls through to the light drawables, so both branches
        // add the same three tags in the same order.
        if (mMenuItemsBackground == ChronographConf.Background.DARK) {
            mMenuItems.add(new ListItemData(Hands.MECHANIC.name(),
                    res.getString(com.velnenor.wearable.watchface2.R.string.mechanic_label),
                    res.getDrawable(com.velnenor.wearable.watchface2.R.drawable.list_chrono_hands_mechanic, theme)));

            mMenuItems.add(new ListItemData(Hands.ROUNDED.name(),
                    res.getString(com.velnenor.wearable.watchface2.R.string.rounded_label),
                    res.getDrawable(com.velnenor.wearable.watchface2.R.drawable.list_chrono_hands_rounded, theme)));
            mMenuItems.add(new ListItemData(Hands.SOFT.name(),
                    res.getString(com.velnenor.wearable.watchface2.R.string.soft_label),
                    res.getDrawable(com.velnenor.wearable.watchface2.R.drawable.list_chrono_hands_soft, theme)));
        } else {
            mMenuItems.add(new ListItemData(Hands.MECHANIC.name(),
                    res.getString(com.velnenor.wearable.watchface2.R.string.mechanic_label),
                    res.getDrawable(com.velnenor.wearable.watchface2.R.drawable.list_chrono_hands_mechanic_light, theme)));

            mMenuItems.add(new ListItemData(Hands.ROUNDED.name(),
                    res.getString(com.velnenor.wearable.watchface2.R.string.rounded_label),
                    res.getDrawable(com.velnenor.wearable.watchface2.R.drawable.list_chrono_hands_rounded_light, theme)));
            mMenuItems.add(new ListItemData(Hands.SOFT.name(),
                    res.getString(com.velnenor.wearable.watchface2.R.string.soft_label),
                    res.getDrawable(com.velnenor.wearable.watchface2.R.drawable.list_chrono_hands_soft_light, theme)));
        }

        setListItems(mMenuItems);
        // Throws IllegalStateException if the stored hands value is not one of the three tags
        // added above.
        scrollToCurrentTag(mConfig.getHands().name());
    }

    @Override
    public void configurationUpdated() {
        // Check if background has changed since menu is dependent on background selection
        // If background has not changed, the user has selected hands.

        final Background currentBackground = mConfig.getBackground();
        // Example: rows built for DARK and the configuration now reports LIGHT, so the list is
        // rebuilt with the light drawables. If it still reports DARK, the change is taken to be
        // the hands, and only the scroll position is updated.
        if (mMenuItemsBackground != currentBackground) {
            mMenuItemsBackground = currentBackground;
            setMenuItems();
        } else {
            scrollToCurrentTag(mConfig.getHands().name());
        }
    }

    private static Hands getHands(final String configTag) {
        // Throws IllegalArgumentException for a tag that is not a Hands constant name.
        return Hands.valueOf(configTag);
    }

    /**
     * Gets the hand resource from background type and hand.
     *
     * @param background The background.
     * @param hand The hand.
     * @return The hand resource.
     * @throws IllegalArgumentException If the background-hand combination is invalid.
     */
    public static int getHandResource(
            final ChronographConf.Background background, final Hands hand) {
        final int handResource;
        // Each valid pair gives the drawable that the list shows for that row, e.g. (LIGHT, SOFT)
        // gives list_chrono_hands_soft_light and (DARK, SOFT) gives list_chrono_hands_soft. Any
        // other hand throws IllegalArgumentException. Unlike setMenuItems, a background that is
        // neither LIGHT nor DARK is rejected here rather than shown with the light drawables.
        if (background == Background.LIGHT) {
            if (hand == Hands.MECHANIC) {
                handResource = com.velnenor.wearable.watchface2.R.drawable.list_chrono_hands_mechanic_light;
            } else if (hand == Hands.ROUNDED) {
                handResource = com.velnenor.wearable.watchface2.R.drawable.list_chrono_hands_rounded_light;
            } else if (hand == Hands.SOFT) {
                handResource = com.velnenor.wearable.watchface2.R.drawable.list_chrono_hands_soft_light;
            } else {
                throw new IllegalArgumentException(
                        "Invalid hand(" + hand + ") with " + background.name() + " background.");
            }
        } else if (background == Background.DARK) {
            if (hand == Hands.MECHANIC) {
                handResource = com.velnenor.wearable.watchface2.R.drawable.list_chrono_hands_mechanic;
            } else if (hand == Hands.ROUNDED) {
                handResource = com.velnenor.wearable.watchface2.R.drawable.list_chrono_hands_rounded;
            } else if (hand == Hands.SOFT) {
                handResource = com.velnenor.wearable.watchface2.R.drawable.list_chrono_hands_soft;
            } else {
                throw new IllegalArgumentException(
                        "Invalid hand(" + hand + ") with " + background.name() + " background.");
            }
        } else {
            throw new IllegalArgumentException(
                    "Invalid hand(" + hand + ") with " + background.name() + " background.");
        }
        return handResource;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
