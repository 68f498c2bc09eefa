/*
 * Wear watch face service whose engine keeps a SonyAbstractConf connected while receivers are
 * registered, and rebuilds the watch view whenever the scene is created or the configuration
 * changes. The engine registers itself as a configuration listener when it is constructed and
 * unregisters in onDestroy. Each rebuild destroys any previous view, applies a fixed
 * WatchFaceStyle and builds a SonyAbstractWatchView from a fresh SonyAbstractConfMapper. If the
 * configuration is not connected when the scene is created, a BlankWatchView is shown until
 * configurationUpdated rebuilds the face.
 */
package com.velnenor.wearable.watchface2.sonyabstract;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.sonyabstract.SonyAbstractConf;
import com.velnenor.wearable.configuration.watchfaces.sonyabstract.SonyAbstractWatchView;
import com.velnenor.wearable.watchfacefwk.BlankWatchView;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.SonyWatchFaceService;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

public class SonyAbstractWatchFaceService extends SonyWatchFaceService {

    private static final boolean DEBUG = false;
    /**
     * Tag passed to the WDLClientImpl that each engine creates.
     */
    private static final String TAG = SonyAbstractWatchFaceService.class.getSimpleName();

    public SonyAbstractWatchFaceService() {
    }

    @Override
    public WatchFaceService.Engine onCreateEngine() {
        // Each call builds a separate engine with its own configuration and WDL client.
        return new SonyAbstractWatchFaceService.Engine();
    }

    public class Engine extends SonyWatchFaceService.Engine {

        /**
         * Single configuration object read both by listener callbacks and by every rebuild of the
         * watch view.
         */
        private final SonyAbstractConf mConfiguration;

        public Engine() {
            WDLClient wdlClient = new WDLClientImpl(SonyAbstractWatchFaceService.this, TAG);
            mConfiguration = new SonyAbstractConf(SonyAbstractWatchFaceService.this, wdlClient);
            // Registering here means updates can arrive before any scene exists;
            // configurationUpdated copes with that through its null-scene check.
            mConfiguration.registerListener(this);
        }

        @Override
        public void onDestroy() {
            // Stops configuration callbacks before the base engine is torn down.
            mConfiguration.unregisterListener(this);
            super.onDestroy();
        }

        @Override
        public void refreshConfiguration() {
            mConfiguration.refresh();
        }

        @Override
        protected void onSceneCreated(Scene scene, int width, int height) {
            super.onSceneCreated(scene, width, height);

            // Builds the real face only when connected; otherwise a blank view stands in until a
            // later configurationUpdated rebuilds over it.
            if (mConfiguration.isConnected()) {
                // Passing null as the current view means no earlier view is destroyed on this
                // path.
                setWatchView(recreateWatchFace(SonyAbstractWatchFaceService.this, scene,
                        mConfiguration, null, getClockwork(), isInAmbientMode(), isVisible()));
            } else {
                setWatchView(new BlankWatchView(scene));
            }
        }

        @Override
        public void configurationUpdated() {
            super.configurationUpdated();
            // Updates that arrive after destruction are ignored, so no view is built for a dead
            // engine.
            if (!isDestroyed()) {
                Scene scene = getScene();
                // Before onSceneCreated has run there is no scene, so the update is skipped;
                // onSceneCreated then builds the view itself.
                if (scene != null) {
                    setWatchView(recreateWatchFace(SonyAbstractWatchFaceService.this, scene,
                            mConfiguration, getWatchView(), getClockwork(), isInAmbientMode(),
                            isVisible()));
                }
            }
        }

        @Override
        public void onRegisterReceivers() {
            // The configuration connection follows receiver registration: connect here, disconnect
            // in onUnregisterReceivers.
            mConfiguration.connectAsync();
        }

        @Override
        public void onUnregisterReceivers() {
            mConfiguration.disconnectAsync();
        }

        private SonyAbstractWatchView recreateWatchFace(Context context, Scene scene,
                SonyAbstractConf config, WatchView currentWatchView, Clockwork clockwork,
                boolean isInAmbientMode, boolean isVisible) {
            // The old view is destroyed before its replacement is built, so two views never stay
            // live together.
            if (currentWatchView != null) {
                currentWatchView.destroy();
            }

            // The style is rebuilt and applied on every recreation: system time hidden, status bar
            // and hotword indicator centred at the top and protected.
            WatchFaceStyle style = new WatchFaceStyle.Builder(SonyAbstractWatchFaceService.this)
                    .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_VISIBLE)
                    .setBackgroundVisibility(
                            WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setHotwordIndicatorGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP)
                    .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT)
                    .setShowSystemUiTime(false)
                    .setStatusBarGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP)
                    .setViewProtectionMode(
                            WatchFaceStyle.PROTECT_HOTWORD_INDICATOR |
                                    WatchFaceStyle.PROTECT_STATUS_BAR)
                    .build();
            setWatchFaceStyle(style);

            BitmapFactory.Options renderOptions = ColorUtils.getRenderOptions(context);
            // A new mapper per rebuild reads the configuration's current values, and its font map
            // starts empty each time.
            SonyAbstractConfMapper mapper = new SonyAbstractConfMapper(context, config, clockwork);
            // The mapper supplies fonts, normal and ambient backgrounds, colours and the middle
            // widget; create takes the current ambient and visibility states.
            return new SonyAbstractWatchView.Builder(scene, mapper.getWatchFaceFontsSpecs(),
                    clockwork)
                    .setBgImageResId(mapper.getBackgroundResId())
                    .setBgImageAmbientResId(mapper.getBackgroundAmbientResId())
                    .setColorSet(mapper.getColorSet())
                    .setWidget(mapper.getMiddleWidget())
                    .create(isInAmbientMode, isVisible, renderOptions);
        }
    }
}
