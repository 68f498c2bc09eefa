package com.velnenor.wearable.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.DataMap;

import java.util.HashSet;

/**
 * Abstract class that handles connection to {@link com.velnenor.wearable.configuration.WDLClient}
 * and listener logic.
 *
 * Implementations of this class handles configurations for specific watch faces.
 */
public abstract class AbstractConfiguration {

    /**
     * Listener to {@link com.velnenor.wearable.configuration.WDLClient}, will call
     * the implementation of this class.
     */
    WDLClient.WDLListener mWDLListener = new WDLClient.WDLListener() {
        /**
         * @see com.velnenor.wearable.configuration.WDLClient.WDLListener#onDataMapChanged(com.google.android.gms.wearable.DataMap)
         */
        @Override
        public void onDataMapChanged(final DataMap config) {
            // The subclass state is updated before listeners run, so a listener reading getters in
            // configurationUpdated sees the new values.
            AbstractConfiguration.this.onConfigChanged(config);
            notifyListener();
        }

        /**
         * @see com.velnenor.wearable.configuration.WDLClient.WDLListener#onConnectionFailed(com.google.android.gms.common.ConnectionResult)
         */
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // Connection failures go straight to the listeners without touching the configuration
            // state.
            for (final ConfigurationListener listener : mListeners) {
                listener.onConnectionFailed(connectionResult);
            }
        }
    };

    /**
     * Interface that a class must implement to get updates about configuration change.
     */
    public interface ConfigurationListener {
        /**
         * Called every time the configuration is changed or updated.
         */
        void configurationUpdated();

        /**
         * Called every time connection to 'data layer' fails.
         *
         * @param connectionResult Result code from connection attempt.
         */
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    protected final Resources mResources;
    private final WDLClient mWDLClient;
    private HashSet<ConfigurationListener> mListeners;

    protected AbstractConfiguration(Context context, WDLClient wdlClient) {
        mResources = context.getResources();
        mWDLClient = wdlClient;
        mListeners = new HashSet<>();
    }

    /**
     * Register a listener that will be notified of changes to configuration.
     *
     * @param listener to notify of changes.
     * @return true if the listener was added.
     */
    public boolean registerListener(ConfigurationListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("ConfigurationListener can't be null.");
        }
        // The data layer listener is registered only when the first listener arrives, so the
        // client holds at most one registration for this configuration. With a null client,
        // listeners still receive local setter changes.
        if (mWDLClient != null && mListeners.size() == 0) {
            mWDLClient.registerListener(mWDLListener);
        }

        // HashSet ignores duplicates, so registering the same listener twice returns false and
        // needs only one unregister.
        return mListeners.add(listener);
    }

    /**
     * Unregister the listener.
     *
     * @param listener to unregister.
     * @return true if successful
     */
    public boolean unregisterListener(ConfigurationListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("ConfigurationListener can't be null.");
        }
        // Unregisters from the client when the last listener leaves. This runs after the remove,
        // so removing a listener that was never registered keeps the client registration.
        final boolean removed = mListeners.remove(listener);
        if (mWDLClient != null && removed && mListeners.size() == 0) {
            mWDLClient.unregisterListener(mWDLListener);
        }

        return removed;
    }

    /**
     * Will connect (in the background) to the {@link com.google.android.gms.wearable.DataApi}.
     *
     * After calling connectAsync then call disconnectAsync to balance out the connection.
     * @see #disconnectAsync()
     */
    public void connectAsync() {
        // Unlike persistDataMap, this does not check for a null client, so a configuration built
        // without a WDLClient throws here and in the next three methods.
        mWDLClient.connectAsync();
    }

    /**
     * Will disconnect from the {@link com.google.android.gms.wearable.DataApi}.
     */
    public void disconnectAsync() {
        mWDLClient.disconnectAsync();
    }

    /**
     * Whether or not the client is connected to a {@link com.google.android.gms.wearable.DataApi}.
     *
     * @return true if connected, otherwise false.
     */
    public boolean isConnected() {
        return mWDLClient.isConnected();
    }

    /**
     * Whether or not the client is connecting to a {@link com.google.android.gms.wearable.DataApi}.
     *
     * @return true if connecting, otherwise false.
     */
    public boolean isConnecting() {
        return mWDLClient.isConnecting();
    }

    /**
     * Returns the current configuration as a {@link Bundle}.
     *
     * @return the configuration.
     */
    public abstract Bundle getAsBundle();

    /**
     * Implement to read values and manage them.
     *
     * @param config Latest config.
     */
    protected abstract void onConfigChanged(final DataMap config);

    /**
     * Notifies listener of changes.
     */
    protected void notifyListener() {
        // Only warns; setters still work without listeners, they just have nobody to tell.
        if (mListeners.size() == 0) {
            Log.w(AbstractConfiguration.class.getSimpleName(),
                    "configurationUpdated called without an listener being registered");
        }
        for (final ConfigurationListener listener : mListeners) {
            listener.configurationUpdated();
        }
    }

    protected void persistDataMap(final DataMap dataMap) {
        if (mWDLClient != null) {
            mWDLClient.persistDataMap(dataMap);
        }
    }

    /**
     * The DataMap key is the enum's simple name plus the identifier, for example Widgets + "_Left"
     * gives "Widgets_Left". A missing, null or unknown stored name falls back to defaultValue,
     * which must itself be a valid constant name or Enum.valueOf throws.
     */
    protected static <T extends Enum<T>> T valueOf(final Class<T> enumType,
            final String identifier, final DataMap config, final String defaultValue) {
        final String valueStored = getStringFromDataMap(config,
                enumType.getSimpleName() + identifier, defaultValue);
        T value;
        try {
            value = Enum.valueOf(enumType, valueStored);
        } catch (IllegalArgumentException | NullPointerException e) {
            value = Enum.valueOf(enumType, defaultValue);
        }

        return value;
    }

    protected static String getStringFromDataMap(final DataMap config, final String identifier,
            final String defaultValue) {
        // A key stored with a null value can still come back as null, so the explicit null check
        // is needed to guarantee the default.
        final String value = config.getString(identifier, defaultValue);
        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }
}
