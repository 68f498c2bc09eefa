/*
 * Shows a daily step count as a small watch-face widget, in either a rectangular layout or a round
 * one drawn over back plates. With real data on, the constructor registers a broadcast receiver
 * that stores each new count and pushes it into the current layout. Otherwise the count is fixed
 * at DUMMY_STEPS_NUMBER. Each create call sends a trigger broadcast when real data is on, then
 * builds a layout from the stored count, or an empty component when the config hides the widget.
 * Ambient-mode changes are forwarded to the layout, which fades the label colors and, in the round
 * variant, cross-fades the two plates; unregisterListeners must be called to drop the receiver.
 */
package com.velnenor.wearable.configuration.watchfaces.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.configuration.WidgetConfig;
import com.velnenor.wearable.configuration.watchfaces.WatchConst;
import com.velnenor.wearable.configuration.watchfaces.components.AlphaAnimation;
import com.velnenor.wearable.configuration.watchfaces.components.BasicColorSet;
import com.velnenor.wearable.configuration.watchfaces.components.ColorAnimation;
import com.velnenor.wearable.configuration.watchfaces.components.EmptyWidgetComponent;
import com.velnenor.wearable.configuration.watchfaces.components.FontsSpecs;
import com.velnenor.wearable.configuration.watchfaces.components.GraphicWidgetAssets;
import com.velnenor.wearable.configuration.watchfaces.components.WidgetComponent;
import com.velnenor.wearable.configuration.watchfaces.framework.Widget;

/**
 * The widget object outlives its layouts: it keeps the count and the receiver, while each create
 * call builds a fresh component from them.
 */
public class StepsSmallWidget implements Widget.MediumWidget {

    private static final String TAG = StepsSmallWidget.class.getSimpleName();

    /** Dummy value to be used when no real data is available. */
    private static final int DUMMY_STEPS_NUMBER = 1337;

    /**
     * This action message indicates that a step counter update has happened. The steps count is
     * send as an extra along with this message.
     */
    public static final String ACTION_STEPS_UPDATED = "sony.com.stepservice.action.UPDATE_STEPS";

    /**
     * Int extra carrying today's count in an ACTION_STEPS_UPDATED intent; the receiver falls back
     * to 0 when it is absent.
     */
    public static final String EXTRA_STEPS_TODAY = "sony.com.stepservice.extra.STEPS_TODAY";
    public static final String EXTRA_CURRENT_PACE = "sony.com.stepservice.extra.CURRENT_PACE";

    /**
     * Broadcast each time a layout is built with real data on; the new layout still starts from
     * mStepsCounter and only changes when an ACTION_STEPS_UPDATED intent later reaches the
     * receiver.
     */
    public static final String ACTION_TRIGGER_UPDATE = "sony.com.stepservice.action.TRIGGER_UPDATE";

    private static final boolean DEBUG = false;

    private final Context mContext;
    /**
     * Read once from the config; when true both create methods return an EmptyWidgetComponent and
     * leave mLayout null, so count updates and ambient changes go nowhere.
     */
    private final boolean mHidden;
    /**
     * When false no receiver is registered, no trigger is broadcast and the count stays at
     * DUMMY_STEPS_NUMBER.
     */
    private final boolean mShowRealData;

    private final FontsSpecs mFontsSpecs;
    private final BasicColorSet mColorSet;
    /**
     * Used only by LayoutMedium; null for constructors without an assets argument, in which case
     * createLayoutMedium throws unless the widget is hidden.
     */
    private final GraphicWidgetAssets mAssets;

    /**
     * Non-null only from registration until unregisterListeners, which nulls it so a second call
     * skips the unregister step.
     */
    private BroadcastReceiver mStepReceiver;
    /**
     * The most recently built visible layout, or null when hidden or before any create call; both
     * the receiver and onAmbientModeChanged write through it, and each create call replaces it.
     */
    private Layout mLayout;
    /**
     * Latest known count, kept so that a layout built later starts from it rather than from zero;
     * written from the receiver callback.
     */
    private int mStepsCounter = 0;

    public StepsSmallWidget(final Context context,
                            final FontsSpecs fontsSpecs,
                            final BasicColorSet colorSet,
                            final WidgetConfig.BasicConfig config) {
        this(context, fontsSpecs, colorSet, null, config, true);
    }

    public StepsSmallWidget(final Context context,
                            final FontsSpecs fontsSpecs,
                            final BasicColorSet colorSet,
                            final WidgetConfig.BasicConfig config,
                            final boolean showRealData) {
        this(context, fontsSpecs, colorSet, null, config, showRealData);
    }

    public StepsSmallWidget(final Context context,
                            final FontsSpecs fontsSpecs,
                            final BasicColorSet colorSet,
                            final GraphicWidgetAssets assets,
                            final WidgetConfig.BasicConfig config) {
        this(context, fontsSpecs, colorSet, assets, config, true);
    }

    /**
     * All other constructors delegate here. With real data the receiver is registered immediately,
     * so the caller must call unregisterListeners even if no layout is ever created.
     */
    public StepsSmallWidget(final Context context,
                            final FontsSpecs fontsSpecs,
                            final BasicColorSet colorSet,
                            final GraphicWidgetAssets assets,
                            final WidgetConfig.BasicConfig config,
                            final boolean showRealData) {
        mContext = context;
        mFontsSpecs = fontsSpecs;
        mColorSet = colorSet;
        mAssets = assets;
        // config is dereferenced here, so it must be non-null; only its hidden flag is kept.
        mHidden = config.isHidden();
        mShowRealData = showRealData;

        if (mShowRealData) {
            registerListeners();
        } else {
            mStepsCounter = DUMMY_STEPS_NUMBER;
        }
    }

    /**
     * Builds the rectangular layout, sized from the regular small-widget dimensions.
     */
    @Override
    public WidgetComponent createLayout(Scene scene) {

        // The trigger goes out before the layout exists; sendBroadcast does not wait, so any reply
        // reaches the new layout through the receiver's update call rather than through the
        // constructor.
        if (mShowRealData) {
            Intent i = new Intent();
            i.setAction(StepsSmallWidget.ACTION_TRIGGER_UPDATE);
            mContext.sendBroadcast(i);
        }

        final WidgetComponent attachedLayout;
        if (!mHidden) {
            mLayout = new LayoutRegular(scene, mFontsSpecs, mColorSet, mStepsCounter);
            attachedLayout = mLayout;
        } else {
            mLayout = null;
            attachedLayout = new EmptyWidgetComponent(scene);
        }
        return attachedLayout;
    }

    /**
     * Round variant with back plates; same trigger and hidden handling as createLayout, but it
     * needs assets.
     */
    @Override
    public WidgetComponent createLayoutMedium(Scene scene) {

        if (mShowRealData) {
            Intent i = new Intent();
            i.setAction(StepsSmallWidget.ACTION_TRIGGER_UPDATE);
            mContext.sendBroadcast(i);
        }

        final WidgetComponent attachedLayout;
        if (!mHidden) {
            // Checked only on the visible path, so a hidden widget can be built without assets.
            if (mAssets == null) {
                throw new IllegalArgumentException("WeekNumberAssets can't be null.");
            }
            mLayout = new LayoutMedium(scene, mFontsSpecs, mColorSet, mAssets, mStepsCounter);
            attachedLayout = mLayout;
        } else {
            mLayout = null;
            attachedLayout = new EmptyWidgetComponent(scene);
        }
        return attachedLayout;
    }

    /**
     * Shared base for both visible layouts: it owns the value and title labels, their active
     * colors and the ambient color, and does all recoloring. Subclasses size the component, add
     * and place the labels, then call update once.
     */
    private abstract static class Layout extends WidgetComponent {

        protected final int mAmbientFgColor;
        protected final int mPrimaryColor;
        protected final int mSecondaryColor;

        protected final Label mTitleLabel;
        protected final Label mStepsValueLabel;

        /**
         * Creates and styles both labels but adds neither as a child; the subclass must set the
         * size and add them before update runs, because update positions the value label against
         * this component.
         */
        private Layout(final Scene scene, final FontsSpecs fontsSpecs,
                       final BasicColorSet colorSet) {
            super(scene);

            final Context context = mScene.getContext();
            final Resources res = context.getResources();

            mAmbientFgColor = colorSet.getAmbientFgColor();

            final float primaryFontSize = fontsSpecs.getPrimaryFontSizePx();
            mPrimaryColor = colorSet.getPrimaryColor();
            final Typeface primaryTypeface = fontsSpecs.getPrimaryTypeface();

            mStepsValueLabel = new Label(scene);
            mStepsValueLabel.setTextTypeface(primaryTypeface);
            mStepsValueLabel.setTextSize(primaryFontSize);
            mStepsValueLabel.setTextColor(mPrimaryColor);

            final float secondaryFontSize = fontsSpecs.getSecondaryFontSizePx();
            mSecondaryColor = colorSet.getSecondaryColor();
            final Typeface secondaryTypeface = fontsSpecs.getSecondaryTypeface();

            mTitleLabel = new Label(scene);
            mTitleLabel.setTextTypeface(secondaryTypeface);
            mTitleLabel.setTextSize(secondaryFontSize);
            mTitleLabel.setTextColor(mSecondaryColor);
            mTitleLabel.setText(res.getString(R.string.steps_widget_label));
            mTitleLabel.setTextEdgeFade(false);
        }

        /**
         * The value label is re-placed on every update because its text width depends on the digit
         * count, e.g. 999 versus 1000; invalidating the scene then requests a redraw.
         */
        public void update(final int stepsCounter) {
            mStepsValueLabel.setText(String.valueOf(stepsCounter));
            Layouter.placeX(mStepsValueLabel, 0.5f, this, 0.5f);
            getScene().invalidate();
        }

        /**
         * Targets come from the stored colors, not from the labels: entering ambient sends both
         * labels to the single ambient foreground color, while leaving restores primary and
         * secondary.
         */
        public void onAmbientModeChanged(final boolean inAmbientMode, boolean animated) {
            final int primaryFadeTo, secondaryFadeTo;

            primaryFadeTo = inAmbientMode ? mAmbientFgColor : mPrimaryColor;
            secondaryFadeTo = inAmbientMode ? mAmbientFgColor : mSecondaryColor;

            // Animated fades start from the other mode's stored color and use the ambient-in or
            // ambient-out duration from WatchConst.
            if (animated) {

                final int primaryFadeFrom, secondaryFadeFrom;

                primaryFadeFrom = inAmbientMode ? mPrimaryColor : mAmbientFgColor;
                secondaryFadeFrom = inAmbientMode ? mSecondaryColor : mAmbientFgColor;

                final long duration = inAmbientMode ? WatchConst.AMBIENT_IN_DURATION
                        : WatchConst.AMBIENT_OUT_DURATION;

                // One task per label, so the two colors interpolate independently over the same
                // duration.
                getScene().addTask(new PrimaryColorAnimation(primaryFadeFrom, primaryFadeTo,
                        duration));
                getScene().addTask(new SecondaryColorAnimation(secondaryFadeFrom, secondaryFadeTo,
                        duration));

            } else {
                // Without animation the target colors are applied at once.
                mStepsValueLabel.setTextColor(primaryFadeTo);
                mTitleLabel.setTextColor(secondaryFadeTo);
            }
        }

        /**
         * Non-static so it can reach the enclosing layout's value label; each onUpdate
         * interpolates between the from and to colors at the given progress and writes the result
         * to that label.
         */
        private class PrimaryColorAnimation extends ColorAnimation {

            private PrimaryColorAnimation(int fromColor, int toColor, long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(final float progress, final float progressOverTime) {
                final Integer color = (Integer)getEvaluator().evaluate(progress, getFromColor(),
                        getToColor());
                mStepsValueLabel.setTextColor(color);
            }
        }

        /**
         * Same as PrimaryColorAnimation but drives the title label.
         */
        private class SecondaryColorAnimation extends ColorAnimation {

            private SecondaryColorAnimation(int fromColor, int toColor, long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(final float progress, final float progressOverTime) {
                final Integer color = (Integer)getEvaluator().evaluate(progress, getFromColor(),
                        getToColor());
                mTitleLabel.setTextColor(color);
            }
        }

        /**
         * Layouts register no listeners of their own, so there is nothing to release.
         */
        @Override
        public void unregisterListeners() {

        }
    }

    /**
     * Rectangular variant: the title is anchored at fractions (0.5, 0) of both itself and the
     * component, and the value label is placed at 0.5 vertically.
     */
    private static class LayoutRegular extends Layout {

        private LayoutRegular(final Scene scene, final FontsSpecs fontsSpecs,
                              final BasicColorSet colorSet, final int stepsCounter) {
            super(scene, fontsSpecs, colorSet);

            final Context context = mScene.getContext();
            final Resources res = context.getResources();

            final float width = res.getDimension(R.dimen.small_widget_rect_regular_width);
            final float height = res.getDimension(R.dimen.small_widget_rect_regular_height);

            setWidth(width);
            setHeight(height);

            mTitleLabel.setTextMaxWidth(width);
            addChild(mTitleLabel);

            mStepsValueLabel.setTextMaxWidth(width);
            addChild(mStepsValueLabel);

            Layouter.place(mTitleLabel, 0.5f, 0.f, this, 0.5f, 0.f);
            Layouter.placeY(mStepsValueLabel, 0.5f, this, 0.5f);

            // Sets the initial text and horizontal position now that the size and children are in
            // place.
            update(stepsCounter);
        }
    }

    /**
     * Round variant drawn over an optional active plate and an optional ambient plate.
     */
    private static class LayoutMedium extends Layout {

        private Image mBackPlate = null;
        private Image mBackPlateAmbient = null;

        /**
         * Vertical anchors given as fractions of the component height; for a 200 px widget the
         * title anchor lands at about 56.4 px and the value anchor at about 107.3 px.
         */
        private static final float TITLE_LABEL_OFFSET_Y = 0.28181f;
        private static final float STEPS_VALUE_LABEL_OFFSET_Y = 0.53636f;

        private LayoutMedium(final Scene scene, final FontsSpecs fontsSpecs,
                             final BasicColorSet colorSet, final GraphicWidgetAssets assets,
                             final int stepsCounter) {
            super(scene, fontsSpecs, colorSet);

            final Context context = mScene.getContext();
            final Resources res = context.getResources();
            // The same decode options are applied to both plate images.
            final BitmapFactory.Options renderOptions = WatchConst.getRenderOptions(mScene.getContext());

            // Width and height come from one dimension, so the component is square.
            final float width = res.getDimension(R.dimen.small_widget_round_medium_size);
            final float height = res.getDimension(R.dimen.small_widget_round_medium_size);

            setWidth(width);
            setHeight(height);

            // A resource id of 0 means no plate; the field then stays null, which is why every
            // later alpha write checks for null.
            if (assets.getBackPlateResId() != 0) {
                mBackPlate = new Image(mScene, assets.getBackPlateResId(), renderOptions);
                mBackPlate.setSize(width, height);
                // Both plates start fully transparent and stay so until the first ambient change
                // sets their alpha.
                mBackPlate.setAlpha(0.f);
                addChild(mBackPlate);
            }

            if (assets.getBackPlateAmbientResId() != 0) {
                mBackPlateAmbient = new Image(mScene, assets.getBackPlateAmbientResId(),
                        renderOptions);
                mBackPlateAmbient.setSize(width, height);
                mBackPlateAmbient.setAlpha(0.f);
                addChild(mBackPlateAmbient);
            }

            mTitleLabel.setTextMaxWidth(width);
            addChild(mTitleLabel);

            mStepsValueLabel.setTextMaxWidth(width);
            addChild(mStepsValueLabel);

            Layouter.place(mTitleLabel, 0.5f, 0.5f, this, 0.5f, TITLE_LABEL_OFFSET_Y);
            Layouter.placeY(mStepsValueLabel, 0.5f, this, STEPS_VALUE_LABEL_OFFSET_Y);

            update(stepsCounter);
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode, boolean animated) {
            // The base class handles the label colors first; this override only cross-fades the
            // plates.
            super.onAmbientModeChanged(inAmbientMode, animated);

            final float fadeFrom, fadeTo;
            // The active plate ends at 1 in active mode and 0 in ambient, and the ambient plate
            // always gets 1 minus that, e.g. entering ambient leaves the active plate at 0 and the
            // ambient plate at 1.
            fadeTo = inAmbientMode ? 0.f : 1.f;

            if (animated) {
                fadeFrom = inAmbientMode ? 1.f : 0.f;

                final long duration = inAmbientMode ? WatchConst.AMBIENT_IN_DURATION
                        : WatchConst.AMBIENT_OUT_DURATION;
                // A single task drives both plates so their alphas stay complementary throughout.
                getScene().addTask(new ImageAnimation(fadeFrom, fadeTo, duration));
            } else {
                if (mBackPlate != null) {
                    mBackPlate.setAlpha(fadeTo);
                }

                if (mBackPlateAmbient != null) {
                    mBackPlateAmbient.setAlpha(1.f - fadeTo);
                }
            }
        }

        private class ImageAnimation extends AlphaAnimation {

            public ImageAnimation(float fromAlpha, float toAlpha, long duration) {
                super(fromAlpha, toAlpha, duration);
            }

            @Override
            public void onUpdate(float progress, float progressOverTime) {
                // The ambient plate always gets the complement, so the two alphas sum to 1
                // throughout the animation.
                final float currentAlpha = getEvaluator().evaluate(progress,
                        getFromAlpha(), getToAlpha());
                final float currentAlphaAmbient = 1.f - currentAlpha;

                if (mBackPlate != null) {
                    mBackPlate.setAlpha(currentAlpha);
                }

                if (mBackPlateAmbient != null) {
                    mBackPlateAmbient.setAlpha(currentAlphaAmbient);
                }
            }
        }
    }

    /**
     * Called only from the constructor when real data is shown; it registers on the widget's
     * context for ACTION_STEPS_UPDATED, and the action check inside onReceive repeats that filter.
     */
    private void registerListeners() {
        mStepReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (TextUtils.equals(intent.getAction(), StepsSmallWidget.ACTION_STEPS_UPDATED)) {

                    // A missing extra yields 0, which then replaces the previous count.
                    final int stepsCount =
                            intent.getIntExtra(StepsSmallWidget.EXTRA_STEPS_TODAY, 0);

                    mStepsCounter = stepsCount;
                    // The count is stored even without a layout, so the next create call starts
                    // from it.
                    if (mLayout != null) {
                        mLayout.update(mStepsCounter);
                    }
                }

            }
        };
        mContext.registerReceiver(mStepReceiver, new IntentFilter(
                StepsSmallWidget.ACTION_STEPS_UPDATED));
    }

    /**
     * Releases the receiver and then lets the current layout release its own listeners; the null
     * check and reset make a repeated call skip the receiver step.
     */
    @Override
    public void unregisterListeners() {
        if (mStepReceiver != null) {
            mContext.unregisterReceiver(mStepReceiver);
            mStepReceiver = null;
        }

        if (mLayout != null) {
            mLayout.unregisterListeners();
        }
    }

    /**
     * Forwarded only to a visible layout, so a hidden widget, or one with no layout yet, ignores
     * ambient changes.
     */
    @Override
    public void onAmbientModeChanged(final boolean inAmbientMode, final boolean animated) {
        if (mLayout != null) {
            mLayout.onAmbientModeChanged(inAmbientMode, animated);
        }
    }

    @Override
    public void onActiveModeChanged(boolean activeMode) {
        // not used at the moment
    }
}
