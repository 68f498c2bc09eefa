/* Stand-in for Google Play services' GoogleApiClient. Every service runs in this process, so
 * connecting succeeds (unless a test asked for a failure): onConnected comes later on the main
 * looper, and calls made before that run once connected. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GoogleApiClient {
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    /** Per application: the result the next connect() fails with (test hook). */
    private static final Map<Context, ConnectionResult> sFailures = new WeakHashMap<>();

    private final Context mContext;
    private final Handler mHandler;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    /** Calls made while not connected. */
    private final List<Runnable> mQueue = new ArrayList<>();
    private int mState = DISCONNECTED;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Test hook only: the next connect() of a client of context's application fails with result
     * instead of connecting.
     */
    public static void failNextConnectForTest(Context context, ConnectionResult result) {
        sFailures.put(context.getApplicationContext(), result);
    }

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mHandler = new Handler(mContext.getMainLooper());
        mConnectionCallbacks = new ArrayList<>(builder.mConnectionCallbacks);
        mFailedListeners = new ArrayList<>(builder.mFailedListeners);
    }

    /** The context the client was built with. */
    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mState != DISCONNECTED) {
            return;
        }
        mState = CONNECTING;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != CONNECTING) {
                    return; // disconnected meanwhile
                }
                ConnectionResult failure = sFailures.remove(mContext.getApplicationContext());
                if (failure != null) {
                    mState = DISCONNECTED;
                    for (OnConnectionFailedListener listener : mFailedListeners) {
                        listener.onConnectionFailed(failure);
                    }
                    return;
                }
                mState = CONNECTED;
                for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                    callbacks.onConnected(null);
                }
                for (Runnable call : mQueue) {
                    mHandler.post(call);
                }
                mQueue.clear();
            }
        });
    }

    /** Calls not yet run are dropped. */
    public void disconnect() {
        mState = DISCONNECTED;
        mQueue.clear();
    }

    public boolean isConnected() {
        return mState == CONNECTED;
    }

    public boolean isConnecting() {
        return mState == CONNECTING;
    }

    /** Runs call on the main looper now if connected, else once connected. */
    void enqueue(Runnable call) {
        if (isConnected()) {
            mHandler.post(call);
        } else {
            mQueue.add(call);
        }
    }

    void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        /** Every service is served in this process, so the APIs need no set-up. */
        public Builder addApi(Api<?> api) {
            // The api is dropped, so build() accepts a client with none; Play services' build()
            // throws when no API was added.
            return this;
        }

        /** There is one (local) account. */
        public Builder useDefaultAccount() {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
