/*
 * Confirmation dialog that, on OK, sends a broadcast carrying only the ACTION_CLEAR_STEPS action
 * and no extras; every button closes it.
 */
package com.velnenor.wearable.watchface2.configuration;

import android.content.Intent;
import android.os.Bundle;

import com.velnenor.wearable.watchface2.R;
import com.velnenor.wearable.watchface2.ui.ConfirmDialogActivity;

/**
 * Confirmation dialog for clearing the step count.
 */
public class ClearStepsDialog extends ConfirmDialogActivity {

    private static final String TAG = ClearStepsDialog.class.getSimpleName();
    public static final String ACTION_CLEAR_STEPS = "sony.com.stepservice.action.CLEAR_STEPS";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogTitle(R.string.config_steps_clear_label);
    }

    @Override
    protected void onButtonClick(final Button button) {
        // Only the OK button sends the broadcast; the dialog finishes for any button, so the other
        // choice just dismisses it.
        if (Button.BUTTON_OK.equals(button)) {
            // Do clear
            final Intent intent = new Intent();
            intent.setAction(ACTION_CLEAR_STEPS);
            sendBroadcast(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
