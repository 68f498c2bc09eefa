/*
 * Drives a Clockwork once per second by posting itself a delayed message after each tick, aligned
 * to whole seconds, on the looper of the thread that created it. It holds the context and clock
 * weakly and stops rescheduling once either is collected.
 */
package com.velnenor.wearable.watchface2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;

import com.velnenor.wearable.watchfacefwk.Clockwork;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class ClockworkUpdHandler extends Handler {
    private static final int MSG_UPDATE_TIME = 0;

    /** Rate in ms of how often the ui is updated when active. */
    private static final long UPDATE_RATE_MS = TimeUnit.SECONDS.toMillis(1);

    private final WeakReference<Context> mContext;
    private final WeakReference<Clockwork> mClockwork;

    public ClockworkUpdHandler(WeakReference<Context> context, WeakReference<Clockwork> clockwork) {
        mContext = context;
        mClockwork = clockwork;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == MSG_UPDATE_TIME) {
            tick();
        }
    }

    public void tick() {
        long begin = System.currentTimeMillis();
        Clockwork clockwork = mClockwork.get();
        Context context = mContext.get();
        if (context != null && clockwork != null) {
            clockwork.updateTime(begin, DateFormat.is24HourFormat(mContext.get()));

            // Delay to the next whole second: a begin of 12,345,678 is 678 ms past the second, so
            // the offset is 322 and the next tick lands at 12,346,000.
            long offsetMs = UPDATE_RATE_MS - (begin % UPDATE_RATE_MS);
            sendEmptyMessageDelayed(MSG_UPDATE_TIME, offsetMs);
        }
    }

    public void stop() {
        removeMessages(MSG_UPDATE_TIME);
    }

    public void reset() {
        // Removing the pending message first keeps only one tick chain alive.
        stop();
        tick();
    }
}
