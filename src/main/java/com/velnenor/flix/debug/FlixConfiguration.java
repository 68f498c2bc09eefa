package com.velnenor.flix.debug;

/**
 * Contains constants that can be used to enable or disable certain features in the library
 */
public class FlixConfiguration {

    /**
     * Set to true in order to automatically prepare components for drawing.
     */
    public static final boolean AUTO_PREPARE_COMPONENTS_FOR_DRAWING = false;

    /** Should debug code be included or not. Set to false to exclude all debug code */
    public static final boolean DEBUG_ENABLED = false;

    /**
     * Should all components be drawn on integer positions, or can they be drawn in between pixels
     */
    public static final boolean DRAW_ONLY_ON_INTEGER_POSITIONS = false;

    /**
     * Runtime switch read by isDebugEnabled; setting it has no effect unless DEBUG_ENABLED is also
     * true, since both must hold.
     */
    public static boolean sDebugEnabled = false;

    /**
     * Set the runtime debug flag. It only has effect when DEBUG_ENABLED is true.
     *
     * @param enabled Set to true to enable debug
     */
    public static void setDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    /**
     * Check if debug is enabled or not
     */
    public static boolean isDebugEnabled() {
        // DEBUG_ENABLED is a compile-time constant, so with it false this always returns false and
        // guarded debug code can be dropped by the compiler.
        return DEBUG_ENABLED && sDebugEnabled;
    }
}
