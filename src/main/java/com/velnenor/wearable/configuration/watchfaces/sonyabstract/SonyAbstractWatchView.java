package com.velnenor.wearable.configuration.watchfaces.sonyabstract;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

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
 * <p>
 * This watch view class does the following:
 * <li>display background (can be either color or static images)</li>
 * <li>display card (nine-patch)</li>
 * <li>display digital time (HH and MM portions) </li>
 * <li>display widgets</li>
 * <li>display animation between interactive and ambient state</li>
 * </p>
 */
public class SonyAbstractWatchView extends Component implements WatchView, Clockwork.ClockworkListener {

    private static final String TAG = SonyAbstractWatchView.class.getSimpleName();

    private static final boolean DEBUG = false;

    private static final String WIDGET_CONF_NAME = "widget";

    /**
     * Fractions of scene height; with a 320 px scene the time centre moves up by 0.065625 × 320 =
     * 21 px and the widget centre down by 0.18125 × 320 = 58 px.
     */
    private static final float TIME_CENTER_OFFSET_Y = 0.065625f;
    private static final float WIDGET_CENTER_OFFSET_Y = 0.18125f;

    /**
     * Fraction of the hours label height by which the colon sits above its centre.
     */
    private static final float COLON_OFFSET_Y = 0.05357f;
    private static final float OUTLINE_SHADOW_BLUR_RADIUS = 1.0f;

    private final Clockwork mClockwork;

    /**
     * Keys name each widget's Bundle in getState and setState; changing a key loses any previously
     * saved widget state.
     */
    private final Map<String, Widget> mWidgets = new HashMap<String, Widget>();

    // Background resources.
    private final Component mBackground;
    private final Component mBackgroundAmbient;

    // Time.
    private final Component mTime;
    private final Label mHoursDigits;
    private final Label mColon;
    private final Label mMinutesDigits;

    private final NinePatchImage mCardBackground;

    private final int mFgColor;
    private final int mAmbientFgColor;

    private boolean mHasCard;

    private boolean mInAmbientMode;
    private boolean mDestroyed;


    private SonyAbstractWatchView(Builder builder, boolean isVisible,
                                  BitmapFactory.Options lowBitmapOptions) {
        // Registers as a clockwork listener before the labels exist, so a tick during construction
        // would reach updateTime too early.
        super(builder.mScene);

        Scene scene = builder.mScene;

        mClockwork = builder.mClockwork;
        mClockwork.registerListener(this);
        mInAmbientMode = builder.mInAmbientMode;

        // Attaches itself to the scene before sizing, since setSizeToParent needs a parent.
        scene.addChild(this);
        setSizeToParent();

        /* Background */
        if (builder.mBgImageAmbientResId != 0) {
            // The ambient background goes in first so the interactive background is drawn over it;
            // the cross fade depends on this order.
            mBackgroundAmbient = new Image(scene, builder.mBgImageAmbientResId, lowBitmapOptions);
        } else {
            mBackgroundAmbient = new Image(scene);
            mBackgroundAmbient.setBackgroundColor(builder.mColorSet.getAmbientBgColor());
        }
        addChild(mBackgroundAmbient);
        mBackgroundAmbient.setSizeToParent();

        if (builder.mBgImageResId != 0) {
            mBackground = new Image(scene, builder.mBgImageResId, lowBitmapOptions);
        } else {
            mBackground = new Image(scene);
            // Without an image the interactive background is filled with the secondary color, the
            // color set's interactive background color.
            mBackground.setBackgroundColor(builder.mColorSet.getSecondaryColor());
        }
        addChild(mBackground);
        mBackground.setSizeToParent();

        /* Widgets */
        if (builder.mWidget != null) {
            WidgetComponent widgetComponent = builder.mWidget.createLayout(scene);
            mWidgets.put(WIDGET_CONF_NAME, builder.mWidget);
            addChild(widgetComponent);
            // Centres the widget horizontally and below the middle by WIDGET_CENTER_OFFSET_Y of
            // the scene height.
            Layouter.place(widgetComponent, .5f, .5f, scene, .5f, .5f + WIDGET_CENTER_OFFSET_Y);
            Layouter.snapToPixel(widgetComponent);
        }

        /* Time */
        FontsSpecs fontsSpecs = builder.mFontsSpecs;
        BasicColorSet colorSet = builder.mColorSet;
        mFgColor = colorSet.getPrimaryColor();
        mAmbientFgColor = colorSet.getAmbientFgColor();
        // The initial color matches the mode at creation, so no animation is needed before the
        // first ambient callback.
        int timeColor = mInAmbientMode ? mAmbientFgColor : mFgColor;

        mTime = new Component(scene);
        addChild(mTime);

        mHoursDigits = new Label(scene);
        mHoursDigits.setTextTypeface(fontsSpecs.getPrimaryTypeface());
        mHoursDigits.setTextSize(fontsSpecs.getPrimaryFontSizePx());
        mHoursDigits.setTextColor(timeColor);
        mTime.addChild(mHoursDigits);

        mColon = new Label(scene);
        mColon.setTextTypeface(fontsSpecs.getPrimaryTypeface());
        mColon.setTextSize(fontsSpecs.getPrimaryFontSizePx());
        mColon.setTextColor(timeColor);
        mColon.setText(":");
        mTime.addChild(mColon);

        mMinutesDigits = new Label(scene);
        mMinutesDigits.setTextTypeface(fontsSpecs.getPrimaryTypeface());
        mMinutesDigits.setTextSize(fontsSpecs.getPrimaryFontSizePx());
        mMinutesDigits.setTextColor(timeColor);
        mTime.addChild(mMinutesDigits);

        // Only vertical placement is done here; horizontal placement depends on the digit widths
        // and is repeated in updateTime.
        Layouter.placeY(mColon, .5f, mHoursDigits, .5f - COLON_OFFSET_Y);
        Layouter.envelopDescendants(mTime);
        Layouter.placeY(mTime, .5f, scene, .5f - TIME_CENTER_OFFSET_Y);

        /* Card */
        mCardBackground = new NinePatchImage(scene, R.drawable.bg_card);
        // Hidden until onCardChanged reports a card in ambient mode.
        mCardBackground.setVisible(false);
        addChild(mCardBackground);
        Layouter.place(mCardBackground, 0.5f, 1.0f, scene, 0.5f, 1.0f);
        Layouter.snapToPixel(mCardBackground);

        // Set up correct alphas.
        float interactiveAlpha = (mInAmbientMode ? 0.0f : 1.0f);
        float ambientAlpha = (mInAmbientMode ? 1.0f : 0.0f);
        mBackgroundAmbient.setAlpha(ambientAlpha);
        mBackground.setAlpha(interactiveAlpha);
        // The outline shadow follows the interactive alpha, so it fades out in ambient mode.
        setTimeShadow(interactiveAlpha);

        for (Widget widget : mWidgets.values()) {
            // false means no animation for the initial ambient state.
            widget.onAmbientModeChanged(mInAmbientMode, false);
            // Widgets count as active only when visible and not in ambient mode.
            widget.onActiveModeChanged(isVisible & !mInAmbientMode);
        }

        // Fills in the digits and the horizontal layout, which the constructor left out.
        updateTime();
    }

    private void setTimeShadow(float alpha) {
        Context context = mScene.getContext();
        mHoursDigits.setTextShadow(OUTLINE_SHADOW_BLUR_RADIUS, 0, 0, alpha, ContextCompat
                .getColor(context, R.color.black));
        mColon.setTextShadow(OUTLINE_SHADOW_BLUR_RADIUS, 0, 0, alpha, ContextCompat
                .getColor(context, R.color.black));
        mMinutesDigits.setTextShadow(OUTLINE_SHADOW_BLUR_RADIUS, 0, 0, alpha, ContextCompat
                .getColor(context, R.color.black));
    }

    // OVERRIDING CLOCKWORK METHODS
    // ================================================================================
    @Override
    public void clockworkChanged() {
        checkDestroyed();
        updateTime();
    }

    private void updateTime() {
        mHoursDigits.setText(mClockwork.getHourAsString());
        // Hours are right-aligned to the colon and minutes left-aligned to it, so the colon stays
        // fixed between the digits while text widths change.
        Layouter.placeX(mHoursDigits, 1.0f, mColon, 0.0f);
        mMinutesDigits.setText(mClockwork.getMinuteAsString());
        Layouter.placeX(mMinutesDigits, 0.0f, mColon, 1.0f);
        Layouter.envelopDescendants(mTime);
        // Recentres the whole time after each text change, since the group width varies with the
        // digits.
        Layouter.placeX(mTime, .5f, this, .5f);
        Layouter.snapToPixel(mTime);
        getScene().invalidate();
    }

    // OVERRIDING WATCHVIEW METHODS
    // ================================================================================

    @Override
    public void setState(Bundle config) {
        for (Map.Entry<String, Widget> widget : mWidgets.entrySet()) {
            // A null config, or a missing key, passes null to each widget.
            Bundle b = config != null ? config.getBundle(widget.getKey()) : null;
            widget.getValue().setState(b);
        }
    }

    @Override
    public Bundle getState() {
        Bundle config = new Bundle();
        for (Map.Entry<String, Widget> widget : mWidgets.entrySet()) {
            config.putBundle(widget.getKey(), widget.getValue().getState());
        }
        return config;
    }

    @Override
    public void onCardChanged(boolean hasCard, Rect cardPeekRect) {
        checkDestroyed();
        mHasCard = hasCard;
        if (hasCard) {
            // One extra pixel beyond the card peek height.
            mCardBackground.setSize(cardPeekRect.width(), cardPeekRect.height() + 1);
            Layouter.place(mCardBackground, 0.5f, 1.0f, getScene(), 0.5f, 1.0f);
            // The card shows only in ambient mode; in interactive mode it stays hidden until
            // onAmbientModeChanged.
            mCardBackground.setVisible(mInAmbientMode);
        } else {
            mCardBackground.setVisible(false);
        }
        getScene().invalidate();
    }

    @Override
    public void onAmbientModeChanged(boolean ambientMode) {
        Log.d(TAG, "onAmbientModeChanged - ambientmMode:" + ambientMode);
        checkDestroyed();
        mCardBackground.setVisible(ambientMode && mHasCard);

        // Animate according to where we are entering/exiting.
        long duration = ambientMode ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;

        // Animate fading between interactive and ambient state.
        float fromAlpha = ambientMode ? 1.0f : 0.0f;
        float toAlpha = ambientMode ? 0.0f : 1.0f;
        getScene().addTask(new FadeAnimation(fromAlpha, toAlpha, duration));

        // Animate fading color between interactive and ambient clock color.
        int fromColor = ambientMode ? mFgColor : mAmbientFgColor;
        int toColor = ambientMode ? mAmbientFgColor : mFgColor;
        getScene().addTask(new FadeColorAnimation(fromColor, toColor, duration));

        for (Widget widget : mWidgets.values()) {
            widget.onAmbientModeChanged(ambientMode, true);
        }
        mInAmbientMode = ambientMode;
        getScene().invalidate();
    }

    @Override
    public void onActiveModeChanged(boolean active) {
        for (Widget widget : mWidgets.values()) {
            widget.onActiveModeChanged(active);
        }
    }

    @Override
    public void destroy() {
        checkDestroyed();
        mClockwork.unregisterListener(this);

        // important to unregister all listener that have been made
        for (Widget widget : mWidgets.values()) {
            // Widgets hold listeners of their own that outlive this view unless released here.
            widget.unregisterListeners();
        }

        // Clears the whole scene, not only this view's children.
        getScene().clearAllDescendants();
        // Set last, so the earlier calls run while checkDestroyed still passes; a second destroy
        // throws.
        mDestroyed = true;
    }

    private void checkDestroyed() {
        if (mDestroyed) {
            throw new IllegalStateException(
                    TAG + " is destroyed. Additional calls to this class isn't possible.");
        }
    }

    @Override
    public void unregisterReceivers() {
        for (Widget widget : mWidgets.values()) {
            widget.unregisterListeners();
        }
    }

    // BACKGROUND ANIMATION CLASSES
    // ================================================================================
    private class FadeAnimation extends AlphaAnimation {

        public FadeAnimation(float fromAlpha, float toAlpha, long duration) {
            super(fromAlpha, toAlpha, duration);
        }

        @Override
        public void onUpdate(float progress, float delta) {
            float alpha = getEvaluator().evaluate(progress, getFromAlpha(), getToAlpha());
            // The two backgrounds' alphas always sum to 1, so the fade never shows the scene
            // behind them.
            float alphaAmbient = 1.0f - alpha;
            mBackground.setAlpha(alpha);
            mBackgroundAmbient.setAlpha(alphaAmbient);
            setTimeShadow(alpha);
        }
    }

    private class FadeColorAnimation extends ColorAnimation {
        private FadeColorAnimation(int fromColor, int toColor, long duration) {
            super(fromColor, toColor, duration);
        }

        @Override
        public void onUpdate(float progress, float delta) {
            // The evaluator returns an Object; this cast assumes a boxed int color.
            Integer color = (Integer) getEvaluator()
                    .evaluate(progress, getFromColor(), getToColor());
            mHoursDigits.setTextColor(color);
            mColon.setTextColor(color);
            mMinutesDigits.setTextColor(color);
        }
    }

    // BUILDER CLASS
    // ================================================================================
    /**
     * Builder for {@link com.velnenor.wearable.watchfacefwk.WatchView}
     *
     */
    public static class Builder {
        private final Scene mScene;
        private final Clockwork mClockwork;
        private final FontsSpecs mFontsSpecs;

        // Defaults values for optional parameters.
        private boolean mInAmbientMode = false;
        private int mBgImageAmbientResId = 0;
        /**
         * Defaults to 0, which means a plain color fill in place of an image.
         */
        private int mBgImageResId;

        /**
         * Used for backgrounds and time colors when setColorSet is never called.
         */
        private BasicColorSet mColorSet = BasicColorSet.EMPTY;
        private Widget mWidget = null;

        /**
         * Constructs a new Builder.
         *
         * @param scene      The scene where watch faces will be rendered.
         * @param fontsSpecs The font specs to use in this Builder.
         * @param clockwork  A clockwork instance.
         */
        public Builder(Scene scene, FontsSpecs fontsSpecs,
                       Clockwork clockwork) {
            mScene = scene;
            mClockwork = clockwork;
            mFontsSpecs = fontsSpecs;
        }

        /**
         * Sets the color set to use.
         *
         * @param colorSet A {@link BasicColorSet}.
         * @return This Builder instance.
         */
        public Builder setColorSet(BasicColorSet colorSet) {
            mColorSet = colorSet;
            return this;
        }

        /**
         * Sets the background image for the watch face.
         *
         * @param bgImageResId Resource ID of the background image.
         * @return This Builder instance.
         */
        public Builder setBgImageResId(int bgImageResId) {
            mBgImageResId = bgImageResId;
            return this;
        }

        /**
         * Sets the background image for the watch face in ambient mode.
         *
         * @param bgImageResId Resource ID of the background image.
         * @return This Builder instance.
         */
        public Builder setBgImageAmbientResId(int bgImageResId) {
            mBgImageAmbientResId = bgImageResId;
            return this;
        }

        /**
         * Sets the widget to use for display.
         *
         * @param widget A {@link Widget}
         * @return This Builder instance.
         */
        public Builder setWidget(Widget widget) {
            mWidget = widget;
            return this;
        }

        /**
         * Creates a {@link com.velnenor.wearable.watchfacefwk.WatchView} with the specified
         * configuration.
         *
         * @param inAmbientMode     Indicates whether ambient mode is used, so that the new watch
         *                          view can
         *                          have the correct initial colors etc before any ambient callback
         *                          occur.
         * @param isActive          Indicates if the container (card or watch face) is currently
         *                          visible or not.
         * @param lowBitmapOptions The options used to decode the background images.
         * @return a new {@link com.velnenor.wearable.watchfacefwk.WatchView} object of
         * {@link SonyAbstractWatchView} type.
         */
        public SonyAbstractWatchView create(boolean inAmbientMode, boolean isActive, BitmapFactory
                .Options lowBitmapOptions) {
            // Stored on the builder so the constructor reads it with the other settings; the
            // builder can be used again.
            mInAmbientMode = inAmbientMode;
            return new SonyAbstractWatchView(this, isActive, lowBitmapOptions);
        }
    }
}
