/*
 * Shows the settings of a WatercolorConf, obtained from the host config activity, as a background
 * row, a digit-style row and a date switch, and saves every user change directly into that
 * configuration. The listener's configurationUpdated copies configuration values into the views.
 * It is called after the view is built, after the activity is created, on start, and on every
 * change notice between onStart and onStop. User input flows the other way through the click
 * handlers and switchChanged.
 */
package com.velnenor.wearable.watchface2.watercolor;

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
import com.velnenor.wearable.configuration.watchfaces.watercolor.WatercolorConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.SelectionLayout;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

public class WatercolorMainMenuFragment extends Fragment  {

    private WatercolorMobileConfigActivity mActivity;

    private WatercolorConf mConf;

    private SelectionLayout mBgLayout;

    private SelectionLayout mDigitsLayout;

    private SwitchCompat mShowDateCheckBox;

    /**
     * Registered only while started, and also invoked directly to refresh. It uses setChecked on
     * the switch, which does not trigger the click listener, so refreshing never writes a value
     * back.
     */
    private final AbstractConfiguration.ConfigurationListener mConfigListener =
            new AbstractConfiguration.ConfigurationListener() {

        @Override
        public void configurationUpdated() {
            mBgLayout.selectChild(mConf.getBackground().name());
            mDigitsLayout.selectChild(mConf.getDigitStyle().name());
            WidgetConfig widgetConfig = mConf.getWidgetConfigMiddle();
            // Checked means the date is shown, which is the inverse of the middle widget being
            // hidden.
            mShowDateCheckBox.setChecked(!widgetConfig.isHidden());
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // Ignored
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mActivity = (WatercolorMobileConfigActivity) activity;
            mConf = mActivity.getConfiguration();
        } catch (ClassCastException e) {
            // Rethrown with a message naming the required host class, so any other host activity
            // fails at attach time.
            throw new ClassCastException(activity.toString() +
                    " must implement WatercolorMobileConfigActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Resources res = getResources();
        View rootView = inflater.inflate(R.layout.watercolor_fragment_main, container, false);

        mBgLayout = (SelectionLayout) rootView.findViewById(R.id.background);

        // Tags on the children must match WatercolorConf.Background constant names exactly.
        // valueOf throws IllegalArgumentException for any other tag, and configurationUpdated
        // selects children by the same names.
        mBgLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {

            @Override
            public void onChildClicked(View view) {
                mConf.setBackground(WatercolorConf.Background.valueOf(
                        (String) mBgLayout.getSelectedTag()));
            }
        });

        mDigitsLayout = (SelectionLayout) rootView.findViewById(R.id.style);

        mDigitsLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {

            @Override
            public void onChildClicked(View view) {
                mConf.setDigitsStyle(WatercolorConf.DigitsStyle.valueOf((String)
                        mDigitsLayout.getSelectedTag()));
            }
        });

        TextView hiddenTextView = (TextView) rootView.findViewById(R.id.widget_hidden_text);
        hiddenTextView.setText(res.getString(R.string.show_date));

        // The label toggles the switch itself and then saves, so tapping either control has the
        // same effect.
        hiddenTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShowDateCheckBox.setChecked(!mShowDateCheckBox.isChecked());
                switchChanged();
            }
        });

        mShowDateCheckBox = (SwitchCompat) rootView.findViewById(R.id.widget_hidden);
        // Only user clicks save, not programmatic setChecked calls. The switch has already flipped
        // when onClick runs, so switchChanged sees the new state.
        mShowDateCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchChanged();
            }
        });

        // Null when the activity is being recreated, since the fragment is restored inside the
        // activity's super.onCreate, before setConfiguration. onActivityCreated performs the
        // refresh once the configuration is set.
        if (mConf != null) {
            mConfigListener.configurationUpdated();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetched again because onAttach may have cached null.
        mConf = mActivity.getConfiguration();
        mConfigListener.configurationUpdated();
    }

    @Override
    public void onStart() {
        super.onStart();
        mConf.registerListener(mConfigListener);
        // Brings the views up to date with changes made while not listening.
        mConfigListener.configurationUpdated();
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop so no updates reach the views after stopping.
        mConf.unregisterListener(mConfigListener);
        super.onStop();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        mConf = null;
        super.onDetach();
    }

    private void switchChanged() {
        boolean show = mShowDateCheckBox.isChecked();

        // The middle widget type is kept and only its config replaced. The switch value is negated
        // to match the negated isHidden read in configurationUpdated, so switch off gives show
        // false and BasicConfig(true).
        WidgetConfig widgetConfig = new WidgetConfig.BasicConfig(!show);
        mConf.setWidgetMiddle(mConf.getWidgetTypeMiddle(), widgetConfig);
    }

}
