package com.velnenor.flix.components.util;

import android.content.res.Configuration;

/**
 * The listener will receive information about some specific app events.
 * @see Component#getListeners()
 * @see ComponentListeners#addListener(Object)
 * @see ComponentListeners#removeListener(Object)
 */
public interface ActivityEventListener {
    /**
     * Called when back is pressed.
     */
    public void onBackPressed();

    /**
     * Called when the device configuration changes.
     * @param newConfig The new device configuration.
     */
    public void onConfigurationChanged(Configuration newConfig);

    /**
     * Called when the operating system has determined that it is a good time
     * for a process to trim unneeded memory from its process. This will happen
     * for example when it goes in the background and there is not enough memory
     * to keep as many background processes running as desired.
     * @param level The context of the trim, giving a hint of the amount of trimming the application may like to perform.
     *            One of the values <code>TRIM_MEMORY_RUNNING_MODERATE</code>, <code>TRIM_MEMORY_RUNNING_LOW</code>, <code>
     *            TRIM_MEMORY_RUNNING_CRITICAL</code>, <code>TRIM_MEMORY_UI_HIDDEN</code>, <code>TRIM_MEMORY_BACKGROUND</code>, <code>
     *            TRIM_MEMORY_MODERATE</code>, <code>TRIM_MEMORY_COMPLETE</code>.
     */
    public void onTrimMemory(int level);
}
