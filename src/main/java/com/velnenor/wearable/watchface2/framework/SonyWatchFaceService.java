/*
 * Keeps a Clockwork time model current for a watch face and drives a one-second tick while the
 * face is visible and interactive. Receivers for time zone, locale and time changes are registered
 * when the face becomes visible and unregistered when it is hidden or destroyed. In ambient mode
 * the system's minute tick updates the time instead. UpdateHandler holds the engine weakly and
 * reschedules itself to the next whole second for as long as shouldTimerBeRunning holds.
 * setWatchView must be called before the visibility, ambient, card or unregister callbacks,
 * because they dereference the WatchView without a null check.
 */
package com.velnenor.wearable.watchface2.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.wearable.FlixWatchFaceService;
import com.velnenor.wearable.configuration.AbstractConfiguration;
import com.velnenor.wearable.configuration.watchfaces.framework.Clockwork;
import com.velnenor.wearable.configuration.watchfaces.framework.WatchView;
import com.velnenor.wearable.configuration.watchfaces.utils.WatchFaceUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base class for Sony watch faces that ticks once per second while the watch is in
 * interactive mode.
 */
public abstract class SonyWatchFaceService extends FlixWatchFaceService {

    private static final boolean DEBUG = false;

    private static final String TAG = SonyWatchFaceService.class.getSimpleName();

    public abstract class Engine extends FlixWatchFaceService.Engine
            implements AbstractConfiguration.ConfigurationListener {
        /**
         * Tick period, and also the divisor UpdateHandler uses to line each tick up with a
         * whole-second boundary.
         */
        private static final long INTERACTIVE_UPDATE_RATE_MS = 1000;

        private static final int MSG_UPDATE_TIME = 0;

        private final Clockwork mClockwork;

        private final UpdateHandler mUpdateTimeHandler;

        private Scene mScene = null;

        /**
         * Guards registerReceivers and unregisterReceivers so each runs at most once per visible
         * period; Android throws if an unregistered receiver is unregistered.
         */
        private boolean mReceiverRegistered = false;

        private WatchView mWatchView;

        /**
         * Last active state reported to the WatchView. It starts false, and notifyActiveMode calls
         * the WatchView only when this value flips.
         */
        private boolean mActiveMode;

        /**
         * Handles time zone, time and locale updates to keep the Clockwork object up-to-date.
         */
        private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    // The 24-hour setting is read again here because it may have changed along
                    // with the zone.
                    mClockwork.updateTimeAndTimeZone(DateFormat.is24HourFormat(SonyWatchFaceService.this),
                            System.currentTimeMillis(), TimeZone.getDefault());
                } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                    mClockwork.changeLocale(Locale.getDefault());
                } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                    mClockwork.updateTime(System.currentTimeMillis(), DateFormat.is24HourFormat(SonyWatchFaceService.this));
                }
            }
        };

        public Engine() {
            super();

            boolean is24HourFormat = DateFormat.is24HourFormat(SonyWatchFaceService.this);

            // Set time and time zone when service created
            mClockwork = new Clockwork(Locale.getDefault(), is24HourFormat,
                    System.currentTimeMillis(), TimeZone.getDefault());

            // A weak reference, so that delayed messages still queued on the handler do not keep a
            // destroyed engine alive.
            mUpdateTimeHandler = new UpdateHandler(new WeakReference<>(this));
        }

        @Override
        public void configurationUpdated() {
            // Before onSceneCreated there is nothing to tick for, so a configuration change only
            // restarts the tick chain once a scene exists.
            if (mScene != null) {
                mUpdateTimeHandler.reset();
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // do nothing;
        }

        public void setWatchView(WatchView watchView) {
            mWatchView = watchView;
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
        protected void onSceneCreated(Scene scene, int surfaceWidth, int surfaceHeight) {
            mScene = scene;
            // Ticks at once; the next tick is scheduled only if the face is visible and
            // interactive.
            mUpdateTimeHandler.reset();
        }

        @Override
        protected void onSceneChanged(Scene scene, int oldWidth, int oldHeight, int newWidth,
                int newHeight) {

            // Should never happen at the moment
            Log.w(TAG, "onSceneRecreated was called this shouldn't happen");
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            // Receivers are held only while visible; any changes missed while hidden are caught up
            // by the explicit locale and time refresh below.
            if (visible) {
                // Listen for time zone, locale and time changes
                registerReceivers();
                // Update locale, maybe the locale changed while not visible.
                mClockwork.changeLocale(Locale.getDefault());

                // Update time
                mClockwork.updateTimeAndTimeZone(DateFormat.is24HourFormat(SonyWatchFaceService.this),
                        System.currentTimeMillis(), TimeZone.getDefault());
            } else {
                unregisterReceivers();
            }

            // Runs after the Clockwork refresh, so the first tick of a new visible period uses the
            // refreshed time zone and locale.
            updateTimer();

            notifyActiveMode();
        }

        /**
         * Called every minute when the watch is in ambient mode.
         */
        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // In interactive mode the per-second handler already updates the time, so the minute
            // tick is only used in ambient mode.
            if (isInAmbientMode()) {
                tick();
            }
        }

        public void tick() {
            mClockwork.updateTime(System.currentTimeMillis(),DateFormat.is24HourFormat(SonyWatchFaceService.this));
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            if (DEBUG) {
                Log.w(TAG, "onAmbientModeChanged: "+inAmbientMode);
            }

            super.onAmbientModeChanged(inAmbientMode);

            // The WatchView learns of the ambient change before the timer and active state are
            // recomputed.
            mWatchView.onAmbientModeChanged(inAmbientMode);

            updateTimer();

            notifyActiveMode();
        }

        private void notifyActiveMode() {
            // Active means visible and not ambient, which is the same condition that keeps the
            // per-second timer running.
            boolean timeShouldRun = shouldTimerBeRunning();
            if (mActiveMode != timeShouldRun) {
                mActiveMode = timeShouldRun;
                mWatchView.onActiveModeChanged(mActiveMode);
            }
        }

        @Override
        public void onPeekCardPositionUpdate(Rect bounds) {
            super.onPeekCardPositionUpdate(bounds);
            // WatchFaceUtils.hasCard turns the peek card bounds into a flag; the bounds themselves
            // are passed along too.
            mWatchView.onCardChanged(WatchFaceUtils.hasCard(bounds), bounds);
        }

        @Override
        public void onDestroy() {
            // Drops any queued tick so the handler does not call into the engine after it is
            // destroyed.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            unregisterReceivers();

            super.onDestroy();
        }

        private void registerReceivers() {
            if (!mReceiverRegistered) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
                filter.addAction(Intent.ACTION_LOCALE_CHANGED);
                filter.addAction(Intent.ACTION_TIME_CHANGED);

                registerReceiver(mReceiver, filter);

                // Subclass hook, called only when the base receiver is newly registered, never on
                // repeated visible calls.
                onRegisterReceivers();
                mReceiverRegistered = true;
            }
        }

        public abstract void onRegisterReceivers();

        private void unregisterReceivers() {
            if (mReceiverRegistered) {
                unregisterReceiver(mReceiver);

                onUnregisterReceivers();

                // The WatchView is also told to unregister its receivers, but only when the base
                // receiver was registered.
                mWatchView.unregisterReceivers();

                mReceiverRegistered = false;
            }
        }

        public abstract void onUnregisterReceivers();

        private void updateTimer() {
            // Reset the timer and make sure we dont have any pending messages
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                // Ticks synchronously, then schedules the follow-up through the handler.
                mUpdateTimeHandler.tick();
            }
        }

        /**
         * Returns whether the {@link android.os.Handler} timer should be running. The timer should only run when we are
         * visible and in interactive mode.
         */
        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }

    }

    /**
     * Ticks the engine and schedules the next tick at the start of the next second while the
     * timer should be running.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<Engine> mEngine;

        private UpdateHandler(WeakReference<Engine> engine) {
            mEngine = engine;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Only MSG_UPDATE_TIME is handled; any other message is ignored.
                case Engine.MSG_UPDATE_TIME:
                    tick();
                    break;
            }
        }

        public void tick() {
            Engine engine = mEngine.get();
            // Once the engine has been collected, nothing is rescheduled and the chain ends.
            if (engine != null) {
                // The time is read before engine.tick, so the delay is based on when this tick
                // started.
                long timeMs = System.currentTimeMillis();
                engine.tick();
                if (engine.shouldTimerBeRunning()) {
                    // Aligns to the next second: for timeMs ending in 250 ms, the delay is 1000 -
                    // 250 = 750 ms. When timeMs falls exactly on a second boundary, the remainder
                    // is 0 and the delay is a full 1000 ms.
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
         * Removes any pending message before ticking so that restarting never leaves two chains
         * running.
         */
        public void reset() {
            stop();
            tick();
        }
    }
}
