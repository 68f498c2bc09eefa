/*
 * Shows a list of six time-marker styles for a chronograph watch face, lets the user pick one,
 * stores it in the shared ChronographConf, and closes. The config object is created and registered
 * as a listener in onCreate. It is connected in onStart and disconnected in onStop. The list is
 * built from the current background, using dark or light preview icons. Each configuration update
 * either rebuilds the list, if the background changed, or scrolls to the stored marker. A static
 * helper gives the same icon choice to other callers.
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

public class TimeMarkersPickerActivity extends ConfigActivity {
    /**
     * Returned by getTag and handed to WDLClientImpl in onCreate.
     */
    private final String TAG = TimeMarkersPickerActivity.class.getSimpleName();

    private ChronographConf mConfig;

    /**
     * Background the current list icons were built for; configurationUpdated compares it with the
     * live value to decide whether the rows must be rebuilt.
     */
    private ChronographConf.Background mMenuItemsBackground;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One client and one config per activity instance; the listener added here is removed in
        // onDestroy, so the pair stays balanced across the lifecycle.
        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new ChronographConf(this, wdlClient);
        mConfig.registerListener(this);
        setHeaderText(R.string.time_markers_header_label);
        // The list is built immediately from whatever background mConfig reports at this moment;
        // later updates correct it through configurationUpdated.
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
        // connectAsync here and disconnectAsync in onStop bracket the visible period, so every
        // start is matched by one stop.
        mConfig.connectAsync();
    }

    @Override
    protected void onStop() {
        mConfig.disconnectAsync();
        super.onStop();
    }

    @Override
    protected void onMenuItemClick(final ItemViewHolder itemViewHolder) {
        // The row tag is an enum constant name, so getTimeMarkers turns it straight back into the
        // constant; the activity finishes right after writing, so one tap makes one choice.
        mConfig.setTimeMarkers(getTimeMarkers(itemViewHolder.getConfigTag()));
        finish();
    }

    private void setMenuItems() {
        Resources res = getResources();
        Resources.Theme theme = getTheme();
        mMenuItems = new ArrayList<ListItemData>();
        // Recorded before the rows are built so configurationUpdated knows which icon set is on
        // screen.
        mMenuItemsBackground = mConfig.getBackground();
        // Only DARK picks the plain drawables; any other background value falls through to the
        // _light set. Each row's tag is the enum name, its label a localized string, and its icon
        // a preview.
        if (mMenuItemsBackground == ChronographConf.Background.DARK) {
            mMenuItems.add(new ListItemData(ChronographConf.TimeMarkers.REGULAR.name(),
                    res.getString(R.string.regular_label),
                    res.getDrawable(R.drawable.list_chrono_dials_regular, theme)));
            mMenuItems.add(new ListItemData(ChronographConf.TimeMarkers.LONG_THIN.name(),
                    res.getString(R.string.long_thin_label),
                    res.getDrawable(R.drawable.list_chrono_dials_long_thin, theme)));
            mMenuItems.add(new ListItemData(ChronographConf.TimeMarkers.HOURS.name(),
                    res.getString(R.string.hours_label),
                    res.getDrawable(R.drawable.list_chrono_dials_hours, theme)));
            mMenuItems.add(new ListItemData(ChronographConf.TimeMarkers.DOTS.name(),
                    res.getString(R.string.dots_label),
                    res.getDrawable(R.drawable.list_chrono_dials_dots, theme)));
            mMenuItems.add(new ListItemData(ChronographConf.TimeMarkers.DIGITS.name(),
                    res.getString(R.string.digits_label),
                    res.getDrawable(R.drawable.list_chrono_dials_digits, theme)));
            mMenuItems.add(new ListItemData(ChronographConf.TimeMarkers.TRIANGLES.name(),
                    res.getString(R.string.triangles_label),
                    res.getDrawable(R.drawable.list_chrono_dials_triangels, theme)));
        } else {
            mMenuItems.add(new ListItemData(ChronographConf.TimeMarkers.REGULAR.name(),
                    res.getString(R.string.regular_label),
                    res.getDrawable(R.drawable.list_chrono_dials_regular_light, theme)));
            mMenuItems.add(new ListItemData(ChronographConf.TimeMarkers.LONG_THIN.name(),
                    res.getString(R.string.long_thin_label),
                    res.getDrawable(R.drawable.list_chrono_dials_long_thin_light, theme)));
            mMenuItems.add(new ListItemData(ChronographConf.TimeMarkers.HOURS.name(),
                    res.getString(R.string.hours_label),
                    res.getDrawable(R.drawable.list_chrono_dials_hours_light, theme)));
            mMenuItems.add(new ListItemData(ChronographConf.TimeMarkers.DOTS.name(),
                    res.getString(R.string.dots_label),
                    res.getDrawable(R.drawable.list_chrono_dials_dots_light, theme)));
            mMenuItems.add(new ListItemData(ChronographConf.TimeMarkers.DIGITS.name(),
                    res.getString(R.string.digits_label),
                    res.getDrawable(R.drawable.list_chrono_dials_digits_light, theme)));
            mMenuItems.add(new ListItemData(ChronographConf.TimeMarkers.TRIANGLES.name(),
                    res.getString(R.string.triangles_label),
                    res.getDrawable(R.drawable.list_chrono_dials_triangels_light, theme)));
        }
        setListItems(mMenuItems);
        // After the rows are set, the list moves to the row whose tag equals the stored marker
        // name.
        scrollToCurrentTag(mConfig.getTimeMarkers().name());
    }

    @Override
    public void configurationUpdated() {
        // Only the icons depend on the background, so the rows are rebuilt only when it changes.
        // Otherwise the list just follows the stored marker; for example, if it changes from DOTS
        // to HOURS, the list scrolls to the HOURS row.
        ChronographConf.Background currentBackground = mConfig.getBackground();
        if (mMenuItemsBackground != currentBackground) {
            mMenuItemsBackground = currentBackground;
            setMenuItems();
        } else {
            scrollToCurrentTag(mConfig.getTimeMarkers().name());
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        // Not used
    }

    /**
     * Enum.valueOf needs an exact, case-sensitive constant name and throws
     * IllegalArgumentException for anything else; tags built in setMenuItems are constant names,
     * so they always round-trip.
     */
    public static ChronographConf.TimeMarkers getTimeMarkers(final String configTag) {
        return ChronographConf.TimeMarkers.valueOf(configTag);
    }

    /**
     * Gives the same pairs as setMenuItems, but only DARK and LIGHT are matched explicitly. For
     * example, (LIGHT, DOTS) gives list_chrono_dials_dots_light, while any other background or an
     * unmatched marker falls through to the throw.
     */
    public static int getTimeMarkersResource(final ChronographConf.Background background,
            ChronographConf.TimeMarkers timeMarker) {
        if (background == ChronographConf.Background.DARK) {
            if (timeMarker == ChronographConf.TimeMarkers.REGULAR) {
                return R.drawable.list_chrono_dials_regular;
            } else if (timeMarker == ChronographConf.TimeMarkers.LONG_THIN) {
                return R.drawable.list_chrono_dials_long_thin;
            } else if (timeMarker == ChronographConf.TimeMarkers.HOURS) {
                return R.drawable.list_chrono_dials_hours;
            } else if (timeMarker == ChronographConf.TimeMarkers.DOTS) {
                return R.drawable.list_chrono_dials_dots;
            } else if (timeMarker == ChronographConf.TimeMarkers.DIGITS) {
                return R.drawable.list_chrono_dials_digits;
            } else if (timeMarker == ChronographConf.TimeMarkers.TRIANGLES) {
                return R.drawable.list_chrono_dials_triangels;
            }
        } else if (background == ChronographConf.Background.LIGHT) {
            if (timeMarker == ChronographConf.TimeMarkers.REGULAR) {
                return R.drawable.list_chrono_dials_regular_light;
            } else if (timeMarker == ChronographConf.TimeMarkers.LONG_THIN) {
                return R.drawable.list_chrono_dials_long_thin_light;
            } else if (timeMarker == ChronographConf.TimeMarkers.HOURS) {
                return R.drawable.list_chrono_dials_hours_light;
            } else if (timeMarker == ChronographConf.TimeMarkers.DOTS) {
                return R.drawable.list_chrono_dials_dots_light;
            } else if (timeMarker == ChronographConf.TimeMarkers.DIGITS) {
                return R.drawable.list_chrono_dials_digits_light;
            } else if (timeMarker == ChronographConf.TimeMarkers.TRIANGLES) {
                return R.drawable.list_chrono_dials_triangels_light;
            }
        }
        // Reached when neither background branch returned a drawable.
        throw new IllegalArgumentException("Invalid timeMarker: " + timeMarker.name());
    }
}
