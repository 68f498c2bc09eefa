/*
 * Shows the current week number from a Clockwork under an upper-cased title label, in three sizes:
 * a rectangular regular layout with no back plate, and round medium and large layouts that can add
 * back plate images from the assets. Each create method first detaches the previously built layout
 * from the Clockwork. It then builds a new layout, or an EmptyWidgetComponent when the config
 * marks the widget hidden. A layout registers itself with the Clockwork in its constructor and
 * rewrites and re-centres the number on every clockworkChanged. Ambient mode changes are forwarded
 * to the current layout, which switches label colours and crossfades the two back plates, either
 * at once or through animation tasks added to the scene.
 */
package com.velnenor.wearable.configuration.widgets;

import android.content.Context;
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

import java.util.Locale;

/**
 * One instance serves all three sizes, but it keeps only the most recently built layout in
 * mLayout, so building a new size drops the previous one.
 */
public class WeekNumberSmallWidget
        implements Widget.SmallWidget, Widget.MediumWidget, Widget.LargeWidget {

    private final FontsSpecs mFontsSpecs;
    private final BasicColorSet mColorSet;
    private final Clockwork mClockwork;
    private final GraphicWidgetAssets mAssets;
    /**
     * Read once from the config at construction; while true, every create method returns an empty
     * component and mLayout stays null.
     */
    private final boolean mHidden;
    /**
     * Null until a layout is built, and again after a create call on a hidden widget, which makes
     * the forwarding methods below no-ops.
     */
    private Layout mLayout;

    public WeekNumberSmallWidget(FontsSpecs fontsSpecs, BasicColorSet colorSet, Clockwork clockwork,
            WidgetConfig.BasicConfig config) {
        // With null assets only createLayout works; createLayoutMedium and createLayoutLarge throw
        // IllegalArgumentException for a visible widget.
        this(fontsSpecs, colorSet, null, clockwork, config);
    }

    public WeekNumberSmallWidget(FontsSpecs fontsSpecs, BasicColorSet colorSet,
            GraphicWidgetAssets assets, Clockwork clockwork, WidgetConfig.BasicConfig config) {
        mFontsSpecs = fontsSpecs;
        mColorSet = colorSet;
        mAssets = assets;
        mClockwork = clockwork;
        mHidden = config.isHidden();
    }

    @Override
    public WidgetComponent createLayout(Scene scene) {
        // The previous layout is still registered with the Clockwork and would keep rewriting its
        // discarded label if it were not unregistered before mLayout is replaced.
        unregisterListeners();
        if (!mHidden) {
            mLayout = new LayoutRegular(scene, mFontsSpecs, mColorSet, mClockwork);
            return mLayout;
        } else {
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }
    }

    @Override
    public WidgetComponent createLayoutMedium(Scene scene) {
        unregisterListeners();
        if (!mHidden) {
            // The round layouts need assets for their back plates, so a missing asset set fails
            // here rather than later. A hidden widget skips the check.
            if (mAssets == null) {
                throw new IllegalArgumentException("WeekNumberAssets can't be null.");
            }
            mLayout = new LayoutMedium(scene, mFontsSpecs, mColorSet, mAssets, mClockwork);
            return mLayout;
        } else {
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }
    }

    @Override
    public WidgetComponent createLayoutLarge(Scene scene) {
        unregisterListeners();
        if (!mHidden) {
            if (mAssets == null) {
                throw new IllegalArgumentException("WeekNumberAssets can't be null.");
            }
            mLayout = new LayoutLarge(scene, mFontsSpecs, mColorSet, mAssets, mClockwork);
            return mLayout;
        } else {
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }
    }

    @Override
    public Bundle getState() {
        // Nothing is saved or restored, because the number shown is read from the Clockwork on
        // every update.
        return null;
    }

    @Override
    public void setState(Bundle bundle) {
    }

    @Override
    public void unregisterListeners() {
        if (mLayout != null) {
            mLayout.unregisterListeners();
        }
    }

    @Override
    public void onAmbientModeChanged(boolean inAmbientMode, boolean animate) {
        if (mLayout != null) {
            mLayout.onAmbientModeChanged(inAmbientMode, animate);
        }
    }

    @Override
    public void onActiveModeChanged(boolean active) {
    }

    /**
     * Shared base for the three sizes. It builds both labels and the optional back plates, listens
     * to the Clockwork and handles ambient transitions. Subclasses only size the widget, add the
     * labels as children and place them.
     */
    private static abstract class Layout
            extends WidgetComponent
            implements Clockwork.ClockworkListener {

        protected final int mSecondaryColor;
        protected final int mAmbientFgColor;
        protected Image mBackPlate = null;
        protected Image mBackPlateAmbient = null;
        protected final Label mWeekNumberLabel;
        protected final Label mTitleLabel;
        protected final Clockwork mClockwork;
        protected final int mPrimaryColor;

        protected Layout(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                Clockwork clockwork) {
            this(scene, fontsSpecs, colorSet, null, clockwork);
        }

        protected Layout(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                GraphicWidgetAssets assets, Clockwork clockwork) {
            super(scene);
            Resources res = mScene.getContext().getResources();

            // register as a listener
            mClockwork = clockwork;
            // Registration happens in the constructor, so every layout stays subscribed until
            // unregisterListeners is called. The widget does this at the start of each create
            // call.
            mClockwork.registerListener(this);

            mAmbientFgColor = colorSet.getAmbientFgColor();

            // back plate
            if (assets != null) {
                BitmapFactory.Options opts = ColorUtils.getRenderOptions(mScene.getContext());
                // A resource id of 0 means no image: that plate stays null, and every later size,
                // alpha or animation step checks for null and skips it.
                if (assets.getBackPlateResId() != 0) {
                    mBackPlate = new Image(mScene, assets.getBackPlateResId(), opts);
                    // Both plates start fully transparent and only become visible once
                    // onAmbientModeChanged sets their alpha.
                    mBackPlate.setAlpha(0f);
                    addChild(mBackPlate);
                }

                if (assets.getBackPlateAmbientResId() != 0) {
                    mBackPlateAmbient = new Image(mScene, assets.getBackPlateAmbientResId(), opts);
                    mBackPlateAmbient.setAlpha(0f);
                    addChild(mBackPlateAmbient);
                }

            }

            // primary text style
            float primaryTextSizePx = fontsSpecs.getPrimaryFontSizePx();
            mPrimaryColor = colorSet.getPrimaryColor();
            Typeface primaryFont = fontsSpecs.getPrimaryTypeface();

            // Week number
            mWeekNumberLabel = new Label(scene);
            mWeekNumberLabel.setTextTypeface(primaryFont);
            mWeekNumberLabel.setTextSize(primaryTextSizePx);
            mWeekNumberLabel.setTextColor(mPrimaryColor);
            mWeekNumberLabel.setTextEdgeFade(false);

            // secondary text style
            float secondaryTextSizePx = fontsSpecs.getSecondaryFontSizePx();
            mSecondaryColor = colorSet.getSecondaryColor();
            Typeface secondaryFont = fontsSpecs.getSecondaryTypeface();

            // Week label
            mTitleLabel = new Label(scene);
            mTitleLabel.setTextTypeface(secondaryFont);
            mTitleLabel.setTextSize(secondaryTextSizePx);
            mTitleLabel.setTextColor(mSecondaryColor);
            // The title text is the string resource upper-cased with the device's default locale.
            mTitleLabel.setText(res.getString(R.string.week_widget_label).toUpperCase(
                    Locale.getDefault()));
            mTitleLabel.setTextEdgeFade(false);
        }

        /**
         * Both back plates are stretched to the whole widget area, so they cover exactly the same
         * bounds as the widget.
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
            // update week number
            update();
        }

        protected void update() {
            // The horizontal position is recomputed after each text change because the label width
            // depends on the digits. For example, week 9 becomes week 10 with one more digit. The
            // vertical position is set once by the subclass.
            mWeekNumberLabel.setText(Integer.toString(mClockwork.getWeekNumber()));
            Layouter.placeX(mWeekNumberLabel, 0.5f, this, 0.5f);
            // Invalidating the scene makes the new number appear on the next draw.
            getScene().invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode, boolean animate) {
            // In ambient mode both labels use the same foreground colour; in interactive mode each
            // gets its own colour from the colour set.
            final int primaryToColor = inAmbientMode ? mAmbientFgColor : mPrimaryColor;
            final int secondaryToColor = inAmbientMode ? mAmbientFgColor : mSecondaryColor;

            if (animate) {
                // The start colour is always the other mode's colour, not the label's current
                // colour, so an animation begun mid-transition jumps to that start value first.
                final int primaryFromColor = inAmbientMode ? mPrimaryColor : mAmbientFgColor;
                final int secondaryFromColor = inAmbientMode ? mSecondaryColor : mAmbientFgColor;

                long durationMs = inAmbientMode ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                        : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
                // Each label gets its own task with the same duration, so both colours change in
                // step.
                getScene().addTask(new PrimaryColorAnimation(primaryFromColor, primaryToColor,
                        durationMs));
                getScene().addTask(new SecondaryColorAnimation(secondaryFromColor, secondaryToColor,
                        durationMs));
            } else {
                mWeekNumberLabel.setTextColor(primaryToColor);
                mTitleLabel.setTextColor(secondaryToColor);
            }

            if (mBackPlate != null || mBackPlateAmbient != null) {
                // The normal plate is shown in interactive mode and hidden in ambient mode. The
                // ambient plate always gets the complement, so the two crossfade.
                final float toAlpha = inAmbientMode ? 0f : 1f;
                if (animate) {
                    final float fromAlpha = inAmbientMode ? 1f : 0f;
                    long durationMs = inAmbientMode ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                            : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;

                    getScene().addTask(new ImageAnimation(fromAlpha, toAlpha, durationMs));
                } else {
                    if (mBackPlate != null) {
                        mBackPlate.setAlpha(toAlpha);
                    }
                    if (mBackPlateAmbient != null) {
                        // Entering ambient mode gives toAlpha 0, so the normal plate becomes
                        // invisible and the ambient plate becomes fully opaque.
                        mBackPlateAmbient.setAlpha(1 - toAlpha);
                    }
                }
            }
        }

        @Override
        public void unregisterListeners() {
            // Only the Clockwork subscription is removed. Animation tasks already added to the
            // scene are left running.
            mClockwork.unregisterListener(this);
        }

        private class SecondaryColorAnimation extends ColorAnimation {

            private SecondaryColorAnimation(int fromColor, int toColor, long durationMs) {
                super(fromColor, toColor, durationMs);
            }

            @Override
            public void onUpdate(float v, float elapsed) {
                // The evaluator blends the from and to colours at fraction v, and the result is
                // cast to Integer before it is applied to the title label.
                Integer interpolatedColor = (Integer) getEvaluator().evaluate(v, getFromColor(),
                        getToColor());
                mTitleLabel.setTextColor(interpolatedColor);
            }
        }

        private class PrimaryColorAnimation extends ColorAnimation {

            private PrimaryColorAnimation(int fromColor, int toColor, long durationMs) {
                super(fromColor, toColor, durationMs);
            }

            @Override
            public void onUpdate(float v, float elapsed) {
                Integer interpolatedColor = (Integer) getEvaluator().evaluate(v, getFromColor(),
                        getToColor());
                mWeekNumberLabel.setTextColor(interpolatedColor);
            }
        }

        private class ImageAnimation extends AlphaAnimation {

            public ImageAnimation(float fromAlpha, float toAlpha, long durationMs) {
                super(fromAlpha, toAlpha, durationMs);
            }

            @Override
            public void onUpdate(float v, float elapsed) {
                // Whatever alpha the evaluator yields for v, the ambient plate gets its
                // complement. If the normal plate is at 0.75, the ambient plate is at 0.25, so
                // their opacities always add up to one.
                float interpolatedAlpha = getEvaluator().evaluate(v, getFromAlpha(), getToAlpha());
                float interpolatedAlphaAmbient = 1 - interpolatedAlpha;

                if (mBackPlate != null) {
                    mBackPlate.setAlpha(interpolatedAlpha);
                }
                if (mBackPlateAmbient != null) {
                    mBackPlateAmbient.setAlpha(interpolatedAlphaAmbient);
                }
            }

        }
    }

    private static class LayoutLarge extends Layout {
        /**
         * Vertical placement fractions of the round large widget's height for the two labels.
         */
        private static final float WEEK_NUMBER_LABEL_OFFSET_Y = 0.54f;
        private static final float TITLE_LABEL_OFFSET_Y = 0.35f;

        private LayoutLarge(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                GraphicWidgetAssets assets, Clockwork clockwork) {
            super(scene, fontsSpecs, colorSet, assets, clockwork);
            Context context = mScene.getContext();
            Resources res = context.getResources();

            // widget size
            float width = res.getDimension(R.dimen.small_widget_round_large_size);
            float height = res.getDimension(R.dimen.small_widget_round_large_size);
            setWidgetSize(width, height);

            // Week label
            mTitleLabel.setTextMaxWidth(width);
            addChild(mTitleLabel);

            // week number
            mWeekNumberLabel.setTextMaxWidth(width);
            addChild(mWeekNumberLabel);

            // The title is centred horizontally at TITLE_LABEL_OFFSET_Y of the height. The week
            // number only gets its vertical position here, because update(), called at the end of
            // the constructor, sets its horizontal position and text.
            Layouter.place(mTitleLabel, 0.5f, 0.5f, this, 0.5f,
                    TITLE_LABEL_OFFSET_Y);
            Layouter.placeY(mWeekNumberLabel, 0.5f, this,
                    WEEK_NUMBER_LABEL_OFFSET_Y);

            // show current week number
            update();
        }
    }

    private static class LayoutMedium extends Layout {
        /**
         * Medium placement fractions, set slightly differently from the large layout's values.
         */
        private static final float WEEK_NUMBER_LABEL_OFFSET_Y = 0.53636f;
        private static final float TITLE_LABEL_OFFSET_Y = 0.28181f;

        private LayoutMedium(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                GraphicWidgetAssets assets, Clockwork clockwork) {
            super(scene, fontsSpecs, colorSet, assets, clockwork);
            Context context = mScene.getContext();
            Resources res = context.getResources();

            // widget size
            float width = res.getDimension(R.dimen.small_widget_round_medium_size);
            float height = res.getDimension(R.dimen.small_widget_round_medium_size);
            setWidgetSize(width, height);

            // Week Label
            mTitleLabel.setTextMaxWidth(width);
            addChild(mTitleLabel);

            // week number
            mWeekNumberLabel.setTextMaxWidth(width);
            addChild(mWeekNumberLabel);

            // Same placement scheme as the large layout, using the medium offsets. The final
            // update() both fills in the number and centres it horizontally.
            Layouter.place(mTitleLabel, 0.5f, 0.5f, this, 0.5f,
                    TITLE_LABEL_OFFSET_Y);
            Layouter.placeY(mWeekNumberLabel, 0.5f, this,
                    WEEK_NUMBER_LABEL_OFFSET_Y);

            // show current week number
            update();
        }
    }

    private static class LayoutRegular extends Layout {

        private LayoutRegular(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                Clockwork clockwork) {
            // This layout is built without assets, so both back plates stay null and ambient
            // changes only animate the text colours.
            super(scene, fontsSpecs, colorSet, clockwork);
            Context context = mScene.getContext();
            Resources res = context.getResources();

            // widget size
            float width = res.getDimension(R.dimen.small_widget_rect_regular_width);
            float height = res.getDimension(R.dimen.small_widget_rect_regular_height);
            setWidgetSize(width, height);

            // Week label
            mTitleLabel.setTextMaxWidth(width);
            addChild(mTitleLabel);

            // week number
            mWeekNumberLabel.setTextMaxWidth(width);
            addChild(mWeekNumberLabel);

            // The title is anchored at its top to the top edge and centred horizontally, and the
            // week number is centred vertically. update() then centres it horizontally.
            Layouter.place(mTitleLabel, 0.5f, 0f, this, 0.5f,
                    0f);
            Layouter.placeY(mWeekNumberLabel, 0.5f, this, 0.5f);

            // show current week number
            update();
        }
    }

}
