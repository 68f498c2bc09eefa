package com.velnenor.wearable.watchfacefwk.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.DataMap;

import java.util.HashSet;
import java.util.Set;

/**
 * The AbstractConfiguration class is meant to be extended to provide simple access to the
 * configuration data of a WearHub watch face.
 * <p>
 * When using this configuration class from a watch face, one is able to know when the data
 * fetched from the data layer is updated and is able to get items from the stored DataMap.
 * Optionally one is able to persist changes.
 * <p>
 * Config subclasses are instantiated with a given {@link WDLClient}.
 *
 * <p>
 * To be able to use configuration classes that extends this class, see the following methods:
 * </p>
 * <table border="1px" style="border-collapse: collapse;">
 * <tr>
 * <td>
 * {@link #registerListener(ConfigurationListener)}
 * </td>
 * <td >
 * Register a listener to this configuration.
 * </td>
 * </tr>
 * <tr>
 * <td>
 * {@link #unregisterListener(ConfigurationListener)}
 * </td>
 * <td >
 * Unregister a listener from this configuration
 * </td>
 * </tr>
 * <tr>
 * <td>
 * {@link #connectAsync()}
 * </td>
 * <td >
 * Connect to the Wear api asynchronously.
 * </td>
 * </tr>
 * <tr>
 * <td>
 * {@link #disconnectAsync()}
 * </td>
 * <td >
 * Disconnect from the Wear API asynchronously.
 * </td>
 * </tr>
 * <tr>
 * <td>
 * {@link #persistCompanionAppRunOnce(boolean)}
 * </td>
 * <td >
 * Set and commit indication if the user has opened the WearHub app at least once since the app was
 * installed.
 * </td>
 * </tr>
 * <tr>
 * <td>
 * {@link #isCompanionAppRunOnce()}
 * </td>
 * <td >
 * Check if the user has opened the WearHub app at least once since the app was installed.
 * </td>
 * </tr>
 * <tr>
 * <td>
 * {@link #isConnected()}
 * </td>
 * <td >
 * Ask the API whether it is connected to the handset or not.
 * </td>
 * </tr>
 * <tr>
 * <td>
 * {@link #isConnecting()}
 * </td>
 * <td >
 * Ask the API whether it is trying to connect to the handset or not
 * </td>
 * </tr>
 * <tr>
 * <td>
 * {@link #notifyListener()}
 * </td>
 * <td >
 * Notify the registered listener that the configuration changed.
 * The listener has to be registered and it will notify regardless of actual configuration changes
 * </td>
 * </tr>
 * <tr>
 * <td>
 * {@link #persistDataMap(com.google.android.gms.wearable.DataMap, String)}
 * </td>
 * <td >
 * Persist a DataMap for syncing between handset and watch.
 * </td>
 * </tr>
 * <tr>
 * <td>
 * {@link #refresh()}
 * </td>
 * <td >
 * Fetch the config paths once again and notify local listeners.
 * </td>
 * </tr>
 * </table>
 */
public abstract class AbstractConfiguration {
    /**
     * Common path in the local Wear Data Layer database.
     */
    public static final String COMMON_PATH = "/watch_face_config/Common";

    /**
     * Config key for if CompanionApp has been run.
     */
    public static final String COMPANION_APP_RUN_ONCE_CONFIG_KEY = "CompanionAppRunOnce";

    private static final String TAG = AbstractConfiguration.class.getSimpleName();

    protected final Resources mResources;

    private final WDLClient mWDLClient;
    private final Set<ConfigurationListener> mListeners;
    private final Set<String> mPaths;
    /**
     * Null until a DataMap for COMMON_PATH arrives or persistCompanionAppRunOnce creates one.
     */
    private DataMap mCommonDataMap = null;

    /**
     * Common interface for listening to updates before accessing the
     * saved data object.
     */
    public interface ConfigurationListener {
        /**
         * Method that is trigged when the configuration changes.
         */
        void configurationUpdated();

        /**
         * Method that is trigged when connecting to a remote service
         * failed.
         * @param result Information about the error that occured.
         */
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Create a Configuration object.
     * @param context The context from which this constructor is called.
     * @param wdlClient The {@link WDLClient} implementation that is responsible for
     *                  asyncronous fetching and persisting of {@link DataMap}s.
     *                  If null consider creating your own
     *                  {@link #persistDataMap(DataMap, String)} method.
     * @param pathInDataLayer Local data layer path for this configuration.
     */
    protected AbstractConfiguration(Context context,
            WDLClient wdlClient,
            String pathInDataLayer) {

        // Resources are captured once for subclasses; the context itself is not kept.
        mResources = context.getResources();
        mWDLClient = wdlClient;

        // The set holds the common path and this configuration's own path; if both are equal, it
        // keeps a single entry.
        mPaths = new HashSet<>();
        mPaths.add(COMMON_PATH);
        mPaths.add(pathInDataLayer);

        mListeners = new HashSet<>();
    }

    /**
     * A method to be implemented by the subclass. When this method is called the subclass
     * should parse the DataMap and store it's relevant configuration fields.
     * <p>
     * The paths to which this {@link WDLClient} is listening depends on the injected
     * configurationPath obtained in {@link #AbstractConfiguration(Context, WDLClient, String)}.
     * Plus the path {@link #COMMON_PATH}.
     *
     * @param dataMap DataMap with the stored data.
     * @param configPath The path in the Wear Data Layer that has been changed.
     */
    protected abstract void onConfigChanged(DataMap dataMap, String configPath);

    /**
     * Returns a Bundle with the config as key:value-pairs.
     *
     * @return Bundle containing configuration attributes as key:values.
     */
    public abstract Bundle getAsBundle();

    /////////////////////////////////////////////////////////////
    ///                      METHODS                          ///
    /////////////////////////////////////////////////////////////

    /**
     * Register a {@link ConfigurationListener}. When a listener is registered it will
     * be notified when the config changes.
     * @param listener Listener to be added.
     * @return True if listener did not previously exist in the listener set, false
     *         if already registered.
     */
    public boolean registerListener(ConfigurationListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("ConfigurationListener can't be null.");
        }
        // The client listener is registered only on the first local listener, so one WDLClient
        // registration serves all ConfigurationListeners; WDLClientImpl rejects a second
        // registration.
        if (mWDLClient != null && mListeners.size() == 0) {
            mWDLClient.registerListener(mWDLListener, mPaths);
        }
        // Returns false for a duplicate; the set keeps one entry per listener, so it is notified
        // once per change.
        return mListeners.add(listener);
    }

    /**
     * Unregister a {@link ConfigurationListener}. When a listener is registered it will
     * be notified when the config changes. It is good praxis that the listener is
     * registered in the onResume()-method and unregistered in the onPause()-method of
     * an activity.
     *
     * @param listener Listener to be removed.
     * @return true if this set contained the specified element
     */
    public boolean unregisterListener(ConfigurationListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("ConfigurationListener can't be null.");
        }
        // Unregisters from the client when the last listener is about to be removed. This runs
        // only if the given listener is the one remaining in the set.
        if (mWDLClient != null && mListeners.size() == 1 && mListeners.contains(listener)) {
            mWDLClient.unregisterListener(mWDLListener);
        }
        return mListeners.remove(listener);
    }

    /**
     * Connect ro the Wear API asynchronously. Use this method when starting using this object.
     * Remember to disconnect from the Wear API if you no longer are using this object.
     */
    public void connectAsync() {
        // Needs a non-null WDLClient, unlike the listener and persist methods, which tolerate
        // null.
        mWDLClient.connectAsync();
    }

    /**
     * Disconnect from the Wear API asynchronously when you no longer want to use this
     * object.
     */
    public void disconnectAsync() {
        mWDLClient.disconnectAsync();
    }

    /**
     * Set and commit indication if the user has opened the WearHub app at least once
     * since the app was installed. False per default.
     * @param companionAppRunOnce true if the CompanionApp has been run at least once after install, false otherwise.
     */
    public void persistCompanionAppRunOnce(boolean companionAppRunOnce) {
        // The same map later holds whatever arrives for COMMON_PATH, so this write goes on top of
        // the last received common config.
        if (mCommonDataMap == null) {
            // No common config received yet, start from an empty DataMap.
            mCommonDataMap = new DataMap();
        }
        mCommonDataMap.putBoolean(COMPANION_APP_RUN_ONCE_CONFIG_KEY, companionAppRunOnce);
        // COMMON_PATH is always in mPaths, so the path check in persistDataMap cannot throw here.
        persistDataMap(mCommonDataMap, COMMON_PATH);
    }

    /**
     * Check if the user has opened the WearHub app at least once since the app was installed.
     * @return true if the CompanionApp has been run at least once after install, false otherwise.
     */
    public boolean isCompanionAppRunOnce() {
        boolean companionAppRunOnce = false;
        // Before any common config is received, this reports false.
        if (mCommonDataMap != null) {
            companionAppRunOnce = mCommonDataMap.getBoolean(COMPANION_APP_RUN_ONCE_CONFIG_KEY, false);
        }
        return companionAppRunOnce;
    }

    /**
     * Ask the API whether it is connected to the handset or not.
     *
     * @return True if connected to the handset, false otherwise.
     */
    public boolean isConnected() {
        return mWDLClient.isConnected();
    }

    /**
     * Ask the API whether it is trying to connect to the handset or not.
     *
     * @return True if connecting to the handset, false otherwise.
     */
    public boolean isConnecting() {
        return mWDLClient.isConnecting();
    }

    /**
     * Notify the registered {@link ConfigurationListener} that the configuration changed.
     * The listener has to be registered and it will notify regardless of actual
     * configuration changes.
     */
    public void notifyListener() {
        // Only logs when there are no listeners; the loop below then does nothing.
        if (mListeners.size() == 0) {
            Log.w(AbstractConfiguration.class.getSimpleName(),
                   "configurationUpdated called without an listener being registered");
        }
        for (ConfigurationListener configurationListener : mListeners) {
            configurationListener.configurationUpdated();
        }
    }

    /**
     * Save DataMap in DataLayer.
     * @param dataMap DataMap to save.
     * @param path Path in the DataLayer, relative to the wearable device itself.
     */
    protected void persistDataMap(DataMap dataMap, String path) {
        if (mWDLClient != null) {
            // Only the common path and the constructor path may be written; any other path throws
            // even when a client exists.
            if (!mPaths.contains(path)) {
                throw new IllegalArgumentException("Trying to persist"
                        + " to a path (" + path + ") that's not setup.");
            }
            mWDLClient.persistDataMap(dataMap, path);
        } else {
            Log.w(TAG,"Persisting of DataMap not successful. No WDLClient set.");
        }
    }

    /**
     * Convenience method for subclasses to get an enum configuration value from a DataMap.
     * The key in the data map is the simple name of the enum class followed by
     * extraIdentifier, and the stored string value is matched against the enum value names.
     *
     * @param enumType the class of the enumeration type T.
     * @param extraIdentifier the key identifier for this enum value in the data map.
     * @param dataMap The {@link DataMap} from the local database.
     * @param typeDefault The name of the enum value used if the stored value is missing or invalid.
     * @param <T> The type of the enum.
     * @return the matching enum value.
     * @throws NullPointerException &
     *         IllegalArgumentException if typeDefault does not match any enum value in the
     *         enum class T.
     */
    protected static <T extends Enum<T>> T valueOf(Class<T> enumType, String extraIdentifier,
                                                   DataMap dataMap, String typeDefault) {
        // The key is the enum's simple name plus extraIdentifier, e.g. enum Theme with "Hand"
        // reads key "ThemeHand".
        String databaseValue =
                getStringFromDataMap(dataMap, enumType.getSimpleName() + extraIdentifier, typeDefault);
        T typeToReturn;
        try {
            typeToReturn = Enum.valueOf(enumType, databaseValue);
        } catch (IllegalArgumentException | NullPointerException e) {
            // A stored name not matching any constant falls back to typeDefault. If typeDefault is
            // also invalid or null, this second call throws out of the method.
            typeToReturn = Enum.valueOf(enumType, typeDefault);
        }
        return typeToReturn;
    }

    /**
     * A convenience method for getting a string value from a data map.
     * @param dataMap The data map.
     * @param key A string key.
     * @param nullSafeDefaultValue A default value that must not be null.
     * @return A string or it's default value if the string is null.
     */
    protected static String getStringFromDataMap(DataMap dataMap, String key, String nullSafeDefaultValue) {
        final String databaseValue = dataMap.getString(key, nullSafeDefaultValue);
        final String valueOrDefault;
        // The null check also covers a key that is present but holds a null string.
        if (databaseValue != null) {
            valueOrDefault = databaseValue;
        } else {
            valueOrDefault = nullSafeDefaultValue;
        }
        return valueOrDefault;
    }

    /**
     * Refresh the configuration. Fetches the config paths once again and notifies
     * listener.
     */
    public void refresh() {
        mWDLClient.refresh();
    }

    final WDLClient.WDLListener mWDLListener = new WDLClient.WDLListener() {

        @Override
        public void onDataMapChanged(DataMap dataMap, String configPath) {
            // The common map is kept here and never passed to onConfigChanged. Listeners are
            // notified in both cases.
            if (COMMON_PATH.equals(configPath)) {
                mCommonDataMap = dataMap;
            } else {
                onConfigChanged(dataMap, configPath);
            }
            notifyListener();
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // Connection failures go to every registered listener with no change to stored state.
            for (ConfigurationListener listener: mListeners) {
                listener.onConnectionFailed(result);
            }
        }

    };
}
