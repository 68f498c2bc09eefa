/*
 * Keeps three selection rows (background, style and digit style) in step with the ActiveConf owned
 * by the host activity, in both directions. A click on a row parses the chosen child's tag as an
 * enum name and writes it to the configuration. The configuration listener reads every value back,
 * re-selects the matching children and sets the style row's light or dark look. The fragment reads
 * the configuration on attach and again once the activity is created. It listens only between
 * onStart and onStop and drops both references on detach.
 */
package com.velnenor.wearable.watchface2.active;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveConf;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.SelectionLayout;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;

public class ActiveMainMenuFragment extends Fragment {

    private ActiveConf mConf;
    private SelectionLayout mBgColorLayout;
    private SelectionLayout mStyleLayout;
    private SelectionLayout mDigitsStyleLayout;
    private ActiveMobileConfigActivity mActivity;

    /**
     * Used by every lifecycle step below: it is registered with the configuration while the
     * fragment is started, and it is also called directly to push the current values into newly
     * built views. It touches all three layouts, so it must not run before onCreateView has
     * assigned them.
     */
    private final AbstractConfiguration.ConfigurationListener mConfigListener =
            new AbstractConfiguration.ConfigurationListener() {

                @Override
                public void configurationUpdated() {
                    mBgColorLayout.selectChild(mConf.getBackground().name());
                    mStyleLayout.selectChild(mConf.getStyle().name());
                    mDigitsStyleLayout.selectChild(mConf.getDigitStyle().name());


                    // The background decides the style row's primary/secondary look: LIGHT gives
                    // true and DARK gives false. Any other enum constant ends in an AssertionError
                    // instead of a silent fallback.
                    boolean isLight = false;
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
                    mStyleLayout.togglePrimarySecondary(isLight);
                }

                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                }
            };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast also checks that the host is the right activity; a wrong host is rethrown
            // as a ClassCastException with a readable message.
            mActivity = (ActiveMobileConfigActivity) activity;
            mConf = mActivity.getConfiguration();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                         + " must implement ChronographMobileConfigActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.active_fragment_main, container, false);

        mBgColorLayout = (SelectionLayout) rootView.findViewById(R.id.background);
        mBgColorLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View view) {
                // Each child's tag must be the exact name of an ActiveConf.Background constant,
                // because valueOf throws IllegalArgumentException for any other string.
                mConf.setBackground(ActiveConf.Background.valueOf((String) mBgColorLayout.getSelectedTag()));
            }
        });
        mStyleLayout = (SelectionLayout) rootView.findViewById(R.id.style);
        mStyleLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View view) {
                mConf.setStyle(ActiveConf.Style.valueOf((String) mStyleLayout.getSelectedTag()));
            }
        });


        mDigitsStyleLayout = (SelectionLayout) rootView.findViewById(R.id.digit_style);
        mDigitsStyleLayout.setOnChildClickedListener(new SelectionLayout.OnChildClickedListener() {
            @Override
            public void onChildClicked(View view) {
                mConf.setDigitsStyle(ActiveConf.DigitsStyle.valueOf((String) mDigitsStyleLayout.getSelectedTag()));
            }
        });


        // The guard is needed because the listener dereferences mConf; when it is set, the new
        // views show the current choices at once instead of waiting for onStart.
        if (mConf != null) {
            mConfigListener.configurationUpdated();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The configuration is read again because on recreation the host creates its configuration
        // in its own onCreate, so the value read in onAttach can be stale or null.
        mConf = mActivity.getConfiguration();
        mConfigListener.configurationUpdated();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Changes reach the views only while the fragment is started; the direct call picks up
        // anything changed while it was stopped.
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
        // Clearing both references releases the activity; mConf stays unusable until the next
        // onAttach.
        mActivity = null;
        mConf = null;
        super.onDetach();
    }
}
