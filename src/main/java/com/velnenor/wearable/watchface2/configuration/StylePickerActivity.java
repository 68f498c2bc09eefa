/*
 * Lists the four watch face styles for the user to pick, with preview images drawn from the dark
 * or light set according to the configured background. Each row's config tag is the Style
 * constant's name, so a click turns the tag back into a Style, writes it to the configuration and
 * closes the screen. The connection is opened in onStart and closed in onStop. An update rebuilds
 * the rows only when the background differs from the one they were built with, and otherwise just
 * scrolls to the current style. The static getStyleResource holds the same background and style
 * mapping for the main settings menu.
 */
package com.velnenor.wearable.watchface2.configuration;

import android.content.res.Resources;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;

import java.util.ArrayList;

/**
 * Allows the user to pick a style of the watch face.
 */
public class StylePickerActivity extends ConfigActivity {

    /**
     * Returned by getTag and handed to WDLClientImpl in onCreate.
     */
    public static final String TAG = StylePickerActivity.class.getSimpleName();

    private ChronographConf mConfig;

    /** The background that is set when the menu items were last populated. */
    private ChronographConf.Background mMenuItemsBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ChronographConf(this, wdlClient);
        // Registering lets configurationUpdated refresh the list; onDestroy removes the same
        // listener.
        mConfig.registerListener(this);

        setHeaderText(R.string.style_header_label);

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
        // The tag is the Style name set in setMenuItems, so valueOf gives back the same constant;
        // for example, a "METALLIC" tag yields Style.METALLIC.
        mConfig.setStyle(getStyle(itemViewHolder.getConfigTag()));
        // Closes as soon as the new style is set, without waiting for the configuration to report
        // an update.
        finish();
    }

    private void setMenuItems() {
        Resources res = getResources();
        Resources.Theme theme = getTheme();
        mMenuItems = new ArrayList<>();
        // Recorded before the rows are built so that configurationUpdated can tell whether the
        // images shown still match the background.
        mMenuItemsBackground = mConfig.getBackground();
        // Only DARK selects the dark images; any other background, not only LIGHT, falls to the
        // light set in the else branch.
        if (mMenuItemsBackground == ChronographConf.Background.DARK) {
            // Storing the enum name as the config tag lets onMenuItemClick and scrollToCurrentTag
            // find the row by the Style name.
            mMenuItems.add(new ListItemData(
                            ChronographConf.Style.PLAIN.name(),
                            res.getString(R.string.plain_label),
                            res.getDrawable(R.drawable.list_style_plain_dark, theme))
            );

            mMenuItems.add(new ListItemData(
                            ChronographConf.Style.PATTERN.name(),
                            res.getString(R.string.pattern_label),
                            res.getDrawable(R.drawable.list_style_pattern_dark, theme))
            );

            mMenuItems.add(new ListItemData(
                            ChronographConf.Style.METALLIC.name(),
                            res.getString(R.string.metallic_label),
                            res.getDrawable(R.drawable.list_style_metallic_dark, theme))
            );
            mMenuItems.add(new ListItemData(
                            ChronographConf.Style.SOLID.name(),
                            res.getString(R.string.solid_label),
                            res.getDrawable(R.drawable.list_style_solid_dark, theme))
            );
        } else {
            mMenuItems.add(new ListItemData(
                            ChronographConf.Style.PLAIN.name(),
                            res.getString(R.string.plain_label),
                            res.getDrawable(R.drawable.list_style_plain_light, theme))
            );

            mMenuItems.add(new ListItemData(
                            ChronographConf.Style.PATTERN.name(),
                            res.getString(R.string.pattern_label),
                            res.getDrawable(R.drawable.list_style_pattern_light, theme))
            );

            mMenuItems.add(new ListItemData(
                            ChronographConf.Style.METALLIC.name(),
                            res.getString(R.string.metallic_label),
                            res.getDrawable(R.drawable.list_style_metallic_light, theme))
            );

            mMenuItems.add(new ListItemData(
                            ChronographConf.Style.SOLID.name(),
                            res.getString(R.string.solid_label),
                            res.getDrawable(R.drawable.list_style_solid_light, theme))
            );
        }

        setListItems(mMenuItems);
        // Scrolls the list to the row whose tag equals the current style name.
        scrollToCurrentTag(mConfig.getStyle().name());
    }

    @Override
    public void configurationUpdated() {
        ChronographConf.Background currentBackground = mConfig.getBackground();
        // Enum constants can be compared by reference. For example, with rows built for DARK and
        // the configuration now LIGHT, the rows are rebuilt with light images; if the background
        // is unchanged, only the scroll position is updated.
        if (mMenuItemsBackground != currentBackground) {
            // The background has changed and we need to update our menu items.
            mMenuItemsBackground = currentBackground;
            setMenuItems();
        } else {
            scrollToCurrentTag(mConfig.getStyle().name());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Nothing to do.
    }

    /**
     * valueOf throws IllegalArgumentException for a name that matches no Style and
     * NullPointerException for null.
     */
    public static ChronographConf.Style getStyle(String configTag) {
        return ChronographConf.Style.valueOf(configTag);
    }

    /**
     * Maps a background and style pair to its list drawable id; for example, DARK with METALLIC
     * returns list_style_metallic_dark. Unlike setMenuItems, only DARK and LIGHT are accepted
     * here.
     */
    public static int getStyleResource(ChronographConf.Background background,
                                             ChronographConf.Style style) {
        if (background == ChronographConf.Background.DARK) {
            if (style == ChronographConf.Style.PLAIN) {
                return R.drawable.list_style_plain_dark;
            } else if (style == ChronographConf.Style.PATTERN) {
                return R.drawable.list_style_pattern_dark;
            } else if (style == ChronographConf.Style.METALLIC) {
                return R.drawable.list_style_metallic_dark;
            } else if (style == ChronographConf.Style.SOLID) {
                return R.drawable.list_style_solid_dark;
            }
        } else if (background == ChronographConf.Background.LIGHT) {
            if (style == ChronographConf.Style.PLAIN) {
                return R.drawable.list_style_plain_light;
            } else if (style == ChronographConf.Style.PATTERN) {
                return R.drawable.list_style_pattern_light;
            } else if (style == ChronographConf.Style.METALLIC) {
                return R.drawable.list_style_metallic_light;
            } else if (style == ChronographConf.Style.SOLID) {
                return R.drawable.list_style_solid_light;
            }
        }
        // Reached by any background other than DARK or LIGHT, or any style outside the four
        // handled above.
        throw new IllegalArgumentException(
                "Invalid style (" + style + ") with " + background.name() + " background.");
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
