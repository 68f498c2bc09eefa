/* Stand-in for Google Play services' wearable Node: a device of the data layer. */
package com.google.android.gms.wearable;

public interface Node {
    /**
     * The real Node also has getDisplayName and isNearby.
     */
    String getId();
}
