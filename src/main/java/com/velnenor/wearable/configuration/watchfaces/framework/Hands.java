/*
 * Holds one Hand.Builder for each of the hour, minute and second hands and creates a Hand on
 * demand. Each create method passes the given scene and bitmap decode options to its matching
 * builder and returns that builder's result.
 */
package com.velnenor.wearable.configuration.watchfaces.framework;

import android.graphics.BitmapFactory;

import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.configuration.watchfaces.components.Hand;

public class Hands {
    private final Hand.Builder mHourBuilder;
    private final Hand.Builder mMinuteBuilder;
    private final Hand.Builder mSecondBuilder;

    /**
     * The builders are stored as given and never replaced, so repeated calls to the same create
     * method always use the same builder.
     */
    public Hands(Hand.Builder hourBuilder, Hand.Builder minuteBuilder, Hand.Builder secondBuilder) {
        mHourBuilder = hourBuilder;
        mMinuteBuilder = minuteBuilder;
        mSecondBuilder = secondBuilder;
    }

    public Hand createHourHand(Scene scene, BitmapFactory.Options renderOptions) {
        return mHourBuilder.create(scene, renderOptions);
    }

    public Hand createMinuteHand(Scene scene, BitmapFactory.Options renderOptions) {
        return mMinuteBuilder.create(scene, renderOptions);
    }

    public Hand createSecondHand(Scene scene, BitmapFactory.Options renderOptions) {
        return mSecondBuilder.create(scene, renderOptions);
    }
}
