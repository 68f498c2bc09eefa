package com.velnenor.flix.backend;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.velnenor.flix.components.Scene;

/**
 * Contains information and functionality for Flix wallpaper service
 * that runs a Scene inside a WallpaperService.
 * This class must be subclassed in order to allow the user to implement his
 * WallpaperService.
 * <p/>
 * Consider using <code>android:hardwareAccelerated="true"</code> on supported devices.
 * <p/>
 * Please add following permission to your Android manifest file.
 * <code>android.permission.BIND_WALLPAPER</code>
 * <p/>
 * Please add the following lines to your Android manifest file:<br/>
 * <tt>
 * <pre>
 * &lt;manifest ...&gt;
 *     &lt;service
 *          android:name=".YourWallpaperService"
 *          android:label="@string/service_name" &gt;
 *     &lt;intent-filter&gt;
 *     &lt;action android:name="android.service.wallpaper.WallpaperService" /&gt;
 *     &lt;/intent-filter&gt;
 *         &lt;meta-data android:name="android.service.wallpaper"
 *              android:resource="@xml/yourwallpaper" /&gt;
 *     &lt;/service&gt;
 * &lt;/manifest&gt;
 * </pre>
 * </tt>
 */
public abstract class FlixWallpaperService extends WallpaperService {
    /**
     * Each engine returned here owns its own Scene and handler, so several wallpaper instances,
     * such as a preview and the live one, never share scene state.
     */
    @Override
    public Engine onCreateEngine() {
        return new FlixEngine();
    }

    protected void onSceneCreated(Scene scene, int width, int height) {}

    protected void onSceneSizeChanged(Scene scene, int prevWidth, int prevHeight,
            int width, int height) {}

    /**
     * Backend for one wallpaper engine. All drawing goes through the surface holder on the
     * handler's thread, and the dirty rectangle is ignored.
     */
    protected class FlixEngine
            extends Engine
            implements FlixBackend {
        private final Handler mHandler = new FlixHandler();
        private final Scene mScene = new Scene();
        private boolean mSceneCreated;

        public FlixEngine() {
            mScene.setBackend(this);
            mScene.setContext(FlixWallpaperService.this);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            // The scene width comes from the desired minimum wallpaper width rather than the
            // surface width, so the scene can be wider than the screen. The height always follows
            // the surface frame.
            onSizeChanged(getWallpaperDesiredMinimumWidth(), holder.getSurfaceFrame().height());
        }

        @Override
        public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
            onSizeChanged(desiredWidth, getSurfaceHolder().getSurfaceFrame().height());
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
           onSizeChanged(getWallpaperDesiredMinimumWidth(), height);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                // Starts drawing again when the wallpaper becomes visible. While hidden, a pending
                // redraw is dropped so nothing is drawn off screen.
                mHandler.sendEmptyMessage(FlixHandler.MSG_INVALIDATE);
            } else {
                mHandler.removeMessages(FlixHandler.MSG_INVALIDATE);
            }
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            // Only draw when the surface is valid.
            if (holder.getSurface().isValid()) {
                // The canvas must be unlocked and posted even if drawing throws, or the surface
                // stays locked and later redraws cannot lock it.
                Canvas canvas = holder.lockCanvas();
                try {
                    mScene.draw(canvas);
                } finally {
                    //Make sure that we unlock the canvas.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        @Override
        public void onDestroy() {
            // A queued redraw is removed before the scene is destroyed so the handler never draws
            // a destroyed scene.
            mHandler.removeMessages(FlixHandler.MSG_INVALIDATE);
            mScene.destroy();
        }

        /**
         * @return the scene for this view
         */
        protected Scene getScene() {
            return mScene;
        }

        /**
         * @return the handler associated with this view
         */
        protected Handler getHandler() {
            return mHandler;
        }

        /**
         * Called when the view changes its size.
         *
         * @param w the new width
         * @param h the new height
         */
        protected void onSizeChanged(int w, int h) {
            // The previous size is read before setSize so that listeners receive both the old and
            // the new dimensions.
            int prevWidth  = (int) mScene.getWidth();
            int prevHeight = (int) mScene.getHeight();
            mScene.setSize(w, h);
            // The scene is positioned at the centre of the surface. For example, 1440 by 1280
            // gives a position of 720, 640.
            mScene.setPosition((int) (w * 0.5f), (int) (h * 0.5f));
            // The first size report counts as scene creation. Later reports dispatch a size change
            // only when a dimension actually differs, because onSurfaceChanged and
            // onDesiredSizeChanged can report the same size again.
            if (!mSceneCreated) {
                mSceneCreated = true;
                onSceneCreated(mScene, w, h);
                mScene.dispatchSceneCreated(w, h);
            } else if (prevWidth != w || prevHeight != h) {
                FlixWallpaperService.this.onSceneSizeChanged(mScene, prevWidth, prevHeight, w, h);
                mScene.dispatchSceneSizeChanged(prevWidth, prevHeight, w, h);
            }
        }

        @Override
        public void invalidate(Scene scene) {
            // Repeated invalidations before a draw collapse into a single queued message, so at
            // most one redraw is pending at a time.
            if (!mHandler.hasMessages(FlixHandler.MSG_INVALIDATE)) {
                mHandler.sendEmptyMessage(FlixHandler.MSG_INVALIDATE);
            }
        }

        @Override
        public void invalidate(Scene scene, int left, int top, int right, int bottom) {
            // here we don't use the dirty rectangle
            invalidate(scene);
        }

        @Override
        public boolean needsInvalidate(Scene scene) {
            // TODO Not implemented
            return false;
        }

        @Override
        public void post(Scene scene, Runnable runnable) {
            // The scene argument is ignored. The runnable runs on this engine's handler thread,
            // the same thread that performs redraws.
            mHandler.post(runnable);
        }

        private class FlixHandler extends Handler {
            /**
             * The handler binds to the looper of the thread that creates the engine.
             */
            public FlixHandler() {
                super();
            }

            private static final int MSG_INVALIDATE = 1;

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_INVALIDATE) {
                    // Force draw
                    onSurfaceRedrawNeeded(getSurfaceHolder());
                }
            }
        }
    }

}
