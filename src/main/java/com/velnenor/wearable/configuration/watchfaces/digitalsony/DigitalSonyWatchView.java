/*
 * Draws a digital watch face as a tree of components in a scene: hour and minute labels, an
 * optional wide widget below them, two stacked backgrounds for active and ambient mode, and a card
 * backdrop. A Builder gathers the scene, fonts, clockwork, colors, background resources and
 * widget, and its create call runs the private constructor, which registers the view as a
 * clockwork listener and lays everything out. Each clockwork tick rewrites the digit text. A
 * change into or out of ambient mode cross-fades the backgrounds and digit colors through scene
 * tasks and passes the mode on to the widget. After destroy, the listener callbacks throw instead
 * of touching the cleared scene.
 */
package com.velnenor.wearable.configuration.watchfaces.digitalsony;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.WatchConstants;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.Widget;
import com.velnenor.wearable.watchfacefwk.components.AlphaAnimation;
import com.velnenor.wearable.watchfacefwk.components.BasicColorSet;
import com.velnenor.wearable.watchfacefwk.components.ColorAnimation;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.components.WidgetComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * The Digital Sony watchface.
 */
public class DigitalSonyWatchView extends Component implements WatchView,
        Clockwork.ClockworkListener {

    private static final String TAG = DigitalSonyWatchView.class.getSimpleName();

    private static final float WIDGET_CENTER_OFFSET_Y = 0.30625f;

    private static final float HOURS_CENTER_OFFSET_Y = 0.171875f;

    private static final float MINUTES_CENTER_OFFSET_Y = 0.09375f;

    private static final boolean DEBUG = false;

    /** Key defining a widget. */
    private static final String WIDGET_CONF_NAME = "widget";

    /** All available widgets in the watchface. */
    private final Map<String, Widget> mWidgets = new HashMap<>();

    private final Label mHoursDigits;

    private final Label mMinutesDigits;

    private final Component mBackground;

    private final Component mBackgroundAmbient;

    private final NinePatchImage mCardBackground;

    private final Clockwork mClockwork;

    /**
     * Digit color while active, taken from the color set's primary color; together with
     * mAmbientFgColor it gives the two endpoints of the color fade.
     */
    private final int mFgColor;

    private final int mAmbientFgColor;

    /**
     * The mode last applied. onCardChanged reads it to decide whether the card backdrop shows, and
     * onAmbientModeChanged updates it only after queuing its fades.
     */
    private boolean mInAmbientMode;

    /**
     * Remembers whether a card is shown, so that a later switch into ambient mode can reveal the
     * card backdrop.
     */
    private boolean mHasCard;

    /**
     * Set at the end of destroy; once it is true, checkDestroyed makes the listener callbacks and
     * any second destroy throw.
     */
    private boolean mDestroyed;

    /**
     * Only the scene, fonts and clockwork are required. The other setters can be skipped, which
     * falls back to a color fill for each background, the empty color set, or no widget.
     */
    public static class Builder {

        private final Scene mScene;

        private final FontsSpecs mFontsSpecs;

        private final Clockwork mClockwork;

        private boolean mInAmbientMode = false;

        /**
         * A resource id of 0 means no image, and the constructor then fills that background with a
         * color from the color set; mBgImageResId below defaults to 0 in the same way.
         */
        private int mBgImageAmbientResId = 0;

        private int mBgImageResId;

        private BasicColorSet mColorSet = BasicColorSet.EMPTY;

        private Widget mWidget = null;

        public Builder(Scene scene, FontsSpecs fontsSpecs, Clockwork clockwork) {
            mScene = scene;
            mClockwork = clockwork;
            mFontsSpecs = fontsSpecs;
        }

        public Builder setColorSet(BasicColorSet colorSet) {
            mColorSet = colorSet;
            return this;
        }

        public Builder setBgImageResId(int bgImageResId) {
            mBgImageResId = bgImageResId;
            return this;
        }

        public Builder setBgImageAmbientResId(int bgImageResId) {
            mBgImageAmbientResId = bgImageResId;
            return this;
        }

        /**
         * Set the widget that will be rendered on the screen.
         *
         * @param widget the subclass of the {@link Widget} that will be used.
         * @return the {@link Builder}.
         */
        public Builder setWidget(Widget widget) {
            mWidget = widget;
            return this;
        }

        /**
         * The ambient flag is stored on the builder just before construction, so each call to
         * create can start a new view in a different mode; active is used only to tell the widget
         * whether it is active.
         */
        public DigitalSonyWatchView create(boolean inAmbientMode, boolean active,
                BitmapFactory.Options renderOptions) {
            mInAmbientMode = inAmbientMode;
            // Create DigitalSonyWatchView.
            return new DigitalSonyWatchView(this, active, renderOptions);
        }
    }

    private DigitalSonyWatchView(Builder builder, boolean active, BitmapFactory.Options renderOptions) {
        super(builder.mScene);

        Scene scene = builder.mScene;
        mClockwork = builder.mClockwork;
        // Registered here so clockworkChanged can arrive from then on; destroy is the only place
        // that unregisters it.
        mClockwork.registerListener(this);
        mInAmbientMode = builder.mInAmbientMode;

        // The view has to be a child of the scene before setSizeToParent can size it to that
        // parent.
        scene.addChild(this);
        setSizeToParent();

        // The ambient background is added first and the active one second, so the active one comes
        // later in child order; the alphas set below decide which of the two shows.
        if (builder.mBgImageAmbientResId != 0) {
            mBackgroundAmbient = new Image(scene, builder.mBgImageAmbientResId, renderOptions);
        } else {
            mBackgroundAmbient = new Image(scene);
            mBackgroundAmbient.setBackgroundColor(builder.mColorSet.getAmbientBgColor());
        }
        addChild(mBackgroundAmbient);
        mBackgroundAmbient.setSizeToParent();

        if (builder.mBgImageResId != 0) {
            mBackground = new Image(scene, builder.mBgImageResId, renderOptions);
        } else {
            mBackground = new Image(scene);
            // Without an image the active background is filled with the secondary color, the color
            // set's interactive background color.
            mBackground.setBackgroundColor(builder.mColorSet.getSecondaryColor());
        }
        addChild(mBackground);
        mBackground.setSizeToParent();

        // Add and place the widget. Please note that the widget is optional.
        if (builder.mWidget != null) {
            WidgetComponent widgetComponent = builder.mWidget.createLayout(scene);
            mWidgets.put(WIDGET_CONF_NAME, builder.mWidget);
            addChild(widgetComponent);
            // The widget is anchored at its own point (0.5, 0.5) to the scene point (0.5,
            // 0.80625), which is below the minutes at 0.59375 and the hours at 0.328125, and is
            // then snapped to whole pixels.
            Layouter.place(widgetComponent, 0.5f, 0.5f, scene, 0.5f, 0.80625f);
            Layouter.snapToPixel(widgetComponent);
        }

        // Create the hour and minute digits
        FontsSpecs fs = builder.mFontsSpecs;
        BasicColorSet colorSet = builder.mColorSet;
        mFgColor = colorSet.getPrimaryColor();
        mAmbientFgColor = colorSet.getAmbientFgColor();
        // The digits start in the color of the current mode; after that only FadeColorAnimation
        // changes it.
        int color = (mInAmbientMode ? mAmbientFgColor : mFgColor);

        mHoursDigits = new Label(scene);
        mHoursDigits.setTextTypeface(fs.getPrimaryTypeface());
        mHoursDigits.setTextSize(fs.getPrimaryFontSizePx());
        mHoursDigits.setTextColor(color);
        addChild(mHoursDigits);
        Layouter.place(mHoursDigits, 0.5f, 0.5f, scene, 0.5f, 0.328125f);
        Layouter.snapToPixel(mHoursDigits);

        mMinutesDigits = new Label(scene);
        mMinutesDigits.setTextTypeface(fs.getPrimaryTypeface());
        mMinutesDigits.setTextSize(fs.getPrimaryFontSizePx());
        mMinutesDigits.setTextColor(color);
        addChild(mMinutesDigits);
        Layouter.place(mMinutesDigits, 0.5f, 0.5f, scene, 0.5f, 0.59375f);
        Layouter.snapToPixel(mMinutesDigits);

        // The card backdrop starts hidden and is anchored at the bottom center; onCardChanged
        // resizes it to the card bounds, and it shows only in ambient mode.
        mCardBackground = new NinePatchImage(scene, R.drawable.bg_card);
        mCardBackground.setVisible(false);
        addChild(mCardBackground);
        Layouter.place(mCardBackground, 0.5f, 1.0f, scene, 0.5f, 1.0f);
        Layouter.snapToPixel(mCardBackground);


        // Set initial alpha depending on whether the watch is currently
        // in ambient mode or not.
        float activeAlpha = mInAmbientMode ? 0.0f : 1.0f;
        float ambientAlpha = mInAmbientMode ? 1.0f : 0.0f;

        mBackgroundAmbient.setAlpha(ambientAlpha);
        mBackground.setAlpha(activeAlpha);

        // Notify widgets about the mode.
        for (Widget widget : mWidgets.values()) {
            widget.onAmbientModeChanged(mInAmbientMode, false);
            // A widget is told it is active only when the watch is active and not in ambient mode,
            // so active true with ambient true gives false. This first ambient notice passes
            // false, while later mode changes pass true.
            widget.onActiveModeChanged(active & !mInAmbientMode);
        }

        // Show the current time.
        updateTime();
    }

    @Override
    public void setState(Bundle state) {
        // Each widget gets the bundle stored under its key, or null when no state is given at all.
        for (Map.Entry<String, Widget> entry : mWidgets.entrySet()) {
            Bundle widgetState = null;
            if (state != null) {
                widgetState = state.getBundle(entry.getKey());
            }
            entry.getValue().setState(widgetState);
        }
    }

    @Override
    public Bundle getState() {
        // Each widget's state is stored under the same key that setState reads, so the two calls
        // round-trip.
        Bundle b = new Bundle();
        for (Map.Entry<String, Widget> entry : mWidgets.entrySet()) {
            b.putBundle(entry.getKey(), entry.getValue().getState());
        }
        return b;
    }

    /**
     * Hours come as two digits and minutes come from the clockwork; the scene is invalidated so
     * the new text is redrawn.
     */
    private void updateTime() {
        mHoursDigits.setText(mClockwork.getHourTwoDigitsAsString());
        mMinutesDigits.setText(mClockwork.getMinuteAsString());
        getScene().invalidate();
    }

    @Override
    public void clockworkChanged() {
        checkDestroyed();
        updateTime();
    }

    @Override
    public void onCardChanged(boolean hasCard, Rect screenBounds) {
        checkDestroyed();
        mHasCard = hasCard;
        if (hasCard) {
            // The backdrop takes the card's width and one pixel more than its height, is
            // re-anchored at the bottom center for its new size, and shows only if the watch is
            // already in ambient mode.
            mCardBackground.setSize(screenBounds.width(), screenBounds.height() + 1);
            Layouter.place(mCardBackground, 0.5f, 1.0f, getScene(), 0.5f, 1.0f);
            mCardBackground.setVisible(mInAmbientMode);
        } else {
            mCardBackground.setVisible(false);
        }
        getScene().invalidate();
    }

    @Override
    public void onAmbientModeChanged(boolean inAmbient) {
        checkDestroyed();
        mCardBackground.setVisible(inAmbient && mHasCard);
        // Both fade tasks share this duration, which differs for entering and for leaving ambient
        // mode.
        long duration = inAmbient ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;

        // This task is an animation used for jumping between the two backgrounds.
        // (Same image but different colors and different drawables)
        float activeAlpha = inAmbient ? 0.0f : 1.0f;
        float ambientAlpha = inAmbient ? 1.0f : 0.0f;
        // The fade interpolates the active background's alpha from ambientAlpha to activeAlpha;
        // for example, entering ambient mode runs it from 1 to 0, while the ambient background
        // gets the complement.
        getScene().addTask(new FadeAnimation(ambientAlpha, activeAlpha, duration));

        // This task is an animation used for jumping between different colors.
        int toColor = inAmbient ? mAmbientFgColor : mFgColor;
        int fromColor = inAmbient ? mFgColor : mAmbientFgColor;
        getScene().addTask(new FadeColorAnimation(fromColor, toColor, duration));

        // Notify widget that the mode has changed.
        for (Widget widget : mWidgets.values()) {
            widget.onAmbientModeChanged(inAmbient, true);
        }

        // Stored only after the tasks are queued and the widgets notified; onCardChanged relies on
        // it afterwards.
        mInAmbientMode = inAmbient;
        getScene().invalidate();
    }

    @Override
    public void onActiveModeChanged(boolean active) {
    }

    @Override
    public void unregisterReceivers() {
        // Only the widget listeners are released here; the clockwork listener stays registered
        // until destroy.
        for (Widget widget : mWidgets.values()) {
            widget.unregisterListeners();
        }
    }

    @Override
    public void destroy() {
        // A second call to destroy throws, since checkDestroyed runs before the flag is set at the
        // end.
        checkDestroyed();
        mClockwork.unregisterListener(this);
        for (Widget widget : mWidgets.values()) {
            widget.unregisterListeners();
        }
        getScene().clearAllDescendants();
        mDestroyed = true;
    }

    private void checkDestroyed() {
        if (mDestroyed) {
            throw new IllegalStateException(TAG + " is destroyed. Additional calls to this class "
                    + "isn't possible.");
        }
    }

    /*
     * Animation used for fading the digit color.
     */
    private class FadeColorAnimation extends ColorAnimation {

        /*
         * @param fromColor the color int to jump from.
         * @param toColor the color int to jump to.
         * @param duration the duration of the animation.
         */
        private FadeColorAnimation(int fromColor, int toColor, long duration) {
            super(fromColor, toColor, duration);
        }

        @Override
        public void onUpdate(float progress, float elapsed) {
            // The evaluator returns an Object, which is cast to Integer as a packed color; both
            // labels receive the same color on every update.
            Integer result = (Integer)getEvaluator().evaluate(progress, getFromColor(),
                    getToColor());
            mHoursDigits.setTextColor(result);
            mMinutesDigits.setTextColor(result);
        }
    }

    /*
     * Animation used for fading between two images.
     */
    private class FadeAnimation extends AlphaAnimation {

        /*
         * @param from the alpha value for this view to start from.
         * @param to the alpha value for this view to transition to.
         * @param duration the animation duration in milliseconds.
         */
        public FadeAnimation(float from, float to, long duration) {
            super(from, to, duration);
        }

        @Override
        public void onUpdate(float progress, float elapsed) {
            // Set alpha on the front and back image.
            // Alpha is calculated in this method during every progression.
            Number result = getEvaluator().evaluate(progress, getFromAlpha(), getToAlpha());
            // The interpolated value drives the active background and the ambient one gets its
            // complement, so the two alphas always sum to 1; for example, a value of 0.25 gives
            // 0.25 active and 0.75 ambient.
            float activeAlpha = result.floatValue();
            float ambientAlpha = 1.0f - result.floatValue();
            mBackground.setAlpha(activeAlpha);
            mBackgroundAmbient.setAlpha(ambientAlpha);
        }
    }
}
