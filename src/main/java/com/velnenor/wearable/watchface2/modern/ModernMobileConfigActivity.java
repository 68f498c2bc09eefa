/*
 * Hosts the main configuration screen. On creation it builds a ModernConf backed by a
 * WDLClientImpl and, on first launch only, adds the main menu fragment. Whenever the base class
 * asks, it rebuilds the preview watch face from the configuration. It also opens the widget
 * settings screen, passing it the configuration as a bundle together with the ambient-mode flag.
 */
package com.velnenor.wearable.watchface2.modern;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.modern.ModernConf;
import com.velnenor.wearable.configuration.watchfaces.modern.ModernWatchView;
import com.velnenor.wearable.watchface2.AbstractMainConfigActivity;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.utils.WatchFaceConst;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.Hands;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

public class ModernMobileConfigActivity extends AbstractMainConfigActivity<ModernConf> {
    private static final String TAG = ModernMobileConfigActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration is set before the menu fragment is added, so on a first launch the
        // fragment finds it in onAttach.
        setConfiguration(new ModernConf(this, new WDLClientImpl(this, TAG)));
        // After recreation the fragment manager restores the existing menu fragment, so adding
        // another only on a fresh start avoids stacking a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ModernMainMenuFragment())
                    .commit();
        }
    }

    @Override
    protected WatchView recreateWatchFace(Context context, Scene scene, ModernConf configuration,
            WatchView currentWatchView, Clockwork clockwork, boolean inAmbientMode) {
        if (currentWatchView != null) {
            // The current preview is destroyed before its replacement is built on the same scene.
            currentWatchView.destroy();
        }

        final BitmapFactory.Options renderOptions = ColorUtils.getRenderOptions(context);
        // The mapper turns the configuration's settings into the resource ids, hand builders and
        // widgets used below.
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

    public void widgetsClicked(View v) {
        Intent intent = new Intent(this, ModernWidgetActivity.class);
        // The widget screen gets the configuration as a bundle and builds its own ModernConf from
        // it, rather than sharing this instance.
        intent.putExtra(EXTRA_CONFIG, getConfiguration().getAsBundle());
        intent.putExtra(EXTRA_IN_AMBIENT_MODE, isInAmbientMode());
        startActivityForResult(intent, WatchFaceConst.WIDGETS_SETTINGS_REQUEST);
    }
}
