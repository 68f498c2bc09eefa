/*
 * Wraps a GoogleApiClient built with the Wearable API and forwards Data Layer changes to a single
 * registered listener. Once connected it adds a data listener and calls refresh, so registering
 * the listener and its paths before connectAsync lets the first fetch cover those paths. Both live
 * change events and refresh results go through notifyListener, which drops paths outside the
 * registered set and, when a main-looper handler exists, posts the callback to the main thread.
 * Persisting first looks up the local node id, then stamps the DataMap with a time and that id
 * before writing it through ConfigUtils.
 */
package com.velnenor.wearable.watchfacefwk.configuration;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.HashSet;
import java.util.Set;

/**
 * Default implementation of the {@link WDLClient}.
 * Synchronizes a {@link DataMap} between the Handset app and the Watch
 * face. Allows only for one simultaneous listener.
 *
 * @see WDLClient
 */
public class WDLClientImpl implements WDLClient {
    /**
     * Debug flag to provide extra logging.
     */
    public static final boolean DEBUG = false;
    public static final String TAG = WDLClientImpl.class.getSimpleName();

    public final String mTag;
    private final GoogleApiClient mGoogleApiClient;
    /**
     * The EMPTY_LISTENER sentinel marks "no listener"; registerListener and unregisterListener
     * compare against it by identity, which is what limits the client to one listener at a time.
     */
    private WDLListener mListener = WDLListener.EMPTY_LISTENER;
    /**
     * Holds the caller's set by reference, so later changes to that set change both event
     * filtering and what refresh fetches.
     */
    private Set<String> mPaths = new HashSet<>();
    /**
     * Stays null when built through the protected constructor, in which case listeners are called
     * on whatever thread delivers the event.
     */
    private Handler mBinderThreadIssueHandler;

    /**
     * Creates a new WDLClientImpl for use from within the watch face.
     *
     * @param context The context from which this WDLClient is instantiated.
     * @param watchFaceClass A unique name, e.g. the class of the watch face, to
     *                  be able to distinguish log entries from classes of same type.
     */
    public WDLClientImpl(Context context, String watchFaceClass) {
        // For "MyFace" the tag becomes "WDLClientImpl:MyFace"; null or an empty name leaves plain
        // "WDLClientImpl".
        mTag = watchFaceClass != null && !"".equals(watchFaceClass)
                ? TAG + ":" + watchFaceClass : TAG;
        // Bound to the main looper so posted listener callbacks run on the main thread.
        mBinderThreadIssueHandler = new Handler(context.getMainLooper());
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mOnConnectionFailedListener)
                .addApi(Wearable.API)
                .build();
    }

    /**
     * Uses the given client as is and adds no connection callbacks to it, so no data listener or
     * refresh is set up on connect from here.
     */
    protected WDLClientImpl(GoogleApiClient googleApiClient) {
        mGoogleApiClient = googleApiClient;
        mTag = TAG;
    }

    /**
     * Creates a new WDLClientImpl without an extra log tag.
     *
     * @param context The context from which this WDLClient is instantiated.
     */
    public WDLClientImpl(Context context) {
        this(context, null);
    }

    @Override
    public void registerListener(WDLListener wdlListener, Set<String> paths) {
        if (wdlListener == null) {
            throw new IllegalArgumentException("Listener can't be null.");
        }
        // A second registration without an unregister in between throws here.
        if (mListener != WDLListener.EMPTY_LISTENER) {
            throw new IllegalArgumentException("A listener is already registered. "
                    + "The current listener must be unregistered to register a new.");
        }
        mListener = wdlListener;
        mPaths = paths;
    }

    @Override
    public void unregisterListener(WDLListener wdlListener) {
        if (wdlListener != mListener) {
            throw new IllegalArgumentException("The listener that its being unregistered"
                    + " must be registered.");
        }
        mListener = WDLListener.EMPTY_LISTENER;
        // The registered set belongs to the caller, so drop the reference instead of clearing it
        mPaths = new HashSet<>();
    }

    private final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks =
            new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnected(Bundle bundle) {
            // The data listener is added only after connecting and removed again in
            // disconnectAsync.
            Wearable.DataApi.addListener(mGoogleApiClient, mDataListener);

            refresh(); // Receive any changes that was made while we were away
        }

        @Override
        public void onConnectionSuspended(int i) {
        }
    };

    private final GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener =
            new GoogleApiClient.OnConnectionFailedListener() {

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // With no listener registered this reaches EMPTY_LISTENER and does nothing.
            mListener.onConnectionFailed(connectionResult);
        }
    };

    private final DataApi.DataListener mDataListener = new DataApi.DataListener() {
        @Override
        public void onDataChanged(DataEventBuffer dataEventBuffer) {
            try {
                for (DataEvent event : dataEventBuffer) {
                    // Only changes are forwarded; deleted items are ignored.
                    if (event.getType() == DataEvent.TYPE_CHANGED) {
                        DataItem dataItem = event.getDataItem();
                        DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                        DataMap dataMap = dataMapItem.getDataMap();
                        // The URI path is later compared exactly against the registered paths,
                        // e.g. "/watch_face_config/Common".
                        String dataItemPath = dataItem.getUri().getPath();

                        notifyListener(dataMap, dataItemPath);
                    }
                }
            } finally {
                // Closing in finally releases the buffer even if a listener throws; the DataMaps
                // were already taken out of it.
                dataEventBuffer.close();
            }
        }
    };

    @Override
    public void connectAsync() {
        mGoogleApiClient.connect();
    }

    @Override
    public void disconnectAsync() {
        // When not connected this does nothing, so a connection still in progress is left running.
        if (mGoogleApiClient.isConnected()) {
            Wearable.DataApi.removeListener(mGoogleApiClient, mDataListener);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void persistDataMap(final DataMap dataMap, final String configPath) {
        // Only a warning; the local node lookup is still issued.
        if (!mGoogleApiClient.isConnected()) {
            Log.w(mTag, "Trying to persist datamap when not connected to Wear API.");
        }
        Wearable.NodeApi.getLocalNode(mGoogleApiClient).
            setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {

            @Override
            public void onResult(NodeApi.GetLocalNodeResult localNodeResult) {
                // Get local node id
                final String localNodeId = localNodeResult.getNode().getId();
                doPersistDataMap(dataMap, configPath, localNodeId);
            }
        });
    }

    private void doPersistDataMap(final DataMap dataMap, final String configPath,
            final String localNodeId) {
        if (!mGoogleApiClient.isConnected()) {
            Log.w(mTag, "Trying to persist datamap when not connected to Wear API.");
        }
        // Stamps the caller's DataMap in place; fetchDataItem uses the time to pick the newest
        // item and the creator id to replace future-stamped items written by this node.
        dataMap.putLong(ConfigUtils.TIMESTAMP_KEY, System.currentTimeMillis());
        dataMap.putString(ConfigUtils.CREATOR_ID, localNodeId);
        ConfigUtils.overwriteDataItem(mGoogleApiClient, dataMap, configPath);
    }

    @Override
    public boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return mGoogleApiClient.isConnecting();
    }

    protected void notifyListener(final DataMap dataMap, final String dataItemPath) {
        // Paths outside the registered set are dropped; with no listener the set is empty, so
        // everything is dropped.
        if (mPaths.contains(dataItemPath)) {
            if (mBinderThreadIssueHandler != null) {
                mBinderThreadIssueHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onDataMapChanged(dataMap, dataItemPath);
                    }
                });
            } else {
                mListener.onDataMapChanged(dataMap, dataItemPath);
            }
        }
    }

    @Override
    public void refresh() {
        // Starts one asynchronous fetch per path, and the results may arrive in any order; each
        // delivers the newest non-future DataMap or an empty one, while a failed lookup delivers
        // nothing.
        for (String configPath: mPaths) {
            ConfigUtils.fetchDataItem(mGoogleApiClient,
                    new ConfigUtils.FetchConfigDataMapCallback() {
                        @Override
                        public void onDataMapFetched(DataMap config, String configPath) {
                            notifyListener(config, configPath);
                        }
                    }, configPath);
        }
    }
}
