package com.velnenor.flix.util;

import java.util.ArrayList;

/**
 * A boolean that several clients set: each client has its own vote, and the shared value is true
 * only while no client has set false. A client that never set counts as true; null is a client
 * too.
 */
public class SharedBoolean {

    private final ArrayList<Object> mFalseClients;

    /**
     * @param capacity the number of clients expected to set false at a time.
     */
    public SharedBoolean(int capacity) {
        // Only the initial list size; more clients may set false than this.
        mFalseClients = new ArrayList<Object>(capacity);
    }

    /**
     * Set the vote of a client.
     * @return the shared value.
     */
    public boolean set(Object client, boolean value) {
        if (value) {
            // Removes one entry at most; the contains check below keeps each client, compared by
            // equals, listed once.
            mFalseClients.remove(client);
        } else if (!mFalseClients.contains(client)) {
            mFalseClients.add(client);
        }
        return get();
    }

    /**
     * @return the vote of a client.
     */
    public boolean get(Object client) {
        return !mFalseClients.contains(client);
    }

    /**
     * @return the shared value.
     */
    public boolean get() {
        return mFalseClients.isEmpty();
    }
}
