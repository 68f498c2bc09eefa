/*
 * Runs the digital watch face and rebuilds its view whenever the configuration changes. Each
 * Engine owns one DigitalSonyConf. It registers itself as a listener at construction and
 * unregisters on destroy, and it connects or disconnects the configuration as the framework
 * registers or unregisters receivers. Until the configuration is connected, the scene shows a
 * blank view. On each update, recreateWatchFace destroys the old view, sets the system UI style
 * for the chosen background and builds a new view from a fresh DigitalSonyConfMapper.
 */
package com.velnenor.wearable.watchface2.digitalsony;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.digitalsony.DigitalSonyConf;
import com.velnenor.wearable.configuration.watchfaces.digitalsony.DigitalSonyWatchView;
import com.velnenor.wearable.watchfacefwk.BlankWatchView;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.SonyWatchFaceService;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClient;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

public class DigitalSonyWatchFaceService extends SonyWatchFaceService {

    private static final String TAG = DigitalSonyWatchFaceService.class.getSimpleName();
    private static final boolean DEBUG = false;

    @Override
    public WatchFaceService.Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends SonyWatchFaceService.Engine {

        private final DigitalSonyConf mConfiguration;

        public Engine() {
            super();
            // The configuration reads and writes its settings through this client, which is
            // created with the service's simple class name.
            WDLClient wdlClient = new WDLClientImpl(DigitalSonyWatchFaceService.this, TAG);
            mConfiguration = new DigitalSonyConf(DigitalSonyWatchFaceService.this, wdlClient);
            // Registering here lets configurationUpdated run on this engine. onDestroy removes the
            // registration before the superclass tears down.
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
        protected void onSceneCreated(Scene scene, int viewportWidth, int viewportHeight) {
            super.onSceneCreated(scene, viewportWidth, viewportHeight);
            // Show a blank view until the configuration is connected
            if (mConfiguration.isConnected()) {
                // No view exists yet on a new scene, so null is passed as the current view.
                setWatchView(recreateWatchFace(
                        DigitalSonyWatchFaceService.this,
                        scene,
                        mConfiguration,
                        null,
                        getClockwork(),
                        isInAmbientMode(),
                        isVisible()
                ));
            } else {
                setWatchView(new BlankWatchView(scene));
            }
        }

        @Override
        public void configurationUpdated() {
            super.configurationUpdated();
            // An update that arrives after destroy, or before a scene exists, is ignored.
            // onSceneCreated builds the view once the scene is created.
            if (!isDestroyed()) {
                final Scene scene = getScene();
                if (scene != null) {
                    // Passing the current view lets recreateWatchFace destroy it before the
                    // replacement is set.
                    setWatchView(recreateWatchFace(
                            DigitalSonyWatchFaceService.this,
                            scene,
                            mConfiguration,
                            getWatchView(),
                            getClockwork(),
                            isInAmbientMode(),
                            isVisible()
                    ));
                }
            }
        }

        @Override
        public void onRegisterReceivers() {
            // The connection completes later, so onSceneCreated may still find it unconnected and
            // show the blank view until configurationUpdated rebuilds it.
            mConfiguration.connectAsync();
        }

        @Override
        public void onUnregisterReceivers() {
            // Mirrors onRegisterReceivers, so the configuration stays disconnected while receivers
            // are off.
            mConfiguration.disconnectAsync();
        }

        /**
         * Returns a view built from the current settings, after destroying any current view. The
         * ambient and visibility flags are passed on so the new view starts in the engine's
         * present state.
         */
        private DigitalSonyWatchView recreateWatchFace(Context context, Scene scene, DigitalSonyConf configuration, WatchView currentWatchView, Clockwork clockwork, boolean isInAmbient, boolean isVisible) {
            if (currentWatchView != null) {
                currentWatchView.destroy();
            }

            WatchFaceStyle watchFaceStyle;
            int viewProtection;
            // Dark and black backgrounds get no view protection. Light and white protect the
            // status bar and hotword indicator, so the system draws a dark backdrop behind them
            // against a pale face.
            switch (mConfiguration.getBackground()) {
                case DARK:
                case BLACK:
                    viewProtection = 0;
                    break;
                case LIGHT:
                case WHITE:
                    viewProtection = WatchFaceStyle.PROTECT_STATUS_BAR | WatchFaceStyle.PROTECT_HOTWORD_INDICATOR;
                    break;
                default:
                    // Reached only if Background gains a value that has no case here.
                    throw new AssertionError("Unknown background: " + mConfiguration.getBackground());
            }

            watchFaceStyle = new WatchFaceStyle.Builder(DigitalSonyWatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT)
                    .setShowSystemUiTime(false)
                    .setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setStatusBarGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setViewProtectionMode(viewProtection)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_VISIBLE)
                    .build();
            // The style is reapplied on every rebuild, so a background change also updates the
            // protection mode.
            setWatchFaceStyle(watchFaceStyle);

            // Bitmap decode options for this context come from ColorUtils and are handed to create
            // along with the state flags.
            BitmapFactory.Options options = ColorUtils.getRenderOptions(context);
            // A new mapper is built per rebuild, so fonts, background resources, colours and the
            // middle widget all reflect the configuration as it is now.
            DigitalSonyConfMapper mapper = new DigitalSonyConfMapper(context, configuration, clockwork);
            return new DigitalSonyWatchView.Builder(scene, mapper.getWatchFaceFontsSpecs(), clockwork)
                    .setBgImageResId(mapper.getBackgroundResId())
                    .setBgImageAmbientResId(mapper.getBackgroundAmbientResId())
                    .setColorSet(mapper.getColorSet())
                    .setWidget(mapper.getMiddleWidget()).create(
                            isInAmbient,
                            isVisible,
                            options);
        }
    }
}
