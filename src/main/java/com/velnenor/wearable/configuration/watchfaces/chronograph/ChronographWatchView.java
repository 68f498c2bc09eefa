/*
 * Builds and drives an analog chronograph watch face on a scene, from settings gathered by the
 * nested Builder. The constructor flattens two background layers, one for interactive and one for
 * ambient mode, into single bitmaps. It then adds up to three widgets, the hour, minute and second
 * hands and a hidden card backdrop, and sets the starting alphas for the current mode. After that,
 * clockwork ticks rotate the hands through updateTime, and mode changes cross-fade the two layers
 * and the hands through FadeAnimation. destroy unregisters everything and clears the scene, and
 * any later checked call throws IllegalStateException.
 */
package com.velnenor.wearable.configuration.watchfaces.chronograph;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.os.Bundle;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.Hands;
import com.velnenor.wearable.watchfacefwk.WatchConstants;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.Widget;
import com.velnenor.wearable.watchfacefwk.components.AlphaAnimation;
import com.velnenor.wearable.watchfacefwk.components.BasicColorSet;
import com.velnenor.wearable.watchfacefwk.components.Hand;
import com.velnenor.wearable.watchfacefwk.components.SmoothRotationAnimation;
import com.velnenor.wearable.watchfacefwk.components.WidgetComponent;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

import java.util.HashMap;
import java.util.Map;

public class ChronographWatchView extends Component implements WatchView, Clockwork.ClockworkListener {

    private static final String TAG = ChronographWatchView.class.getSimpleName();

    private static final String LEFT_WIDGET_CONF_NAME = "widget_left";

    private static final String RIGHT_WIDGET_CONF_NAME = "widget_right";

    private static final String BOTTOM_WIDGET_CONF_NAME = "widget_bottom";

    /**
     * Vertical fraction of the background at which the logo is placed, the same for both layers.
     */
    private static final float LOGO_CENTER_OFFSET_Y = 0.296875f;

    /**
     * Horizontal fraction for the left widget; the right widget mirrors it as 1 - 0.25 = 0.75.
     */
    private static final float WIDGET_CENTER_OFFSET_X = 0.25f;

    private static final float WIDGET_CENTER_OFFSET_Y = 0.25f;

    private static final boolean DEBUG = false;

    private final Hand mMinuteHand;

    private final Hand mSecondHand;

    private final NinePatchImage mCardBackground;

    /**
     * Last card state reported by onCardChanged, read again on each ambient switch to decide
     * whether the card backdrop shows.
     */
    private boolean mHasCard;

    private final Clockwork mClockwork;

    /**
     * Holds only the widget slots the builder filled, keyed by the constants above; the same keys
     * name the nested bundles in getState and setState.
     */
    private final Map<String, Widget> mWidgets = new HashMap<String, Widget>();

    /**
     * Flattened interactive layer; its alpha and that of mBackgroundAmbient always add up to 1.
     */
    private final Component mBackground;

    private final Component mBackgroundAmbient;

    /**
     * Set once by destroy; checkDestroyed refuses checked calls after that.
     */
    private boolean mDestroyed;

    /**
     * The running second-hand animation; updateTime replaces it so that at most one runs.
     */
    private Scheduler.Task mSecondHandTask;

    private final Hand mHourHand;

    /**
     * Whenever the background is changed we need to know if it is in ambient or interactive mode.
     */
    private boolean mInAmbientMode;

    /**
     * Instantiate a new instance.
     */
    private ChronographWatchView(Builder builder, boolean isVisible,
            BitmapFactory.Options renderOptions) {
        super(builder.mScene);
        Scene scene = builder.mScene;
        mClockwork = builder.mClockwork;
        mClockwork.registerListener(this);
        mInAmbientMode = builder.mInAmbientMode;
        // The view joins the scene before setSizeToParent so that it has a parent to take its size
        // from.
        scene.addChild(this);
        setSizeToParent();

        // Add background
        Resources res = scene.getContext().getResources();
        final float logoWidth = res.getDimension(R.dimen.sony_logo_width);
        final float logoHeight = res.getDimension(R.dimen.sony_logo_height);

        /***** Construct a background layer used for ambient mode. *****/

        Component ambientBackground = new Component(scene);
        ambientBackground.setSizeTo(this);

        Image backgroundImageAmbient;
        // A resource id of 0 means unset, the builder default, and then an empty Image is used
        // with the palette's ambient colour painted as the container background.
        if (builder.mBgImageAmbientResId != 0) {
            backgroundImageAmbient = new Image(scene, builder.mBgImageAmbientResId, renderOptions);
        } else {
            // Show background color instead.
            backgroundImageAmbient = new Image(scene);
            ambientBackground.setBackgroundColor(builder.mColorPalette.getAmbientBgColor());
        }
        ambientBackground.addChild(backgroundImageAmbient);
        backgroundImageAmbient.setSizeToParent();

        Image logoAmbient = new Image(scene, R.drawable.sony_logo, renderOptions);
        if (builder.mColorPalette.getPrimaryColor() != 0) {
            ColorFilter colorFilter = ColorUtils.createColorFilter(builder
                    .mColorPalette.getAmbientFgColor());
            logoAmbient.getPaint().setColorFilter(colorFilter);
        }
        logoAmbient.setSize(logoWidth, logoHeight);
        ambientBackground.addChild(logoAmbient);
        // Logo centre goes to x 0.5 and y LOGO_CENTER_OFFSET_Y of the container, i.e. centred
        // horizontally, near the top.
        Layouter.place(logoAmbient, 0.5f, 0.5f, ambientBackground, 0.5f, LOGO_CENTER_OFFSET_Y);

        // Time markers are optional; when set, the same image is tinted with the ambient
        // foreground colour here and the primary colour in the interactive layer.
        if (builder.mTimeMarkersResId != 0) {
            Image timeMarkers = new Image(scene, builder.mTimeMarkersResId, renderOptions);
            if (builder.mColorPalette.getAmbientFgColor() != 0) {
                ColorFilter colorFilter = ColorUtils.createColorFilter(builder
                        .mColorPalette.getAmbientFgColor());
                timeMarkers.getPaint().setColorFilter(colorFilter);
            }
            ambientBackground.addChild(timeMarkers);
            timeMarkers.setSizeToParent();
        }

        // Rendering the container once means ambient frames draw a single image rather than the
        // whole layered tree.
        mBackgroundAmbient = new Image(scene, ambientBackground.createBitmap());
        addChild(mBackgroundAmbient);

        /***** Construct a background layer used for interactive mode. *****/

        Component interactiveBackground = new Component(scene);
        interactiveBackground.setSizeTo(this);

        // Initialize background.
        if (builder.mBgImageResId != 0) {
            Image backgroundImageInteractive = new Image(scene, builder.mBgImageResId, renderOptions);
            interactiveBackground.addChild(backgroundImageInteractive);
            backgroundImageInteractive.setSizeToParent();
        }

        Image logoInteractive = new Image(scene, R.drawable.sony_logo, renderOptions);
        if (builder.mColorPalette.getPrimaryColor() != 0) {
            ColorFilter colorFilter = ColorUtils.createColorFilter(builder
                    .mColorPalette.getPrimaryColor());
            logoInteractive.getPaint().setColorFilter(colorFilter);
        }
        logoInteractive.setSize(logoWidth, logoHeight);
        interactiveBackground.addChild(logoInteractive);
        Layouter.place(logoInteractive, 0.5f, 0.5f, interactiveBackground, 0.5f, LOGO_CENTER_OFFSET_Y);

        if (builder.mTimeMarkersResId != 0) {
            Image timeMarkers = new Image(scene, builder.mTimeMarkersResId, renderOptions);
            if (builder.mColorPalette.getPrimaryColor() != 0) {
                ColorFilter colorFilter = ColorUtils.createColorFilter(builder
                        .mColorPalette.getPrimaryColor());
                timeMarkers.getPaint().setColorFilter(colorFilter);
            }
            interactiveBackground.addChild(timeMarkers);
            timeMarkers.setSizeToParent();
        }
        mBackground = new Image(scene, interactiveBackground.createBitmap());
        addChild(mBackground);

        // Initialize widgets.
        if (builder.mLeftWidget != null) {
            WidgetComponent layout = builder.mLeftWidget.createLayout(scene);
            mWidgets.put(LEFT_WIDGET_CONF_NAME, builder.mLeftWidget);
            addChild(layout);
            Layouter.place(layout, 0.5f, 0.5f, scene, WIDGET_CENTER_OFFSET_X, 0.5f);
        }

        if (builder.mRightWidget != null) {
            WidgetComponent layout = builder.mRightWidget.createLayout(scene);
            mWidgets.put(RIGHT_WIDGET_CONF_NAME, builder.mRightWidget);
            addChild(layout);
            Layouter.place(layout, 0.5f, 0.5f, scene, 1 - WIDGET_CENTER_OFFSET_X, 0.5f);
        }

        if (builder.mBottomWidget != null) {
            WidgetComponent layout = builder.mBottomWidget.createLayout(scene);
            mWidgets.put(BOTTOM_WIDGET_CONF_NAME, builder.mBottomWidget);
            addChild(layout);
            Layouter.place(layout, 0.5f, 0.5f, scene, 0.5f, 1 - WIDGET_CENTER_OFFSET_Y);
        }

        // Initialize hands.
        mHourHand = builder.mHands.createHourHand(scene, renderOptions);
        addChild(mHourHand);
        // All three hands are centred on the scene middle and snapped to whole pixels.
        Layouter.place(mHourHand, scene, 0.5f, 0.5f);
        Layouter.snapToPixel(mHourHand);

        mMinuteHand = builder.mHands.createMinuteHand(scene, renderOptions);
        addChild(mMinuteHand);
        Layouter.place(mMinuteHand, scene, 0.5f, 0.5f);
        Layouter.snapToPixel(mMinuteHand);

        mSecondHand = builder.mHands.createSecondHand(scene, renderOptions);
        addChild(mSecondHand);
        Layouter.place(mSecondHand, scene, 0.5f, 0.5f);
        Layouter.snapToPixel(mSecondHand);

        // The card backdrop starts hidden; onCardChanged sizes it and shows it only while in
        // ambient mode.
        mCardBackground = new NinePatchImage(scene, R.drawable.bg_card);
        mCardBackground.setVisible(false);
        addChild(mCardBackground);
        Layouter.place(mCardBackground, 0.5f, 1.0f, scene, 0.5f, 1.0f);
        Layouter.snapToPixel(mCardBackground);

        // The initial mode is applied directly, without animation: exactly one layer is opaque,
        // and the hands follow the interactive alpha, so they are invisible in ambient mode.
        final float interactiveAlpha;
        final float ambientAlpha;
        if (mInAmbientMode) {
            interactiveAlpha = 0.0f;
            ambientAlpha = 1.0f;
        } else {
            interactiveAlpha = 1.0f;
            ambientAlpha = 0.0f;
        }
        mBackgroundAmbient.setAlpha(ambientAlpha);
        mBackground.setAlpha(interactiveAlpha);
        mHourHand.fade(interactiveAlpha);
        mMinuteHand.fade(interactiveAlpha);
        mSecondHand.fade(interactiveAlpha);

        // Widgets get false for animation here, unlike in onAmbientModeChanged, and count as
        // active only when interactive and visible.
        for (Widget widget : mWidgets.values()) {
            widget.onAmbientModeChanged(mInAmbientMode, false);
            widget.onActiveModeChanged(!mInAmbientMode & isVisible);
        }

        updateTime();
    }

    @Override
    public void clockworkChanged() {
        // Throws if called after destroy.
        checkDestroyed();
        updateTime();
    }

    /**
     * Hour hand turns 30 degrees per hour and minute hand 6 per minute, both with fractional parts
     * and negated: at 3:30:00 the hour angle is (3 + 0.5) * -30 = -105 and the minute angle (30 +
     * 0) * -6 = -180.
     */
    private void updateTime() {
        final int minute = mClockwork.getMinute();
        final int second = mClockwork.getSecond();
        mHourHand.setRotation((mClockwork.getHour() + minute / 60f) * -30);
        mMinuteHand.setRotation((minute + second / 60f) * -6);

        // Replace the running second hand animation; it only runs in interactive mode.
        getScene().removeTask(mSecondHandTask);

        // In ambient mode the second hand keeps its last angle and no animation is started; it is
        // faded out anyway.
        if (!mInAmbientMode) {
            final int millis = mClockwork.getMillisOfSecond();
            mSecondHand.setRotation((second + millis / 1000f) * -6);
            // The hand is set to its exact angle and then animated by one more step of -6 degrees
            // over the rest of the second: at 10 s and 250 ms it starts at 10.25 * -6 = -61.5
            // degrees and moves for 1000 - 250 = 750 ms.
            mSecondHandTask = new SmoothRotationAnimation(mSecondHand, 1000 - millis, -6);
            getScene().addTask(mSecondHandTask);
        }
        getScene().invalidate();
    }

    @Override
    public void setState(Bundle bundle) {
        // A null bundle, or one without a widget's key, hands that widget null.
        for (Map.Entry<String, Widget> widget : mWidgets.entrySet()) {
            Bundle b = null;
            if (bundle != null) {
                b = bundle.getBundle(widget.getKey());
            }
            widget.getValue().setState(b);
        }
    }

    @Override
    public Bundle getState() {
        // Each widget's state is nested under its slot key, which is what setState reads back.
        Bundle config = new Bundle();
        for (Map.Entry<String, Widget> widget : mWidgets.entrySet()) {
            config.putBundle(widget.getKey(), widget.getValue().getState());
        }
        return config;
    }


    @Override
    public void onCardChanged(boolean hasCard, Rect rect) {
        checkDestroyed();
        mHasCard = hasCard;
        // The backdrop takes the card's width and is one unit taller than it, sits at the bottom
        // centre of the scene, and shows only when already in ambient mode.
        if (hasCard) {
            mCardBackground.setSize(rect.width(), rect.height() + 1);
            Layouter.place(mCardBackground, 0.5f, 1.0f, getScene(), 0.5f, 1.0f);
            mCardBackground.setVisible(mInAmbientMode);
        } else {
            mCardBackground.setVisible(false);
        }
        getScene().invalidate();
    }

    @Override
    public void onAmbientModeChanged(boolean inAmbientMode) {
        checkDestroyed();
        // The backdrop shows only when entering ambient mode with a card present.
        mCardBackground.setVisible(inAmbientMode && mHasCard);
        // Animate the background and handles alpha change.
        final float fromAlpha = inAmbientMode ? 1.0f : 0.0f;
        final float toAlpha = inAmbientMode ? 0.0f : 1.0f;
        long duration = inAmbientMode ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
        getScene().addTask(new FadeAnimation(fromAlpha, toAlpha, duration));

        for (Widget widget : mWidgets.values()) {
            widget.onAmbientModeChanged(inAmbientMode, true);
        }
        // Stored last, so the next updateTime knows whether to run the second-hand animation.
        mInAmbientMode = inAmbientMode;
        getScene().invalidate();
    }

    @Override
    public void onActiveModeChanged(boolean activeMode) {
        // Passed straight through; this method skips the destroyed check.
        for (Widget widget : mWidgets.values()) {
            widget.onActiveModeChanged(activeMode);
        }
    }

    /**
     * Unregister listeners and remove all components from the scene.
     */
    @Override
    public void destroy() {
        // A second destroy throws, because mDestroyed is set at the end.
        checkDestroyed();
        mClockwork.unregisterListener(this);
        for (Widget widget : mWidgets.values()) {
            widget.unregisterListeners();
        }
        // Removes all descendants of the scene, this view included.
        getScene().clearAllDescendants();
        mDestroyed = true;
    }

    /**
     * @throws IllegalStateException if destroyed.
     */
    private void checkDestroyed() {
        if (mDestroyed) {
            throw new IllegalStateException(TAG + " is destroyed. "
                    + "Additional calls to this class isn't possible.");
        }
    }

    @Override
    public void unregisterReceivers() {
        // Only the widget listeners are released; the clockwork listener stays and the view is not
        // marked destroyed.
        for (Widget widget : mWidgets.values()) {
            widget.unregisterListeners();
        }
    }

    // Helper Animation class for the de/activation of a low power mode.
    private class FadeAnimation extends AlphaAnimation {

        /**
         * Non-static inner class, so each update writes straight into the enclosing view's layers
         * and hands.
         */
        public FadeAnimation(float fromAlpha, float toAlpha, long duration) {
            super(fromAlpha, toAlpha, duration);
        }

        @Override
        public void onUpdate(float value, float delta) {
            // The hands fade with the interactive layer and are hidden in ambient mode.
            float interactiveAlpha = getEvaluator().evaluate(value,
                    getFromAlpha(), getToAlpha());
            // The ambient layer takes the complement, so an interactive alpha of 0.3 gives 0.7 and
            // the two always add up to 1.
            float ambientAlpha = 1.0f - interactiveAlpha;
            mBackground.setAlpha(interactiveAlpha);
            mBackgroundAmbient.setAlpha(ambientAlpha);
            mHourHand.fade(interactiveAlpha);
            mMinuteHand.fade(interactiveAlpha);
            mSecondHand.fade(interactiveAlpha);
        }
    }

    /**
     * Builder used to create instances of {@link ChronographWatchView}.
     */
    public static class Builder {

        /**
         * Overwritten by create, so it only carries the mode into the constructor.
         */
        private boolean mInAmbientMode;

        private final Scene mScene;

        private final Clockwork mClockwork;

        private final Hands mHands;

        private int mBgImageResId;

        private int mBgImageAmbientResId;

        private int mTimeMarkersResId;

        private BasicColorSet mColorPalette;

        private Widget.SmallWidget mLeftWidget;

        private Widget.SmallWidget mRightWidget;

        private Widget mBottomWidget;

        /**
         * Unset resource ids stay 0, including mBgImageResId through Java's default; the palette
         * starts as BasicColorSet.EMPTY and the widget slots as null.
         */
        public Builder(Scene scene, Clockwork clockwork, Hands hands) {
            mInAmbientMode = false;
            mBgImageAmbientResId = 0;
            mTimeMarkersResId = 0;
            mColorPalette = BasicColorSet.EMPTY;
            mLeftWidget = null;
            mRightWidget = null;
            mBottomWidget = null;
            mScene = scene;
            mClockwork = clockwork;
            mHands = hands;
        }

        /**
         * Sets the current color palette for this watchface.
         *
         * @param colorPalette the color palette.
         */
        public Builder setColorSet(BasicColorSet colorPalette) {
            // Stored without checks; the constructor reads its colours, and a colour of 0 skips
            // tinting.
            mColorPalette = colorPalette;
            return this;
        }

        /**
         * Sets the background image used by this watch face when displaying interactive mode.
         *
         * @param resId resourceId.
         * @return this builder.
         */
        public Builder setBgImageResId(int resId) {
            mBgImageResId = resId;
            return this;
        }

        /**
         * Sets the background image used by this watch face when displaying ambient mode.
         *
         * @param resId resourceId.
         * @return this builder.
         */
        public Builder setBgImageAmbientResId(int resId) {
            mBgImageAmbientResId = resId;
            return this;
        }

        /**
         * Sets the time markers image resource id.
         *
         * @param resId the id of an image containing the time markers to be shown both in interactive and ambient mode.
         * @return this.
         */
        public Builder setTimeMarkers(int resId) {
            // The same image is used in both layers, tinted differently for each mode.
            mTimeMarkersResId = resId;
            return this;
        }

        /**
         * Sets the left widget on top of the background.
         *
         * @param widget the widget.
         * @return this.
         */
        public Builder setLeftWidget(Widget.SmallWidget widget) {
            // Left and right slots accept only SmallWidget; the bottom slot takes any Widget.
            mLeftWidget = widget;
            return this;
        }

        /**
         * Sets the right widget on top of the background.
         *
         * @param widget the widget.
         * @return this.
         */
        public Builder setRightWidget(Widget.SmallWidget widget) {
            mRightWidget = widget;
            return this;
        }

        /**
         * Sets the bottom widget on top of the background.
         *
         * @param widget the widget.
         * @return this.
         */
        public Builder setBottomWidget(Widget widget) {
            mBottomWidget = widget;
            return this;
        }


        /**
         * Create the {@link ChronographWatchView} instance.
         *
         * @param inAmbientMode true if the watch face should be displayed in ambient mode.
         * @return the created watch view.
         */
        public ChronographWatchView create(boolean inAmbientMode, boolean isVisible, BitmapFactory.Options renderOptions) {
            // Each call builds a new view from the current settings, and that view adds itself to
            // the scene.
            mInAmbientMode = inAmbientMode;
            return new ChronographWatchView(this, isVisible, renderOptions);
        }
    }
}
