/*
 * Widget-slot settings screen for the chronograph face. It rebuilds a ChronographConf from the
 * Bundle passed in the launching intent and shows one list page per widget slot in a view pager.
 * It renders its preview the same way the main settings activity does.
 */
package com.velnenor.wearable.watchface2.chronograph;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographWatchView;
import com.velnenor.wearable.watchface2.AbstractWidgetConfigActivity;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.WidgetViewPagerAdapter;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.Hands;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

public class ChronographWidgetActivity extends AbstractWidgetConfigActivity<ChronographConf> {

    private static final String TAG = ChronographWidgetActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getConfigFromIntent reads what ChronographMobileConfigActivity.widgetsClicked put under
        // EXTRA_CONFIG, so this screen starts from the main screen's current settings.
        setConfiguration(new ChronographConf(this, new WDLClientImpl(this, TAG),
                getConfigFromIntent()));
    }

    @Override
    protected WidgetViewPagerAdapter setupViewPagerAdapter() {
        WidgetViewPagerAdapter adapter = new WidgetViewPagerAdapter(getSupportFragmentManager());
        // The page order is left, bottom, right, and each title comes from the matching string
        // resource. Each page's fragment receives its slot constant through newInstance.
        adapter.addFrag(ChronographWidgetListFragment.newInstance(ChronographWidgetListFragment.LEFT),
                getResources().getString(R.string.left));
        adapter.addFrag(ChronographWidgetListFragment.newInstance(ChronographWidgetListFragment.BOTTOM),
                getResources().getString(R.string.bottom));
        adapter.addFrag(ChronographWidgetListFragment.newInstance(ChronographWidgetListFragment.RIGHT),
                getResources().getString(R.string.right));
        return adapter;
    }

    @Override
    protected WatchView recreateWatchFace(Context context, Scene scene, ChronographConf config,
            WatchView currentWatchView, Clockwork clockwork, boolean inAmbientMode) {
        // These are the same teardown and build steps as the main activity's recreateWatchFace.
        // The two previews show the same face only while both copies stay identical.
        if (currentWatchView != null) {
            currentWatchView.destroy();
        }

        BitmapFactory.Options renderOptions = ColorUtils.getRenderOptions(context);
        ChronographConfMapper mapper = new ChronographConfMapper(context, config, clockwork);
        Hands hands = new Hands(mapper.getHourHandBuilder(), mapper.getMinuteHandBuilder(),
                mapper.getSecondHandBuilder());
        // All three widget slots are taken from the same mapped configuration, whichever pager
        // page is open.
        return new ChronographWatchView.Builder(scene, clockwork, hands)
                .setBgImageResId(mapper.getBackgroundResId())
                .setBgImageAmbientResId(mapper.getBackgroundAmbientResId())
                .setTimeMarkers(mapper.getTimeMarkersResId())
                .setColorSet(mapper.getColorSet())
                .setLeftWidget(mapper.getLeftWidget())
                .setRightWidget(mapper.getRightWidget())
                .setBottomWidget(mapper.getBottomWidget())
                .create(inAmbientMode, true, renderOptions);
    }
}
