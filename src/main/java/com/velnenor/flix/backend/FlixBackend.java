package com.velnenor.flix.backend;

import com.velnenor.flix.components.Scene;

/**
 * Contract between a backend and {@link Scene} operation
 */
public interface FlixBackend {

    /**
     * Called by {@link com.velnenor.flix.components.Component Components} or
     * {@link Scene} to request a redraw.
     * @param scene the scene to the component belongs
     */
    void invalidate(Scene scene);

    /**
     * Called by {@link com.velnenor.flix.components.Component Components} or
     * {@link Scene} to request a partly redraw.
     * @param scene the scene to the component belongs
     * @param left dirty area lef
     * @param top dirty area top
     * @param right dirty area right
     * @param bottom dirty area bottom
     */
    void invalidate(Scene scene, int left, int top, int right, int bottom);

    /**
     * Ask the back-end if it should trigger a invalidation in the next vsync
     * or equivalent pulse.
     *
     * @param scene the scene to check against
     * @return true if scene needs invalidating
     */
    boolean needsInvalidate(Scene scene);

    /**
     * Post some code to some thread associated with this scene.
     * @param scene the scene
     * @param runnable the code to run
     */
    void post(Scene scene, Runnable runnable);
}
