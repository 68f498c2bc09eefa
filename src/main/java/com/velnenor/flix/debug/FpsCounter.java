package com.velnenor.flix.debug;

/**
 * Counts the frames a scene draws. The scene takes none in this build
 * ({@link com.velnenor.flix.components.Scene#setFpsCounter} does nothing).
 */
public class FpsCounter {
}
