/*
 * Shows the short weekday, the date number and the short month, stacked in a fixed-size small
 * widget. createLayout returns a LayoutRegular, or an EmptyWidgetComponent when the config is
 * hidden, and the outer widget forwards ambient changes to the live layout. The abstract Layout
 * creates and styles the three labels, registers with the Clockwork, and on each clockworkChanged
 * rewrites the texts and recenters them horizontally. LayoutRegular sizes the component, adds the
 * labels as children, pins the vertical positions and then runs the first update. In ambient mode
 * all three labels take the shared ambient color, while in normal mode the date number keeps the
 * primary color and the other two keep the secondary color.
 */
package com.velnenor.wearable.configuration.watchfaces.widgets;

import android.content.res.Resources;
import android.graphics.Typeface;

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
 * Shows the day of week, the date number and the month stacked in a small widget.
 */
public class DateSmallWidget implements Widget.SmallWidget {
    private final Clockwork mClockwork;
    private final FontsSpecs mFontsSpecs;
    private final BasicColorSet mColorSet;
    /**
     * Read once when the widget is constructed; createLayout consults it on every call.
     */
    private final boolean mHidden;
    /**
     * Null until createLayout first runs and whenever the widget is hidden.
     */
    private Layout mLayout;

    public DateSmallWidget(FontsSpecs fontsSpecs, BasicColorSet colorSet, Clockwork clockwork,
            WidgetConfig.BasicConfig config) {
        mFontsSpecs = fontsSpecs;
        mColorSet = colorSet;
        mClockwork = clockwork;
        mHidden = config.isHidden();
    }

    @Override
    public WidgetComponent createLayout(Scene scene) {
        // Detaches the old layout's Clockwork listener before a new layout is built, so discarded
        // layouts stop receiving updates.
        unregisterListeners();
        if (!mHidden) {
            mLayout = new LayoutRegular(scene, mFontsSpecs, mColorSet, mClockwork);
            return mLayout;
        }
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
     * Runs after the abstract constructor has created the labels and registered the listener. It
     * then adds the labels to this component, which the base class does not do.
     */
    private static class LayoutRegular extends Layout {
        private LayoutRegular(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                Clockwork clockwork) {
            super(scene, fontsSpecs, colorSet, clockwork);
            // Widget dimensions
            final Resources res = mScene.getContext().getResources();
            final float widthPx = res.getDimension(R.dimen.small_widget_rect_regular_width);
            final float heightPx = res.getDimension(R.dimen.small_widget_rect_regular_height);
            // The size is set before any placement, because placeY and placeX position the labels
            // relative to this component's height and width.
            setWidth(widthPx);
            setHeight(heightPx);
            // Add date number label
            mDateLabel.setTextMaxWidth(widthPx);
            addChild(mDateLabel);
            // Add day label
            mDayLabel.setTextMaxWidth(widthPx);
            addChild(mDayLabel);
            // Add month label
            mMonthLabel.setTextMaxWidth(widthPx);
            addChild(mMonthLabel);
            // Position sub components
            Layouter.placeY(mDayLabel, 0.0f, this, 0.0f);
            Layouter.placeY(mMonthLabel, 1.0f, this, 1.0f);
            // Update the clock contents
            update();
        }
    }

    /**
     * Creates and styles the labels but does not size the component, add the labels as children or
     * call update. Each subclass must do all three after calling this constructor.
     */
    private abstract static class Layout extends WidgetComponent implements
            Clockwork.ClockworkListener {
        /**
         * Protected so that subclasses can attach and position these labels.
         */
        protected final Label mDateLabel;
        protected final Label mDayLabel;
        protected final Label mMonthLabel;
        protected final Clockwork mClockwork;
        protected final int mAmbientFgColor;
        protected final int mPrimaryColor;
        protected final int mSecondaryColor;

        protected Layout(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet, Clockwork clockwork) {
            super(scene);
            // Register listener
            mClockwork = clockwork;
            // Registration happens before the labels exist; any subclass instance must later be
            // detached with unregisterListeners.
            mClockwork.registerListener(this);
            // Graphics state cache
            mAmbientFgColor = colorSet.getAmbientFgColor();
            // Initialize primary date label
            final float primaryTextSizePx = fontsSpecs.getPrimaryFontSizePx();
            mPrimaryColor = colorSet.getPrimaryColor();
            final Typeface primaryTypeface = fontsSpecs.getPrimaryTypeface();
            mDateLabel = new Label(scene);
            mDateLabel.setTextTypeface(primaryTypeface);
            mDateLabel.setTextSize(primaryTextSizePx);
            mDateLabel.setTextColor(mPrimaryColor);
            mDateLabel.setTextEdgeFade(false);
            // Initialize secondary date labels
            final float secondaryTextSizePx = fontsSpecs.getSecondaryFontSizePx();
            mSecondaryColor = colorSet.getSecondaryColor();
            final Typeface secondaryTypeface = fontsSpecs.getSecondaryTypeface();
            mDayLabel = new Label(scene);
            mDayLabel.setTextTypeface(secondaryTypeface);
            mDayLabel.setTextSize(secondaryTextSizePx);
            mDayLabel.setTextColor(mSecondaryColor);
            mDayLabel.setTextEdgeFade(false);
            mMonthLabel = new Label(scene);
            mMonthLabel.setTextTypeface(secondaryTypeface);
            mMonthLabel.setTextSize(secondaryTextSizePx);
            mMonthLabel.setTextColor(mSecondaryColor);
            mMonthLabel.setTextEdgeFade(false);
        }

        @Override
        public void clockworkChanged() {
            update();
        }

        protected void update() {
            mDayLabel.setText(mClockwork.getDayOfWeekShort().toUpperCase(mClockwork.getLocale()));
            // The date number is shown as a plain integer with no padding, so the 7th appears as
            // "7" and not "07".
            mDateLabel.setText(String.valueOf(mClockwork.getDate()));
            mMonthLabel.setText(mClockwork.getMonthShort().toUpperCase(mClockwork.getLocale()));
            // All three labels are recentered after the texts change, since each label's width
            // depends on its new text.
            Layouter.placeX(mDayLabel, 0.5f, this, 0.5f);
            Layouter.placeX(mDateLabel, 0.5f, this, 0.5f);
            Layouter.placeX(mMonthLabel, 0.5f, this, 0.5f);
            getScene().invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean ambientMode, boolean animate) {
            final int primaryNewColor = ambientMode ? mAmbientFgColor : mPrimaryColor;
            // The day and month labels share one color in each mode, which is why one secondary
            // animation can drive both.
            final int secondaryNewColor = ambientMode ? mAmbientFgColor : mSecondaryColor;
            if (animate) {
                // The animations start from the previous mode's colors. For example, leaving
                // ambient mode fades from mAmbientFgColor to mPrimaryColor and mSecondaryColor
                // over AMBIENT_OUT_DURATION.
                final int primaryOldColor = ambientMode ? mPrimaryColor : mAmbientFgColor;
                final int secondaryOldColor = ambientMode ? mSecondaryColor : mAmbientFgColor;
                final long duration = ambientMode ? WatchConst.AMBIENT_IN_DURATION
                        : WatchConst.AMBIENT_OUT_DURATION;
                // Both tasks get the same duration, so the primary and secondary labels finish
                // changing color together.
                getScene().addTask(new PrimaryColorAnimation(primaryOldColor, primaryNewColor, duration));
                getScene().addTask(new SecondaryColorAnimation(secondaryOldColor, secondaryNewColor, duration));
            } else {
                mDateLabel.setTextColor(primaryNewColor);
                mDayLabel.setTextColor(secondaryNewColor);
                mMonthLabel.setTextColor(secondaryNewColor);
            }
        }

        /**
         * Drives only the date number label, which uses the primary color outside ambient mode.
         */
        private class PrimaryColorAnimation extends ColorAnimation {
            private PrimaryColorAnimation(int oldColor, int newColor, long duration) {
                super(oldColor, newColor, duration);
            }

            @Override
            public void onUpdate(float progress, float delta) {
                final Integer newColor = (Integer) getEvaluator().evaluate(progress, getFromColor(),
                        getToColor());
                mDateLabel.setTextColor(newColor);
            }
        }

        private class SecondaryColorAnimation extends ColorAnimation {
            private SecondaryColorAnimation(int oldColor, int newColor, long duration) {
                super(oldColor, newColor, duration);
            }

            @Override
            public void onUpdate(float progress, float delta) {
                // Since the components share color, only need to evaluate once.
                final Integer color = (Integer) getEvaluator().evaluate(progress, getFromColor(),
                        getToColor());
                mDayLabel.setTextColor(color);
                mMonthLabel.setTextColor(color);
            }
        }

        @Override
        public void unregisterListeners() {
            mClockwork.unregisterListener(this);
        }
    }
}
