/* Stand-in for the data layer of Google Play services (not a class of theirs): it serves DataApi
 * and NodeApi in this process. One store per application is shared by all its clients; it keeps
 * one item per node and path, and every put is delivered to every added listener, the writer's
 * own included. */
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

final class DataLayer implements DataApi, NodeApi {
    static final DataLayer INSTANCE = new DataLayer();

    /**
     * Play services reports the device's own node id; here every client shares this one unless
     * setNodeId gave another.
     */
    private static final String DEFAULT_NODE_ID = "local";
    private static final Status SUCCESS = new Status(Status.SUCCESS, null);

    /** Per application: items by their wear:// uri. */
    private final Map<Context, Map<String, Item>> mItems = new WeakHashMap<>();
    /** Per application: the added listeners and the client each was added through. */
    private final Map<Context, Map<DataListener, GoogleApiClient>> mListeners = new WeakHashMap<>();
    private final Map<Context, String> mNodeIds = new WeakHashMap<>();

    void setNodeId(Context context, String nodeId) {
        mNodeIds.put(context, nodeId);
    }

    @Override
    public PendingResult<GetLocalNodeResult> getLocalNode(final GoogleApiClient client) {
        return new PendingResult<>(client, new Supplier<GetLocalNodeResult>() {
            @Override
            public GetLocalNodeResult get() {
                return new LocalNode(nodeId(client));
            }
        });
    }

    @Override
    public PendingResult<DataItemBuffer> getDataItems(final GoogleApiClient client, final Uri uri) {
        return new PendingResult<>(client, new Supplier<DataItemBuffer>() {
            @Override
            public DataItemBuffer get() {
                List<DataItem> found = new ArrayList<>();
                for (Item item : items(client).values()) {
                    Uri itemUri = item.getUri();
                    if (itemUri.getPath().equals(uri.getPath()) && (uri.getAuthority() == null
                            || uri.getAuthority().equals(itemUri.getAuthority()))) {
                        found.add(item);
                    }
                }
                return new DataItemBuffer(found);
            }
        });
    }

    @Override
    public PendingResult<DataItemResult> putDataItem(final GoogleApiClient client,
            final PutDataRequest request) {
        return new PendingResult<>(client, new Supplier<DataItemResult>() {
            @Override
            public DataItemResult get() {
                Uri uri = new Uri.Builder().scheme("wear").authority(nodeId(client))
                        .path(request.mPath).build();
                Item item = new Item(uri, request.mDataMap);
                items(client).put(uri.toString(), item);
                Map<DataListener, GoogleApiClient> listeners = listeners(client);
                // Listeners hear every put, even one whose data equals the stored item's, whereas
                // the real data layer reports only changed items.
                for (DataListener listener : new ArrayList<>(listeners.keySet())) {
                    GoogleApiClient owner = listeners.get(listener);
                    if (owner != null && owner.isConnected()) {
                        listener.onDataChanged(new DataEventBuffer(
                                Collections.<DataEvent>singletonList(item)));
                    }
                }
                return item;
            }
        });
    }

    @Override
    public PendingResult<Status> addListener(final GoogleApiClient client,
            final DataListener listener) {
        return new PendingResult<>(client, new Supplier<Status>() {
            @Override
            public Status get() {
                listeners(client).put(listener, client);
                return SUCCESS;
            }
        });
    }

    @Override
    public PendingResult<Status> removeListener(final GoogleApiClient client,
            final DataListener listener) {
        return new PendingResult<>(client, new Supplier<Status>() {
            @Override
            public Status get() {
                return listeners(client).remove(listener) != null
                        ? SUCCESS : new Status(13, "Listener was not added");
            }
        });
    }

    private String nodeId(GoogleApiClient client) {
        String nodeId = mNodeIds.get(client.getContext());
        return nodeId != null ? nodeId : DEFAULT_NODE_ID;
    }

    private Map<String, Item> items(GoogleApiClient client) {
        Context application = client.getContext().getApplicationContext();
        if (!mItems.containsKey(application)) {
            mItems.put(application, new LinkedHashMap<String, Item>());
        }
        return mItems.get(application);
    }

    private Map<DataListener, GoogleApiClient> listeners(GoogleApiClient client) {
        Context application = client.getContext().getApplicationContext();
        if (!mListeners.containsKey(application)) {
            mListeners.put(application, new LinkedHashMap<DataListener, GoogleApiClient>());
        }
        return mListeners.get(application);
    }

    /**
     * A stored item; it also serves as the change event and the put result that carry it. Its
     * map is never handed out (DataMapItem copies it).
     */
    static final class Item implements DataItem, DataEvent, DataItemResult {
        private final Uri mUri;
        final DataMap mDataMap;

        Item(Uri uri, DataMap dataMap) {
            mUri = uri;
            mDataMap = dataMap;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public int getType() {
            return TYPE_CHANGED;
        }

        @Override
        public DataItem getDataItem() {
            return this;
        }

        @Override
        public Status getStatus() {
            return SUCCESS;
        }
    }

    private static final class LocalNode implements Node, GetLocalNodeResult {
        private final String mId;

        LocalNode(String id) {
            mId = id;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public Node getNode() {
            return this;
        }

        @Override
        public Status getStatus() {
            return SUCCESS;
        }
    }
}
