/*
 * Builds the WatercolorConf for this screen on a WDLClientImpl tagged with the class name, then
 * places the main menu fragment, which edits that configuration through getConfiguration.
 * recreateWatchFace produces a preview view from a configuration. It first destroys the old view,
 * then passes the fonts, backgrounds, color set and middle widget from WatercolorConfMapper into
 * the WatercolorWatchView builder.
 */
package com.velnenor.wearable.watchface2.watercolor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.watercolor.WatercolorConf;
import com.velnenor.wearable.configuration.watchfaces.watercolor.WatercolorWatchView;
import com.velnenor.wearable.watchface2.AbstractMainConfigActivity;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

/**
 * Watercolor mobile configuration activity.
 * <p/>
 * Mobile application which the user may run to configure the watch face.
 */
public class WatercolorMobileConfigActivity
        extends AbstractMainConfigActivity<WatercolorConf> {

    public static final String TAG = WatercolorMobileConfigActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so a fragment restored there still sees a null
        // configuration in onAttach.
        setConfiguration(new WatercolorConf(this, new WDLClientImpl(this, TAG)));
        // A restored fragment is already in the container after recreation, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, new WatercolorMainMenuFragment())
                    .commit();
        }
    }

    /**
     * @return the new {@link WatercolorWatchView} with the configuration specified by
     * {@link WatercolorConf}.
     */
    @Override
    protected WatercolorWatchView recreateWatchFace(Context context, Scene scene,
            WatercolorConf configuration, WatchView oldWatchFace, Clockwork clockwork,
            boolean isAmbient) {

        // Destroyed before the replacement is created, so the caller's old reference is no longer
        // usable; a null old view is allowed on the first build.
        if (oldWatchFace != null) {
            oldWatchFace.destroy();
        }

        BitmapFactory.Options options = ColorUtils.getRenderOptions(context);
        WatercolorConfMapper watercolorConfMapper =
                new WatercolorConfMapper(context, configuration, clockwork);

        // Both normal and ambient backgrounds are supplied, and isAmbient and the decode options
        // are passed through to create.
        return new WatercolorWatchView.Builder(scene,
                watercolorConfMapper.getWatchFaceFontsSpecs(), clockwork)
                .setBgImageResId(watercolorConfMapper.getBackgroundResId())
                .setBgImageAmbientResId(watercolorConfMapper.getBackgroundAmbientResId())
                .setColorSet(watercolorConfMapper.getColorSet())
                .setWidget(watercolorConfMapper.getMiddleWidget())
                .create(isAmbient, true, options);
    }

}
