/*
 * Shows a small widget with a fixed title label above the current week number, which it reads from
 * a Clockwork. The outer class picks one of two layouts: a rectangular regular layout, or a round
 * medium layout with optional back-plate images. A hidden config gives an empty component instead.
 * Each Layout registers itself with the Clockwork when it is built and refreshes its number label
 * on every clockworkChanged call. The widget unregisters the previous layout before building a new
 * one, and it forwards ambient-mode changes to the current layout, which cross-fades label colours
 * and, for the medium layout, the back plates.
 */
package com.velnenor.wearable.configuration.watchfaces.widgets;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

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
import com.velnenor.wearable.configuration.watchfaces.framework.Clockwork;
import com.velnenor.wearable.configuration.watchfaces.framework.Widget;

import java.util.Locale;

public class WeekNumberSmallWidget implements Widget.MediumWidget {

    private final FontsSpecs mFontsSpecs;
    private final BasicColorSet mColorSet;
    private final GraphicWidgetAssets mAssets;
    private final Clockwork mClockwork;

    /**
     * The layout built by the last createLayout or createLayoutMedium call. It is null before the
     * first call and whenever the widget is hidden, and it is the only layout that gets
     * unregistered or receives ambient changes.
     */
    private Layout mLayout;
    /**
     * Read once from the config, so a change to the hidden state only takes effect in a new widget
     * instance.
     */
    private final boolean mHidden;


    /**
     * Builds the widget with no graphic assets, so only createLayout can give a visible widget;
     * createLayoutMedium throws unless the config is hidden.
     */
    public WeekNumberSmallWidget(FontsSpecs fontsSpecs, BasicColorSet colorSet,
            Clockwork clockwork, WidgetConfig.BasicConfig config) {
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
    public void onActiveModeChanged(boolean active) {
        //do nothing
    }

    @Override
    public WidgetComponent createLayout(Scene scene) {
        WidgetComponent result;
        // Unregisters the old layout before mLayout is replaced, because that reference is the
        // only one this widget keeps to it. Without this step the old layout would stay registered
        // with the Clockwork.
        unregisterListeners();

        if (!mHidden) {
            mLayout = new LayoutRegular(scene, mFontsSpecs, mColorSet, mClockwork);
            result = mLayout;
        } else {
            // Clearing the field makes later unregisterListeners and onAmbientModeChanged calls do
            // nothing, since the empty component registers no listener.
            mLayout = null;
            result = new EmptyWidgetComponent(scene);
        }

        return result;
    }

    @Override
    public WidgetComponent createLayoutMedium(Scene scene) {
        WidgetComponent result;
        unregisterListeners();

        if (!mHidden) {
            // The assets are checked only on the visible path, so a hidden widget built without
            // assets still gets an empty component.
            if (mAssets == null) {
                throw new IllegalArgumentException("WeekNumberAssets can't be null.");
            }
            mLayout = new LayoutMedium(scene, mFontsSpecs, mColorSet, mAssets, mClockwork);
            result = mLayout;
        } else {
            mLayout = null;
            result = new EmptyWidgetComponent(scene);
        }

        return result;
    }

    @Override
    public void unregisterListeners() {
        // The check covers a hidden widget and calls made before any layout exists.
        if (mLayout != null) {
            mLayout.unregisterListeners();
        }
    }

    @Override
    public void onAmbientModeChanged(boolean ambient, boolean animationOn) {
        if (mLayout != null) {
            mLayout.onAmbientModeChanged(ambient, animationOn);
        }
    }

    /**
     * Round layout whose width and height both come from one dimension resource. It can hold a
     * normal and an ambient back plate that fade opposite to each other.
     */
    private static class LayoutMedium extends Layout {

        // Vertical positions of the labels, as fractions of the widget height
        private static final float TITLE_LABEL_OFFSET_Y = 0.28181f;
        private static final float WEEK_NUMBER_LABEL_OFFSET_Y = 0.53636f;

        /**
         * Each plate stays null when its asset id is 0, which is why every use checks it for null.
         */
        private Image mBackPlate = null;
        private Image mBackPlateAmbient = null;

        private LayoutMedium(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                GraphicWidgetAssets assets, Clockwork clockwork) {
            super(scene, fontsSpecs, colorSet, clockwork);
            Resources res = mScene.getContext().getResources();
            BitmapFactory.Options legacyOptions = WatchConst.getRenderOptions(mScene.getContext());

            float widthMedium = res.getDimension(R.dimen.small_widget_round_medium_size);
            float heightMedium = res.getDimension(R.dimen.small_widget_round_medium_size);
            setWidth(widthMedium);
            setHeight(heightMedium);

            // A resource id of 0 means the asset has no plate of that kind. Both plates start at
            // alpha 0, so neither is visible until onAmbientModeChanged first sets them.
            if (assets.getBackPlateResId() != 0) {
                mBackPlate = new Image(mScene, assets.getBackPlateResId(), legacyOptions);
                mBackPlate.setSize(widthMedium, heightMedium);
                mBackPlate.setAlpha(0);
                addChild(mBackPlate);
            }

            if (assets.getBackPlateAmbientResId() != 0) {
                mBackPlateAmbient =
                        new Image(mScene, assets.getBackPlateAmbientResId(), legacyOptions);
                mBackPlateAmbient.setSize(widthMedium, heightMedium);
                mBackPlateAmbient.setAlpha(0);
                addChild(mBackPlateAmbient);
            }

            mTitleLabel.setTextMaxWidth(widthMedium);
            addChild(mTitleLabel);
            mWeekNumberLabel.setTextMaxWidth(widthMedium);
            addChild(mWeekNumberLabel);

            // Puts the title's centre at the horizontal middle and at 28.181% of the height. For
            // the week number only Y is set here, at 53.636%, because update re-centres its X each
            // time the text changes.
            Layouter.place(mTitleLabel, 0.5f, 0.5f, this, 0.5f, TITLE_LABEL_OFFSET_Y);
            Layouter.placeY(mWeekNumberLabel, 0.5f, this, WEEK_NUMBER_LABEL_OFFSET_Y);

            // Needs the size and the added labels, so it runs last; it fills in the first week
            // number and centres it.
            update();
        }

        @Override
        public void onAmbientModeChanged(boolean isAmbient, boolean animate) {
            // The base call animates or sets the label colours; this override adds the back-plate
            // fade on top of it.
            super.onAmbientModeChanged(isAmbient, animate);

            float from, to;

            // These values are the normal plate's alpha, and the ambient plate always gets the
            // complement. Entering ambient, the normal plate goes from 1 to 0 while the ambient
            // plate goes from 0 to 1.
            from = getFromAlpha(isAmbient);
            to = getToAlpha(isAmbient);

            if (animate) {
                long duration = isAmbient ? WatchConst.AMBIENT_IN_DURATION
                        : WatchConst.AMBIENT_OUT_DURATION;
                getScene().addTask(new ImageAnimation(from, to, duration));
            } else {
                if (mBackPlate != null) {
                    mBackPlate.setAlpha(to);
                }

                if (mBackPlateAmbient != null) {
                    // When not animating, the plates jump to their end values: the ambient plate
                    // gets 1 - to, so in ambient it is 1 and the normal plate is 0.
                    mBackPlateAmbient.setAlpha(1.0f - to);
                }
            }
        }

        private float getToAlpha(boolean isAmbient) {
            return (isAmbient ? 0.0f : 1.0f);
        }

        private float getFromAlpha(boolean isAmbient) {
            return (isAmbient ? 1.0f : 0.0f);
        }

        /**
         * Each frame this applies the interpolated alpha to the normal plate and 1 minus it to the
         * ambient plate, so the two alphas always add up to 1. The no-argument getFromAlpha and
         * getToAlpha it calls are AlphaAnimation's own, not the boolean helpers of LayoutMedium.
         */
        private class ImageAnimation extends AlphaAnimation {
            public ImageAnimation(float fromAlpha, float toAlpha, long ms) {
                super(fromAlpha, toAlpha, ms);
            }

            @Override
            public void onUpdate(float fraction, float deltaTime) {
                Float alpha = getEvaluator()
                        .evaluate(fraction, getFromAlpha(), getToAlpha());
                float alphaReverted = 1 - alpha;
                if (mBackPlate != null) {
                    mBackPlate.setAlpha(alpha);
                }

                if (mBackPlateAmbient != null) {
                    mBackPlateAmbient.setAlpha(alphaReverted);
                }
            }
        }
    }

    /**
     * Rectangular layout with separate width and height dimensions and no images, so ambient
     * changes only recolour the labels.
     */
    private static class LayoutRegular extends Layout {

        private LayoutRegular(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                Clockwork clockwork) {
            super(scene, fontsSpecs, colorSet, clockwork);
            Resources res = mScene.getContext().getResources();

            float widthRegular = res.getDimension(R.dimen.small_widget_rect_regular_width);
            float heightRegular = res.getDimension(R.dimen.small_widget_rect_regular_height);
            setWidth(widthRegular);
            setHeight(heightRegular);

            mTitleLabel.setTextMaxWidth(widthRegular);
            addChild(mTitleLabel);
            mWeekNumberLabel.setTextMaxWidth(widthRegular);
            addChild(mWeekNumberLabel);

            // Pins the title's top-centre to this component's top-centre. The number's vertical
            // centre sits at the middle of the height.
            Layouter.place(mTitleLabel, 0.5f, 0f, this, 0.5f, 0);
            Layouter.placeY(mWeekNumberLabel, 0.5f, this, 0.5f);

            update();
        }
    }

    /**
     * Shared base that builds both labels and keeps the widget's week number current. Because it
     * registers with the Clockwork in its constructor, each instance must have unregisterListeners
     * called before it is dropped, or it keeps receiving clockworkChanged calls.
     */
    private abstract static class Layout extends WidgetComponent
            implements Clockwork.ClockworkListener {
        protected final Clockwork mClockwork;
        protected final Label mTitleLabel;
        protected final int mPrimaryColor;
        protected final int mSecondaryColor;
        protected final int mAmbientFgColor;
        protected final Label mWeekNumberLabel;

        protected Layout(Scene scene, FontsSpecs specs, BasicColorSet colorSet,
                Clockwork clockwork) {
            super(scene);
            Resources res = mScene.getContext().getResources();

            mClockwork = clockwork;
            // Registration happens as soon as the layout is built, so a layout that is created but
            // never used still listens until it is unregistered.
            mClockwork.registerListener(this);

            mAmbientFgColor = colorSet.getAmbientFgColor();
            // Set Week Number label
            float primaryFontSizePx = specs.getPrimaryFontSizePx();
            mPrimaryColor = colorSet.getPrimaryColor();
            Typeface primaryFontTypeface = specs.getPrimaryTypeface();

            mWeekNumberLabel = new Label(scene);
            mWeekNumberLabel.setTextTypeface(primaryFontTypeface);
            mWeekNumberLabel.setTextSize(primaryFontSizePx);
            mWeekNumberLabel.setTextColor(mPrimaryColor);
            mWeekNumberLabel.setTextEdgeFade(false);

            // Set Title label
            float secondaryFontSizePx = specs.getSecondaryFontSizePx();
            mSecondaryColor = colorSet.getSecondaryColor();
            Typeface secondaryFontTypeface = specs.getSecondaryTypeface();

            mTitleLabel = new Label(scene);
            mTitleLabel.setTextTypeface(secondaryFontTypeface);
            mTitleLabel.setTextSize(secondaryFontSizePx);
            mTitleLabel.setTextColor(mSecondaryColor);
            // The title comes from a string resource and is upper-cased with the device's default
            // locale.
            mTitleLabel.setText(
                    res.getString(R.string.week_widget_label).toUpperCase(Locale.getDefault()));
            mTitleLabel.setTextEdgeFade(false);
        }

        @Override
        public void clockworkChanged() {
            update();
        }

        /**
         * Sets the number text, then re-centres it horizontally because its width depends on the
         * digit count, for example "7" against "52". It then invalidates the scene so the new text
         * gets drawn.
         */
        protected void update() {
            mWeekNumberLabel.setText(Integer.toString(mClockwork.getWeekNumber()));
            Layouter.placeX(mWeekNumberLabel, 0.5f, this, 0.5f);
            getScene().invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean isAmbient, boolean animate) {
            // In ambient mode both labels end on the single ambient foreground colour. Out of
            // ambient mode each label returns to its own colour, and the animation starts from the
            // opposite state.
            int endPrimary = isAmbient ? mAmbientFgColor : mPrimaryColor;
            int endSecondary = isAmbient ? mAmbientFgColor : mSecondaryColor;

            if (animate) {
                int startPrimary = isAmbient ? mPrimaryColor : mAmbientFgColor;
                int startSecondary = isAmbient ? mSecondaryColor : mAmbientFgColor;
                // The same duration applies to both colour tasks, so the two labels fade in step;
                // entering and leaving ambient mode use separate durations.
                long duration = isAmbient ? WatchConst.AMBIENT_IN_DURATION
                        : WatchConst.AMBIENT_OUT_DURATION;
                getScene().addTask(new PrimaryColorAnimation(startPrimary, endPrimary, duration));
                getScene().addTask(
                        new SecondaryColorAnimation(startSecondary, endSecondary, duration));
            } else {
                mWeekNumberLabel.setTextColor(endPrimary);
                mTitleLabel.setTextColor(endSecondary);
            }
        }

        /**
         * Each frame this applies the evaluator's colour for the current fraction to the week
         * number label; the result is cast to Integer for setTextColor.
         */
        private class PrimaryColorAnimation extends ColorAnimation {
            private PrimaryColorAnimation(int fromColor, int toColor, long ms) {
                super(fromColor, toColor, ms);
            }

            @Override
            public void onUpdate(float fraction, float deltaTime) {
                Integer color = (Integer) getEvaluator().evaluate(fraction, getFromColor(), getToColor());
                mWeekNumberLabel.setTextColor(color);
            }
        }

        /**
         * Same as PrimaryColorAnimation but applied to the title label.
         */
        private class SecondaryColorAnimation extends ColorAnimation {
            private SecondaryColorAnimation(int fromColor, int toColor, long ms) {
                super(fromColor, toColor, ms);
            }

            @Override
            public void onUpdate(float fraction, float deltaTime) {
                Integer color = (Integer) getEvaluator().evaluate(fraction, getFromColor(), getToColor());
                mTitleLabel.setTextColor(color);
            }
        }

        @Override
        public void unregisterListeners() {
            // Stops clockworkChanged calls to this layout; this is the counterpart of the
            // registration in the constructor.
            mClockwork.unregisterListener(this);
        }
    }
}
