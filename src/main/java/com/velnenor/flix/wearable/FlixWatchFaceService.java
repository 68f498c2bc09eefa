package com.velnenor.flix.wearable;

import android.graphics.Canvas;
import android.support.wearable.watchface.WatchFaceService;
import android.view.Choreographer;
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
     * and draws it on the surface holder in step with the next frame; the dirty rectangle is
     * ignored.
     */
    public class Engine extends WatchFaceService.Engine implements FlixBackend {
        private final Scene mScene = new Scene();
        private SurfaceHolder mSurfaceHolder;
        private boolean mSceneCreated;
        private boolean mDestroyed;
        private boolean mDrawPending;

        /**
         * Draws on the next frame, as a view does once invalidated; invalidations before it
         * collapse into this one draw, and one made while drawing (a running animation) waits for
         * the frame after.
         */
        private final Choreographer.FrameCallback mDrawFrame = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                // Cleared before drawing, so an invalidate made during the draw posts the
                // following frame.
                mDrawPending = false;
                onSurfaceRedrawNeeded(mSurfaceHolder);
            }
        };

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
            // Kept for the frame callback, which draws on the last holder given here.
            mSurfaceHolder = holder;
            // Sized before the invalidate, so the queued draw already sees the new size.
            onSizeChanged(width, height);
            invalidate(mScene);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // Starts drawing again when the face becomes visible; while hidden a pending
                // redraw is dropped.
                invalidate(mScene);
            } else {
                Choreographer.getInstance().removeFrameCallback(mDrawFrame);
                // Cleared so the next invalidate posts a frame again and needsInvalidate reports
                // true.
                mDrawPending = false;
            }
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            // Only draw when the surface is valid.
            if (holder != null && holder.getSurface().isValid()) {
                // lockCanvas can return null; that frame is then skipped. The finally posts the
                // canvas even if the draw throws.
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
            // A queued redraw is removed before the scene is destroyed so no frame draws a
            // destroyed scene.
            mDestroyed = true;
            Choreographer.getInstance().removeFrameCallback(mDrawFrame);
            mScene.destroy();
            super.onDestroy();
        }

        private void onSizeChanged(int w, int h) {
            // Read before setSize to report the previous size; on the first call these are the
            // scene's initial size, cast down to int.
            int prevWidth = (int) mScene.getWidth();
            int prevHeight = (int) mScene.getHeight();
            mScene.setSize(w, h);
            // The scene is centred on the surface.
            mScene.setPosition((int) (w * 0.5f), (int) (h * 0.5f));
            // The first size always creates the scene; later calls with an unchanged size dispatch
            // nothing.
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
            // No frame is posted after onDestroy, and at most one is queued at a time.
            if (!mDestroyed && !mDrawPending) {
                mDrawPending = true;
                Choreographer.getInstance().postFrameCallback(mDrawFrame);
            }
        }

        @Override
        public void invalidate(Scene scene, int left, int top, int right, int bottom) {
            // here we don't use the dirty rectangle
            invalidate(scene);
        }

        @Override
        public boolean needsInvalidate(Scene scene) {
            // Only when no draw is pending, e.g. after one was dropped while hidden.
            return !mDrawPending;
        }

        @Override
        public void post(Scene scene, final Runnable runnable) {
            // Runs in step with the next frame, as SceneView does, so a running animation updates
            // the scene once a frame instead of spinning the thread.
            Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    runnable.run();
                }
            });
        }
    }
}
