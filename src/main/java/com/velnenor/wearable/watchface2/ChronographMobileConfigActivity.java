/*
 * Runs the phone-side settings screen for the chronograph watch face, with a live preview drawn
 * into a SceneView and menu or widget-picker fragments swapped in one container. The activity owns
 * the single ChronographConf that the fragments fetch through getConfig. It connects the
 * configuration in onStart and disconnects it in onStop. Each configuration update rebuilds the
 * preview, destroying the previous view first. While started, a Handler advances the Clockwork on
 * whole-second boundaries. Connection failures go through GooglePlayError, and mResolvingError
 * stops reconnect attempts while a resolution is pending; the flag survives recreation.
 */
package com.velnenor.wearable.watchface2;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.flix.backend.SceneView;
import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.AbstractConfiguration;
import com.velnenor.wearable.configuration.ChronographConf;
import com.velnenor.wearable.configuration.WDLClientImpl;
import com.velnenor.wearable.configuration.watchfaces.WatchConst;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographWatchView;
import com.velnenor.wearable.configuration.watchfaces.framework.BlankWatchView;
import com.velnenor.wearable.configuration.watchfaces.framework.Clockwork;
import com.velnenor.wearable.configuration.watchfaces.framework.Hands;
import com.velnenor.wearable.configuration.watchfaces.framework.WatchView;

import java.util.Locale;

public class ChronographMobileConfigActivity extends ActionBarActivity implements
        Scene.LifeCycleListener, GooglePlayError.GooglePlayErrorDialogListener {
    public static final String TAG = ChronographMobileConfigActivity.class
            .getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Tick period for the preview clock; tick uses it both as the interval and as the boundary it
     * aligns to.
     */
    private static final long UPDATE_RATE_MS = 1000L;
    /**
     * Bundle key under which mResolvingError is saved and restored.
     */
    private static final String STATE_RESOLVING_ERROR = "resolving_error";

    private static final int MSG_UPDATE_TIME = 0;

    /**
     * Commit id of the transaction that opened the widget picker from the main menu, or -1 when
     * none is open; onBackPressed uses it to unwind every tab switch at once.
     */
    public int mIntoWidgetsFragmentTransactionId = -1;

    private Clockwork mClockwork;

    private ChronographConf mConf;
    private boolean mResolvingError;
    private WatchView mWatchView;
    private Scene mScene;
    private UpdateHandler mUpdateTimeHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Restoring the flag keeps a recreated activity from calling connectAsync while a
        // resolution dialog or activity from before recreation is still open.
        mResolvingError = savedInstanceState != null
                && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

        mConf = new ChronographConf(this, new WDLClientImpl(this,
                "/watch_face_config/HeroWatchFace", TAG));
        // The listener is registered here, before onStart first connects, so the first update
        // after connecting is not missed.
        mConf.registerListener(mConfigListener);

        SceneView sceneView = (SceneView) findViewById(R.id.watch_face);
        mScene = sceneView.getScene();
        // Registering lets onSceneCreated build the first preview once the scene has a surface.
        mScene.addLifeCycleListener(this);

        boolean formatAs24h = DateFormat.is24HourFormat(this);
        mClockwork = new Clockwork(Locale.getDefault(), formatAs24h);

        // After recreation the fragment manager restores the existing fragments, so adding the
        // menu again would stack a second copy in the container.
        if (savedInstanceState == null) {
            Fragment menuPicker = new MainMenuFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, menuPicker).commit();
        }

        mUpdateTimeHandler = new UpdateHandler();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // While an error is being resolved, connecting waits for onActivityResult, which
        // reconnects on success.
        if (!mResolvingError) {
            mConf.connectAsync();
        }
        // Starts the self-rescheduling update loop; each tick posts the next one.
        mUpdateTimeHandler.tick();
    }

    @Override
    protected void onStop() {
        mConf.disconnectAsync();

        // Dropping the pending message ends the loop; otherwise the clock would keep ticking while
        // the activity is stopped.
        mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);

        super.onStop();
    }

    private AbstractConfiguration.ConfigurationListener mConfigListener = new
            AbstractConfiguration.ConfigurationListener() {

        @Override
        public void configurationUpdated() {
            // The preview is always rebuilt in interactive mode, because ambient is passed as
            // false.
            mWatchView = recreateWatchFace(
                    ChronographMobileConfigActivity.this, mScene, mConf,
                    mWatchView, mClockwork, false);
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            if (!mResolvingError) {
                // The result tells whether a resolution is now under way; if none was started, the
                // connection is retried at once.
                mResolvingError = GooglePlayError.handleGooglePlayError
                        (ChronographMobileConfigActivity.this, result);
                if (!mResolvingError) {
                    mConf.connectAsync();
                }
            }
        }
    };

    public void widgetsClicked(View view) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        Fragment newFragment;
        switch (view.getId()) {
            case R.id.widget_picker_label:
                // The main-menu widgets entry opens whichever small slot comes first in reading
                // order: left in LTR layouts, right in RTL.
                if (getResources().getConfiguration().getLayoutDirection() ==
                        View.LAYOUT_DIRECTION_LTR) {
                    //If LTR widget will appear left first
                    newFragment = WidgetPickerFragment.newInstance(WidgetPickerFragment.LEFT);
                } else {
                    //Otherwise right enters first
                    newFragment = WidgetPickerFragment.newInstance(WidgetPickerFragment.RIGHT);
                }
                transaction.addToBackStack(null);
                transaction.replace(R.id.fragment_container, newFragment);
                // Only this entry point records its id, so Back from any tab returns straight to
                // the main menu.
                mIntoWidgetsFragmentTransactionId = transaction.commit();
                break;
            // The tab labels inside the picker each push one more back-stack entry for the chosen
            // slot.
            case R.id.left_widget_label:
                newFragment = WidgetPickerFragment.newInstance(WidgetPickerFragment.LEFT);
                transaction.addToBackStack(null);
                transaction.replace(R.id.fragment_container, newFragment);
                transaction.commit();
                break;
            case R.id.bottom_widget_label:
                newFragment = WidgetPickerFragment.newInstance(WidgetPickerFragment.BOTTOM);
                transaction.addToBackStack(null);
                transaction.replace(R.id.fragment_container, newFragment);
                transaction.commit();
                break;
            case R.id.right_widget_label:
                newFragment = WidgetPickerFragment.newInstance(WidgetPickerFragment.RIGHT);
                transaction.addToBackStack(null);
                transaction.replace(R.id.fragment_container, newFragment);
                transaction.commit();
                break;
            default:
                // Only the four label ids above are expected to call this click handler.
                throw new AssertionError("Unknown view id: " + view.getId());
        }
    }

    @Override
    public void onBackPressed() {
        if (mIntoWidgetsFragmentTransactionId != -1) {
            // With flags 0, popBackStack removes every entry above the recorded one but keeps that
            // entry; super.onBackPressed then pops it. For example, after opening the picker and
            // switching tabs twice, one press leaves three entries and lands on the menu.
            getSupportFragmentManager().popBackStack(mIntoWidgetsFragmentTransactionId, 0);
            mIntoWidgetsFragmentTransactionId = -1;
        }
        super.onBackPressed();
    }

    public ChronographConf getConfig() {
        return mConf;
    }

    /**
     * Builds a fresh preview for the current configuration. ChronographConfMapper turns the
     * settings into resources, colors, hand builders and widgets, and the returned view replaces
     * the caller's field.
     */
    private static ChronographWatchView recreateWatchFace(Context context,
                                                         Scene scene,
                                                         ChronographConf conf,
                                                         WatchView watchView,
                                                         Clockwork clockwork,
                                                         boolean ambient) {
        if (watchView != null) {
            // The old view is destroyed before the new one is created, so two watch views never
            // share the scene.
            watchView.destroy();
        }

        BitmapFactory.Options renderOptions = WatchConst.getRenderOptions(context);

        ChronographConfMapper mapper = new ChronographConfMapper(context, conf, clockwork);
        Hands hands = new Hands(mapper.getHourHandBuilder(),
                mapper.getMinuteHandBuilder(),
                mapper.getSecondHandBuilder());


        ChronographWatchView newWatchView = new ChronographWatchView.Builder(scene, clockwork, hands)
                .setInAmbientMode(ambient)
                .setBgImageResId(mapper.getBackgroundResId())
                .setBgImageAmbientResId(mapper.getBackgroundAmbientResId())
                .setLogo(mapper.getLogoResId(), mapper.getLogoSize())
                .setTimeMarkers(mapper.getTimeMarkersResId())
                .setColorSet(mapper.getColorSet())
                .setLeftWidget(mapper.getLeftWidget())
                .setRightWidget(mapper.getRightWidget())
                .setBottomWidget(mapper.getBottomWidget())
                .create(renderOptions);
        return newWatchView;
    }

    @Override
    public void onSceneCreated(Scene scene, int w, int h) {
        // Before the configuration connects, a blank view stands in; the first
        // configurationUpdated replaces it with the real preview.
        if (mConf.isConnected()) {
            mWatchView = recreateWatchFace(this, scene,
                    mConf, mWatchView, mClockwork, false);
        } else {
            mWatchView = new BlankWatchView(scene);
        }
    }

    @Override
    public void onSceneSizeChanged(Scene scene, int oldW, int oldH, int w, int h) {

    }

    @Override
    public void onDialogDismissed() {
        // Dismissing the error dialog without resolving the error closes the screen.
        mResolvingError = false;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the resolution request matter here. The flag is cleared whatever the
        // result, but reconnecting happens only on RESULT_OK and only if no connection is already
        // open or in progress.
        if (requestCode == GooglePlayError.REQUEST_RESOLVE_ERROR) {
            mResolvingError = false;
            if (resultCode == RESULT_OK) {
                if (!mConf.isConnecting() &&
                        !mConf.isConnected()) {
                    mConf.connectAsync();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
    }

    /**
     * Update watchface on a delay.
     */
    private class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (message.what == MSG_UPDATE_TIME) {
                tick();
            }
        }

        public void tick() {
            long timeMs = System.currentTimeMillis();
            mClockwork.updateTime(timeMs);

            // Delay to the next whole second: at timeMs ending in 1234, 1234 % 1000 = 234, so the
            // next tick comes 766 ms later, at …2000.
            long delayMs = UPDATE_RATE_MS - (timeMs % UPDATE_RATE_MS);

            sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
        }
    }
}
