/*
 * Lets the user pick the watch face style from a list of four entries, each showing a preview
 * image that matches the current background. onCreate builds an ActiveConf over a WDL client,
 * registers this activity as its listener and fills the list. onStart and onStop connect and
 * disconnect the configuration. configurationUpdated either rebuilds the list when the background
 * changed or just scrolls to the stored style. A click maps the row's config tag back to a Style,
 * hands it to the configuration and closes the activity, while the static getStyleResource gives
 * other callers the same background-and-style to drawable mapping but throws for combinations it
 * does not know.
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
 * Configuration for Watch Face style
 **/
public class StylePickerActivity extends ConfigActivity {

    /**
     * Returned by getTag, which onCreate also passes to WDLClientImpl.
     */
    public static final String TAG = StylePickerActivity.class.getSimpleName();

    private ActiveConf mConfig;

    /**
     * Background the current list images were built for; configurationUpdated compares against it
     * to decide whether the list must be rebuilt.
     */
    private ActiveConf.Background mMenuItemsBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ActiveConf(this, wdlClient);

        mConfig.registerListener(this);

        setHeaderText(R.string.style_header_label);
        // Builds the list right away from mConfig's current values; configurationUpdated later
        // rebuilds it or moves the selection.
        setMenuItems();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the configuration from calling
        // configurationUpdated on an activity that is being torn down.
        mConfig.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connect to WDL after activity is created or returns to foreground
        mConfig.connectAsync();
    }

    @Override
    protected void onStop() {
        // Disconnect from WDL when activity is backgrounded
        mConfig.disconnectAsync();
        super.onStop();
    }

    @Override
    protected void onMenuItemClick(ItemViewHolder holder) {
        // The tag is a Style name set in setMenuItems, so valueOf maps it straight back; finish
        // closes the picker right after the choice.
        mConfig.setStyle(getStyle(holder.getConfigTag()));
        finish();
    }

    private void setMenuItems() {
        Resources resources = getResources();
        Resources.Theme theme = getTheme();
        mMenuItems = new ArrayList<>();

        mMenuItemsBackground = mConfig.getBackground();
        // Only DARK picks the dark previews; any other background, LIGHT included, falls to the
        // light set.
        if (mMenuItemsBackground == ActiveConf.Background.DARK) {
            // Each row's config tag is the enum name, which getStyle and scrollToCurrentTag both
            // rely on; rows come in the order PLAIN, PATTERN, CARBON, SOLID for either background.
            mMenuItems.add(new ListItemData(ActiveConf.Style.PLAIN.name(),
                    resources.getString(R.string.plain_label),
                    resources.getDrawable(R.drawable.list_style_plain_dark, theme)));
            mMenuItems.add(new ListItemData(ActiveConf.Style.PATTERN.name(),
                    resources.getString(R.string.pattern_label),
                    resources.getDrawable(R.drawable.list_style_pattern_dark, theme)));
            mMenuItems.add(new ListItemData(ActiveConf.Style.CARBON.name(),
                    resources.getString(R.string.carbon_label),
                    resources.getDrawable(R.drawable.list_style_carbon_dark, theme)));
            mMenuItems.add(new ListItemData(ActiveConf.Style.SOLID.name(),
                    resources.getString(R.string.solid_label),
                    resources.getDrawable(R.drawable.list_style_solid_dark, theme)));
        } else {
            mMenuItems.add(new ListItemData(ActiveConf.Style.PLAIN.name(),
                    resources.getString(R.string.plain_label),
                    resources.getDrawable(R.drawable.list_style_plain_light, theme)));
            mMenuItems.add(new ListItemData(ActiveConf.Style.PATTERN.name(),
                    resources.getString(R.string.pattern_label),
                    resources.getDrawable(R.drawable.list_style_pattern_light, theme)));
            mMenuItems.add(new ListItemData(ActiveConf.Style.CARBON.name(),
                    resources.getString(R.string.carbon_label),
                    resources.getDrawable(R.drawable.list_style_carbon_light, theme)));
            mMenuItems.add(new ListItemData(ActiveConf.Style.SOLID.name(),
                    resources.getString(R.string.solid_label),
                    resources.getDrawable(R.drawable.list_style_solid_light, theme)));
        }
        setListItems(mMenuItems);
        // Moves the selection to the row whose tag equals the stored style's name.
        scrollToCurrentTag(mConfig.getStyle().name());
    }

    @Override
    public void configurationUpdated() {
        ActiveConf.Background newBackground = mConfig.getBackground();
        // Rebuilding already rescrolls, so each branch needs only one of the two calls; for
        // example DARK changing to LIGHT rebuilds with light images, while an unchanged background
        // only moves the selection.
        if (mMenuItemsBackground != newBackground) {
            mMenuItemsBackground = newBackground;
            setMenuItems();
        } else {
            scrollToCurrentTag(mConfig.getStyle().name());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public String getTag() {
        return TAG;
    }

    public static ActiveConf.Style getStyle(String configTag) {
        // Throws IllegalArgumentException for a tag that is not a Style name.
        return ActiveConf.Style.valueOf(configTag);
    }

    /**
     * Convenience Method: Get Style (configuration) Drawable
     *
     * Helper method which selects the corresponding list item image
     * which is based on the background and style.
     */
    public static int getStyleResource(ActiveConf.Background background, ActiveConf.Style style) {
        // Stays zero when no branch below matches, such as for a null style or a background that
        // is neither DARK nor LIGHT.
        int resourceId = 0;

        if (background == ActiveConf.Background.DARK) {
            if (style == ActiveConf.Style.PLAIN) {
                resourceId = R.drawable.list_style_plain_dark;
            } else if (style == ActiveConf.Style.PATTERN) {
                resourceId = R.drawable.list_style_pattern_dark;
            } else if (style == ActiveConf.Style.CARBON) {
                resourceId = R.drawable.list_style_carbon_dark;
            } else if (style == ActiveConf.Style.SOLID) {
                resourceId = R.drawable.list_style_solid_dark;
            }
        } else if (background == ActiveConf.Background.LIGHT) {
            if (style == ActiveConf.Style.PLAIN) {
                resourceId = R.drawable.list_style_plain_light;
            } else if (style == ActiveConf.Style.PATTERN) {
                resourceId = R.drawable.list_style_pattern_light;
            } else if (style == ActiveConf.Style.CARBON) {
                resourceId = R.drawable.list_style_carbon_light;
            } else if (style == ActiveConf.Style.SOLID) {
                resourceId = R.drawable.list_style_solid_light;
            }
        }

        // Generated drawable IDs are positive, so a value below 1 means no match: (DARK, CARBON)
        // returns list_style_carbon_dark, while (LIGHT, null) leaves 0 and throws.
        if (resourceId < 1) {
            throw new IllegalArgumentException("Invalid style (" + style + ") with " +
                    background.name() + " background.");
        }

        return resourceId;
    }
}
