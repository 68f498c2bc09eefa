package com.velnenor.flix.components;

import android.view.MotionEvent;

/**
 * Receives touch and hover events to dispatch to itself and its descendants.
 */
public interface TouchDispatcher {

    /**
     * @return true if the event was consumed, thus preventing ancestors from receiving it.
     */
    public boolean onDispatchTouchEvent(MotionEvent event);
    
    /**
     * @return true if the event was consumed, thus preventing ancestors from receiving it.
     */
    public boolean onDispatchHoverEvent(MotionEvent event);
}
