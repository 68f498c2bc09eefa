package com.velnenor.wearable.watchface2;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.velnenor.wearable.watchfacefwk.configuration.AbstractConfiguration;

/**
 * Abstract class for classic widget config.
 * When creating a new subclass of this, make sure to call {@link AbstractConfigActivity#setConfiguration(AbstractConfiguration)}
 * before calling super.onCreate
 */
public abstract class AbstractWidgetConfigActivity<T extends AbstractConfiguration> extends AbstractConfigActivity<T> {
    /**
     * The ViewPager and TabLayout exist only after super.onCreate has set the content view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPager viewPager = (ViewPager) findViewById(R.id.widget_viewpager);
        WidgetViewPagerAdapter adapter = setupViewPagerAdapter();
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.widget_tablayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.widget_picker_layout;
    }

    /**
     * Called once during onCreate, after the layout is inflated.
     */
    protected abstract WidgetViewPagerAdapter setupViewPagerAdapter();
}
