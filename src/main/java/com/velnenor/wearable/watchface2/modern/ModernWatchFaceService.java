package com.velnenor.wearable.watchface2.modern;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.modern.ModernConf;
import com.velnenor.wearable.configuration.watchfaces.modern.ModernWatchView;
import com.velnenor.wearable.watchfacefwk.BlankWatchView;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.Hands;
import com.velnenor.wearable.watchfacefwk.SonyWatchFaceService;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

/**
 * Watch face with support of settings received through a WDL client.
 */
public class ModernWatchFaceService extends SonyWatchFaceService {

    private static final String TAG = ModernWatchFaceService.class.getSimpleName();
    private static final boolean DEBUG = false;

    @Override
    public WatchFaceService.Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * One engine per watch face instance; it owns its WDL client and the configuration built on
     * it.
     */
    public class Engine extends SonyWatchFaceService.Engine
            implements AbstractConfiguration.ConfigurationListener {

        /**
         * WDL client providing the configuration.
         */
        private final WDLClient mWDLClient = new WDLClientImpl(ModernWatchFaceService.this, TAG);

        /**
         * Configuration with information about current user settings, listening to updates from the
         * WDL client.
         */
        private final ModernConf mConfiguration = new ModernConf(ModernWatchFaceService.this, mWDLClient);

        /**
         * Registering here means configurationUpdated can fire before a scene exists, so that
         * callback checks for a null scene.
         */
        public Engine() {
            mConfiguration.registerListener(this);
        }

        @Override
        public void onDestroy() {
            // Unregistered before the superclass teardown so no update reaches an engine that is
            // being destroyed.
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

            // Without a connected configuration there are no user settings to map, so a blank view
            // is shown until an update triggers a rebuild.
            if (mConfiguration.isConnected()) {
                setWatchView(recreateWatchFace(ModernWatchFaceService.this, scene, mConfiguration, null,
                        getClockwork(), isInAmbientMode(), isVisible()));
            } else {
                setWatchView(new BlankWatchView(scene));
            }
        }

        @Override
        public void configurationUpdated() {
            super.configurationUpdated();

            // Updates can arrive after destruction; rebuilding then would create views for a dead
            // engine.
            if (!isDestroyed()) {
                Scene scene = getScene();
                if (scene != null) {
                    // The current view is passed in so recreateWatchFace destroys it before
                    // building the new one.
                    setWatchView(recreateWatchFace(
                            ModernWatchFaceService.this,
                            scene,
                            mConfiguration,
                            getWatchView(),
                            getClockwork(),
                            isInAmbientMode(),
                            isVisible()));
                }
            }
        }

        @Override
        public void onRegisterReceivers() {
            // Connecting and disconnecting follow receiver registration, so the WDL client is only
            // connected while the engine is registered.
            mWDLClient.connectAsync();
        }

        @Override
        public void onUnregisterReceivers() {
            mWDLClient.disconnectAsync();
        }

        /**
         * Called when it is time to start over with the creation of the watch face.
         *
         * @param context the service context.
         * @param scene the Flix scene.
         * @param configuration the current configuration.
         * @param watchView the current watch view, may be null.
         * @param clockwork the Clockwork object.
         * @param ambientMode true if the watch face should render in ambient mode, else false
         * @param isVisible true if the watch face is visible, else false
         * @return the new watch face view.
         */
        private ModernWatchView recreateWatchFace(
                Context context,
                Scene scene,
                ModernConf configuration,
                WatchView watchView,
                Clockwork clockwork,
                boolean ambientMode,
                boolean isVisible) {
            // The old view is destroyed before the new one is built, so both never exist at once
            // in the same scene.
            if (watchView != null) {
                watchView.destroy();
            }

            // Place the hotword indicator at the top center.
            final int indicatorGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            // Place the status bar at the top center.
            final int statusBarGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            WatchFaceStyle watchFaceStyle = new WatchFaceStyle.Builder(
                    ModernWatchFaceService.this)
                    .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_VISIBLE)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setHotwordIndicatorGravity(indicatorGravity)
                    .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT)
                    .setShowSystemUiTime(false)
                    .setStatusBarGravity(statusBarGravity)
                    .build();

            // The style is applied on every rebuild, not only once at creation.
            setWatchFaceStyle(watchFaceStyle);

            // Render options come from the context and are handed to create so backgrounds are
            // decoded with them.
            BitmapFactory.Options renderOptions = ColorUtils.getRenderOptions(context);

            // A new mapper is built per rebuild, so it always reflects the configuration as it is
            // at this moment.
            ModernConfMapper confMapper = new ModernConfMapper(context, configuration, clockwork);
            Hands hands = new Hands(
                    confMapper.getHourHandBuilder(),
                    confMapper.getMinuteHandBuilder(),
                    confMapper.getSecondHandBuilder());

            return new ModernWatchView.Builder(scene, clockwork, hands)
                    .setBgImageResId(confMapper.getBackgroundResId())
                    .setBgPatternResId(confMapper.getBackgroundPatternResId())
                    .setBgImageAmbientResId(confMapper.getBackgroundAmbientResId())
                    .setTimeMarkers(confMapper.getTimeMarkersResId())
                    .setRightWidget(confMapper.getRightWidget(),
                            confMapper.getRightWidgetEdgeOffset())
                    .setBottomLeftWidget(confMapper.getBottomLeftWidget())
                    .create(ambientMode, isVisible, renderOptions);
        }

    }
}
