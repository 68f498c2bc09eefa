/* Stand-in for the fitness store of Google Play services (not a class of theirs): it serves
 * RecordingApi and HistoryApi in this process. Once TYPE_STEP_COUNT_DELTA is subscribed it records
 * the steps the device's step sensor reports (TYPE_STEP_COUNTER, else TYPE_STEP_DETECTOR), and
 * readDailyTotal sums those since local midnight. */
package com.google.android.gms.fitness;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.result.DailyTotalResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;

final class StepRecorder implements RecordingApi, HistoryApi {
    static final StepRecorder INSTANCE = new StepRecorder();

    private static final Status SUCCESS = new Status(Status.SUCCESS, null);

    /** Per application. */
    private final Map<Context, Recording> mRecordings = new WeakHashMap<>();

    @Override
    public PendingResult<Status> subscribe(final GoogleApiClient client, final DataType dataType) {
        return new PendingResult<>(client, new Supplier<Status>() {
            @Override
            public Status get() {
                recording(client).subscribe(dataType);
                return SUCCESS;
            }
        });
    }

    @Override
    public PendingResult<Status> unsubscribe(final GoogleApiClient client,
            final DataType dataType) {
        return new PendingResult<>(client, new Supplier<Status>() {
            @Override
            public Status get() {
                return recording(client).unsubscribe(dataType)
                        ? SUCCESS : new Status(13, "Not subscribed to " + dataType);
            }
        });
    }

    @Override
    public PendingResult<DailyTotalResult> readDailyTotal(final GoogleApiClient client,
            final DataType dataType) {
        return new PendingResult<>(client, new Supplier<DailyTotalResult>() {
            @Override
            public DailyTotalResult get() {
                return new DailyTotalResult(SUCCESS, recording(client).dailyTotal(dataType));
            }
        });
    }

    /**
     * Recorded steps are kept only in this process's memory, one Recording per application, so
     * they are lost when the process ends; Google Fit instead keeps recorded data in its fitness
     * store across restarts.
     */
    private Recording recording(GoogleApiClient client) {
        Context application = client.getContext().getApplicationContext();
        if (!mRecordings.containsKey(application)) {
            mRecordings.put(application, new Recording(application));
        }
        return mRecordings.get(application);
    }

    private static final class Recording implements SensorEventListener {
        private final SensorManager mSensorManager;
        private final Set<DataType> mSubscribed = new HashSet<>();
        /** {time in ms, steps} of every step delta recorded. */
        private final List<long[]> mDeltas = new ArrayList<>();
        /** Last TYPE_STEP_COUNTER reading, -1 before the first one. */
        private float mLastCount = -1;

        Recording(Context context) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }

        /**
         * Only TYPE_STEP_COUNT_DELTA starts a sensor. Any other type is just marked as subscribed:
         * nothing is recorded for it, and dailyTotal gives an empty DataSet for it. Google Fit
         * records the other data types it supports too.
         */
        void subscribe(DataType dataType) {
            if (mSubscribed.add(dataType) && dataType == DataType.TYPE_STEP_COUNT_DELTA) {
                Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                if (sensor == null) {
                    sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
                }
                if (sensor != null) {
                    mSensorManager.registerListener(this, sensor,
                            SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        }

        boolean unsubscribe(DataType dataType) {
            if (!mSubscribed.remove(dataType)) {
                return false;
            }
            if (dataType == DataType.TYPE_STEP_COUNT_DELTA) {
                mSensorManager.unregisterListener(this);
                mLastCount = -1;
            }
            return true;
        }

        DataSet dailyTotal(DataType dataType) {
            Calendar midnight = Calendar.getInstance();
            midnight.setTimeInMillis(System.currentTimeMillis()); // the clock the deltas carry
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            long steps = 0;
            for (Iterator<long[]> it = mDeltas.iterator(); it.hasNext(); ) {
                long[] delta = it.next();
                if (delta[0] < midnight.getTimeInMillis()) {
                    it.remove(); // an earlier day's
                } else {
                    steps += delta[1];
                }
            }
            // Only step deltas are recorded; once subscribed, a day without steps totals 0.
            return new DataSet(mSubscribed.contains(DataType.TYPE_STEP_COUNT_DELTA)
                    && dataType == DataType.TYPE_STEP_COUNT_DELTA
                    ? Collections.singletonList(
                            new DataPoint(Field.FIELD_STEPS, new Value((int) steps)))
                    : Collections.<DataPoint>emptyList());
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                // Steps since boot: a reading below the last one means the counter restarted.
                float count = event.values[0];
                if (mLastCount >= 0) {
                    record(count >= mLastCount ? count - mLastCount : count);
                }
                mLastCount = count;
            } else if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                record(event.values[0]); // 1 per step
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        private void record(float steps) {
            if (steps > 0) {
                mDeltas.add(new long[] {System.currentTimeMillis(), (long) steps});
            }
        }
    }
}
