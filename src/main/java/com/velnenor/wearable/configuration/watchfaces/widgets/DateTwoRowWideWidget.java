/*
 * Builds a two-row date widget: the long weekday sits above the long date, both upper-cased and
 * centered. When the config is hidden, createLayout returns an EmptyWidgetComponent; otherwise it
 * returns a Layout. The Layout registers with the Clockwork at construction and refreshes both
 * labels on each clockworkChanged callback. It stacks the day label directly above the date label,
 * then fits its height to them and fixes its width. Both labels share one foreground color, so a
 * single animation recolors them on ambient changes. The outer widget keeps the live Layout so it
 * can forward ambient changes and detach its listener before a replacement is built.
 */
package com.velnenor.wearable.configuration.watchfaces.widgets;

import android.content.res.Resources;

import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.configuration.WidgetConfig;
import com.velnenor.wearable.configuration.watchfaces.WatchConst;
import com.velnenor.wearable.configuration.watchfaces.components.BasicColorSet;
import com.velnenor.wearable.configuration.watchfaces.components.ColorAnimation;
import com.velnenor.wearable.configuration.watchfaces.components.EmptyWidgetComponent;
import com.velnenor.wearable.configuration.watchfaces.components.FontsSpecs;
import com.velnenor.wearable.configuration.watchfaces.components.WidgetComponent;
import com.velnenor.wearable.configuration.watchfaces.framework.Clockwork;
import com.velnenor.wearable.configuration.watchfaces.framework.Widget;

/**
 * Renders a widget with a two-row text block showing the day of week and the long date.
 */
public class DateTwoRowWideWidget implements Widget {
    private final Clockwork mClockwork;
    private final FontsSpecs mFontsSpecs;
    private final BasicColorSet mColorSet;
    /**
     * Read once at construction; every createLayout call checks it.
     */
    private final boolean mHidden;
    /**
     * Null before createLayout first runs and while hidden; the forwarding methods skip it when it
     * is null.
     */
    private Layout mLayout;

    public DateTwoRowWideWidget(FontsSpecs fontsSpecs, BasicColorSet colorSet, Clockwork clockwork,
            WidgetConfig.BasicConfig config) {
        mFontsSpecs = fontsSpecs;
        mColorSet = colorSet;
        mClockwork = clockwork;
        mHidden = config.isHidden();
    }

    @Override
    public WidgetComponent createLayout(Scene scene) {
        // Detaches the previous Layout's Clockwork listener so that a replaced layout no longer
        // updates.
        unregisterListeners();
        if (!mHidden) {
            mLayout = new Layout(scene, mFontsSpecs, mColorSet, mClockwork);
            return mLayout;
        }
        // Cleared so that later ambient and unregister calls do nothing for the empty component.
        mLayout = null;
        return new EmptyWidgetComponent(scene);
    }

    @Override
    public void unregisterListeners() {
        if (mLayout != null) {
            mLayout.unregisterListeners();
        }
    }

    @Override
    public void onAmbientModeChanged(boolean ambientMode, boolean animate) {
        if (mLayout != null) {
            mLayout.onAmbientModeChanged(ambientMode, animate);
        }
    }

    @Override
    public void onActiveModeChanged(boolean activeMode) {
        // Nothing to do.
    }

    /**
     * Registers itself with the Clockwork in its constructor; the owner must call
     * unregisterListeners before discarding it.
     */
    private static class Layout extends WidgetComponent implements Clockwork.ClockworkListener {
        private final Label mDayOfWeekLabel;
        private final Label mDateLabel;
        private final Clockwork mClockwork;
        private final int mAmbientFgColor;
        private final int mFgColor;

        private Layout(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet, Clockwork clockwork) {
            super(scene);
            // Register listener
            mClockwork = clockwork;
            mClockwork.registerListener(this);
            // Graphics state cache
            mAmbientFgColor = colorSet.getAmbientFgColor();
            // Both labels use the secondary color from the color set as their normal foreground
            // color.
            mFgColor = colorSet.getSecondaryColor();
            // Initialize day of week label
            final Resources res = mScene.getContext().getResources();
            // The same fixed width caps both labels and becomes the component's width.
            final float widthPx = res.getDimension(R.dimen.two_row_wide_widget_width);
            mDayOfWeekLabel = new Label(scene);
            mDayOfWeekLabel.setTextTypeface(fontsSpecs.getPrimaryTypeface());
            mDayOfWeekLabel.setTextSize(fontsSpecs.getPrimaryFontSizePx());
            mDayOfWeekLabel.setTextColor(mFgColor);
            mDayOfWeekLabel.setTextMaxWidth(widthPx);
            mDayOfWeekLabel.setTextEdgeFade(false);
            addChild(mDayOfWeekLabel);
            // Initialize date label
            mDateLabel = new Label(scene);
            mDateLabel.setTextTypeface(fontsSpecs.getPrimaryTypeface());
            mDateLabel.setTextSize(fontsSpecs.getPrimaryFontSizePx());
            mDateLabel.setTextColor(mFgColor);
            mDateLabel.setTextMaxWidth(widthPx);
            mDateLabel.setTextEdgeFade(false);
            addChild(mDateLabel);
            // Position sub components
            Layouter.placeY(mDayOfWeekLabel, 1.0f, mDateLabel, 0.0f);
            // Fit widget dimensions to children
            Layouter.envelopDescendants(this);
            setWidth(widthPx);
            // Update the clock contents
            update();
        }

        @Override
        public void clockworkChanged() {
            update();
        }

        private void update() {
            final String dayOfWeekLongString = mClockwork.getDayOfWeekLong();
            // The long date needs the scene's Context for formatting, unlike the weekday string.
            final String dateLongString = mClockwork.getLongDateAsString(mScene.getContext());
            // Both strings are upper-cased with the clock's locale, so the casing rules follow the
            // displayed language.
            mDayOfWeekLabel.setText(dayOfWeekLongString.toUpperCase(mClockwork.getLocale()));
            mDateLabel.setText(dateLongString.toUpperCase(mClockwork.getLocale()));
            // Each label is recentered separately, since the weekday and date text widths differ
            // and change from day to day.
            Layouter.placeX(mDayOfWeekLabel, 0.5f, this, 0.5f);
            Layouter.placeX(mDateLabel, 0.5f, this, 0.5f);
            getScene().invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean ambientMode, boolean animate) {
            final int newColor = ambientMode ? mAmbientFgColor : mFgColor;
            if (animate) {
                // The start color is the other mode's color. For example, entering ambient mode
                // fades from mFgColor to mAmbientFgColor over AMBIENT_IN_DURATION.
                final int oldColor = ambientMode ? mFgColor : mAmbientFgColor;
                final long duration = ambientMode ? WatchConst.AMBIENT_IN_DURATION
                        : WatchConst.AMBIENT_OUT_DURATION;
                // One task is enough, because both labels share the same start and end colors.
                getScene().addTask(new FadeColorAnimation(oldColor, newColor, duration));
            } else {
                mDayOfWeekLabel.setTextColor(newColor);
                mDateLabel.setTextColor(newColor);
            }
        }

        /**
         * An inner, non-static class, so it can recolor both labels of the enclosing Layout.
         */
        private class FadeColorAnimation extends ColorAnimation {
            private FadeColorAnimation(int oldColor, int newColor, long duration) {
                super(oldColor, newColor, duration);
            }

            @Override
            public void onUpdate(float progress, float delta) {
                // The evaluator blends the two colors by progress (0 gives the start color, 1 the
                // end color), and the single result is applied to both labels.
                final Integer newColor = (Integer) getEvaluator().evaluate(progress, getFromColor(),
                        getToColor());
                mDayOfWeekLabel.setTextColor(newColor);
                mDateLabel.setTextColor(newColor);
            }
        }

        @Override
        public void unregisterListeners() {
            mClockwork.unregisterListener(this);
        }
    }
}
