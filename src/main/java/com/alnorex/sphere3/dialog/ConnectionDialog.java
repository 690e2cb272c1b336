/*
 * Shows connection progress in a dialog: a spinner while waiting, then a success or warning icon,
 * plus a status line and an optional timer line. The constructor inflates the layout, looks up the
 * views once and starts in the loading state, so the other methods can be called right away.
 * Callers switch between states with the three change methods and drive the timer text separately.
 */
package com.alnorex.sphere3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnorex.sphere3.R;

public class ConnectionDialog extends Dialog {

    private TextView mTimerTxt;
    private ProgressBar mProgressBar;
    private ImageView mConnectionStatusImg;
    private TextView mConnectionStatusTxt;

    public ConnectionDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_connection);

        mTimerTxt = findViewById(R.id.txt_timer);
        mProgressBar = findViewById(R.id.progress_bar_connecting);
        mConnectionStatusImg = findViewById(R.id.img_connection_status);
        mConnectionStatusTxt = findViewById(R.id.txt_connection_status);

        // Starting in the loading state keeps the result icon hidden until an outcome is known.
        changeToLoadingState(R.string.model_connect_camera);
    }

    public void changeToLoadingState(int resId) {
        mProgressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the icon's space reserved, so the layout does not shift
        // when the icon appears.
        mConnectionStatusImg.setVisibility(View.INVISIBLE);
        mConnectionStatusTxt.setText(resId);
    }

    public void changeToSuccessState(int resId) {
        mProgressBar.setVisibility(View.INVISIBLE);
        mConnectionStatusImg.setBackgroundResource(R.drawable.ic_purple_camera_success);
        mConnectionStatusImg.setVisibility(View.VISIBLE);
        mConnectionStatusTxt.setText(resId);
    }

    public void changeToFailureState(int resId) {
        mProgressBar.setVisibility(View.INVISIBLE);
        mConnectionStatusImg.setBackgroundResource(R.drawable.ic_black_warning);
        mConnectionStatusImg.setVisibility(View.VISIBLE);
        mConnectionStatusTxt.setText(resId);
    }

    /**
     * Changes only the text and leaves the spinner and icon as the current state set them.
     */
    public void changeConnectionStatusText(int resId) {
        mConnectionStatusTxt.setText(resId);
    }

    public void setTimerTxtVisible(boolean isTxtVisible) {
        // Hiding uses INVISIBLE, so the timer still takes up its space in the layout.
        int visibility = isTxtVisible ? View.VISIBLE : View.INVISIBLE;
        mTimerTxt.setVisibility(visibility);
    }

    public void setTimerTxt(String txt) {
        mTimerTxt.setText(txt);
    }
}
