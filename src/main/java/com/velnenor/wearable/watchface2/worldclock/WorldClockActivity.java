/*
 * Lets the user pick a location from a searchable list and hands the choice back to the calling
 * activity as a result. Text typed into the toolbar search view goes to the list fragment, which
 * filters its adapter. The query is saved across recreation and reapplied on every start. Tapping
 * an entry puts the city, its short code and the zone ID into the result intent and closes the
 * screen.
 */
package com.velnenor.wearable.watchface2.worldclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnenor.wearable.watchface2.R;

/**
 * WorldClockActivity containing a list of timezones and a search menu which can filter places
 * containing the specified string.
 */
public class WorldClockActivity extends AppCompatActivity {

    private static final String KEY_SEARCH = "key_search";

    private SearchView mSearchView;
    private WorldClockListFragment mWorldClockFragment;
    /**
     * Query restored from saved state; it stays empty on a fresh launch.
     */
    private String mSavedQuery = "";

    /**
     * Extra keys under which the chosen location is returned; callers read the result with these
     * names.
     */
    public static final String CITY = "CITY";
    public static final String TIMEZONE = "TIMEZONE";
    public static final String CITY_SHORT = "CITY_SHORT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mSavedQuery = savedInstanceState.getString(KEY_SEARCH, "");
        }

        setContentView(R.layout.activity_worldclock);

        Toolbar toolbar = (Toolbar) findViewById(R.id.worldclock_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        mSearchView = (SearchView) findViewById(R.id.worldclock_searchview);
        // Both submitting and every keystroke refilter the list, so results update while typing.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mWorldClockFragment.filterList(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mWorldClockFragment.filterList(newText);
                return true;
            }
        });

        // Add fragment
        mWorldClockFragment = new WorldClockListFragment();
        // A new fragment replaces whatever occupies the container on each creation, and the field
        // always points at this new instance.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.worldclock_fragment_container, mWorldClockFragment).commit();

    }

    @Override
    public void onStart() {
        super.onStart();

        mSearchView.setIconified(true);
        // Submitting the saved query runs the listener, so the restored filter is applied again;
        // the view is then collapsed and loses focus.
        mSearchView.setQuery(mSavedQuery, true);
        mSearchView.clearFocus();
    }

    /**
     * Fragment containing the List view.
     */
    public static class WorldClockListFragment extends ListFragment {

        private ArrayAdapter<Location> mTimeZoneAdapter;

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Builds the full sorted list from the resource each time the fragment's activity is
            // created.
            mTimeZoneAdapter = new LocationAdapter(getActivity(), new LocationReader(getActivity()).getItems());
            setListAdapter(mTimeZoneAdapter);
         }

        public void filterList(CharSequence constraint) {
            mTimeZoneAdapter.getFilter().filter(constraint);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);
            Intent result = new Intent();

            // The position indexes the adapter's current contents, which after filtering may
            // differ from the full list.
            Location location = mTimeZoneAdapter.getItem(position);
            result.putExtra(CITY, location.getCity());
            result.putExtra(CITY_SHORT, location.getCityShortened());
            result.putExtra(TIMEZONE, location.getTimeZone());

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            // RESULT_OK with the three extras is the only result set here; leaving through the
            // home button finishes without one.
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            // Home closes the screen and reports the event as handled; other items go to the
            // default handling.
            case android.R.id.home:
                finish();
            break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Skips saving if the search view does not exist yet; the text stored here is what
        // onCreate reads back as the saved query.
        if (mSearchView != null) {
            outState.putString(KEY_SEARCH, mSearchView.getQuery().toString());
        }
        super.onSaveInstanceState(outState);
    }
}
