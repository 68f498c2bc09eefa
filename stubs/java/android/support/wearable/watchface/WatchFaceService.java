/* Stand-in for the wearable support library's WatchFaceService: a wallpaper service whose engine
 * keeps its own visible, ambient and destroyed state. The watch's face host is not on this
 * machine, so a test or the start command drives an engine through its host* methods. */
package android.support.wearable.watchface;

import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;

/**
 * Base service of a watch face; {@link #onCreateEngine()} returns its {@link Engine}.
 */
public abstract class WatchFaceService extends WallpaperService {

    @Override
    public abstract Engine onCreateEngine();

    /**
     * Engine of a watch face. The host-side methods set the state first and then run the
     * callback, so a callback already reads the new state through {@link #isVisible()},
     * {@link #isInAmbientMode()} and {@link #isDestroyed()}.
     */
    public class Engine extends WallpaperService.Engine {

        private boolean mVisible;

        private boolean mInAmbientMode;

        private boolean mDestroyed;

        private WatchFaceStyle mWatchFaceStyle;

        public Engine() {
            super();
        }

        /**
         * Called once a minute by the host.
         */
        public void onTimeTick() {
        }

        /**
         * Called by the host when the watch enters or leaves ambient mode.
         */
        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        /**
         * Called by the host with the bounds of the peek card; null or an empty rect means no card.
         */
        public void onPeekCardPositionUpdate(Rect rect) {
        }

        /**
         * Keeps the style the face asks for; the last one set wins.
         */
        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            // Unlike the real library, nothing is sent to the face host.
            mWatchFaceStyle = watchFaceStyle;
        }

        /**
         * @return the style last set, or null.
         */
        public WatchFaceStyle getWatchFaceStyle() {
            return mWatchFaceStyle;
        }

        @Override
        public boolean isVisible() {
            return mVisible;
        }

        @Override
        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        public boolean isDestroyed() {
            return mDestroyed;
        }

        /**
         * Host side: shows or hides the face.
         */
        public void hostSetVisible(boolean visible) {
            // No host* method exists in the real library, where the system sets visibility and
            // ambient mode.
            mVisible = visible;
            onVisibilityChanged(visible);
        }

        /**
         * Host side: puts the watch into or out of ambient mode.
         */
        public void hostSetAmbientMode(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
            onAmbientModeChanged(inAmbientMode);
        }

        /**
         * Host side: the minute tick.
         */
        public void hostTimeTick() {
            onTimeTick();
        }

        /**
         * Host side: moves the peek card; null removes it.
         */
        public void hostSetPeekCardPosition(Rect rect) {
            onPeekCardPositionUpdate(rect);
        }

        /**
         * Host side: tears the engine down.
         */
        public void hostDestroy() {
            mDestroyed = true;
            onDestroy();
        }
    }
}
