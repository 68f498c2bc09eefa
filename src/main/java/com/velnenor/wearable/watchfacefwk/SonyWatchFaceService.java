/*
 * Drives a watch face's clock for the Flix library: each Engine keeps a Clockwork in step with
 * system time, time zone and locale, and passes mode and peek card changes on to its WatchView.
 * While the face is visible and not ambient, UpdateHandler ticks the Clockwork once per second,
 * aligned to whole seconds; in ambient mode onTimeTick does this instead. Receivers for time, time
 * zone and locale broadcasts are registered only while the face is visible, and each resyncs the
 * Clockwork when it fires. Subclasses supply their own receivers and configuration refresh through
 * the abstract hooks.
 */
package com.velnenor.wearable.watchfacefwk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.wearable.FlixWatchFaceService;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Watch face service using the Flix library.
 */
public abstract class SonyWatchFaceService extends FlixWatchFaceService {

    private static final String TAG = SonyWatchFaceService.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Marks "no card": hasCard treats a peek card rect equal to this one, or null, as absent.
     */
    private static final Rect EMPTY_RECT = new Rect(0, 0, 0, 0);

    /**
     * Handler updating the time periodically in interactive mode.
     */
    private static class UpdateHandler extends Handler {

        /**
         * Held weakly so queued delayed messages do not keep a discarded Engine alive; once the
         * Engine is collected, tick does nothing and the chain of messages ends.
         */
        private final WeakReference<Engine> mEngine;

        private UpdateHandler(WeakReference<Engine> engine) {
            mEngine = engine;
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == Engine.MSG_UPDATE_TIME) {
                tick();
            }
        }

        public void tick() {
            Engine engine = mEngine.get();
            if (engine != null) {
                long timeMs = System.currentTimeMillis();
                engine.tick();
                if (engine.shouldTimerBeRunning()) {
                    // The delay runs to the next whole second, measured from the time read before
                    // engine.tick() ran: at timeMs 12,345 it is 1000 - 345 = 655 ms, so the next
                    // tick fires at 13,000.
                    long delayMs = Engine.INTERACTIVE_UPDATE_RATE_MS
                            - (timeMs % Engine.INTERACTIVE_UPDATE_RATE_MS);
                    sendEmptyMessageDelayed(Engine.MSG_UPDATE_TIME, delayMs);
                }
            }
        }

        public void stop() {
            removeMessages(Engine.MSG_UPDATE_TIME);
        }

        /**
         * Clearing pending messages before ticking keeps a single self-rescheduling chain, where
         * tick alone would start a second one beside it. The Clockwork is ticked at once even when
         * no next tick gets scheduled.
         */
        public void reset() {
            stop();
            tick();
        }
    }

    /**
     * Base engine for {@link SonyWatchFaceService}.
     */
    public abstract class Engine extends FlixWatchFaceService.Engine
            implements AbstractConfiguration.ConfigurationListener {

        /**
         * Rate at which the time will be updated in ms, used in interactive
         * mode.
         */
        private static final long INTERACTIVE_UPDATE_RATE_MS = DateUtils.SECOND_IN_MILLIS;

        /**
         * Message id for handling updating time in interactive mode.
         */
        private static final int MSG_UPDATE_TIME = 0;

        /**
         * Clockwork, used for keeping track of time in the system.
         */
        private final Clockwork mClockwork;

        /**
         * WatchView keeping the UI actions.
         */
        private WatchView mWatchView;

        /**
         * Running in Active/Interactive mode indicator
         */
        private boolean mActiveMode;

        /**
         * Scene for keeping track of the main Flix scene.
         */
        private Scene mScene = null;

        /**
         * Handler keeping time on track in interactive mode.
         */
        private final UpdateHandler mUpdateTimeHandler;

        /**
         * Indicating if receiver is registered.
         */
        private boolean mReceiverRegistered = false;

        /**
         * Contains the peek card's boundaries.
         */
        private Rect mCardRect = null;

        /**
         * Receiving intents that has effect on time.
         */
        private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each action resyncs a different part of the Clockwork: a zone change updates
                // both time and zone, a locale change only the locale, and a manual time change
                // first lets the subclass refresh its configuration, then updates the time.
                String action = intent.getAction();
                if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    mClockwork.updateTimeAndTimeZone(
                            android.text.format.DateFormat.is24HourFormat(
                                    SonyWatchFaceService.this),
                            System.currentTimeMillis(), TimeZone.getDefault());
                } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                    mClockwork.changeLocale(Locale.getDefault());
                } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                    refreshConfiguration();
                    mClockwork.updateTime(System.currentTimeMillis(),
                            android.text.format.DateFormat.is24HourFormat(
                                    SonyWatchFaceService.this));
                }
            }
        };

        public Engine() {
            // Create a default clockwork.
            boolean is24h = android.text.format.DateFormat.is24HourFormat(
                    SonyWatchFaceService.this);
            // Built from the current locale, 24-hour setting, time and zone, so it holds valid
            // values before the first tick or visibility change.
            mClockwork = new Clockwork(Locale.getDefault(),
                    is24h, System.currentTimeMillis(), TimeZone.getDefault());

            mUpdateTimeHandler = new UpdateHandler(new WeakReference<Engine>(Engine.this));
        }

        /**
         * Overrides must call this, so that a configuration change restarts the tick chain with
         * the current time.
         */
        @CallSuper
        @Override
        public void configurationUpdated() {
            // Reset the timer once a scene exists.
            if (mScene != null) {
                mUpdateTimeHandler.reset();
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // Connection failures are ignored.
        }

        public void setWatchView(WatchView watchView) {
            // State passes from the outgoing view to the incoming one; with no previous view, the
            // new view is given null.
            Bundle state = null;
            if (mWatchView != null) {
                state = mWatchView.getState();
            }
            mWatchView = watchView;
            if (mWatchView != null) {
                watchView.setState(state);
                // Replays the last known peek card bounds so the new view starts with the current
                // card state; a null view (cleared) gets none.
                onPeekCardPositionUpdate(mCardRect);
            }
        }

        public WatchView getWatchView() {
            return mWatchView;
        }

        public Scene getScene() {
            return mScene;
        }

        public Clockwork getClockwork() {
            return mClockwork;
        }

        @Override
        protected void onSceneCreated(Scene scene, int width, int height) {
            // Once the scene is stored, configurationUpdated may touch the timer; reset then
            // starts the per-second chain if the face is visible and interactive.
            mScene = scene;
            mUpdateTimeHandler.reset();
        }

        @Override
        protected void onSceneChanged(Scene scene, int prevWidth, int prevHeight, int width, int height) {
            Log.w(TAG, "onSceneRecreated was called this shouldn't happen");
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // Broadcasts sent while unregistered are not replayed, so locale, time and zone
                // are read directly right after registering.
                registerReceivers();
                // Sync locale and time.
                mClockwork.changeLocale(Locale.getDefault());
                mClockwork.updateTimeAndTimeZone(android.text.format.DateFormat.is24HourFormat(
                                SonyWatchFaceService.this),
                        System.currentTimeMillis(), TimeZone.getDefault());
            } else {
                unregisterReceivers();
            }

            // Runs on both branches: becoming visible may start the per-second timer and becoming
            // hidden stops it, after which the WatchView learns whether active mode flipped.
            updateTimer();
            notifyActiveMode();
        }

        /**
         * Skeleton method for functionality to be called when registering
         * receivers.
         */
        public abstract void onRegisterReceivers();

        /**
         * Skeleton method for functionality to be called when unregistering
         * receivers.
         */
        public abstract void onUnregisterReceivers();

        /**
         * Skeleton method for functionality to be called when configuration is
         * refreshed.
         */
        public abstract void refreshConfiguration();

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // In interactive mode the per-second handler already ticks, so the minute tick updates
            // the Clockwork only in ambient mode.
            if (isInAmbientMode()) {
                tick();
            }
        }

        /**
         * Update the mClockwork to sync with system time system.
         */
        public void tick() {
            mClockwork.updateTime(System.currentTimeMillis(),
                    android.text.format.DateFormat.is24HourFormat(SonyWatchFaceService.this));
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            mWatchView.onAmbientModeChanged(inAmbientMode);
            updateTimer();
            notifyActiveMode();
        }

        /**
         * Active mode mirrors shouldTimerBeRunning, and the WatchView is told only when it flips.
         * mActiveMode starts false, so the first visible interactive state reports true, while a
         * hidden or ambient start reports nothing.
         */
        private void notifyActiveMode() {
            final boolean timeShouldRun = shouldTimerBeRunning();
            if (mActiveMode != timeShouldRun) {
                mActiveMode = timeShouldRun;
                mWatchView.onActiveModeChanged(mActiveMode);
            }
        }

        @Override
        public void onPeekCardPositionUpdate(Rect rect) {
            super.onPeekCardPositionUpdate(rect);
            // Saved so setWatchView can replay the latest bounds to a view attached later.
            mCardRect = rect;
            mWatchView.onCardChanged(hasCard(rect), rect);
        }

        @Override
        public void onDestroy() {
            // Cancels any queued tick so the handler stops rescheduling once the engine is gone.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            unregisterReceivers();
            if (mWatchView != null) {
                mWatchView.destroy();
                mWatchView = null;
            }
            super.onDestroy();
        }

        private void registerReceivers() {
            // The flag makes repeated visible notifications register only once.
            if (!mReceiverRegistered) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
                filter.addAction(Intent.ACTION_LOCALE_CHANGED);
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                SonyWatchFaceService.this.registerReceiver(mReceiver, filter);
                onRegisterReceivers();
                mReceiverRegistered = true;
            }
        }

        private void unregisterReceivers() {
            // Only undoes what registerReceivers did, since Context.unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered. The WatchView's own
            // receivers are released here too.
            if (mReceiverRegistered) {
                SonyWatchFaceService.this.unregisterReceiver(mReceiver);
                onUnregisterReceivers();
                mWatchView.unregisterReceivers();
                mReceiverRegistered = false;
            }
        }

        private void updateTimer() {
            // Removing pending messages first leaves at most one tick chain; if the timer should
            // run, tick updates the Clockwork at once and schedules the next whole second.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.tick();
            }
        }

        private boolean shouldTimerBeRunning() {
            // Per-second updates run only while the face is on screen and interactive; in ambient
            // mode onTimeTick takes over.
            return isVisible() && !isInAmbientMode();
        }

        public boolean hasCard(Rect rect) {
            // Rect.equals compares all four edges, so only null or exactly Rect(0, 0, 0, 0) means
            // no card; a zero-height rect such as Rect(0, 300, 320, 300) still counts as a card.
            return rect != null && !rect.equals(EMPTY_RECT);
        }
    }
}
