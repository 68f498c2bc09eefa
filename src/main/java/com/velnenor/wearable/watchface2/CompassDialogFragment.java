/*
 * Shows a non-cancelable compass calibration dialog with a "don't show again" checkbox, keeping
 * the choice in a private SharedPreferences file. Callers use tryShow, which reads that preference
 * and shows the dialog only while it is true. Pressing OK writes the inverse of the checkbox back,
 * so a checked box suppresses later tryShow calls.
 */
package com.velnenor.wearable.watchface2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

public class CompassDialogFragment extends DialogFragment {
    private static final String SHARED_PREFERENCES_NAME = "CompassSharedPreferences";
    private static final String SHOW_DIALOG_KEY = "ShowDialog";

    private CheckBox mDontShowAgainCheckbox;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog builder uses the same themed wrapper, so the dialog frame and its inflated
        // content share the dialog theme.
        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_AlertDialog);
        //Make wrapper so the layout has the AppTheme_AlertDialog as parent theme
        LayoutInflater inflater = LayoutInflater.from(wrapper);
        View dialogLayout = inflater.inflate(R.layout.dialog_compass_calibrate, null);

        mDontShowAgainCheckbox = (CheckBox) dialogLayout.findViewById(R.id.dont_show_checkbox);

        // Not cancelable, so back presses and outside taps do nothing; OK is the only way to close
        // the dialog and the only place the preference is saved.
        return new AlertDialog.Builder(wrapper)
                .setTitle(getActivity().getResources().getString(R.string.calibrate_compass))
                .setView(dialogLayout)
                .setPositiveButton(android.R.string.ok, mPositiveButtonClickedListener)
                .setCancelable(false)
                .create();
    }

    private final DialogInterface.OnClickListener mPositiveButtonClickedListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Null only if onCreateDialog has not run. The stored value is the opposite of
                    // the checkbox, so an unchecked box keeps the dialog showing.
                    if (mDontShowAgainCheckbox != null) {
                        SharedPreferences preferences = getActivity().
                                getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(SHOW_DIALOG_KEY, !mDontShowAgainCheckbox.isChecked());
                        // commit writes synchronously, so the choice is stored before the click
                        // handler returns.
                        editor.commit();
                    }
                }
            };

    /**
     * Shows the dialog only if the checkbox "Don't show again" was not checked once.
     */
    public void tryShow(Context context, FragmentManager manager, String tag) {
        SharedPreferences preferences = context
                .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so the dialog appears until OK is pressed with the box checked.
        boolean showDialog = preferences.getBoolean(SHOW_DIALOG_KEY, true);
        if (showDialog) {
            show(manager, tag);
        }
    }

}
