/*
 * Hosts the widget selection screen. It builds its own ModernConf seeded from the configuration
 * carried by the launching intent and, on first creation only, adds the widget list fragment. The
 * preview is rebuilt the same way as on the main configuration screen: the old view is destroyed,
 * then the mapper's values are passed to the watch view builder.
 */
package com.velnenor.wearable.watchface2.modern;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.modern.ModernConf;
import com.velnenor.wearable.configuration.watchfaces.modern.ModernWatchView;
import com.velnenor.wearable.watchface2.AbstractConfigActivity;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.Hands;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

public class ModernWidgetActivity extends AbstractConfigActivity<ModernConf> {
    private static final String TAG = ModernWidgetActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three-argument constructor seeds this screen's configuration from the bundle the
        // main screen put in the intent, not from an empty state.
        setConfiguration(new ModernConf(this, new WDLClientImpl(this, TAG), getConfigFromIntent()));

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ModernWidgetListFragment())
                    .commit();
        }
    }

    @Override
    protected WatchView recreateWatchFace(Context context, Scene scene, ModernConf configuration,
            WatchView currentWatchView, Clockwork clockwork, boolean inAmbientMode) {
        if (currentWatchView != null) {
            // The previous preview is torn down before a new one is built on the same scene.
            currentWatchView.destroy();
        }
        final BitmapFactory.Options renderOptions = ColorUtils.getRenderOptions(context);
        // Both the hands and the builder settings come from this one mapper, so they all reflect
        // the same configuration.
        final ModernConfMapper mapper = new ModernConfMapper(context, configuration, clockwork);

        Hands hands = new Hands(mapper.getHourHandBuilder(), mapper.getMinuteHandBuilder(),
                mapper.getSecondHandBuilder());

        return new ModernWatchView.Builder(scene, clockwork, hands)
                .setBgImageResId(mapper.getBackgroundResId())
                .setBgPatternResId(mapper.getBackgroundPatternResId())
                .setBgImageAmbientResId(mapper.getBackgroundAmbientResId())
                .setTimeMarkers(mapper.getTimeMarkersResId())
                .setRightWidget(mapper.getRightWidget(), mapper.getRightWidgetEdgeOffset())
                .setBottomLeftWidget(mapper.getBottomLeftWidget())
                .create(inAmbientMode, true, renderOptions);
    }

    @Override
    protected int getContentViewResId() {
        // Replaces the base class's content layout with the widget picker layout.
        return R.layout.widget_picker_simple_layout;
    }
}
