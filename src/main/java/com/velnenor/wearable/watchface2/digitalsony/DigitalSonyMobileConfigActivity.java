package com.velnenor.wearable.watchface2.digitalsony;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.digitalsony.DigitalSonyConf;
import com.velnenor.wearable.configuration.watchfaces.digitalsony.DigitalSonyWatchView;
import com.velnenor.wearable.watchface2.AbstractMainConfigActivity;
import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.WatchView;
import com.velnenor.wearable.watchfacefwk.configuration.WDLClientImpl;
import com.velnenor.wearable.watchfacefwk.utils.ColorUtils;

/**
 * Activity that handles the Digital configuration screen.
 */
public class DigitalSonyMobileConfigActivity
        extends AbstractMainConfigActivity<DigitalSonyConf> {

    private static final String TAG = DigitalSonyMobileConfigActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration is set before any fragment is added. Fragments read it in onAttach and
        // onActivityCreated.
        setConfiguration(new DigitalSonyConf(this, new WDLClientImpl(this, TAG)));
        // The menu fragment is added only on a fresh start. After recreation, the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new DigitalSonyMainMenuFragment())
                    .commit();
        }
    }

    /**
     * Recreates the preview watch face.
     * @param context              The {@code Context} used for getting resources.
     * @param scene                The {@code Scene} from Flix library to use in the watch face.
     * @param conf                 The {@code DigitalSonyConf} that stores the settings.
     * @param currentWatchView     The previous {@code WatchView}
     * @param clockwork            The related {@code Clockwork} instance.
     * @param isInAmbientListening {@code boolean} to specify if the watch face is created
     *                             in ambient mode.
     * @return The {@code WatchView} instance to set as preview watch face in the configuration
     * screen.
     */
    @Override
    protected WatchView recreateWatchFace(Context context, Scene scene,
                                          DigitalSonyConf conf, WatchView currentWatchView,
                                          Clockwork clockwork, boolean isInAmbientListening) {
        // Destroys the previous preview before a new one is built, so only one watch view stays in
        // use.
        if (currentWatchView != null) {
            currentWatchView.destroy();
        }
        BitmapFactory.Options renderOptions = ColorUtils.getRenderOptions(context);
        // The mapper turns the stored settings into the resources, fonts, colours and middle
        // widget that the builder needs.
        DigitalSonyConfMapper sonyConfMapper =
                new DigitalSonyConfMapper(context, conf, clockwork);
        DigitalSonyWatchView.Builder builder =
                new DigitalSonyWatchView.Builder(scene,
                        sonyConfMapper.getWatchFaceFontsSpecs(), clockwork);

        // The second create argument is passed as true for every preview built here.
        return builder.setBgImageResId(sonyConfMapper.getBackgroundResId())
                .setBgImageAmbientResId(sonyConfMapper.getBackgroundAmbientResId())
                .setColorSet(sonyConfMapper.getColorSet())
                .setWidget(sonyConfMapper.getMiddleWidget())
                .create(isInAmbientListening, true, renderOptions);
    }
}
