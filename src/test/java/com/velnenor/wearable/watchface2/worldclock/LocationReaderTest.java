/*
 * Reads the world clock city list with Joda-Time's default zone set to Paris, then checks that it
 * is sorted without duplicates by each entry's text under the default locale's collator, and
 * checks sample offsets and short names for a few cities.
 */
package com.velnenor.wearable.watchface2.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.Collator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationReaderTest {

    @Test
    public void readsTheCitiesSortedWithOffsetsAndShortNames() {
        // The default zone is saved here and restored in the finally block, so other tests see it
        // unchanged even if reading throws.
        DateTimeZone zone = DateTimeZone.getDefault();
        // Offsets must not depend on the zone the watch is in.
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Paris"));
        List<Location> locations;
        try {
            locations = new LocationReader(RuntimeEnvironment.getApplication()).getItems();
        } finally {
            DateTimeZone.setDefault(zone);
        }

        assertTrue(locations.size() > 25);
        Collator collator = Collator.getInstance(Locale.getDefault());
        Map<String, Location> byCity = new HashMap<>();
        for (int i = 0; i < locations.size(); i++) {
            if (i > 0) {
                // A strictly negative comparison means the list is in order and no two
                // neighbouring entries have the same text.
                assertTrue(collator.compare(locations.get(i - 1).toString(),
                        locations.get(i).toString()) < 0);
            }
            // Keyed by city alone, so a later entry with the same city would replace an earlier
            // one.
            byCity.put(locations.get(i).getCity(), locations.get(i));
        }

        Location tokyo = byCity.get("Tokyo");
        assertEquals("Tokyo Japan", tokyo.toString());
        assertEquals("Asia/Tokyo", tokyo.getTimeZone());
        // Offsets print the hour without a leading zero and the minutes as two digits; Kathmandu
        // and St. John's cover offsets that are not whole hours, one of them negative.
        assertEquals("GMT +9:00", tokyo.getTimeZoneString());
        assertEquals("TOK", tokyo.getCityShortened());
        assertEquals("GMT +5:45", byCity.get("Kathmandu").getTimeZoneString());
        assertEquals("GMT -3:30", byCity.get("St. John's").getTimeZoneString());
        // Short names are not always three letters: Tokyo gives TOK, while New York gives NY.
        assertEquals("NY", byCity.get("New York").getCityShortened());
        assertEquals("GMT -5:00", byCity.get("New York").getTimeZoneString());
    }
}
