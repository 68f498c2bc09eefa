/*
 * Creates the SonyAbstractConf for this screen, backed by a WDLClientImpl tagged with the class
 * name, and shows the main menu fragment, which reads and edits that configuration through
 * getConfiguration. recreateWatchFace turns a configuration into a preview watch view. It destroys
 * the previous view, asks SonyAbstractConfMapper for fonts, background images, colors and the
 * middle widget, and feeds them to the view builder.
 */
package com.velnenor.wearable.watchface2.sonyabstract;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.sonyabstract.SonyAbstractConf;
import com.velnenor.wearable.configuration.watchfaces.sonyabstract.SonyAbstractWatchView;
import com.velnenor.wearable.watchface2.AbstractMainConfigActivity;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

/**
 * Sony Abstract mobile configuration activity.
 * <p/>
 * Mobile application which the user may run to configure the watch face.
 */
public class SonyAbstractMobileConfigActivity
        extends AbstractMainConfigActivity<SonyAbstractConf> {

    public static final String TAG = SonyAbstractMobileConfigActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so a fragment restored inside super.onCreate finds no
        // configuration yet in its onAttach.
        setConfiguration(new SonyAbstractConf(this, new WDLClientImpl(this, TAG)));
        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // first creation keeps a single menu in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, new SonyAbstractMainMenuFragment())
                    .commit();
        }
    }

    /**
     * @return the new {@link SonyAbstractWatchView} with the configuration specified by
     * {@link SonyAbstractConf}.
     */
    @Override
    protected WatchView recreateWatchFace(Context context, Scene scene,
            SonyAbstractConf configuration, WatchView oldWatchFace, Clockwork clockwork,
            boolean isAmbient) {

        // The old view is destroyed before the new one is built, so callers must not use
        // oldWatchFace afterwards; null is accepted for the first build.
        if (oldWatchFace != null) {
            oldWatchFace.destroy();
        }

        BitmapFactory.Options options = ColorUtils.getRenderOptions(context);
        SonyAbstractConfMapper sonyConfMapper =
                new SonyAbstractConfMapper(context, configuration, clockwork);

        // Both the normal and the ambient background resources are set, and isAmbient is forwarded
        // to create together with the decode options.
        return new SonyAbstractWatchView.Builder(scene,
                sonyConfMapper.getWatchFaceFontsSpecs(), clockwork)
                .setBgImageResId(sonyConfMapper.getBackgroundResId())
                .setBgImageAmbientResId(sonyConfMapper.getBackgroundAmbientResId())
                .setColorSet(sonyConfMapper.getColorSet())
                .setWidget(sonyConfMapper.getMiddleWidget())
                .create(isAmbient, true, options);
    }

}
