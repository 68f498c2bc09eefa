/*
 * Edits one of the three watch-face widget slots, chosen by the position argument given to
 * newInstance. onCreateView inflates the small or wide layout for that slot, highlights its tab
 * and wires the type picker and the hide switch, each of which goes through handleConfigChange to
 * build a WidgetConfig and store it for the slot. The configuration listener does the reverse,
 * showing the slot's current type and hidden state. The listener is registered from onStart to
 * onStop.
 */
package com.velnenor.wearable.watchface2;

import android.app.Activity;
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
import com.velnenor.wearable.configuration.AbstractConfiguration;
import com.velnenor.wearable.configuration.ChronographConf;
import com.velnenor.wearable.configuration.WidgetConfig;

public class WidgetPickerFragment extends Fragment {

    /**
     * Slot ids, used both as the fragment argument and as the switch keys in this class.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int BOTTOM = 2;

    private static final String ARG_WIDGET_POSITION = "widget_position";

    private ChronographMobileConfigActivity mActivity;
    private ChronographConf mConf;
    private SwitchCompat mHiddenCheckBox;
    private SelectionLayout mWidgetLayout;
    private int mWidgetPosition;

    private AbstractConfiguration.ConfigurationListener mConfigListener =
            new AbstractConfiguration.ConfigurationListener() {
        @Override
        public void configurationUpdated() {

            WidgetConfig widgetConfig;

            boolean disabled;

            // Each slot has its own getters for widget type, disabled flag and WidgetConfig.
            switch (mWidgetPosition) {
                case LEFT:
                    mWidgetLayout.selectChild(mConf.getWidgetTypeLeft().name());
                    disabled = mConf.getWidgetTypeLeft().isWidgetDisabled();
                    widgetConfig = mConf.getWidgetConfigLeft();
                    break;
                case RIGHT:
                    mWidgetLayout.selectChild(mConf.getWidgetTypeRight().name());
                    disabled = mConf.getWidgetTypeRight().isWidgetDisabled();
                    widgetConfig = mConf.getWidgetConfigRight();
                    break;
                case BOTTOM:
                    mWidgetLayout.selectChild(mConf.getWidgetTypeBottom().name());
                    disabled = mConf.getWidgetTypeBottom().isWidgetDisabled();
                    widgetConfig = mConf.getWidgetConfigBottom();
                    break;
                default:
                    throw new AssertionError("Unknown widget position: " + mWidgetPosition);
            }

            boolean isLightBg;
            switch (mConf.getBackground()) {
                case LIGHT:
                    isLightBg = true;
                    break;
                case DARK:
                    isLightBg = false;
                    break;
                default:
                    throw new AssertionError("Unknown background: " + mConf.getBackground());
            }

            // When the slot's type reports itself disabled, the switch always shows hidden,
            // whatever its WidgetConfig says.
            if (disabled) {
                mHiddenCheckBox.setChecked(true);
            } else {
                mHiddenCheckBox.setChecked(widgetConfig.isHidden());
            }
            // The background decides between the primary and secondary styling of the widget
            // choices, as in the main menu.
            mWidgetLayout.togglePrimarySecondary(isLightBg);
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {

        }
    };

    /**
     * The slot travels in the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static WidgetPickerFragment newInstance(int whichWidget) {
        WidgetPickerFragment fragment = new WidgetPickerFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_WIDGET_POSITION, whichWidget);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * newInstance is the way to supply the slot.
     */
    public WidgetPickerFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mActivity = (ChronographMobileConfigActivity) activity;
            mConf = mActivity.getConfig();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ChronographMobileConfigActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mWidgetPosition stays 0, which is LEFT.
        if (getArguments() != null) {
            mWidgetPosition = getArguments().getInt(ARG_WIDGET_POSITION);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        Resources res = getResources();
        View v;
        TextView widgetLabel;
        View tabBar;
        String checkBoxText;

        // Left and right share the small picker layout and differ only in the tab they highlight;
        // bottom uses the wide layout.
        switch (mWidgetPosition) {
            case LEFT:
                v = inflater.inflate(R.layout.fragment_small_widget_picker, container, false);
                widgetLabel = (TextView) v.findViewById(R.id.left_widget_label);
                tabBar = v.findViewById(R.id.left_widget_selected_bar);
                checkBoxText = res.getString(R.string.hide_left_widget);
                break;
            case RIGHT:
                v = inflater.inflate(R.layout.fragment_small_widget_picker, container, false);
                widgetLabel = (TextView) v.findViewById(R.id.right_widget_label);
                tabBar = v.findViewById(R.id.right_widget_selected_bar);
                checkBoxText = res.getString(R.string.hide_right_widget);
                break;
            case BOTTOM:
                v = inflater.inflate(R.layout.fragment_wide_widget_picker, container, false);
                widgetLabel = (TextView) v.findViewById(R.id.bottom_widget_label);
                tabBar = v.findViewById(R.id.bottom_widget_selected_bar);
                checkBoxText = res.getString(R.string.hide_bottom_widget);
                break;
            default:
                throw new IllegalStateException(
                        "Widget position (LEFT, BOTTOM, RIGHT) must be defined");
        }

        //Highlight the tab of the widget being edited
        widgetLabel.setTextColor(res.getColor(R.color.tab_selected_color));
        tabBar.setBackgroundColor(res.getColor(R.color.tab_selected_color));

        mWidgetLayout = (SelectionLayout) v.findViewById(R.id.widget_picker);
        mWidgetLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View selectedView) {
                // Picking a widget type always shows it, so the switch is unchecked before the
                // change is saved.
                mHiddenCheckBox.setChecked(false);
                handleConfigChange();
            }
        });

        TextView hiddenText = (TextView) v.findViewById(R.id.widget_hidden_text);
        hiddenText.setText(checkBoxText);
        // Tapping the label flips the switch by hand and saves, so the text acts as part of the
        // switch.
        hiddenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHiddenCheckBox.setChecked(!mHiddenCheckBox.isChecked());
                handleConfigChange();
            }
        });

        mHiddenCheckBox = (SwitchCompat) v.findViewById(R.id.widget_hidden);
        // A click listener on the switch runs after the switch has toggled, so handleConfigChange
        // reads the new checked state.
        mHiddenCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleConfigChange();
            }
        });
        // By this point mWidgetLayout and mHiddenCheckBox are assigned, which the listener needs
        // before it can show the stored state.
        if (mConf != null) {
            mConfigListener.configurationUpdated();
        }

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mConf = mActivity.getConfig();
        // Takes the configuration again once the activity has finished creating, and refreshes the
        // view.
        mConfigListener.configurationUpdated();
    }

    @Override
    public void onStart() {
        super.onStart();
        mConf.registerListener(mConfigListener);
        // Resyncs after registering, since no updates arrived while the fragment was stopped.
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

    /**
     * Builds a WidgetConfig for the selected type, using the switch's current state as its hidden
     * flag, and writes it to this fragment's slot through the matching setter.
     */
    private void handleConfigChange() {
        View selectedWidget = mWidgetLayout.getSelectedView();

        if (selectedWidget == null) {
            // With no type selected, nothing is written and the switch is forced to hidden.
            mHiddenCheckBox.setChecked(true);
        } else {
            ChronographConf.Widgets widgetType
                    = ChronographConf.Widgets.valueOf((String) selectedWidget.getTag());

            boolean hidden = mHiddenCheckBox.isChecked();
            WidgetConfig widgetConfig;
            switch (widgetType) {
                case DATE:
                    widgetConfig = new WidgetConfig.DateConfig(hidden);
                    break;
                case WORLD_CLOCK:
                    // The world clock always gets this fixed label and zone id; this screen offers
                    // no choice of city.
                    widgetConfig = new WidgetConfig.WorldClockConfig(hidden, "TOKYO", "Asia/Tokyo");
                    break;
                case STEPS:
                    widgetConfig = new WidgetConfig.StepsConfig(hidden);
                    break;
                case WEEK_NUMBER:
                    widgetConfig = new WidgetConfig.WeekNumberConfig(hidden);
                    break;
                case COMPASS:
                    widgetConfig = new WidgetConfig.CompassConfig(hidden);
                    break;
                case CALENDAR:
                    widgetConfig = new WidgetConfig.CalendarConfig(hidden);
                    break;
                default:
                    throw new AssertionError("Unknown widget: " + widgetType);
            }

            // The same type and config go to exactly one slot, chosen by this fragment's position.
            switch (mWidgetPosition) {
                case LEFT:
                    mConf.setWidgetLeft(widgetType, widgetConfig);
                    break;
                case RIGHT:
                    mConf.setWidgetRight(widgetType, widgetConfig);
                    break;
                case BOTTOM:
                    mConf.setWidgetBottom(widgetType, widgetConfig);
                    break;
                default:
                    throw new AssertionError("Unknown widget position: " + mWidgetPosition);
            }
        }
    }
}
