/*
 * Opens the step-clearing confirmation dialog twice under Robolectric, once per button, and checks
 * the broadcasts the application sends: cancel sends none, and OK sends exactly one with the
 * clear-steps action.
 */
package com.velnenor.wearable.watchface2.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.velnenor.wearable.watchface2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The dialog asks before the step count is cleared. */
@RunWith(RobolectricTestRunner.class)
public class ClearStepsDialogTest {

    /**
     * Builds a fresh dialog for each click, checks its title shows the clear-steps label, then
     * clicks the given button; either button must close the dialog.
     */
    private static Activity clickIn(int button) {
        Activity dialog = Robolectric.buildActivity(ClearStepsDialog.class).setup().get();
        assertEquals(dialog.getString(R.string.config_steps_clear_label),
                ((TextView) dialog.findViewById(R.id.confirm_title)).getText());
        dialog.findViewById(button).performClick();
        assertTrue(dialog.isFinishing());
        return dialog;
    }

    @Test
    public void okClearsTheStepsAndCancelDoesNot() {
        // The list is read once, before any click, so the size checks below rely on it growing as
        // broadcasts are sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        clickIn(R.id.confirm_cancel);
        assertTrue(sent.isEmpty());

        // The cancel click above left the list empty, so this single entry can only come from the
        // OK button.
        clickIn(R.id.confirm_ok);
        assertEquals(1, sent.size());
        assertEquals("sony.com.stepservice.action.CLEAR_STEPS", sent.get(0).getAction());
    }
}
