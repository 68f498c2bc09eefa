/*
 * Shows today's step count in a watch-face widget at small, medium or large size, taking the count
 * from one of three sources chosen at construction: Google Fit daily totals on API 23 and later,
 * broadcasts from a separate step service on older devices, or a fixed placeholder when real data
 * is off. The outer class owns the data source and the latest count in mStepsCounter. Each
 * createLayout variant builds a fresh Layout seeded with that count, and every later result pushes
 * the new count into the current layout through setSteps followed by update. Ambient-mode changes
 * and clockwork ticks reach the outer class, which refreshes data and forwards them to the layout
 * for redraws and colour and back-plate fades. unregisterListeners must be called on teardown to
 * release the clockwork listener, the Fit client or the receiver.
 */
package com.velnenor.wearable.configuration.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.WatchConstants;
import com.velnenor.wearable.watchfacefwk.Widget;
import com.velnenor.wearable.watchfacefwk.components.AlphaAnimation;
import com.velnenor.wearable.watchfacefwk.components.BasicColorSet;
import com.velnenor.wearable.watchfacefwk.components.ColorAnimation;
import com.velnenor.wearable.watchfacefwk.components.EmptyWidgetComponent;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.components.GraphicWidgetAssets;
import com.velnenor.wearable.watchfacefwk.components.WidgetComponent;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

import java.util.List;

/**
 * Serves as the widget for all three sizes and is itself the callback for the Fit connection, the
 * daily-total query and clockwork ticks, so all of these arrive on one object and share its
 * fields.
 */
public class StepsSmallWidget implements
        Widget.SmallWidget,
        Widget.MediumWidget,
        Widget.LargeWidget,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<DailyTotalResult>,
        Clockwork.ClockworkListener {

    private static final String TAG = StepsSmallWidget.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Minimum gap of 30 000 ms between Fit queries started by clockwork ticks while interactive;
     * ambient ticks are not throttled.
     */
    private static final long INTERACTIVE_UPDATE_DELAY = 30 * 1000;

    /**
     * Count shown when real data is off; the constructor copies it into mStepsCounter and starts
     * no data source.
     */
    private static final int DUMMY_STEPS_NUMBER = 1337;

    /**
     * Broadcast sent to ask the step service for a fresh count; the receiver below reads counts
     * only from ACTION_STEPS_UPDATED, with today's total in EXTRA_STEPS_TODAY.
     */
    public static final String ACTION_TRIGGER_UPDATE = "sony.com.stepservice.action.TRIGGER_UPDATE";
    public static final String ACTION_STEPS_UPDATED = "sony.com.stepservice.action.UPDATE_STEPS";
    public static final String EXTRA_STEPS_TODAY = "sony.com.stepservice.extra.STEPS_TODAY";
    public static final String EXTRA_CURRENT_PACE = "sony.com.stepservice.extra.CURRENT_PACE";

    /**
     * Key under which getState and setState keep the step count.
     */
    private static final String BUNDLE_CONF_STEPS = "steps";

    private final Context mContext;
    private final FontsSpecs mFontsSpecs;
    private final BasicColorSet mColorSet;
    private final GraphicWidgetAssets mAssets;
    /**
     * Read once from the config; when true, every createLayout variant returns an empty component
     * and mLayout stays null, so counts are still tracked but never drawn.
     */
    private final boolean mHidden;
    private final Clockwork mClockwork;

    private final boolean mShowRealData;
    /**
     * Latest known count, shared between the data callbacks and layout creation so that a rebuilt
     * layout starts with the last value instead of zero.
     */
    private int mStepsCounter = 0;
    private BroadcastReceiver mSensorStepReceiver = null;
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Current layout, or null when hidden or not yet built; every data callback null-checks it
     * before pushing a count.
     */
    private Layout mLayout;
    /**
     * Set only by onAmbientModeChanged; clockworkChanged throttles Fit queries only while this is
     * false.
     */
    private boolean mInAmbientMode;
    /**
     * Wall-clock time in milliseconds at which the last Fit daily-total query was issued, zero
     * until the first one.
     */
    private long mLastGoogleStepsUpdate;
    /**
     * Set by disconnectGoogleFitClient so that a connection completing after teardown is closed
     * again in onConnected.
     */
    private boolean mDying = false;

    /**
     * Convenience constructors fill in null assets and/or showRealData true; only the small size
     * works without assets, because the medium and large builders throw when assets are null.
     */
    public StepsSmallWidget(final Context context, final FontsSpecs fontsSpecs, final BasicColorSet colorSet, final Clockwork clockwork, WidgetConfig.BasicConfig config) {
        this(context, fontsSpecs, colorSet, null, clockwork, config);
    }

    public StepsSmallWidget(final Context context, final FontsSpecs fontsSpecs, final BasicColorSet colorSet, final GraphicWidgetAssets assets, final Clockwork clockwork, WidgetConfig.BasicConfig config) {
        this(context, fontsSpecs, colorSet, assets, clockwork, config, true);
    }

    public  StepsSmallWidget(final Context context, final FontsSpecs fontsSpecs, final BasicColorSet colorSet, final Clockwork clockwork, WidgetConfig.BasicConfig config, boolean showRealData) {
        this(context, fontsSpecs, colorSet, null, clockwork, config, showRealData);
    }

    /**
     * Chooses the data source once: on API 23 (M) and later a Fit client is built and connected
     * and the widget registers for clockwork ticks, which drive periodic queries; earlier versions
     * listen for step-service broadcasts and get no clockwork listener here. With showRealData
     * false nothing is started and the placeholder count is used.
     */
    public StepsSmallWidget(final Context context, final FontsSpecs fontsSpecs, final BasicColorSet colorSet, final GraphicWidgetAssets assets, final Clockwork clockwork, WidgetConfig.BasicConfig config, boolean showRealData) {
        mContext = context;
        mFontsSpecs = fontsSpecs;
        mColorSet = colorSet;
        mAssets = assets;
        mClockwork = clockwork;
        mHidden = config.isHidden();
        mShowRealData = showRealData;

        if (mShowRealData) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                createGoogleFitClient();
                connectGoogleFitClient();

                if (mClockwork != null) {
                    mClockwork.registerListener(this);
                }
            } else {
                registerSensorStepsReceiver();
            }
        } else {
            mStepsCounter = DUMMY_STEPS_NUMBER;
        }
    }

    /**
     * Builds the small rectangular layout. The refresh requested first answers asynchronously, and
     * its result reaches whichever layout mLayout points to by then, which is the one built here.
     */
    @Override
    public WidgetComponent createLayout(Scene scene) {
        if (mShowRealData) {
            triggerStepsUpdate();
        }

        // Detaches the previous layout before it is replaced; the base Layout implementation does
        // nothing, so this matters only for subclasses that override it.
        if (mLayout != null) {
            mLayout.unregisterListeners();
        }

        if (!mHidden) {
            mLayout = new LayoutRegular(scene, mFontsSpecs, mColorSet, mStepsCounter);
            return mLayout;
        } else {
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }

    }

    /**
     * Same flow as createLayout for the round medium layout; assets are required because this
     * layout is built with the assets' back plates.
     */
    @Override
    public WidgetComponent createLayoutMedium(Scene scene) {
        if (mShowRealData) {
            triggerStepsUpdate();
        }

        if (mLayout != null) {
            mLayout.unregisterListeners();
        }

        if (!mHidden) {
            if (mAssets == null) {
                throw new IllegalArgumentException("StepsAssets can't be null.");
            }
            mLayout = new LayoutMedium(scene, mFontsSpecs, mColorSet, mAssets, mStepsCounter);
            return mLayout;
        } else {
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }

    }

    /**
     * Same flow for the round large layout, which likewise requires assets.
     */
    @Override
    public WidgetComponent createLayoutLarge(Scene scene) {
        if (mShowRealData) {
            triggerStepsUpdate();
        }

        if (mLayout != null) {
            mLayout.unregisterListeners();
        }

        if (!mHidden) {
            if (mAssets == null) {
                throw new IllegalArgumentException("WeekNumberAssets can't be null.");
            }
            mLayout = new LayoutLarge(scene, mFontsSpecs, mColorSet, mAssets, mStepsCounter);
            return mLayout;
        } else {
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }

    }

    /**
     * Rectangular layout with no back plates: the title sits at the top with zero padding and the
     * count is centred vertically, both limited to the widget width.
     */
    private static class LayoutRegular extends Layout {
        private LayoutRegular(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet, int steps) {
            super(scene, fontsSpecs, colorSet, steps);

            final Resources res = mScene.getContext().getResources();

            final float width = res.getDimension(R.dimen.small_widget_rect_regular_width);
            final float height = res.getDimension(R.dimen.small_widget_rect_regular_height);

            setWidgetSize(width, height);

            mTitleLabel.setTextMaxWidth(width);
            addChild(mTitleLabel);
            mStepsValueLabel.setTextMaxWidth(width);
            addChild(mStepsValueLabel);

            final float topPadding = 0.0f;
            Layouter.place(mTitleLabel, 0.5f, 0f, this, 0.5f, topPadding);
            Layouter.placeY(mStepsValueLabel, 0.5f, this, 0.5f);

            // Sets the initial count text and its horizontal position; the vertical position fixed
            // just above does not change with the text.
            update();
        }
    }

    private static class LayoutMedium extends Layout {

        /**
         * Vertical positions given to Layouter as fractions of the widget, placing the title above
         * the count.
         */
        private static final float TITLE_LABEL_OFFSET_Y = 0.28181f;
        private static final float STEPS_VALUE_LABEL_OFFSET_Y = 0.53636f;

        private LayoutMedium(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet, GraphicWidgetAssets assets, int steps) {
            super(scene, fontsSpecs, colorSet, assets, steps);

            final Resources res = mScene.getContext().getResources();

            // Width and height read the same dimension, so the round widget is square.
            final float width = res.getDimension(R.dimen.small_widget_round_medium_size);
            final float height = res.getDimension(R.dimen.small_widget_round_medium_size);

            setWidgetSize(width, height);

            mTitleLabel.setTextMaxWidth(width);
            addChild(mTitleLabel);
            mStepsValueLabel.setTextMaxWidth(width);
            addChild(mStepsValueLabel);

            Layouter.place(mTitleLabel, 0.5f, 0.5f, this, 0.5f, TITLE_LABEL_OFFSET_Y);
            Layouter.placeY(mStepsValueLabel, 0.5f, this, STEPS_VALUE_LABEL_OFFSET_Y);

            update();
        }
    }

    /**
     * Round large layout built the same way as the medium one, with its own size dimension and
     * label positions.
     */
    private static class LayoutLarge extends Layout {

        private static final float TITLE_LABEL_OFFSET_Y = 0.35f;
        private static final float STEPS_VALUE_LABEL_OFFSET_Y = 0.54f;

        private LayoutLarge(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet, GraphicWidgetAssets assets, int steps) {
            super(scene, fontsSpecs, colorSet, assets, steps);

            final Resources res = mScene.getContext().getResources();

            final float width = res.getDimension(R.dimen.small_widget_round_large_size);
            final float height = res.getDimension(R.dimen.small_widget_round_large_size);

            setWidgetSize(width, height);

            mTitleLabel.setTextMaxWidth(width);
            addChild(mTitleLabel);
            mStepsValueLabel.setTextMaxWidth(width);
            addChild(mStepsValueLabel);

            Layouter.place(mTitleLabel, 0.5f, 0.5f, this, 0.5f, TITLE_LABEL_OFFSET_Y);
            Layouter.placeY(mStepsValueLabel, 0.5f, this, STEPS_VALUE_LABEL_OFFSET_Y);

            update();
        }
    }

    /**
     * Drawing part shared by all sizes: two labels and optional normal and ambient back plates,
     * with the count held in mSteps. The outer class drives its count, ambient state and clockwork
     * ticks; clockworkChanged here only redraws.
     */
    private static abstract class Layout extends WidgetComponent implements Clockwork.ClockworkListener {
        protected final int mPrimaryColor;
        protected final int mSecondaryColor;
        protected final int mAmbientFgColor;
        protected final Label mTitleLabel;
        protected final Label mStepsValueLabel;
        /**
         * Back plates exist only when assets give a non-zero resource id; both start fully
         * transparent until the first ambient-mode change sets their alpha.
         */
        protected Image mBackPlate = null;
        protected Image mBackPlateAmbient = null;

        protected int mSteps;

        private Layout(final Scene scene, final FontsSpecs fontsSpecs, final BasicColorSet colorSet, int steps) {
            this(scene, fontsSpecs, colorSet, null, steps);
        }

        /**
         * Creates the value label in the primary font size, typeface and colour and the title in
         * the secondary ones; the ambient colour is kept as the target for ambient fades.
         */
        private Layout(final Scene scene, final FontsSpecs fontsSpecs, final BasicColorSet colorSet, GraphicWidgetAssets assets, int steps) {
            super(scene);
            Resources res = mScene.getContext().getResources();

            mSteps = steps;
            mAmbientFgColor = colorSet.getAmbientFgColor();

            if (assets != null) {
                BitmapFactory.Options resDrawOpts = ColorUtils.getRenderOptions(mScene.getContext());
                if (assets.getBackPlateResId() != 0) {
                    mBackPlate = new Image(mScene, assets.getBackPlateResId(), resDrawOpts);
                    mBackPlate.setAlpha(0.0f);
                    addChild(mBackPlate);
                }
                if (assets.getBackPlateAmbientResId() != 0) {
                    mBackPlateAmbient = new Image(mScene, assets.getBackPlateAmbientResId(), resDrawOpts);
                    mBackPlateAmbient.setAlpha(0.0f);
                    addChild(mBackPlateAmbient);
                }
            }

            float textSize = fontsSpecs.getPrimaryFontSizePx();
            mPrimaryColor = colorSet.getPrimaryColor();
            Typeface typeface = fontsSpecs.getPrimaryTypeface();
            mStepsValueLabel = new Label(scene);
            mStepsValueLabel.setTextTypeface(typeface);
            mStepsValueLabel.setTextSize(textSize);
            mStepsValueLabel.setTextColor(mPrimaryColor);

            textSize = fontsSpecs.getSecondaryFontSizePx();
            mSecondaryColor = colorSet.getSecondaryColor();
            typeface = fontsSpecs.getSecondaryTypeface();
            mTitleLabel = new Label(scene);
            mTitleLabel.setTextTypeface(typeface);
            mTitleLabel.setTextSize(textSize);
            mTitleLabel.setTextColor(mSecondaryColor);

            mTitleLabel.setText(res.getString(R.string.steps_widget_label));
            mTitleLabel.setTextEdgeFade(false);
        }

        /**
         * Keeps both back plates the same size as the widget so they fill it.
         */
        protected void setWidgetSize(final float width, final float height) {
            setWidth(width);
            setHeight(height);
            if (mBackPlate != null) {
                mBackPlate.setSize(width, height);
            }
            if (mBackPlateAmbient != null) {
                mBackPlateAmbient.setSize(width, height);
            }
        }

        /**
         * Stores the count without redrawing; callers follow it with update().
         */
        public void setSteps(int steps) {
            mSteps = steps;
        }

        @Override
        public void clockworkChanged() {
            update();
        }

        /**
         * Redraws the count: sets the text, re-centres the label horizontally because its width
         * changes with the number of digits, and asks the scene to redraw.
         */
        public void update() {
            mStepsValueLabel.setText(String.valueOf(mSteps));
            Layouter.placeX(mStepsValueLabel, 0.5f, this, 0.5f);
            getScene().invalidate();
        }


        @Override
        public void onAmbientModeChanged(boolean ambientModeOn, final boolean doAnimate) {
            final int fadeTo = ambientModeOn ? mAmbientFgColor : mPrimaryColor;
            final int fadeFrom = ambientModeOn ? mPrimaryColor : mAmbientFgColor;
            final int textFadeTo = ambientModeOn ? mAmbientFgColor : mSecondaryColor;
            final int textFadeFrom = ambientModeOn ? mSecondaryColor : mAmbientFgColor;
            final long duration = ambientModeOn ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                    : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;

            if (doAnimate) {
                getScene().addTask(new PrimaryColorAnimation(fadeFrom, fadeTo, duration));
                getScene().addTask(new SecondaryColorAnimation(textFadeFrom, textFadeTo, duration));
            } else {
                mStepsValueLabel.setTextColor(fadeTo);
                mTitleLabel.setTextColor(textFadeTo);
            }

            // Back plates cross-fade: the normal plate goes to alpha 1 when leaving ambient and to
            // 0 when entering, and the ambient plate always gets one minus that. Example: entering
            // ambient, bgTo is 0, so the normal plate ends at 0 and the ambient plate at 1.
            if (mBackPlate != null || mBackPlateAmbient != null) {
                final float bgFrom = ambientModeOn ? 1.0f : 0.0f;
                final float bgTo = ambientModeOn ? 0.0f : 1.0f;

                if (doAnimate) {
                    long bgDuration = ambientModeOn ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                            : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
                    getScene().addTask(new ImageAnimation(bgFrom, bgTo, bgDuration));
                } else {
                    if (mBackPlate != null) {
                        mBackPlate.setAlpha(bgTo);
                    }
                    if (mBackPlateAmbient != null) {
                        mBackPlateAmbient.setAlpha(1.0f - bgTo);
                    }
                }
            }
        }

        @Override
        public void unregisterListeners() {
        }

        /**
         * Scene task that sets the value label's colour to the evaluator's interpolation between
         * the two colours at each animation step.
         */
        private class PrimaryColorAnimation extends ColorAnimation {
            private PrimaryColorAnimation(final int fromColor, final int toColor, final long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(final float value, final float delta) {
                final Integer interpolatedColor = (Integer) getEvaluator().evaluate(value, getFromColor(), getToColor());
                mStepsValueLabel.setTextColor(interpolatedColor);
            }
        }

        /**
         * Same as PrimaryColorAnimation but for the title label.
         */
        private class SecondaryColorAnimation extends ColorAnimation {
            private SecondaryColorAnimation(final int fromColor, final int toColor, final long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(final float value, final float delta) {
                final Integer interpolatedColor = (Integer) getEvaluator().evaluate(value, getFromColor(), getToColor());
                mTitleLabel.setTextColor(interpolatedColor);
            }
        }

        /**
         * Animates the normal plate between the two alphas while giving the ambient plate the
         * complement, so their alphas sum to 1 throughout the fade.
         */
        private class ImageAnimation extends AlphaAnimation {
            public ImageAnimation(float fromAlpha, float toAlpha, long duration) {
                super(fromAlpha, toAlpha, duration);
            }

            @Override
            public void onUpdate(float value, float delta) {
                float alpha = getEvaluator().evaluate(value, getFromAlpha(), getToAlpha());
                float alphaAmbient = 1.0f - alpha;
                if (mBackPlate != null) {
                    mBackPlate.setAlpha(alpha);
                }
                if (mBackPlateAmbient != null) {
                    mBackPlateAmbient.setAlpha(alphaAmbient);
                }
            }
        }
    }

    /**
     * Records the mode for throttling, requests a fresh Fit count (a no-op when there is no
     * connected client, as before API 23) and forwards the change to the layout.
     */
    @Override
    public void onAmbientModeChanged(boolean ambientModeOn, boolean animate) {
        mInAmbientMode = ambientModeOn;
        triggerGoogleFitStepsUpdate();
        if (mLayout != null) {
            mLayout.onAmbientModeChanged(ambientModeOn, animate);
        }
    }

    @Override
    public void onActiveModeChanged(boolean activeModeOn) {
    }

    /**
     * Teardown: stops clockwork ticks, detaches the layout and releases the data source for this
     * API level; on API 23 and later it also marks the widget as dying even when the client is not
     * yet connected.
     */
    @Override
    public void unregisterListeners() {
        if (mClockwork != null) {
            mClockwork.unregisterListener(this);
        }

        if (mLayout != null) {
            mLayout.unregisterListeners();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            disconnectGoogleFitClient();
        } else {
            unregisterSensorStepsReceiver();
        }
    }

    /**
     * Called on clockwork ticks. While interactive, a Fit query is skipped if the last one was
     * issued less than INTERACTIVE_UPDATE_DELAY ago; in ambient mode every tick queries. The
     * layout is redrawn on every tick either way.
     */
    @Override
    public void clockworkChanged() {
        boolean doUpdate = true;

        // In interactive mode, throttle Google Fit queries
        if (!mInAmbientMode) {
            long currentTime = System.currentTimeMillis();
            // Example: last query at 100 000 ms, a tick at 120 000 ms falls inside the window
            // ending at 130 000 ms and is skipped, while a tick at 131 000 ms queries again. A
            // clock at or before the last query time fails the first test, so the query runs.
            if (currentTime > mLastGoogleStepsUpdate &&
                    currentTime < mLastGoogleStepsUpdate + INTERACTIVE_UPDATE_DELAY) {
                doUpdate = false;
            }
        }

        if (doUpdate) {
            triggerGoogleFitStepsUpdate();
        }

        if (mLayout != null) {
            mLayout.clockworkChanged();
        }
    }

    /**
     * Requests a refresh from the source used on this API level; results arrive later through
     * onResult or the broadcast receiver.
     */
    public void triggerStepsUpdate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            triggerGoogleFitStepsUpdate();
        } else {
            triggerSensorStepsUpdate();
        }
    }

    /**
     * Builds the client with the History API, used to read daily totals, and the Recording API,
     * used to subscribe to step recording; this widget receives the connection callbacks.
     */
    private void createGoogleFitClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.RECORDING_API)
                        // also use default account
                .useDefaultAccount()
                .build();
    }

    /**
     * Does nothing when there is no client or it is already connected; the subscription request is
     * issued right after connect().
     */
    private void connectGoogleFitClient() {
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
            subscribeToGoogleFitSteps();
        }
    }

    /**
     * Cancels the recording subscription and disconnects only when connected, but sets mDying in
     * every case so that onConnected closes a connection that was still pending.
     */
    private void disconnectGoogleFitClient() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            unsubscribeFromGoogleFitSteps();
            mGoogleApiClient.disconnect();
        }
        mDying = true;
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (mDying) {
            disconnectGoogleFitClient();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * On success the steps field of the first data point in the daily total becomes the new count
     * and is pushed into the current layout; an empty total leaves the previous count shown. On
     * failure only an error is logged.
     */
    @Override
    public void onResult(DailyTotalResult dailyTotalResult) {

        if (dailyTotalResult.getStatus().isSuccess()) {
            DataSet totalSet = dailyTotalResult.getTotal();
            List<DataPoint> dataPoints = totalSet.getDataPoints();
            if (!dataPoints.isEmpty()) {
                mStepsCounter = dataPoints.get(0).getValue(Field.FIELD_STEPS).asInt();
                if (mLayout != null) {
                    mLayout.setSteps(mStepsCounter);
                    mLayout.update();
                }
            }
        } else {
            Log.e(TAG, "Fitness recording API subscription failed! - onResult status: " + dailyTotalResult.getStatus().getStatusMessage());
        }
    }

    /**
     * Subscribes to step-count recording and, once the subscription succeeds, reads the daily
     * total so the widget gets a first count without waiting for a tick.
     */
    private void subscribeToGoogleFitSteps() {
        Fitness.RecordingApi.subscribe(mGoogleApiClient, DataType.TYPE_STEP_COUNT_DELTA)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            triggerGoogleFitStepsUpdate();
                        }
                    }
                });
    }

    /**
     * The result of the unsubscribe request is ignored.
     */
    private void unsubscribeFromGoogleFitSteps() {
        Fitness.RecordingApi.unsubscribe(mGoogleApiClient, DataType.TYPE_ACTIVITY_SAMPLE)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
    }

    /**
     * Reads the daily total only while connected and stamps the time at issue, so the throttle
     * window in clockworkChanged counts from the request rather than from the answer, which comes
     * back on this object's onResult.
     */
    public void triggerGoogleFitStepsUpdate() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            PendingResult<DailyTotalResult> resultStepsTotal = Fitness.HistoryApi.readDailyTotal(mGoogleApiClient, DataType.TYPE_STEP_COUNT_DELTA);
            mLastGoogleStepsUpdate = System.currentTimeMillis();
            resultStepsTotal.setResultCallback(this);
        }
    }

    /**
     * Used before API 23: each steps-updated broadcast carries today's total, which replaces the
     * count (0 when the extra is missing) and is pushed into the current layout.
     */
    private void registerSensorStepsReceiver() {
        mSensorStepReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (TextUtils.equals(intent.getAction(), ACTION_STEPS_UPDATED)) {
                    int stepsToday = intent.getIntExtra(EXTRA_STEPS_TODAY, 0);
                    mStepsCounter = stepsToday;
                    if (mLayout != null) {
                        mLayout.setSteps(mStepsCounter);
                        mLayout.update();
                    }
                }
            }
        };

        mContext.registerReceiver(mSensorStepReceiver, new IntentFilter(ACTION_STEPS_UPDATED));
    }

    /**
     * Clears the field after unregistering so a second teardown call does not unregister again.
     */
    private void unregisterSensorStepsReceiver() {
        if (mSensorStepReceiver != null) {
            mContext.unregisterReceiver(mSensorStepReceiver);
            mSensorStepReceiver = null;
        }
    }

    /**
     * Fire-and-forget request to the step service; any new count arrives only through the receiver
     * registered above.
     */
    private void triggerSensorStepsUpdate() {
        Intent updateIntent = new Intent();
        updateIntent.setAction(ACTION_TRIGGER_UPDATE);
        mContext.sendBroadcast(updateIntent);
    }

    /**
     * Saves the count shown by the current layout; with no layout the bundle is empty, and
     * setState then reads 0 from it.
     */
    @Override
    public Bundle getState() {
        Bundle configuration = new Bundle();
        if (mLayout != null) {
            configuration.putInt(BUNDLE_CONF_STEPS, mLayout.mSteps);
        }
        return configuration;
    }

    /**
     * Restores a saved count into mStepsCounter and shows it at once when a layout exists; a null
     * bundle leaves everything unchanged, and a missing key gives 0.
     */
    @Override
    public void setState(final Bundle configuration) {
        if (configuration != null) {
            mStepsCounter = configuration.getInt(BUNDLE_CONF_STEPS, 0);
            if (mLayout != null) {
                mLayout.setSteps(mStepsCounter);
                mLayout.update();
            }
        }
    }
}
