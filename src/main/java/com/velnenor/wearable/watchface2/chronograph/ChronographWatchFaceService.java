/*
 * Runs the chronograph watch face: each Engine owns a WDL client and a ChronographConf it listens
 * to, and builds the visible watch view from them. The client connects when the engine registers
 * receivers and disconnects when it unregisters them. When the scene is created, a connected
 * configuration yields a full ChronographWatchView and an unconnected one a blank view. Each later
 * configuration update rebuilds the view from scratch, destroying the previous one first, and also
 * sets the system WatchFaceStyle, whose protection mode depends on the background.
 */
package com.velnenor.wearable.watchface2.chronograph;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographWatchView;
import com.velnenor.wearable.watchfacefwk.BlankWatchView;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.Hands;
import com.velnenor.wearable.watchfacefwk.SonyWatchFaceService;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;
import com.velnenor.wearable.watchfacefwk.utils.PermissionUtils;

public class ChronographWatchFaceService extends SonyWatchFaceService {

    private static final boolean DEBUG = false;
    private static final String TAG = ChronographWatchFaceService.class.getSimpleName();

    @Override
    public WatchFaceService.Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends SonyWatchFaceService.Engine {

        /**
         * Passed to ChronographConf and also connected and disconnected directly by this engine.
         */
        private final WDLClient mWDLClient;
        private final ChronographConf mConfiguration;

        public Engine() {
            super();

            mWDLClient = new WDLClientImpl(ChronographWatchFaceService.this, TAG);
            mConfiguration = new ChronographConf(ChronographWatchFaceService.this, mWDLClient);
            // Stays registered for the engine's whole life and is removed in onDestroy, before
            // super.onDestroy.
            mConfiguration.registerListener(this);
        }

        @Override
        public void refreshConfiguration() {
            mConfiguration.refresh();
        }

        @Override
        protected void onSceneCreated(Scene scene, int width, int height) {
            super.onSceneCreated(scene, width, height);

            // An unconnected configuration gets a blank view; configurationUpdated later swaps in
            // the real one once a scene exists.
            if (mConfiguration.isConnected()) {
                setWatchView(recreateWatchFace(ChronographWatchFaceService.this, scene,
                        mConfiguration, null, getClockwork(), isInAmbientMode(), isVisible()));
            } else {
                setWatchView(new BlankWatchView(scene));
            }
        }

        @Override
        public void configurationUpdated() {
            super.configurationUpdated();
            // Skips rebuilding after destruction and before onSceneCreated has provided a scene.
            if (!isDestroyed()) {
                Scene scene = getScene();
                if (scene != null) {
                    setWatchView(recreateWatchFace(ChronographWatchFaceService.this, scene,
                            mConfiguration, getWatchView(), getClockwork(), isInAmbientMode(),
                            isVisible()));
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
            mConfiguration.unregisterListener(this);
            super.onDestroy();
        }

        private ChronographWatchView recreateWatchFace(
                Context context, Scene scene, ChronographConf config, WatchView currentWatchView,
                Clockwork clockwork, boolean inAmbientMode, boolean isVisible) {
            // The old view is destroyed before its replacement is built, so two views never run at
            // once.
            if (currentWatchView != null) {
                currentWatchView.destroy();
            }

            ChronographConfMapper mapper = new ChronographConfMapper(context, config, clockwork);

            if (isVisible) {
                // Permissions are requested only while the face is visible.
                PermissionUtils.checkAndRequestPermissions(context, mapper.getPermissions());
            }

            int backgroundProtection;
            // Reads the background from mConfiguration, which both callers also pass in as config.
            switch (mConfiguration.getBackground()) {
                case DARK:
                    // A dark background needs no protection behind the status bar or hotword
                    // indicator.
                    backgroundProtection = 0;
                    break;
                case LIGHT:
                    backgroundProtection = WatchFaceStyle.PROTECT_STATUS_BAR
                            | WatchFaceStyle.PROTECT_HOTWORD_INDICATOR; //3
                    break;
                default:
                    // Only DARK and LIGHT are handled; any other value aborts the rebuild.
                    throw new AssertionError("Unknown background: "
                            + mConfiguration.getBackground());
            }

            WatchFaceStyle style = new WatchFaceStyle.Builder(ChronographWatchFaceService.this)
                    .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_VISIBLE) //0
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE) //0
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT) //1
                    .setHotwordIndicatorGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP) //49
                    .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT)
                    .setShowSystemUiTime(false)
                    .setStatusBarGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP) //49
                    .setViewProtectionMode(backgroundProtection)
                    .build();

            // Applied on every rebuild, so the protection mode follows the latest background.
            setWatchFaceStyle(style);

            BitmapFactory.Options renderOptions = ColorUtils.getRenderOptions(context);
            Hands hands = new Hands(mapper.getHourHandBuilder(), mapper.getMinuteHandBuilder(),
                    mapper.getSecondHandBuilder());

            // Every part comes from the mapper; renderOptions carries the bitmap options from
            // ColorUtils into view creation.
            return new ChronographWatchView.Builder(scene, clockwork, hands)
                    .setBgImageResId(mapper.getBackgroundResId())
                    .setBgImageAmbientResId(mapper.getBackgroundAmbientResId())
                    .setTimeMarkers(mapper.getTimeMarkersResId())
                    .setColorSet(mapper.getColorSet())
                    .setLeftWidget(mapper.getLeftWidget())
                    .setRightWidget(mapper.getRightWidget())
                    .setBottomWidget(mapper.getBottomWidget())
                    .create(inAmbientMode, isVisible, renderOptions);
        }
    }
}
