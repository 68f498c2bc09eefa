/*
 * Builds a two-row widget that shows the full day of the week above the long date, both
 * upper-cased and centred across a fixed width. The widget holds only its latest Layout.
 * createLayout detaches the previous Layout from the Clockwork before building a new one, which
 * registers itself as a listener in its constructor. Clockwork changes rewrite both rows, and
 * ambient-mode calls from the watch face recolour them together, either at once or through one
 * colour animation queued on the scene.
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

public class DateTwoRowWideWidget implements Widget {
    private final Clockwork mClockwork;
    private final FontsSpecs mFontsSpecs;
    private final BasicColorSet mColorSet;
    /**
     * Read once at construction; a hidden widget returns an empty component and keeps no Layout.
     */
    private final boolean mHidden;
    private Layout mLayout;

    public DateTwoRowWideWidget(FontsSpecs fontsSpecs,
                                BasicColorSet colorSet,
                                Clockwork clockwork,
                                WidgetConfig.BasicConfig config) {
        mFontsSpecs = fontsSpecs;
        mColorSet = colorSet;
        mClockwork = clockwork;
        mHidden = config.isHidden();
    }

    @Override
    public WidgetComponent createLayout(Scene scene) {
        // Stops the old Layout's Clockwork callbacks before it is replaced.
        unregisterListeners();
        if (mHidden) {
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        } else {
            mLayout = new Layout(scene, mFontsSpecs, mColorSet, mClockwork);
            return mLayout;
        }
    }

    /**
     * No state is kept: setState ignores its bundle and getState returns null.
     */
    @Override
    public void setState(Bundle state) {
    }

    @Override
    public Bundle getState() {
        return null;
    }

    private static class Layout
            extends WidgetComponent
            implements Clockwork.ClockworkListener {

        private final Clockwork mClockwork;
        private final Label mDayOfWeekLabel;
        private final Label mDateLabel;

        /**
         * Both rows use the secondary colour from the colour set, although they use the primary
         * font and size.
         */
        private final int mFgColor;
        private final int mAmbientFgColor;

        private Layout(Scene scene,
                       FontsSpecs fontsSpecs,
                       BasicColorSet colorSet,
                       Clockwork clockwork) {
            super(scene);
            mClockwork = clockwork;
            mClockwork.registerListener(this);

            mAmbientFgColor = colorSet.getAmbientFgColor();
            mFgColor = colorSet.getSecondaryColor();

            Resources res = mScene.getContext().getResources();
            float widgetWidth = res.getDimension(R.dimen.two_row_wide_widget_width);

            mDayOfWeekLabel = new Label(scene);
            mDayOfWeekLabel.setTextTypeface(fontsSpecs.getPrimaryTypeface());
            mDayOfWeekLabel.setTextSize(fontsSpecs.getPrimaryFontSizePx());
            mDayOfWeekLabel.setTextColor(mFgColor);
            mDayOfWeekLabel.setTextMaxWidth(widgetWidth);
            mDayOfWeekLabel.setTextEdgeFade(false);
            addChild(mDayOfWeekLabel);

            mDateLabel = new Label(scene);
            mDateLabel.setTextTypeface(fontsSpecs.getPrimaryTypeface());
            mDateLabel.setTextSize(fontsSpecs.getPrimaryFontSizePx());
            mDateLabel.setTextColor(mFgColor);
            mDateLabel.setTextMaxWidth(widgetWidth);
            mDateLabel.setTextEdgeFade(false);
            addChild(mDateLabel);

            // Stacks the rows by anchoring fraction 1 of the day label's height to fraction 0 of
            // the date label, which puts the day label directly above the date.
            Layouter.placeY(mDayOfWeekLabel, 1.0f, mDateLabel, 0.0f);
            // The bounds are first fitted to the labels and the width is then set to the
            // dimension, so the height comes from the rows while the width stays fixed.
            Layouter.envelopDescendants(this);
            setWidth(widgetWidth);

            // Called once the tree is built, so the first text and centring are in place before
            // any Clockwork change.
            update();
        }

        @Override
        public void clockworkChanged() {
            update();
        }

        @Override
        public void unregisterListeners() {
            mClockwork.unregisterListener(this);
        }

        private void update() {
            String weekDay = mClockwork.getDayOfWeekLong();
            // The Clockwork builds the long date string using the scene's context; both strings
            // are then upper-cased with the Clockwork locale.
            String date = mClockwork.getLongDateAsString(mScene.getContext());

            mDayOfWeekLabel.setText(weekDay.toUpperCase(mClockwork.getLocale()));
            mDateLabel.setText(date.toUpperCase(mClockwork.getLocale()));

            // Horizontal placement follows each text change; vertical placement was fixed in the
            // constructor.
            Layouter.placeX(mDayOfWeekLabel, 0.5f, this, 0.5f);
            Layouter.placeX(mDateLabel, 0.5f, this, 0.5f);

            getScene().invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode, boolean animate) {
            // Example: leaving ambient with animate set fades both rows from mAmbientFgColor to
            // mFgColor over GENERIC_AMBIENT_OUT_DURATION; without animate the colour is set at
            // once.
            final int fadeTo = inAmbientMode ? mAmbientFgColor : mFgColor;
            if (animate) {
                int fadeFrom = inAmbientMode ? mFgColor : mAmbientFgColor;
                long duration = inAmbientMode ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                        : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
                getScene().addTask(new FadeColorAnimation(fadeFrom, fadeTo, duration));
            } else {
                mDayOfWeekLabel.setTextColor(fadeTo);
                mDateLabel.setTextColor(fadeTo);
            }
        }

        /**
         * One animation drives both labels, so the rows keep the same colour at every step.
         */
        private class FadeColorAnimation extends ColorAnimation {
            private FadeColorAnimation(int fromColor, int toColor, long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(float progress, float delta) {
                Integer animatedValue = (Integer) getEvaluator().evaluate(progress, getFromColor(),
                        getToColor());
                mDayOfWeekLabel.setTextColor(animatedValue);
                mDateLabel.setTextColor(animatedValue);
            }
        }
    }

    /**
     * Forwards ambient changes only when a Layout exists.
     */
    @Override
    public void onAmbientModeChanged(boolean inAmbientMode, boolean animate) {
        if (mLayout != null) {
            mLayout.onAmbientModeChanged(inAmbientMode, animate);
        }
    }

    @Override
    public void onActiveModeChanged(boolean showActive) {
    }

    /**
     * Detaches the current Layout from the Clockwork; does nothing when none was built or the
     * widget is hidden.
     */
    @Override
    public void unregisterListeners() {
        if (mLayout != null) {
            mLayout.unregisterListeners();
        }
    }
}
