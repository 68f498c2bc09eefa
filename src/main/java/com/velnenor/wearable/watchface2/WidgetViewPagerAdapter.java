package com.velnenor.wearable.watchface2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of the widget settings screens: one page per widget list, with its tab title, in
 * the order the pages were added.
 */
public class WidgetViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public WidgetViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * Adds a page after the ones added before.
     *
     * @param fragment the page.
     * @param title    the title of its tab.
     */
    public void addFrag(Fragment fragment, String title) {
        // Both lists grow together, so one position indexes a page and its title alike.
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the added pages throws IndexOutOfBoundsException.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
