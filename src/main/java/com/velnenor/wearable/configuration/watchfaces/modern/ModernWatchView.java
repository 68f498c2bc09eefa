/*
 * Builds an analog watch face as one scene component and keeps it in step with a Clockwork. The
 * constructor flattens two backgrounds, one for ambient and one for interactive mode, each into a
 * single bitmap, then adds the widgets, three hands and a hidden card backdrop. Clockwork
 * callbacks rotate the hands, and ambient-mode changes cross-fade the two backgrounds and the
 * hands through FadeAnimation. Widget settings are saved and restored as Bundles keyed by slot
 * name. After destroy(), the methods that call checkDestroyed() throw.
 */
package com.velnenor.wearable.configuration.watchfaces.modern;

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

public class ModernWatchView extends Component implements WatchView, Clockwork.ClockworkListener {

    /**
     * Used as the prefix of the exception message in checkDestroyed().
     */
    private static final String TAG = ModernWatchView.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Slot names used both as keys in mWidgets and as sub-bundle keys in the saved state, so
     * renaming them orphans previously saved widget settings.
     */
    private static final String BOTTOM_LEFT_WIDGET_CONF_NAME = "widget_bottomleft";
    private static final String RIGHT_WIDGET_CONF_NAME = "widget_right";

    /**
     * Fractions of the scene size that move the bottom-left widget's center away from the scene
     * center, giving 0.3 across and 0.7 down.
     */
    private static final float WIDGET_BOTTOM_OFFSET_X = 0.20f;
    private static final float WIDGET_BOTTOM_OFFSET_Y = 0.20f;

    /**
     * Vertical position of the logo as a fraction of the background height; on a 320 px face the
     * logo is placed at y = 0.296875 * 320 = 95 px.
     */
    private static final float LOGO_CENTER_OFFSET_Y = 0.296875f;

    /**
     * Collects the layers, palette, hands and widgets for a watch view; create() is the only way
     * to construct ModernWatchView.
     */
    public static class Builder {
        private final Scene mScene;
        private final Clockwork mClockwork;
        private final Hands mHands;
        private boolean mInAmbientMode = false;

        /**
         * A resource id of 0 means the layer is left out; the constructor checks each id against 0
         * before loading it.
         */
        private int mBgImageResId = 0;
        private int mBgPatternResId = 0;
        private int mBgImageAmbientResId = 0;
        private int mTimeMarkersResId = 0;

        private BasicColorSet mColorPalette = BasicColorSet.EMPTY;
        private Widget.SmallWidget mRightWidget = null;
        private Widget.LargeWidget mBottomLeftWidget = null;
        /**
         * Fraction of the scene width between the right edge and the right widget's right edge.
         */
        private float mRightWidgetEdgeOffset = 0f;

        public Builder(Scene scene, Clockwork clockwork, Hands hands) {
            mScene = scene;
            mClockwork = clockwork;
            mHands = hands;
        }

        public Builder setColorSet(BasicColorSet palette) {
            mColorPalette = palette;
            return this;
        }

        public Builder setBgImageResId(int id) {
            mBgImageResId = id;
            return this;
        }

        public Builder setBgPatternResId(int id) {
            mBgPatternResId = id;
            return this;
        }

        public Builder setBgImageAmbientResId(int id) {
            mBgImageAmbientResId = id;
            return this;
        }

        public Builder setTimeMarkers(int id) {
            mTimeMarkersResId = id;
            return this;
        }

        public Builder setRightWidget(Widget.SmallWidget widget, float edgeOffset) {
            mRightWidget = widget;
            mRightWidgetEdgeOffset = edgeOffset;
            return this;
        }

        public Builder setBottomLeftWidget(Widget.LargeWidget widget) {
            mBottomLeftWidget = widget;
            return this;
        }

        /**
         * Stores the ambient flag before construction because the constructor reads the starting
         * mode from the builder.
         */
        public ModernWatchView create(boolean inAmbientMode, boolean visible, BitmapFactory.Options options) {
            mInAmbientMode = inAmbientMode;
            return new ModernWatchView(this, visible, options);
        }
    }

    /**
     * Only slots that were set on the builder get an entry, so an unset slot is skipped by state
     * handling and mode notifications. HashMap gives no fixed iteration order.
     */
    private final Map<String, Widget> mWidgets = new HashMap<String, Widget>();
    private final Clockwork mClockwork;
    private final Hand mHourHand;
    private final Hand mMinuteHand;
    private final Hand mSecondHand;
    private final Component mBackgroundAmbient;
    private final NinePatchImage mCardBackground;
    private final Component mBackground;
    /**
     * The running second-hand sweep. It stays unset until the first update in interactive mode.
     */
    private Scheduler.Task mSecondHandTask;
    private boolean mInAmbientMode;
    private boolean mDestroyed;
    /**
     * Remembers whether a card is shown, so onAmbientModeChanged can show or hide the card
     * backdrop without a new card rect.
     */
    private boolean mHasCard;

    private ModernWatchView(Builder builder, boolean visible, BitmapFactory.Options options) {
        super(builder.mScene);
        Scene scene = builder.mScene;
        mClockwork = builder.mClockwork;
        // Registration happens before any hand exists, and updateTime() uses the hands.
        mClockwork.registerListener(this);
        mInAmbientMode = builder.mInAmbientMode;

        scene.addChild(this);
        setSizeToParent();
        Resources res = scene.getContext().getResources();

        float logoWidth = res.getDimension(R.dimen.sony_logo_width);
        float logoHeight = res.getDimension(R.dimen.sony_logo_height);

        // Create ambient mode background image by rendering background, logo
        // and time markers into a temporary image
        Component ambientBackground = new Component(scene);
        // This temporary component is never added to the view. It only exists to be rendered once
        // by createBitmap() into mBackgroundAmbient.
        ambientBackground.setSizeTo(this);

        if (builder.mBgImageAmbientResId != 0) {
            Image backgroundImageAmbient = new Image(scene, builder.mBgImageAmbientResId, options);
            ambientBackground.addChild(backgroundImageAmbient);
            backgroundImageAmbient.setSizeToParent();
        } else {
            // With no ambient image, an empty image is used and the palette's ambient background
            // color fills the composite instead.
            Image backgroundImageAmbient = new Image(scene);
            ambientBackground.addChild(backgroundImageAmbient);
            ambientBackground.setBackgroundColor(builder.mColorPalette.getAmbientBgColor());
            backgroundImageAmbient.setSizeToParent();
        }

        Image logoAmbient = new Image(scene, R.drawable.sony_logo, options);
        if (builder.mColorPalette.getPrimaryColor() != 0) {
            ColorFilter imageTint = ColorUtils.createColorFilter(builder.mColorPalette.getAmbientFgColor());
            logoAmbient.getPaint().setColorFilter(imageTint);
        }
        logoAmbient.setSize(logoWidth, logoHeight);
        ambientBackground.addChild(logoAmbient);
        // Going by the anchor arguments, the logo's center is placed at the horizontal center of
        // the background and at LOGO_CENTER_OFFSET_Y of its height.
        Layouter.place(logoAmbient, 0.5f, 0.5f, ambientBackground, 0.5f, LOGO_CENTER_OFFSET_Y);

        if (builder.mTimeMarkersResId != 0) {
            Image timeMarkers = new Image(scene, builder.mTimeMarkersResId, options);
            if (builder.mColorPalette.getAmbientFgColor() != 0) {
                ColorFilter imageTint = ColorUtils.createColorFilter(builder.mColorPalette.getAmbientFgColor());
                timeMarkers.getPaint().setColorFilter(imageTint);
            }
            ambientBackground.addChild(timeMarkers);
            timeMarkers.setSizeToParent();
        }

        // The layered composite becomes one flat image, so the ambient background is drawn as a
        // single bitmap rather than as several layers.
        mBackgroundAmbient = new Image(scene, ambientBackground.createBitmap());
        addChild(mBackgroundAmbient);

        // Create the interactive mode background image by rendering background
        // and pattern into a temporary image
        Component interactiveBackground = new Component(scene);
        // Built the same way as the ambient composite, but it adds the optional pattern layer and
        // tints with the primary color.
        interactiveBackground.setSizeTo(this);

        if (builder.mBgImageResId != 0) {
            Image backgroundImageInteractive = new Image(scene, builder.mBgImageResId, options);
            interactiveBackground.addChild(backgroundImageInteractive);
            backgroundImageInteractive.setSizeToParent();
        }

        if (builder.mBgPatternResId != 0) {
            Image backgroundPatternInteractive = new Image(scene, builder.mBgPatternResId, options);
            interactiveBackground.addChild(backgroundPatternInteractive);
            backgroundPatternInteractive.setSizeToParent();
        }

        Image logoInteractive = new Image(scene, R.drawable.sony_logo, options);
        if (builder.mColorPalette.getPrimaryColor() != 0) {
            ColorFilter imageTint = ColorUtils.createColorFilter(builder.mColorPalette.getPrimaryColor());
            logoInteractive.getPaint().setColorFilter(imageTint);
        }
        logoInteractive.setSize(logoWidth, logoHeight);
        interactiveBackground.addChild(logoInteractive);
        Layouter.place(logoInteractive, 0.5f, 0.5f, interactiveBackground, 0.5f, LOGO_CENTER_OFFSET_Y);

        if (builder.mTimeMarkersResId != 0) {
            Image timeMarkers = new Image(scene, builder.mTimeMarkersResId, options);
            if (builder.mColorPalette.getPrimaryColor() != 0) {
                ColorFilter imageTint = ColorUtils.createColorFilter(builder.mColorPalette.getPrimaryColor());
                timeMarkers.getPaint().setColorFilter(imageTint);
            }
            interactiveBackground.addChild(timeMarkers);
            timeMarkers.setSizeToParent();
        }

        // Added after mBackgroundAmbient; the two are cross-faded by setting complementary alphas.
        mBackground = new Image(scene, interactiveBackground.createBitmap());
        addChild(mBackground);

        // Initialize the WidgetComponents and add sub components as children
        if (builder.mRightWidget != null) {
            WidgetComponent rightWidget = builder.mRightWidget.createLayout(scene);
            mWidgets.put(RIGHT_WIDGET_CONF_NAME, builder.mRightWidget);
            addChild(rightWidget);
            // Anchors the widget's right-middle point at 1 - edgeOffset of the scene width; with
            // an offset of 0.05 on a 400 px scene, that edge lands at 380 px.
            Layouter.place(rightWidget, 1, 0.5f, scene, 1 - builder.mRightWidgetEdgeOffset, 0.5f);
            // Rounds the placement to whole pixels, as is done after each place() call here.
            Layouter.snapToPixel(rightWidget);
        }

        if (builder.mBottomLeftWidget != null) {
            WidgetComponent bottomLeftWidget = builder.mBottomLeftWidget.createLayoutLarge(scene);
            mWidgets.put(BOTTOM_LEFT_WIDGET_CONF_NAME, builder.mBottomLeftWidget);
            addChild(bottomLeftWidget);
            Layouter.place(bottomLeftWidget, 0.5f, 0.5f, scene, 0.5f - WIDGET_BOTTOM_OFFSET_X,
                    0.5f + WIDGET_BOTTOM_OFFSET_Y);
            Layouter.snapToPixel(bottomLeftWidget);
        }

        mHourHand = builder.mHands.createHourHand(scene, options);
        addChild(mHourHand);
        Layouter.place(mHourHand, scene, 0.5f, 0.5f);
        Layouter.snapToPixel(mHourHand);

        mMinuteHand = builder.mHands.createMinuteHand(scene, options);
        addChild(mMinuteHand);
        Layouter.place(mMinuteHand, scene, 0.5f, 0.5f);
        Layouter.snapToPixel(mMinuteHand);

        mSecondHand = builder.mHands.createSecondHand(scene, options);
        addChild(mSecondHand);
        Layouter.place(mSecondHand, scene, 0.5f, 0.5f);
        Layouter.snapToPixel(mSecondHand);

        // The card backdrop starts hidden and is sized later in onCardChanged(); here it is only
        // positioned bottom-centered.
        mCardBackground = new NinePatchImage(scene, R.drawable.bg_card);
        mCardBackground.setVisible(false);
        addChild(mCardBackground);
        Layouter.place(mCardBackground, 0.5f, 1f, scene, 0.5f, 1f);
        Layouter.snapToPixel(mCardBackground);

        // Set alphas for background
        final float interactiveAlpha = (mInAmbientMode) ? 0.0f : 1.0f;
        final float ambientAlpha = (mInAmbientMode) ? 1.0f : 0.0f;

        mBackgroundAmbient.setAlpha(ambientAlpha);
        mBackground.setAlpha(interactiveAlpha);
        // Set alphas for hands
        mHourHand.fade(interactiveAlpha);
        mMinuteHand.fade(interactiveAlpha);
        mSecondHand.fade(interactiveAlpha);
        // Set alphas for widgets. Don't use animation
        for (Widget w : mWidgets.values()) {
            w.onAmbientModeChanged(mInAmbientMode, false);
            // A widget is active only when the view is visible and not in ambient mode. On
            // booleans the non-short-circuit & gives the same result as &&.
            w.onActiveModeChanged(visible & !mInAmbientMode);
        }

        // Sets the hands to the current time right away, without waiting for the first Clockwork
        // change.
        updateTime();
    }

    @Override
    public void clockworkChanged() {
        checkDestroyed();
        updateTime();
    }

    /**
     * Maps the clock to angles: hour + minute/60 times -30, so 3:30 gives 3.5 * -30 = -105; hours
     * past 12 give the same angle modulo 360. Minute + second/60 times -6, so 30 min 15 s gives
     * -181.5.
     */
    private void updateTime() {
        int m = mClockwork.getMinute();
        int s = mClockwork.getSecond();
        mHourHand.setRotation((mClockwork.getHour() + m / 60.0f) * -30.0f);
        mMinuteHand.setRotation((m + s / 60.0f) * -6.0f);

        // Drops the previous sweep before any new one starts. In ambient mode this leaves the
        // second hand still and stops its animation from running.
        getScene().removeTask(mSecondHandTask);

        if (!mInAmbientMode) {
            int ms = mClockwork.getMillisOfSecond();
            // Includes the milliseconds so the hand starts at its exact sub-second angle instead
            // of jumping to the whole second.
            mSecondHand.setRotation((s + ms / 1000.0f) * -6.0f);

            // The sweep covers the 6 degrees to the next second in the time left in this second;
            // at ms = 250 it moves -6 degrees over 750 ms.
            mSecondHandTask = new SmoothRotationAnimation(mSecondHand, 1000 - ms, -6.0f);
            getScene().addTask(mSecondHandTask);
        }
        getScene().invalidate();
    }

    @Override
    public void setState(Bundle wallpaperConfig) {
        Bundle widgetConfig;
        for (Map.Entry<String, Widget> e : mWidgets.entrySet()) {
            widgetConfig = null;
            if (wallpaperConfig != null) {
                widgetConfig = wallpaperConfig.getBundle(e.getKey());
            }
            e.getValue().setState(widgetConfig);
        }
    }

    @Override
    public Bundle getState() {
        Bundle config = new Bundle();
        for (Map.Entry<String, Widget> e : mWidgets.entrySet()) {
            config.putBundle(e.getKey(), e.getValue().getState());
        }
        return config;
    }

    @Override
    public void onCardChanged(boolean show, Rect cardRect) {
        checkDestroyed();
        mHasCard = show;
        if (show) {
            mCardBackground.setSize(cardRect.width(), cardRect.height() + 1);
            Layouter.place(mCardBackground, 0.5f, 1f, getScene(), 0.5f, 1f);

            // In interactive mode the backdrop is sized but stays hidden. It appears only while
            // the face is in ambient mode.
            mCardBackground.setVisible(mInAmbientMode);
        } else {
            mCardBackground.setVisible(false);
        }
        getScene().invalidate();
    }

    @Override
    public void onAmbientModeChanged(boolean inAmbientMode) {
        checkDestroyed();

        // The card backdrop shows only when ambient mode is entered and a card is present.
        mCardBackground.setVisible(inAmbientMode && mHasCard);

        // Set new mode and start animation
        mInAmbientMode = inAmbientMode;

        // Fade background and hands between interactive and ambient mode
        final float from = (inAmbientMode) ? 1.0f : 0.0f;
        final float to = (inAmbientMode) ? 0.0f : 1.0f;
        final long duration = (inAmbientMode) ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
        getScene().addTask(new FadeAnimation(from, to, duration));

        // Fade animation between interactive and ambient mode for widgets
        for (Widget w : mWidgets.values()) {
            // Widgets get true here so they animate, unlike the instant switch done in the
            // constructor.
            w.onAmbientModeChanged(inAmbientMode, true);
        }

        getScene().invalidate();
    }

    @Override
    public void onActiveModeChanged(boolean active) {
        // Notify all widgets about the active mode
        for (Widget w : mWidgets.values()) {
            w.onActiveModeChanged(active);
        }
    }

    @Override
    public void destroy() {
        checkDestroyed();

        mClockwork.unregisterListener(this);

        for (Widget widget : mWidgets.values()) {
            widget.unregisterListeners();
        }
        // Clears every descendant of the scene, not only this view's children.
        getScene().clearAllDescendants();
        mDestroyed = true;
    }

    private void checkDestroyed() {
        if (mDestroyed) {
            throw new IllegalStateException(TAG + " is destroyed. Additional calls to this class isn't possible.");
        }
    }

    @Override
    public void unregisterReceivers() {
        for (Widget widget : mWidgets.values()) {
            widget.unregisterListeners();
        }
    }

    /**
     * Drives the cross-fade: each step gives the interactive background and the hands one alpha
     * and the ambient background its complement.
     */
    private class FadeAnimation extends AlphaAnimation {
        public FadeAnimation(float from, float to, long duration) {
            super(from, to, duration);
        }

        @Override
        public void onUpdate(float progress, float delta) {
            // Interpolates between the two alphas by progress; with a linear evaluator, progress
            // 0.25 from 1 to 0 gives 0.75, leaving the ambient layer at 0.25.
            final float newAlpha = getEvaluator().evaluate(progress, getFromAlpha(), getToAlpha());
            final float oppositeAlpha = 1.0f - newAlpha;

            mBackground.setAlpha(newAlpha);
            mBackgroundAmbient.setAlpha(oppositeAlpha);

            mHourHand.fade(newAlpha);
            mMinuteHand.fade(newAlpha);
            mSecondHand.fade(newAlpha);
        }
    }
}
