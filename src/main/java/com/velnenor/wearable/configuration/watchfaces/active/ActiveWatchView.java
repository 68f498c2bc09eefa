/*
 * Builds an analog-free digital watch face as a component: an hours:minutes clock over a flattened
 * background with a tinted logo, up to three widgets, and a card backdrop, and switches between an
 * interactive and an ambient look. The Builder collects the scene, fonts, clockwork, colors,
 * background resources and widgets, and create() hands them to the constructor, which attaches
 * everything to the scene and sets the starting alpha and colors. Clockwork callbacks run
 * updateTime to refresh and recenter the digits. Ambient changes queue two scene tasks that
 * crossfade the two background bitmaps and the digit color. After destroy(), the methods that call
 * checkDestroyed throw.
 */
package com.velnenor.wearable.configuration.watchfaces.active;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.os.Bundle;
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
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

import java.util.HashMap;
import java.util.Map;

public class ActiveWatchView extends Component
    implements WatchView, Clockwork.ClockworkListener {
    private static final String TAG = ActiveWatchView.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Vertical anchor, as a fraction of the background's height, where the logo's center is placed
     * on both backgrounds.
     */
    private static final float LOGO_OFFSET_Y = 0.1875f;

    /**
     * Subtracted from 0.5, so the time block's center sits at 0.340625 of the scene height, above
     * the middle.
     */
    private static final float TIME_OFFSET_Y = 0.159375f;

    /**
     * Subtracted from 0.5 to anchor the colon at 0.443 of the hours label's height, so it sits
     * slightly above the digits' center.
     */
    private static final float COLON_OFFSET_Y = 0.057f;

    /**
     * Left widget is centered at x = 0.5 - 0.2 = 0.3 of the scene and the right widget at 0.7.
     */
    private static final float SIDE_WIDGET_OFFSET_X = 0.2f;

    /**
     * Both side widgets are centered at y = 0.5 + 0.26875 = 0.76875 of the scene, in the lower
     * part.
     */
    private static final float SIDE_WIDGET_OFFSET_Y = 0.26875f;

    private static final float MIDDLE_WIDGET_OFFSET_Y = 0.0125f;

    /**
     * The three names are the keys of mWidgets and of the nested bundles read by setState and
     * written by getState.
     */
    private static final String MIDDLE_WIDGET_CONF_NAME = "widget_middle";

    private static final String LEFT_WIDGET_CONF_NAME = "widget_left";

    private static final String RIGHT_WIDGET_CONF_NAME = "widget_right";

    public static class Builder {
        private final Scene mScene;

        private final Clockwork mClockwork;

        private final FontsSpecs mFontsSpecs;

        /**
         * Zero means no interactive background image, so that bitmap holds only the logo.
         */
        private int mBgImageResId;

        private boolean mInAmbientMode = false;

        /**
         * Zero means the ambient background is filled with the color set's ambient background
         * color instead of an image.
         */
        private int mBgImageAmbientResId = 0;

        private BasicColorSet mColorSet = BasicColorSet.EMPTY;

        private Widget mMiddleWidget = null;

        private Widget.MediumWidget mLeftWidget = null;

        private Widget.MediumWidget mRightWidget = null;

        public Builder(Scene scene, FontsSpecs fontsSpecs, Clockwork clockwork) {
            mScene = scene;
            mClockwork = clockwork;
            mFontsSpecs = fontsSpecs;
        }

        public Builder setColorSet(BasicColorSet color) {
            mColorSet = color;
            return this;
        }

        public Builder setBgImageResId(int resId) {
            mBgImageResId = resId;
            return this;
        }

        public Builder setBgImageAmbientResId(int resId) {
            mBgImageAmbientResId = resId;
            return this;
        }

        public Builder setMiddleWidget(Widget middleWidget) {
            mMiddleWidget = middleWidget;
            return this;
        }

        public Builder setLeftWidget(Widget.MediumWidget leftWidget) {
            mLeftWidget = leftWidget;
            return this;
        }

        public Builder setRightWidget(Widget.MediumWidget rightWidget) {
            mRightWidget = rightWidget;
            return this;
        }

        /**
         * The ambient flag is stored on the builder before construction because the constructor
         * reads it from there along with the other settings.
         */
        public ActiveWatchView create(
                boolean inAmbientMode,
                boolean isVisible,
                BitmapFactory.Options bitmapOptions) {
            mInAmbientMode = inAmbientMode;
            return new ActiveWatchView(this, isVisible, bitmapOptions);
        }
    }

    private final Component mTime;

    private final Label mHoursDigits;

    private final Label mColon;

    private final Label mMinutesDigits;

    private final Component mBackground;

    private final Component mBackgroundAmbient;

    private final int mFgColor;

    private final int mAmbientFgColor;

    private final Clockwork mClockwork;

    private boolean mDestroyed;

    private final NinePatchImage mCardBackground;

    private boolean mHasCard;

    private boolean mInAmbientMode;

    private final Map<String, Widget> mWidgets = new HashMap<String, Widget>();

    /**
     * Order matters: this component is added to the scene before setSizeToParent, and each
     * background is drawn into a temporary packer component and flattened with createBitmap, so
     * only the two resulting images are children of this view.
     */
    private ActiveWatchView(Builder builder, boolean isVisible, BitmapFactory.Options bitmapOptions) {
        super(builder.mScene);
        Scene scene = builder.mScene;
        mClockwork = builder.mClockwork;
        mClockwork.registerListener(this);
        mInAmbientMode = builder.mInAmbientMode;
        scene.addChild(this);
        setSizeToParent();
        Resources res = scene.getContext().getResources();
        float packedLogoWidth = res.getDimension(R.dimen.sony_logo_width);
        float packedLogoHeight = res.getDimension(R.dimen.sony_logo_height);
        Component backgroundPacker = new Component(scene);
        backgroundPacker.setSizeTo(this);
        Image bkgImageAmbient;
        // With no ambient image an empty Image is still added, and the packer's own background
        // color provides the fill.
        if (builder.mBgImageAmbientResId != 0) {
            bkgImageAmbient = new Image(scene, builder.mBgImageAmbientResId, bitmapOptions);
        } else {
            bkgImageAmbient = new Image(scene);
            backgroundPacker.setBackgroundColor(builder.mColorSet.getAmbientBgColor());
        }
        backgroundPacker.addChild(bkgImageAmbient);
        bkgImageAmbient.setSizeToParent();
        Image logoImageAmbient = new Image(scene, R.drawable.sony_logo, bitmapOptions);
        // The ambient logo is tinted with the ambient foreground color, but only when the primary
        // color is nonzero; otherwise it keeps its drawable colors.
        if (builder.mColorSet.getPrimaryColor() != 0) {
            ColorFilter colorFilter = ColorUtils.createColorFilter(builder.mColorSet
                    .getAmbientFgColor());
            logoImageAmbient.getPaint().setColorFilter(colorFilter);
        }
        logoImageAmbient.setSize(packedLogoWidth, packedLogoHeight);
        backgroundPacker.addChild(logoImageAmbient);
        Layouter.place(logoImageAmbient, 0.5f, 0.5f, backgroundPacker, 0.5f, LOGO_OFFSET_Y);
        mBackgroundAmbient = new Image(scene, backgroundPacker.createBitmap());
        addChild(mBackgroundAmbient);

        backgroundPacker = new Component(scene);
        backgroundPacker.setSizeTo(this);
        if (builder.mBgImageResId != 0) {
            Image bkgImage = new Image(scene, builder.mBgImageResId, bitmapOptions);
            backgroundPacker.addChild(bkgImage);
            bkgImage.setSizeToParent();
        }
        Image logoImageInteractive = new Image(scene, R.drawable.sony_logo, bitmapOptions);
        if (builder.mColorSet.getPrimaryColor() != 0) {
            ColorFilter colorFilter = ColorUtils.createColorFilter(builder.mColorSet
                    .getPrimaryColor());
            logoImageInteractive.getPaint().setColorFilter(colorFilter);
        }
        logoImageInteractive.setSize(packedLogoWidth, packedLogoHeight);
        backgroundPacker.addChild(logoImageInteractive);
        Layouter.place(logoImageInteractive, 0.5f, 0.5f, backgroundPacker, 0.5f, LOGO_OFFSET_Y);
        mBackground = new Image(scene, backgroundPacker.createBitmap());
        addChild(mBackground);

        // Each configured widget is stored under its key and its layout is added as a child; a
        // null widget leaves its slot and key absent from mWidgets.
        if (builder.mMiddleWidget != null) {
            WidgetComponent widget = builder.mMiddleWidget.createLayout(scene);
            mWidgets.put(MIDDLE_WIDGET_CONF_NAME, builder.mMiddleWidget);
            addChild(widget);
            Layouter.place(widget, 0.5f, 0.5f, scene, 0.5f, 0.5f + MIDDLE_WIDGET_OFFSET_Y);
            Layouter.snapToPixel(widget);
        }
        if (builder.mLeftWidget != null) {
            WidgetComponent widget = builder.mLeftWidget.createLayoutMedium(scene);
            mWidgets.put(LEFT_WIDGET_CONF_NAME, builder.mLeftWidget);
            addChild(widget);
            Layouter.place(widget, 0.5f, 0.5f, scene, 0.5f - SIDE_WIDGET_OFFSET_X,
                    0.5f + SIDE_WIDGET_OFFSET_Y);
            Layouter.snapToPixel(widget);
        }
        if (builder.mRightWidget != null) {
            WidgetComponent widget = builder.mRightWidget.createLayoutMedium(scene);
            mWidgets.put(RIGHT_WIDGET_CONF_NAME, builder.mRightWidget);
            addChild(widget);
            Layouter.place(widget, 0.5f, 0.5f, scene, 0.5f + SIDE_WIDGET_OFFSET_X,
                    0.5f + SIDE_WIDGET_OFFSET_Y);
            Layouter.snapToPixel(widget);
        }

        // Time
        FontsSpecs fonts = builder.mFontsSpecs;
        BasicColorSet colors = builder.mColorSet;
        mFgColor = colors.getPrimaryColor();
        mAmbientFgColor = colors.getAmbientFgColor();
        // Labels start in the color of the current mode so the first frame matches before any
        // color animation runs.
        int activeColor = mInAmbientMode ? mAmbientFgColor : mFgColor;

        mTime = new Component(scene);
        addChild(mTime);

        mHoursDigits = new Label(scene);
        mHoursDigits.setTextTypeface(fonts.getPrimaryTypeface());
        mHoursDigits.setTextSize(fonts.getPrimaryFontSizePx());
        mHoursDigits.setTextColor(activeColor);
        mTime.addChild(mHoursDigits);

        mColon = new Label(scene);
        mColon.setTextTypeface(fonts.getPrimaryTypeface());
        mColon.setTextSize(fonts.getPrimaryFontSizePx());
        mColon.setTextColor(activeColor);
        mColon.setText(":");
        mTime.addChild(mColon);

        mMinutesDigits = new Label(scene);
        mMinutesDigits.setTextTypeface(fonts.getPrimaryTypeface());
        mMinutesDigits.setTextSize(fonts.getPrimaryFontSizePx());
        mMinutesDigits.setTextColor(activeColor);
        mTime.addChild(mMinutesDigits);

        // Lay out the labels relative to each other
        Layouter.placeY(mColon, 0.5f, mHoursDigits, 0.5f - COLON_OFFSET_Y);

        // mTime is sized to wrap its three labels before being positioned, so the placement uses
        // the real block height.
        Layouter.envelopDescendants(mTime);
        Layouter.placeY(mTime, 0.5f, scene, 0.5f - TIME_OFFSET_Y);

        // The card backdrop starts hidden; it is shown only while in ambient mode and a card is
        // present.
        mCardBackground = new NinePatchImage(scene, R.drawable.bg_card);
        mCardBackground.setVisible(false);
        addChild(mCardBackground);

        Layouter.place(mCardBackground, 0.5f, 1f, scene, 0.5f, 1f);
        Layouter.snapToPixel(mCardBackground);

        // The two background images always have complementary alpha: ambient mode shows the
        // ambient bitmap at 1 and hides the interactive one at 0.
        final float fgAlpha = mInAmbientMode ? 0 : 1;
        final float bgAlpha = mInAmbientMode ? 1 : 0;
        mBackgroundAmbient.setAlpha(bgAlpha);
        mBackground.setAlpha(fgAlpha);

        // Widgets get the initial mode with false as the second argument, while later mode changes
        // pass true; a widget counts as active only when the view is visible and not ambient.
        for (Widget widget : mWidgets.values()) {
            widget.onAmbientModeChanged(mInAmbientMode, false);
            widget.onActiveModeChanged(!mInAmbientMode & isVisible);
        }
        // Fills in the digits and centers the time before the first draw.
        updateTime();
    }

    @Override
    public void setState(Bundle conf) {
        // Only widgets present in mWidgets receive state; a null conf or a missing key gives that
        // widget null.
        for (Map.Entry<String, Widget> widget : mWidgets.entrySet()) {
            Bundle state = null;
            if (conf != null) {
                state = conf.getBundle(widget.getKey());
            }
            widget.getValue().setState(state);
        }
    }

    /**
     * Returns state for widgets
     */
    @Override
    public Bundle getState() {
        // Produces one nested bundle per configured widget under the same keys that setState
        // reads, so the result can be passed back to setState.
        Bundle state = new Bundle();
        for (Map.Entry<String, Widget> widget : mWidgets.entrySet()) {
            state.putBundle(widget.getKey(), widget.getValue().getState());
        }
        return state;
    }

    @Override
    public void clockworkChanged() {
        checkDestroyed();
        updateTime();
    }

    /**
     * The colon is the fixed reference: the hours' right edge is put on the colon's left edge and
     * the minutes' left edge on its right edge, then the whole block is rewrapped and centered, so
     * a width change such as "9" to "10" keeps the time centered.
     */
    private void updateTime() {
        mHoursDigits.setText(mClockwork.getHourAsString());
        Layouter.placeX(mHoursDigits, 1, mColon, 0);

        mMinutesDigits.setText(mClockwork.getMinuteAsString());
        Layouter.placeX(mMinutesDigits, 0, mColon, 1);

        Layouter.envelopDescendants(mTime);
        Layouter.placeX(mTime, 0.5f, this, 0.5f);
        Layouter.snapToPixel(mTime);
        getScene().invalidate();
    }

    @Override
    public void onCardChanged(boolean hasCard, Rect bounds) {
        checkDestroyed();
        mHasCard = hasCard;
        if (hasCard) {
            // The height gets one extra pixel, and the bottom-center of the backdrop is anchored
            // to the bottom-center of the scene, so it grows upward from the screen's bottom edge.
            mCardBackground.setSize(bounds.width(), bounds.height() + 1);
            Layouter.place(mCardBackground, 0.5f, 1f, getScene(), 0.5f, 1f);
            // A card arriving in interactive mode is sized and placed but stays hidden until
            // ambient mode is entered.
            mCardBackground.setVisible(mInAmbientMode);
        }
        else {
            mCardBackground.setVisible(false);
        }
        getScene().invalidate();
    }

    @Override
    public void onAmbientModeChanged(final boolean ambientMode) {
        Log.d(TAG, "onAmbientModeChanged - ambientmMode:" + ambientMode);
        checkDestroyed();

        // Uses the new mode, not mInAmbientMode, because the field is only updated further down.
        mCardBackground.setVisible(ambientMode && mHasCard);
        long duration = ambientMode ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;

        // Entering ambient animates the interactive background's alpha from 1 to 0 (and the
        // ambient one from 0 to 1); leaving runs the reverse.
        getScene().addTask(new FadeAnimation(ambientMode ? 1 : 0, ambientMode ? 0 : 1, duration));
        int toColor = ambientMode ? mAmbientFgColor : mFgColor;
        int fromColor = ambientMode ? mFgColor : mAmbientFgColor;
        getScene().addTask(new FadeColorAnimation(fromColor, toColor, duration));

        for (Widget widget : mWidgets.values()) {
            widget.onAmbientModeChanged(ambientMode, true);
        }
        // Stored after the widgets are notified so later onCardChanged calls show the card only in
        // ambient mode.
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
            throw new IllegalStateException(TAG
                    + " is destroyed. Additional calls to this class isn't possible.");
        }
    }

    @Override
    public void unregisterReceivers() {
        for (Widget widget : mWidgets.values()) {
            widget.unregisterListeners();
        }
    }

    private class FadeAnimation extends AlphaAnimation {
        public FadeAnimation(float fromAlpha, float toAlpha, long duration) {
            super(fromAlpha, toAlpha, duration);
        }

        /**
         * The interactive background takes the interpolated value and the ambient one its
         * complement, so their alphas always sum to 1; for example, with a linear evaluator and
         * fraction 0.25 going 1 to 0, they become 0.75 and 0.25.
         */
        @Override
        public void onUpdate(float fraction, float delta) {
            float progress = getEvaluator().evaluate(fraction, getFromAlpha(),
                    getToAlpha());
            float progressReverted = 1 - progress;
            mBackground.setAlpha(progress);
            mBackgroundAmbient.setAlpha(progressReverted);
        }
    }

    private class FadeColorAnimation extends ColorAnimation {
        private FadeColorAnimation(int fromColor, int toColor, long duration) {
            super(fromColor, toColor, duration);
        }

        @Override
        public void onUpdate(float fraction, float delta) {
            // The evaluator returns an Object that is cast to Integer, and all three labels get
            // the same color on every frame so the digits and colon never differ.
            Object color = getEvaluator().evaluate(fraction, getFromColor(),
                    getToColor());
            mHoursDigits.setTextColor((Integer) color);
            mColon.setTextColor((Integer) color);
            mMinutesDigits.setTextColor((Integer) color);
        }
    }
}
