/*
 * Shows the watch face's main settings menu and keeps it in step with the ModernConf held by the
 * host activity in both directions. Each picker click turns the selected child's String tag into
 * the matching enum constant with valueOf and writes it to the configuration, and the date switch
 * writes the right widget's hidden flag. In the other direction, the configuration listener reads
 * every setting back, selects the child whose tag equals the enum name, and tints the style,
 * time-marker and hands pickers with the background colour. The configuration is fetched in
 * onAttach and again in onActivityCreated, the listener is registered only between onStart and
 * onStop, and both references are cleared in onDetach.
 */
package com.velnenor.wearable.watchface2.modern;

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
import com.velnenor.wearable.configuration.watchfaces.modern.ModernConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.SelectionLayout;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

/**
 * Fragment for the main menu of configuration activities.
 */
public class ModernMainMenuFragment extends Fragment {
    private ModernMobileConfigActivity mActivity;
    private SelectionLayout mBgColorLayout;
    private SelectionLayout mStyleLayout;
    private SelectionLayout mAccentColorLayout;
    private SelectionLayout mTimeMarkersLayout;
    private SelectionLayout mHandsLayout;
    private SwitchCompat mShowDateCheckBox;
    private ModernConf mConf;
    /**
     * Refreshes every view from mConf, and is also called directly from onCreateView,
     * onActivityCreated and onStart, so it relies on all pickers and the switch already being
     * inflated and on mConf being set.
     */
    private final AbstractConfiguration.ConfigurationListener mConfigListener = new AbstractConfiguration.ConfigurationListener() {

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // Do nothing.
        }

        @Override
        public void configurationUpdated() {
            ModernConf.Background background = mConf.getBackground();
            // The background colour is read once and used as the tint for three pickers, so their
            // previews are drawn against the chosen background.
            final int bgColor = background.getColor();
            // Children are selected by enum constant name, and the click handlers run valueOf on
            // the selected tag, so each child's tag must be exactly a constant name or valueOf
            // throws IllegalArgumentException.
            mBgColorLayout.selectChild(background.name());
            mStyleLayout.selectChild(mConf.getStyle().name());
            mStyleLayout.setTint(bgColor);
            mTimeMarkersLayout.selectChild(mConf.getTimeMarkers().name());
            mTimeMarkersLayout.setTint(bgColor);
            mHandsLayout.selectChild(mConf.getHands().name());
            mHandsLayout.setTint(bgColor);
            mAccentColorLayout.selectChild(mConf.getAccentColor().name());
            WidgetConfig widgetConfig = mConf.getWidgetConfigRight();
            // The switch means "show date", the inverse of the stored flag: a right widget with
            // hidden false leaves the switch checked.
            mShowDateCheckBox.setChecked(!widgetConfig.isHidden());
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Only a ModernMobileConfigActivity host is accepted; any other activity produces a
            // ClassCastException whose message names it.
            mActivity = (ModernMobileConfigActivity) activity;
            // When the activity is recreated, this can run inside the activity's super.onCreate,
            // before setConfiguration, so mConf may be null here and is read again in
            // onActivityCreated.
            mConf = mActivity.getConfiguration();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ModernMobileConfigActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        View rootView = inflater.inflate(R.layout.modern_fragment_main, container, false);

        final Resources res = getResources();

        mBgColorLayout = (SelectionLayout) rootView.findViewById(R.id.background);
        mBgColorLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {

            @Override
            public void onChildClicked(View v) {
                // The tag is cast to String and mapped with valueOf, so the background constant
                // chosen is the one whose name equals the selected child's tag.
                mConf.setBackground(ModernConf.Background.valueOf((String) mBgColorLayout
                        .getSelectedTag()));
            }
        });

        mStyleLayout = (SelectionLayout) rootView.findViewById(R.id.style);
        mStyleLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {

            @Override
            public void onChildClicked(View v) {
                mConf.setStyle(ModernConf.Style.valueOf((String) mStyleLayout.getSelectedTag()));
            }
        });

        mTimeMarkersLayout = (SelectionLayout) rootView.findViewById(R.id.dials);
        mTimeMarkersLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {

            @Override
            public void onChildClicked(View v) {
                mConf.setTimeMarkers(ModernConf.TimeMarkers.valueOf((String) mTimeMarkersLayout
                        .getSelectedTag()));
            }
        });

        mHandsLayout = (SelectionLayout) rootView.findViewById(R.id.hands);

        mHandsLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {

            @Override
            public void onChildClicked(View v) {
                mConf.setHands(ModernConf.Hands.valueOf((String) mHandsLayout.getSelectedTag()));
            }
        });

        mAccentColorLayout = (SelectionLayout) rootView.findViewById(R.id.accent_color);

        mAccentColorLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View v) {
                mConf.setAccentColor(ModernConf.AccentColor
                        .valueOf((String) mAccentColorLayout.getSelectedTag()));
            }
        });

        TextView hiddenTextView = (TextView) rootView.findViewById(R.id.widget_hidden_text);
        hiddenTextView.setText(res.getString(R.string.show_date));
        hiddenTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label flips the switch by hand and then follows the same write path
                // as tapping the switch itself.
                mShowDateCheckBox.setChecked(!mShowDateCheckBox.isChecked());
                switchChanged();
            }
        });

        mShowDateCheckBox = (SwitchCompat) rootView.findViewById(R.id.widget_hidden);
        // A click listener, unlike a checked-change listener, does not fire for the setChecked
        // calls made while refreshing from the configuration, so a refresh never writes back.
        mShowDateCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchChanged();
            }
        });

        // The configuration may not be available yet.
        if (mConf != null) {
            // Fills the views at once when the configuration already exists, before the listener
            // is registered in onStart.
            mConfigListener.configurationUpdated();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the configuration again now that the activity has finished onCreate, replacing a
        // null picked up in onAttach.
        mConf = mActivity.getConfiguration();
        mConfigListener.configurationUpdated();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers first and then refreshes, so changes made while the fragment was stopped are
        // shown and later ones arrive through the listener.
        mConf.registerListener(mConfigListener);
        mConfigListener.configurationUpdated();
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops configuration updates from reaching the views
        // once the fragment is stopped.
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
     * Builds a new BasicConfig with hidden set to the inverse of the switch and passes it back
     * with the current right widget type, so only visibility changes: a checked switch gives
     * hidden false.
     */
    private void switchChanged() {
        boolean show = mShowDateCheckBox.isChecked();
        WidgetConfig widgetConfig = new WidgetConfig.BasicConfig(!show);
        mConf.setWidgetRight(mConf.getWidgetTypeRight(), widgetConfig);
    }
}
