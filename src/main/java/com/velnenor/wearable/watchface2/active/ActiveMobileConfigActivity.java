/*
 * Hosts the Active watch face settings screen. It creates the ActiveConf that the main menu
 * fragment edits, builds the preview from that configuration and opens the widget screen. The base
 * class decides when recreateWatchFace runs. Each call builds a new watch view from an
 * ActiveConfMapper's translation of the configuration.
 */
package com.velnenor.wearable.watchface2.active;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveConf;
import com.velnenor.wearable.configuration.watchfaces.active.ActiveWatchView;
import com.velnenor.wearable.watchface2.AbstractMainConfigActivity;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.utils.WatchFaceConst;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

public class ActiveMobileConfigActivity extends AbstractMainConfigActivity<ActiveConf> {

    private static final String TAG = ActiveMobileConfigActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // A new configuration is built on every onCreate, recreation included, so fragments must
        // read it back through getConfiguration after this point instead of keeping one from an
        // earlier instance.
        setConfiguration(new ActiveConf(this, new WDLClientImpl(this, TAG)));

        // This runs only on a first start. After recreation the fragment manager restores the
        // existing fragment from saved state, and adding another would put two menus in the
        // container.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, new ActiveMainMenuFragment()).commit();
        }
    }

    @Override
    protected WatchView recreateWatchFace(Context context, Scene scene, ActiveConf
                                          activeConf, WatchView currentWatchView,
                                          Clockwork clockwork, boolean inAmbientMode) {
        // Null on the first build; otherwise the old view is destroyed before its replacement is
        // created.
        if (currentWatchView != null) {
            // First clear the old watchView's renderer
            currentWatchView.destroy();
        }
        BitmapFactory.Options options = ColorUtils.getRenderOptions(context);
        ActiveConfMapper mapper = new ActiveConfMapper(context, activeConf, clockwork);
        // The mapper turns each configuration choice into resources: the fonts here, the
        // background images for normal and ambient mode, the color set and one widget for each of
        // the middle, left and right slots.
        ActiveWatchView.Builder builder = new ActiveWatchView.Builder(scene, mapper.getWatchFaceFontsSpecs(), clockwork);
        WatchView watchView = builder
                .setBgImageResId(mapper.getBackgroundResId())
                .setBgImageAmbientResId(mapper.getBackgroundAmbientResId())
                .setColorSet(mapper.getColorSet())
                .setMiddleWidget(mapper.getMiddleWidget())
                .setLeftWidget(mapper.getLeftWidget())
                .setRightWidget(mapper.getRightWidget())
                .create(inAmbientMode, true, options);
        return watchView;
    }

    /**
     * Click handler that takes the tapped View. The preview's ambient state is passed along so the
     * widget screen starts in the same mode.
     */
    public void widgetsClicked(View view) {
        Intent intent = new Intent(this, ActiveWidgetActivity.class);
        // The widget screen works on a copy passed as a Bundle, built from this screen's
        // configuration; WIDGETS_SETTINGS_REQUEST tags the result.
        intent.putExtra(EXTRA_CONFIG, getConfiguration().getAsBundle());
        intent.putExtra(EXTRA_IN_AMBIENT_MODE, isInAmbientMode());
        startActivityForResult(intent, WatchFaceConst.WIDGETS_SETTINGS_REQUEST);
    }
}
