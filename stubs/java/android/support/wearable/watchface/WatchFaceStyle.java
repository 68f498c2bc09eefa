/* Stand-in for the wearable support library's WatchFaceStyle: the look a watch face asks the
 * watch's face host for (peek card, status bar, hotword indicator). It only holds the values. */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.ComponentName;

/**
 * Immutable set of style values, made by a {@link Builder}.
 */
public class WatchFaceStyle {

    public static final int AMBIENT_PEEK_MODE_VISIBLE = 0;

    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;

    /**
     * The two card peek modes: a card peeks as far as its content needs, or only a short strip.
     */
    public static final int CARD_PEEK_MODE_VARIABLE = 0;

    public static final int PEEK_MODE_SHORT = 1;

    public static final int PEEK_OPACITY_MODE_TRANSLUCENT = 1;

    /**
     * View protection flags, OR-ed together.
     */
    public static final int PROTECT_STATUS_BAR = 1;

    public static final int PROTECT_HOTWORD_INDICATOR = 2;

    private final ComponentName mComponent;
    private final int mAmbientPeekMode;
    private final int mBackgroundVisibility;
    private final int mCardPeekMode;
    private final int mHotwordIndicatorGravity;
    private final int mPeekOpacityMode;
    private final boolean mShowSystemUiTime;
    private final int mStatusBarGravity;
    private final int mViewProtectionMode;

    private WatchFaceStyle(Builder builder) {
        mComponent = builder.mComponent;
        mAmbientPeekMode = builder.mAmbientPeekMode;
        mBackgroundVisibility = builder.mBackgroundVisibility;
        mCardPeekMode = builder.mCardPeekMode;
        mHotwordIndicatorGravity = builder.mHotwordIndicatorGravity;
        mPeekOpacityMode = builder.mPeekOpacityMode;
        mShowSystemUiTime = builder.mShowSystemUiTime;
        mStatusBarGravity = builder.mStatusBarGravity;
        mViewProtectionMode = builder.mViewProtectionMode;
    }

    /**
     * Builds a style for the given watch face service.
     */
    public static class Builder {
        private final ComponentName mComponent;
        private int mAmbientPeekMode;
        private int mBackgroundVisibility;
        private int mCardPeekMode;
        private int mHotwordIndicatorGravity;
        private int mPeekOpacityMode;
        private boolean mShowSystemUiTime;
        private int mStatusBarGravity;
        private int mViewProtectionMode;

        public Builder(Service service) {
            mComponent = new ComponentName(service, service.getClass());
        }

        public Builder setAmbientPeekMode(int ambientPeekMode) {
            mAmbientPeekMode = ambientPeekMode;
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility) {
            mBackgroundVisibility = backgroundVisibility;
            return this;
        }

        public Builder setCardPeekMode(int cardPeekMode) {
            mCardPeekMode = cardPeekMode;
            return this;
        }

        public Builder setHotwordIndicatorGravity(int gravity) {
            mHotwordIndicatorGravity = gravity;
            return this;
        }

        public Builder setPeekOpacityMode(int peekOpacityMode) {
            mPeekOpacityMode = peekOpacityMode;
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            mShowSystemUiTime = showSystemUiTime;
            return this;
        }

        public Builder setStatusBarGravity(int gravity) {
            mStatusBarGravity = gravity;
            return this;
        }

        public Builder setViewProtectionMode(int viewProtectionMode) {
            mViewProtectionMode = viewProtectionMode;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
