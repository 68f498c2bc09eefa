/*
 * Builds the date widget for a watch face in two sizes: a compact rectangle with day, date and
 * month stacked and centred, and a larger square version that can carry back plate images. The
 * widget keeps only the Layout it built most recently. Each createLayout call first detaches the
 * previous Layout from the Clockwork, then builds a new one that registers itself as a Clockwork
 * listener in its constructor. Clockwork change callbacks rewrite the three labels. Ambient-mode
 * calls from the watch face are forwarded to the current Layout, which recolours the labels and
 * cross-fades the plates, either at once or through animation tasks queued on the scene.
 */
package com.velnenor.wearable.configuration.widgets;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;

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

/**
 * Serves both the small and the large widget slot; the shape shown depends on whether createLayout
 * or createLayoutLarge is called.
 */
public class DateSmallWidget implements Widget.SmallWidget, Widget.LargeWidget {
    private final Clockwork mClockwork;
    private final FontsSpecs mFontsSpecs;
    private final BasicColorSet mColorSet;
    private final GraphicWidgetAssets mAssets;
    /**
     * Read once from the config at construction, so later changes to the config object do not hide
     * or show this widget.
     */
    private final boolean mHidden;
    /**
     * The Layout built last, or null before any build and after a hidden build; ambient and
     * unregister calls reach only this instance.
     */
    private Layout mLayout;

    public DateSmallWidget(FontsSpecs fontsSpecs,
                           BasicColorSet colorSet,
                           Clockwork clockwork,
                           WidgetConfig.BasicConfig config) {
        // Passes null assets, so a widget built this way works with createLayout but throws from
        // createLayoutLarge unless it is hidden.
        this(fontsSpecs, colorSet, null, clockwork, config);
    }

    public DateSmallWidget(FontsSpecs fontsSpecs,
                           BasicColorSet colorSet,
                           GraphicWidgetAssets assets,
                           Clockwork clockwork,
                           WidgetConfig.BasicConfig config) {
        mFontsSpecs = fontsSpecs;
        mColorSet = colorSet;
        mAssets = assets;
        mClockwork = clockwork;
        mHidden = config.isHidden();
    }

    @Override
    public WidgetComponent createLayout(Scene scene) {
        // Detaches the previous Layout from the Clockwork before it is replaced, so the old Layout
        // no longer gets change callbacks or keeps updating labels that are no longer shown.
        unregisterListeners();
        if (mHidden) {
            // Cleared so that later ambient and unregister calls do nothing while the empty
            // component is shown.
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        } else {
            mLayout = new LayoutRegular(scene, mFontsSpecs, mColorSet, mClockwork);
            return mLayout;
        }
    }

    @Override
    public WidgetComponent createLayoutLarge(Scene scene) {
        unregisterListeners();
        if (mHidden) {
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        } else {
            // Only the large layout needs assets; the check runs after the hidden test, so a
            // hidden widget without assets still returns an empty component.
            if (mAssets == null) {
                throw new IllegalArgumentException("WeekNumberAssets can't be null.");
            }
            mLayout = new LayoutLarge(scene, mFontsSpecs, mColorSet, mAssets, mClockwork);
            return mLayout;
        }
    }

    /**
     * The widget keeps no state to restore: setState ignores the bundle and getState returns null.
     */
    @Override
    public void setState(Bundle state) {
    }

    @Override
    public Bundle getState() {
        return null;
    }

    /**
     * Shared base for both layouts: it builds and colours the three labels and the optional
     * plates. Sizing, adding the labels to the tree and vertical placement are left to the
     * subclasses, which must call update once they have done so.
     */
    private abstract static class Layout
            extends WidgetComponent
            implements Clockwork.ClockworkListener {
        protected final int mPrimaryColor;
        protected final int mSecondaryColor;
        protected final int mAmbientFgColor;
        protected final Clockwork mClockwork;
        protected final Label mDateLabel;
        protected final Label mDayLabel;
        protected final Label mMonthLabel;
        /**
         * Plates stay null when no assets are given or a resource id is 0, and every later use
         * checks for null.
         */
        protected Image mBackPlate = null;
        protected Image mBackPlateAmbient = null;

        protected Layout(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                         Clockwork clockwork) {
            this(scene, fontsSpecs, colorSet, null, clockwork);
        }

        protected Layout(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                         GraphicWidgetAssets assets, Clockwork clockwork) {
            super(scene);
            mClockwork = clockwork;
            // Registers in the constructor, so each Layout created stays a Clockwork listener
            // until unregisterListeners is called on it.
            mClockwork.registerListener(this);
            mAmbientFgColor = colorSet.getAmbientFgColor();

            if (assets != null) {
                BitmapFactory.Options renderOptions =
                    ColorUtils.getRenderOptions(mScene.getContext());
                if (assets.getBackPlateResId() != 0) {
                    mBackPlate = new Image(mScene, assets.getBackPlateResId(), renderOptions);
                    // Both plates start fully transparent and only become visible once
                    // onAmbientModeChanged sets their alpha.
                    mBackPlate.setAlpha(0);
                    addChild(mBackPlate);
                }
                if (assets.getBackPlateAmbientResId() != 0) {
                    mBackPlateAmbient = new Image(mScene, assets.getBackPlateAmbientResId(),
                                                  renderOptions);
                    mBackPlateAmbient.setAlpha(0);
                    addChild(mBackPlateAmbient);
                }
            }

            // The date number uses the primary font and colour, while the day and month labels
            // share the secondary font and colour.
            float primaryTextSize = fontsSpecs.getPrimaryFontSizePx();
            mPrimaryColor = colorSet.getPrimaryColor();
            Typeface primaryTypeface = fontsSpecs.getPrimaryTypeface();
            mDateLabel = new Label(scene);
            mDateLabel.setTextTypeface(primaryTypeface);
            mDateLabel.setTextSize(primaryTextSize);
            mDateLabel.setTextColor(mPrimaryColor);
            mDateLabel.setTextEdgeFade(false);

            float secondaryTextSize = fontsSpecs.getSecondaryFontSizePx();
            mSecondaryColor = colorSet.getSecondaryColor();
            Typeface secondaryTypeface = fontsSpecs.getSecondaryTypeface();
            mDayLabel = new Label(scene);
            mDayLabel.setTextTypeface(secondaryTypeface);
            mDayLabel.setTextSize(secondaryTextSize);
            mDayLabel.setTextColor(mSecondaryColor);
            mDayLabel.setTextEdgeFade(false);
            mMonthLabel = new Label(scene);
            mMonthLabel.setTextTypeface(secondaryTypeface);
            mMonthLabel.setTextSize(secondaryTextSize);
            mMonthLabel.setTextColor(mSecondaryColor);
            mMonthLabel.setTextEdgeFade(false);
        }

        /**
         * Keeps the plates the same size as the widget so they cover its whole area; plates that
         * were not created are skipped.
         */
        protected void setWidgetSize(float width, float height) {
            setWidth(width);
            setHeight(height);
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

        @Override
        public void unregisterListeners() {
            mClockwork.unregisterListener(this);
        }

        /**
         * Text is upper-cased with the Clockwork locale rather than the default one, so case
         * mapping follows the watch face language; a short day name such as "Mon" becomes "MON".
         */
        protected void update() {
            mDayLabel.setText(mClockwork.getDayOfWeekShort().
                              toUpperCase(mClockwork.getLocale()));

            mDateLabel.setText(Integer.toString(mClockwork.getDate()));

            mMonthLabel.setText(mClockwork.getMonthShort().
                                toUpperCase(mClockwork.getLocale()));

            // Horizontal placement runs after each setText so it is computed from the new text;
            // vertical placement is set once by the subclasses.
            Layouter.placeX(mDayLabel, 0.5f, this, 0.5f);
            Layouter.placeX(mDateLabel, 0.5f, this, 0.5f);
            Layouter.placeX(mMonthLabel, 0.5f, this, 0.5f);

            // Asks the scene to redraw so the new text appears.
            getScene().invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode, boolean animate) {
            // Target colours: in ambient mode all three labels go to the single ambient foreground
            // colour, otherwise each goes back to its own primary or secondary colour.
            final int primaryFadeTo, secondaryFadeTo;
            if (inAmbientMode) {
                primaryFadeTo = mAmbientFgColor;
                secondaryFadeTo = mAmbientFgColor;
            } else {
                primaryFadeTo = mPrimaryColor;
                secondaryFadeTo = mSecondaryColor;
            }

            if (animate) {
                // The start colours are those of the other mode and are not read back from the
                // labels.
                final int primaryFadeFrom, secondaryFadeFrom;
                if (inAmbientMode) {
                    primaryFadeFrom = mPrimaryColor;
                    secondaryFadeFrom = mSecondaryColor;
                } else {
                    primaryFadeFrom = mAmbientFgColor;
                    secondaryFadeFrom = mAmbientFgColor;
                }
                // Example: entering ambient with animate set fades the date label from
                // mPrimaryColor to mAmbientFgColor, and the day and month labels from
                // mSecondaryColor to mAmbientFgColor, both over GENERIC_AMBIENT_IN_DURATION.
                long duration = inAmbientMode ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                        : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
                getScene().addTask(
                        new PrimaryColorAnimation(primaryFadeFrom, primaryFadeTo, duration));
                getScene().addTask(
                        new SecondaryColorAnimation(secondaryFadeFrom, secondaryFadeTo, duration));
            } else {
                mDateLabel.setTextColor(primaryFadeTo);
                mDayLabel.setTextColor(secondaryFadeTo);
                mMonthLabel.setTextColor(secondaryFadeTo);
            }

            // The plates cross-fade: the normal plate gets alpha 1 outside ambient mode and 0 in
            // it, and the ambient plate always gets the complementary value 1 - fadeTo.
            if (mBackPlate != null || mBackPlateAmbient != null) {
                float fadeTo = inAmbientMode ? 0 : 1;
                if (animate) {
                    float fadeFrom = inAmbientMode ? 1 : 0;
                    long imageDuration = inAmbientMode ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                            : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
                    // One task drives both plates, so they stay complementary at every step of the
                    // animation.
                    getScene().addTask(new ImageAnimation(fadeFrom, fadeTo, imageDuration));
                } else {
                    if (mBackPlate != null) {
                        mBackPlate.setAlpha(fadeTo);
                    }
                    if (mBackPlateAmbient != null) {
                        mBackPlateAmbient.setAlpha(1 - fadeTo);
                    }
                }
            }
        }

        /**
         * Animates only the date label; the day and month labels share SecondaryColorAnimation
         * because they always carry the same colour.
         */
        private class PrimaryColorAnimation extends ColorAnimation {
            private PrimaryColorAnimation(int fromColor, int toColor, long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(float progress, float delta) {
                // The evaluator result is cast to Integer and unboxed into setTextColor on each
                // update.
                Integer animatedValue = (Integer) getEvaluator().evaluate(progress, getFromColor(),
                        getToColor());
                mDateLabel.setTextColor(animatedValue);
            }
        }

        private class SecondaryColorAnimation extends ColorAnimation {
            private SecondaryColorAnimation(int fromColor, int toColor, long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(float progress, float delta) {
                Integer animatedValue = (Integer) getEvaluator().evaluate(progress, getFromColor(),
                        getToColor());
                mDayLabel.setTextColor(animatedValue);
                mMonthLabel.setTextColor(animatedValue);
            }
        }

        private class ImageAnimation extends AlphaAnimation {
            public ImageAnimation(float fromAlpha, float toAlpha, long duration) {
                super(fromAlpha, toAlpha, duration);
            }

            @Override
            public void onUpdate(float progress, float delta) {
                // Example: an evaluated alpha of 0.25 gives the normal plate 0.25 and the ambient
                // plate 0.75, so the two alphas always add up to 1.
                float alpha = getEvaluator().evaluate(progress,
                                                      getFromAlpha(), getToAlpha());
                float ambientAlpha = 1 - alpha;
                if (mBackPlate != null) {
                    mBackPlate.setAlpha(alpha);
                }
                if (mBackPlateAmbient != null) {
                    mBackPlateAmbient.setAlpha(ambientAlpha);
                }
            }
        }
    }

    /**
     * Compact layout sized from the regular rectangle dimensions; it never has plates because it
     * passes no assets.
     */
    private static class LayoutRegular extends Layout {
        private LayoutRegular(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                              Clockwork clockwork) {
            super(scene, fontsSpecs, colorSet, clockwork);

            Resources res = mScene.getContext().getResources();
            float widgetWidth = res.getDimension(R.dimen.small_widget_rect_regular_width);
            float widgetHeight = res.getDimension(R.dimen.small_widget_rect_regular_height);
            setWidgetSize(widgetWidth, widgetHeight);
            // Each label is limited to the widget width.
            mDateLabel.setTextMaxWidth(widgetWidth);
            this.addChild(mDateLabel);
            mDayLabel.setTextMaxWidth(widgetWidth);
            this.addChild(mDayLabel);
            mMonthLabel.setTextMaxWidth(widgetWidth);
            this.addChild(mMonthLabel);

            // The day label is anchored at fraction 0 of the widget height and the month label at
            // fraction 1; the date label gets no vertical placement here.
            Layouter.placeY(mDayLabel, 0.0f, this, 0.0f);
            Layouter.placeY(mMonthLabel, 1.0f, this, 1.0f);

            // Called last so the first text and horizontal placement use the final size and
            // parent.
            update();
        }
    }

    private static class LayoutLarge extends Layout {
        /**
         * Fractions of the widget passed to Layouter.placeY against each label's 0.5 anchor;
         * because they rise from day to date to month, the labels stack in that order.
         */
        private static final float DAY_LABEL_OFFSET_Y = 0.29545f;
        private static final float DATE_LABEL_OFFSET_Y = 0.48485f;
        private static final float MONTH_LABEL_OFFSET_Y = 0.68939f;
        private LayoutLarge(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                            GraphicWidgetAssets assets, Clockwork clockwork) {
            super(scene, fontsSpecs, colorSet, assets, clockwork);

            Resources res = mScene.getContext().getResources();
            // Width and height read the same dimension, so the large layout is square.
            float widgetWidth = res.getDimension(R.dimen.small_widget_round_large_size);
            float widgetHeight = res.getDimension(R.dimen.small_widget_round_large_size);
            setWidgetSize(widgetWidth, widgetHeight);
            mDateLabel.setTextMaxWidth(widgetWidth);
            this.addChild(mDateLabel);
            mDayLabel.setTextMaxWidth(widgetWidth);
            this.addChild(mDayLabel);
            mMonthLabel.setTextMaxWidth(widgetWidth);
            this.addChild(mMonthLabel);

            Layouter.placeY(mDayLabel, 0.5f, this, DAY_LABEL_OFFSET_Y);
            Layouter.placeY(mDateLabel, 0.5f, this, DATE_LABEL_OFFSET_Y);
            Layouter.placeY(mMonthLabel, 0.5f, this, MONTH_LABEL_OFFSET_Y);

            update();
        }
    }

    /**
     * Forwards ambient changes to the current Layout; with no Layout, or while hidden, nothing
     * happens.
     */
    @Override
    public void onAmbientModeChanged(boolean inAmbientMode, boolean animate) {
        if (mLayout != null) {
            mLayout.onAmbientModeChanged(inAmbientMode, animate);
        }
    }

    /**
     * Active-mode changes have no effect on this widget.
     */
    @Override
    public void onActiveModeChanged(boolean showActive) {
    }

    /**
     * Also called at the start of each createLayout call; does nothing when no Layout exists.
     */
    @Override
    public void unregisterListeners() {
        if (mLayout != null) {
            mLayout.unregisterListeners();
        }
    }
}
