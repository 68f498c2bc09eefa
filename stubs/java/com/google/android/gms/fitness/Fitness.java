/* Stand-in for Google Play services' Fitness: recording and history of the step count, served in
 * this process by StepRecorder from the device's step sensor. */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public class Fitness {
    public static final Api<Void> HISTORY_API = new Api<>("Fitness.HISTORY_API");
    public static final Api<Void> RECORDING_API = new Api<>("Fitness.RECORDING_API");
    public static final HistoryApi HistoryApi = StepRecorder.INSTANCE;
    public static final RecordingApi RecordingApi = StepRecorder.INSTANCE;
}
