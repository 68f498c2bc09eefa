/*
 * Builds the list of selectable locations from the bundled timezones XML resource. Each item
 * element's place and region string references, plus its zone ID, become one Location, and the
 * result is sorted. One Collator for the default locale is shared by every entry so their
 * collation keys compare consistently. The list is rebuilt from the resource on every call.
 */
package com.velnenor.wearable.watchface2.worldclock;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.velnenor.wearable.watchface2.R;

import org.xmlpull.v1.XmlPullParser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Parses the xml resource containing cities, their region and timezones in order to make a
 * sorted list of {@link Location} objects based on their city name and the default locale's
 * {@link Collator}
 */
public class LocationReader {

    private final Context mContext;

    public LocationReader(Context context) {
        mContext = context;
    }

    public ArrayList<Location> getItems() {
        ArrayList<Location> locations = new ArrayList<>();

        Resources res = mContext.getResources();
        XmlResourceParser parser = res.getXml(R.xml.timezones);
        Collator collator = Collator.getInstance(Locale.getDefault());
        try {
            // Advances past the document start before event types are read.
            parser.next();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                    int placeResId = parser.getAttributeResourceValue(null, "place_res_id", -1);
                    int regionResId = parser.getAttributeResourceValue(null, "region_res_id", -1);
                    String timezone = parser.getAttributeValue(null, "timezone_id");
                    // Items lacking either string reference or the zone ID are skipped silently
                    // instead of failing the load.
                    if (placeResId != -1 && regionResId != -1 && timezone != null) {
                        Location location = Location.getInstance(
                                res.getString(placeResId),
                                collator,
                                res.getString(regionResId),
                                timezone
                        );
                        locations.add(location);
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to parse resource", e);
        }

        // Sorts with Location.compareTo: locale-aware order of "city region", then larger raw
        // offset first.
        Collections.sort(locations);
        return locations;
    }
}
