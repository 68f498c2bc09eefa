package com.velnenor.wearable.watchface2.worldclock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter of the world clock city list. Each row shows the city, and below it the region and the
 * offset from GMT. The filter of {@link ArrayAdapter} matches the words of
 * {@link Location#toString()}, that is the city and the region.
 */
public class LocationAdapter extends ArrayAdapter<Location> {

    public LocationAdapter(Context context, List<Location> locations) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, locations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base view binds toString() to text1; that text is replaced below with the city
        // alone.
        View row = super.getView(position, convertView, parent);
        Location location = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(location.getCity());
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                location.getRegion() + "  " + location.getTimeZoneString());
        return row;
    }
}
