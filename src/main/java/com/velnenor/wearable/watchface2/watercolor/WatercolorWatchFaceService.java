/*
 * Wear watch face service whose engine keeps a WatercolorConf and rebuilds the watch view from it.
 * The configuration is connected in onRegisterReceivers and disconnected in onUnregisterReceivers.
 * When the scene is created, a connected configuration yields a full WatercolorWatchView and an
 * unconnected one a BlankWatchView. Each later configurationUpdated replaces the current view,
 * destroying the old one first. Every rebuild resets the system watch face style, then maps the
 * configuration to fonts, backgrounds, colors and the middle widget through WatercolorConfMapper.
 */
package com.velnenor.wearable.watchface2.watercolor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.watercolor.WatercolorConf;
import com.velnenor.wearable.configuration.watchfaces.watercolor.WatercolorWatchView;
import com.velnenor.wearable.watchfacefwk.BlankWatchView;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.SonyWatchFaceService;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

/**
 * Watercolor watch face with an exchangeable background (Garden, Sky, Pink Splash or
 * Blue Splash) and a middle widget.
 */
public class WatercolorWatchFaceService extends SonyWatchFaceService {
    private static final String TAG = WatercolorWatchFaceService.class.getSimpleName();
    private static final boolean DEBUG = false;

    @Override
    public WatchFaceService.Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends SonyWatchFaceService.Engine {
        private final WatercolorConf mConfiguration;

        /**
         * Each engine creates its own WDLClientImpl and WatercolorConf and registers itself as
         * their listener; onDestroy undoes the registration before the superclass teardown.
         */
        public Engine() {
            super();
            WDLClient wdlClient = new WDLClientImpl(WatercolorWatchFaceService.this, TAG);
            mConfiguration = new WatercolorConf(WatercolorWatchFaceService.this, wdlClient);
            mConfiguration.registerListener(this);
        }

        @Override
        public void onDestroy() {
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
            // Without a connected configuration a blank view is installed. Null is passed as the
            // current view because there is no earlier view to destroy yet.
            if (mConfiguration.isConnected()) {
                setWatchView(
                        recreateWatchFace(WatercolorWatchFaceService.this, scene, mConfiguration,
                                null, getClockwork(), isInAmbientMode(), isVisible()));
            } else {
                setWatchView(new BlankWatchView(scene));
            }
        }

        @Override
        public void configurationUpdated() {
            super.configurationUpdated();

            // Updates that arrive after destruction, or before a scene exists, are skipped and
            // leave the current view in place.
            if (!isDestroyed()) {
                // Recreate the watch face with the updated configuration.
                Scene scene = getScene();
                if (scene != null) {
                    setWatchView(recreateWatchFace(WatercolorWatchFaceService.this, scene,
                            mConfiguration, getWatchView(), getClockwork(), isInAmbientMode(),
                            isVisible()));
                }
            }
        }

        @Override
        public void onRegisterReceivers() {
            // The configuration connection is therefore open only between onRegisterReceivers and
            // onUnregisterReceivers.
            mConfiguration.connectAsync();
        }

        @Override
        public void onUnregisterReceivers() {
            mConfiguration.disconnectAsync();
        }

        /**
         * Destroys currentWatchView if there is one, applies the watch face style, and builds a
         * new view from config; the caller must install the result with setWatchView. The ambient
         * and visibility flags are passed in so the new view starts in the engine's current state.
         */
        private WatercolorWatchView recreateWatchFace(Context context, Scene scene,
                WatercolorConf config, WatchView currentWatchView, Clockwork clockwork,
                boolean inAmbientMode, boolean isVisible) {
            if (currentWatchView != null) {
                currentWatchView.destroy();
            }

            // Before a watch view is added we update the watch face style.
            WatchFaceStyle style = new WatchFaceStyle.Builder(WatercolorWatchFaceService.this)
                    .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_VISIBLE)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT)
                    .setShowSystemUiTime(false)
                    .setStatusBarGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setViewProtectionMode(WatchFaceStyle.PROTECT_HOTWORD_INDICATOR |
                            WatchFaceStyle.PROTECT_STATUS_BAR)
                    .build();
            // Applied on every rebuild, even when none of the style values have changed.
            setWatchFaceStyle(style);

            // Create a new watch face.
            BitmapFactory.Options renderOptions = ColorUtils.getRenderOptions(context);
            // A new mapper is made per rebuild, so its font map starts empty each time.
            WatercolorConfMapper mapper = new WatercolorConfMapper(context, config, clockwork);

            // getWatchFaceFontsSpecs throws AssertionError for an unknown digit style, which
            // aborts the rebuild. Render options come from ColorUtils for this context.
            return new WatercolorWatchView.Builder(
                    scene, mapper.getWatchFaceFontsSpecs(), clockwork)
                    .setBgImageResId(mapper.getBackgroundResId())
                    .setBgImageAmbientResId(mapper.getBackgroundAmbientResId())
                    .setColorSet(mapper.getColorSet())
                    .setWidget(mapper.getMiddleWidget())
                    .create(inAmbientMode, isVisible, renderOptions);
        }
    }
}
