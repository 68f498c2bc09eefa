package com.velnenor.flix.debug;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.util.BitmapCache;

import java.lang.ref.WeakReference;

/**
 * Provides warnings when the API is misused.
 * <p>
 * It is possible to disable certain warnings to make it less noisy, or to disable warnings
 * totally, or to change the way warnings are shown. It is also possible to get stack traces with
 * the warnings.
 */
public class FlixUsageWarnings {

    public static final int DEFAULT_LOG_INTERVAL = 4000;
    public static final int DEFAULT_TOAST_INTERVAL = 4000;

    /**
     * Held weakly so a stored Context does not keep an Activity alive.
     */
    static WeakReference<Context> sWeakContext;
    static boolean sEnabled = true;
    static boolean sPenaltyLog = true;
    static boolean sPenaltyToast = false;
    static boolean sPenaltyDeath = false;
    static boolean sNotifyOnlyOnce = false;
    static boolean sShowAncestors = true;
    static int sStackTraceLength = 12;
    static int sPenaltyLogInterval = DEFAULT_LOG_INTERVAL;
    /**
     * Start far in the past (large negative), so the first warning is never held back by the
     * interval, and now minus this value cannot overflow.
     */
    static long sPenaltyLogLastTime = 0xc000000000000000L;
    static int sPenaltyToastInterval = DEFAULT_TOAST_INTERVAL;
    /**
     * Same far-past start as the log timestamp, so the first toast is never delayed by the
     * interval.
     */
    static long sPenaltyToastLastTime = 0xc000000000000000L;

    private FlixUsageWarnings() {

    }

    /**
     * Set if warnings should be enabled in general. This can be used to disable all warnings from
     * being shown, overriding individual settings of warning categories.
     * 
     * @param enabled True to show warnings in general.
     * @return previous value for this setting
     */
    public static boolean setEnabled(boolean enabled) {
        // Returns the effective previous state, so it reads false when DEBUG_ENABLED is false even
        // if sEnabled was true.
        boolean ret = isEnabled();
        sEnabled = enabled;
        return ret;
    }

    /**
     * Check if warnings are enabled in general.
     * <p>
     * Warnings could still be disabled in a specific warning category.
     * 
     * @return True if warnings are generally shown
     */
    public static boolean isEnabled() {
        // Both must hold; with the compile-time DEBUG_ENABLED false, no warning is ever enabled.
        return FlixConfiguration.DEBUG_ENABLED && sEnabled;
    }

    /**
     * Specify whether each warning should only be shown once per category, for the specific run of
     * the application. Default setting is false.
     * 
     * @param notifyOnlyOnce Set to true if you want each type of warning only shown once per run
     */
    public static void setNotifyOnlyOnce(boolean notifyOnlyOnce) {
        sNotifyOnlyOnce = notifyOnlyOnce;
    }

    /**
     * Set the way warnings are presented. Possible to show warnings through log (default).
     * <p>
     * By default, log is enabled, and there is a pause of 4 seconds between log entries.
     * 
     * @param enabled True if log should be used
     * @param intervalMs Pause between log entries, in milliseconds
     */
    public static void setPenaltyLog(boolean enabled, int intervalMs) {
        sPenaltyLog = enabled;
        // The interval is stored as given, with no range check.
        sPenaltyLogInterval = intervalMs;
    }

    /**
     * Set the way warnings are presented. Possible to show warnings through toast (notification on
     * screen).
     * <p>
     * By default, toast is disabled, and there is a pause of 4 seconds between notifications.
     * 
     * @param enabled True if toast should be used
     * @param intervalMs Pause between notifications, in milliseconds
     * @param context Context for displaying toasts. Currently not stored.
     */
    public static void setPenaltyToast(boolean enabled, int intervalMs, Context context) {
        sPenaltyToast = enabled;
        // The context argument is ignored; sWeakContext is not set here.
        sPenaltyToastInterval = intervalMs;
    }

    /**
     * Set the way warnings are presented. Possible to show warnings through force closing the
     * application (even though this is a very ugly solution).
     * <p>
     * Forced death is disabled by default.
     * 
     * @param enabled True if the application should be closed
     */
    public static void setPenaltyDeath(boolean enabled) {
        sPenaltyDeath = enabled;
    }

    /**
     * Set the stack trace length in warnings.
     * 
     * @param stackTraceLength Number of stack trace lines to show.
     */
    public static void setStackTraceLength(int stackTraceLength) {
        sStackTraceLength = stackTraceLength;
    }

    /**
     * Set whether component warnings should include the ancestor tree or not.
     * 
     * @param showAncestors True to include ancestor tree in some component warnings.
     */
    public static void setShowAncestors(boolean showAncestors) {
        sShowAncestors = showAncestors;
    }

    public static void usageWarn(String format, Object... args) {
        // Index 2 selects which caller frame the warning is attributed to; the short overloads
        // pass it so the public method's frame is skipped.
        usageWarn(2, 0, format, args);
    }

    public static void usageWarn(int stackTraceStart, String format, Object... args) {
        // The given start is passed on as the stack trace start, with the same warn index as the
        // shorter form.
        usageWarn(2, stackTraceStart, format, args);
    }

    /**
     * Reports a usage warning. Does nothing in this build.
     * 
     * @param format Format string. It is passed to Formatter.format method - see
     *            {@link java.util.Formatter Formatter} for a description of the format.
     * @param args List of format arguments.
     */
    private static void usageWarn(int warnIndex, int stackTraceStart, String format, Object... args) { }

    /**
     * Get ancestry tree for a component. Only the component itself is included if sShowAncestors
     * is false.
     * 
     * @param c Component to get ancestors for
     * @return String containing entire ancestry tree
     */
    protected static String getAncestryTree(Component c) {
        // Without ancestors, only the component's own line is printed.
        if (!sShowAncestors) {
            /* String representation of component */
            return new StringBuilder().append("Component: ").append(c).append('\n')
                    .toString();
        }

        /* Get number of ancestors */
        int nbr = 0;
        // First pass counts ancestors so the second pass knows how many lines to indent.
        Component ancestor = c.getParent();
        while (ancestor != null) {
            nbr++;
            ancestor = ancestor.getParent();
        }

        /* String representation of component */
        StringBuilder buf = new StringBuilder().append("Component: ").append(c).append('\n');

        /* String representation of ancestors */
        ancestor = c.getParent();
        // The nth ancestor gets 2*n spaces plus a fixed indent that lines it up under "Component:
        // "; for example the grandparent is indented 2 more spaces than the parent.
        for (int i = 0; i < nbr; i++) {
            /* 2 x 'i' leading spaces to indicate hierarchy */
            for (int j = 0; j < i; j++) {
                buf.append("  ");
            }
            buf.append("             ").append(ancestor).append('\n');
            ancestor = ancestor.getParent();
        }

        return buf.toString();
    }

    /**
     * Usage warnings related to Flix performance.
     */
    public static class PerformanceWarnings {
        private static boolean sDisableAll;
        private static boolean sDisableEvictedFromBitmapCache;

        /**
         * Disable ALL performance warnings. Is on top of the enabling of a category.
         * <p>
         * To make sure that no warnings are shown at all, use FlixUsageWarnings.setEnabled(false).
         */
        public static void disableAll() {
            sDisableAll = true;
        }

        /**
         * Disable warnings related to evicted Bitmaps.
         */
        public static void disableEvictedFromBitmapCache() {
            sDisableEvictedFromBitmapCache = true;
        }

        public static void evictedFromBitmapCache(BitmapCache bitmapCache, Bitmap bitmap) {
            // Category flags are tested before the global flag; the check reads sEnabled directly,
            // not isEnabled, so DEBUG_ENABLED is not consulted here.
            if (sDisableEvictedFromBitmapCache || sDisableAll || !FlixUsageWarnings.sEnabled) {
                return;
            }
            // With notify-only-once, the category disables itself on its first report, and every
            // category below does the same.
            if (FlixUsageWarnings.sNotifyOnlyOnce) {
                sDisableEvictedFromBitmapCache = true;
            }
            // Gives NaN when there have been no hits or misses, since 0/0 in float is NaN; the
            // format then prints "NaN".
            float hitPercentage = 100 * (float) bitmapCache.hitCount()
                    / (float) (bitmapCache.hitCount() + bitmapCache.missCount());
            // Passes 4 as the stack trace start so the frames inside the cache and this helper are
            // skipped.
            FlixUsageWarnings.usageWarn(4, "A Bitmap was evicted from the bitmap cache. If this happens\n" //$NON-NLS-1$
                    + "frequently during execution, the bitmap cache may not be large\n" //$NON-NLS-1$
                    + "enough. Allocate a larger BitmapCache using\n" //$NON-NLS-1$
                    + "Scene.setBitmapCache() if performance or loading times suffer.\n\n" //$NON-NLS-1$
                    + "Bitmap evicted: %s (%d x %d)\n" //$NON-NLS-1$
                    + "Total number of bitmaps evicted from cache: %d\n" //$NON-NLS-1$
                    + "Cache hit percentage: %.1f%%\n", //$NON-NLS-1$
                    bitmap, bitmap.getWidth(), bitmap.getHeight(), bitmapCache.evictionCount(),
                    hitPercentage);
        }
    }

    /**
     * Usage warnings related to Android platform behavior (does not account for bugs).
     */
    public static class PlatformWarnings {

        private static boolean sDisableAll;
        private static boolean sDisableReflectionAccessFailed;
        private static boolean sDisableResourceAccessFailed;

        /**
         * Disable ALL platform warnings. Is on top of the enabling of a category.
         * <p>
         * To make sure that no warnings are shown at all, use FlixUsageWarnings.setEnabled(false).
         */
        public static void disableAll() {
            sDisableAll = true;
        }

        /**
         * Disable platform warnings related to reflection access failed.
         */
        public static void disableReflectionAccessFailed() {
            sDisableReflectionAccessFailed = true;
        }

        /**
         * Disable platform warnings related resource access by resource name failed.
         */
        public static void disableResourceAccessFailed() {
            sDisableResourceAccessFailed = true;
        }

        public static void reflectionAccessFailed() {
            if (sDisableReflectionAccessFailed || sDisableAll || !FlixUsageWarnings.sEnabled) {
                return;
            }
            if (FlixUsageWarnings.sNotifyOnlyOnce) {
                sDisableReflectionAccessFailed = true;
            }
            FlixUsageWarnings.usageWarn("Access to a field, method or constructor using reflection\n" //$NON-NLS-1$
                    + "failed. Perhaps the internal structure of the target class has\n" //$NON-NLS-1$
                    + "been changed. Please investigate if something needs to be done to\n" //$NON-NLS-1$
                    + "the affected Flix code in order to retain the same functionality\n" //$NON-NLS-1$
                    + "as before.");
        }

        public static void resourceAccessFailed() {
            if (sDisableResourceAccessFailed || sDisableAll || !FlixUsageWarnings.sEnabled) {
                return;
            }
            if (FlixUsageWarnings.sNotifyOnlyOnce) {
                sDisableResourceAccessFailed = true;
            }
            FlixUsageWarnings.usageWarn("Access to a resource using its resource name failed. Perhaps\n" //$NON-NLS-1$
                    + "the the resource has been moved, renamed or removed. Please\n" //$NON-NLS-1$
                    + "investigate if something needs to be done to the affected Flix\n" //$NON-NLS-1$
                    + "code in order to retain the same functionality as before.");
        }
    }

    public static class ViewWrapperWarnings {

        private static boolean sDisableAll;
        private static boolean sDisableViewWrappersRootNotSetup;

        /**
         * Disable ALL view wrapper warnings. Is on top of the enabling of a category.
         * <p>
         * To make sure that no warnings are shown at all, use FlixUsageWarnings.setEnabled(false).
         */
        public static void disableAll() {
            sDisableAll = true;
        }

        /**
         * Disable warnings related to ViewWrappersRoot not setup with a SceneView.
         */
        public static void disableViewWrappersRootNotSetUp() {
            sDisableViewWrappersRootNotSetup = true;
        }

        public static void viewWrappersRootNotSetUp(Component c) {
            if (sDisableViewWrappersRootNotSetup || sDisableAll || !FlixUsageWarnings.sEnabled) {
                return;
            }
            if (FlixUsageWarnings.sNotifyOnlyOnce) {
                sDisableViewWrappersRootNotSetup = true;
            }
            FlixUsageWarnings.usageWarn("A ViewWrapper was added to scene, but the ViewWrapperRoot has\n" //$NON-NLS-1$
                    + "not been set up. This means that the View within the ViewWrapper\n" //$NON-NLS-1$
                    + "will not get any updates or invalidates (because it's not\n" //$NON-NLS-1$
                    + "connected to the Android view hierarchy).\n" //$NON-NLS-1$
                    + "For static views, whose content does not change, this normally\n" //$NON-NLS-1$
                    + "doesn't matter. But if your view needs to get updates, call\n" //$NON-NLS-1$
                    + "SceneView.setupViewWrappers() before creating any wrappers.\n" //$NON-NLS-1$
                    + getAncestryTree(c));
        }
    }

    /**
     * Usage warnings related to the layouting library.
     */
    public static class LayouterWarnings {

        private static boolean sDisableAll;

        private static boolean sDisablePlaceBeforeAddingToParent;

        /**
         * Disable ALL layouter warnings. Is on top of the enabling of a category.
         * <p>
         * To make sure that no warnings are shown at all, use FlixUsageWarnings.setEnabled(false).
         */
        public static void disableAll() {
            sDisableAll = true;
        }

        /**
         * Disable warnings related to performing layout before adding component to parent.
         */
        public static void disablePlaceBeforeAddingToParent() {
            sDisablePlaceBeforeAddingToParent = true;
        }

        public static void placeBeforeAddingToParent(Component c) {
            if (sDisablePlaceBeforeAddingToParent || sDisableAll || !FlixUsageWarnings.sEnabled) {
                return;
            }
            if (FlixUsageWarnings.sNotifyOnlyOnce) {
                sDisablePlaceBeforeAddingToParent = true;
            }
            FlixUsageWarnings.usageWarn("Layout was performed on a component before adding it to another\n" //$NON-NLS-1$
                    + "component. This may lead to confusion. When later adding the\n" //$NON-NLS-1$
                    + "component to another, it will be moved based on its new parent's\n" //$NON-NLS-1$
                    + "position. (If the component is placed against a future sibling,\n" //$NON-NLS-1$
                    + "it shouldn't be any problem though.)\n" //$NON-NLS-1$
                    + "Any unexpected placement of components may be an effect of this.\n" //$NON-NLS-1$
                    + "If so, simply add the component to its designated parent before\n" //$NON-NLS-1$
                    + "placing it.\n" //$NON-NLS-1$
                    + getAncestryTree(c));
        }
    }

    /**
     * Usage warnings related to the Scene class in general.
     */
    public static class SceneWarnings {

        private static boolean sDisableAll;

        private static boolean sDisableTouchEventNotConsumed;
        private static boolean sDisableTouchNotEnabled;
        private static boolean sDisablePotentialMemoryLeak;

        /**
         * Disable ALL scene warnings. Is on top of the the enabling of a category.
         * <p>
         * To make sure that no warnings are shown at all, use FlixUsageWarnings.setEnabled(false).
         */
        public static void disableAll() {
            sDisableAll = true;
        }

        /**
         * Disable warnings related to touch events not being consumed.
         */
        public static void disableTouchEventNotConsumed() {
            sDisableTouchEventNotConsumed = true;
        }

        /**
         * Disable warnings related to touch not being enabled.
         */
        public static void disableTouchNotEnabled() {
            sDisableTouchNotEnabled = true;
        }

        /**
         * Disable warnings related to a possible memory leak.
         */
        public static void disablePotentialMemoryLeak() {
            sDisablePotentialMemoryLeak = true;
        }

        public static void touchEventNotConsumed(MotionEvent event) {
            if (sDisableTouchEventNotConsumed || sDisableAll || !FlixUsageWarnings.sEnabled) {
                return;
            }
            if (FlixUsageWarnings.sNotifyOnlyOnce) {
                sDisableTouchEventNotConsumed = true;
            }
            FlixUsageWarnings.usageWarn("Touch event was not consumed by the scene. No further events\n" //$NON-NLS-1$
                    + "from this touch gesture will be forwarded to the scene,\n" //$NON-NLS-1$
                    + "because Android will consume them. If this is not the desired\n" //$NON-NLS-1$
                    + "behavior, then please make sure that one of your touchable\n" //$NON-NLS-1$
                    + "components consumes the event, or use\n" //$NON-NLS-1$
                    + "Scene.setConsumeTouchEvents(true).\n" //$NON-NLS-1$
                    + "Touch event: %s", event); //$NON-NLS-1$
        }

        public static void touchNotEnabled() {
            if (sDisableTouchNotEnabled || sDisableAll || !FlixUsageWarnings.sEnabled) {
                return;
            }
            if (FlixUsageWarnings.sNotifyOnlyOnce) {
                sDisableTouchNotEnabled = true;
            }
            FlixUsageWarnings
                    .usageWarn("Touch is currently disabled a the scene level. This is most\n" //$NON-NLS-1$
                            + "likely intentional, but could lead to confusion if it isn't.\n"); //$NON-NLS-1$
        }

        public static void potentialMemoryLeak() {
            if (sDisablePotentialMemoryLeak || sDisableAll || !FlixUsageWarnings.sEnabled) {
                return;
            }
            if (FlixUsageWarnings.sNotifyOnlyOnce) {
                sDisablePotentialMemoryLeak = true;
            }
            FlixUsageWarnings.usageWarn("A potential memory leak was detected. Some components could not\n" //$NON-NLS-1$
                    + "be removed from memory when closing application. Please take a\n" //$NON-NLS-1$
                    + "HPROF memory dump, and determine what is keeping them alive.\n" //$NON-NLS-1$
                    + "(In MAT: Histogram, search for 'Scene'. Show scene Path to GC\n" //$NON-NLS-1$
                    + "Roots / Merge Shortest Path to GC Roots)\n" //$NON-NLS-1$
                    + "The application process will be kept alive for 60 seconds. Please\n" //$NON-NLS-1$
                    + "take the memory dump during that time."); //$NON-NLS-1$
        }

        public static void potentialMemoryLeakEnded(int secondsSinceRestart) {
            if (sDisablePotentialMemoryLeak || sDisableAll || !FlixUsageWarnings.sEnabled) {
                return;
            }
            if (FlixUsageWarnings.sNotifyOnlyOnce) {
                sDisablePotentialMemoryLeak = true;
            }
            FlixUsageWarnings.usageWarn("A previous potential memory leak ended after %d seconds. It was\n" //$NON-NLS-1$
                    + "a temporary memory leak and the memory has been reclaimed.\n", //$NON-NLS-1$
                    secondsSinceRestart);
        }
    }

    /**
     * Usage warnings related to the Component class in general.
     */
    public static class ComponentWarnings {

        private static boolean sDisableAll;

        private static boolean sDisableIllegalValue;
        private static boolean sDisableUseFindInMainThread;
        private static boolean sDisableBackgroundAlphaColorZero;
        private static boolean sDisableClippingNotSupportedIn3d;
        private static boolean sDisableScalingChildrenNotSupportedIn3d;
        private static boolean sDisableProjectionShouldBe3d;
        private static boolean sDisableDrawNull;
        private static boolean sDisableNotPreparedForDrawing;
        private static boolean sDisableIntegerProvidedToResourceId;

        /**
         * Disable ALL component warnings. Is on top of the enabling of a category.
         * <p>
         * To make sure that no warnings are shown at all, use FlixUsageWarnings.setEnabled(false).
         */
        public static void disableAll() {
            sDisableAll = true;
        }

        /**
         * Disable warnings related to properties being given an illegal value.
         */
        public static void disableIllegalValue() {
            sDisableIllegalValue = true;
        }

        /**
         * Disable warnings about components being found from another thread other than the
         * main thread. This is potentially dangerous, since the finding could fail if the scene is
         * reinitialized, and components no longer exist.
         */
        public static void disableUseFindInMainThread() {
            sDisableUseFindInMainThread = true;
        }

        /**
         * Disable warnings related to background color alpha value being set to zero.
         */
        public static void disableBackgroundAlphaColorZero() {
            sDisableBackgroundAlphaColorZero = true;
        }

        /**
         * Disable warnings related to a clipped component being drawn in 3D.
         */
        public static void disableClippingNotSupportedIn3d() {
            sDisableClippingNotSupportedIn3d = true;
        }

        /**
         * Disable warnings related to a scaled component with children being drawn in 3D.
         */
        public static void disableScalingChildrenNotSupportedIn3d() {
            sDisableScalingChildrenNotSupportedIn3d = true;
        }

        /**
         * Disable warnings related to 3D properties being set but still drawn in 2D.
         */
        public static void disableProjectionShouldBe3d() {
            sDisableProjectionShouldBe3d = true;
        }

        /**
         * Disable warnings related to drawing components which do not have any data (i.e.
         * bitmap/text is null).
         */
        public static void disableDrawNull() {
            sDisableDrawNull = true;
        }

        /**
         * Disable warnings related to performing custom operations on the component while the
         * component is not prepared for drawing.
         */
        public static void disableNotPreparedForDrawing() {
            sDisableNotPreparedForDrawing = true;
        }

        /**
         * Disable warnings related to integers being provided to methods that take resource ID or a
         * string, in case Flix uses the wrong method.
         */
        public static void disableIntegerProvidedToResourceId() {
            sDisableIntegerProvidedToResourceId = true;
        }

        public static void assertLegalValue(Component c, float value) {
            // Values beyond plus or minus 1e7 or NaN are treated as illegal; infinities exceed the
            // bound and are caught too.
            if (value > 1e7f || value < -1e7f || Float.isNaN(value)) {
                // A start of 1 skips this public method's own frame.
                illegalValue(c, 1, value);
            }
        }

        public static void assertLegalValues(Component c, float value1, float value2) {
            // Start 2 skips both the private helper and this public overload, so the trace begins
            // at the caller.
            assertLegalValue(c, 2, value1);
            assertLegalValue(c, 2, value2);
        }

        public static void assertLegalValues(Component c, float value1, float value2,
                float value3) {
            assertLegalValue(c, 2, value1);
            assertLegalValue(c, 2, value2);
            assertLegalValue(c, 2, value3);
        }

        public static void assertLegalValues(Component c, float value1, float value2,
                float value3, float value4) {
            assertLegalValue(c, 2, value1);
            assertLegalValue(c, 2, value2);
            assertLegalValue(c, 2, value3);
            assertLegalValue(c, 2, value4);
        }

        private static void assertLegalValue(Component c, int stackTraceStart, float value) {
            if (value > 1e7f || value < -1e7f || Float.isNaN(value)) {
                illegalValue(c, stackTraceStart, value);
            }
        }

        public static void illegalValue(Component c, int stackTraceStart, float value) {
            // Unlike the other warnings, sNotifyOnlyOnce is not applied, so this can repeat on
            // each illegal value.
            if (sDisableIllegalValue || sDisableAll || !FlixUsageWarnings.sEnabled) {
                return;
            }
            FlixUsageWarnings.usageWarn(stackTraceStart, "A component has set an illegal value '%s'.\n" //$NON-NLS-1$
                            + "Components may be drawn in unexpected places, or drawing could\n" //$NON-NLS-1$
                            + "stop completely due to Canvas transforms failing, and not being\n" //$NON-NLS-1$
                            + "able to recover.\n" + getAncestryTree(c), value); //$NON-NLS-1$
        }

        public static void useFindInMainThread(Component c) {
            if (sDisableUseFindInMainThread || sDisableAll || !FlixUsageWarnings.sEnabled) {
                return;
            }
            // Warns only off the main thread and only for components still attached to their
            // scene; it is not affected by sNotifyOnlyOnce.
            if (Looper.myLooper() != Looper.getMainLooper() && c.isDescendantOf(c.getScene())) {
                FlixUsageWarnings.usageWarn("Finding components in background threads may be dangerous.\n" //$NON-NLS-1$
                        + "If an orientation change is made, the scene will be destroyed\n" //$NON-NLS-1$
                        + "and no components will be found. Try finding and storing the\n" //$NON-NLS-1$
                        + "component before entering background thread, either in a\n" //$NON-NLS-1$
                        + "local final variable, or a member variable. Or ensure that\n" //$NON-NLS-1$
                        + "the code can handle a null result.\n" //$NON-NLS-1$
                        + getAncestryTree(c));
            }
        }

        public static void backgroundColorAlphaZero(Component c, int argb) {
            if (sDisableBackgroundAlphaColorZero || sDisableAll || !FlixUsageWarnings.sEnabled) {
                return;
            }
            if (FlixUsageWarnings.sNotifyOnlyOnce) {
                sDisableBackgroundAlphaColorZero = true;
            }
            // %08X prints the full color with leading zeros, for example 0x00FF0000 for red with
            // zero alpha.
            FlixUsageWarnings.usageWarn("Component background color '0x%08X' was set, with zero alpha.\n" //$NON-NLS-1$
                    + "It will not be rendered. Don't forget to include the alpha\n" //$NON-NLS-1$
                    + "component in 0xAARRGGBB when setting a background color.\n" //$NON-NLS-1$
                    + getAncestryTree(c), argb); //$NON-NLS-1$
        }

        public static void clippingNotSupportedIn3d(Component c) {
            if (sDisableClippingNotSupportedIn3d || sDisableAll || !FlixUsageWarnings.sEnabled) {
                return;
            }
            if (FlixUsageWarnings.sNotifyOnlyOnce) {
                sDisableClippingNotSupportedIn3d = true;
            }
            FlixUsageWarnings.usageWarn("Clipping is enabled for this component, and it's currently drawn\n" //$NON-NLS-1$
                            + "in 3D, either because an ancestor or itself has enabled\n" //$NON-NLS-1$
                            + "PROJECTION_3D. Clipping in 3D is not supported. But there is a\n" //$NON-NLS-1$
                            + "workaround if an ancestor has enabled 3D projection. Set the\n" //$NON-NLS-1$
                            + "projection of this component or its parent to PROJECTION_2D.\n" //$NON-NLS-1$
                            + "This allows clipping to work correctly, even if we are rotated\n" //$NON-NLS-1$
                            + "in 3D.\n" //$NON-NLS-1$
                            + getAncestryTree(c));
        }

        public static void scalingChildrenNotSupportedIn3d(Component c) {
            if (sDisableScalingChildrenNotSupportedIn3d || sDisableAll
                    || !FlixUsageWarnings.sEnabled) {
                return;
            }
            if (FlixUsageWarnings.sNotifyOnlyOnce) {
                sDisableScalingChildrenNotSupportedIn3d = true;
            }
            FlixUsageWarnings.usageWarn("Scaling is enabled for this component and its children. It's\n" //$NON-NLS-1$
                    + "currently drawn in 3D, either because an ancestor or itself has\n" //$NON-NLS-1$
                    + "enabled PROJECTION_3D. Scaling cannot be propagated to children\n" //$NON-NLS-1$
                    + "when 3D projection is enabled, so this component's children will\n" //$NON-NLS-1$
                    + "not be automatically scaled with this component.\n" //$NON-NLS-1$
                    + getAncestryTree(c));
        }

        public static void projectionShouldBe3d(Component c) {
            if (sDisableProjectionShouldBe3d || sDisableAll || !FlixUsageWarnings.sEnabled) {
                return;
            }
            if (FlixUsageWarnings.sNotifyOnlyOnce) {
                sDisableProjectionShouldBe3d = true;
            }
            FlixUsageWarnings.usageWarn("This component is moved or rotated in 3D (moved in Z or rotated\n" //$NON-NLS-1$
                    + "around X or Y axes), but it is currently drawn in 2D. Set this\n" //$NON-NLS-1$
                    + "component's or an ancestor's projection to PROJECTION_3D in order\n" //$NON-NLS-1$
                    + "to see the effects of 3D transformations on the component.\n" //$NON-NLS-1$
                    + getAncestryTree(c));
        }

        public static void drawNull(Component c) {
            if (sDisableDrawNull || sDisableAll || !FlixUsageWarnings.sEnabled) {
                return;
            }
            if (FlixUsageWarnings.sNotifyOnlyOnce) {
                sDisableDrawNull = true;
            }
            FlixUsageWarnings.usageWarn("Component was drawn, but it's invisible because it doesn't have\n" //$NON-NLS-1$
                    + "any data to draw (i.e. a bitmap or text was null or had no size).\n" //$NON-NLS-1$
                    + "It is bad practice to have a component which is visible but has\n" //$NON-NLS-1$
                    + "no data, and it may impact performance.\n" //$NON-NLS-1$
                    + getAncestryTree(c));
        }

        public static void notPreparedForDrawing(Component c) {
            if (sDisableNotPreparedForDrawing || sDisableAll || !FlixUsageWarnings.sEnabled) {
                return;
            }
            if (FlixUsageWarnings.sNotifyOnlyOnce) {
                sDisableNotPreparedForDrawing = true;
            }
            FlixUsageWarnings.usageWarn("Component is trying to do an operation that requires it to be\n"
                    + "prepared for drawing, but it's not. The operation may have been\n"
                    + "called on the wrong component, or the component actually needs to\n"
                    + "be prepared, using Component.prepareForDrawing().\n"
                    + getAncestryTree(c));
        }

        public static void integerProvidedToResourceId(Component c, int intValue) {
            if (sDisableIntegerProvidedToResourceId || sDisableAll
                    || !FlixUsageWarnings.sEnabled) {
                return;
            }

            if (FlixUsageWarnings.sNotifyOnlyOnce) {
                sDisableIntegerProvidedToResourceId = true;
            }
            // The integer is formatted with %s, so it prints as plain decimal.
            FlixUsageWarnings.usageWarn("An integer was provided to a method that expects an Android\n"
                    + "Resource ID. Android did not recognize this integer as a Resource\n"
                    + "ID, and there is another method with the same name that takes a\n"
                    + "string parameter. Perhaps the integer should be converted using\n"
                    + "String.valueOf(integer) before calling the method?\n"
                    + "Integer: %s\n"
                    + getAncestryTree(c), intValue);
        }
    }
}
