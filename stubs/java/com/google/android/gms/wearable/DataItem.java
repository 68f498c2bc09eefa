/* Stand-in for Google Play services' wearable DataItem: an item of the data layer, addressed by
 * wear://<node id><path>. */
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    Uri getUri();
}
