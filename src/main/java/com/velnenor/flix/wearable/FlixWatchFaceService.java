package com.velnenor.flix.wearable;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.WatchFaceService;
import android.view.SurfaceHolder;

import com.velnenor.flix.backend.FlixBackend;
import com.velnenor.flix.components.Scene;

/**
 * Contains information and functionality for a Flix watch face service that runs a Scene inside a
 * {@link WatchFaceService}. Works like {@link com.velnenor.flix.backend.FlixWallpaperService}, but
 * the callbacks live on the {@link Engine}, which subclasses extend and return from
 * {@link #onCreateEngine()}.
 * <p/>
 * Please add the permission <code>android.permission.BIND_WALLPAPER</code> to the service and the
 * watch face category to its intent filter in your Android manifest file.
 */
public abstract class FlixWatchFaceService extends WatchFaceService {

    /**
     * Backend for one watch face engine. It owns its own Scene, sized and centred on the surface,
     * and draws it on the surface holder on the handler's thread; the dirty rectangle is ignored.
     */
    public class Engine extends WatchFaceService.Engine implements FlixBackend {
        private final Handler mHandler = new FlixHandler();
        private final Scene mScene = new Scene();
        private SurfaceHolder mSurfaceHolder;
        private boolean mSceneCreated;
        private boolean mDestroyed;

        public Engine() {
            mScene.setBackend(this);
            mScene.setContext(FlixWatchFaceService.this);
        }

        /**
         * Called once, on the first surface size, after the scene was sized and centred.
         */
        protected void onSceneCreated(Scene scene, int width, int height) {}

        /**
         * Called when the surface gets a new size after the scene was created.
         */
        protected void onSceneChanged(Scene scene, int prevWidth, int prevHeight,
                int width, int height) {}

        /**
         * @return true once {@link #onDestroy()} has run
         */
        public boolean isDestroyed() {
            return mDestroyed;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mSurfaceHolder = holder;
            onSizeChanged(width, height);
            invalidate(mScene);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // Starts drawing again when the face becomes visible; while hidden a pending
                // redraw is dropped.
                mHandler.sendEmptyMessage(FlixHandler.MSG_INVALIDATE);
            } else {
                mHandler.removeMessages(FlixHandler.MSG_INVALIDATE);
            }
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            // Only draw when the surface is valid.
            if (holder != null && holder.getSurface().isValid()) {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    try {
                        mScene.draw(canvas);
                    } finally {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

        @Override
        public void onDestroy() {
            // A queued redraw is removed before the scene is destroyed so the handler never draws
            // a destroyed scene.
            mDestroyed = true;
            mHandler.removeMessages(FlixHandler.MSG_INVALIDATE);
            mScene.destroy();
            super.onDestroy();
        }

        private void onSizeChanged(int w, int h) {
            int prevWidth = (int) mScene.getWidth();
            int prevHeight = (int) mScene.getHeight();
            mScene.setSize(w, h);
            // The scene is centred on the surface.
            mScene.setPosition((int) (w * 0.5f), (int) (h * 0.5f));
            if (!mSceneCreated) {
                mSceneCreated = true;
                onSceneCreated(mScene, w, h);
                mScene.dispatchSceneCreated(w, h);
            } else if (prevWidth != w || prevHeight != h) {
                onSceneChanged(mScene, prevWidth, prevHeight, w, h);
                mScene.dispatchSceneSizeChanged(prevWidth, prevHeight, w, h);
            }
        }

        @Override
        public void invalidate(Scene scene) {
            // Repeated invalidations before a draw collapse into one queued message.
            if (!mDestroyed && !mHandler.hasMessages(FlixHandler.MSG_INVALIDATE)) {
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
            return mHandler.hasMessages(FlixHandler.MSG_INVALIDATE);
        }

        @Override
        public void post(Scene scene, Runnable runnable) {
            mHandler.post(runnable);
        }

        private class FlixHandler extends Handler {
            private static final int MSG_INVALIDATE = 1;

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_INVALIDATE) {
                    onSurfaceRedrawNeeded(mSurfaceHolder);
                }
            }
        }
    }
}
