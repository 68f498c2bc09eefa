/*
 * Runs the Active watch face: each engine owns a WDL client and an ActiveConf built on it, listens
 * to that configuration, and rebuilds the whole watch view whenever the scene is created or the
 * configuration changes. The client connects when the engine registers receivers and disconnects
 * when it unregisters them. recreateWatchFace destroys any previous view, applies a system UI
 * style chosen from the background setting, and assembles a new ActiveWatchView from a fresh
 * ActiveConfMapper. If there is no connection when the scene is created, a blank view is shown
 * until a configuration update triggers a rebuild.
 */
package com.velnenor.wearable.watchface2.active;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveConf;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveWatchView;
import com.velnenor.wearable.watchfacefwk.BlankWatchView;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.SonyWatchFaceService;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

/**
 * Entry point for the Active watch face project. This class is the entry point of the watch face. It can be considered
 * the main class.
 */
public class ActiveWatchFaceService extends SonyWatchFaceService {

    private static final boolean DEBUG = false;
    private static final String TAG = ActiveWatchFaceService.class.getSimpleName();

    @Override
    public WatchFaceService.Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends SonyWatchFaceService.Engine {

        private final WDLClient mWDLClient;
        private final ActiveConf mConfiguration;

        public Engine() {
            super();

            mWDLClient = new WDLClientImpl(ActiveWatchFaceService.this, TAG);
            mConfiguration = new ActiveConf(ActiveWatchFaceService.this, mWDLClient);
            // Registering the engine as a listener routes configuration changes to
            // configurationUpdated; onDestroy removes it again.
            mConfiguration.registerListener(this);
        }

        @Override
        public void refreshConfiguration() {
            mConfiguration.refresh();
        }

        @Override
        protected void onSceneCreated(Scene scene, int width, int height) {
            super.onSceneCreated(scene, width, height);

            // No view exists yet, so null is passed as the current view and nothing is destroyed.
            if (mConfiguration.isConnected()) {
                setWatchView(recreateWatchFace(
                        ActiveWatchFaceService.this, scene, mConfiguration, null, getClockwork(), isInAmbientMode(), isVisible()));
            } else {
                // Not connected to the phone, show a blank screen
                setWatchView(new BlankWatchView(scene));
            }
        }

        @Override
        public void configurationUpdated() {
            super.configurationUpdated();

            // An update can arrive after the engine is gone or before a scene exists; in both
            // cases nothing is built, and a scene created later still gets its view from
            // onSceneCreated. Passing the current view lets recreateWatchFace destroy it before
            // replacing it.
            if (!isDestroyed()) {
                Scene scene = getScene();
                if (scene != null) {
                    setWatchView(recreateWatchFace(
                            ActiveWatchFaceService.this, scene, mConfiguration, getWatchView(), getClockwork(), isInAmbientMode(), isVisible()));
                }
            }
        }

        @Override
        public void onRegisterReceivers() {
            mWDLClient.connectAsync();
        }

        @Override
        public void onUnregisterReceivers() {
            mWDLClient.disconnectAsync();
        }

        @Override
        public void onDestroy() {
            // Removing the listener first stops later configuration updates from calling back into
            // this engine.
            mConfiguration.unregisterListener(this);
            super.onDestroy();
        }

        private ActiveWatchView recreateWatchFace(Context context,
                                                  Scene scene,
                                                  ActiveConf conf,
                                                  WatchView currentView,
                                                  Clockwork clockwork,
                                                  boolean inAmbientMode,
                                                  boolean isVisible) {
            // The old view is released before a new one is built on the same scene.
            if (currentView != null) {
                currentView.destroy();
            }

            int viewProtectionMode;
            // The background is read from mConfiguration rather than conf, but both call sites
            // pass mConfiguration, so the two agree. DARK uses 0, meaning no protection. LIGHT ORs
            // the hotword indicator and status bar protection flags so the system protects those
            // indicators against the light image. Any other value throws an AssertionError.
            switch (mConfiguration.getBackground()) {
                case DARK:
                    viewProtectionMode = 0;
                    break;
                case LIGHT:
                    viewProtectionMode = WatchFaceStyle.PROTECT_HOTWORD_INDICATOR | WatchFaceStyle.PROTECT_STATUS_BAR;
                    break;
                default:
                    throw new AssertionError("Unknown background: " + mConfiguration.getBackground());
            }

            // The style is applied on every rebuild, so a background change also updates the
            // system UI protection mode.
            WatchFaceStyle watchFaceStyle = new WatchFaceStyle.Builder(ActiveWatchFaceService.this)
                    .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_VISIBLE)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setCardPeekMode(WatchFaceStyle.CARD_PEEK_MODE_VARIABLE)
                    .setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT)
                    .setShowSystemUiTime(false)
                    .setStatusBarGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setViewProtectionMode(viewProtectionMode)
                    .build();
            setWatchFaceStyle(watchFaceStyle);

            BitmapFactory.Options opts = ColorUtils.getRenderOptions(context);
            // A fresh mapper reads the configuration values as they are at this moment.
            ActiveConfMapper mapper = new ActiveConfMapper(context, conf, clockwork);

            // The ambient and visibility states are passed to create so that the new view starts
            // in the same mode as the engine.
            ActiveWatchView watchView = new ActiveWatchView.Builder(scene, mapper.getWatchFaceFontsSpecs(), clockwork)
                    .setBgImageResId(mapper.getBackgroundResId())
                    .setBgImageAmbientResId(mapper.getBackgroundAmbientResId())
                    .setColorSet(mapper.getColorSet())
                    .setMiddleWidget(mapper.getMiddleWidget())
                    .setLeftWidget(mapper.getLeftWidget())
                    .setRightWidget(mapper.getRightWidget())
                    .create(inAmbientMode, isVisible, opts);

            return watchView;
        }
    }
}
