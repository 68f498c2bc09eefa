package com.velnenor.flix.components;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.flix.util.SharedBoolean;

/**
 * Dispatches touch and hover events to its descendants before handling them itself.
 */
public class TouchComponent extends Component implements Touchable, TouchDispatcher {

    protected boolean mConsumeTouchEvents;
    protected boolean mTouchToDescendantsEnabled;
    protected boolean mTouchToggleAfterGesture;
    protected boolean mTouching;
    /**
     * The shared flag is built with 1 and is then enabled through enableTouch(), so touch starts
     * enabled.
     */
    protected SharedBoolean mTouchEnabled;

    public TouchComponent(Scene scene) {
        super(scene);
        setTouchToDescendantsEnabled(true);

        mTouchEnabled = new SharedBoolean(1);
        enableTouch();
    }

    /**
     * Setting this to true enables the Touchable to consume all touch events dispatched to it.
     * @param consume defaults to false.
     */
    public void setConsumeTouchEvents(boolean consume) {
        mConsumeTouchEvents = consume;
    }

    public boolean isConsumingTouchEvents() {
        return mConsumeTouchEvents;
    }

    /**
     * Dispatches touch events received by this component to its children before the component itself.
     * Can be disabled if there is no reason to dispatch to children.
     * @param enabled defaults to true.
     */
    public void setTouchToDescendantsEnabled(boolean enabled) {
        mTouchToDescendantsEnabled = enabled;
    }

    public boolean isTouchToDescendantsEnabled() {
        return mTouchToDescendantsEnabled;
    }

    /**
     * Disables touch and cancels the ongoing gesture.
     */
    public void disableTouch() { 
        disableTouch(null, false);
    }

    /**
     * Disables touch for the given client and cancels the ongoing gesture.
     */
    public void disableTouch(String client) {
        disableTouch(client, false);
    }
    
    /**
     * Disables touch for the given client.
     * @param afterCurrentGesture If true, an ongoing touch gesture will continue but touch will be disabled after the gesture concludes.
     *            Otherwise the ongoing gesture is cancelled.
     */
    public void disableTouch(Object client, boolean afterCurrentGesture) {
        boolean touchEnabled = mTouchEnabled.set(client, false);
        // The toggle is deferred only when touch became fully disabled, a gesture is in progress
        // and the caller asked to wait. Any other call clears a pending toggle.
        mTouchToggleAfterGesture = !touchEnabled && afterCurrentGesture && mTouching;
        if (!afterCurrentGesture) {
            // This cancels even when other clients still keep touch enabled.
            cancelTouch();
        }
    }
    
    /**
     * Enables touch. It is enabled by default.
     */
    public void enableTouch() {
        enableTouch(null, false);
    }
    
    /**
     * Enables touch for the given client. It is enabled by default.
     */
    public void enableTouch(Object client) {
        enableTouch(client, false);
    }
    
    /**
     * Enables touch for the given client. It is enabled by default.
     * @param afterCurrentGesture
     *            If true, an ongoing touch gesture will continue but touch will be enabled after the gesture concludes.
     */
    public void enableTouch(Object client, boolean afterCurrentGesture) {
        boolean touchEnabled = mTouchEnabled.set(client, true);
        mTouchToggleAfterGesture = touchEnabled && afterCurrentGesture && mTouching;
    }

    /**
     * @return true if touch is enabled for the specified client.
     */
    public boolean isTouchEnabled(String client) {
        return mTouchEnabled.get(client);
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled.get();
    }

    /**
     * Returns whether this event may be dispatched. While a toggle is pending, events keep the
     * state from before the toggle until UP or CANCEL. Enabling mid-gesture therefore blocks the
     * rest of that gesture, and disabling lets it finish.
     */
    private boolean updateTouchEnabled(MotionEvent event) {
        boolean result = false;
        int action = event.getActionMasked();
        if (isTouchEnabled()) {
            if (mTouchToggleAfterGesture) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mTouchToggleAfterGesture = false;
                }
            } else {
                result = true;
            }
        } else {
            if (mTouchToggleAfterGesture) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mTouchToggleAfterGesture = false;
                }
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Forces an abort of the ongoing gesture and sends a touch cancel event to this component and its descendants.
     */
    public void cancelTouch() {
        cancelTouch(this);
    }

    /**
     * Forces an abort of the ongoing gesture and sends a touch cancel event to the given component and its descendants.
     */
    public void cancelTouch(Component rootComponent) {
        long time = SystemClock.uptimeMillis();
        // The cancel event has coordinates 0,0 and is recycled after the synchronous dispatch, so
        // receivers must not keep it.
        MotionEvent cancelEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0, 0, 0);

        getScene().dispatchTouchEventTo(rootComponent, cancelEvent);
        cancelEvent.recycle();
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
        }
        if (updateTouchEnabled(event)) {
            if (mTouchToDescendantsEnabled) {
                // Descendants get the event first, and the component only handles it if none of
                // them consumed it.
                handled = getScene().dispatchTouchEventToChildren(this, event);
            }
            if (!handled) {
                handled = getScene().dispatchTouchEventToSelf(this, event);
            }
        }
        // Consuming reports the event as handled even when touch is disabled, which keeps it from
        // reaching ancestors.
        handled |= mConsumeTouchEvents;

        return handled;
    }

    public boolean dispatchHoverEvent(MotionEvent event) {
        boolean handled = false;
        // Hover ignores the deferred toggle and follows only the current enabled state.
        if (isTouchEnabled()) {
            if (mTouchToDescendantsEnabled) {
                handled = getScene().dispatchHoverEventToChildren(this, event);
            }
            if (!handled) {
                handled = getScene().dispatchHoverEventToSelf(this, event);
            }
        }
        handled |= mConsumeTouchEvents;

        return handled;
    }

    @Override
    public boolean onDispatchTouchEvent(MotionEvent event) {
        return dispatchTouchEvent(event);
    }
    
    @Override
    public boolean onDispatchHoverEvent(MotionEvent event) {
        return dispatchHoverEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
    
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return false;
    }
}
