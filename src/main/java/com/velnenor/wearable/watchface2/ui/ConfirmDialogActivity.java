/*
 * Abstract base activity that inflates the confirmation layout and forwards taps on its two
 * circular buttons to the subclass hook onButtonClick as a Button value. The title view is looked
 * up only in onCreate, so setDialogTitle works only after onCreate has run.
 */
package com.velnenor.wearable.watchface2.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.view.View;
import android.widget.TextView;

import com.velnenor.wearable.watchface2.R;

/**
 * Confirmation dialog with a title and OK and cancel buttons.
 */
public abstract class ConfirmDialogActivity extends Activity {

    public enum Button {BUTTON_OK, BUTTON_CANCEL}

    private TextView mTitle;
    private CircledImageView mCancel;
    private CircledImageView mOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.confirm_dialog_view);
        // One listener serves both buttons and maps the tapped view's id to a Button value; a
        // click from any other view id is ignored.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.confirm_cancel == v.getId()) {
                    onButtonClick(Button.BUTTON_CANCEL);
                } else if (R.id.confirm_ok == v.getId()) {
                    onButtonClick(Button.BUTTON_OK);
                }
            }
        };

        mTitle = (TextView) findViewById(R.id.confirm_title);
        mCancel = (CircledImageView) findViewById(R.id.confirm_cancel);
        mOk = (CircledImageView) findViewById(R.id.confirm_ok);

        mCancel.setOnClickListener(onClickListener);
        mOk.setOnClickListener(onClickListener);
    }

    /**
     * Set the title of the dialog.
     * @param title String resource id.
     */
    protected void setDialogTitle(int title) {
        // Takes a string resource id, not text. Called before onCreate it throws
        // NullPointerException, because mTitle is still null.
        mTitle.setText(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    protected abstract void onButtonClick(Button button);

}
