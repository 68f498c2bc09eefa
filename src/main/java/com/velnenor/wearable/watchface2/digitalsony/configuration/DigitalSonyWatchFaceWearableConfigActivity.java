/*
 * Shows the settings menu for the digital watch face. It has a background row that opens the
 * picker, a date row that toggles the middle widget, and an open-on-phone row that appears only
 * until the companion app has run once. Taps are matched by comparing the item label with string
 * resources. mCurrentTag remembers the last item tapped, and configuration updates rebuild the
 * whole menu except after a date toggle. The configuration connects in onStart and disconnects in
 * onStop.
 */
package com.velnenor.wearable.watchface2.digitalsony.configuration;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.digitalsony.DigitalSonyConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.configuration.ConfigActivity;
import com.velnenor.wearable.watchface2.configuration.ListItemData;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

import java.util.ArrayList;

public class DigitalSonyWatchFaceWearableConfigActivity extends ConfigActivity {

    private final String TAG = DigitalSonyWatchFaceWearableConfigActivity.class.getSimpleName();

    /**
     * Label of the last item tapped. onCreate sets it to the background label, so the first
     * configuration update does rebuild the menu.
     */
    private String mCurrentTag;
    private DigitalSonyConf mConfig;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentTag = getString(R.string.background_label);
        WDLClient wdlClient = new WDLClientImpl(this, getTag());
        mConfig = new DigitalSonyConf(this, wdlClient);
        mConfig.registerListener(this);
        setHeaderText(R.string.settings_header_label);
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
        // A label that matches none of the three resources falls through to the exception below.
        if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.background_label))) {
            // Recorded so that updates arriving after the picker closes rebuild the menu and
            // recolour the background swatch.
            mCurrentTag = getString(R.string.background_label);
            Intent i = new Intent(this, DigitalSonyBackgroundPickerActivity.class);
            startActivity(i);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.date_label))) {
            mCurrentTag = getString(R.string.date_label);
            final DigitalSonyConf.Widgets widget = mConfig.getWidgetTypeMiddle();
            final WidgetConfig widgetConfig = mConfig.getWidgetConfigMiddle();
            // Flips the hidden flag and updates this row's state label and icon directly, so the
            // change shows without a rebuild.
            if (widgetConfig.isHidden()) {
                itemViewHolder.setStateLabel(getString(R.string.state_on_label));
                itemViewHolder.setImage(getDrawable(R.drawable.state_visible));
                widgetConfig.setHidden(false);
            } else {
                itemViewHolder.setStateLabel(getString(R.string.state_off_label));
                itemViewHolder.setImage(getDrawable(R.drawable.state_invisible));
                widgetConfig.setHidden(true);
            }
            // Writes back the toggled config and keeps the existing middle widget type unchanged.
            mConfig.setWidgetMiddle(widget, widgetConfig);
        } else if (TextUtils.equals(itemViewHolder.getItemLabel(), getString(R.string.open_on_phone))) {
            Intent intent = getLaunchPlayStoreIntent();
            startActivity(intent);
            // Closes the settings screen once the intent from getLaunchPlayStoreIntent has been
            // started.
            finish();
        } else {
            throw new IllegalArgumentException("Unhandled menu selection");
        }
    }

    private void setMenuItems() {
        final Resources res = getResources();

        mMenuItems = new ArrayList<ListItemData>();
        // The background row uses its label as both tag and text. Its swatch comes from the
        // picker's colour mapping for the stored background.
        mMenuItems.add(new ListItemData(
                res.getString(R.string.background_label),
                res.getString(R.string.background_label),
                ContextCompat.getColor(this, DigitalSonyBackgroundPickerActivity.getBackgroundColor(mConfig.getBackground()))));
        final WidgetConfig widgetConfig = mConfig.getWidgetConfigMiddle();
        // The date row starts with the off label and invisible icon when the middle widget is
        // hidden, and with the on label and visible icon otherwise.
        if (widgetConfig.isHidden()) {
            mMenuItems.add(new ListItemData(res.getString(R.string.date_label), res.getString(R.string.date_label), res.getString(R.string.state_off_label), 0, getDrawable(R.drawable.state_invisible)));
        } else {
            mMenuItems.add(new ListItemData(res.getString(R.string.date_label), res.getString(R.string.date_label), res.getString(R.string.state_on_label), 0, getDrawable(R.drawable.state_visible)));
        }
        if (!mConfig.isCompanionAppRunOnce()) {
            // This row's tag is null. It appears only while isCompanionAppRunOnce is false.
            mMenuItems.add(new ListItemData(null, res.getString(R.string.open_on_phone), getDrawable(R.drawable.open_on_phone)));
        }
        setListItems(mMenuItems);
    }

    @Override
    public void configurationUpdated() {
        // setListItems runs on the UI thread here. The rebuild is skipped after a date toggle, so
        // the row already updated in place is not replaced.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.equals(mCurrentTag, getString(R.string.date_label))) {
                    setMenuItems();
                }
            }
        });
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Not implemented
    }
}
