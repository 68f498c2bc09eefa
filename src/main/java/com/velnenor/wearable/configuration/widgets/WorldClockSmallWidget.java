/*
 * Shows the current time in a configured time zone, with an optional city name and an AM/PM
 * marker, as a watch-face widget in three sizes. The constructor reads the config once. Each
 * createLayout call first drops the listeners of the previous layout, then builds a new Layout
 * subclass, or an empty component when the config hides the widget. Every layout registers itself
 * with the shared Clockwork when it is built and refreshes its labels each time the clockwork
 * reports a change. Ambient mode changes are forwarded to the current layout, which swaps text
 * colours and cross-fades optional back plate images.
 */
package com.velnenor.wearable.configuration.widgets;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.configuration.widgets.config.WorldClockConfig;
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
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * One class serves the small, medium and large widget slots. The size asked for only picks which
 * Layout subclass is built, and all three share the config values held in the final fields.
 */
public class WorldClockSmallWidget implements
        Widget.SmallWidget, Widget.MediumWidget, Widget.LargeWidget {

    private static final String TAG = WorldClockSmallWidget.class.getSimpleName();

    private final BasicColorSet mColorSet;
    private final FontsSpecs mFontsSpecs;
    private final GraphicWidgetAssets mAssets;
    /**
     * Null when the config gives no time zone id; update then asks the clockwork for its own date
     * time instead of a zoned one. An unrecognised id falls back to the device default rather than
     * to null.
     */
    private final DateTimeZone mTimeZone;
    private final String mCity;
    private final Clockwork mClockwork;
    private final boolean mHidden;

    /**
     * The layout built by the latest createLayout call, or null when the widget is hidden or no
     * layout was built yet. Ambient and unregister calls are forwarded only while it is non-null.
     */
    private Layout mLayout;

    public WorldClockSmallWidget(FontsSpecs fontsSpecs, BasicColorSet colorSet, Clockwork clockwork,
                                 WorldClockConfig config) {
        // With no assets, only the regular layout can be built; the medium and large builders
        // throw unless the widget is hidden.
        this(fontsSpecs, colorSet, null, clockwork, config);
    }

    public WorldClockSmallWidget(FontsSpecs fontsSpecs, BasicColorSet colorSet,
                                 GraphicWidgetAssets assets, Clockwork clockwork,
                                 WorldClockConfig config) {
        mFontsSpecs = fontsSpecs;
        mColorSet = colorSet;
        mAssets = assets;
        mClockwork = clockwork;

        // Read once here; while hidden, each builder returns an empty component and no layout
        // registers with the clockwork.
        mHidden = config.isHidden();

        // timeZone stays null when no id is configured, so that case stays distinct from a bad id,
        // which is replaced by the default zone.
        DateTimeZone timeZone = null;
        if (config.getTimeZoneId() != null) {
            try {
                timeZone = DateTimeZone.forID(config.getTimeZoneId());
            } catch (IllegalArgumentException e) {
                // The time zone couldn't be recognized, use default instead.
                timeZone = DateTimeZone.getDefault();
                Log.e(TAG, "Time zone couldn't be recognized. Using default time zone");
            }
        }

        mTimeZone = timeZone;
        mCity = config.getCity();
    }

    @Override
    public WidgetComponent createLayout(Scene scene) {
        // Releases the previous layout's clockwork listener before the new layout registers its
        // own. Otherwise the replaced layout would keep receiving updates and changing its labels.
        unregisterListeners();
        if (!mHidden) {
            mLayout = new LayoutRegular(
                    scene, mFontsSpecs, mColorSet, mClockwork, mTimeZone, mCity);
            return mLayout;
        } else {
            // Clearing the reference keeps ambient changes and later unregister calls from
            // reaching a layout that is no longer shown.
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }
    }

    @Override
    public WidgetComponent createLayoutMedium(Scene scene) {
        unregisterListeners();
        if (!mHidden) {
            // The medium and large layouts take their back plates from the assets, so a widget
            // built without assets can appear in these sizes only while hidden.
            if (mAssets == null) {
                throw new IllegalArgumentException("WeekNumberAssets can't be null.");
            }
            mLayout = new LayoutMedium(
                    scene, mFontsSpecs, mColorSet, mAssets, mClockwork, mTimeZone, mCity);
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
            mLayout = new LayoutLarge(
                    scene, mFontsSpecs, mColorSet, mAssets, mClockwork, mTimeZone, mCity);
            return mLayout;
        } else {
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }
    }

    /**
     * The widget keeps no state of its own to save, since everything comes from the config at
     * construction, so setState has nothing to restore.
     */
    @Override
    public Bundle getState() {
        return null;
    }

    @Override
    public void setState(final Bundle widgetState) {
    }

    @Override
    public void unregisterListeners() {
        // Layout should already have its listeners unregistered, but
        // let's be safe and do it here aswell.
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
    public void onActiveModeChanged(boolean activeMode) {
        // Do nothing.
    }

    /**
     * Shared base of the three sizes: builds the three labels and optional back plates, formats
     * the time on each clockwork change and handles ambient colour and image transitions. Back
     * plates are added as children here, before subclasses add the labels. Each subclass must size
     * the widget, add and place the labels, then call update once.
     */
    private abstract static class Layout extends WidgetComponent
            implements Clockwork.ClockworkListener {

        protected final DateTimeZone mTimeZone;
        protected final Clockwork mClockwork;

        protected final Label mTimeLabel;
        protected final Label mAmPmLabel;
        protected final Label mCityLabel;

        protected final int mPrimaryColor;
        protected final int mSecondaryColor;
        protected final int mAmbientFgColor;

        /**
         * Null unless assets were given and carry a non-zero resource id, which is why every use
         * checks for null.
         */
        protected Image mBackPlate = null;
        protected Image mBackPlateAmbient = null;

        private Layout(Scene scene, FontsSpecs fontsSpecs,
                BasicColorSet colorSet, Clockwork clockwork, DateTimeZone timeZone, String city) {
            this(scene, fontsSpecs, colorSet, null, clockwork, timeZone, city);
        }

        private Layout(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                       GraphicWidgetAssets assets, Clockwork clockwork, DateTimeZone timeZone,
                       String city) {
            super(scene);

            // Clockwork
            mClockwork = clockwork;
            // Registration happens in the constructor, so each Layout stays subscribed until
            // unregisterListeners is called on it.
            mClockwork.registerListener(this);
            mTimeZone = timeZone;

            // Colors
            mAmbientFgColor = colorSet.getAmbientFgColor();

            // Create and add background images
            if (assets != null) {
                BitmapFactory.Options renderOptions = ColorUtils.getRenderOptions(mScene.getContext());
                // A resource id of zero means the assets have no such plate, and the image is
                // skipped.
                if (assets.getBackPlateResId() != 0) {
                    mBackPlate = new Image(mScene, assets.getBackPlateResId(), renderOptions);
                    // Both plates start fully transparent and only appear once
                    // onAmbientModeChanged sets or animates their alpha.
                    mBackPlate.setAlpha(0f);
                    addChild(mBackPlate);
                }
                if (assets.getBackPlateAmbientResId() != 0) {
                    mBackPlateAmbient = new Image(
                            mScene, assets.getBackPlateAmbientResId(), renderOptions);
                    mBackPlateAmbient.setAlpha(0f);
                    addChild(mBackPlateAmbient);
                }
            }

            // City and AM/PM share the secondary font and colour, and the time uses the primary
            // ones. The two colour animations split the labels the same way.
            final float secondaryTextSize = fontsSpecs.getSecondaryFontSizePx();
            mSecondaryColor = colorSet.getSecondaryColor();
            final Typeface secondaryTypeface = fontsSpecs.getSecondaryTypeface();

            mCityLabel = new Label(scene);
            mCityLabel.setTextTypeface(secondaryTypeface);
            mCityLabel.setTextSize(secondaryTextSize);
            mCityLabel.setTextColor(mSecondaryColor);
            mCityLabel.setText(city);
            mCityLabel.setTextEdgeFade(false);
            // An empty or null city hides its label, and LayoutLarge reads this visibility to move
            // the other labels.
            if (TextUtils.isEmpty(city)) {
                mCityLabel.setVisible(false);
            }

            mAmPmLabel = new Label(scene);
            mAmPmLabel.setTextTypeface(secondaryTypeface);
            mAmPmLabel.setTextSize(secondaryTextSize);
            mAmPmLabel.setTextColor(mSecondaryColor);
            mAmPmLabel.setTextEdgeFade(false);

            final float primaryTextSize = fontsSpecs.getPrimaryFontSizePx();
            mPrimaryColor = colorSet.getPrimaryColor();
            final Typeface primaryTypeface = fontsSpecs.getPrimaryTypeface();

            mTimeLabel = new Label(scene);
            mTimeLabel.setTextTypeface(primaryTypeface);
            mTimeLabel.setTextSize(primaryTextSize);
            mTimeLabel.setTextColor(mPrimaryColor);
            mTimeLabel.setTextEdgeFade(false);
        }

        /**
         * Keeps the back plates the same size as the widget so they cover it exactly.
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

        protected void update() {
            final DateTime dateTime;
            // With no configured zone, the clockwork's own time is used unchanged.
            if (mTimeZone == null) {
                dateTime = mClockwork.getDateTime();
            } else {
                dateTime = mClockwork.getDateTime(mTimeZone);
            }

            // A separate Clockwork built from the shifted time, with the watch's locale and
            // 12/24-hour setting, reuses the same hour, minute and AM/PM formatting for the other
            // zone.
            final Clockwork worldClockwork = new Clockwork(
                    mClockwork.getLocale(), mClockwork.is24HourFormat(), dateTime);

            mTimeLabel.setText(worldClockwork.getHourAsString() + ":"
                    + worldClockwork.getMinuteAsString());
            // In 24-hour mode the AM/PM label is hidden rather than emptied, and the medium and
            // large layouts react by moving the remaining labels.
            if (mClockwork.is24HourFormat()) {
                mAmPmLabel.setVisible(false);
            } else {
                mAmPmLabel.setText(worldClockwork.getAmPm());
                mAmPmLabel.setVisible(true);
            }

            // Horizontal placement is redone after every text change because a label's width
            // changes with its text.
            Layouter.placeX(mCityLabel, 0.5f, this, 0.5f);
            Layouter.placeX(mTimeLabel, 0.5f, this, 0.5f);
            Layouter.placeX(mAmPmLabel, 0.5f, this, 0.5f);
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode, boolean animate) {
            int primaryTo;
            int primaryFrom;

            int secondaryTo;
            int secondaryFrom;

            // Target colours: in ambient mode all text uses the single ambient foreground colour.
            if (inAmbientMode) {
                primaryTo = mAmbientFgColor;
                secondaryTo = mAmbientFgColor;
            } else {
                primaryTo = mPrimaryColor;
                secondaryTo = mSecondaryColor;
            }

            // Start values are taken as the opposite mode's colours rather than read back from the
            // labels.
            if (animate) {
                if (inAmbientMode) {
                    primaryFrom = mPrimaryColor;
                    secondaryFrom = mSecondaryColor;
                } else {
                    primaryFrom = mAmbientFgColor;
                    secondaryFrom = mAmbientFgColor;
                }

                // Entering and leaving ambient use separate durations from WatchConstants.
                final long duration;
                if (inAmbientMode) {
                    duration = WatchConstants.GENERIC_AMBIENT_IN_DURATION;
                } else {
                    duration = WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
                }

                getScene().addTask(new PrimaryColorAnimation(primaryFrom, primaryTo, duration));
                getScene().addTask(new SecondaryColorAnimation(
                        secondaryFrom, secondaryTo, duration));
            } else {
                mTimeLabel.setTextColor(primaryTo);
                mCityLabel.setTextColor(secondaryTo);
                mAmPmLabel.setTextColor(secondaryTo);
            }

            // Back plates exist only for the medium and large layouts when the assets provide
            // them. The regular plate is shown in interactive mode and the ambient plate in
            // ambient mode, with complementary alphas. For example, entering ambient gives imageTo
            // 0, so the regular plate goes to 0 and the ambient plate to 1.
            if (mBackPlate != null || mBackPlateAmbient != null) {
                float imageTo, imageFrom;

                if (inAmbientMode) {
                    imageTo = 0.f;
                } else {
                    imageTo = 1.f;
                }

                if (animate) {
                    if (inAmbientMode) {
                        imageFrom = 1.f;
                    } else {
                        imageFrom = 0.f;
                    }

                    final long duration;
                    if (inAmbientMode) {
                        duration = WatchConstants.GENERIC_AMBIENT_IN_DURATION;
                    } else {
                        duration = WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
                    }

                    getScene().addTask(new ImageAnimation(imageFrom, imageTo, duration));
                } else {
                    if (mBackPlate != null) {
                        mBackPlate.setAlpha(imageTo);
                    }
                    if (mBackPlateAmbient != null) {
                        mBackPlateAmbient.setAlpha(1.f - imageTo);
                    }
                }
            }
        }

        /**
         * The widget calls this at the start of every createLayout and from its own
         * unregisterListeners, so a replaced layout stops following the clockwork.
         */
        @Override
        public void unregisterListeners() {
            mClockwork.unregisterListener(this);
        }

        protected class ImageAnimation extends AlphaAnimation {

            public ImageAnimation(float fromAlpha, float toAlpha, long duration) {
                super(fromAlpha, toAlpha, duration);
            }

            @Override
            public void onUpdate(float fraction, float delta) {
                // The evaluator gives the regular plate's alpha for this frame, and the ambient
                // plate gets the complement, for example 0.3 and 0.7 at the same moment. This
                // fades one plate into the other.
                final float alphaOriginal = getEvaluator().evaluate(fraction,
                        getFromAlpha(), getToAlpha());
                final float alphaOpposite = 1f - alphaOriginal;

                if (mBackPlate != null) {
                    mBackPlate.setAlpha(alphaOriginal);
                }

                if (mBackPlateAmbient != null) {
                    mBackPlateAmbient.setAlpha(alphaOpposite);
                }
            }
        }

        private class PrimaryColorAnimation extends ColorAnimation {

            private PrimaryColorAnimation(int fromColor, int toColor, long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(float fraction, float delta) {
                // Only the time label uses the primary colour. City and AM/PM follow
                // SecondaryColorAnimation, which is started with the same duration.
                final Integer interpolatedColor = (Integer) getEvaluator().evaluate(
                        fraction, getFromColor(), getToColor());
                mTimeLabel.setTextColor(interpolatedColor);
            }

        }

        private class SecondaryColorAnimation extends ColorAnimation {

            private SecondaryColorAnimation(int fromColor, int toColor, long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(float fraction, float delta) {
                final Integer interpolatedColor = (Integer) getEvaluator().evaluate(
                        fraction, getFromColor(), getToColor());
                mCityLabel.setTextColor(interpolatedColor);
                mAmPmLabel.setTextColor(interpolatedColor);
            }

        }

    }

    /**
     * Rectangular layout with no back plates, because it uses the base constructor that passes
     * null assets. Its labels are stacked top, middle and bottom and do not move when AM/PM is
     * hidden.
     */
    private static class LayoutRegular extends Layout {

        private LayoutRegular(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                Clockwork clockwork, DateTimeZone timeZone, String city) {
            super(scene, fontsSpecs, colorSet, clockwork, timeZone, city);

            final Resources resources = mScene.getContext().getResources();
            final float width = resources.getDimension(R.dimen.small_widget_rect_regular_width);
            final float height = resources.getDimension(R.dimen.small_widget_rect_regular_height);
            setWidgetSize(width, height);

            // Layout
            mCityLabel.setTextMaxWidth(width);
            addChild(mCityLabel);
            // City is pinned to the top edge, time to the vertical middle and AM/PM to the bottom
            // edge, each by matching the same anchor on label and widget.
            Layouter.placeY(mCityLabel, 0f, this, 0f);

            mTimeLabel.setTextMaxWidth(width);
            addChild(mTimeLabel);
            Layouter.placeY(mTimeLabel, 0.5f, this, 0.5f);

            mAmPmLabel.setTextMaxWidth(width);
            addChild(mAmPmLabel);
            Layouter.placeY(mAmPmLabel, 1f, this, 1f);

            // The first update fills the labels before anything is drawn; later updates come from
            // clockwork changes.
            update();
        }

        @Override
        protected void update() {
            super.update();
            // A redraw is requested after each change because the base update only sets label
            // text, visibility and position.
            getScene().invalidate();
        }

    }

    /**
     * Round layout whose width and height come from one dimension. The vertical offsets are
     * fractions of the widget's height at which each label's 0.5 anchor is placed.
     */
    private static class LayoutMedium extends Layout {

        private static final float CITY_LABEL_OFFSET_Y = .22727f;
        private static final float TIME_LABEL_OFFSET_Y = .48181f;
        private static final float AM_PM_LABEL_OFFSET_Y = .75454f;
        /**
         * In 24-hour mode the AM/PM label is hidden, and city and time move down by this fraction
         * to fill the gap. City goes from .22727 to .28181 and time from .48181 to .53635.
         */
        private static final float HOUR_24_FORMAT_OFFSET_Y = .05454f;

        private LayoutMedium(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                GraphicWidgetAssets assets, Clockwork clockwork, DateTimeZone timeZone,
                String city) {
            super(scene, fontsSpecs, colorSet, assets, clockwork, timeZone, city);

            final Resources resources = mScene.getContext().getResources();
            final float width = resources.getDimension(R.dimen.small_widget_round_medium_size);
            final float height = resources.getDimension(R.dimen.small_widget_round_medium_size);
            setWidgetSize(width, height);

            // Layout
            mCityLabel.setTextMaxWidth(width);
            addChild(mCityLabel);

            mTimeLabel.setTextMaxWidth(width);
            addChild(mTimeLabel);

            mAmPmLabel.setTextMaxWidth(width);
            addChild(mAmPmLabel);
            // AM/PM is placed once here because it never moves; only city and time depend on the
            // 12/24-hour setting.
            Layouter.placeY(mAmPmLabel, .5f, this, AM_PM_LABEL_OFFSET_Y);

            update();
        }

        @Override
        protected void update() {
            super.update();

            float cityY = CITY_LABEL_OFFSET_Y;
            float timeY = TIME_LABEL_OFFSET_Y;

            // Decided by the clockwork's format flag rather than label visibility, so a hidden
            // city does not change the offsets here.
            if (mClockwork.is24HourFormat()) {
                cityY += HOUR_24_FORMAT_OFFSET_Y;
                timeY += HOUR_24_FORMAT_OFFSET_Y;
            }

            Layouter.placeY(mCityLabel, 0.5f, this, cityY);
            Layouter.placeY(mTimeLabel, 0.5f, this, timeY);

            getScene().invalidate();
        }

    }

    /**
     * Larger round layout with the same labels and plates as LayoutMedium, but it places all three
     * labels on each update.
     */
    private static class LayoutLarge extends Layout {

        private static final float CITY_LABEL_OFFSET_Y = .29545f;
        private static final float TIME_LABEL_OFFSET_Y = .48485f;
        private static final float AM_PM_LABEL_OFFSET_Y = .68939f;
        private static final float HOUR_24_FORMAT_OFFSET_Y = .05454f;

        private LayoutLarge(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                GraphicWidgetAssets assets, Clockwork clockwork, DateTimeZone timeZone,
                String city) {
            super(scene, fontsSpecs, colorSet, assets, clockwork, timeZone, city);

            final Resources resources = mScene.getContext().getResources();
            final float width = resources.getDimension(R.dimen.small_widget_round_large_size);
            final float height = resources.getDimension(R.dimen.small_widget_round_large_size);
            setWidgetSize(width, height);

            // Layout
            mCityLabel.setTextMaxWidth(width);
            addChild(mCityLabel);

            mTimeLabel.setTextMaxWidth(width);
            addChild(mTimeLabel);

            mAmPmLabel.setTextMaxWidth(width);
            addChild(mAmPmLabel);

            update();
        }

        @Override
        protected void update() {
            super.update();

            float cityY = CITY_LABEL_OFFSET_Y;
            float timeY = TIME_LABEL_OFFSET_Y;
            float amPmY = AM_PM_LABEL_OFFSET_Y;

            // Offsets depend on which of the outer labels are showing. City shown without AM/PM
            // moves city and time down: city from .29545 to .34999 and time from .48485 to .53939.
            // AM/PM shown without city moves time to .43031 and AM/PM to .63485. With both or
            // neither shown, the base offsets stay.
            if (mCityLabel.isVisible() && !mAmPmLabel.isVisible()) {
                cityY += HOUR_24_FORMAT_OFFSET_Y;
                timeY += HOUR_24_FORMAT_OFFSET_Y;
            } else if (!mCityLabel.isVisible() && mAmPmLabel.isVisible()) {
                timeY -= HOUR_24_FORMAT_OFFSET_Y;
                amPmY -= HOUR_24_FORMAT_OFFSET_Y;
            }

            Layouter.placeY(mCityLabel, 0.5f, this, cityY);
            Layouter.placeY(mTimeLabel, 0.5f, this, timeY);
            Layouter.placeY(mAmPmLabel, 0.5f, this, amPmY);

            // A redraw is requested only after all three labels are placed.
            getScene().invalidate();
        }

    }

}
