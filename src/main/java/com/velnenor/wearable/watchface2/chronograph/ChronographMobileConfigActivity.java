/*
 * Hosts the chronograph settings screen. It builds the ChronographConf that
 * ChronographMainMenuFragment reads and renders the watch face preview from that configuration. It
 * also launches ChronographWidgetActivity for the widget slots, handing over the current
 * configuration and ambient flag.
 */
package com.velnenor.wearable.watchface2.chronograph;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographConf;
import com.velnenor.wearable.configuration.watchfaces.chronograph.ChronographWatchView;
import com.velnenor.wearable.watchface2.AbstractMainConfigActivity;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.utils.WatchFaceConst;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.Hands;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

public class ChronographMobileConfigActivity extends AbstractMainConfigActivity<ChronographConf> {

    private static final String TAG = ChronographMobileConfigActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The configuration must be set before the fragment is added, since the fragment reads it
        // through getConfiguration.
        WDLClientImpl wdlClient = new WDLClientImpl(this, TAG);
        setConfiguration(new ChronographConf(this, wdlClient));

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second menu in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ChronographMainMenuFragment()).commit();
        }
    }

    @Override
    protected WatchView recreateWatchFace(Context context, Scene scene, ChronographConf config,
            WatchView currentWatchView, Clockwork clockwork, boolean inAmbientMode) {
        // The previous view is released before its replacement is created for the same scene.
        if (currentWatchView != null) {
            currentWatchView.destroy();
        }

        BitmapFactory.Options renderOptions = ColorUtils.getRenderOptions(context);
        // ChronographConfMapper turns the enum settings into resource ids, hand builders, a colour
        // set and the three widgets. The builder assembles them, and ambient mode and render
        // options are applied only at create time.
        ChronographConfMapper mapper = new ChronographConfMapper(context, config, clockwork);
        Hands hands = new Hands(mapper.getHourHandBuilder(), mapper.getMinuteHandBuilder(),
                mapper.getSecondHandBuilder());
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

    @SuppressWarnings("UnusedParameters")
    public void widgetsClicked(View v) {
        Intent intent = new Intent(this, ChronographWidgetActivity.class);
        // The configuration travels as a Bundle under EXTRA_CONFIG, and ChronographWidgetActivity
        // rebuilds its own ChronographConf from it.
        intent.putExtra(EXTRA_CONFIG, getConfiguration().getAsBundle());
        intent.putExtra(EXTRA_IN_AMBIENT_MODE, isInAmbientMode());
        // Request code for the widget configuration screen
        startActivityForResult(intent, WatchFaceConst.WIDGETS_SETTINGS_REQUEST);
    }
}
