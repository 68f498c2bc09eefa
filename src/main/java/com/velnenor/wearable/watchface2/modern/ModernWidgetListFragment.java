/*
 * Lets the user choose the bottom-left widget, set it up and hide it, keeping the view in step
 * with the ModernConf of the widget activity. Tapping a widget clears the hide switch and applies
 * the selection. The world clock opens a city picker and is written only when that picker returns
 * RESULT_OK, and the compass shows a dialog while its config is written at once. The hide switch
 * and its label change only the hidden flag of the current bottom-left config. The listener reads
 * back the widget type, the tint and the hidden state, with the same lifecycle wiring as the main
 * menu.
 */
package com.velnenor.wearable.watchface2.modern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.modern.ModernConf;
import com.velnenor.wearable.configuration.widgets.config.WorldClockConfig;
import com.velnenor.wearable.watchface2.CompassDialogFragment;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.SelectionLayout;
import com.velnenor.wearable.watchface2.utils.WatchFaceConst;
import com.velnenor.wearable.watchface2.worldclock.WorldClockActivity;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

/**
 * Fragment for the list of widgets that can be selected for the modern watch face.
 */
public class ModernWidgetListFragment extends Fragment {
    private static final String TAG = ModernWidgetListFragment.class.getSimpleName();
    private ModernWidgetActivity mActivity;
    private SelectionLayout mWidgetLayout;
    private ModernConf mConf;
    private SwitchCompat mHiddenCheckBox;
    /**
     * Refreshes the picker and the hide switch from mConf; it is also called directly from the
     * lifecycle methods, so the views must exist and mConf must be set.
     */
    private final AbstractConfiguration.ConfigurationListener mConfigListener = new AbstractConfiguration.ConfigurationListener() {

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // Do nothing.
        }

        @Override
        public void configurationUpdated() {
            mWidgetLayout.selectChild(mConf.getWidgetTypeBottomLeft().name());
            mWidgetLayout.setTint(mConf.getBackground().getColor());
            // A widget type that reports itself disabled is always shown as hidden, whatever its
            // stored hidden flag says.
            if (mConf.getWidgetTypeBottomLeft().isWidgetDisabled()) {
                mHiddenCheckBox.setChecked(true);
            } else {
                mHiddenCheckBox.setChecked(mConf.getWidgetConfigBottomLeft().isHidden());
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Only a ModernWidgetActivity host is accepted; any other activity gets a
            // ClassCastException naming it.
            mActivity = (ModernWidgetActivity) activity;
            mConf = mActivity.getConfiguration();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ModernWidgetActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_modern_widget_list, container, false);
        mWidgetLayout = (SelectionLayout) rootView.findViewById(R.id.widget_picker);
        mWidgetLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {

            @Override
            public void onChildClicked(View v) {
                // The switch is cleared first, so the configs built in changeConfig carry hidden
                // false and a newly picked widget becomes visible.
                mHiddenCheckBox.setChecked(false);
                changeConfig();
            }
        });

        TextView hiddenTextView = (TextView) rootView.findViewById(R.id.widget_hidden_text);
        hiddenTextView.setText(getResources().getString(R.string.hide_widget));
        hiddenTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label flips the switch by hand, then takes the same path as tapping
                // the switch.
                mHiddenCheckBox.setChecked(!mHiddenCheckBox.isChecked());
                toggleHide();
            }
        });

        mHiddenCheckBox = (SwitchCompat) rootView.findViewById(R.id.widget_hidden);
        // A click listener does not fire on the programmatic setChecked calls made during a
        // refresh, so refreshing never writes the hidden flag back.
        mHiddenCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHide();
            }
        });

        // The configuration may not be available yet.
        if (mConf != null) {
            // Fills the views right away when the configuration is already present.
            mConfigListener.configurationUpdated();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the configuration again after the activity's onCreate, covering the case where it
        // was still null in onAttach.
        mConf = mActivity.getConfiguration();
        mConfigListener.configurationUpdated();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers and then refreshes, so changes made while the fragment was stopped are picked
        // up.
        mConf.registerListener(mConfigListener);
        mConfigListener.configurationUpdated();
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop keeps updates from reaching the views after the
        // fragment stops.
        mConf.unregisterListener(mConfigListener);
        super.onStop();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        mConf = null;
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code is the same as used in startActivityForResult(...) call.
        if (requestCode == WatchFaceConst.WORLD_CLOCK_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                String city = data.getStringExtra(WorldClockActivity.CITY_SHORT);
                String tz = data.getStringExtra(WorldClockActivity.TIMEZONE);
                // The picked world clock is visible (hidden false) and carries the city and time
                // zone extras returned by the picker.
                WidgetConfig widgetConfig = new WorldClockConfig(false, city, tz);

                mConf.setWidgetBottomLeft(ModernConf.Widgets.WORLD_CLOCK, widgetConfig);
            }
        }
    }

    /**
     * Writes the selected widget to the bottom-left slot; with no selection nothing is written,
     * and getSelectedWidget has already checked the hide switch.
     */
    private void changeConfig() {
        ModernConf.Widgets widget = getSelectedWidget();
        if (widget != null) {
            switch (widget) {
            case WORLD_CLOCK:
                Intent intent = new Intent(mActivity, WorldClockActivity.class);
                // Nothing is written here for the world clock; the write happens in
                // onActivityResult once a city has been chosen.
                startActivityForResult(intent, WatchFaceConst.WORLD_CLOCK_REQUEST);
                break;
            case DIGITAL_TIME:
                // The digital time widget is stored as a WorldClockConfig with null city and time
                // zone, taking its hidden flag from the switch.
                WidgetConfig widgetConfig = new WorldClockConfig(mHiddenCheckBox.isChecked(), null,
                        null);
                mConf.setWidgetBottomLeft(widget, widgetConfig);
                break;
            case COMPASS:
                CompassDialogFragment compassDialogFragment = new CompassDialogFragment();
                // The compass dialog is shown and the compass config is written straight away,
                // without waiting for the dialog.
                compassDialogFragment.tryShow(getActivity(), getFragmentManager(), TAG);
                mConf.setWidgetBottomLeft(widget,
                        new WidgetConfig.BasicConfig(mHiddenCheckBox.isChecked()));
                break;
            case WEEK_NUMBER:
            case DATE:
            case STEPS:
            case WATCH_BATTERY_LEVEL:
                mConf.setWidgetBottomLeft(widget,
                        new WidgetConfig.BasicConfig(mHiddenCheckBox.isChecked()));
                break;
            default:
                // Any Widgets constant not listed above lands here, so a new constant needs its
                // own case or selecting it throws.
                throw new AssertionError("Unknown widget: " + widget);
            }
        }
    }

    /**
     * Returns the enum for the selected child, or null when nothing is selected; in that case it
     * also checks the hide switch as a side effect.
     */
    private ModernConf.Widgets getSelectedWidget() {
        View selectedView = mWidgetLayout.getSelectedView();
        ModernConf.Widgets widget = null;
        if (selectedView == null) {
            // no selection, hide the widget
            mHiddenCheckBox.setChecked(true);
        } else {
            // The child's tag must be exactly a Widgets constant name, or valueOf throws
            // IllegalArgumentException.
            widget = ModernConf.Widgets.valueOf((String) selectedView.getTag());
        }
        return widget;
    }

    /**
     * Sets the hidden flag on the config returned by getWidgetConfigBottomLeft and passes that
     * same object back with the current type, so any other settings it carries, such as a world
     * clock's city and time zone, go along unchanged.
     */
    private void toggleHide() {
        WidgetConfig config = mConf.getWidgetConfigBottomLeft();
        config.setHidden(mHiddenCheckBox.isChecked());
        mConf.setWidgetBottomLeft(mConf.getWidgetTypeBottomLeft(), config);
    }
}
