/*
 * Shows the first event of a calendar event list as a centered title with its start time above it,
 * taken either live from a bound CalendarService or from one synthesized dummy event. When real
 * data is wanted, the constructor starts binding; onServiceConnected then registers mListener,
 * which forwards each event list to whichever Layout is current. createLayout builds a fresh
 * LayoutRegular, or an EmptyWidgetComponent when the widget is hidden, and in dummy mode feeds it
 * the single fake event. getState, setState and onAmbientModeChanged only act on a layout made by
 * an earlier createLayout call, and unregisterListeners detaches from the service and unbinds.
 */
package com.velnenor.wearable.configuration.widgets;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;

import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.wearable.configuration.R;
import com.velnenor.wearable.watchfacefwk.Clockwork;
import com.velnenor.wearable.watchfacefwk.WatchConstants;
import com.velnenor.wearable.watchfacefwk.Widget;
import com.velnenor.wearable.watchfacefwk.calendar.CalendarEvent;
import com.velnenor.wearable.watchfacefwk.calendar.CalendarService;
import com.velnenor.wearable.watchfacefwk.components.BasicColorSet;
import com.velnenor.wearable.watchfacefwk.components.ColorAnimation;
import com.velnenor.wearable.watchfacefwk.components.EmptyWidgetComponent;
import com.velnenor.wearable.watchfacefwk.components.FontsSpecs;
import com.velnenor.wearable.watchfacefwk.components.WidgetComponent;
import com.velnenor.wearable.watchfacefwk.configuration.WidgetConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendar wide widget. Displays the event title of the next chronological
 * calendar event together with the start time.
 */
public class CalendarWideWidget implements Widget.WideWidget {

    /**
     * Bundle keys used by getState and setState; setState falls back to an empty string for any
     * key the bundle lacks.
     */
    private static final String BUNDLE_CONF_EVENT_TITLE = "event_title";
    private static final String BUNDLE_CONF_START_TIME = "start_time";

    // Dummy event start and end time, milliseconds since midnight.
    private static final long DUMMY_EVENT_START = 12 * 60 * 60 * 1000 + 30 * 60 * 1000; // 12:30
    /**
     * Worked values: start is 12*3,600,000 + 30*60,000 = 45,000,000 ms and end is 48,600,000 ms,
     * one hour later. createLayout also passes them to TimeZone.getOffset as epoch milliseconds,
     * so they are read as times on the epoch's first day.
     */
    private static final long DUMMY_EVENT_END = 13 * 60 * 60 * 1000 + 30 * 60 * 1000;  // 13:30

    /**
     * Fixed values passed unchanged to the CalendarEvent constructor for the single dummy event
     * built in createLayout.
     */
    private static final int DUMMY_EVENT_ATTENDEE_STATUS = 1;
    private static final int DUMMY_EVENT_ID = 0;

    /**
     * The title label wraps to at most this many lines.
     */
    private static final int MAX_LINES = 2;

    /**
     * Loaded from string resources in the constructor, so it is an instance field despite its
     * constant-style name.
     */
    private final String DUMMY_EVENT_TITLE;
    private final FontsSpecs mFontsSpecs;
    private final BasicColorSet mColorSet;
    private final Context mContext;
    /**
     * Read once from the config at construction; while true, every createLayout returns an empty
     * component and mLayout stays null.
     */
    private final boolean mHidden;
    /**
     * Decides both whether the constructor binds to the service and whether createLayout inserts
     * the dummy event.
     */
    private final boolean mShowRealData;
    /**
     * Non-null only from a connection that arrives while mBound is true until unregisterListeners
     * clears it.
     */
    private CalendarService mService;
    /**
     * True from bindService until unbindService, also while the connection is still pending.
     */
    private boolean mBound;
    /**
     * Null before the first createLayout and whenever the widget is hidden; the state and ambient
     * methods do nothing while it is null.
     */
    private Layout mLayout;
    /**
     * The listener reads mLayout at callback time, so a layout rebuilt by createLayout gets later
     * updates without registering again. A null list reaching update only re-places the labels.
     */
    private final CalendarService.CalendarListener mListener = new CalendarService.CalendarListener() {
        @Override
        public void onUpdate(final List<CalendarEvent> events) {
            if (mLayout != null) {
                mLayout.update(events);
            }
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A connection that arrives after unregisterListeners belongs to a torn-down widget.
            if (!mBound) {
                return;
            }
            // The cast requires the binder to be CalendarService.LocalBinder, which holds when the
            // service runs in this process; any other binder type would throw ClassCastException.
            CalendarService.LocalBinder binder = (CalendarService.LocalBinder)service;
            mService = binder.getService();
            // Events only start arriving after this registration, so until then the labels keep
            // whatever text they already had.
            mService.addListener(mListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Creates an instance of this widget.
     *
     * @param context The context.
     * @param fontsSpecs Font specifications.
     * @param colorSet The color set.
     * @param config The widget configuration.
     * @param showRealData If {@code true}, the widget will display the real
     *                     calendar event, if available. Otherwise, the widget
     *                     displays dummy data.
     */
    public CalendarWideWidget(Context context, FontsSpecs fontsSpecs, BasicColorSet colorSet,
            WidgetConfig.BasicConfig config, boolean showRealData) {
        mContext = context;
        mFontsSpecs = fontsSpecs;
        mColorSet = colorSet;
        mHidden = config.isHidden();
        mShowRealData = showRealData;

        if (mShowRealData) {
            // bindService returns whether the bind was started; storing that result means a failed
            // bind is never unbound later. BIND_AUTO_CREATE creates the service if it is not
            // already running, and the connection callback arrives asynchronously.
            mBound = mContext.bindService(new Intent(context, CalendarService.class), mConnection,
                    Context.BIND_AUTO_CREATE);
        }

        Resources res = mContext.getResources();
        DUMMY_EVENT_TITLE = res.getString(R.string.dummy_event_title);
    }

    @Override
    public WidgetComponent createLayout(Scene scene) {
        final WidgetComponent widgetComponent;
        // Drops the old layout's listeners before mLayout is replaced. The service listener stays:
        // it updates whichever layout is current.
        if (mLayout != null) {
            mLayout.unregisterListeners();
        }
        if (!mHidden) {
            // A new layout is built on every call; the previous one's label texts are not carried
            // over, so callers use getState and setState to keep them.
            mLayout = new LayoutRegular(mContext, scene, mFontsSpecs, mColorSet);
            // If real data is not shown, insert dummy data.
            if (!mShowRealData) {
                // The internal representation of event times uses the time zone offset;
                // "...the offsets added or subtracted from UTC to obtain local wall time".
                // This means we should take the local time zone into account, which is
                // reasonably well represented by TimeZone.getDefault.
                int offsetMillis = TimeZone.getDefault().getOffset(DUMMY_EVENT_START);

                // Compensate the representation offset given the default time zone.
                long start = DUMMY_EVENT_START - offsetMillis;
                // Worked example for a zone at UTC+2: offsetMillis is 7,200,000, so start becomes
                // 37,800,000 ms (10:30 UTC) and end 41,400,000 ms. update formats the start with
                // TimeZone.getDefault(), so the wall time shown comes out at 12:30 again.
                long end = DUMMY_EVENT_END - offsetMillis;

                // The false argument marks the event as not all-day, so update formats a clock
                // time for it instead of the tomorrow text.
                final CalendarEvent event = new CalendarEvent(
                        DUMMY_EVENT_ID, start, end, DUMMY_EVENT_TITLE, false,
                        DUMMY_EVENT_ATTENDEE_STATUS);
                List<CalendarEvent> calendarEvents = new ArrayList<CalendarEvent>();
                calendarEvents.add(event);
                // A one-element list makes update show DUMMY_EVENT_TITLE together with the
                // converted start time.
                mLayout.update(calendarEvents);
            }
            widgetComponent = mLayout;
        } else {
            // Clearing mLayout makes the listener, getState, setState and ambient changes ignore
            // this widget while hidden.
            mLayout = null;
            widgetComponent = new EmptyWidgetComponent(scene);
        }
        return widgetComponent;
    }

    @Override
    public Bundle getState() {
        Bundle bundle = new Bundle();
        if (mLayout != null) {
            // Only the displayed label text is saved, not the event, so a restored widget shows
            // the same strings without needing the service.
            bundle.putString(BUNDLE_CONF_EVENT_TITLE, mLayout.mEventTitleLabel.getText().toString());
            bundle.putString(BUNDLE_CONF_START_TIME, mLayout.mStartTimeLabel.getText().toString());
        }
        return bundle;
    }

    @Override
    public void setState(Bundle bundle) {
        if (bundle != null) {
            if (mLayout != null) {
                // Missing keys yield empty labels rather than leaving the previous text.
                mLayout.mEventTitleLabel.setText(bundle.getString(BUNDLE_CONF_EVENT_TITLE, ""));
                mLayout.mStartTimeLabel.setText(bundle.getString(BUNDLE_CONF_START_TIME, ""));
                // These placement calls repeat the ones at the end of Layout.update, because the
                // new text can change label sizes; the title is positioned relative to the time
                // label, so the time label is placed first.
                Layouter.place(mLayout.mStartTimeLabel, 0.5f, 0f, mLayout, 0.5f, 0f);
                Layouter.placeX(mLayout.mEventTitleLabel, 0.5f, mLayout, 0.5f);
                Layouter.placeY(mLayout.mEventTitleLabel, 0, mLayout.mStartTimeLabel, 1);
                // Redraw is requested explicitly because setting text and position alone does not
                // trigger it here.
                mLayout.getScene().invalidate();
            }
        }
    }

    @Override
    public void unregisterListeners() {
        // Clearing mService and mBound afterwards keeps a second call from unbinding twice.
        if (mService != null) {
            // The listener is removed while mService is still set, before the connection is
            // released.
            mService.removeListener(mListener);
            mService = null;
        }
        if (mBound) {
            // After this, a connection callback that is still pending sees mBound false and
            // returns without registering.
            mContext.unbindService(mConnection);
            mBound = false;
        }
        if (mLayout != null) {
            // Forwarded so the layout can drop its own listeners; the current Layout
            // implementation has none.
            mLayout.unregisterListeners();
        }
    }

    @Override
    public void onAmbientModeChanged(boolean ambientModeOn, boolean animate) {
        if (mLayout != null) {
            mLayout.onAmbientModeChanged(ambientModeOn, animate);
        }
    }

    @Override
    public void onActiveModeChanged(boolean userActive) {
        /* Don't care */
    }

    /**
     * Sizes the layout from the wide-widget dimensions, limits both labels to that width and
     * attaches them as children.
     */
    private static class LayoutRegular extends Layout {
        private LayoutRegular(Context context, Scene scene, FontsSpecs fontsSpecs,
                BasicColorSet colorSet) {
            super(context, scene, fontsSpecs, colorSet);
            Resources res = context.getResources();
            final float widgetWidth = res.getDimension(R.dimen.wide_widget_width);
            final float widgetHeight = res.getDimension(R.dimen.wide_widget_height);
            setWidth(widgetWidth);
            setHeight(widgetHeight);
            mEventTitleLabel.setTextMaxWidth(widgetWidth);
            addChild(mEventTitleLabel);
            mStartTimeLabel.setTextMaxWidth(widgetWidth);
            addChild(mStartTimeLabel);

            // With a null list, update sets no text; it only places the labels and invalidates the
            // scene.
            update(null);
        }
    }

    /**
     * Holds the two labels and the colors for active and ambient mode; update fills the labels and
     * positions them, and the inner animations recolor them.
     */
    private static abstract class Layout extends WidgetComponent {
        protected final Label mEventTitleLabel;
        protected final Label mStartTimeLabel;
        protected final int mAmbientFgColor;
        protected final int mPrimaryColor;
        protected final int mSecondaryColor;
        protected final Context mContext;

        protected Layout(Context context, Scene scene, FontsSpecs fontsSpecs, BasicColorSet colorSet) {
            super(scene);
            mContext = context;
            // Single foreground color used for both labels in ambient mode.
            mAmbientFgColor = colorSet.getAmbientFgColor();
            float textSize;
            Typeface typeface;

            // Create label for the event title.
            textSize = fontsSpecs.getPrimaryFontSizePx();
            mPrimaryColor = colorSet.getPrimaryColor();
            typeface = fontsSpecs.getPrimaryTypeface();
            mEventTitleLabel = new Label(scene);
            mEventTitleLabel.setTextTypeface(typeface);
            mEventTitleLabel.setTextSize(textSize);
            mEventTitleLabel.setTextColor(mPrimaryColor);
            // Long titles wrap onto at most MAX_LINES lines, centered.
            mEventTitleLabel.setTextMaxLines(MAX_LINES);
            mEventTitleLabel.setLayoutAlignment(android.text.Layout.Alignment.ALIGN_CENTER);

            // Create label for the start time (or "TOMORROW" for all-day events).
            textSize = fontsSpecs.getSecondaryFontSizePx();
            mSecondaryColor = colorSet.getSecondaryColor();
            typeface = fontsSpecs.getSecondaryTypeface();
            mStartTimeLabel = new Label(scene);
            mStartTimeLabel.setTextTypeface(typeface);
            mStartTimeLabel.setTextSize(textSize);
            mStartTimeLabel.setTextColor(mSecondaryColor);
            // Edge fading is disabled on the time label only; the title keeps the label's default.
            mStartTimeLabel.setTextEdgeFade(false);
        }

        /**
         * A null list only re-places the labels, an empty list shows a message with the time
         * hidden, and otherwise only element 0 is shown, so the caller's list order decides which
         * event appears.
         */
        protected void update(List<CalendarEvent> events) {
            if (events != null) {
                Resources res = mScene.getContext().getResources();
                if (events.isEmpty()) {
                    // No events: hide the time and tell whether the calendar permission is missing.
                    mStartTimeLabel.setText("");
                    mStartTimeLabel.setVisible(false);
                    // An empty list may come from a missing READ_CALENDAR grant, so the message
                    // distinguishes that from having no events.
                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.READ_CALENDAR)
                            != PackageManager.PERMISSION_GRANTED) {
                        mEventTitleLabel.setText(
                                res.getString(R.string.calendar_permission_needed));
                    } else {
                        mEventTitleLabel.setText(res.getString(R.string.no_calendar_events));
                    }
                    mEventTitleLabel.setVisible(true);
                } else {
                    // Show the title and time of the next event.
                    CalendarEvent event = events.get(0);
                    // Read from the system setting on every update, so a changed 12/24-hour
                    // preference takes effect with the next event list.
                    boolean use24HourFormat = DateFormat.is24HourFormat(mScene.getContext());

                    String time;
                    if (event.isAllDayEvent()) {
                        // All-day events show the uppercased tomorrow string instead of a time,
                        // whatever their start value.
                        time = res.getString(R.string.tomorrow).toUpperCase(Locale.getDefault());
                    } else {
                        Clockwork c = new Clockwork(Locale.getDefault(), use24HourFormat,
                                event.getStart(), TimeZone.getDefault());

                        StringBuilder builder = new StringBuilder()
                                .append(c.getHourAsString())
                                .append(":")
                                .append(c.getMinuteAsString());
                        // The text reads hour, a colon and minute, and in 12-hour mode a space and
                        // the AM/PM marker from Clockwork.
                        if (!use24HourFormat) {
                            builder.append(" ").append(c.getAmPm());
                        }
                        time = builder.toString();
                    }

                    mStartTimeLabel.setText(time);
                    mStartTimeLabel.setVisible(true);
                    mEventTitleLabel.setText(event.getTitle());
                    mEventTitleLabel.setVisible(true);
                }
            }
            // Placement runs on every path, including a null list; the title is anchored below the
            // time label, and the time label is centered at the top of the layout.
            Layouter.place(mStartTimeLabel, 0.5f, 0f, this, 0.5f, 0f);
            Layouter.placeX(mEventTitleLabel, 0.5f, this, 0.5f);
            Layouter.placeY(mEventTitleLabel, 0, mStartTimeLabel, 1);
            getScene().invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean ambientModeOn, boolean animate) {
            // Target colors: in ambient mode both labels use the ambient foreground color,
            // otherwise they use the primary and secondary colors.
            final int titleTextColorTo = ambientModeOn ? mAmbientFgColor : mPrimaryColor;
            final int subtitleTextColorTo = ambientModeOn ? mAmbientFgColor : mSecondaryColor;

            if (animate) {
                // The start colors are taken as the opposite mode's colors rather than read from
                // the labels, so an animation always begins from the other mode's palette.
                int titleTextColorFrom = ambientModeOn ? mPrimaryColor : mAmbientFgColor;
                int subtitleTextColorFrom = ambientModeOn ? mSecondaryColor : mAmbientFgColor;

                // Entering and leaving ambient mode use separate durations from WatchConstants.
                long duration = ambientModeOn ? WatchConstants.GENERIC_AMBIENT_IN_DURATION
                        : WatchConstants.GENERIC_AMBIENT_OUT_DURATION;
                // Both animations run as separate scene tasks with the same duration, one per
                // label.
                getScene().addTask(new PrimaryColorAnimation(titleTextColorFrom,
                        titleTextColorTo, duration));
                getScene().addTask(new SecondaryColorAnimation(subtitleTextColorFrom,
                        subtitleTextColorTo, duration));
            } else {
                // Without animation, the target colors are applied at once.
                mEventTitleLabel.setTextColor(titleTextColorTo);
                mStartTimeLabel.setTextColor(subtitleTextColorTo);
            }
        }

        /**
         * Layout registers no listeners of its own, so there is nothing to remove.
         */
        @Override
        public void unregisterListeners() {
            /* Don't care */
        }

        /**
         * Inner, non-static class so it can reach the enclosing layout's title label; on each
         * frame it recolors the title with the color interpolated for the current progress.
         */
        private class PrimaryColorAnimation extends ColorAnimation {
            private PrimaryColorAnimation(int fromColor, int toColor, long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(float progress, float delta) {
                // The evaluator returns an Object, which is cast to Integer and then unboxed when
                // passed to setTextColor.
                Integer color = (Integer) getEvaluator().evaluate(progress, getFromColor(),
                        getToColor());
                mEventTitleLabel.setTextColor(color);
            }
        }

        /**
         * Same as PrimaryColorAnimation but drives the start time label.
         */
        private class SecondaryColorAnimation extends ColorAnimation {
            private SecondaryColorAnimation(int fromColor, int toColor, long duration) {
                super(fromColor, toColor, duration);
            }

            @Override
            public void onUpdate(float progress, float delta) {
                Integer color = (Integer) getEvaluator().evaluate(progress, getFromColor(),
                        getToColor());
                mStartTimeLabel.setTextColor(color);
            }
        }
    }
}
