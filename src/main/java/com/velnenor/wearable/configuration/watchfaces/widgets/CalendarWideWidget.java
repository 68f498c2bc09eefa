/*
 * Shows the next calendar event's start time and title in a wide watch-face widget. With real
 * data, the widget binds to CalendarService, and the connection callback registers a listener that
 * pushes each event list into the current layout. Without real data, createLayout feeds the layout
 * one dummy event at a fixed local time. Updates reach the screen only after createLayout has
 * built a layout, because mLayout is null before then. Ambient changes are passed to the layout,
 * which either switches the label colours at once or animates them.
 */
package com.velnenor.wearable.configuration.watchfaces.widgets;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.IBinder;
import android.text.format.DateFormat;

import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.configuration.WidgetConfig;
import com.velnenor.wearable.configuration.watchfaces.WatchConst;
import com.velnenor.wearable.configuration.watchfaces.components.BasicColorSet;
import com.velnenor.wearable.configuration.watchfaces.components.ColorAnimation;
import com.velnenor.wearable.configuration.watchfaces.components.EmptyWidgetComponent;
import com.velnenor.wearable.configuration.watchfaces.components.FontsSpecs;
import com.velnenor.wearable.configuration.watchfaces.components.WidgetComponent;
import com.velnenor.wearable.configuration.watchfaces.framework.Clockwork;
import com.velnenor.wearable.configuration.watchfaces.framework.Widget;
import com.velnenor.wearable.configuration.watchfaces.services.CalendarService;
import com.velnenor.wearable.configuration.watchfaces.utils.CalendarEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarWideWidget implements Widget.WideWidget {

    /**
     * 45,000,000 ms is 12.5 hours after the epoch, and the end value of 48,600,000 ms is 13.5
     * hours, so the dummy event lasts one hour.
     */
    private static final long DUMMY_EVENT_START = 45000000; //12:30
    private static final long DUMMY_EVENT_END = 48600000; //13:30
    private static final int DUMMY_EVENT_ID = 0;
    /**
     * Passed into the dummy event as is; Layout.update never reads the attendee status.
     */
    private static final int DUMMY_EVENT_ATTENDEE_STATUS = 1;

    private final BasicColorSet mColorSet;
    private final Context mContext;
    private final FontsSpecs mFontsSpecs;
    /**
     * Null before createLayout and while the widget is hidden; the service listener and the
     * ambient callback both check for null and skip the call.
     */
    private Layout mLayout;
    private final boolean mHidden;
    private final boolean mShowRealData;
    /**
     * An instance field despite its constant-style name, because the text comes from resources in
     * the constructor; it is used only for the dummy event.
     */
    private final String DUMMY_EVENT_TITLE;

    /**
     * The title label wraps to at most this many lines.
     */
    private static final int MAX_LINES = 2;

    public CalendarWideWidget(Context context, FontsSpecs fontsSpecs, BasicColorSet colorSet,
            WidgetConfig.BasicConfig config, boolean showRealData) {
        mContext = context;
        mFontsSpecs = fontsSpecs;
        mColorSet = colorSet;
        // Read once, so the widget keeps this hidden state for its whole life.
        mHidden = config.isHidden();
        mShowRealData = showRealData;
        if (mShowRealData) {
            // The binding is made in the constructor, and unregisterListeners releases it;
            // createLayout binds again if it released a connected service.
            mContext.bindService(new Intent(context, CalendarService.class), mConnection,
                    Context.BIND_AUTO_CREATE);
        }
        Resources res = mContext.getResources();
        DUMMY_EVENT_TITLE = res.getString(R.string.dummy_event_title);
    }

    @Override
    public WidgetComponent createLayout(Scene scene) {
        // Releases the service binding and any old layout before a new layout is built, so
        // repeated calls do not stack bindings or listeners; a released binding is made again.
        boolean wasConnected = mService != null;
        // wasConnected has to be captured first, because unregisterListeners sets mService to
        // null. If a bind is still pending (mService is null), nothing is unbound and the pending
        // connection is left in place.
        unregisterListeners();
        if (wasConnected) {
            mContext.bindService(new Intent(mContext, CalendarService.class), mConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if (!mHidden) {
            // In real-data mode the new layout starts blank, because LayoutRegular calls
            // update(null), and it stays blank until the listener delivers events.
            mLayout = new LayoutRegular(scene, mFontsSpecs, mColorSet);
            if (!mShowRealData) {
                // Shift the dummy times so they show the same local time in any timezone
                int timezoneOffset = TimeZone.getDefault().getOffset(DUMMY_EVENT_START);
                // Worked example at UTC+2: the offset is 7,200,000 ms, so the start becomes
                // 37,800,000 ms, which is 10:30 UTC and shows as 12:30 local time.
                long eventStart = DUMMY_EVENT_START - timezoneOffset;
                long eventEnd = DUMMY_EVENT_END - timezoneOffset;
                CalendarEvent dummyEvent = new CalendarEvent(DUMMY_EVENT_ID, eventStart, eventEnd,
                        DUMMY_EVENT_TITLE, false, DUMMY_EVENT_ATTENDEE_STATUS);
                List<CalendarEvent> dummyEventList = new ArrayList<>();
                dummyEventList.add(dummyEvent);
                // A one-element list, so update shows this event's time and title.
                mLayout.update(dummyEventList);
            }
            return mLayout;
        } else {
            // With the layout cleared, later event and ambient callbacks have nothing to update
            // while the widget is hidden.
            mLayout = null;
            return new EmptyWidgetComponent(scene);
        }
    }

    @Override
    public void unregisterListeners() {
        if (mService != null) {
            // The listener is removed before unbinding so that no further onUpdate calls reach the
            // layout. Setting mService to null keeps a second call from unbinding again.
            mService.removeListener(mListener);
            mContext.unbindService(mConnection);
            mService = null;
        }
        if (mLayout != null) {
            mLayout.unregisterListeners();
        }
    }

    @Override
    public void onActiveModeChanged(boolean activeMode) {
    }

    @Override
    public void onAmbientModeChanged(boolean inAmbient, boolean animate) {
        if (mLayout != null) {
            mLayout.onAmbientModeChanged(inAmbient, animate);
        }
    }

    /**
     * Set only in onServiceConnected and cleared in unregisterListeners; a non-null value means
     * mListener is registered with the service.
     */
    private CalendarService mService;

    /**
     * Forwards each event list to whichever layout is current at the time, and drops it if there
     * is no layout.
     */
    private final CalendarService.CalendarListener mListener = new CalendarService.CalendarListener() {
        @Override
        public void onUpdate(List<CalendarEvent> events) {
            if (mLayout != null) {
                mLayout.update(events);
            }
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the binder to be a CalendarService.LocalBinder; any other binder
            // type throws ClassCastException.
            CalendarService.LocalBinder binder = (CalendarService.LocalBinder)service;
            mService = binder.getService();
            mService.addListener(mListener);
        }
    };

    /**
     * Sizes itself to the wide-widget dimensions and caps both labels at that width. It then calls
     * update(null) so the labels start empty and already placed.
     */
    private static class LayoutRegular extends Layout {

        private LayoutRegular(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet) {
            super(scene, fontsSpecs, colorSet);

            Resources res = mScene.getContext().getResources();
            float w = res.getDimension(R.dimen.wide_widget_width);
            float h = res.getDimension(R.dimen.wide_widget_height);

            setWidth(w);
            setHeight(h);
            mEventTitleLabel.setTextMaxWidth(w);
            addChild(mEventTitleLabel);
            mStartTimeLabel.setTextMaxWidth(w);
            addChild(mStartTimeLabel);
            update(null);
        }
    }

    /**
     * Owns the two labels. The title uses the primary font and colour, is centred and wraps to
     * MAX_LINES; the time uses the secondary font and colour.
     */
    private static abstract class Layout extends WidgetComponent {

        /**
         * An inner (non-static) class so that each animation step can recolour this layout's title
         * label; SecondaryColorAnimation does the same for the time label.
         */
        private class PrimaryColorAnimation extends ColorAnimation {

            private PrimaryColorAnimation(int fromColor, int toColor, long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(float value, float delta) {
                // The evaluator blends the from and to colours at the animation progress value,
                // and the result is cast to Integer.
                Integer color = (Integer)getEvaluator().evaluate(value, getFromColor(), getToColor());
                mEventTitleLabel.setTextColor(color);
            }
        }

        private class SecondaryColorAnimation extends ColorAnimation {

            private SecondaryColorAnimation(int fromColor, int toColor, long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(float value, float delta) {
                Integer color = (Integer)getEvaluator().evaluate(value, getFromColor(), getToColor());
                mStartTimeLabel.setTextColor(color);
            }
        }

        protected final Label mStartTimeLabel;
        protected final Label mEventTitleLabel;
        protected final int mAmbientFgColor;
        protected final int mPrimaryColor;
        protected final int mSecondaryColor;

        protected Layout(Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet) {
            super(scene);
            mAmbientFgColor = colorSet.getAmbientFgColor();

            float fontSize = fontsSpecs.getPrimaryFontSizePx();
            mPrimaryColor = colorSet.getPrimaryColor();
            Typeface face = fontsSpecs.getPrimaryTypeface();
            mEventTitleLabel = new Label(scene);
            mEventTitleLabel.setTextTypeface(face);
            mEventTitleLabel.setTextSize(fontSize);
            mEventTitleLabel.setTextColor(mPrimaryColor);
            mEventTitleLabel.setTextMaxLines(MAX_LINES);
            mEventTitleLabel.setLayoutAlignment(android.text.Layout.Alignment.ALIGN_CENTER);

            float fontSizeSec = fontsSpecs.getSecondaryFontSizePx();
            mSecondaryColor = colorSet.getSecondaryColor();
            Typeface faceSec = fontsSpecs.getSecondaryTypeface();
            mStartTimeLabel = new Label(scene);
            mStartTimeLabel.setTextTypeface(faceSec);
            mStartTimeLabel.setTextSize(fontSizeSec);
            mStartTimeLabel.setTextColor(mSecondaryColor);
            mStartTimeLabel.setTextEdgeFade(false);
        }

        /**
         * Null clears both labels. An empty list shows the "no events" text with no time.
         * Otherwise only the first event is shown, in the order the list was given.
         */
        protected void update(List<CalendarEvent> events) {
            if (events == null) {
                mStartTimeLabel.setText("");
                mEventTitleLabel.setText("");
            } else {
                Resources res = mScene.getContext().getResources();
                String titleString;
                String hourString = "";
                if (events.isEmpty()) {
                    titleString = res.getString(R.string.no_calendar_events);
                } else {
                    CalendarEvent event = events.get(0);
                    boolean is24HourMode = DateFormat.is24HourFormat(mScene.getContext());
                    if (event.isAllDayEvent()) {
                        // An all-day event shows the "tomorrow" resource text, upper-cased in the
                        // default locale, in place of a time; the event's date is not checked.
                        hourString = res.getString(R.string.tomorrow).toUpperCase(Locale.getDefault());
                    } else {
                        Clockwork clockwork = new Clockwork(Locale.getDefault(), is24HourMode, event.getStart(), TimeZone.getDefault());
                        // The time is built as Clockwork's hour string, a colon and the minute
                        // string, with Clockwork's AM/PM marker added when the device is not in
                        // 24-hour mode.
                        hourString = clockwork.getHourAsString() + ":" + clockwork.getMinuteAsString();
                        if (!is24HourMode) {
                            hourString += " " + clockwork.getAmPm();
                        }
                    }
                    titleString = event.getTitle();
                }
                mStartTimeLabel.setText(hourString);
                mEventTitleLabel.setText(titleString);
            }
            // The time label is centred at the top of the widget, and the title is centred below
            // it with its top at the time label's bottom. Placement is redone on every update
            // because new text can change the label sizes.
            Layouter.place(mStartTimeLabel, 0.5f, 0.0f, this, 0.5f, 0.0f);
            Layouter.placeX(mEventTitleLabel, 0.5f, this, 0.5f);
            Layouter.placeY(mEventTitleLabel, 0.0f, mStartTimeLabel, 1.0f);
            // Requests a redraw so the new text appears.
            getScene().invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean ambient, boolean animate) {
            // In ambient mode both labels go to the single ambient foreground colour; otherwise
            // each returns to its own colour.
            int toTitleColor = ambient ? mAmbientFgColor: mPrimaryColor;
            int toTimeColor = ambient ? mAmbientFgColor: mSecondaryColor;

            if (animate) {
                // Each animation starts from the other mode's colour, not from the label's current
                // colour.
                int fromTitleColor = ambient ? mPrimaryColor: mAmbientFgColor;
                int fromTimeColor = ambient ? mSecondaryColor: mAmbientFgColor;
                long duration = ambient ? WatchConst.AMBIENT_IN_DURATION
                        : WatchConst.AMBIENT_OUT_DURATION;

                // Two separate tasks with the same duration, one for each label.
                getScene().addTask(new PrimaryColorAnimation(fromTitleColor, toTitleColor, duration));
                getScene().addTask(new SecondaryColorAnimation(fromTimeColor, toTimeColor, duration));
            } else {
                mEventTitleLabel.setTextColor(toTitleColor);
                mStartTimeLabel.setTextColor(toTimeColor);
            }
        }

        @Override
        public void unregisterListeners() {
        }
    }
}
