/*
 * Second settings screen for the Active face, which edits the left and right widgets on a
 * configuration built from the launch intent. Its preview is built by the same mapper-and-builder
 * steps as the main screen. The view pager shows one widget list for each side.
 */
package com.velnenor.wearable.watchface2.active;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveConf;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveWatchView;
import com.velnenor.wearable.watchface2.AbstractWidgetConfigActivity;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.WidgetViewPagerAdapter;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

public class ActiveWidgetActivity extends AbstractWidgetConfigActivity<ActiveConf> {

    private static final String TAG = ActiveWidgetActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the bundle the main screen put in the launch intent, read through
        // getConfigFromIntent, so this screen starts from the caller's current choices.
        setConfiguration(new ActiveConf(this, new WDLClientImpl(this, TAG), getConfigFromIntent()));
    }

    @Override
    protected WatchView recreateWatchFace(Context context, Scene scene, ActiveConf
                                          activeConf, WatchView currentWatchView,
                                          Clockwork clockwork, boolean inAmbientMode) {
        // Same rebuild as on the main screen: the old view is destroyed, then the configuration is
        // mapped to fonts, backgrounds, colors and the three widgets.
        if (currentWatchView != null) {
            // First clear the old watchView's renderer
            currentWatchView.destroy();
        }
        BitmapFactory.Options options = ColorUtils.getRenderOptions(context);
        ActiveConfMapper mapper = new ActiveConfMapper(context, activeConf, clockwork);
        WatchView watchView =
                new ActiveWatchView.Builder(scene, mapper.getWatchFaceFontsSpecs(), clockwork)
                        .setBgImageResId(mapper.getBackgroundResId())
                        .setBgImageAmbientResId(mapper.getBackgroundAmbientResId())
                        .setColorSet(mapper.getColorSet())
                        .setMiddleWidget(mapper.getMiddleWidget())
                        .setLeftWidget(mapper.getLeftWidget())
                        .setRightWidget(mapper.getRightWidget())
                        .create(inAmbientMode, true, options);
        return watchView;
    }

    @Override
    protected WidgetViewPagerAdapter setupViewPagerAdapter() {
        WidgetViewPagerAdapter adapter = new WidgetViewPagerAdapter(getSupportFragmentManager());
        // The order of addFrag calls sets the pages: page 0 edits LEFT and page 1 edits RIGHT.
        // Each page gets its side through newInstance and its title from string resources.
        adapter.addFrag(ActiveWidgetListFragment.newInstance(ActiveWidgetListFragment.LEFT),
                        getResources().getString(R.string.left));
        adapter.addFrag(ActiveWidgetListFragment.newInstance(ActiveWidgetListFragment.RIGHT),
                getResources().getString(R.string.right));
        return adapter;
    }
}
