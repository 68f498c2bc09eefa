/*
 * Binds one widget slot of the chronograph face (left, right or bottom) to the shared
 * ChronographConf held by the hosting ChronographWidgetActivity, using a picker of widget types
 * and a hide switch. User input goes to the configuration through changeConfig,
 * setWidgetForPosition and toggleHide. Between onStart and onStop, the configuration's listener
 * copies the stored type, hidden flag and background back into the views. A world clock choice
 * takes two steps: changeConfig starts WorldClockActivity, and onActivityResult stores the
 * returned city and timezone. The slot code comes from the arguments bundle that newInstance
 * builds.
 */
package com.velnenor.wearable.watchface2.chronograph;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf;
import com.velnenor.wearable.configuration.widgets.config.CalendarConfig;
import com.velnenor.wearable.configuration.widgets.config.WorldClockConfig;
import com.velnenor.wearable.watchface2.CompassDialogFragment;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.SelectionLayout;
import com.velnenor.wearable.watchface2.utils.WatchFaceConst;
import com.velnenor.wearable.watchface2.worldclock.WorldClockActivity;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

/**
 * A fragment to handle the widget settings in the Chronograph configuration screen.
 */
public class ChronographWidgetListFragment extends Fragment {

    private static final String TAG = ChronographWidgetListFragment.class.getSimpleName();

    /**
     * Bundle key under which newInstance stores the slot code and onCreate reads it back.
     */
    private static final String ARG_WIDGET_POSITION = "widget_position";

    /**
     * Slot codes held in mWidgetPosition and checked by every switch here; any other value makes
     * onCreateView throw IllegalStateException and the other methods throw AssertionError.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int BOTTOM = 2;

    /**
     * Configuration owned by the activity; it is null before onAttach and after onDetach.
     */
    private ChronographConf mConf;
    private int mWidgetPosition;
    private SelectionLayout mWidgetLayout;
    /**
     * Checked means the slot's widget is hidden.
     */
    private SwitchCompat mHiddenCheckBox;
    private ChronographWidgetActivity mActivity;

    /**
     * Create a new instance of the ChronographWidgetListFragment.
     * @param widgetPosition The numerical position of the current widget.
     *                       LEFT, RIGHT or BOTTOM
     */
    public static ChronographWidgetListFragment newInstance(int widgetPosition) {
        ChronographWidgetListFragment fragment = new ChronographWidgetListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_WIDGET_POSITION, widgetPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any host that is not a ChronographWidgetActivity fails this cast, and the exception
            // is rethrown with the host's description.
            mActivity = (ChronographWidgetActivity) activity;
            mConf = mActivity.getConfiguration();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ChronographMobileConfigActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the position keeps its default of 0, which is LEFT.
            mWidgetPosition = getArguments().getInt(ARG_WIDGET_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Resources res = getResources();
        int rootViewId;
        String hiddenText;
        // Left and right share the small-widget layout and differ only in the hide label; bottom
        // uses the wide layout.
        switch (mWidgetPosition) {
            case LEFT:
                rootViewId = R.layout.fragment_small_widget_list;
                hiddenText = res.getString(R.string.hide_left_widget);
                break;
            case RIGHT:
                rootViewId = R.layout.fragment_small_widget_list;
                hiddenText = res.getString(R.string.hide_right_widget);
                break;
            case BOTTOM:
                rootViewId = R.layout.fragment_wide_widget_list;
                hiddenText = res.getString(R.string.hide_bottom_widget);
                break;
            default:
                throw new IllegalStateException(
                        "Widget position (LEFT, BOTTOM, RIGHT) must be defined");
        }
        View rootView = inflater.inflate(rootViewId, container, false);

        mWidgetLayout = (SelectionLayout) rootView.findViewById(R.id.widget_picker);
        // Picking a type first clears the switch, so changeConfig reads it as unchecked and stores
        // the new widget as visible.
        mWidgetLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View v) {
                mHiddenCheckBox.setChecked(false);
                changeConfig();
            }
        });

        TextView hiddenTextView = (TextView) rootView.findViewById(R.id.widget_hidden_text);
        hiddenTextView.setText(hiddenText);
        hiddenTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the check box here since it handles its own click events.
                mHiddenCheckBox.setChecked(!mHiddenCheckBox.isChecked());
                // toggleHide then reads the switch state that was just flipped.
                toggleHide();
            }
        });

        // Both click listeners above read this field only when clicked, which happens after
        // onCreateView has assigned it.
        mHiddenCheckBox = (SwitchCompat) rootView.findViewById(R.id.widget_hidden);
        mHiddenCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A SwitchCompat flips its own checked state before this listener runs, so
                // toggleHide sees the new value.
                toggleHide();
            }
        });

        // mConf can already be set by onAttach, so the views are filled here before
        // onActivityCreated syncs them again.
        if (mConf != null) {
            mConfigListener.configurationUpdated();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the configuration from the activity again and syncs the views to it.
        mConf = mActivity.getConfiguration();
        mConfigListener.configurationUpdated();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only while the fragment is started and is removed in onStop.
        // The explicit sync picks up any changes made while the fragment was not listening.
        mConf.registerListener(mConfigListener);
        mConfigListener.configurationUpdated();
    }

    @Override
    public void onStop() {
        mConf.unregisterListener(mConfigListener);
        super.onStop();
    }

    @Override
    public void onDetach() {
        // From here until the next onAttach, mConf is null.
        mActivity = null;
        mConf = null;
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WORLD_CLOCK_REQUEST is the one changeConfig passes to startActivityForResult for
        // WorldClockActivity.
        if (requestCode == WatchFaceConst.WORLD_CLOCK_REQUEST) { //Result from WorldClockActivity
            // A cancelled result stores nothing, so the configuration keeps the slot's previous
            // widget.
            if (resultCode == Activity.RESULT_OK) {
                // A world clock set from this result is always stored visible (hidden is false),
                // with the city and timezone taken from the result extras.
                WidgetConfig widgetConfig = new WorldClockConfig(
                        false,
                        data.getStringExtra(WorldClockActivity.CITY_SHORT),
                        data.getStringExtra(WorldClockActivity.TIMEZONE));
                setWidgetForPosition(mConf, ChronographConf.Widgets.WORLD_CLOCK, widgetConfig,
                        mWidgetPosition);
            }
        }
    }

    /**
     * Maps the selected type to the config object it needs and stores it with the switch's hidden
     * state. When reached from a picker click, the switch was just cleared, so hidden is false.
     * Nothing is stored when no child is selected. WORLD_CLOCK only starts the city picker; the
     * write happens in onActivityResult.
     */
    private void changeConfig() {
        ChronographConf.Widgets widget = getSelectedWidget();
        if (widget != null) {
            boolean hidden = mHiddenCheckBox.isChecked();
            switch (widget) {
                case DATE:
                    setWidgetForPosition(mConf, widget, new WidgetConfig.BasicConfig(
                            hidden), mWidgetPosition);
                    break;
                case WORLD_CLOCK:
                    Intent intent = new Intent(mActivity, WorldClockActivity.class);
                    startActivityForResult(intent, WatchFaceConst.WORLD_CLOCK_REQUEST);
                    break;
                case STEPS:
                    setWidgetForPosition(mConf, widget, new WidgetConfig.BasicConfig(
                            hidden), mWidgetPosition);
                    break;
                case WEEK_NUMBER:
                    setWidgetForPosition(mConf, widget, new WidgetConfig.BasicConfig(
                            hidden), mWidgetPosition);
                    break;
                case COMPASS:
                    CompassDialogFragment compassDialogFragment =
                            new CompassDialogFragment();
                    // The compass dialog is shown, and the basic config is then stored right away
                    // in the same branch.
                    compassDialogFragment.tryShow(getActivity(), getFragmentManager(), TAG);
                    setWidgetForPosition(mConf, widget, new WidgetConfig.BasicConfig(
                            hidden), mWidgetPosition);
                    break;
                case CALENDAR:
                    setWidgetForPosition(mConf, widget, new CalendarConfig(
                            hidden), mWidgetPosition);
                    break;
                case DIGITAL_TIME:
                    // Digital time reuses WorldClockConfig with no city or timezone.
                    setWidgetForPosition(mConf, widget, new WorldClockConfig(
                            hidden, null, null), mWidgetPosition);
                    break;
                case WATCH_BATTERY_LEVEL:
                    setWidgetForPosition(mConf, widget, new WidgetConfig.BasicConfig(hidden),
                            mWidgetPosition);
                    break;
                default:
                    throw new AssertionError("Unknown widget: " + widget);
            }
        }
    }

    /**
     * Converts the selected child's tag to a Widgets constant with valueOf, so each tag must be a
     * constant name exactly, or an IllegalArgumentException is thrown. With nothing selected, it
     * checks the hide switch and returns null.
     */
    private ChronographConf.Widgets getSelectedWidget() {
        View selectedView = mWidgetLayout.getSelectedView();
        ChronographConf.Widgets widgets;
        if (selectedView == null) {
            mHiddenCheckBox.setChecked(true);
            widgets = null;
        } else {
            widgets = ChronographConf.Widgets.valueOf(
                    (String) selectedView.getTag());
        }
        return widgets;
    }

    /**
     * Static dispatch from a slot code to the matching setter on the given configuration.
     */
    private static void setWidgetForPosition(ChronographConf conf,
                                             ChronographConf.Widgets widget,
                                             WidgetConfig widgetConfig,
                                             int widgetPosition) {
        switch (widgetPosition) {
            case LEFT:
                conf.setWidgetLeft(widget, widgetConfig);
                break;
            case RIGHT:
                conf.setWidgetRight(widget, widgetConfig);
                break;
            case BOTTOM:
                conf.setWidgetBottom(widget, widgetConfig);
                break;
            default:
                throw new AssertionError("Unknown widget position: " + widgetPosition);
        }
    }

    /**
     * Reads the slot's current config object, sets its hidden flag from the switch and writes it
     * back with the slot's current widget type, so only the visibility changes. For example, on
     * RIGHT with the switch checked, the right widget is stored with hidden set to true and its
     * type unchanged.
     */
    private void toggleHide() {
        WidgetConfig widgetConfig;
        boolean hidden = mHiddenCheckBox.isChecked();
        switch (mWidgetPosition) {
            case LEFT:
                widgetConfig = mConf.getWidgetConfigLeft();
                widgetConfig.setHidden(hidden);
                mConf.setWidgetLeft(mConf.getWidgetTypeLeft(), widgetConfig);
                break;
            case RIGHT:
                widgetConfig = mConf.getWidgetConfigRight();
                widgetConfig.setHidden(hidden);
                mConf.setWidgetRight(mConf.getWidgetTypeRight(), widgetConfig);
                break;
            case BOTTOM:
                widgetConfig = mConf.getWidgetConfigBottom();
                widgetConfig.setHidden(hidden);
                mConf.setWidgetBottom(mConf.getWidgetTypeBottom(), widgetConfig);
                break;
            default:
                throw new AssertionError("Unknown widget position: " + mWidgetPosition);
        }
    }

    /**
     * Pushes the stored state into the views. It selects the child whose tag equals the slot's
     * widget type name, sets the hide switch, and picks the light or dark icon set from the
     * background.
     */
    private final AbstractConfiguration.ConfigurationListener mConfigListener =
            new AbstractConfiguration.ConfigurationListener() {
        @Override
                public void configurationUpdated() {
            WidgetConfig widgetConfig;
            boolean isDisabled;
            switch (mWidgetPosition) {
                case LEFT:
                    mWidgetLayout.selectChild(
                            mConf.getWidgetTypeLeft().name());
                    isDisabled = (mConf.getWidgetTypeLeft().isWidgetDisabled());
                    widgetConfig = mConf.getWidgetConfigLeft();
                    break;
                case RIGHT:
                    mWidgetLayout.selectChild(
                            mConf.getWidgetTypeRight().name());
                    isDisabled = (mConf.getWidgetTypeRight().isWidgetDisabled());
                    widgetConfig = mConf.getWidgetConfigRight();
                    break;
                case BOTTOM:
                    mWidgetLayout.selectChild(
                            mConf.getWidgetTypeBottom().name());
                    isDisabled = (mConf.getWidgetTypeBottom().isWidgetDisabled());
                    widgetConfig = mConf.getWidgetConfigBottom();
                    break;
                default:
                    throw new AssertionError("Unknown widget position: " + mWidgetPosition);
            }
            boolean useLightSet;
            switch (mConf.getBackground()) {
                case LIGHT:
                    useLightSet = true;
                    break;
                case DARK:
                    useLightSet = false;
                    break;
                default:
                    throw new AssertionError("Unknown background: "
                            + mConf.getBackground());
            }
            // A disabled widget type always shows as hidden, whatever its stored flag says.
            if (isDisabled) {
                mHiddenCheckBox.setChecked(true);
            } else {
                mHiddenCheckBox.setChecked(widgetConfig.isHidden());
            }

            // A LIGHT background passes true and a DARK one passes false; any other background
            // throws before this line.
            mWidgetLayout.togglePrimarySecondary(useLightSet);
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // Not used here
            }
    };
}
