/*
 * Base activity for watch-face configuration screens. It shows a live preview of the face in a
 * SceneView and rebuilds it whenever the configuration, the ambient toggle or a widget settings
 * result changes. Subclasses supply the layout and the recreateWatchFace factory, and must pass in
 * the configuration through setConfiguration before onStart, because onStart, onStop and
 * onSceneCreated dereference it. A single Clockwork holds the shown time; a ClockworkUpdHandler
 * ticks it once per second between onStart and onStop, and a broadcast receiver updates it on
 * time, time zone and locale changes. Connection failures are routed through GooglePlayError, and
 * a flag saved in instance state keeps a pending resolution from being restarted after recreation.
 */
package com.velnenor.wearable.watchface2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.DataMap;
import com.velnenor.flix.backend.SceneView;
import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.watchface2.utils.WatchFaceConst;
import com.velnenor.wearable.watchfacefwk.BlankWatchView;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Abstract class to be used on main config and classic widget picker config.
 * When creating a new subclass of this, make sure to call {@link AbstractConfigActivity#setConfiguration(AbstractConfiguration)}
 * before calling super.onCreate
 */
public abstract class AbstractConfigActivity<T extends AbstractConfiguration> extends AppCompatActivity implements Scene.LifeCycleListener,
        GooglePlayError.GooglePlayErrorDialogListener,
        AbstractConfiguration.ConfigurationListener,
        View.OnClickListener {
    protected static final boolean DEBUG = false;

    public static final String EXTRA_CONFIG = "com.velnenor.wearable.watchface2.EXTRA_CONFIG";
    protected static final String EXTRA_IN_AMBIENT_MODE = "com.velnenor.wearable.watchface2.EXTRA_IN_AMBIENT_MODE";

    /**
     * Shared time source passed to every preview and to the update handler; the handler holds it
     * only weakly, so this strong reference keeps it reachable while the activity lives.
     */
    private Clockwork mClockwork;

    protected static final String STATE_RESOLVING_ERROR = "resolving_error";
    /**
     * True while a Google Play resolution or error dialog is pending. It blocks new connect
     * attempts in onStart and onConnectionFailed, and is cleared by onActivityResult or
     * onDialogDismissed.
     */
    private boolean mResolvingError;
    /**
     * The preview currently in the scene; it is handed back into recreateWatchFace as oldView on
     * every rebuild.
     */
    private WatchView mWatchView;
    private Scene mScene;

    private T mConfiguration;
    private ClockworkUpdHandler mUpdateTimeHandler;
    private DataMap mConfigDataMap;
    /**
     * When the activity was launched with an EXTRA_CONFIG bundle, onSceneCreated builds the real
     * preview even before the configuration has connected.
     */
    private boolean mConfigFromIntent;

    /**
     * Guards registration so the receiver is registered at most once and unregistered only when
     * registered, since onStart and onStop can run repeatedly.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Whether the preview draws in ambient mode. It is seeded from the launch intent, flipped by
     * the image button, replaced by a widget settings result, and returned to the caller in
     * setReturnResult.
     */
    private boolean mInAmbientMode = false;

    protected abstract int getContentViewResId();

    /**
     * Builds the preview for the given scene and configuration. It is called on scene creation, on
     * each configuration update and after a widget settings result; the returned view becomes
     * mWatchView.
     */
    protected abstract WatchView recreateWatchFace(Context watchFaceContext,
                                                   Scene scene, T configuration,
                                                   WatchView oldView, Clockwork clockwork, boolean inAmbientMode);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContentViewResId());

        // A restored true keeps onStart from calling connectAsync again while the earlier
        // resolution is still pending.
        mResolvingError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.config_app_toolbar);
        setSupportActionBar(toolbar);

        SceneView sceneView = (SceneView) findViewById(R.id.watch_face);
        mScene = sceneView.getScene();
        mScene.addLifeCycleListener(this);
        ImageView changeAmbientModeBtn = (ImageView) findViewById(R.id.imageView);
        changeAmbientModeBtn.setOnClickListener(this);

        boolean is24Hours = android.text.format.DateFormat.is24HourFormat(this);
        // Clockwork is seeded with the current locale, 12/24-hour setting, time and zone; onStart
        // re-reads these because they can change while the activity is stopped.
        mClockwork = new Clockwork(Locale.getDefault(), is24Hours, System.currentTimeMillis(), TimeZone.getDefault());

        Intent intent = getIntent();
        Bundle configBundle = intent.getBundleExtra(EXTRA_CONFIG);
        // A missing extra yields an empty DataMap, so getConfigFromIntent never returns null.
        mConfigDataMap = configBundle != null ? DataMap.fromBundle(configBundle) : new DataMap();
        mConfigFromIntent = configBundle != null;
        // Without the extra, the field keeps its false default.
        mInAmbientMode = intent.getBooleanExtra(EXTRA_IN_AMBIENT_MODE, mInAmbientMode);
        // Weak references let delayed tick messages run without keeping the activity or clock
        // reachable; tick stops rescheduling once either is collected.
        mUpdateTimeHandler = new ClockworkUpdHandler(new WeakReference<Context>(this),
                new WeakReference<>(mClockwork));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Skip connecting while a resolution is in flight; onActivityResult reconnects when it
        // succeeds.
        if (!mResolvingError) {
            mConfiguration.connectAsync();
        }

        registerReceivers();
        // Locale, time format and zone broadcasts are missed while stopped, so they are re-read
        // here before the first tick restarts the once-per-second updates.
        mClockwork.changeLocale(Locale.getDefault());
        boolean is24Hours = android.text.format.DateFormat.is24HourFormat(this);
        mClockwork.updateTimeAndTimeZone(is24Hours, System.currentTimeMillis(), TimeZone.getDefault());
        mUpdateTimeHandler.tick();
    }

    private void registerReceivers() {
        if (!mReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            registerReceiver(mReceiver, intentFilter);
            mReceiverRegistered = true;
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                // A time zone change re-reads the zone together with the time and the 12/24-hour
                // format.
                mClockwork.updateTimeAndTimeZone(android.text.format.DateFormat.is24HourFormat(AbstractConfigActivity.this), System.currentTimeMillis(), TimeZone.getDefault());
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                mClockwork.changeLocale(Locale.getDefault());
            } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                // A manual time change refreshes the configuration before the clock moves to the
                // new time.
                getConfiguration().refresh();
                mClockwork.updateTime(System.currentTimeMillis(), android.text.format.DateFormat.is24HourFormat(AbstractConfigActivity.this));
            }
        }
    };

    @Override
    protected void onStop() {
        // Mirrors onStart: disconnect, drop the receiver and cancel the pending tick, so no
        // updates run while stopped.
        mConfiguration.disconnectAsync();
        unregisterReceivers();
        mUpdateTimeHandler.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Null when setConfiguration was never called.
        if (mConfiguration != null) {
            mConfiguration.unregisterListener(this);
        }

        super.onDestroy();
    }

    private void unregisterReceivers() {
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    @Override
    public void onSceneCreated(Scene scene, int width, int height) {
        // Without an intent-supplied config, the preview is built only once the configuration is
        // connected. Otherwise a BlankWatchView fills the scene until a later configurationUpdated
        // rebuilds it.
        if (mConfigFromIntent || mConfiguration.isConnected()) {
            // Reset cancels the pending tick and ticks at once, so the clock holds the current
            // time before the new view is built.
            mUpdateTimeHandler.reset();
            mWatchView =
                    recreateWatchFace(
                            this,
                            scene,
                            mConfiguration,
                            mWatchView,
                            mClockwork,
                            mInAmbientMode);
        } else {
            mWatchView = new BlankWatchView(scene);
        }
    }

    @Override
    public void onSceneSizeChanged(Scene flixScene, int prevWidth, int prevHeight, int width, int height) {
    }

    @Override
    public void configurationUpdated() {
        // mScene is set in onCreate, so this check only skips rebuilds from updates that arrive
        // before the scene exists.
        if (mScene != null) {
            mUpdateTimeHandler.reset();
            mWatchView = recreateWatchFace(
                    this,
                    mScene,
                    mConfiguration,
                    mWatchView,
                    mClockwork,
                    mInAmbientMode);
        }

        // The companion-app flag is persisted on the first configuration update that finds it
        // unset.
        if (!mConfiguration.isCompanionAppRunOnce()) {
            mConfiguration.persistCompanionAppRunOnce(true);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Ignore failures while a resolution is already showing. handleGooglePlayError returns
        // false only when starting the resolution intent throws, and then a new connect is tried
        // at once.
        if (!mResolvingError) {
            mResolvingError = GooglePlayError.handleGooglePlayError(this, result);
            if (!mResolvingError) {
                mConfiguration.connectAsync();
            }
        }
    }

    @Override
    public void onDialogDismissed() {
        // Dismissing the Play services error dialog closes the whole configuration screen.
        mResolvingError = false;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GooglePlayError.REQUEST_RESOLVE_ERROR) {
            mResolvingError = false;
            if (resultCode == Activity.RESULT_OK) {
                // Resolution succeeded: connect unless a connect is already running or done. A
                // cancelled resolution leaves the activity disconnected.
                if (!mConfiguration.isConnecting() && !mConfiguration.isConnected()) {
                    mConfiguration.connectAsync();
                }
            }
        } else if (requestCode == WatchFaceConst.WIDGETS_SETTINGS_REQUEST && data != null) {
            // The widget settings screen reports its ambient state under the same extra key that
            // setReturnResult writes, and the preview is rebuilt to match.
            mInAmbientMode = data.getBooleanExtra(EXTRA_IN_AMBIENT_MODE, false);
            mUpdateTimeHandler.reset();
            mWatchView = recreateWatchFace(
                    this,
                    mScene,
                    mConfiguration,
                    mWatchView,
                    mClockwork,
                    mInAmbientMode);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so it is in place when the activity finishes.
        setReturnResult();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The toolbar's up button returns the same ambient result as the back button.
            case android.R.id.home:
                setReturnResult();
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void setReturnResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_IN_AMBIENT_MODE, isInAmbientMode());
        // Carries the current ambient state back to the launching activity.
        setResult(2, returnIntent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
    }

    /**
     * Must be called once, before onStart; a second call throws, so the registered listener is
     * never replaced.
     */
    protected void setConfiguration(final T configuration) {
        if (mConfiguration != null) {
            throw new IllegalStateException("Can't call setConfiguration multiple times");
        }

        mConfiguration = configuration;
        mConfiguration.registerListener(this);
    }

    public T getConfiguration() {
        return mConfiguration;
    }

    protected DataMap getConfigFromIntent() {
        return mConfigDataMap;
    }

    protected boolean isInAmbientMode() {
        return mInAmbientMode;
    }

    @Override
    public void onClick(View v) {
        // Invert
        mInAmbientMode = !mInAmbientMode;

        // The preview's ambient mode is flipped in place without rebuilding it, then the clock is
        // updated with the current time and format.
        if (mScene != null) {
            mWatchView.onAmbientModeChanged(mInAmbientMode);
            mClockwork.updateTime(System.currentTimeMillis(),
                    DateFormat.is24HourFormat(AbstractConfigActivity.this));
        }
    }
}
