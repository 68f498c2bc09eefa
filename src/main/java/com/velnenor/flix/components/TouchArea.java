package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

public class TouchArea extends Component implements Touchable {

    public static final int TOUCH_RELEASE = 0;
    public static final int TOUCH_PRESS = 1;
    public static final int TOUCH_DRAG = 2;
    public static final int TOUCH_DRAG_WITHIN_TOUCH_SLOP = 3;
    public static final int TOUCH_LONG_PRESS = 4;
    public static final int TOUCH_EXIT = 5;
    public static final int TOUCH_ENTER = 6;
    public static final int CANCEL = 15;
    public static final int HOVER_EXIT = 16;
    public static final int HOVER_ENTER = 17;
    public static final int HOVER_DRAG = 18;

    public static final int DEFAULT_LONG_PRESS_DELAY = -1;
    public static final int DEFAULT_TOUCH_SLOP = -1;

    protected boolean mTouchEnabled;
    protected boolean mTouchingInside;
    protected boolean mHoveringInside;
    protected boolean mHandlingEvents;
    protected boolean mLongPressEnabled;
    protected boolean mLongPressing;
    protected boolean mTrackTouchFromOutside;
    protected boolean mTrackDragging;
    protected boolean mWithinTouchSlop;
    protected int mTouchSlopSq;
    protected float mPressedX;
    protected float mPressedY;
    protected float mCurrentX;
    protected float mCurrentY;
    protected float mPreviousX;
    protected float mPreviousY;
    protected float mPadLeft;
    protected float mPadTop;
    protected float mPadRight;
    protected float mPadBottom;
    protected long mLongPressDelay;
    protected float[] mLocalLatest;
    protected float[] mTempFloats;
    protected ArrayList<Listener> mTouchAreaListeners;
    protected LongPressRunnable mLongPressRunnable;

    public TouchArea(Scene scene) {
        super(scene);
        init(scene);
    }

    public TouchArea(Scene scene, float width, float height) {
        super(scene);
        setSize(width, height);
        init(scene);
    }

    private void init(Scene scene) {
        mLocalLatest = new float[2];

        setTouchEnabled(true);
        setTouchSlop(DEFAULT_TOUCH_SLOP);
        setLongPressDelay(DEFAULT_LONG_PRESS_DELAY);
        setKeepUpdatedTransformMatrix(true);
        prepareForDrawing();
    }

    /**
     * Used to disable and enable touch detection for this object while not removing it from the component tree.
     * @param touchEnabled true to enable, false to disable, default is true.
     */
    public final void setTouchEnabled(boolean touchEnabled) {
        mTouchEnabled = touchEnabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    /**
     * Sets the touch area padding around the interior.
     * @param touchAreaPadding The pixels to extend outside the bounds.
     */
    public final void setTouchPadding(float touchAreaPadding) {
        setTouchPadding(touchAreaPadding, touchAreaPadding, touchAreaPadding, touchAreaPadding);
    }

    /**
     * Sets the touch area padding around the interior.
     * Default padding is 0.
     * @param left The number of pixels to extend to the left, outside the component's bounds.
     * @param top The number of pixels to extend upwards, outside the component's bounds.
     * @param right The number of pixels to extend to the right, outside the component's bounds.
     * @param bottom The number of pixels to extend downwards, outside the component's bounds.
     */
    public final void setTouchPadding(float left, float top, float right, float bottom) {
        mPadLeft = left;
        mPadTop = top;
        mPadRight = right;
        mPadBottom = bottom;
    }

    /**
     * Sets the maximum distance in pixels that a gesture may travel before no longer counting as within touch slop.
     * Default maximum touch travel is ViewConfiguration.getScaledTouchSlop().
     * @param touchSlop DEFAULT_TOUCH_SLOP means taken from the configuration; other negative values mean 0.
     */
    public final void setTouchSlop(int touchSlop) {
        if (touchSlop == DEFAULT_TOUCH_SLOP && mScene != null && mScene.getContext() != null) {
            touchSlop = ViewConfiguration.get(mScene.getContext()).getScaledTouchSlop();
        }
        mTouchSlopSq = touchSlop < 0 ? 0 : touchSlop * touchSlop;
    }

    public final void setLongPressEnabled(boolean enabled) {
        if (enabled != mLongPressEnabled) {
            if (!enabled) {
                cancelLongPress();
            }
            mLongPressEnabled = enabled;
            mLongPressRunnable = enabled ? new LongPressRunnable() : null;
        }
    }

    public final void setLongPressDelay(long ms) {
        mLongPressDelay = ms;
    }

    public final void setTrackTouchFromOutside(boolean enable) {
        mTrackTouchFromOutside = enable;
    }

    /**
     * If this is true, TOUCH_ENTER and TOUCH_EXIT events will be sent when moving in and out 
     * from the touch area during a gesture. These events will be dispatched with argument 
     * touchingInside = true, with onTouch implementations in listeners and stored internally in the touch area.
     * @param enable Default is false.
     */
    public final void setTrackTouchDragging(boolean enable) {
        mTrackDragging = enable;
    }

    public boolean isTouched() {
        return mTouchingInside;
    }

    public boolean isHovered() {
        return mHoveringInside;
    }

    /**
     * @return true while the most recent touch gesture has not traveled more than the touch slop threshold.
     */
    public boolean isWithinTouchSlop() {
        return mWithinTouchSlop;
    }

    public int getTouchSlop() {
        return (int) Math.round(Math.sqrt(mTouchSlopSq));
    }

    /**
     * @return the total horizontal distance from when the latest gesture's primary pointer was pressed to where it currently is.
     */
    public float getTouchDistanceX() {
        return mCurrentX - mPressedX;
    }

    /**
     * @return the total vertical distance from when the latest gesture's primary pointer was pressed to where it currently is.
     */
    public float getTouchDistanceY() {
        return mCurrentY - mPressedY;
    }

    /**
     * @return the horizontal distance in pixels that the primary pointer traveled during the latest gesture event.
     */
    public float getTouchDeltaX() {
        return mCurrentX - mPreviousX;
    }

    /**
     * @return the vertical distance in pixels that the primary pointer traveled during the latest gesture event.
     */
    public float getTouchDeltaY() {
        return mCurrentY - mPreviousY;
    }

    public float getTouchX() {
        return mCurrentX;
    }

    public float getTouchY() {
        return mCurrentY;
    }

    /**
     * Aborts the ongoing gesture and behaves as if the touch ended.
     * It does not enforce the ending of reported events to listeners, but will not deliver future events for this gesture.
     */
    public void abortTouchGesture() {
        cancelLongPress();
        mHandlingEvents = false;
        mTouchingInside = false;
    }

    /**
     * Adds a touch listener to receive callbacks when this object has been touched. Multiple listeners can be added.
     */
    public void addTouchAreaListener(Listener listener) {
        if (mTouchAreaListeners == null) {
            mTouchAreaListeners = new ArrayList<>(2);
        }
        mTouchAreaListeners.add(listener);
    }

    /**
     * Removes the specified touch listener to no longer receive callbacks when this object is touched.
     */
    public void removeTouchAreaListener(Listener listener) {
        if (mTouchAreaListeners != null) {
            mTouchAreaListeners.remove(listener);
        }
    }

    /**
     * Removes all attached touch listeners.
     */
    public void clearTouchAreaListeners() {
        if (mTouchAreaListeners != null) {
            mTouchAreaListeners.clear();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mTouchEnabled) {
            return false;
        }

        boolean handled = false;
        int action = e.getActionMasked();

        if (mHandlingEvents || action == MotionEvent.ACTION_DOWN) {
            final float x = e.getX();
            final float y = e.getY();

            mPreviousX = mCurrentX;
            mPreviousY = mCurrentY;
            mCurrentX = x;
            mCurrentY = y;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (mTrackTouchFromOutside) {
                        // The half-pixel offset is applied to both hit tests here and in
                        // ACTION_MOVE, but not in onHoverEvent. alwaysRun keeps local coordinates
                        // updated for presses that start outside.
                        mTouchingInside = transformToLocalCoordinates(x + 0.5f, y + 0.5f, true, mLocalLatest);
                        mHandlingEvents = true;
                    } else {
                        mTouchingInside = transformToLocalCoordinates(x + 0.5f, y + 0.5f, false, mLocalLatest);
                        // Without outside tracking, a press outside the area ignores the whole
                        // gesture, because later events pass the check above only while
                        // mHandlingEvents is set.
                        mHandlingEvents = mTouchingInside;
                    }
                    if (mHandlingEvents) {
                        mPressedX = x;
                        mPressedY = y;
                        // Resetting the previous position makes the first delta of a new gesture
                        // zero instead of a jump from the last gesture.
                        mPreviousX = x;
                        mPreviousY = y;
                        mWithinTouchSlop = true;

                        if (mLongPressEnabled) {
                            mLongPressing = true;
                            // DEFAULT_LONG_PRESS_DELAY (-1) means the system long-press timeout;
                            // any other value, including 0, is used as given.
                            long delay = mLongPressDelay != DEFAULT_LONG_PRESS_DELAY ? 
                                    mLongPressDelay : ViewConfiguration.getLongPressTimeout();
                            Handler h = getScene().getHandler();
                            if (h != null) {
                                h.postDelayed(mLongPressRunnable, delay);
                            }
                        }
                        handled = notifyTouch(TOUCH_PRESS, mTouchingInside, e);
                    }
                    break;
            
                case MotionEvent.ACTION_MOVE:
                    if (mWithinTouchSlop) {
                        float dx = x - mPressedX;
                        float dy = y - mPressedY;
                        // Squared distances avoid a sqrt. For example, with a slop of 8 the square
                        // is 64, so a move of dx=6, dy=6 (72) leaves the slop.
                        if (dx * dx + dy * dy > mTouchSlopSq) {
                            cancelLongPress();
                            mWithinTouchSlop = false;
                        }
                    }
                    // Enter and exit are always reported with touchingInside true and no
                    // MotionEvent. The drag event that follows carries the updated state.
                    if (mTrackDragging) {
                        boolean inside = transformToLocalCoordinates(x + 0.5f, y + 0.5f, true, mLocalLatest);
                        if (!mTouchingInside) {
                            if (inside) {
                                mTouchingInside = true;
                                notifyTouch(TOUCH_ENTER, true, null);
                            }
                        } else if (!inside) {
                            mTouchingInside = false;
                            notifyTouch(TOUCH_EXIT, true, null);
                        }
                    }
                    // The drag is reported on every move, even outside the area, as long as the
                    // gesture is being handled.
                    handled = notifyTouch(mWithinTouchSlop ? TOUCH_DRAG_WITHIN_TOUCH_SLOP : TOUCH_DRAG, mTouchingInside, e);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    cancelLongPress();
                    // The inside state is captured first so the release reports where the touch
                    // ended, while isTouched() already reads false during the callbacks.
                    boolean touchingInside = mTouchingInside;
                    mTouchingInside = false;
                    handled = notifyTouch(action == MotionEvent.ACTION_CANCEL ? CANCEL : TOUCH_RELEASE, 
                            touchingInside, e);
                    // This is cleared after notifying, so listeners still run inside the gesture.
                    // Later events are then ignored until the next ACTION_DOWN.
                    mHandlingEvents = false;
                    break;

                default:
                    break;
            }
        }

        return handled;
    }

    @Override
    public boolean onHoverEvent(MotionEvent e) {
        if (!mTouchEnabled) {
            return false;
        }

        boolean handled = false;
        int action = e.getActionMasked();

        final float x = e.getX();
        final float y = e.getY();

        boolean inside = transformToLocalCoordinates(x, y, true, mLocalLatest);

        // An enter is reported either from an explicit HOVER_ENTER or from a HOVER_MOVE that
        // crosses into the area. Exit works the same way in reverse.
        if (!mHoveringInside) {
            if (inside && action == MotionEvent.ACTION_HOVER_MOVE) {
                mHoveringInside = true;
                handled = notifyHover(HOVER_ENTER, true, null);
            } else if (action == MotionEvent.ACTION_HOVER_ENTER) {
                mHoveringInside = true;
                handled = notifyHover(HOVER_ENTER, true, e);
            }
        } else if (!inside && action == MotionEvent.ACTION_HOVER_MOVE) {
            mHoveringInside = false;
            handled = notifyHover(HOVER_EXIT, true, null);
        } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
            mHoveringInside = false;
            handled = notifyHover(HOVER_EXIT, true, e);
        }
        // HOVER_DRAG follows any enter or exit on the same move, and its result replaces theirs in
        // the return value.
        if (action == MotionEvent.ACTION_HOVER_MOVE) {
            handled = notifyHover(HOVER_DRAG, mHoveringInside, e);
        }

        return handled;
    }

    protected boolean notifyTouch(int event, boolean touchingInside, MotionEvent e) {
        // The component's own callback runs before the listeners. All listeners are called even
        // after one returns true, and the results are ORed together.
        boolean handled = onTouch(event, touchingInside, mLocalLatest[0], mLocalLatest[1], e);
        // The size is read once, so listeners added during this dispatch are not called until the
        // next event.
        int n = mTouchAreaListeners != null ? mTouchAreaListeners.size() : 0;
        Listener[] listeners = n > 0 ? mTouchAreaListeners.toArray(new Listener[n]) : null;
        for (int i = 0; i < n; i++) {
            Listener l = listeners[i];
            handled |= l.onTouch(this, event, touchingInside, mLocalLatest[0], mLocalLatest[1], e);
        }
        return handled;
    }

    protected boolean notifyHover(int event, boolean hoveringInside, MotionEvent e) {
        boolean handled = onHover(event, hoveringInside, mLocalLatest[0], mLocalLatest[1], e);
        int n = mTouchAreaListeners != null ? mTouchAreaListeners.size() : 0;
        Listener[] listeners = n > 0 ? mTouchAreaListeners.toArray(new Listener[n]) : null;
        for (int i = 0; i < n; i++) {
            Listener l = listeners[i];
            handled |= l.onHover(this, event, hoveringInside, mLocalLatest[0], mLocalLatest[1], e);
        }
        return handled;
    }

    /**
     * Override this to receive touch events internally without setting a listener.
     */
    public boolean onTouch(int event, boolean touchingInside, float x, float y, MotionEvent e) {
        return false;
    }

    /**
     * Override this to receive touch hover events internally without setting a listener.
     */
    public boolean onHover(int event, boolean hoveringInside, float x, float y, MotionEvent e) {
        return false;
    }

    /**
     * @param x Scene coordinates, relative to the top left corner of the scene.
     * @param y Scene coordinates, relative to the top left corner of the scene.
     */
    public boolean contains(float x, float y) {
        return transformToLocalCoordinates(x, y, false, null);
    }

    /**
     * This does not take the z coordinate of the component into account.
     * @param x Scene coordinates, relative to the top left corner of the scene.
     * @param y Scene coordinates, relative to the top left corner of the scene.
     * @param alwaysRun If true, calculates local coordinates even when outside of this area. Set to false when the calculation is unnecessary when outside.
     * @param localCoords If this is passed on it will be used to contain the local coordinates in the component that was touched (only overwritten if alwaysRun or touched inside).
     *          The calculated coordinates are copied to the provided array, so that the same array can be used for several calls to this method.
     * @return true if the coordinates were inside this touch area, false otherwise.
     */
    public boolean transformToLocalCoordinates(float x, float y, boolean alwaysRun, float[] localCoords) {
        boolean within;
        if (mTransformMatrix != null) {
            within = projectPointOnArea(x, y, alwaysRun, localCoords);
        } else if (mScaled) {
            float left = mDrawnLeft - mPadLeft * mScalingX;
            float top = mDrawnTop - mPadTop * mScalingY;
            float right = mDrawnLeft + (mWidth + mPadRight) * mScalingX;
            float bottom = mDrawnTop + (mHeight + mPadBottom) * mScalingY;

            within = (x >= left && y >= top && x <= right && y <= bottom);
            if (localCoords != null && (alwaysRun || within)) {
                // Dividing by the scale gives unscaled units. For example, scale 2 with x 10 px
                // right of left gives 5.
                localCoords[0] = (x - left) / mScalingX;
                localCoords[1] = (y - top) / mScalingY;
            }
        } else {
            float left = mDrawnLeft - mPadLeft;
            float top = mDrawnTop - mPadTop;
            float right = mDrawnLeft + mWidth + mPadRight;
            float bottom = mDrawnTop + mHeight + mPadBottom;

            within = (x >= left && y >= top && x <= right && y <= bottom);
            if (localCoords != null && (alwaysRun || within)) {
                localCoords[0] = x - left;
                localCoords[1] = y - top;
            }
        }

        return within;
    }

    protected boolean projectPointOnArea(float x, float y, boolean alwaysRun, float[] localCoords) {
        // Transform a rectangle with the transform matrix
        // Get bounding box of the rectangle to use as a first shot of intersection
        // Get projection of the point on the rectangle
        float left = -mPadLeft;
        float top = -mPadTop;
        float right = mWidth + mPadRight;
        float bottom = mHeight + mPadBottom;

        if (mTempFloats == null) {
            mTempFloats = new float[8];
        }
        ComponentTransform.transformRectangle(left, top, right, bottom, mTransformMatrix, mTempFloats);

        boolean within;
        // The bounding-box check is only skipped when local coordinates must be computed for
        // outside points.
        if ((!alwaysRun || localCoords == null)
                && !ComponentTransform.intersectPointWithBoundingRect(x, y, mTempFloats, 0, 8)) {
            within = false;
        } else {
            within = ComponentTransform.projectPointOnRectangle(x, y,
                    mTempFloats[0], mTempFloats[1],
                    mTempFloats[2], mTempFloats[3],
                    mTempFloats[4], mTempFloats[5], mTempFloats);
            if (localCoords != null && (alwaysRun || within)) {
                // The projection gives normalised coordinates in mTempFloats[0..1], which are
                // scaled back to the padded size.
                localCoords[0] = mTempFloats[0] * (right - left);
                localCoords[1] = mTempFloats[1] * (bottom - top);
            }
        }

        return within;
    }

    protected void cancelLongPress() {
        // A removal is only attempted while a press is pending, so this is cheap and idempotent.
        if (mLongPressing) {
            mLongPressing = false;
            Handler h = getScene().getHandler();
            if (h != null) {
                h.removeCallbacks(mLongPressRunnable);
            }
        }
    }

    @Override
    protected void drawSelf(Canvas c, DrawingState state) {
        super.drawSelf(c, state);
    }

    public static String eventToString(int event) {
        switch (event) {
            case TOUCH_RELEASE:
                return "TOUCH_RELEASE";
            case TOUCH_PRESS:
                return "TOUCH_PRESS";
            case TOUCH_DRAG:
                return "TOUCH_DRAG";
            case TOUCH_DRAG_WITHIN_TOUCH_SLOP:
                return "TOUCH_DRAG_WITHIN_TOUCH_SLOP";
            case TOUCH_LONG_PRESS:
                return "TOUCH_LONG_PRESS";
            case TOUCH_EXIT:
                return "TOUCH_EXIT";
            case TOUCH_ENTER:
                return "TOUCH_ENTER";
            case HOVER_EXIT:
                return "HOVER_EXIT";
            case HOVER_ENTER:
                return "HOVER_ENTER";
            case HOVER_DRAG:
                return "HOVER_DRAG";
        }
        return "UNKNOWN_TOUCH_EVENT";
    }

    /**
     * Callback for touch and hover events.
     * Touch area listeners are triggered in the order in which they are added.
     * Calls to listeners occur after the callbacks to onTouch/onHover on the component itself.
     */
    public interface Listener {
        /**
         * Callback for touch events.
         * @param touchArea The reporting touch area.
         * @param event The touch event, e.g. TOUCH_PRESS and TOUCH_DRAG.
         * @param touchingInside If true, the touch area event was registered as happening within the touch area (even while moving outside of it, if supported).
         * @param localX The x coordinate is the position relative to the touch area's left corner.
         * @param localY The y coordinate is the position relative to the touch area's top corner.
         * @param e The triggering motion event.
         * @return true if this event should be considered handled, false otherwise.
         */
        boolean onTouch(TouchArea touchArea, int event, boolean touchingInside, float localX, float localY, MotionEvent e);

        /**
         * Callback for touch hover events.
         * @param touchArea The reporting touch area.
         * @param event The touch event, e.g. HOVER_ENTER and HOVER_DRAG.
         * @param hoveringInside If true, the hover touch area event was registered as happening within the touch area (even while moving outside of it, if supported).
         * @param localX The x coordinate is the position relative to the touch area's left corner.
         * @param localY The y coordinate is the position relative to the touch area's top corner.
         * @param e The triggering motion event.
         * @return true if this event should be considered handled, false otherwise.
         */
        boolean onHover(TouchArea touchArea, int event, boolean hoveringInside, float localX, float localY, MotionEvent e);

        abstract class Adapter implements Listener {
            @Override
            public boolean onTouch(TouchArea touchArea, int event, boolean touchingInside, float localX, float localY, MotionEvent e) {
                return false;
            }

            @Override
            public boolean onHover(TouchArea touchArea, int event, boolean hoveringInside, float localX, float localY, MotionEvent e) {
                return false;
            }
        }
    }

    /**
     * Posted on ACTION_DOWN and removed on release, cancel, abort or leaving the slop. When it
     * fires it reports the current inside state without a MotionEvent.
     */
    protected class LongPressRunnable implements Runnable {

        @Override
        public void run() {
            notifyTouch(TOUCH_LONG_PRESS, mTouchingInside, null);
        }
    }
}
