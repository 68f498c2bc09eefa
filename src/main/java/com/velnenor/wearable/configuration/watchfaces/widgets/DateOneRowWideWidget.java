/*
 * Builds a one-row date widget that shows the text from getShortDateAndWeekdayAsString,
 * upper-cased. If the config is hidden, createLayout returns an EmptyWidgetComponent; otherwise it
 * returns a Layout. The Layout registers itself with the Clockwork when it is built. It rewrites
 * and recenters its single label on each clockworkChanged callback, and switches the label between
 * the primary and ambient foreground colors. The outer widget keeps the live Layout so it can
 * forward ambient changes and detach that Layout's Clockwork listener before a newer one replaces
 * it.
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
 * Renders a wide widget showing the short date and weekday on one row, wrapping its content in height.
 */
public class DateOneRowWideWidget implements Widget.WideWidget {
    private final Clockwork mClockwork;
    private final FontsSpecs mFontsSpecs;
    private final BasicColorSet mColorSet;
    /**
     * Read once at construction, so later changes to the config object have no effect on this
     * widget instance.
     */
    private final boolean mHidden;
    /**
     * Null before the first createLayout call and while the widget is hidden; the forwarding
     * methods check for null before using it.
     */
    private Layout mLayout;

    public DateOneRowWideWidget(FontsSpecs fontsSpecs, BasicColorSet colorSet, Clockwork clockwork,
            WidgetConfig.BasicConfig config) {
        mFontsSpecs = fontsSpecs;
        mColorSet = colorSet;
        mClockwork = clockwork;
        mHidden = config.isHidden();
    }

    @Override
    public WidgetComponent createLayout(Scene scene) {
        // Detaches the previous Layout first; otherwise it would stay registered with the
        // Clockwork and keep updating after it is replaced.
        unregisterListeners();
        if (!mHidden) {
            mLayout = new Layout(scene, mFontsSpecs, mColorSet, mClockwork);
            return mLayout;
        }
        // Cleared so that ambient changes and unregister calls do nothing while the empty
        // placeholder is shown.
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
     * Registers as a Clockwork listener in its constructor, so unregisterListeners must be called
     * before the component is dropped.
     */
    private static class Layout extends WidgetComponent implements Clockwork.ClockworkListener {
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
            mFgColor = colorSet.getPrimaryColor();
            // Widget dimensions
            final Resources res = mScene.getContext().getResources();
            final float widthPx = res.getDimension(R.dimen.one_row_wide_widget_width);
            // Initialize date label
            mDateLabel = new Label(scene);
            mDateLabel.setTextTypeface(fontsSpecs.getPrimaryTypeface());
            mDateLabel.setTextSize(fontsSpecs.getPrimaryFontSizePx());
            mDateLabel.setTextColor(mFgColor);
            mDateLabel.setTextMaxWidth(widthPx);
            mDateLabel.setTextEdgeFade(false);
            addChild(mDateLabel);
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
            String dateString = mClockwork.getShortDateAndWeekdayAsString(mScene.getContext());
            // Upper-casing uses the clock's locale, not the device default, so locale-specific
            // casing rules match the text being shown.
            mDateLabel.setText(dateString.toUpperCase(mClockwork.getLocale()));
            // The label is recentered on every update because its width changes with the text; the
            // label's midpoint is aligned with this component's midpoint.
            Layouter.placeX(mDateLabel, 0.5f, this, 0.5f);
            getScene().invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean ambientMode, boolean animate) {
            final int newColor = ambientMode ? mAmbientFgColor : mFgColor;
            if (animate) {
                // The start color is the other mode's color, on the assumption that the label
                // currently shows it. For example, entering ambient mode fades from mFgColor to
                // mAmbientFgColor over AMBIENT_IN_DURATION.
                final int oldColor = ambientMode ? mFgColor : mAmbientFgColor;
                final long duration = ambientMode ? WatchConst.AMBIENT_IN_DURATION
                        : WatchConst.AMBIENT_OUT_DURATION;
                getScene().addTask(new FadeColorAnimation(oldColor, newColor, duration));
            } else {
                mDateLabel.setTextColor(newColor);
            }
        }

        /**
         * An inner, non-static class, so its updates can reach the enclosing Layout's mDateLabel.
         */
        private class FadeColorAnimation extends ColorAnimation {
            private FadeColorAnimation(int oldColor, int newColor, long duration) {
                super(oldColor, newColor, duration);
            }

            @Override
            public void onUpdate(float progress, float delta) {
                // The evaluator blends the start and end colors by progress (0 gives the start
                // color, 1 the end color); the result comes back as an Object and is cast to
                // Integer.
                final Integer newColor = (Integer) getEvaluator().evaluate(progress, getFromColor(),
                        getToColor());
                mDateLabel.setTextColor(newColor);
            }
        }

        @Override
        public void unregisterListeners() {
            mClockwork.unregisterListener(this);
        }
    }
}
