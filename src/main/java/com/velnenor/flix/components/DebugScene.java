package com.velnenor.flix.components;

/**
 * A scene for debugging. The debug drawing is not part of this build: the scene's debug methods
 * do nothing, and {@link Scene#getDrawTouchParameters()} has no parameters to give.
 */
public class DebugScene extends Scene {

    /**
     * Parameters for drawing touch points.
     */
    public static class DrawTouchParameters {
    }
}
