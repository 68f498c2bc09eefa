/*
 * Builds the Watercolor face as a stack of scene components: an ambient background, an interactive
 * background, an optional widget, a time row of hours, colon and minutes labels, and a hidden card
 * backdrop. Clock ticks arrive through clockworkChanged, and updateTime then re-lays the digits
 * around the colon and re-centres the row. Switching ambient mode schedules two scene tasks, one
 * that cross-fades the backgrounds and the text outline and one that blends the text color, and
 * forwards the change to every widget. Instances come only from Builder.create. Once destroy has
 * run, clockworkChanged, onCardChanged, onAmbientModeChanged and destroy throw
 * IllegalStateException.
 */
package com.velnenor.wearable.configuration.watchfaces.watercolor;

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
 * View of the Watercolor watch face. Displays time and a widget.
 */
public class WatercolorWatchView extends Component implements WatchView, Clockwork.ClockworkListener {
    private static final String TAG = WatercolorWatchView.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final String WIDGET_CONF_NAME = "widget";

    /**
     * Holds at most one widget, under WIDGET_CONF_NAME, and that key is also the bundle key that
     * getState writes and setState reads.
     */
    private final Map<String, Widget> mWidgets = new HashMap<String, Widget>();
    private final Clockwork mClockwork;
    private final Label mHoursDigits;
    private final Label mMinutesDigits;
    private final Component mTime;
    private final Component mBackground;
    private final Component mBackgroundAmbient;
    private final NinePatchImage mCardBackground;
    private final Label mColon;
    /**
     * mFgColor and mAmbientFgColor are the two endpoints that FadeColorAnimation blends between.
     */
    private final int mFgColor;
    private final int mAmbientFgColor;

    private static final float OUTLINE_SHADOW_BLUR_RADIUS = 1.5f;
    private static final float COLON_OFFSET_Y = 0.06f;

    private static final float TIME_CENTER_OFFSET_Y = 0.06875f;
    private static final float WIDGET_CENTER_OFFSET_Y = 0.18125f;

    /**
     * Kept in step with the last ambient switch and read by onCardChanged, so a card arriving in
     * interactive mode stays hidden.
     */
    private boolean mInAmbientMode;
    /**
     * Remembered so a later switch to ambient can show the card backdrop only when a card is
     * present.
     */
    private boolean mHasCard;
    private boolean mDestroyed;

    private WatercolorWatchView(Builder builder, boolean isActive, BitmapFactory.Options renderOptions) {
        super(builder.mScene);
        Scene scene = builder.mScene;
        mClockwork = builder.mClockwork;
        mClockwork.registerListener(this);
        mInAmbientMode = builder.mInAmbientMode;

        // The view joins the scene before sizing, so setSizeToParent fills the scene.
        scene.addChild(this);
        setSizeToParent();

        // background:
        if (builder.mBgImageAmbientResId != 0) {
            // A resource id of 0 means no image was set, and the fallback is a plain image filled
            // with the ambient background color.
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
            // The interactive fallback is filled with the secondary color, the color set's
            // interactive background color.
            mBackground.setBackgroundColor(builder.mColorSet.getSecondaryColor());
        }
        addChild(mBackground);
        mBackground.setSizeToParent();

        // widget
        if (builder.mWidget != null) {
            WidgetComponent widget = builder.mWidget.createLayout(scene);
            mWidgets.put(WIDGET_CONF_NAME, builder.mWidget);
            addChild(widget);
            // Centres the widget horizontally and puts its midpoint at 0.68125 of the scene
            // height, below the time row.
            Layouter.place(widget, 0.5f, 0.5f, scene, 0.5f, 0.68125f);
            Layouter.snapToPixel(widget);
        }

        // fonts & colors
        FontsSpecs fontsSpecs = builder.mFontsSpecs;
        BasicColorSet colorSet = builder.mColorSet;

        mFgColor = colorSet.getPrimaryColor();
        mAmbientFgColor = colorSet.getAmbientFgColor();
        // The labels start in the color of the current mode, so no fade is needed at creation.
        int startFgColor = mInAmbientMode ? mAmbientFgColor : mFgColor;

        // initializing time:
        mTime = new Component(scene);
        addChild(mTime);

        mHoursDigits = new Label(scene);
        mHoursDigits.setTextTypeface(fontsSpecs.getPrimaryTypeface());
        mHoursDigits.setTextSize(fontsSpecs.getPrimaryFontSizePx());
        mHoursDigits.setTextColor(startFgColor);
        mTime.addChild(mHoursDigits);

        mColon = new Label(scene);
        mColon.setTextTypeface(fontsSpecs.getPrimaryTypeface());
        mColon.setTextSize(fontsSpecs.getPrimaryFontSizePx());
        mColon.setTextColor(startFgColor);
        mColon.setText(":");
        mTime.addChild(mColon);

        mMinutesDigits = new Label(scene);
        mMinutesDigits.setTextTypeface(fontsSpecs.getPrimaryTypeface());
        mMinutesDigits.setTextSize(fontsSpecs.getPrimaryFontSizePx());
        mMinutesDigits.setTextColor(startFgColor);
        mTime.addChild(mMinutesDigits);

        // Only vertical placement happens here; horizontal placement waits for updateTime because
        // digit widths change with the text.
        Layouter.placeY(mColon, 0.5f, mHoursDigits, 0.44f);
        Layouter.envelopDescendants(mTime);
        Layouter.placeY(mTime, 0.5f, scene, 0.43125f);

        // The card backdrop starts hidden and is anchored bottom-centre to the scene's
        // bottom-centre.
        mCardBackground = new NinePatchImage(scene, R.drawable.bg_card);
        mCardBackground.setVisible(false);
        addChild(mCardBackground);
        Layouter.place(mCardBackground, 0.5f, 1f, scene, 0.5f, 1f);
        Layouter.snapToPixel(mCardBackground);

        // These starting alphas match the end values FadeAnimation would reach, so a face created
        // in ambient mode looks the same as one that faded into it, with the outline shadow at 0.
        float interactiveAlpha = mInAmbientMode ? 0f : 1f;
        float ambientAlpha = mInAmbientMode ? 1f : 0f;
        mBackgroundAmbient.setAlpha(ambientAlpha);
        mBackground.setAlpha(interactiveAlpha);
        setTimeShadow(interactiveAlpha);

        // Widgets get the starting mode without animation (false), and count as active only when
        // interactive and isActive is true.
        for (Widget widget : mWidgets.values()) {
            widget.onAmbientModeChanged(mInAmbientMode, false);
            widget.onActiveModeChanged(!mInAmbientMode & isActive);
        }

        // Sets the first digits and the horizontal layout that the constructor skipped.
        updateTime();
    }

    /**
     * The outline shadow strength follows the interactive background alpha, so the black outline
     * vanishes as the face fades into ambient.
     */
    private void setTimeShadow(float alpha) {
        Context context = mScene.getContext();
        mHoursDigits.setTextShadow(OUTLINE_SHADOW_BLUR_RADIUS, 0f, 0f, alpha, ContextCompat.getColor(
                context, R.color.black));
        mColon.setTextShadow(OUTLINE_SHADOW_BLUR_RADIUS, 0f, 0f, alpha, ContextCompat.getColor(
                context, R.color.black));
        mMinutesDigits.setTextShadow(OUTLINE_SHADOW_BLUR_RADIUS, 0f, 0f, alpha, ContextCompat.getColor(
                context, R.color.black));
    }

    @Override
    public void clockworkChanged() {
        checkDestroyed();
        updateTime();
    }

    /**
     * The hours' right edge meets the colon's left edge and the minutes' left edge meets its right
     * edge, then the row is wrapped and re-centred; for example, going from "9" to "10" widens the
     * hours, so the whole row shifts to stay centred.
     */
    private void updateTime() {
        mHoursDigits.setText(mClockwork.getHourAsString());
        Layouter.placeX(mHoursDigits, 1f, mColon, 0f);

        mMinutesDigits.setText(mClockwork.getMinuteAsString());
        Layouter.placeX(mMinutesDigits, 0f, mColon, 1f);

        Layouter.envelopDescendants(mTime);
        Layouter.placeX(mTime, 0.5f, this, 0.5f);
        Layouter.snapToPixel(mTime);

        getScene().invalidate();
    }

    /**
     * A null state, or a missing key, gives each widget a null bundle.
     */
    @Override
    public void setState(Bundle state) {
        for (Map.Entry<String, Widget> widget : mWidgets.entrySet()) {
            Bundle stateBundle = null;
            if (state != null) {
                stateBundle = state.getBundle(widget.getKey());
            }
            widget.getValue().setState(stateBundle);
        }
    }

    @Override
    public Bundle getState() {
        Bundle result = new Bundle();

        for (Map.Entry<String, Widget> widget : mWidgets.entrySet()) {
            result.putBundle(widget.getKey(), widget.getValue().getState());
        }

        return result;
    }

    @Override
    public void onCardChanged(boolean hasCard, Rect bounds) {
        checkDestroyed();
        mHasCard = hasCard;
        if (hasCard) {
            // The card backdrop takes the card's bounds and is re-anchored to the scene bottom,
            // but it stays visible only in ambient mode.
            mCardBackground.setSize(bounds.width(), bounds.height() + 1);
            Layouter.place(mCardBackground, 0.5f, 1f, getScene(), 0.5f, 1f);
            mCardBackground.setVisible(mInAmbientMode);
        } else {
            mCardBackground.setVisible(false);
        }
        getScene().invalidate();
    }

    @Override
    public void onAmbientModeChanged(boolean ambientMode) {
        Log.d(TAG, "onAmbientModeChanged - ambientMode:" + ambientMode);
        checkDestroyed();

        // Card visibility changes at once, not through the fades below.
        mCardBackground.setVisible(ambientMode && mHasCard);

        // Entering and leaving ambient use separate durations, and both animations share the
        // chosen one.
        long duration = ambientMode ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
        // Entering ambient fades the interactive background alpha from 1 to 0, and leaving runs it
        // from 0 to 1.
        getScene().addTask(new FadeAnimation(ambientMode ? 1f : 0f, ambientMode ? 0f : 1f,
                duration));

        int toColor = ambientMode ? mAmbientFgColor : mFgColor;
        int fromColor = ambientMode ? mFgColor : mAmbientFgColor;
        getScene().addTask(new FadeColorAnimation(fromColor, toColor, duration));

        for (Widget widget : mWidgets.values()) {
            widget.onAmbientModeChanged(ambientMode, true);
        }

        // The flag is updated only after the animations are queued, and onCardChanged reads it
        // from then on.
        mInAmbientMode = ambientMode;
        getScene().invalidate();
    }

    @Override
    public void onActiveModeChanged(boolean activeMode) {
        for (Widget widget : mWidgets.values()) {
            widget.onActiveModeChanged(activeMode);
        }
    }

    @Override
    public void destroy() {
        // A second destroy throws; the clearing removes every descendant of the scene, not just
        // this view's children.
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
            throw new IllegalStateException(
                    TAG + " is destroyed. Additional calls to this class isn't possible.");
        }
    }

    /**
     * Only widget listeners are released here; the clock listener stays registered until destroy,
     * and this call does not check mDestroyed.
     */
    @Override
    public void unregisterReceivers() {
        for (Widget widget : mWidgets.values()) {
            widget.unregisterListeners();
        }
    }

    /**
     * Blends the text color of all three time labels between the interactive and ambient
     * foreground colors.
     */
    private class FadeColorAnimation extends ColorAnimation {
        private FadeColorAnimation(int fromColor, int toColor, long duration) {
            super(fromColor, toColor, duration);
        }

        @Override
        public void onUpdate(float value, float delta) {
            // Colors are interpolated over the animation, and all three labels get the same color
            // so the time stays uniform.
            Integer newColor = (Integer) getEvaluator().evaluate(value, getFromColor(), getToColor());
            mHoursDigits.setTextColor(newColor);
            mColon.setTextColor(newColor);
            mMinutesDigits.setTextColor(newColor);
        }
    }

    private class FadeAnimation extends AlphaAnimation {
        public FadeAnimation(float fromAlpha, float toAlpha, long duration) {
            super(fromAlpha, toAlpha, duration);
        }

        @Override
        public void onUpdate(float t, float dt) {
            // The ambient background always gets the complement, so the two alphas sum to 1; at
            // newAlpha 0.25 the ambient layer is at 0.75.
            float newAlpha = getEvaluator().evaluate(t, getFromAlpha(), getToAlpha());
            float oppositeAlpha = 1 - newAlpha;

            mBackground.setAlpha(newAlpha);
            mBackgroundAmbient.setAlpha(oppositeAlpha);
            setTimeShadow(newAlpha);
        }
    }

    /**
     * Builder for {@link WatercolorWatchView}. Define all required parameters for the watch face
     * that are missing default values.
     */
    public static class Builder {
        /**
         * The scene, fonts and clock are required, while the other fields have defaults that the
         * setters override.
         */
        private final Scene mScene;
        private final FontsSpecs mFontsSpecs;
        private final Clockwork mClockwork;

        private boolean mInAmbientMode = false;
        /**
         * Left at 0 unless set, which makes the constructor use a solid fill instead of an image.
         */
        private int mBgImageResId;
        private int mBgImageAmbientResId = 0;
        /**
         * Stays EMPTY unless setColorSet is called, and all text and fallback background colors
         * come from it.
         */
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

        public Builder setBgImageAmbientResId(int bgImageAmbientResId) {
            mBgImageAmbientResId = bgImageAmbientResId;
            return this;
        }

        public Builder setWidget(Widget widget) {
            mWidget = widget;
            return this;
        }

        /**
         * The ambient flag is stored on the builder because the view constructor reads it from
         * there.
         */
        public WatercolorWatchView create(boolean inAmbientMode, boolean isActive, BitmapFactory.Options renderOptions) {
            mInAmbientMode = inAmbientMode;
            return new WatercolorWatchView(this, isActive, renderOptions);
        }
    }
}
