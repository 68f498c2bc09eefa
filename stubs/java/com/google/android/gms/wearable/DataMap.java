/* Stand-in for Google Play services' wearable DataMap: a map of String, long and boolean values
 * (the types this program stores), convertible to and from a Bundle. */
package com.google.android.gms.wearable;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DataMap {
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public void putLong(String key, long value) {
        mValues.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    /** Copies every entry of dataMap into this map, replacing entries with the same key. */
    public void putAll(DataMap dataMap) {
        mValues.putAll(dataMap.mValues);
    }

    /** @return The stored string (null if null was stored), or def if the key holds none. */
    public String getString(String key, String def) {
        Object value = mValues.get(key);
        return value instanceof String || (value == null && mValues.containsKey(key))
                ? (String) value : def;
    }

    public long getLong(String key, long def) {
        Object value = mValues.get(key);
        return value instanceof Long ? (Long) value : def;
    }

    public boolean getBoolean(String key, boolean def) {
        Object value = mValues.get(key);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public Set<String> keySet() {
        return mValues.keySet();
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else {
                bundle.putString(entry.getKey(), (String) value);
            }
        }
        return bundle;
    }

    /** Takes the bundle's String, long and boolean values; other types are left out. */
    public static DataMap fromBundle(Bundle bundle) {
        DataMap dataMap = new DataMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null || value instanceof String || value instanceof Long
                    || value instanceof Boolean) {
                dataMap.mValues.put(key, value);
            }
        }
        return dataMap;
    }

    /** A copy that shares nothing with this map. */
    DataMap copy() {
        DataMap copy = new DataMap();
        copy.putAll(this);
        return copy;
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
