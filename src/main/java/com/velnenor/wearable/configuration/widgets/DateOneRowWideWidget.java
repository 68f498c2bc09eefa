/*
 * Shows the short date and weekday as one upper-cased, horizontally centred label in a wide
 * widget. The layout registers as a Clockwork listener when it is built and rewrites the text on
 * each clockwork change. createLayout calls unregisterListeners before building a new layout, so a
 * replaced layout stops receiving updates. Ambient mode switches the label between the primary
 * color and the ambient foreground color, either at once or through a color animation.
 */
package com.velnenor.wearable.configuration.widgets;

import android.content.res.Resources;
import android.os.Bundle;

import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.WatchConstants;
import com.velnenor.wearable.watchfacefwk.Widget;
import com.velnenor.wearable.watchfacefwk.components.BasicColorSet;
import com.velnenor.wearable.watchfacefwk.components.ColorAnimation;
import com.velnenor.wearable.watchfacefwk.components.EmptyWidgetComponent;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.components.WidgetComponent;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

/**
 * The wide widget showing the date and weekday on one single row.
 */
public class DateOneRowWideWidget implements Widget.WideWidget {

    private final FontsSpecs mFontsSpecs;
    private final BasicColorSet mColorSet;
    private final Clockwork mClockwork;
    private final boolean mHidden;
    /**
     * The current layout, or null when hidden or before the first createLayout; forwarded events
     * do nothing while it is null.
     */
    private Layout mLayout;

    /**
     * Creates the wide widget showing the date on one single row.
     *
     * @param fontsSpecs        The specifications about what fonts to use.
     * @param colorSet          The colors to use for the watch face.
     * @param clockwork         The Clockwork from which to extract information.
     * @param config            The widget configuration.
     */
    public DateOneRowWideWidget(FontsSpecs fontsSpecs, BasicColorSet colorSet,
            Clockwork clockwork, WidgetConfig.BasicConfig config) {
        mFontsSpecs = fontsSpecs;
        mColorSet = colorSet;
        mClockwork = clockwork;
        mHidden = config.isHidden();
    }

    @Override
    public WidgetComponent createLayout(Scene scene) {
        // Removes the old layout from the Clockwork before replacing it; otherwise the discarded
        // layout would stay registered and keep updating its label.
        unregisterListeners();
        if (!mHidden) {
            mLayout = new Layout(scene, mFontsSpecs, mColorSet, mClockwork);
            return mLayout;
        } else {
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }
    }

    @Override
    public Bundle getState() {
        // No state is kept, and setState ignores its input.
        return null;
    }

    @Override
    public void setState(Bundle state) {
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

    /**
     * Nothing in this widget depends on active mode, so the event is ignored.
     */
    @Override
    public void onActiveModeChanged(boolean isZoomedIn) {
    }

    /* ====================================================================== */
    /* Layout                                                                 */
    /* ====================================================================== */
    private static class Layout extends WidgetComponent implements Clockwork.ClockworkListener {
        private class FadeColorAnimation extends ColorAnimation {
            private FadeColorAnimation(int fromColor, int toColor, long durationMillis) {
                super(fromColor, toColor, durationMillis);
            }

            @Override
            public void onUpdate(float position, float timeDelta) {
                // The evaluator returns an Object, so the interpolated color is cast to Integer
                // before it is applied.
                Integer newColor = (Integer) getEvaluator().evaluate(position, getFromColor(),
                        getToColor());
                mDateLabel.setTextColor(newColor);
            }
        }

        private final Clockwork mClockwork;
        /**
         * Label color in ambient mode; the normal color comes from the color set's primary color.
         */
        private final int mAmbientFgColor;
        private final int mFgColor;
        private final Label mDateLabel;

        private Layout(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                Clockwork clockwork) {
            super(scene);
            mClockwork = clockwork;
            // Registering here must be balanced by unregisterListeners; otherwise the Clockwork
            // keeps a reference to this layout and keeps calling it.
            mClockwork.registerListener(this);
            mAmbientFgColor = colorSet.getAmbientFgColor();
            mFgColor = colorSet.getPrimaryColor();
            Resources resources = mScene.getContext().getResources();
            // This width is used both as the label's maximum text width and as the widget's own
            // width.
            float width = resources.getDimension(R.dimen.one_row_wide_widget_width);

            mDateLabel = new Label(scene);
            mDateLabel.setTextTypeface(fontsSpecs.getPrimaryTypeface());
            mDateLabel.setTextSize(fontsSpecs.getPrimaryFontSizePx());
            mDateLabel.setTextColor(mFgColor);
            mDateLabel.setTextMaxWidth(width);
            mDateLabel.setTextEdgeFade(false);
            addChild(mDateLabel);

            // Bounds are fitted to the children first, then the width is fixed to the dimension,
            // so the label is centred within the full widget width.
            Layouter.envelopDescendants(this);
            setWidth(width);
            update();
        }

        @Override
        public void clockworkChanged() {
            update();
        }

        private void update() {
            String date = mClockwork.getShortDateAndWeekdayAsString(mScene.getContext());
            // Upper-cases the text using the clockwork's locale, so the casing follows that
            // locale's rules.
            mDateLabel.setText(date.toUpperCase(mClockwork.getLocale()));
            // The text width changes with the date, so the label is re-centred on every update.
            Layouter.placeX(mDateLabel, 0.5f, this, 0.5f);
            getScene().invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean isAmbientMode, boolean withAnimation) {
            int toColor = isAmbientMode ? mAmbientFgColor : mFgColor;
            if (withAnimation) {
                // The animation always starts from the opposite mode's color, whatever color the
                // label shows at that moment.
                int fromColor = isAmbientMode ? mFgColor : mAmbientFgColor;
                long duration = isAmbientMode ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                        : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
                getScene().addTask(new FadeColorAnimation(fromColor, toColor, duration));
            } else {
                mDateLabel.setTextColor(toColor);
            }
        }

        @Override
        public void unregisterListeners() {
            // Runs before a replacement layout is built, so only the newest layout reacts to
            // clockwork changes.
            mClockwork.unregisterListener(this);
        }
    }
}
