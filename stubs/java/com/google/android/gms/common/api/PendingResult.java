/* Stand-in for Google Play services' PendingResult: the result of a call, computed on the main
 * looper once the client is connected and handed to the callback there, never re-entrantly. */
package com.google.android.gms.common.api;

import java.util.function.Supplier;

public class PendingResult<R extends Result> {
    private final GoogleApiClient mClient;
    private R mResult;
    private ResultCallback<? super R> mCallback;

    /**
     * For the stand-in's services: runs work once client is connected (queued until then).
     */
    public PendingResult(GoogleApiClient client, final Supplier<R> work) {
        mClient = client;
        client.enqueue(new Runnable() {
            @Override
            public void run() {
                mResult = work.get();
                deliver();
            }
        });
    }

    /**
     * A callback set after delivery gets the result again here, whereas Play services throws
     * IllegalStateException once the result is consumed.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        mCallback = callback;
        if (mResult != null) {
            mClient.post(new Runnable() {
                @Override
                public void run() {
                    deliver();
                }
            });
        }
    }

    private void deliver() {
        ResultCallback<? super R> callback = mCallback;
        if (callback != null && mResult != null) {
            // A callback gets the result once.
            mCallback = null;
            callback.onResult(mResult);
        }
    }
}
