/*
 * Draws a small watch-face widget that shows the short weekday name in upper case next to the date
 * string, each label set on a nine-patch back plate, with a second ambient-mode plate behind each
 * label that is swapped in by alpha. The outer class keeps the fonts, colours, assets, clockwork
 * and hidden flag, and on createLayout builds either a private Layout component or an empty
 * component. Layout registers with the Clockwork when built and redoes text, sizing and placement
 * on every clockwork change. Ambient-mode switches are forwarded to Layout, which applies them at
 * once or as scene animation tasks.
 */
package com.velnenor.wearable.configuration.widgets;

import android.os.Bundle;

import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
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

/**
 * Widget Mixed Day widget.
 */
public class DayMixedWidget implements Widget.SmallWidget {

    private final FontsSpecs mFontsSpecs;

    private final BasicColorSet mColorSet;

    private final Clockwork mClockwork;

    /**
     * Read once from the config in the constructor; when true, createLayout returns an empty
     * component and mLayout stays null.
     */
    private final boolean mHidden;

    private final GraphicWidgetAssets mAssets;

    /**
     * Null before createLayout and while hidden, so every method that forwards to it checks for
     * null first.
     */
    private Layout mLayout;

    /**
     * Children are added in this order: weekday plate, weekday ambient plate, weekday label, then
     * the same three for the date, so each label is added after its plates.
     */
    private static class Layout extends WidgetComponent implements Clockwork.ClockworkListener {

        private final NinePatchImage mDayOfWeekContainer;

        private final NinePatchImage mDayOfMonthContainer;

        private final Clockwork mClockwork;

        private final Label mDayOfWeekLabel;

        private final Label mDayOfMonthLabel;

        private final NinePatchImage mDayOfWeekContainerAmbient;

        private final NinePatchImage mDayOfMonthContainerAmbient;

        private final int mAmbientFgColor;

        private final int mFgColor;

        /**
         * The same normal and ambient resource ids are used for both the weekday and the date
         * plates.
         */
        private final int mBackPlateResId;

        private final int mBackPlateAmbientResId;

        private Layout(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                GraphicWidgetAssets assets, Clockwork clockwork) {
            super(scene);

            mClockwork = clockwork;
            // Registered in the constructor, so the listener stays live until unregisterListeners
            // is called on this instance.
            mClockwork.registerListener(this);

            mAmbientFgColor = colorSet.getAmbientFgColor();
            mFgColor = colorSet.getPrimaryColor();

            mBackPlateResId = assets.getBackPlateResId();
            mBackPlateAmbientResId = assets.getBackPlateAmbientResId();
            mDayOfWeekContainer = new NinePatchImage(scene, mBackPlateResId);
            // Every plate starts fully transparent and stays so until onAmbientModeChanged first
            // sets the alphas.
            mDayOfWeekContainer.setAlpha(0.0f);
            addChild(mDayOfWeekContainer);

            mDayOfWeekContainerAmbient = new NinePatchImage(scene, mBackPlateAmbientResId);
            mDayOfWeekContainerAmbient.setAlpha(0.0f);
            addChild(mDayOfWeekContainerAmbient);

            mDayOfWeekLabel = new Label(scene);
            mDayOfWeekLabel.setTextTypeface(fontsSpecs.getSecondaryTypeface());
            mDayOfWeekLabel.setTextSize(fontsSpecs.getSecondaryFontSizePx());
            mDayOfWeekLabel.setTextColor(mFgColor);
            addChild(mDayOfWeekLabel);

            mDayOfMonthContainer = new NinePatchImage(scene, mBackPlateResId);
            mDayOfMonthContainer.setAlpha(0.0f);
            addChild(mDayOfMonthContainer);

            mDayOfMonthContainerAmbient = new NinePatchImage(scene, mBackPlateAmbientResId);
            mDayOfMonthContainerAmbient.setAlpha(0.0f);
            addChild(mDayOfMonthContainerAmbient);

            mDayOfMonthLabel = new Label(scene);
            mDayOfMonthLabel.setTextTypeface(fontsSpecs.getSecondaryTypeface());
            mDayOfMonthLabel.setTextSize(fontsSpecs.getSecondaryFontSizePx());
            mDayOfMonthLabel.setTextColor(mFgColor);
            addChild(mDayOfMonthLabel);

            // First update runs here so the labels have text and the plates have sizes before any
            // clockwork change arrives.
            update();
        }

        @Override
        public void clockworkChanged() {
            update();
        }

        /**
         * Text must be set before the plate sizes are taken, because each plate's content size is
         * copied from its label's current width and height.
         */
        private void update() {
            mDayOfWeekLabel.setText(mClockwork.getDayOfWeekShort()
                    .toUpperCase(mClockwork.getLocale()));

            // The nine-patch plate stretches to the label's size; the ambient plate gets the same
            // size so the two overlap exactly when swapped.
            mDayOfWeekContainer.setContentSize(mDayOfWeekLabel.getWidth(), mDayOfWeekLabel
                    .getHeight());
            mDayOfWeekContainerAmbient.setContentSize(mDayOfWeekLabel
                            .getWidth(),
                    mDayOfWeekLabel
                            .getHeight());

            mDayOfMonthLabel.setText(mClockwork.getDateAsString());
            mDayOfMonthContainer.setContentSize(mDayOfMonthLabel.getWidth(), mDayOfMonthLabel
                    .getHeight());
            mDayOfMonthContainerAmbient.setContentSize(
                    mDayOfMonthLabel.getWidth(), mDayOfMonthLabel.getHeight());

            // Places the weekday plate's point at fractions (1.0, 0.5) on the date plate's point
            // at (0.0, 0.5), which puts the weekday plate directly left of the date plate, centred
            // vertically.
            Layouter.place(mDayOfWeekContainer, 1.0f, 0.5f, mDayOfMonthContainer, 0.0f,
                    0.5f);

            Layouter.place(mDayOfWeekContainerAmbient, 1.0f, 0.5f, mDayOfMonthContainerAmbient,
                    0.0f, 0.5f);

            // Centres the label horizontally on its plate and sets it at 0.4444 of the plate's
            // height, a little above the middle.
            Layouter.place(mDayOfWeekLabel, 0.5f, 0.5f, mDayOfWeekContainer, 0.5f, 0.4444f);

            Layouter.place(mDayOfMonthLabel, 0.5f, 0.5f, mDayOfMonthContainer, 0.5f,
                    0.4444f);
            // Recomputes this component's bounds around the moved children, so the widget's size
            // follows the text length.
            Layouter.envelopChildren(this, false);

            // Asks the scene to redraw, since the text and layout may have changed.
            getScene().invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean isInAmbient, boolean animate) {
            final int foreGroundColor;
            if (isInAmbient) {
                foreGroundColor = mAmbientFgColor;
            } else {
                foreGroundColor = mFgColor;
            }

            final float alpha;
            if (isInAmbient) {
                alpha = 0f;
            } else {
                alpha = 1f;
            }

            if (animate) {
                final long duration;
                if (isInAmbient) {
                    duration = WatchConstants.GENERIC_AMBIENT_IN_DURATION;
                } else {
                    duration = WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
                }

                final int fromColor;
                final float fromAlpha;

                // The start values are those of the opposite mode, so each animation runs from the
                // other mode's look even if that look was not on screen.
                if (isInAmbient) {
                    fromColor = mFgColor;
                    fromAlpha = 1f;
                } else {
                    fromColor = mAmbientFgColor;
                    fromAlpha = 0f;
                }

                // Both tasks get the same duration, so the colour fade and the plate crossfade
                // finish together.
                getScene().addTask(
                        new FadeColorAnimation(fromColor, foreGroundColor, duration));

                getScene().addTask(new ImageAnimation(fromAlpha, alpha, duration));
            } else {
                mDayOfWeekLabel.setTextColor(foreGroundColor);
                mDayOfMonthLabel.setTextColor(foreGroundColor);
                mDayOfWeekContainer.setAlpha(alpha);
                mDayOfWeekContainerAmbient.setAlpha(1 - alpha);
                mDayOfMonthContainer.setAlpha(alpha);
                mDayOfMonthContainerAmbient.setAlpha(1 - alpha);
            }
        }

        @Override
        public void unregisterListeners() {
            mClockwork.unregisterListener(this);
        }

        private class FadeColorAnimation extends ColorAnimation {

            private FadeColorAnimation(int fromColor, int toColor, long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(float position, float delta) {
                // The evaluator returns a boxed Integer holding the colour interpolated between
                // the two colours at this position.
                int value = ((Integer) getEvaluator().evaluate(position,
                        getFromColor(), getToColor())).intValue();

                mDayOfWeekLabel.setTextColor(value);
                mDayOfMonthLabel.setTextColor(value);
            }
        }

        private class ImageAnimation extends AlphaAnimation {

            public ImageAnimation(float fromAlpha, float toAlpha, long duration) {
                super(fromAlpha, toAlpha, duration);
            }

            @Override
            public void onUpdate(float position, float delta) {
                // Evaluate the new alpha based on the animation progress
                float alpha = getEvaluator().evaluate(position, getFromAlpha(), getToAlpha());
                // Keeps the two plate sets complementary. For example, an alpha of 0.25 gives the
                // ambient plates 0.75.
                float alphaAmbient = 1 - alpha;
                mDayOfWeekContainer.setAlpha(alpha);
                mDayOfWeekContainerAmbient.setAlpha(alphaAmbient);
                mDayOfMonthContainer.setAlpha(alpha);
                mDayOfMonthContainerAmbient.setAlpha(alphaAmbient);

            }
        }
    }

    public DayMixedWidget(FontsSpecs fontsSpecs, BasicColorSet colorSet,
            GraphicWidgetAssets assets, Clockwork clockwork, WidgetConfig.BasicConfig config) {
        mFontsSpecs = fontsSpecs;
        mColorSet = colorSet;
        mAssets = assets;
        mClockwork = clockwork;
        // The hidden flag is taken only here, so a changed config needs a new widget instance to
        // take effect.
        mHidden = config.isHidden();
    }

    @Override
    public WidgetComponent createLayout(Scene scene) {
        // Detaches the previous layout from the clockwork before it is replaced. Without this, an
        // old layout would keep receiving clockwork callbacks.
        unregisterListeners();
        WidgetComponent node;
        if (!mHidden) {
            mLayout = new Layout(scene, mFontsSpecs, mColorSet, mAssets, mClockwork);
            node = mLayout;
        } else {
            mLayout = null;
            node = new EmptyWidgetComponent(scene);
        }
        return node;
    }

    @Override
    public Bundle getState() {
        // The widget keeps no state to save. getState returns null and setState ignores its
        // argument.
        return null;
    }

    @Override
    public void setState(Bundle state) {
    }

    @Override
    public void unregisterListeners() {
        // Skipped when hidden or before createLayout, because no listener has been registered
        // then.
        if (mLayout != null) {
            mLayout.unregisterListeners();
        }
    }

    @Override
    public void onActiveModeChanged(boolean isInActiveMode) {
    }

    @Override
    public void onAmbientModeChanged(boolean isInAmbientMode, boolean animate) {
        if (mLayout != null) {
            mLayout.onAmbientModeChanged(isInAmbientMode, animate);
        }
    }

}
