package com.velnenor.flix.components;

import android.view.MotionEvent;

/**
 * Receives events after dispatching has chosen this object. Returning true stops propagation, so
 * return true only for touches inside the area.
 */
public interface Touchable {

    /**
     * Handles incoming touch events.
     * It is important to consume the event if the touch is within the bounds of the touch area.
     * @param motionEvent The received touch event.
     * @return true if the event was handled, false otherwise.
     */
    public boolean onTouchEvent(MotionEvent motionEvent);

    /**
     * Handles incoming touch hover events.
     * It is important to consume the event if the touch is within the bounds of the touch area.
     * @param motionEvent The received hover event.
     * @return true if the event was handled, false otherwise.
     */
    public boolean onHoverEvent(MotionEvent motionEvent);
    
}
