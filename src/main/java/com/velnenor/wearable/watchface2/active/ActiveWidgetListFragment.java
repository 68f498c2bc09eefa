/*
 * Lets the user pick the widget for one side of the Active face, LEFT or RIGHT as fixed by the
 * fragment arguments, and whether it is hidden, writing each change into the host activity's
 * ActiveConf. The configuration listener redraws the picker and the hidden switch from the
 * configuration. Click handlers write back through changeConfig and toggleHide, and each save goes
 * through setWidgetLeft or setWidgetRight. A world clock pick is not written at once: it opens a
 * city picker and is stored only in onActivityResult.
 */
package com.velnenor.wearable.watchface2.active;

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
import com.velnenor.wearable.configuration.watchfaces.active.ActiveConf;
import com.velnenor.wearable.configuration.widgets.config.WorldClockConfig;
import com.velnenor.wearable.watchface2.CompassDialogFragment;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.SelectionLayout;
import com.velnenor.wearable.watchface2.utils.WatchFaceConst;
import com.velnenor.wearable.watchface2.worldclock.WorldClockActivity;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

public class ActiveWidgetListFragment extends Fragment {

    /**
     * Bundle key for the side, read in onCreate; if there are no arguments, mWidgetPosition stays
     * 0, which is LEFT.
     */
    private static final String ARG_WIDGET_POSITION = "widget_position";
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    private static final String TAG = ActiveWidgetListFragment.class.getSimpleName();

    private ActiveConf mConf;
    private SelectionLayout mWidgetLayout;
    private SwitchCompat mHiddenCheckBox;
    private ActiveWidgetActivity mActivity;
    /**
     * Must be LEFT or RIGHT; every switch on it throws for any other value.
     */
    private int mWidgetPosition;

    /**
     * Only reads the configuration into the views and never writes back, so the direct calls from
     * lifecycle methods cannot change the configuration. setChecked does not fire the switch's
     * click listener.
     */
    private final AbstractConfiguration.ConfigurationListener mConfigListener =
            new AbstractConfiguration.ConfigurationListener() {

                @Override
                public void configurationUpdated() {
                    boolean isWidgetDisabled;
                    WidgetConfig config;

                    // Check if widget is enabled
                    switch (mWidgetPosition) {
                        case LEFT:
                            mWidgetLayout.selectChild(mConf.getWidgetTypeLeft().name());
                            // The widget type itself can report that it is disabled; in that case
                            // the switch shows hidden whatever the stored config's flag says.
                            isWidgetDisabled = mConf.getWidgetTypeLeft().isWidgetDisabled();
                            config = mConf.getWidgetConfigLeft();
                            break;
                        case RIGHT:
                            mWidgetLayout.selectChild(mConf.getWidgetTypeRight().name());
                            isWidgetDisabled = mConf.getWidgetTypeRight().isWidgetDisabled();
                            config = mConf.getWidgetConfigRight();
                            break;
                        default:
                            throw new AssertionError("Unknown widget position: " + mWidgetPosition);
                    }

                    // Check if watch face has a light background
                    boolean isLight = false;
                    // Same light/dark rule as the main menu: LIGHT sets the picker's
                    // primary/secondary toggle to true and DARK sets it to false.
                    ActiveConf.Background bg = mConf.getBackground();
                    switch (bg) {
                        case DARK:
                            isLight = false;
                            break;
                        case LIGHT:
                            isLight = true;
                            break;
                        default:
                            throw new AssertionError("Unknown background: " + mConf.getBackground());
                    }

                    if (isWidgetDisabled) {
                        mHiddenCheckBox.setChecked(true);
                    } else {
                        // config is read only when the type is enabled; a disabled type needs no
                        // config to show the switch as hidden.
                        mHiddenCheckBox.setChecked(config.isHidden());
                    }
                    mWidgetLayout.togglePrimarySecondary(isLight);
                }

                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                }
            };

    public ActiveWidgetListFragment() {
        // Required empty public constructor
    }

    /**
     * Factory used by the widget activity. The side is kept in the arguments bundle, so it
     * survives fragment recreation, unlike a field.
     */
    public static ActiveWidgetListFragment newInstance(int widgetPosition) {
        ActiveWidgetListFragment fragment = new ActiveWidgetListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_WIDGET_POSITION, widgetPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The same cast check as in the main menu; here the host must be ActiveWidgetActivity.
            mActivity = (ActiveWidgetActivity) activity;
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
            mWidgetPosition = getArguments().getInt(ARG_WIDGET_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Resources res = getResources();
        String hiddenTextStr;
        int rootViewResId;
        // Both sides share one layout and differ only in the switch label; any other position
        // fails here, before inflation.
        switch (mWidgetPosition) {
            case LEFT:
                rootViewResId = R.layout.fragment_active_widget_list;
                hiddenTextStr = res.getString(R.string.hide_left_widget);
                break;
            case RIGHT:
                rootViewResId = R.layout.fragment_active_widget_list;
                hiddenTextStr = res.getString(R.string.hide_right_widget);
                break;
            default:
                throw new IllegalStateException("Widget position (LEFT, BOTTOM, " +
                        "RIGHT) must be defined");
        }
        View rootView = inflater.inflate(rootViewResId, container, false);
        mWidgetLayout = (SelectionLayout) rootView.findViewById(R.id.widget_picker);
        mWidgetLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View view) {
                // Picking a widget clears the hidden switch first, so changeConfig builds the new
                // config as visible.
                mHiddenCheckBox.setChecked(false);
                changeConfig();
            }
        });
        TextView textView = (TextView) rootView.findViewById(R.id.widget_hidden_text);
        textView.setText(hiddenTextStr);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is a separate view, so tapping it flips the switch by hand and then
                // saves the new state the same way the switch does.
                mHiddenCheckBox.setChecked(!mHiddenCheckBox.isChecked());
                toggleHide();
            }
        });
        mHiddenCheckBox = (SwitchCompat) rootView.findViewById(R.id.widget_hidden);
        // A click listener, not a change listener: when onClick runs the switch has already
        // toggled, and the setChecked calls in the configuration listener do not trigger a save.
        mHiddenCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleHide();
            }
        });

        if (mConf != null) {
            mConfigListener.configurationUpdated();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read again for the same reason as in the main menu fragment: the host creates its
        // configuration in its own onCreate.
        mConf = mActivity.getConfiguration();
        mConfigListener.configurationUpdated();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The configuration listener is registered only while the fragment is started; the direct
        // call refreshes the views after any change made while it was stopped.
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
        mActivity = null;
        mConf = null;
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // WORLD_CLOCK_REQUEST is the world clock city picker started in changeConfig; the widget is
        // saved only when a city was chosen, and never hidden.
        if (requestCode == WatchFaceConst.WORLD_CLOCK_REQUEST
                && resultCode == Activity.RESULT_OK) {
            // Only the returned city short name and time zone are kept. The side comes from this
            // fragment's own position, because the result returns to the fragment that started the
            // picker.
            WidgetConfig config = new WorldClockConfig(
                    false,
                    data.getStringExtra(WorldClockActivity.CITY_SHORT),
                    data.getStringExtra(WorldClockActivity.TIMEZONE));
            setWidgetForPosition(mConf,ActiveConf.Widgets.WORLD_CLOCK, config, mWidgetPosition);

        }
    }

    private void changeConfig() {
        // Null when nothing is selected; getSelectedWidget has then already set the switch to
        // hidden, and nothing is written.
        ActiveConf.Widgets newWidgetSelected = getSelectedWidget();

        if (newWidgetSelected != null) {
            // changeConfig is called only from the picker click, which unchecks the switch first,
            // so the configs built here are visible.
            boolean isChecked = mHiddenCheckBox.isChecked();

            switch (newWidgetSelected) {
                case WORLD_CLOCK:
                    // Nothing is written for WORLD_CLOCK yet; it is saved in onActivityResult only
                    // if the city picker returns RESULT_OK.
                    Intent intent = new Intent(mActivity, WorldClockActivity.class);
                    startActivityForResult(intent, WatchFaceConst.WORLD_CLOCK_REQUEST);
                    break;
                case STEPS:
                    WidgetConfig config = new WidgetConfig.BasicConfig(isChecked);
                    setWidgetForPosition(mConf, newWidgetSelected, config, mWidgetPosition);
                    break;
                case WEEK_NUMBER:
                    config = new WidgetConfig.BasicConfig(isChecked);
                    setWidgetForPosition(mConf, newWidgetSelected, config, mWidgetPosition);
                    break;
                case COMPASS:
                    // The dialog is shown, but the compass widget is saved right away without
                    // waiting for it.
                    CompassDialogFragment dialog = new CompassDialogFragment();
                    dialog.tryShow(getActivity(), getFragmentManager(), TAG);
                    config = new WidgetConfig.BasicConfig(isChecked);
                    setWidgetForPosition(mConf, newWidgetSelected, config, mWidgetPosition);
                    break;
                case WATCH_BATTERY_LEVEL:
                    config = new WidgetConfig.BasicConfig(isChecked);
                    setWidgetForPosition(mConf, newWidgetSelected, config, mWidgetPosition);
                    break;
                default:
                    throw new AssertionError("Unknown widget: " + newWidgetSelected);
            }
        }
    }

    private ActiveConf.Widgets getSelectedWidget() {
        View selectedWidget = mWidgetLayout.getSelectedView();
        ActiveConf.Widgets widgetSelected = null;

        if (selectedWidget == null) {
            // No widget selected
            mHiddenCheckBox.setChecked(true);
        } else {
            // The tag must be the exact name of an ActiveConf.Widgets constant; valueOf throws for
            // any other string.
            widgetSelected = ActiveConf.Widgets.valueOf((String) selectedWidget.getTag());
        }

        return widgetSelected;
    }

    /**
     * Sends the save to the setter for the side. For example, pos 1 (RIGHT) calls setWidgetRight,
     * and any other value throws.
     */
    private static void setWidgetForPosition(ActiveConf conf, ActiveConf.Widgets type,
                                             WidgetConfig config, int pos) {
        switch (pos) {
            case LEFT:
                conf.setWidgetLeft(type, config);
                break;
            case RIGHT:
                conf.setWidgetRight(type, config);
                break;
            default:
                throw new AssertionError("Unknown widget position: " + pos);
        }
    }

    /**
     * Keeps the current widget type and changes only the hidden flag. The stored config is updated
     * in place, then written back through the setter together with the unchanged type.
     */
    private void toggleHide() {
        boolean isChecked = mHiddenCheckBox.isChecked();
        WidgetConfig config;

        switch (mWidgetPosition) {
            case LEFT:
                config = mConf.getWidgetConfigLeft();
                config.setHidden(isChecked);
                mConf.setWidgetLeft(mConf.getWidgetTypeLeft(), config);
                break;
            case RIGHT:
                config = mConf.getWidgetConfigRight();
                config.setHidden(isChecked);
                mConf.setWidgetRight(mConf.getWidgetTypeRight(), config);
                break;
            default:
                throw new AssertionError("Unknown widget position: " + mWidgetPosition);
        }

    }
}
