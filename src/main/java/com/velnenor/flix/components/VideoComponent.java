/*
 * Plays a raw video resource into a TextureView that is wrapped as a scene component. Preparation
 * creates the MediaPlayer and registers a surface listener. Playback begins in videoStart, which
 * is reached either from start or from the surface becoming available, each time through the
 * shared mReadyForStart flags. Size reports from the player can resize the component, either to
 * the video's own pixels or scaled to fit a box. Each stage is forwarded to the registered
 * Listener objects. Removal from the scene detaches both callbacks, releases the player and
 * disposes of the component.
 */
package com.velnenor.flix.components;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.flix.util.SharedBoolean;

import java.util.ArrayList;
import java.util.List;

public class VideoComponent extends ViewWrapper {
    /**
     * Raw resource id that prepare creates the MediaPlayer from.
     */
    protected final int mRawResId;
    protected MediaPlayer mMediaPlayer;
    /**
     * Raised at the start of prepare, under this object's lock; ensurePrepared calls prepare only
     * while this is false.
     */
    protected boolean mPrepared;
    /**
     * Holds two named flags, one for the surface being available and one for start having been
     * called. videoStart runs from whichever of the two paths gets true back from set.
     */
    protected SharedBoolean mReadyForStart;
    protected List<Listener> mListeners;
    protected VideoSizeListener mVideoSizeListener;
    protected boolean mAutoSizeToVideo;
    /**
     * Target box for fit mode; when both dimensions are zero, fit mode is off.
     */
    protected float mAutoSizeToFitWidth;
    protected float mAutoSizeToFitHeight;
    protected boolean mAutoSizeToFitOverflow;

    public VideoComponent(Scene scene, int rawResId) {
        super(scene, new TextureView(scene.getContext()));
        mRawResId = rawResId;
        init();
    }

    public VideoComponent(Scene scene, int rawResId, float width, float height) {
        super(scene, new TextureView(scene.getContext()), width, height);
        mRawResId = rawResId;
        init();
    }

    private void init() {
        mVideoSizeListener = new VideoSizeListener();
        mReadyForStart = new SharedBoolean(1);
        mReadyForStart.set("SurfaceTextureAvailable", false);
        mReadyForStart.set("UserStarted", false);
        setAutoUpdateViewVisibility(false);
    }

    /**
     * Video-size mode and fit mode exclude each other, since each setter clears the other's
     * fields. Either one takes effect on the player's next size report.
     */
    public void setAutoSizeToVideo(boolean sizeToVideo) {
        mAutoSizeToVideo = sizeToVideo;
        mAutoSizeToFitWidth = 0;
        mAutoSizeToFitHeight = 0;
    }

    /**
     * With overflow, the larger of the two scales is used, so the video covers the box and may
     * spill past it on one axis. Without overflow, the smaller scale keeps the video inside the
     * box.
     */
    public void setAutoSizeToFit(float width, float height, boolean overflow) {
        mAutoSizeToVideo = false;
        mAutoSizeToFitWidth = width;
        mAutoSizeToFitHeight = height;
        mAutoSizeToFitOverflow = overflow;
    }

    /**
     * The other dimension stays at zero and overflow is on, so max picks the scale of the nonzero
     * axis: with a width of 400 and an 800x400 video, the scales are 0.5 and 0, giving 400x200.
     */
    public void setAutoSizeToFitWidth(float width) {
        setAutoSizeToFit(width, 0, true);
    }

    public void setAutoSizeToFitHeight(float height) {
        setAutoSizeToFit(0, height, true);
    }

    public void setLooping(boolean loop) {
        // Prepares first so the player exists; if creating it failed, looping is simply not set.
        ensurePrepared();
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(loop);
        }
    }

    /**
     * Start video playback when resources are ready.<br/>
     * Should only be called once, use {@link MediaPlayer#pause()} for pausing and {@link MediaPlayer#start()} for
     * resuming thereafter.
     */
    public void start() {
        ensurePrepared();
        // Records the caller's request; playback starts here only if set returns true, and is
        // otherwise left to the surface callback.
        if (mReadyForStart.set("UserStarted", true)) {
            videoStart();
        }
    }

    public void prepare() {
        synchronized (this) {
            mPrepared = true;
        }
        // MediaPlayer.create returns null when the resource cannot be opened or prepared, which is
        // why every later use checks mMediaPlayer for null.
        mMediaPlayer = MediaPlayer.create(getScene().getContext(), mRawResId);
        if (mMediaPlayer != null) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeListener);
        }
        TextureView view = (TextureView)getView();
        VideoSurfaceTextureListener surfaceListener = new VideoSurfaceTextureListener();
        view.setSurfaceTextureListener(surfaceListener);
        // A TextureView whose surface already exists does not report it to a listener set
        // afterwards, so the available path is run directly here.
        if (view.isAvailable()) {
            surfaceListener.onSurfaceTextureAvailable(view.getSurfaceTexture(), view.getWidth(), view.getHeight());
        }
    }

    private void ensurePrepared() {
        // Holds the lock across prepare, so two threads cannot both see mPrepared as false; the
        // synchronized block inside prepare re-enters the same lock.
        synchronized (this) {
            if (!mPrepared) {
                prepare();
            }
        }
    }

    private void videoAvailable() {
        final int nbrListeners = mListeners != null ? mListeners.size() : 0;
        for (int i = 0; i < nbrListeners; ++i) {
            mListeners.get(i).onVideoAvailable(this);
        }
    }

    private void videoStart() {
        // Listeners are told the video started even when the player is null.
        synchronized (this) {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
            int nbrListeners = mListeners != null ? mListeners.size() : 0;
            for (int i = 0; i < nbrListeners; ++i) {
                mListeners.get(i).onVideoStarted(this);
            }
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public void addListener(Listener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<Listener>(2);
        }
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void onRemovedFromScene(Scene scene) {
        super.onRemovedFromScene(scene);
        TextureView view = (TextureView)getView();
        view.setSurfaceTextureListener(null);
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnVideoSizeChangedListener(null);
            mMediaPlayer.release();
        }
        dispose();
    }

    protected class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Video-size mode is checked first; the listener loop at the end runs in every case.
            if (mAutoSizeToVideo) {
                setSize(width, height);
            } else if (mAutoSizeToFitWidth > 0 || mAutoSizeToFitHeight > 0) {
                // Example with a 400x300 box and an 800x400 video: the x scale is 0.5 and the y
                // scale is 0.75. Without overflow, min gives 400x200; with overflow, max gives
                // 600x300.
                float xScaling = mAutoSizeToFitWidth / width;
                float yScaling = mAutoSizeToFitHeight / height;
                float scaling = mAutoSizeToFitOverflow ? Math.max(xScaling, yScaling) : Math.min(
                    xScaling,
                    yScaling);
                // A zero video dimension makes a scale infinite (400 / 0) or NaN (0 / 0). In that
                // case the size is left as it was, but listeners are still notified.
                if (!Float.isInfinite(scaling) && !Float.isNaN(scaling)) {
                    setSize(width * scaling, height * scaling);
                }
            }
            final int nbrListeners = mListeners != null ? mListeners.size() : 0;
            for (int i = 0; i < nbrListeners; ++i) {
                mListeners.get(i).onVideoSizeChanged(VideoComponent.this, width, height);
            }
        }
    }

    protected class VideoSurfaceTextureListener implements TextureView.SurfaceTextureListener {
        private Surface mSurface;

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The Surface is kept so it can be released when the texture is destroyed.
            mSurface = new Surface(surface);
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            // Listeners get onVideoAvailable before any onVideoStarted that this same call may
            // trigger.
            videoAvailable();
            if (mReadyForStart.set("SurfaceTextureAvailable", true)) {
                videoStart();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (mMediaPlayer != null) {
                // Pauses the player and detaches it, because its output surface is about to go
                // away.
                mMediaPlayer.pause();
                mMediaPlayer.setSurface(null);
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            int nbrListeners = mListeners != null ? mListeners.size() : 0;
            for (int i = 0; i < nbrListeners; ++i) {
                mListeners.get(i).onVideoUnavailable(VideoComponent.this);
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    public interface Listener {
        void onVideoSizeChanged(VideoComponent video, int width, int height);
        void onVideoAvailable(VideoComponent video);
        void onVideoStarted(VideoComponent video);
        void onVideoUnavailable(VideoComponent video);

        /**
         * No-op implementations, so a listener can extend this and override only the callbacks it
         * needs.
         */
        abstract class Adapter implements Listener {
            @Override
            public void onVideoSizeChanged(VideoComponent video, int width, int height) {
            }

            @Override
            public void onVideoAvailable(VideoComponent video) {
            }

            @Override
            public void onVideoStarted(VideoComponent video) {
            }

            @Override
            public void onVideoUnavailable(VideoComponent video) {
            }
        }
    }
}
