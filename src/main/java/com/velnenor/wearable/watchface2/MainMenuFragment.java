/*
 * Shows the main settings menu as five SelectionLayout groups whose child tags are enum constant
 * names. A click writes the chosen constant into the activity's shared ChronographConf. The
 * configuration listener reads every value back to select the matching children and to switch
 * three groups between primary and secondary styling by background. The listener is active only
 * between onStart and onStop, and the references are cleared in onDetach.
 */
package com.velnenor.wearable.watchface2;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.AbstractConfiguration;
import com.velnenor.wearable.configuration.ChronographConf;

public class MainMenuFragment extends Fragment {

    private ChronographMobileConfigActivity mActivity;
    private ChronographConf mConf;
    private SelectionLayout mBgColorLayout;
    private SelectionLayout mStyleLayout;
    private SelectionLayout mTimeMarkersLayout;
    private SelectionLayout mHandsLayout;
    private SelectionLayout mAccentColorLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The fragment works only inside ChronographMobileConfigActivity, because it needs
            // that activity's configuration.
            mActivity = (ChronographMobileConfigActivity) activity;
            mConf = mActivity.getConfig();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ChronographMobileConfigActivity");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_main, container, false);

        mBgColorLayout = (SelectionLayout) v.findViewById(R.id.background);
        mBgColorLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View selectedView) {
                // The selected child's tag must equal a Background constant name exactly; any
                // other string makes valueOf throw IllegalArgumentException.
                mConf.setBackground(ChronographConf.Background.valueOf((String) mBgColorLayout
                        .getSelectedTag()));
            }
        });

        mStyleLayout = (SelectionLayout) v.findViewById(R.id.style);
        mStyleLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View selectedView) {
                mConf.setStyle(ChronographConf.Style.valueOf((String) mStyleLayout
                        .getSelectedTag()));
            }
        });

        mTimeMarkersLayout = (SelectionLayout) v.findViewById(R.id.dials);
        mTimeMarkersLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View selectedView) {
                mConf.setTimeMarkers(ChronographConf.TimeMarkers.valueOf((String)
                        mTimeMarkersLayout.getSelectedTag()));
            }
        });

        mHandsLayout = (SelectionLayout) v.findViewById(R.id.hands);
        mHandsLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View selectedView) {
                mConf.setHands(ChronographConf.Hands.valueOf(
                        (String) mHandsLayout.getSelectedTag()));
            }
        });

        mAccentColorLayout = (SelectionLayout) v
                .findViewById(R.id.accent_color);
        mAccentColorLayout
                .setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
                    @Override
                    public void onChildClicked(View selectedView) {
                        mConf.setAccentColor(ChronographConf.AccentColor.valueOf((String)
                                mAccentColorLayout.getSelectedTag()));
                    }
                });

        // mConf is set in onAttach, so a view created while attached is synced with the stored
        // settings before it is shown.
        if (mConf != null) {
            mConfigListener.configurationUpdated();
        }

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Takes the configuration again once the activity has finished creating, and refreshes the
        // selections.
        mConf = mActivity.getConfig();
        mConfigListener.configurationUpdated();
    }

    @Override
    public void onStart() {
        super.onStart();
        mConf.registerListener(mConfigListener);
        // Changes made while stopped reached no listener, so the UI is resynced at once after
        // registering.
        mConfigListener.configurationUpdated();
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the registration in onStart, so a stopped fragment
        // receives no updates.
        mConf.unregisterListener(mConfigListener);
        super.onStop();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        mConf = null;
        super.onDetach();
    }

    private AbstractConfiguration.ConfigurationListener mConfigListener =
            new AbstractConfiguration.ConfigurationListener() {
        @Override
        public void configurationUpdated() {
            // Selection is by enum name, the same strings the click listeners parse back with
            // valueOf.
            mBgColorLayout.selectChild(mConf.getBackground().name());
            mStyleLayout.selectChild(mConf.getStyle().name());
            mTimeMarkersLayout.selectChild(mConf.getTimeMarkers().name());
            mHandsLayout.selectChild(mConf.getHands().name());
            mAccentColorLayout.selectChild(mConf.getAccentColor().name());

            boolean isLightBg;
            // Only LIGHT and DARK are handled; any other background fails with an AssertionError.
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

            // Only the style, time-marker and hands groups change styling with the background; the
            // background and accent-color groups stay as they are.
            mStyleLayout.togglePrimarySecondary(isLightBg);
            mTimeMarkersLayout.togglePrimarySecondary(isLightBg);
            mHandsLayout.togglePrimarySecondary(isLightBg);

        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
        }
    };
}
