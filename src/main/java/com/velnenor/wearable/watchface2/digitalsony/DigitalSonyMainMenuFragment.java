/*
 * Main menu for the digital face's settings, bound to the DigitalSonyConf supplied by
 * DigitalSonyMobileConfigActivity. A background picker writes the chosen Background, and a
 * show-date switch writes the middle widget's hidden flag as its inverse. The configuration's
 * listener, registered from onStart to onStop, copies both values back into the views. The views
 * are also synced when they are created, when the activity is created and when the fragment
 * starts.
 */
package com.velnenor.wearable.watchface2.digitalsony;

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
import com.velnenor.wearable.configuration.watchfaces.digitalsony.DigitalSonyConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.SelectionLayout;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

/**
 * A fragment to handle the main menu for the Digital configuration screen.
 */
public class DigitalSonyMainMenuFragment extends Fragment {

    /**
     * Null before onAttach and after onDetach.
     */
    private DigitalSonyConf mConf;
    private SelectionLayout mBgColorLayout;
    private DigitalSonyMobileConfigActivity mActivity;
    private SwitchCompat mShowDateCheckBox;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mActivity = (DigitalSonyMobileConfigActivity) activity;
            mConf = mActivity.getConfiguration();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DigitalSonyMobileConfigActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Resources res = getResources();
        View rootView = inflater.inflate(R.layout.digital_sony_fragment_main, container, false);

        mBgColorLayout = (SelectionLayout) rootView.findViewById(R.id.background);
        mBgColorLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View v) {
                // The selected child's tag must be a Background constant name exactly, because
                // valueOf throws for anything else.
                mConf.setBackground(DigitalSonyConf.Background.valueOf(
                        (String) mBgColorLayout.getSelectedTag()));
            }
        });

        String showDateText = res.getString(R.string.show_date);

        TextView hiddenTextView = (TextView) rootView.findViewById(R.id.widget_hidden_text);
        hiddenTextView.setText(showDateText);
        hiddenTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the check box here since it handles its own click events.
                mShowDateCheckBox.setChecked(!mShowDateCheckBox.isChecked());
                switchChanged();
            }
        });

        // This switch reuses the widget_hidden view, but here checked means the date is shown.
        mShowDateCheckBox = (SwitchCompat) rootView.findViewById(R.id.widget_hidden);
        mShowDateCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already flipped itself by the time this listener runs.
                switchChanged();
            }
        });

        // Fills the views early when onAttach has already supplied the configuration.
        if (mConf != null) {
            mConfigListener.configurationUpdated();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mConf = mActivity.getConfiguration();
        mConfigListener.configurationUpdated();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for updates while started, then syncs so that changes made while stopped are
        // shown.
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

    /**
     * Writes a new BasicConfig whose hidden flag is the inverse of the switch, keeping the current
     * middle widget type. For example, checked (show) gives hidden false. The previous config
     * object is replaced rather than modified.
     */
    private void switchChanged() {
        boolean show = mShowDateCheckBox.isChecked();
        WidgetConfig widgetConfig = new WidgetConfig.BasicConfig(!show);
        mConf.setWidgetMiddle(mConf.getWidgetTypeMiddle(), widgetConfig);
    }

    private final AbstractConfiguration.ConfigurationListener mConfigListener =
            new AbstractConfiguration.ConfigurationListener() {
                @Override
                public void configurationUpdated() {
                    // Selects the child whose tag equals the background's constant name, matching
                    // the valueOf lookup in the click handler.
                    mBgColorLayout.selectChild(mConf.getBackground().name());
                    WidgetConfig widgetConfig = mConf.getWidgetConfigMiddle();
                    // Inverse of the stored flag: a widget stored as not hidden turns the switch
                    // on.
                    mShowDateCheckBox.setChecked(!widgetConfig.isHidden());
                }

                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    // Not used here
                }
            };

}
