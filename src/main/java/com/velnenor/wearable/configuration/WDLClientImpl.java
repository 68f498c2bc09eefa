/*
 * Connects a GoogleApiClient with the Wearable API and ties it to one data item path. After
 * connectAsync succeeds, the client adds its data listener and fetches the newest stored map. That
 * map and every later change at the path reach the single registered listener through
 * notifyListener, posted to the main thread when a handler exists. persistDataMap stamps the map
 * with the current time and writes it to the same path. disconnectAsync removes the data listener
 * and disconnects.
 */
package com.velnenor.wearable.configuration;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

public class WDLClientImpl implements WDLClient {
    public static final String TAG = WDLClientImpl.class.getSimpleName();

    public static final boolean DEBUG = false;

    private final GoogleApiClient mGoogleApiClient;
    /**
     * The exact data item path this client reads, watches and writes.
     */
    private final String mPathWithFeature;
    public final String mTag;

    /**
     * EMPTY_LISTENER marks the free slot; registerListener checks for it by identity.
     */
    private WDLClient.WDLListener mListener = WDLClient.WDLListener.EMPTY_LISTENER;
    private Handler mBinderThreadIssueHandler;

    /**
     * You have to specify the path from the config uri to the feature you want to use.
     *
     * @param context
     * @param pathWithFeature
     */
    public WDLClientImpl(Context context, String pathWithFeature) {
        this(context, pathWithFeature, null);
    }

    /**
     * You have to specify the path from the config uri to the feature you want to use.
     *
     * @param context
     * @param pathWithFeature
     * @param tag             Tag used to distinguish one WDLClient from another in the logs.
     *                        Must not contain any spaces or characters that are not allowed in logcat tags.
     */
    public WDLClientImpl(Context context, String pathWithFeature, String tag) {
        mPathWithFeature = pathWithFeature;
        // A null or empty tag keeps the plain class tag; otherwise, for example, tag face gives
        // WDLClientImpl:face.
        if (tag == null || "".equals(tag)) {
            mTag = TAG;
        } else {
            mTag = TAG + ":" + tag;
        }
        // Listener calls are posted to the main looper, so they run on the main thread whatever
        // thread the data layer callback arrives on.
        mBinderThreadIssueHandler = new Handler(context.getMainLooper());
        // The callback fields are declared further down but, as field initializers, are already
        // set when this constructor body runs.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mOnConnectionFailedListener)
                .addApi(Wearable.API)
                .build();
    }

    /**
     * You have to specify the path from the config uri to the feature you want to use.
     *
     * @param pathWithFeature
     */
    protected WDLClientImpl(String pathWithFeature, GoogleApiClient googleApiClient) {
        mPathWithFeature = pathWithFeature;
        mTag = TAG;
        // No handler is created here, so notifyListener calls the listener directly on the calling
        // thread.
        mGoogleApiClient = googleApiClient;
        //TODO: handle binder issue
    }

    @Override
    public void registerListener(WDLListener configurationListener) {
        if (configurationListener == null) {
            throw new IllegalArgumentException("Listener can't be null.");
        }
        // Only one listener at a time; registering a second without unregistering the first
        // throws.
        if (mListener != WDLClient.WDLListener.EMPTY_LISTENER) {
            throw new IllegalArgumentException("A listener is already registered. The " +
                    "current listener must be unregistered " +
                    "to register a new.");
        }
        mListener = configurationListener;
    }

    @Override
    public void unregisterListener(WDLListener listener) {
        // Compared by identity, so only the exact registered object can be removed. Passing
        // EMPTY_LISTENER when none is registered succeeds.
        if (listener != mListener) {
            throw new IllegalArgumentException("The listener that its being unregistered must " +
                    "be registered.");
        }
        mListener = WDLListener.EMPTY_LISTENER;
    }

    @Override
    public void connectAsync() {
        mGoogleApiClient.connect();
    }

    @Override
    public void disconnectAsync() {
        // Does nothing while still connecting or already disconnected. The data listener is
        // removed before the client disconnects.
        if (mGoogleApiClient.isConnected()) {
            Wearable.DataApi.removeListener(mGoogleApiClient, mDataListener);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void persistDataMap(DataMap configuration) {
        // Only a warning: the write is still attempted.
        if (!mGoogleApiClient.isConnected()) {
            Log.w(mTag, "Trying to persist datamap when not connected to Wear API.");
        }
        // Adding timestamp to track configuration freshness
        configuration.putLong(ConfigUtils.TIMESTAMP_KEY, System.currentTimeMillis());
        // The timestamp goes into the caller's own DataMap, so the caller sees it too.
        // fetchDataItem later uses it to pick the newest item.
        ConfigUtils.overwriteDataItem(mGoogleApiClient, configuration, mPathWithFeature);
    }

    @Override
    public boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return mGoogleApiClient.isConnecting();
    }

    protected void notifyListener(final DataMap dataMap) {
        if (mBinderThreadIssueHandler != null) {
            // mListener is read when the runnable runs, not when it is posted, so a listener
            // swapped in between receives the map.
            mBinderThreadIssueHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDataMapChanged(dataMap);
                }
            });
        } else {
            mListener.onDataMapChanged(dataMap);
        }
    }

    private void updateDataMapOnStartup() {
        // The newest stored map, or an empty one when no item has a positive timestamp, is
        // delivered as if it had just changed.
        ConfigUtils.fetchDataItem(mGoogleApiClient, new ConfigUtils.FetchConfigDataMapCallback() {
            @Override
            public void onDataMapFetched(DataMap dataMap) {
                notifyListener(dataMap);
            }
        }, mPathWithFeature);
    }

    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks =
            new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    // The listener is added before the fetch so that a change landing during the
                    // fetch is still reported.
                    Wearable.DataApi.addListener(mGoogleApiClient, mDataListener);

                    updateDataMapOnStartup();
                }

                @Override
                public void onConnectionSuspended(int cause) {
                }
            };

    private GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener =
            new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    // Called directly, not through the main-thread handler.
                    mListener.onConnectionFailed(connectionResult);
                }
            };

    private DataApi.DataListener mDataListener = new DataApi.DataListener() {
        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            try {
                for (DataEvent event : dataEvents) {
                    // Deletions and other event types are ignored, as are items whose path differs
                    // from mPathWithFeature.
                    if (event.getType() == DataEvent.TYPE_CHANGED) {
                        DataItem dataItem = event.getDataItem();
                        if (dataItem.getUri().getPath().equals(mPathWithFeature)) {
                            DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                            final DataMap dataMap = dataMapItem.getDataMap();
                            notifyListener(dataMap);
                        }
                    }
                }
            } finally {
                // Closed even if notifying throws. With no handler, the listener runs inside this
                // loop.
                dataEvents.close();
            }
        }
    };
}
