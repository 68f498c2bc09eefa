/*
 * Holds one hand builder each for hour, minute and second, and turns each into a Hand on request,
 * passing the scene and bitmap decode options straight to that builder.
 */
package com.velnenor.wearable.watchfacefwk;

import android.graphics.BitmapFactory;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.watchfacefwk.components.Hand;

public class Hands {
    private final Hand.Builder mHourBuilder;
    private final Hand.Builder mMinuteBuilder;
    private final Hand.Builder mSecondBuilder;

    /**
     * The three builders are kept as passed and are not called until the matching create method
     * runs.
     */
    public Hands(Hand.Builder hrBuilder, Hand.Builder minBuilder, Hand.Builder secondBuilder) {
        mHourBuilder = hrBuilder;
        mMinuteBuilder = minBuilder;
        mSecondBuilder = secondBuilder;
    }

    public Hand createHourHand(Scene scene, BitmapFactory.Options options) {
        return mHourBuilder.create(scene, options);
    }

    public Hand createMinuteHand(Scene scene, BitmapFactory.Options options) {
        return mMinuteBuilder.create(scene, options);
    }

    public Hand createSecondHand(Scene scene, BitmapFactory.Options options) {
        return mSecondBuilder.create(scene, options);
    }
}
