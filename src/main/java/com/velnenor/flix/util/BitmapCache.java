package com.velnenor.flix.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A cache of bitmaps by key, holding at most a number of bytes; the least recently used bitmaps
 * are evicted first.
 */
public class BitmapCache extends LruCache<Object, Bitmap> {

    /**
     * @param maxBytes the most bytes of bitmaps to hold.
     */
    public BitmapCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(Object key, Bitmap bitmap) {
        // Sizes are in bytes, so maxBytes bounds pixel memory; a cached bitmap's byte count must
        // not change while it is held, or the cache's running total goes wrong.
        return bitmap.getByteCount();
    }

    /**
     * Remove all bitmaps.
     */
    public void clear() {
        evictAll();
    }
}
