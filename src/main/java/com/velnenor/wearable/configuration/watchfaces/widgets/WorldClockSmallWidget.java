/*
 * Shows a configured city name, the time in a configured time zone as hour:minute, and an AM/PM
 * marker, using one of two layouts depending on which create method the watch face calls. The
 * outer class keeps the configuration and at most one current layout. Each create call first
 * unregisters the previous layout from the shared Clockwork. It then builds a new layout, which
 * registers itself as a Clockwork listener in its constructor and redraws its labels on every
 * clockworkChanged callback. Ambient mode changes are passed to the current layout, which switches
 * or animates its text colours and, for the round layout, its two back plates.
 */
package com.velnenor.wearable.configuration.watchfaces.widgets;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;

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

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class WorldClockSmallWidget implements Widget.MediumWidget {
    private static final String TAG = WorldClockSmallWidget.class.getSimpleName();

    /**
     * Read once from the config. When true, both create methods return an empty component and keep
     * no layout, so nothing is registered with the Clockwork.
     */
    private final boolean mHidden;
    private final FontsSpecs mFontsSpecs;
    private final BasicColorSet mColorSet;
    private final Clockwork mClockwork;
    private final GraphicWidgetAssets mAssets;
    /**
     * The layout returned by the last create call, or null when hidden or before any create call.
     * Only this layout gets ambient updates, and it is unregistered before it is replaced.
     */
    private Layout mLayout;
    /**
     * Resolved once in the constructor, so every layout built later uses the same zone.
     */
    private final DateTimeZone mTimeZone;
    private final String mCity;

    public WorldClockSmallWidget(FontsSpecs fontsSpecs, BasicColorSet colorSet, Clockwork clockwork,
            WidgetConfig.WorldClockConfig config) {
        // Passes null assets, so on a widget built this way createLayoutMedium throws unless the
        // widget is hidden.
        this(fontsSpecs, colorSet, null, clockwork, config);
    }

    public WorldClockSmallWidget(FontsSpecs fontsSpecs, BasicColorSet colorSet,
                                 GraphicWidgetAssets assets, Clockwork clockwork,
                                 WidgetConfig.WorldClockConfig config) {
        mFontsSpecs = fontsSpecs;
        mColorSet = colorSet;
        mAssets = assets;
        mClockwork = clockwork;
        mHidden = config.isHidden();

        DateTimeZone timeZone;
        try {
            // DateTimeZone.forID throws IllegalArgumentException for an id it does not recognise;
            // the catch falls back to the device's default zone rather than failing construction.
            timeZone = DateTimeZone.forID(config.getTimeZoneId());
        } catch (IllegalArgumentException e) {
            timeZone = DateTimeZone.getDefault();
            Log.e(TAG, "Time zone couldn't be recognized. Using default time zone");
        }
        mTimeZone = timeZone;

        mCity = config.getCity();
    }

    @Override
    public WidgetComponent createLayout(Scene scene) {
        // Each layout registers with the Clockwork when it is built. Unregistering the old one
        // first stops it from receiving clockworkChanged callbacks and redrawing labels that are
        // no longer shown.
        unregisterListeners();

        if (!mHidden) {
            mLayout = new LayoutRegular(scene, mFontsSpecs, mColorSet, mClockwork, mTimeZone, mCity);
            return mLayout;
        } else {
            // Cleared so that later onAmbientModeChanged and unregisterListeners calls do nothing
            // for a hidden widget.
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }
    }

    @Override
    public WidgetComponent createLayoutMedium(Scene scene) {
        unregisterListeners();

        if (!mHidden) {
            // Checked only when the widget is visible; a hidden widget never needs the back plate
            // assets.
            if (mAssets == null) {
                throw new IllegalArgumentException("WeekNumberAssets can't be null.");
            }

            mLayout = new LayoutMedium(scene, mFontsSpecs, mColorSet, mAssets, mClockwork, mTimeZone, mCity);
            return mLayout;
        } else {
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }
    }

    @Override
    public void unregisterListeners() {
        // The null check covers a hidden widget and a widget whose create methods were never
        // called.
        if (mLayout != null) {
            mLayout.unregisterListeners();
        }
    }

    /**
     * Active mode does not affect this widget.
     */
    @Override
    public void onActiveModeChanged(boolean activeMode) {
        // NOP
    }

    @Override
    public void onAmbientModeChanged(boolean inAmbientMode, boolean animate) {
        if (mLayout != null) {
            mLayout.onAmbientModeChanged(inAmbientMode, animate);
        }
    }

    /**
     * Abstract base class for concrete layouts. Helps with the listener handling.
     * Small widget implementation.
     */
    private static abstract class Layout extends WidgetComponent
            implements Clockwork.ClockworkListener {
        /**
         * Built and styled here but added to the component tree and positioned by each subclass.
         */
        protected final Label mCityLabel;
        protected final Label mTimeLabel;
        protected final Label mAmPmLabel;

        /**
         * Kept so that onAmbientModeChanged can switch between the ambient foreground colour and
         * the two interactive colours in either direction.
         */
        protected final int mAmbientFgColor;
        protected final int mPrimaryColor;
        protected final int mSecondaryColor;

        protected final Clockwork mClockwork;
        protected final DateTimeZone mTimeZone;

        private Layout(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                       Clockwork clockwork, DateTimeZone timeZone, String city) {
            super(scene);
            mClockwork = clockwork;
            // Registering in the constructor means every layout must later be released with
            // unregisterListeners; the outer class does this before creating each new layout.
            mClockwork.registerListener(this);
            mTimeZone = timeZone;

            mAmbientFgColor = colorSet.getAmbientFgColor();

            // City text
            float secondaryTextSizePx = fontsSpecs.getSecondaryFontSizePx();
            mSecondaryColor = colorSet.getSecondaryColor();
            Typeface secondaryTypeface = fontsSpecs.getSecondaryTypeface();

            // The city text is set only once here, because update rewrites only the time and AM/PM
            // labels.
            mCityLabel = new Label(scene);
            mCityLabel.setTextTypeface(secondaryTypeface);
            mCityLabel.setTextSize(secondaryTextSizePx);
            mCityLabel.setTextColor(mSecondaryColor);
            mCityLabel.setText(city);
            mCityLabel.setTextEdgeFade(false);

            // AmPm text
            mAmPmLabel = new Label(scene);
            // Shares the secondary font, size and colour with the city label, and
            // SecondaryColorAnimation fades both together.
            mAmPmLabel.setTextTypeface(secondaryTypeface);
            mAmPmLabel.setTextSize(secondaryTextSizePx);
            mAmPmLabel.setTextColor(mSecondaryColor);
            mAmPmLabel.setTextEdgeFade(false);

            // Time text
            float primaryTextSizePx = fontsSpecs.getPrimaryFontSizePx();
            mPrimaryColor = colorSet.getPrimaryColor();
            Typeface primaryTypeface = fontsSpecs.getPrimaryTypeface();

            // The time uses the primary font and colour; its text is filled in by the subclass's
            // update.
            mTimeLabel = new Label(scene);
            mTimeLabel.setTextTypeface(primaryTypeface);
            mTimeLabel.setTextSize(primaryTextSizePx);
            mTimeLabel.setTextColor(mPrimaryColor);
            mTimeLabel.setTextEdgeFade(false);
        }

        /**
         * Writes the current zoned time into the labels and repositions them. Subclasses call it
         * at the end of their constructors, and clockworkChanged calls it on every tick.
         */
        protected abstract void update();

        @Override
        public void clockworkChanged() {
            update();
        }

        @Override
        public void unregisterListeners() {
            mClockwork.unregisterListener(this);
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode, boolean animate) {
            // In ambient mode both label groups go to the ambient foreground colour; otherwise
            // they go back to primary and secondary.
            int fadeToPrimary = inAmbientMode ? mAmbientFgColor : mPrimaryColor;
            int fadeToSecondary = inAmbientMode ? mAmbientFgColor : mSecondaryColor;

            if (animate) {
                // Start colours assume the labels currently show the other mode's colours. For
                // example, entering ambient fades the time label from the primary colour to the
                // ambient foreground colour.
                int fromPrimary = inAmbientMode ? mPrimaryColor : mAmbientFgColor;
                int fromSecondary = inAmbientMode ? mSecondaryColor : mAmbientFgColor;
                long duration = inAmbientMode ? WatchConst.AMBIENT_IN_DURATION
                        : WatchConst.AMBIENT_OUT_DURATION;

                // Two scene tasks run side by side: one for the time label, and one for the city
                // and AM/PM labels so those two keep the same colour.
                getScene().addTask(new PrimaryColorAnimation
                        (fromPrimary, fadeToPrimary, duration));
                getScene().addTask(new SecondaryColorAnimation
                        (fromSecondary, fadeToSecondary, duration));
            } else {
                // Without animation, the target colours are applied at once.
                mTimeLabel.setTextColor(fadeToPrimary);
                mCityLabel.setTextColor(fadeToSecondary);
                mAmPmLabel.setTextColor(fadeToSecondary);
            }
        }

        private class PrimaryColorAnimation extends ColorAnimation {
            private PrimaryColorAnimation(int fromColor, int toColor, long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(float position, float seconds) {
                // The evaluator blends the from and to colours at the animation's current
                // position, and the result is cast to Integer for setTextColor.
                Integer animatedValue = (Integer) getEvaluator().evaluate(position, getFromColor(),
                        getToColor());

                mTimeLabel.setTextColor(animatedValue);
            }
        }

        private class SecondaryColorAnimation extends ColorAnimation {
            private SecondaryColorAnimation(int fromColor, int toColor, long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(float position, float seconds) {
                Integer animatedValue = (Integer) getEvaluator().evaluate(position, getFromColor(),
                        getToColor());

                mCityLabel.setTextColor(animatedValue);
                mAmPmLabel.setTextColor(animatedValue);
            }
        }
    }

    /**
     * Layout for round face
     */
    private static class LayoutMedium extends Layout {

        /**
         * Vertical anchors given as fractions of the widget. In 24-hour mode update adds
         * HOUR_24_FORMAT_OFFSET_Y to the city and time offsets: city 0.22727 becomes 0.28181, and
         * time 0.48181 becomes 0.53635.
         */
        private static final float TIME_LABEL_OFFSET_Y = 0.48181f;
        private static final float HOUR_24_FORMAT_OFFSET_Y = 0.05454f;
        private static final float CITY_LABEL_OFFSET_Y = 0.22727f;
        private static final float AM_PM_LABEL_OFFSET_Y = 0.75454f;

        /**
         * Each plate is optional and stays null when its resource id is 0, so every use checks for
         * null.
         */
        private Image mBackPlate = null;
        private Image mBackPlateAmbient = null;

        private LayoutMedium(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                             GraphicWidgetAssets assets, Clockwork clockwork,
                             DateTimeZone timeZone, String city) {
            super(scene, fontsSpecs, colorSet, clockwork, timeZone, city);
            Resources res = mScene.getContext().getResources();

            BitmapFactory.Options options = WatchConst.getRenderOptions(mScene.getContext());
            // Width and height come from the same dimension, so this layout is always square.
            float widgetWidth = res.getDimension(R.dimen.small_widget_round_medium_size);
            float widgetHeight = res.getDimension(R.dimen.small_widget_round_medium_size);

            setWidth(widgetWidth);
            setHeight(widgetHeight);

            // Background
            if (assets.getBackPlateResId() != 0) {
                mBackPlate = new Image(mScene, assets.getBackPlateResId(), options);
                mBackPlate.setSize(widgetWidth, widgetHeight);
                mBackPlate.setAlpha(0);
                addChild(mBackPlate);
            }

            if (assets.getBackPlateAmbientResId() != 0) {
                mBackPlateAmbient = new Image(mScene, assets.getBackPlateAmbientResId(), options);
                mBackPlateAmbient.setSize(widgetWidth, widgetHeight);
                mBackPlateAmbient.setAlpha(0);
                addChild(mBackPlateAmbient);
            }

            // City
            mCityLabel.setTextMaxWidth(widgetWidth);
            addChild(mCityLabel);

            // Time
            mTimeLabel.setTextMaxWidth(widgetWidth);
            addChild(mTimeLabel);

            // Am/Pm
            mAmPmLabel.setTextMaxWidth(widgetWidth);
            addChild(mAmPmLabel);

            // The AM/PM label's vertical position is fixed here; update only re-centres it
            // horizontally.
            Layouter.placeY(mAmPmLabel, 0.5f, this, AM_PM_LABEL_OFFSET_Y);

            // Fills the labels right away instead of waiting for the first clockworkChanged
            // callback.
            update();
        }

        @Override
        protected void update() {
            // Converts the shared Clockwork's time to the configured zone, then wraps it in a new
            // Clockwork with the same locale and 24-hour setting. The hour, minute and AM/PM
            // strings then come out for that zone.
            DateTime dateTimeZoned = mClockwork.getDateTime(mTimeZone);
            Clockwork worldClockwork = new Clockwork(mClockwork.getLocale(),
                    mClockwork.is24HourFormat(), dateTimeZoned);

            float cityLabelOffsetY = CITY_LABEL_OFFSET_Y;
            float timeLabelOffsetY = TIME_LABEL_OFFSET_Y;

            // In 24-hour mode the AM/PM label is hidden and the city and time are moved by the
            // extra offset into the space it leaves.
            if (mClockwork.is24HourFormat()) {
                mAmPmLabel.setVisible(false);
                cityLabelOffsetY += HOUR_24_FORMAT_OFFSET_Y;
                timeLabelOffsetY += HOUR_24_FORMAT_OFFSET_Y;
            } else {
                mAmPmLabel.setText(worldClockwork.getAmPm());
                mAmPmLabel.setVisible(true);
            }

            mTimeLabel.setText(worldClockwork.getHourAsString() + ":" +
                               worldClockwork.getMinuteAsString());

            // Labels are repositioned on every update after their text is set; only the city and
            // time anchors depend on the 24-hour setting.
            Layouter.place(mCityLabel, 0.5f, 0.5f, this, 0.5f, cityLabelOffsetY);
            Layouter.place(mTimeLabel, 0.5f, 0.5f, this, 0.5f, timeLabelOffsetY);
            Layouter.placeX(mAmPmLabel, 0.5f, this, 0.5f);

            // Asks the scene to redraw with the new text and positions.
            getScene().invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode, boolean animate) {
            super.onAmbientModeChanged(inAmbientMode, animate);

            // The normal plate is fully shown outside ambient mode and hidden in it. The ambient
            // plate always gets the complement, so their alphas add up to 1.
            float fadeToBackPlate = inAmbientMode ? 0f : 1f;

            if (animate) {
                float fromBackPlate = inAmbientMode ? 1f : 0f;
                long durationBackPlate = inAmbientMode ? WatchConst.AMBIENT_IN_DURATION
                        : WatchConst.AMBIENT_OUT_DURATION;

                // One animation drives both plates, so they cross-fade together.
                getScene().addTask(new ImageAnimation(fromBackPlate, fadeToBackPlate,
                        durationBackPlate));
            } else {
                // Background
                if (mBackPlate != null) {
                    mBackPlate.setAlpha(fadeToBackPlate);
                }
                if (mBackPlateAmbient != null) {
                    mBackPlateAmbient.setAlpha(1 - fadeToBackPlate);
                }
            }
        }

        private class ImageAnimation
                extends AlphaAnimation {

            public ImageAnimation(float fromAlpha, float toAlpha, long duration) {
                super(fromAlpha, toAlpha, duration);
            }

            @Override
            public void onUpdate(float position, float seconds) {
                float backPlateAlpha = getEvaluator().evaluate(position, getFromAlpha(),
                        getToAlpha());
                // Complementary alpha: for example, when the normal plate is at 0.3 the ambient
                // plate is at 0.7.
                float ambientBackPlateAlpha = 1 - backPlateAlpha;

                if (mBackPlate != null) {
                    mBackPlate.setAlpha(backPlateAlpha);
                }
                if (mBackPlateAmbient != null) {
                    mBackPlateAmbient.setAlpha(ambientBackPlateAlpha);
                }
            }
        }
    }

    /**
     * Layout for rectangular or always square.
     */
    private static class LayoutRegular extends Layout {
        private LayoutRegular(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet,
                              Clockwork clockwork, DateTimeZone timeZone, String city) {
            super(scene, fontsSpecs, colorSet, clockwork, timeZone, city);
            Resources res = mScene.getContext().getResources();

            // Unlike the round layout, width and height come from separate dimensions.
            float widgetWidth = res.getDimension(R.dimen.small_widget_rect_regular_width);
            float widgetHeight = res.getDimension(R.dimen.small_widget_rect_regular_height);

            setWidth(widgetWidth);
            setHeight(widgetHeight);

            // City
            mCityLabel.setTextMaxWidth(widgetWidth);
            addChild(mCityLabel);
            // The city is pinned to the top, the time is centred vertically and the AM/PM label
            // sits at the bottom. Vertical placement is done once here, and update only re-centres
            // each label horizontally.
            Layouter.placeY(mCityLabel, 0f, this, 0f);

            // Time
            mTimeLabel.setTextMaxWidth(widgetWidth);
            addChild(mTimeLabel);
            Layouter.placeY(mTimeLabel, 0.5f, this, 0.5f);

            // Am/Pm
            mAmPmLabel.setTextMaxWidth(widgetWidth);
            addChild(mAmPmLabel);
            Layouter.placeY(mAmPmLabel, 1f, this, 1f);

            update();
        }

        @Override
        protected void update() {
            DateTime dateTimeZoned = mClockwork.getDateTime(mTimeZone);
            Clockwork worldClockwork = new Clockwork(mClockwork.getLocale(),
                    mClockwork.is24HourFormat(), dateTimeZoned);

            // Uses the same zoned Clockwork approach as the round layout, but hiding the AM/PM
            // label in 24-hour mode does not move the other labels.
            mTimeLabel.setText(worldClockwork.getHourAsString() + ":" +
                               worldClockwork.getMinuteAsString());

            if (mClockwork.is24HourFormat()) {
                mAmPmLabel.setVisible(false);
            } else {
                mAmPmLabel.setText(worldClockwork.getAmPm());
                mAmPmLabel.setVisible(true);
            }

            // Re-centred after the text changes, because the label widths can differ from one
            // update to the next.
            Layouter.placeX(mCityLabel, 0.5f, this, 0.5f);
            Layouter.placeX(mTimeLabel, 0.5f, this, 0.5f);
            Layouter.placeX(mAmPmLabel, 0.5f, this, 0.5f);

            // Asks the scene to redraw after the labels change.
            getScene().invalidate();
        }
    }
}
