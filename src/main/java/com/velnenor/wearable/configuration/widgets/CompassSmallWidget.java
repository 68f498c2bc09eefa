/*
 * Renders a compass at small, medium or large size as a stack of images, and turns the points
 * plate to the heading from the orientation sensor when real data is requested; otherwise the
 * heading is fixed. The widget keeps at most one live layout: each createLayout variant first
 * stops the previous layout's sensor, then builds a size-specific layout, or an empty component
 * when hidden. Ambient and active-mode events go to that current layout. Ambient changes
 * cross-fade the normal plates against the ambient plate, and active mode starts or stops sensor
 * listening. Sensor readings are posted through a Handler, and the posted task rotates the plate
 * and redraws the scene.
 */
package com.velnenor.wearable.configuration.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;

import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.WatchConstants;
import com.velnenor.wearable.watchfacefwk.Widget;
import com.velnenor.wearable.watchfacefwk.components.AlphaAnimation;
import com.velnenor.wearable.watchfacefwk.components.EmptyWidgetComponent;
import com.velnenor.wearable.watchfacefwk.components.WidgetComponent;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

/**
 * The small/medium/large widget showing a regular compass.
 */
public class CompassSmallWidget implements
        Widget.SmallWidget,
        Widget.MediumWidget,
        Widget.LargeWidget {

    /**
     * Shared by every layout this widget builds, so all three sizes use the same images.
     */
    private final CompassAssets mAssets;
    /**
     * Passed to each new layout; when false, the layout creates no sensor and shows the dummy
     * heading.
     */
    private final boolean mShowRealData;
    /**
     * Read once from the config in the constructor; a hidden widget only ever produces empty
     * components.
     */
    private final boolean mHidden;
    /**
     * The layout built most recently, or null before the first create call or when hidden; every
     * forwarded event is a no-op while it is null.
     */
    private Layout mLayout;
    
    /**
     * Creates the small/medium/large widget showing a regular compass
     *
     * @param assets            The assets that will be used to render the compass.
     * @param config            The widget configuration
     */
    public CompassSmallWidget(CompassAssets assets, WidgetConfig.BasicConfig config) {
        // Defaults to showing real data, so layouts built from this constructor use the
        // orientation sensor.
        this(assets, config, true);
    }

    /**
     * Creates the small/medium/large widget showing a regular compass
     *
     * @param assets            The assets that will be used to render the compass.
     * @param config            The widget configuration
     * @param showRealData      If true, will use the orientation sensor to get the actual compass
     *                          direction. If false, will show a pre-set compass direction.
     */
    public CompassSmallWidget(CompassAssets assets, WidgetConfig.BasicConfig config,
            boolean showRealData) {
        mAssets = assets;
        mHidden = config.isHidden();
        mShowRealData = showRealData;
    }

    @Override
    public WidgetComponent createLayout(Scene scene) {
        // Stops the outgoing layout's sensor before the field is overwritten; without this, the
        // old listener would stay registered with the SensorManager and keep posting updates for a
        // discarded layout.
        unregisterListeners();
        if (!mHidden) {
            mLayout = new LayoutRegular(scene, mAssets, mShowRealData);
            return mLayout;
        } else {
            // Clearing the reference makes later ambient, active and unregister calls do nothing,
            // because a hidden widget has no layout to update.
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }
    }

    @Override
    public Bundle getState() {
        // No state is kept across restores, and setState ignores whatever it receives.
        return null;
    }

    @Override
    public void setState(Bundle state) {
    }

    @Override
    public WidgetComponent createLayoutMedium(Scene scene) {
        // Same flow as createLayout, but builds the medium-sized layout.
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
    public WidgetComponent createLayoutLarge(Scene scene) {
        // Same flow as createLayout, but builds the large-sized layout.
        unregisterListeners();
        if (!mHidden) {
            mLayout = new LayoutLarge(scene, mAssets, mShowRealData);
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
    public void onAmbientModeChanged(boolean isAmbientMode, boolean withAnimation) {
        if (mLayout != null) {
            mLayout.onAmbientModeChanged(isAmbientMode, withAnimation);
        }
    }

    @Override
    public void onActiveModeChanged(boolean isZoomedIn) {
        // The zoom flag is passed as the layout's active flag, so zooming in starts the sensor and
        // zooming out stops it.
        if (mLayout != null) {
            mLayout.onActiveModeChanged(isZoomedIn);
        }
    }

    /**
     * Resource ids that will be used to load bitmaps for different
     * compass components.
     */
    public static class CompassAssets {
        /**
         * Getters read the builder's fields at call time, so setters called on the builder after
         * create() still change what this object returns.
         */
        private final Builder mBuilder;

        /**
         * Creates the CompassAssets with the given builder
         *
         * @param builder   the builder
         */
        public CompassAssets(Builder builder) {
            mBuilder = builder;
        }

        /**
         * @return the resource id for the points that will be shown on top of the rose (N, S, W, E)
         */
        public int getPointsPlateResId() {
            return mBuilder.mPointsPlateResId;
        }
        
        /**
         * @return the resource id for the rose
         */
        public int getRoseResId() {
            return mBuilder.mRoseResId;
        }

        /**
         * @return the resource id for the background plate
         */
        public int getBackPlateResId() {
            return mBuilder.mBackPlateResId;
        }

        /**
         * @return the resource id for the background plate for ambient
         */
        public int getBackPlateAmbientResId() {
            return mBuilder.mBackPlateAmbientResId;
        }

        /**
         * Keeps information about the resource ids for the different compass components.
         */
        public static class Builder {
            private final int mPointsPlateResId;
            private final int mRoseResId;
            private int mBackPlateResId;
            private int mBackPlateAmbientResId;

            /**
             * Creates a builder for the CompassAssets
             *
             * @param pointsPlateResId        the resource id for the points that will be shown on top
             *                                of the rose (N, S, W, E)
             * @param roseResId               the resource id for the rose
             */
            public Builder(int pointsPlateResId, int roseResId) {
                mPointsPlateResId = pointsPlateResId;
                mRoseResId = roseResId;
                // A resource id of 0 means "no image"; Layout checks for 0 and then creates no
                // back plate or ambient plate.
                mBackPlateResId = 0;
                mBackPlateAmbientResId = 0;
            }

            /**
             * Set the back plate for this CompassAssets.
             *
             * @param resId the resource id for the back plate.
             */
            public Builder setBackPlateImageResId(int resId) {
                // Returns the builder itself so setters can be chained before create().
                mBackPlateResId = resId;
                return this;
            }

            /**
             * Set the back plate's ambient image for this CompassAssets.
             *
             * @param resId the resource id for the back plate's ambient image.
             */
            public Builder setBackPlateAmbientImageResId(int resId) {
                mBackPlateAmbientResId = resId;
                return this;
            }

            /**
             * Creates a new CompassAssets with given settings
             *
             * @return the CompassAssets
             */
            public CompassAssets create() {
                // The assets keep a reference to this builder instead of copying its values.
                return new CompassAssets(this);
            }
        }
    }

    /* ====================================================================== */
    /* Layouts                                                                */
    /* ====================================================================== */
    private abstract static class Layout extends WidgetComponent
            implements Clockwork.ClockworkListener {
        /**
         * Cross-fades the plates: the points and back plates take the evaluated alpha and the
         * ambient plate takes its complement. For example, an evaluated 0.3 gives 0.3 to the
         * normal plates and 0.7 to the ambient plate, so the two layers always add up to 1. The
         * rose is never touched.
         */
        private class ImageAnimation extends AlphaAnimation {
            public ImageAnimation(float fromAlpha, float toAlpha, long duration) {
                super(fromAlpha, toAlpha, duration);
            }

            @Override
            public void onUpdate(float value, float delta) {
                float alpha = getEvaluator().evaluate(value, getFromAlpha(), getToAlpha());
                float alphaAmbient = 1.0f - alpha;

                mPointsPlate.setAlpha(alpha);

                // The optional plates are null when their resource id was 0, so each one needs a
                // null check here.
                if (mBackPlate != null) {
                    mBackPlate.setAlpha(alpha);
                }

                if (mBackPlateAmbient != null) {
                    mBackPlateAmbient.setAlpha(alphaAmbient);
                }
            }
        }

        /**
         * Heading in degrees used when real data is off, so the points plate stays unrotated.
         */
        protected static final int DUMMY_DEGREES = 0;

        protected final Image mPointsPlate;
        protected final Image mRose;
        protected final Image mBackPlate;
        protected final Image mBackPlateAmbient;
        protected final boolean mShowRealData;
        /**
         * Created only when real data is requested; it stays null otherwise, and every use checks
         * for that.
         */
        protected CompassSensor mCompassSensor = null;

        private Layout(Scene scene, CompassAssets assets, boolean showRealData) {
            super(scene);
            mShowRealData = showRealData;

            // One set of decode options, taken from the scene's context, is shared by all four
            // images.
            BitmapFactory.Options renderOptions = ColorUtils.getRenderOptions(mScene.getContext());
            if (assets.getBackPlateResId() == 0) {
                mBackPlate = null;
            } else {
                mBackPlate = new Image(scene, assets.getBackPlateResId(), renderOptions);
                addChild(mBackPlate);
            }

            if (assets.getBackPlateAmbientResId() == 0) {
                mBackPlateAmbient = null;
            } else {
                mBackPlateAmbient =
                        new Image(scene, assets.getBackPlateAmbientResId(), renderOptions);
                addChild(mBackPlateAmbient);
            }

            // The points plate and rose have no 0 check, so they are always created and need valid
            // resource ids.
            mPointsPlate = new Image(scene, assets.getPointsPlateResId(), renderOptions);
            addChild(mPointsPlate);

            mRose = new Image(scene, assets.getRoseResId(), renderOptions);
            addChild(mRose);

            if (mShowRealData) {
                // Creating the sensor does not start it; listening only begins when
                // onActiveModeChanged(true) is called. Each posted reading then runs update on the
                // handler's thread.
                mCompassSensor = new CompassSensor(scene.getContext(), new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }
        }

        /**
         * All images get the same box as the widget, so they overlap exactly and rotate about the
         * same centre.
         */
        protected void setWidgetSize(float width, float height) {
            setWidth(width);
            setHeight(height);
            mRose.setSize(width, height);
            mPointsPlate.setSize(width, height);

            if (mBackPlate != null) {
                mBackPlate.setSize(width, height);
            }
            
            if (mBackPlateAmbient != null) {
                mBackPlateAmbient.setSize(width, height);
            }
        }

        @Override
        public void clockworkChanged() {
            update();
        }

        /**
         * Rotates the points plate to the current sensor heading, or to the
         * dummy heading when no real data is shown.
         */
        protected void update() {
            // Begins with the dummy heading, which replaces the sensor value when real data is off
            // or no sensor exists.
            float degree = DUMMY_DEGREES;

            if (mShowRealData && mCompassSensor != null) {
                // The sensor's last reading; it is 0 until the first event arrives, because the
                // field starts at the float default.
                degree = mCompassSensor.getValue();
            }

            // Only the points plate rotates, while the rose stays fixed; for example, a reading of
            // 90 turns the N, S, W, E plate by 90 degrees.
            mPointsPlate.setRotation(degree);

            // Requests a redraw so the new rotation becomes visible.
            getScene().invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean isAmbientMode, boolean withAnimation) {
            // In ambient mode the points and back plates go to 0 and the ambient plate to 1;
            // leaving ambient does the reverse.
            float toAlpha = isAmbientMode ? 0.0f : 1.0f;

            if (withAnimation) {
                // The start value is always the opposite end of the range, so the animation runs
                // the full 0 to 1 span whatever the plates' current alpha is.
                float fromAlpha = isAmbientMode ? 1.0f : 0.0f;
                long duration = isAmbientMode ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                        : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
                // The scene runs the task and calls ImageAnimation.onUpdate as it progresses.
                getScene().addTask(new ImageAnimation(fromAlpha, toAlpha, duration));
            } else {
                // Sets the same final values the animation would end on.
                mPointsPlate.setAlpha(toAlpha);

                if (mBackPlate != null) {
                    mBackPlate.setAlpha(toAlpha);
                }

                if (mBackPlateAmbient != null) {
                    mBackPlateAmbient.setAlpha(1.0f - toAlpha);
                }
            }
        }

        /**
         * Not an override; the widget's onActiveModeChanged calls it, so the sensor is only read
         * while the widget is zoomed in.
         */
        public void onActiveModeChanged(boolean isActive) {
            if (isActive) {
                if (mCompassSensor != null) {
                    mCompassSensor.start();
                }
            } else {
                if (mCompassSensor != null) {
                    mCompassSensor.stop();
                }
            }
        }

        @Override
        public void unregisterListeners() {
            // Stopping only unregisters the listener; the sensor object is kept, and the next
            // onActiveModeChanged(true) can start it again.
            if (mCompassSensor != null) {
                mCompassSensor.stop();
            }
        }
    }

    /**
     * Uses the same dimension for width and height, so the widget is square.
     */
    private static class LayoutRegular extends Layout {
        private LayoutRegular(Scene scene, CompassAssets assets, boolean showRealData) {
            super(scene, assets, showRealData);
            Resources resources = mScene.getContext().getResources();
            float width = resources.getDimension(R.dimen.small_widget_round_regular_size);
            float height = resources.getDimension(R.dimen.small_widget_round_regular_size);
            setWidgetSize(width, height);
            // Sets the initial rotation right away, so the plate is drawn at the dummy heading or
            // 0 before any sensor event.
            update();
        }
    }

    private static class LayoutMedium extends Layout {
        private LayoutMedium(Scene scene, CompassAssets assets, boolean showRealData) {
            super(scene, assets, showRealData);
            Resources resources = mScene.getContext().getResources();
            float width = resources.getDimension(R.dimen.small_widget_round_medium_size);
            float height = resources.getDimension(R.dimen.small_widget_round_medium_size);
            setWidgetSize(width, height);
            update();
        }
    }

    private static class LayoutLarge extends Layout {
        private LayoutLarge(Scene scene, CompassAssets assets, boolean showRealData) {
            super(scene, assets, showRealData);
            Resources resources = mScene.getContext().getResources();
            float width = resources.getDimension(R.dimen.small_widget_round_large_size);
            float height = resources.getDimension(R.dimen.small_widget_round_large_size);
            setWidgetSize(width, height);
            update();
        }
    }

    /* ====================================================================== */
    /* Sensors                                                                */
    /* ====================================================================== */
    private static class CompassSensor implements SensorEventListener {
        private final SensorManager mSensorManager;
        private final Runnable mOnUpdate;
        private final Handler mHandler;
        /**
         * Integer division gives 16666 microseconds, the sampling period passed to
         * registerListener, which is about 60 readings per second.
         */
        private static final int rateUs = 1000000/60; // ~1/60 s

        /**
         * Azimuth in degrees from the latest orientation event; written in onSensorChanged and
         * read by update.
         */
        float value;

        public CompassSensor(Context context, Runnable onUpdate) {
            mSensorManager = (SensorManager) context.getSystemService(
                    Context.SENSOR_SERVICE);
            mOnUpdate = onUpdate;
            // The no-argument Handler binds to the looper of the thread that creates the sensor,
            // so posted updates run on that thread.
            mHandler = new Handler();
        }

        public void start() {
            // Uses the orientation sensor type at the ~60 Hz period; repeated start calls go to
            // the same SensorManager with the same listener.
            mSensorManager.registerListener(this,
                                            mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                                            rateUs);
        }

        public void stop() {
            // Unregisters this listener from every sensor it was registered on.
            mSensorManager.unregisterListener(this);
        }

        public float getValue() {
            return value;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            Sensor sensor = event.sensor;
            // Ignores events from any other sensor type.
            if (sensor.getType() != Sensor.TYPE_ORIENTATION) {
                return;
            }

            // For the orientation sensor, values[0] is the azimuth in degrees, which becomes the
            // plate rotation.
            value = event.values[0];
            if (mOnUpdate != null) {
                // Posting instead of calling directly moves the rotation and redraw onto the
                // handler's thread.
                mHandler.post(mOnUpdate);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Do nothing
        }
    }
}
