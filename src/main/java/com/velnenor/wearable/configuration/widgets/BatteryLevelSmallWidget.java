/*
 * Shows the watch's battery percentage as a widget in one of three sizes, each built by its own
 * createLayout method into a private Layout subclass that is kept in mLayout. With real data
 * enabled, the layout is first filled from the sticky battery-changed broadcast and then kept
 * current by a registered receiver that pushes each update into mLayout; otherwise it shows a
 * fixed 50 percent preview value. Every createLayout method starts by unregistering, and a flag
 * guards registration, so the widget holds at most one receiver registration at a time.
 * Ambient-mode changes are forwarded to the layout, which recolors its label and fades its images
 * either at once or through animation tasks added to the scene.
 */
package com.velnenor.wearable.configuration.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.os.BatteryManager;
import android.os.Bundle;

import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.watchfacefwk.WatchConstants;
import com.velnenor.wearable.watchfacefwk.Widget;
import com.velnenor.wearable.watchfacefwk.components.AlphaAnimation;
import com.velnenor.wearable.watchfacefwk.components.BasicColorSet;
import com.velnenor.wearable.watchfacefwk.components.CircularProgressBar;
import com.velnenor.wearable.watchfacefwk.components.ColorAnimation;
import com.velnenor.wearable.watchfacefwk.components.EmptyWidgetComponent;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.components.GraphicWidgetAssets;
import com.velnenor.wearable.watchfacefwk.components.WidgetComponent;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

import java.util.Locale;

/**
 * A basic widget to show current's watch battery level in values [0-100].
 */
public class BatteryLevelSmallWidget
        implements Widget.SmallWidget, Widget.MediumWidget, Widget.LargeWidget {
    @SuppressWarnings("unused")
    private static final String TAG = BatteryLevelSmallWidget.class.getSimpleName();

    //Preview status.
    private static final float DUMMY_BATTERY_PERCENT_VALUE = 50;

    //Widget config params
    private final Context mContext;
    /**
     * Font, color and asset settings are held here only to be passed into whichever layout a
     * createLayout method builds.
     */
    private final FontsSpecs mFontsSpecs;
    private final BasicColorSet mColorSet;
    private final boolean mHidden;

    /**
     * May be null when the five-argument constructor is used; only createLayout works without
     * assets.
     */
    private final GraphicWidgetAssets mAssets;
    /**
     * Chooses between live battery readings with a receiver and the fixed preview value, in layout
     * creation and in active-mode refresh.
     */
    private final boolean mShowRealData;

    /**
     * Default returned by getIntExtra when the level extra is absent, so a missing level can be
     * told apart from a real reading.
     */
    private static final int NO_LEVEL_VALUE = -1;

    /**
     * Default for a missing scale extra; checking it also prevents dividing by zero when the
     * percentage is computed.
     */
    private static final int NO_SCALE_VALUE = 0;

    /**
     * Layout built by the most recent createLayout call. It is null before any call and after a
     * hidden build, and the receiver and mode callbacks skip their work while it is null.
     */
    private Layout mLayout;

    /**
     * Constructor of BatteryLevelSmallWidget.
     *
     * @param context    of renderer.
     * @param fontsSpecs a FontsSpecs with specified fonts for widgets.
     * @param colorSet   a BasicColorSet with specified color for widgets.
     * @param config     a BasicConfig with common config params for widgets.
     */
    public BatteryLevelSmallWidget(final Context context, final FontsSpecs fontsSpecs,
                                   final BasicColorSet colorSet, final WidgetConfig.BasicConfig config, final boolean showRealData) {
        // Passes null assets, so a widget built this way can only use createLayout;
        // createLayoutMedium and createLayoutLarge throw IllegalArgumentException unless the
        // widget is hidden.
        this(context, fontsSpecs, colorSet, null, config, showRealData);
    }

    /**
     * Constructor of BatteryLevelSmallWidget.
     *
     * @param context    of renderer.
     * @param fontsSpecs a FontsSpecs with specified fonts for widgets.
     * @param colorSet   a BasicColorSet with specified color for widgets.
     * @param assets     a GraphicWidgetAssets with specified assets of widgets.
     * @param config     a BasicConfig with common config params for widgets.
     */
    public BatteryLevelSmallWidget(final Context context, final FontsSpecs fontsSpecs,
                                   final BasicColorSet colorSet, final GraphicWidgetAssets assets, final WidgetConfig.BasicConfig config, final boolean showRealData) {
        mContext = context;
        mFontsSpecs = fontsSpecs;
        mColorSet = colorSet;
        mAssets = assets;

        // Widget configuration params.
        mHidden = config.isHidden();
        mShowRealData = showRealData;
    }

    @Override
    public WidgetComponent createLayout(final Scene scene) {
        //Make sure there are no previous listeners loaded.
        unregisterListeners();

        // The regular layout draws its own battery icon and needs no assets.
        if (!mHidden) {
            mLayout = new LayoutRegular(scene, mFontsSpecs, mColorSet);
            if (mShowRealData) {
                // The current reading is applied before the receiver is registered, so the label
                // is filled at once rather than waiting for the next battery broadcast.
                mLayout.update(getImmediateBatteryPercentValue(mContext));
                registerReceivers();
            } else {
                mLayout.update(DUMMY_BATTERY_PERCENT_VALUE);
            }
            return mLayout;
        } else {
            // Clearing mLayout drops any layout from an earlier build, so receiver updates and
            // mode changes no longer reach it.
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }
    }

    @Override
    public WidgetComponent createLayoutMedium(final Scene scene) {
        //Make sure there are no previous listeners loaded.
        unregisterListeners();

        if (!mHidden) {
            // Medium and large layouts need assets for their back plates; the check runs only when
            // the widget is actually shown.
            if (mAssets == null) {
                throw new IllegalArgumentException("WeekNumberAssets can't be null.");
            }
            mLayout = new LayoutMedium(scene, mFontsSpecs, mColorSet, mAssets);
            if (mShowRealData) {
                mLayout.update(getImmediateBatteryPercentValue(mContext));
                registerReceivers();
            } else {
                mLayout.update(DUMMY_BATTERY_PERCENT_VALUE);
            }
            return mLayout;
        } else {
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }
    }

    @Override
    public WidgetComponent createLayoutLarge(final Scene scene) {
        //Make sure there are no previous listeners loaded.
        unregisterListeners();

        if (!mHidden) {
            if (mAssets == null) {
                throw new IllegalArgumentException("WeekNumberAssets can't be null.");
            }
            mLayout = new LayoutLarge(scene, mFontsSpecs, mColorSet, mAssets);
            if (mShowRealData) {
                mLayout.update(getImmediateBatteryPercentValue(mContext));
                registerReceivers();
            } else {
                mLayout.update(DUMMY_BATTERY_PERCENT_VALUE);
            }
            return mLayout;
        } else {
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }
    }

    /**
     * Tracks whether mReceiver is currently registered with mContext, so it is registered at most
     * once and is only unregistered when registered. Android throws if an unregistered receiver is
     * unregistered.
     */
    private boolean mReceiverRegistered = false;

    private void registerReceivers() {
        if (!mReceiverRegistered) {
            mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            mReceiverRegistered = true;
        }
    }

    private void unregisterReceivers() {
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    @Override
    public Bundle getState() {
        // Nothing is saved; the battery value is read again on each layout build and on each
        // switch into active mode.
        return null;
    }

    @Override
    public void setState(final Bundle state) {
    }

    @Override
    public void unregisterListeners() {
        // Stops broadcast updates first, then lets the layout release its own listeners; the base
        // Layout holds none.
        unregisterReceivers();

        if (mLayout != null) {
            mLayout.unregisterListeners();
        }
    }

    @Override
    public void onAmbientModeChanged(final boolean inAmbientMode, final boolean animate) {
        // A hidden widget, or one whose layout has not yet been built, ignores the mode change.
        if (mLayout != null) {
            mLayout.onAmbientModeChanged(inAmbientMode, animate);
        }
    }

    @Override
    public void onActiveModeChanged(final boolean activeMode) {
        // Only the switch into active mode refreshes the value, reading the battery at once;
        // leaving active mode keeps the value already shown.
        if (activeMode && mLayout != null) {
            if (mShowRealData) {
                mLayout.update(getImmediateBatteryPercentValue(mContext));
            } else {
                mLayout.update(DUMMY_BATTERY_PERCENT_VALUE);
            }
        }
    }

    /**
     * Shared base of the three sizes. It owns the percentage label, the optional interactive and
     * ambient back plates, and the colors used to tint them. Subclasses set the size, add the
     * label as a child, fix its vertical position and choose the text format.
     */
    private abstract static class Layout extends WidgetComponent {

        /**
         * Back plates stay null unless the assets give a nonzero resource id. They start at alpha
         * 0 and become visible only when an ambient-mode change sets their alpha.
         */
        protected Image mBackPlate = null;
        protected Image mBackPlateAmbient = null;
        protected final int mAmbientFgColor;
        protected final int mPrimaryColor;
        protected final int mSecondaryColor;
        protected final BatteryLevelColor mBatteryLevelColor;
        protected final Label mBatteryLevelLabel;

        private Layout(final Scene scene, final FontsSpecs fontsSpecs, final BasicColorSet colorSet) {
            this(scene, fontsSpecs, colorSet, null);
        }

        private Layout(final Scene scene, final FontsSpecs fontsSpecs, final BasicColorSet colorSet,
                       final GraphicWidgetAssets assets) {
            super(scene);

            mAmbientFgColor = colorSet.getAmbientFgColor();
            mPrimaryColor = colorSet.getPrimaryColor();
            mSecondaryColor = colorSet.getSecondaryColor();

            // The level colors are resolved for every layout but are used only by the medium and
            // large progress bars.
            mBatteryLevelColor = new BatteryLevelColor(mScene.getContext());

            if (assets != null) {
                final BitmapFactory.Options options = ColorUtils.getRenderOptions(mScene.getContext());

                // A resource id of 0 means the assets provide no image for that plate.
                if (assets.getBackPlateResId() != 0) {
                    mBackPlate = new Image(mScene, assets.getBackPlateResId(), options);
                    mBackPlate.setAlpha(0f);
                    addChild(mBackPlate);
                }

                if (assets.getBackPlateAmbientResId() != 0) {
                    mBackPlateAmbient = new Image(mScene, assets.getBackPlateAmbientResId(), options);
                    mBackPlateAmbient.setAlpha(0f);
                    addChild(mBackPlateAmbient);
                }
            }

            mBatteryLevelLabel = new Label(scene);
            mBatteryLevelLabel.setTextTypeface(fontsSpecs.getPrimaryTypeface());
            mBatteryLevelLabel.setTextSize(fontsSpecs.getPrimaryFontSizePx());
            mBatteryLevelLabel.setTextColor(mPrimaryColor);
            // The label is not added as a child here; each subclass sets its maximum width, adds
            // it and places it vertically after setting its own size.
            mBatteryLevelLabel.setTextEdgeFade(false);
        }

        /**
         * Keeps the back plates the same size as the widget. Subclasses call this after the super
         * constructor has created the plates, so the plates are resized here too.
         */
        protected void setWidgetSize(final float width, final float height) {
            this.setWidth(width);
            this.setHeight(height);

            if (mBackPlate != null) {
                mBackPlate.setSize(width, height);
            }
            if (mBackPlateAmbient != null) {
                mBackPlateAmbient.setSize(width, height);
            }

        }

        protected void update(final float batteryPercentValue) {
            mBatteryLevelLabel.setText(getPercentageText(batteryPercentValue));
            // Centers the label horizontally again after each text change, because the text width
            // varies, as with "9%" and "100". The vertical position is set once by each subclass.
            Layouter.placeX(mBatteryLevelLabel, .5f, this, .5f);
        }

        @Override
        public void unregisterListeners() {

        }

        @Override
        public void onAmbientModeChanged(final boolean inAmbientMode, final boolean animate) {

            //Set up text color related to new amientModeState.
            final int primaryFadeTo = inAmbientMode ? mAmbientFgColor : mPrimaryColor;

            // In the animated case, only the label color is animated here; the back plates are
            // faded by the ImageAnimation subclass that each layout queues in its override.
            if (animate) {
                final int primaryFadeFrom = inAmbientMode ? mPrimaryColor : mAmbientFgColor;
                // If the ambient and primary colors are equal, no color animation is queued.
                if (primaryFadeFrom != primaryFadeTo) {
                    final long duration = inAmbientMode ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                            : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
                    getScene().addTask(new PrimaryColorAnimation(primaryFadeFrom, primaryFadeTo, duration));
                }
            } else {
                mBatteryLevelLabel.setTextColor(primaryFadeTo);
                // The interactive plate is shown only outside ambient mode and the ambient plate
                // only in it; their alphas always add up to 1.
                final float backPlateAlpha = inAmbientMode ? 0f : 1f;
                if (mBackPlate != null) {
                    mBackPlate.setAlpha(backPlateAlpha);
                }
                if (mBackPlateAmbient != null) {
                    mBackPlateAmbient.setAlpha(1 - backPlateAlpha);
                }
            }
        }

        //Update text shown at the label according to format spec.
        protected abstract String getPercentageText(final float batteryPercentValue);

        /**
         * PrimaryColorAnimation keeps text color state related to current ambient mode state.
         */
        private class PrimaryColorAnimation extends ColorAnimation {
            private PrimaryColorAnimation(final int fromColor, final int toColor, final long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(final float value, final float delta) {
                //Set updated color fade value to label.
                final Integer color = (Integer) getEvaluator().evaluate(value, getFromColor(), getToColor());
                mBatteryLevelLabel.setTextColor(color);
            }
        }

        /**
         * Cross-fades the back plates: the interpolated alpha goes to the interactive plate and
         * its complement to the ambient plate. Subclasses call super.onUpdate and then fade their
         * own images with the same value.
         */
        protected class ImageAnimation extends AlphaAnimation {
            public ImageAnimation(final float fromAlpha, final float toAlpha, final long duration) {
                super(fromAlpha, toAlpha, duration);
            }

            @Override
            public void onUpdate(final float value, final float delta) {
                final float alpha = getEvaluator().evaluate(value, getFromAlpha(), getToAlpha());
                final float alphaReverse = 1 - alpha;

                // Apply updated opacity value.
                if (mBackPlate != null) {
                    mBackPlate.setAlpha(alpha);
                }

                if (mBackPlateAmbient != null) {
                    mBackPlateAmbient.setAlpha(alphaReverse);
                }
            }
        }
    }

    private static class LayoutRegular extends Layout {

        // Percentage of the yDpOffset which will specify the position of the BatteryLevelLabel.
        private static final float BATTERY_LEVEL_OFFSET_Y = 0.4875f;

        /**
         * Two copies of the same icon, one tinted with the secondary color and one with the
         * ambient foreground color; switching modes cross-fades between them.
         */
        private final Image mBatteryIconInteractive;

        private final Image mBatteryIconAmbient;

        private LayoutRegular(final Scene scene, final FontsSpecs fontsSpecs,
                              final BasicColorSet colorSet) {
            // No assets are passed, so this layout never has back plates.
            super(scene, fontsSpecs, colorSet);

            final Context context = mScene.getContext();

            final BitmapFactory.Options options = ColorUtils.getRenderOptions(context);
            final float size = context.getResources().getDimension(R.dimen.small_widget_round_regular_size);

            this.setWidgetSize(size, size);

            //Use battery_icon to render battery state.
            mBatteryIconAmbient = new Image(mScene, R.drawable.battery_icon, options);
            final ColorFilter ambientColorFilter = ColorUtils.createColorFilter(mAmbientFgColor);
            mBatteryIconAmbient.getPaint().setColorFilter(ambientColorFilter);
            mBatteryIconAmbient.setSize(size, size);
            addChild(mBatteryIconAmbient);

            //Use battery_icon to render battery state.
            mBatteryIconInteractive = new Image(mScene, R.drawable.battery_icon, options);
            final ColorFilter interactiveColorFilter = ColorUtils.createColorFilter(colorSet.getSecondaryColor());
            mBatteryIconInteractive.getPaint().setColorFilter(interactiveColorFilter);
            mBatteryIconInteractive.setSize(size, size);
            addChild(mBatteryIconInteractive);

            // Keeps the label text within the widget's width.
            mBatteryLevelLabel.setTextMaxWidth(size);
            addChild(mBatteryLevelLabel);

            // Vertical placement is fixed here once; update only moves the label horizontally.
            Layouter.placeY(mBatteryLevelLabel, .5f, this, BATTERY_LEVEL_OFFSET_Y);
        }

        //Update text shown at the label according to format spec.
        @Override
        protected String getPercentageText(final float batteryPercentValue) {
            // Rounds to whole numbers using the default locale's digits and appends "%" only for
            // raw values below 100. For example, 45.6 gives "46%" and 100 gives "100", while 99.6
            // gives "100%" because the check uses the unrounded value.
            String result = String.format(Locale.getDefault(), "%.0f", batteryPercentValue);
            if (batteryPercentValue < 100) result += "%";
            return result;
        }

        /**
         * Updates battery percent value as label text.
         *
         * @param batteryPercentValue Current battery percent value, value range hold by
         *                            {@code [0.0,100.0]}.
         */
        @Override
        protected void update(final float batteryPercentValue) {
            super.update(batteryPercentValue);

            // Requests a redraw, since the label text and position changed.
            getScene().invalidate();
        }

        @Override
        public void onAmbientModeChanged(final boolean inAmbientMode, final boolean animate) {
            super.onAmbientModeChanged(inAmbientMode, animate);

            // The interactive icon's target alpha: 0 in ambient mode and 1 otherwise. The ambient
            // icon always takes the complement.
            final float alphaInteractiveMode = inAmbientMode ? 0f : 1f;

            if (animate) {
                final float fromAlpha = inAmbientMode ? 1f : 0f;
                final long duration = inAmbientMode ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                        : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
                // The animation starts from the opposite state and ends at the target, with the
                // duration chosen by the direction of the switch.
                getScene().addTask(new ImageAnimationRegular(fromAlpha, alphaInteractiveMode, duration));

            } else {
                mBatteryIconInteractive.setAlpha(alphaInteractiveMode);
                mBatteryIconAmbient.setAlpha(1f - alphaInteractiveMode);
            }
        }

        /**
         * ImageAnimationRegular keeps drawable opacity state related to current ambient mode state.
         */
        private class ImageAnimationRegular extends ImageAnimation {


            public ImageAnimationRegular(final float fromAlpha, final float toAlpha, final long duration) {
                super(fromAlpha, toAlpha, duration);
            }

            @Override
            public void onUpdate(final float value, final float delta) {
                // super.onUpdate fades the back plates, which are null in this layout, so in
                // effect only the icons below change.
                super.onUpdate(value, delta);

                // Recomputes the same interpolated alpha that the superclass used for the back
                // plates.
                final float alpha = getEvaluator().evaluate(value, getFromAlpha(), getToAlpha());
                final float alphaReverse = 1f - alpha;

                // Apply updated opacity value.
                mBatteryIconInteractive.setAlpha(alpha);
                mBatteryIconAmbient.setAlpha(alphaReverse);
            }
        }
    }

    /**
     * Medium layout: battery percentage label surrounded by a circular progress bar.
     */
    private static class LayoutMedium extends Layout {

        // Percentage of the yDpOffset which will specify the position of the BatteryLevelLabel.
        private static final float BATTERY_LEVEL_OFFSET_Y = 0.48181f;

        private static final float CIRCULAR_PROGRESS_STROKE_WIDTH = 3;

        private final CircularProgressBar mCircularProgress;

        private LayoutMedium(final Scene scene, final FontsSpecs fontsSpecs, final BasicColorSet colorSet, GraphicWidgetAssets assets) {
            super(scene, fontsSpecs, colorSet, assets);

            final Context context = mScene.getContext();

            final float size = context.getResources().getDimension(R.dimen.small_widget_round_medium_size);
            this.setWidgetSize(size, size);

            // The progress ring starts with the secondary color and alpha 0; update recolors it by
            // battery band, and ambient-mode changes make it visible.
            mCircularProgress = new CircularProgressBar(mScene, colorSet.getSecondaryColor(), size, CIRCULAR_PROGRESS_STROKE_WIDTH);
            mCircularProgress.setAlpha(0f);
            addChild(mCircularProgress);

            mBatteryLevelLabel.setTextMaxWidth(size);
            addChild(mBatteryLevelLabel);

            Layouter.placeY(mBatteryLevelLabel, .5f, this, BATTERY_LEVEL_OFFSET_Y);
        }

        //Update text shown at the label according to format spec.
        @Override
        protected String getPercentageText(final float batteryPercentValue) {
            // Always appends "%", unlike the regular layout; for example, 100 gives "100%".
            return String.format(Locale.getDefault(), "%.0f%%", batteryPercentValue);
        }

        /**
         * Updates battery percent value as label text.
         *
         * @param batteryPercentValue Current battery percent value, value range hold by
         *                            {@code [0.0,100.0]}.
         */
        @Override
        protected void update(final float batteryPercentValue) {
            super.update(batteryPercentValue);

            // The ring's color follows the battery band, so 45 percent takes the LEVEL_4 color.
            // The raw percentage is passed unchanged as the progress value.
            mCircularProgress.setColor(mBatteryLevelColor.getLevelColor(batteryPercentValue));
            mCircularProgress.setProgress(batteryPercentValue);
            getScene().invalidate();
        }

        @Override
        public void onAmbientModeChanged(final boolean inAmbientMode, final boolean animate) {
            super.onAmbientModeChanged(inAmbientMode, animate);

            final float alphaInteractiveMode = inAmbientMode ? 0f : 1f;

            if (animate) {
                final float fromAlpha = inAmbientMode ? 1f : 0f;
                final long duration = inAmbientMode ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                        : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
                getScene().addTask(new ImageAnimationMedium(fromAlpha, alphaInteractiveMode, duration));

            } else {
                // The ring is hidden in ambient mode and fully shown in interactive mode, matching
                // the interactive back plate.
                mCircularProgress.setAlpha(alphaInteractiveMode);
            }
        }

        /**
         * ImageAnimationMedium keeps drawables opacity state related to current ambient mode state.
         */
        private class ImageAnimationMedium extends ImageAnimation {


            public ImageAnimationMedium(final float fromAlpha, final float toAlpha, final long duration) {
                super(fromAlpha, toAlpha, duration);
            }

            @Override
            public void onUpdate(final float value, final float delta) {
                super.onUpdate(value, delta);

                // The ring fades with the same alpha as the interactive back plate handled by
                // super.onUpdate.
                final float alpha = getEvaluator().evaluate(value, getFromAlpha(), getToAlpha());
             // Apply updated opacity value.
                mCircularProgress.setAlpha(alpha);
            }
        }
    }

    /**
     * Large layout: battery percentage label surrounded by a circular progress bar.
     */
    private static class LayoutLarge extends Layout {

        // Percentage of the yDpOffset which will specify the position of the BatteryLevelLabel.
        private static final float BATTERY_LEVEL_OFFSET_Y = 0.48485f;

        private static final float CIRCULAR_PROGRESS_STROKE_WIDTH = 3;

        private final CircularProgressBar mCircularProgress;

        private LayoutLarge(final Scene scene, final FontsSpecs fontsSpecs, final BasicColorSet colorSet, GraphicWidgetAssets assets) {
            super(scene, fontsSpecs, colorSet, assets);

            final Context context = mScene.getContext();

            // Same structure as the medium layout; only the size dimension and the label anchor
            // fraction differ.
            final float size = context.getResources().getDimension(
                    R.dimen.small_widget_round_large_size);
            this.setWidgetSize(size, size);

            mCircularProgress = new CircularProgressBar(mScene, colorSet.getSecondaryColor(), size, CIRCULAR_PROGRESS_STROKE_WIDTH);
            mCircularProgress.setAlpha(0f);
            addChild(mCircularProgress);

            mBatteryLevelLabel.setTextMaxWidth(size);
            addChild(mBatteryLevelLabel);

            Layouter.placeY(mBatteryLevelLabel, .5f, this, BATTERY_LEVEL_OFFSET_Y);
        }

        //Update text shown at the label according to format spec.
        @Override
        protected String getPercentageText(final float batteryPercentValue) {
            return String.format(Locale.getDefault(), "%.0f%%", batteryPercentValue);
        }

        /**
         * Updates battery percent value as label text.
         *
         * @param batteryPercentValue Current battery percent value, value range hold by
         *                            {@code [0.0,100.0]}.
         */
        @Override
        protected void update(final float batteryPercentValue) {
            super.update(batteryPercentValue);

            // As in the medium layout, the band color and the raw percentage drive the ring.
            mCircularProgress.setColor(mBatteryLevelColor.getLevelColor(batteryPercentValue));
            mCircularProgress.setProgress(batteryPercentValue);
            getScene().invalidate();
        }

        @Override
        public void onAmbientModeChanged(final boolean inAmbientMode, final boolean animate) {
            super.onAmbientModeChanged(inAmbientMode, animate);

            final float alphaInteractiveMode = inAmbientMode ? 0f : 1f;

            if (animate) {
                final float fromAlpha = inAmbientMode ? 1f : 0f;
                final long duration = inAmbientMode ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                        : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
                getScene().addTask(new ImageAnimationLarge(fromAlpha, alphaInteractiveMode, duration));

            } else {
                // The ring is visible only in interactive mode, as in the medium layout.
                mCircularProgress.setAlpha(alphaInteractiveMode);
            }
        }

        /**
         * ImageAnimationLarge keeps drawables opacity state related to current ambient mode state.
         */
        private class ImageAnimationLarge extends ImageAnimation {


            public ImageAnimationLarge(final float fromAlpha, final float toAlpha, final long duration) {
                super(fromAlpha, toAlpha, duration);
            }

            @Override
            public void onUpdate(final float value, final float delta) {
                super.onUpdate(value, delta);

                // Uses the same interpolated alpha as the back plates faded by super.onUpdate.
                final float alpha = getEvaluator().evaluate(value, getFromAlpha(), getToAlpha());
             // Apply updated opacity value.
                mCircularProgress.setAlpha(alpha);
            }
        }
    }

    /**
     * This method gets an immediate current battery value.
     *
     * @param context used to read the sticky battery status broadcast.
     * @return current battery percent value.
     */
    private static float getImmediateBatteryPercentValue(final Context context) {

        final IntentFilter batteryChangedFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver registers nothing; it only returns the last sticky
        // battery-changed broadcast, so this reads the current state immediately.
        final Intent batteryStatusIntent = context.registerReceiver(null, batteryChangedFilter);

        return retrieveBatteryPercentValue(batteryStatusIntent);
    }

    /**
     * This method extract battery percent level value from Intent with updated battery status information.
     *
     * @param batteryStatusIntent Intent carrying battery level and scale extras.
     * @return battery percent value clamped to {@code [0.0,100.0]}, or 0 if unavailable.
     */
    private static float retrieveBatteryPercentValue(final Intent batteryStatusIntent) {
        // Stays 0 when either extra is missing. Otherwise level over scale is scaled to percent:
        // level 45 with scale 100 gives 45.0, and level 3 with scale 5 gives 60.0.
        float result = 0;
        final int scale = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, NO_SCALE_VALUE);
        final int level = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, NO_LEVEL_VALUE);

        if ((level != NO_LEVEL_VALUE) && (scale != NO_SCALE_VALUE)) {
            result = (level / (float) scale) * 100f;
            // Clamps the result into the range 0 to 100, the range that the layouts and
            // BatteryLevelColor expect.
            if (result < 0) result = 0;
            else if (result > 100) result = 100;
        }

        return result;
    }

    /**
     * Updated battery level information Broadcast receiver. It will provide battery level updates to
     * widget.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Created when the widget is constructed and registered only from a createLayout method
        // when real data is enabled; each broadcast carries the same level and scale extras as the
        // sticky read.
        @Override
        public void onReceive(final Context context, final Intent intent) {
            //Receive battery changed intent.
            final String action = intent.getAction();

            //Update battery state level to widget.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action) && mLayout != null) {
                mLayout.update(retrieveBatteryPercentValue(intent));
            }
        }
    };
}
