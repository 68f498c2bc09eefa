/*
 * Draws a compass in a round small widget at either the regular or the medium size. The
 * points-plate image is rotated to the heading from the orientation sensor, or to 0 degrees in
 * preview mode. CompassAssets supplies the image resource ids, with a back plate and an ambient
 * back plate that are optional. Each createLayout call stops the old layout's sensor before
 * building a new one, and the new sensor runs only after onActiveModeChanged(true). Ambient mode
 * fades the points plate and the back plate out and the ambient back plate in, while the rose
 * keeps its alpha.
 */
package com.velnenor.wearable.configuration.watchfaces.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.configuration.WidgetConfig;
import com.velnenor.wearable.configuration.watchfaces.WatchConst;
import com.velnenor.wearable.configuration.watchfaces.components.AlphaAnimation;
import com.velnenor.wearable.configuration.watchfaces.components.EmptyWidgetComponent;
import com.velnenor.wearable.configuration.watchfaces.components.WidgetComponent;
import com.velnenor.wearable.configuration.watchfaces.framework.Clockwork;
import com.velnenor.wearable.configuration.watchfaces.framework.Widget;

public class CompassSmallWidget implements Widget.MediumWidget {

    /**
     * Shared by both layout sizes and read again on each createLayout call.
     */
    private final CompassAssets mAssets;
    private Layout mLayout;
    private final boolean mHidden;
    private final boolean mShowRealData;

    public static class CompassAssets {
        /**
         * The getters read the builder's fields on each call, so setters called on the builder
         * after create() change what this object returns.
         */
        private final Builder mBuilder;

        public CompassAssets(Builder builder) {
            mBuilder = builder;
        }

        public static class Builder {
            private final int mPointsPlateResId;
            private final int mRoseResId;
            private int mBackPlateResId;
            private int mBackPlateAmbientResId;

            /**
             * The points plate and the rose are required. The back-plate ids start at 0, which the
             * layout treats as having no image.
             */
            public Builder (int pointsPlateResId,
                    int roseResId) {
                mPointsPlateResId = pointsPlateResId;
                mRoseResId = roseResId;
                mBackPlateResId = 0;
                mBackPlateAmbientResId = 0;
            }

            /**
             * Returns the builder so the setters can be chained.
             */
            public Builder setBackPlateImageResId(int backPlateResId){
                mBackPlateResId = backPlateResId;
                return this;
            }

            public Builder setBackPlateAmbientImageResId(int backPlateAmbientResId) {
                mBackPlateAmbientResId = backPlateAmbientResId;
                return this;
            }

            public CompassAssets create(){
                return new CompassAssets(this);
            }
        }

        public int getPointsPlateResId() {
            return mBuilder.mPointsPlateResId;
        }

        public int getRoseResId() {
            return mBuilder.mRoseResId;
        }

        public int getBackPlateResId() {
            return mBuilder.mBackPlateResId;
        }

        public int getBackPlateAmbientResId() {
            return mBuilder.mBackPlateAmbientResId;
        }
    }

    public CompassSmallWidget(CompassAssets assets, WidgetConfig.BasicConfig config) {
        // Defaults to real data, so the compass follows the sensor.
        this(assets, config, true);
    }

    public CompassSmallWidget(CompassAssets assets, WidgetConfig.BasicConfig config, boolean showRealData) {
        mAssets = assets;
        mHidden = config.isHidden();
        mShowRealData = showRealData;
    }

    @Override
    public WidgetComponent createLayout(Scene scene) {
        // Stops the previous layout's sensor before replacing it. The new layout's sensor stays
        // off until onActiveModeChanged(true) arrives.
        unregisterListeners();
        if (!mHidden) {
            mLayout = new LayoutRegular(scene, mAssets, mShowRealData);
            return mLayout;
        } else {
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }
    }

    @Override
    public WidgetComponent createLayoutMedium(Scene scene) {
        // Same sequence as createLayout, but builds the medium-size layout.
        unregisterListeners();
        if (!mHidden) {
            mLayout = new LayoutMedium(scene, mAssets, mShowRealData);
            return mLayout;
        } else {
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }
    }

    @Override
    public void unregisterListeners() {
        if (mLayout != null) {
            mLayout.unregisterListeners();
        }
    }

    @Override
    public void onAmbientModeChanged(boolean inAmbientMode, boolean animate) {
        if (mLayout != null) {
            mLayout.onAmbientModeChanged(inAmbientMode, animate);
        }
    }

    @Override
    public void onActiveModeChanged(boolean activeMode) {
        // The sensor runs only while the widget is in active mode.
        if (mLayout != null) {
            mLayout.onActiveModeChanged(activeMode);
        }
    }

    /**
     * Images are added in this order: back plate, ambient back plate, points plate, rose. Absent
     * back plates are skipped.
     */
    private static abstract class Layout extends WidgetComponent implements Clockwork.ClockworkListener {

        protected final boolean mShowRealData;
        protected final Image mBackPlate;
        protected final Image mPointsPlate;
        protected final Image mRose;
        protected final Image mBackPlateAmbient;
        /**
         * Stays null in preview mode, so update uses DUMMY_DEGREES.
         */
        protected CompassSensor mCompassSensor = null;

        private Layout(Scene scene, final CompassAssets assets, boolean showRealData) {
            super(scene);
            mShowRealData = showRealData;

            BitmapFactory.Options options = WatchConst.getRenderOptions(mScene.getContext());
            // An id of 0 leaves the field null, and every later use checks for null first.
            if (assets.getBackPlateResId() == 0) {
                mBackPlate = null;
            } else {
                mBackPlate = new Image(scene, assets.getBackPlateResId(), options);
                addChild(mBackPlate);
            }
            if (assets.getBackPlateAmbientResId() == 0) {
                mBackPlateAmbient = null;
            } else {
                mBackPlateAmbient = new Image(scene, assets.getBackPlateAmbientResId(), options);
                addChild(mBackPlateAmbient);
            }

            mPointsPlate = new Image(scene, assets.getPointsPlateResId(), options);
            addChild(mPointsPlate);
            mRose = new Image(scene, assets.getRoseResId(), options);
            addChild(mRose);
            if (mShowRealData) {
                // The sensor posts this runnable for each reading, and the runnable re-applies the
                // rotation.
                mCompassSensor = new CompassSensor(scene.getContext(), new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }
        }

        @Override
        public void clockworkChanged() {
            update();
        }

        /**
         * The points plate is left unrotated in preview mode.
         */
        protected static final int DUMMY_DEGREES = 0;

        protected void update() {
            float degrees;
            // Before the first sensor reading the value is 0, so the plate starts unrotated.
            if (mShowRealData && mCompassSensor != null) {
                degrees = mCompassSensor.getValue();
            }else{
                degrees = DUMMY_DEGREES;
            }
            // Only the points plate turns; the rose, the back plates and the widget itself stay
            // fixed.
            mPointsPlate.setRotation(degrees);
            getScene().invalidate();
        }

        private class ImageAnimation extends AlphaAnimation {

            public ImageAnimation(float fromAlpha, float toAlpha, long duration) {
                super(fromAlpha, toAlpha, duration);
            }

            @Override
            public void onUpdate(float value, float delta) {
                // The ambient plate gets the complement so the two cross-fade: at a progress of
                // 0.25, the points and back plates are at 0.25 and the ambient plate is at 0.75.
                float progress = getEvaluator().evaluate(value, getFromAlpha(), getToAlpha());
                float complementaryProgress = 1.0f - progress;
                mPointsPlate.setAlpha(progress);
                if (mBackPlate != null) {
                    mBackPlate.setAlpha(progress);
                }
                if (mBackPlateAmbient != null) {
                    mBackPlateAmbient.setAlpha(complementaryProgress);
                }
            }
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode, boolean animate) {
            // Entering ambient mode sends the points and back plates to 0 and the ambient plate to
            // 1; leaving it does the reverse.
            float endAlpha = inAmbientMode ? 0.0f : 1.0f;
            if (animate) {
                // The animation starts from the opposite end, not from the images' current alpha.
                float startAlpha = inAmbientMode ? 1.0f : 0.0f;
                long duration = inAmbientMode ? WatchConst.AMBIENT_IN_DURATION
                        : WatchConst.AMBIENT_OUT_DURATION;
                getScene().addTask(new ImageAnimation(startAlpha, endAlpha, duration));
            } else {
                mPointsPlate.setAlpha(endAlpha);
                if (mBackPlate != null) {
                    mBackPlate.setAlpha(endAlpha);
                }
                if (mBackPlateAmbient != null) {
                    mBackPlateAmbient.setAlpha(1.0f - endAlpha);
                }
            }
        }

        @Override
        public void unregisterListeners() {
            // Stops sensor events; only onActiveModeChanged(true) starts them again.
            if (mCompassSensor != null) {
                mCompassSensor.stop();
            }
        }

        /**
         * Called by the outer widget and not part of WidgetComponent. Repeated starts or stops
         * simply call the SensorManager again.
         */
        public void onActiveModeChanged(boolean activeMode) {
            if (activeMode) {
                if (mCompassSensor != null) {
                    mCompassSensor.start();
                }
            } else if (mCompassSensor != null) {
                mCompassSensor.stop();
            }
        }
    }

    private static class LayoutRegular extends Layout {

        private LayoutRegular(Scene scene, final CompassAssets assets, boolean showRealData) {
            super(scene, assets, showRealData);
            Resources res = mScene.getContext().getResources();
            // Both sides use the same dimension, so the widget is square.
            float w = res.getDimension(R.dimen.small_widget_round_regular_size);
            float h = res.getDimension(R.dimen.small_widget_round_regular_size);

            setWidth(w);
            setHeight(h);
            // Every image fills the whole widget box, so they overlap exactly.
            mRose.setSize(w, h);
            mPointsPlate.setSize(w, h);
            if (mBackPlate != null) {
                mBackPlate.setSize(w, h);
            }
            if (mBackPlateAmbient != null) {
                mBackPlateAmbient.setSize(w, h);
            }

            // Sets the initial rotation: 0 in preview mode, otherwise the sensor's last value,
            // which is 0 before any reading.
            update();
        }
    }

    private static class LayoutMedium extends Layout {

        private LayoutMedium(Scene scene, final CompassAssets assets, boolean showRealData) {
            super(scene, assets, showRealData);
            Resources res = mScene.getContext().getResources();
            // Identical to LayoutRegular apart from the medium size dimension.
            float w = res.getDimension(R.dimen.small_widget_round_medium_size);
            float h = res.getDimension(R.dimen.small_widget_round_medium_size);

            setWidth(w);
            setHeight(h);
            mRose.setSize(w, h);
            mPointsPlate.setSize(w, h);
            if (mBackPlateAmbient != null) {
                mBackPlateAmbient.setSize(w, h);
            }
            if (mBackPlate != null) {
                mBackPlate.setSize(w, h);
            }

            update();
        }
    }

    private static class CompassSensor implements SensorEventListener {

        private final SensorManager mSensorManager;
        /**
         * 1,000,000 / 60 gives 16,666 microseconds with integer division, a requested rate of
         * about 60 events per second.
         */
        private final int rateUs = 1000000/60;
        private final Runnable mOnUpdate;
        private final Handler mHandler;
        /**
         * Azimuth in degrees from the latest orientation event; 0 until the first event arrives.
         */
        float value;

        public CompassSensor(Context context, Runnable onUpdate) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            mOnUpdate = onUpdate;
            // A Handler built with no arguments posts to the looper of the thread that creates the
            // sensor, so the update runnable runs on that thread.
            mHandler = new Handler();
        }

        public void start() {
            // On a device without an orientation sensor no events arrive, and the value stays at
            // 0.
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    rateUs);
        }

        public void stop() {
            // Removes this listener from every sensor it was registered for.
            mSensorManager.unregisterListener(this);
        }

        public float getValue() {
            return value;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                // values[0] of an orientation event is the azimuth in degrees.
                value = event.values[0];
                if (mOnUpdate != null) {
                    // Each reading posts a separate runnable, so updates are queued on the
                    // handler's thread instead of running inside the sensor callback.
                    mHandler.post(mOnUpdate);
                }
            }
        }
    }
}
