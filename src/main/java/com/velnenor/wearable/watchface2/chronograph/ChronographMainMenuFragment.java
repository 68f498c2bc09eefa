/*
 * Shows five SelectionLayout rows for the chronograph settings and keeps them in step with the
 * activity's ChronographConf in both directions. A click reads the selected child's tag back as an
 * enum constant and writes it into the configuration. The shared listener does the reverse: it
 * selects each row's child by the current enum name and switches three rows between their primary
 * and secondary look to match a light or dark background. The listener is registered only between
 * onStart and onStop.
 */
package com.velnenor.wearable.watchface2.chronograph;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.SelectionLayout;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;

public class ChronographMainMenuFragment extends Fragment {

    private ChronographConf mConf;

    private SelectionLayout mBgColorLayout;
    private SelectionLayout mStyleLayout;
    private SelectionLayout mTimeMarkersLayout;
    private SelectionLayout mHandsLayout;
    private SelectionLayout mAccentColorLayout;

    /**
     * Must run only after onCreateView has found the five layouts, since it dereferences each one.
     * It is called directly from the lifecycle methods and by the configuration while registered.
     */
    private final AbstractConfiguration.ConfigurationListener mConfigListener = new AbstractConfiguration.ConfigurationListener() {
        @Override
        public void configurationUpdated() {
            mBgColorLayout.selectChild(mConf.getBackground().name());
            mStyleLayout.selectChild(mConf.getStyle().name());
            mTimeMarkersLayout.selectChild(mConf.getTimeMarkers().name());
            mHandsLayout.selectChild(mConf.getHands().name());
            mAccentColorLayout.selectChild(mConf.getAccentColor().name());

            final boolean light;
            // Only LIGHT and DARK are mapped, so any other Background constant fails at once with
            // an AssertionError. For example, DARK gives light = false.
            switch (mConf.getBackground()) {
                case LIGHT:
                    light = true;
                    break;
                case DARK:
                    light = false;
                    break;
                default:
                    throw new AssertionError("Unknown background: " + mConf.getBackground());
            }
            // The background and accent-colour rows keep their look, and only these three follow
            // the light flag.
            mStyleLayout.togglePrimarySecondary(light);
            mTimeMarkersLayout.togglePrimarySecondary(light);
            mHandsLayout.togglePrimarySecondary(light);
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
        }
    };

    private ChronographMobileConfigActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be this activity type or a subclass. mConf can still be null here, for
        // instance when the fragment is restored during the activity's super.onCreate before
        // setConfiguration runs.
        try {
            mActivity = (ChronographMobileConfigActivity) activity;
            mConf = mActivity.getConfiguration();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ChronographMobileConfigActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        mBgColorLayout = (SelectionLayout) rootView.findViewById(R.id.background);
        mBgColorLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View v) {
                // The tag must be a String equal to a Background constant name, the same name
                // configurationUpdated selects by. Any other string makes valueOf throw
                // IllegalArgumentException, and a null tag throws NullPointerException. The other
                // four rows keep the same rule for their own enums.
                mConf.setBackground(ChronographConf.Background.valueOf((String) mBgColorLayout.getSelectedTag()));
            }
        });

        mStyleLayout = (SelectionLayout) rootView.findViewById(R.id.style);
        mStyleLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View v) {
                mConf.setStyle(ChronographConf.Style.valueOf((String) mStyleLayout.getSelectedTag()));
            }
        });

        mTimeMarkersLayout = (SelectionLayout) rootView.findViewById(R.id.dials);
        mTimeMarkersLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View v) {
                mConf.setTimeMarkers(ChronographConf.TimeMarkers.valueOf((String) mTimeMarkersLayout.getSelectedTag()));
            }
        });

        mHandsLayout = (SelectionLayout) rootView.findViewById(R.id.hands);
        mHandsLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View v) {
                mConf.setHands(ChronographConf.Hands.valueOf((String) mHandsLayout.getSelectedTag()));
            }
        });

        mAccentColorLayout = (SelectionLayout) rootView.findViewById(R.id.accent_color);
        mAccentColorLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View v) {
                mConf.setAccentColor(ChronographConf.AccentColor.valueOf((String) mAccentColorLayout.getSelectedTag()));
            }
        });

        // This is skipped while no configuration is available yet; onActivityCreated fills in the
        // rows afterwards.
        if (mConf != null) {
            mConfigListener.configurationUpdated();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The configuration is fetched again because the activity's onCreate has finished by now,
        // even where onAttach saw none.
        mConf = mActivity.getConfiguration();
        mConfigListener.configurationUpdated();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is paired with the unregister in onStop, so updates reach the rows only while the
        // fragment is started. The direct call that follows picks up changes made while it was
        // stopped.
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
        // Dropping the references means the fragment keeps nothing of the activity it has left.
        mActivity = null;
        mConf = null;
        super.onDetach();
    }
}
