package com.alnorex.sphere3.activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.CameraSettingCallback;
import com.alnorex.sphere3.callback.DisplaySettingsCallback;
import com.alnorex.sphere3.callback.ResolutionCallback;
import com.alnorex.sphere3.callback.SelectDialogLoadingCallback;
import com.alnorex.sphere3.callback.SplitScreenAdapterCallback;
import com.alnorex.sphere3.callback.SplitScreenFileCallback;
import com.alnorex.sphere3.callback.TimerCallback;
import com.alnorex.sphere3.camera.model.UsbCamera;
import com.alnorex.sphere3.camera.model.WiFiCamera;
import com.alnorex.sphere3.camera.util.IntRange;
import com.alnorex.sphere3.core.activity.CoreBaseActivity;
import com.alnorex.sphere3.mvx.CameraScreenPageMVX;
import com.alnorex.sphere3.player.AVerVideoPlayer;
import com.alnorex.sphere3.player.Rotation;
import com.alnorex.sphere3.player.ZoomLayout;
import com.alnorex.sphere3.snipping.CropImageView;
import com.alnorex.sphere3.util.TimerUtils;
import com.alnorex.sphere3.widget.CustomDrawView;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Camera preview screen. It builds the bottom toolbar from a list of tool names and holds the
 * freeze, annotate, focus, rotate and countdown timer state for whichever camera is connected.
 * When both camera fields are set, the USB camera branch is always tried first.
 */
public class CameraScreenActivity extends CoreBaseActivity implements CameraScreenPageMVX.View, View.OnClickListener,
        CropImageView.OnCropImageCompleteListener, CameraSettingCallback, ResolutionCallback,
        SplitScreenFileCallback, SelectDialogLoadingCallback, SplitScreenAdapterCallback,
        DisplaySettingsCallback, TimerCallback {

    public static final String TAG = CameraScreenActivity.class.getSimpleName();

    private Boolean freezeFlag;
    private ImageView mFreezeImageView;
    private ImageView mFocusScreenImageView;
    private ImageView mRotateScreenImageView;

    CustomDrawView customDrawView;
    private ImageView mAnnotateImageView;

    private View mUSBView;
    private CountDownTimer mCountDownTimer;
    /**
     * Remaining countdown time in milliseconds, refreshed on every tick. Resuming after a pause
     * starts a new timer from this value.
     */
    int pauseTimerValue;
    private PopupWindow popupWindowFocus;
    Context mContext;
    private SeekBar manualFocusSeekBar;
    private UsbCamera mCurrentlyConnectedUSBCamera;
    private WiFiCamera mCurrentlyConnectedWifiCamera;
    private Button mBtnPlayPause;
    private TextView mTxtTimerCount;
    private LinearLayout mToolBarLayout;
    Button mBtnStartStop;
    private PopupWindow annotate_options;
    /**
     * Focus range as {min, max}. It must be set before the seek bar is positioned or a seek
     * position is sent.
     */
    private int[] rangeValues;
    private AVerVideoPlayer mAVerVideoPlayer;
    private FrameLayout mCameraRootLayout = null;
    private ArrayList<Object> mSplitScreenSelectedTemp;
    private int focusValue;
    private int timerMinutesValue;
    private int timerSecondsValue;
    private boolean isLongClick;
    /**
     * Time of the last accepted rotate click, from SystemClock.elapsedRealtime(). It is used to
     * ignore repeated clicks.
     */
    private long lastClickTime;
    private ZoomLayout mUsbZoomLayout = null;
    private int mSplitScreenCheckedFileCount;
    private boolean mIsGrid;


    /**
     * This method will handle overall timer logic
     */
    private void timerLogic() {
        // Play/Pause stays off until Start is pressed with a non-zero time showing.
        mBtnPlayPause.setEnabled(false);

        //Click event for Play or Pause button
        mBtnPlayPause.setOnClickListener(view -> {

            // If the timer has run out, the value shows 00:00, hence the button is disabled and return
            if (mTxtTimerCount.getText().equals("00:00")) {
                mBtnPlayPause.setEnabled(false);
                return;
            }

            // If the buttons are enabled(i.e., timer value is not 00:00),onclick must have
            //following logic to change the button UI according to the selected state
            if (!view.isSelected()) {
                mBtnPlayPause.setBackground(getDrawable(R.drawable.ic_white_play));
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                view.setSelected(true);
            } else {
                mBtnPlayPause.setBackground(getDrawable(R.drawable.ic_white_vertical_pause));
                // CountDownTimer cannot resume, so a new one is built from the last ticked
                // remainder. Up to about one second can be lost on each pause.
                mCountDownTimer = new CountDownTimer(pauseTimerValue, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Shows whole minutes and seconds, truncated. For example, 130000 ms gives
                        // 130 s, shown as "02:10", and 129950 ms shows as "02:09".
                        mTxtTimerCount.setText(String.format("%02d:%02d", millisUntilFinished / 1000 / 60,
                                millisUntilFinished / 1000 % 60));
                        // The int cast holds the remainder in milliseconds, which fits for any
                        // minute/second value shown here.
                        pauseTimerValue = (int) millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        mTxtTimerCount.setText("00:00");
                        mBtnPlayPause.setEnabled(false);
                    }
                };
                mCountDownTimer.start();
                view.setSelected(false);
            }
        });

        mBtnStartStop.setOnClickListener(view -> {
            if (!view.isSelected()) {
                //If Timer is set, Play button is enabled
                if (!mTxtTimerCount.getText().equals("00:00")) {
                    mBtnPlayPause.setEnabled(true);
                }
                view.setSelected(true);
                mBtnPlayPause.setSelected(false);
                mBtnStartStop.setBackground(getDrawable(R.drawable.ic_white_stop));

                //Just to highlight whether timer is start or stop
                mBtnStartStop.setTag("TimerStarted");
                // The returned value is used as the duration in milliseconds. A zero duration
                // still starts a timer, and it goes straight to onFinish.
                mCountDownTimer = new CountDownTimer(TimerUtils.convertTime(timerMinutesValue,
                        timerSecondsValue), 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        mTxtTimerCount.setText(String.format("%02d:%02d", millisUntilFinished / 1000 / 60,
                                millisUntilFinished / 1000 % 60));
                        pauseTimerValue = (int) millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        //Time out
                        mBtnStartStop.setBackground(getDrawable(R.drawable.ic_white_record));
                        mBtnPlayPause.setBackground(getDrawable(R.drawable.ic_white_vertical_pause));
                        mTxtTimerCount.setText("00:00");

                        // After time-out, Play/Pause is reset to its not-paused look and turned
                        // off. Start/Stop keeps its selected state until it is clicked again.
                        mBtnPlayPause.setEnabled(false);
                        mBtnPlayPause.setSelected(false);
                    }
                };
                mCountDownTimer.start();
            } else {
                //Buttons are disabled
                mBtnPlayPause.setEnabled(false);
                view.setSelected(false);
                mBtnStartStop.setBackground(getDrawable(R.drawable.ic_white_record));
                //Just to highlight whether timer is start or stop
                mBtnStartStop.setTag("TimerStopped");
                mBtnPlayPause.setBackground(getDrawable(R.drawable.ic_white_vertical_pause));

                //If CountDownTimer object is not null then we cancel it
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }

                //After cancellation of timer show the initial time set by the user in the UI
                //For e.g., if user set timer as 2:10 then onclick timer after it ended, we should shows 2:10 in the UI
                ((TextView) findViewById(R.id.txt_count_down_timer)).setText(String.format("%02d:%02d",
                        timerMinutesValue, timerSecondsValue));
            }
        });
    }

    /**
     * This method prepares view for manual focus
     */
    private void showManuallyFocusOption() {
        // Other toolbar options are turned off while the focus popup is open.
        disableOptions(mFocusScreenImageView);
        mFocusScreenImageView.setImageResource(R.drawable.ic_green_focus);

        Rect bounds2 = new Rect();
        mFocusScreenImageView.getGlobalVisibleRect(bounds2);

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View customView = layoutInflater.inflate(R.layout.layout_auto_focus, null);
        Switch mFocusSetting = (Switch) customView.findViewById(R.id.switch_focus_mode);
        manualFocusSeekBar = (SeekBar) customView.findViewById(R.id.focus_change_manual_seekbar);

        // The width matches the parent, so the popup spans the screen horizontally. The x offset
        // of 0 keeps it at the left edge.
        popupWindowFocus = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindowFocus.setContentView(customView);

        popupWindowFocus.setTouchable(true);
        // Touches outside do not dismiss the popup. It closes only through
        // disableManuallyFocusOption.
        popupWindowFocus.setOutsideTouchable(false);
        popupWindowFocus.setFocusable(false);
        // The view has not been laid out yet, so it is measured with UNSPECIFIED to get a height
        // for placing the popup.
        customView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //giving a offset to show focus option above the tool bar
        int yOffset = bounds2.top - customView.getMeasuredHeight() - 20;
        popupWindowFocus.showAtLocation(mFocusScreenImageView, Gravity.TOP | Gravity.LEFT, 0, yOffset);

        // A checked switch means auto focus. Manual seeking is only allowed while it is unchecked.
        if (!mFocusSetting.isChecked()) {
            manualFocusSeekBar.setEnabled(true);
        } else {
            manualFocusSeekBar.setEnabled(false);
        }

        mFocusSetting.setOnCheckedChangeListener((button, isChecked) -> {
            if (!isChecked) {
                manualFocusSeekBar.setEnabled(true);
            } else {
                manualFocusSeekBar.setEnabled(false);
                // Switching back to auto sends the auto-focus command to the connected camera. A
                // failed Wi-Fi send is ignored.
                if (mCurrentlyConnectedWifiCamera != null) {
                    try {
                        mCurrentlyConnectedWifiCamera.sendAutoFocusCmd();
                    } catch (IOException ie) {
                    }
                } else if (mCurrentlyConnectedUSBCamera != null) {
                    mCurrentlyConnectedUSBCamera.setAutoFocus();
                }
            }
        });

        manualFocusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "Focus changes = " + seekBar.getProgress());

                if (mCurrentlyConnectedWifiCamera != null) {
                    try {
                        mCurrentlyConnectedWifiCamera.sendSetFocusPosCmd(
                                convertValueToRange(seekBar.getProgress(), rangeValues));
                    } catch (IOException e) {

                    }
                } else if (mCurrentlyConnectedUSBCamera != null) {
                    // 2 selects the manual focus position command
                    mCurrentlyConnectedUSBCamera.setFocusCommand((byte) 2,
                            convertValueToRange(seekBar.getProgress(), rangeValues));
                }
            }
        });
    }

    /**
     * This does nothing until the popup has created the seek bar. It also needs rangeValues
     * already set.
     */
    private void setFocusSeekbarValue(int value) {
        if (manualFocusSeekBar != null) {
            manualFocusSeekBar.setProgress(convertValueToAbsRange(value, rangeValues));
        }
    }

    /**
     * Safe to call before the focus option was ever built, because both fields are null-checked.
     */
    public void disableManuallyFocusOption() {
        if (popupWindowFocus != null) {
            popupWindowFocus.dismiss();
        }

        if (mFocusScreenImageView != null) {
            mFocusScreenImageView.setSelected(false);
            mFocusScreenImageView.setImageResource(R.drawable.ic_white_focus);
        }
    }

    /**
     * This method will add the dynamic imageview items into LinearLayout from menu
     */
    private void addTabs(ArrayList<String> tabItems) {
        for (String item : tabItems) {
            switch (item) {
                case "Freeze":
                    applyFreeze(item);
                    break;
                case "Annotate":
                    applyAnnotate(item);
                    break;
                case "Screenshot":
                    applyScreenShot(item);
                    break;
                case "Record":
                    applyRecord(item);
                    break;
                case "Snipping":
                    applySnipping(item);
                    break;
                case "Focus":
                    applyFocus();
                    break;
                case "Splitscreen":
                    applySplitScreen(item);
                    break;
                case "Rotate":
                    applyRotate();
                    break;
            }
        }
    }

    private void applyRotate() {
        mRotateScreenImageView = createImageView(R.drawable.ic_white_rotate);
        mRotateScreenImageView.setOnClickListener(v -> {
            // Clicks less than 2 seconds after the last accepted one are dropped. elapsedRealtime
            // is used because it is not affected by wall-clock changes.
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            mRotateScreenImageView.setImageResource(R.drawable.ic_green_rotate);
            if (mCurrentlyConnectedUSBCamera != null) {
                float rotationDegrees = mUSBView.getRotation();
                Log.e(TAG, "ooooooooooooooo [applyRotate] [0] mUSBView.getRotation() :"+ mUSBView.getRotation());
                // Turns the USB view in 90° steps and wraps to 0. For example, 270 becomes 0.
                mUSBView.setRotation((rotationDegrees + 90) % 360);
                Log.e(TAG, "ooooooooooooooo [applyRotate] [0-2] mUSBView.getRotation() :"+ mUSBView.getRotation());
                Log.e(TAG, "ooooooooooooooo [applyRotate] [1] getWindow().getDecorView().getWidth() :"+
                        getWindow().getDecorView().getWidth()+", getWindow().getDecorView().getHeight(): "+getWindow().getDecorView().getHeight());
                Log.e(TAG, "ooooooooooooooo [applyRotate] [2-0] mUsbZoomLayout.getWidth() :"+
                        mUsbZoomLayout.getWidth()+", mUsbZoomLayout.getHeight(): "+mUsbZoomLayout.getHeight());
                Log.e(TAG, "ooooooooooooooo [applyRotate] [2-1] mCameraRootLayout.getWidth() :"+
                        mCameraRootLayout.getWidth()+", mCameraRootLayout.getHeight(): "+mCameraRootLayout.getHeight());
                // The drawing overlay is rotated and rescaled only in single view, when no
                // split-screen files are checked.
                if (mSplitScreenCheckedFileCount == 0) {
                    Log.e(TAG, "ooooooooooooooo [applyRotate] [4] customDrawView.getWidth() :"+
                            customDrawView.getWidth()+", customDrawView.getHeight(): "+customDrawView.getHeight());
                    setCustomDrawViewRotationThenScale(mUSBView.getRotation(),
                            mCameraRootLayout.getWidth(), mCameraRootLayout.getHeight());
                    Log.e(TAG, "ooooooooooooooo [applyRotate] [5] customDrawView.getWidth() :"+
                            customDrawView.getWidth()+", customDrawView.getHeight(): "+customDrawView.getHeight());
                }
                Log.e(TAG, "ooooooooooooooo [applyRotate] [6-0] mSplitScreenCheckedFileCount :" + mSplitScreenCheckedFileCount);
                if (mSplitScreenCheckedFileCount == 0) {
                    Log.e(TAG, "ooooooooooooooo [applyRotate] [6-1] mSplitScreenSelectedTemp.size() :" + mSplitScreenSelectedTemp.size());
                    updateVideoViewSize(true, mCameraRootLayout.getWidth(), mCameraRootLayout.getHeight());
                }

                Log.e(TAG, "ooooooooooooooo [applyRotate] [7] mSplitScreenSelectedTemp.size() :" + mSplitScreenSelectedTemp.size());
                if (mSplitScreenCheckedFileCount > 0) {
                    // In split screen, the video width is scaled by the ratio of root height to
                    // window height, unless the grid layout is used. For example, a root of
                    // 1600x900 in a window 1000 high gives 0.9 and a width of 1440.
                    float rescale = (float)mCameraRootLayout.getHeight() / (float)getWindow().getDecorView().getHeight();
                    float newW = mIsGrid ? mCameraRootLayout.getWidth() : rescale * mCameraRootLayout.getWidth();
                    Log.e(TAG, "ooooooooooooooo [applyRotate] [7-0] newW :" + newW+", mUsbZoomLayout.getHeight(): "+mUsbZoomLayout.getHeight());
                    Log.e(TAG, "ooooooooooooooo [applyRotate] [7-1] newW :" + newW+", mCameraRootLayout.getHeight(): "+mCameraRootLayout.getHeight());
                    updateVideoViewSize(true, (int)newW, mCameraRootLayout.getHeight());
                }
            } else if (mCurrentlyConnectedWifiCamera != null) {

                Rotation currentDegree = mAVerVideoPlayer.getRotationDegree();
                // Steps through the four rotations in order, wrapping from 270 back to 0.
                Rotation nextDegree = Rotation.DEGREE_0;
                switch (currentDegree) {
                    case DEGREE_0:
                        nextDegree = Rotation.DEGREE_90;
                        break;
                    case DEGREE_90:
                        nextDegree = Rotation.DEGREE_180;
                        break;
                    case DEGREE_180:
                        nextDegree = Rotation.DEGREE_270;
                        break;
                    case DEGREE_270:
                        nextDegree = Rotation.DEGREE_0;
                        break;
                }
                mAVerVideoPlayer.rotateTo(nextDegree);

                if (mSplitScreenCheckedFileCount == 0) {
                    Log.e(TAG, "ooooooooooooooo [applyRotate] [8] customDrawView.getWidth() :" + customDrawView.getWidth() + ", customDrawView.getHeight(): " + customDrawView.getHeight());
                    setCustomDrawViewRotationThenScale(nextDegree.degree(), mCameraRootLayout.getWidth(), mCameraRootLayout.getHeight());
                    Log.e(TAG, "ooooooooooooooo [applyRotate] [9] customDrawView.getWidth() :" + customDrawView.getWidth() + ", customDrawView.getHeight(): " + customDrawView.getHeight());
                }
            }
            // The icon goes back to white once the handler finishes.
            mRotateScreenImageView.setImageResource(R.drawable.ic_white_rotate);
        });
    }

    private void applyFocus() {
        mFocusScreenImageView = createImageView(R.drawable.ic_white_focus);

        mFocusScreenImageView.setOnClickListener(view -> {
            // On first selection, auto focus is applied, then the focus range and current position
            // are read to set up the manual seek bar.
            if (!mFocusScreenImageView.isSelected()) {
                mFocusScreenImageView.setImageResource(R.drawable.ic_green_focus);
                mFocusScreenImageView.setSelected(true);
                if (mCurrentlyConnectedWifiCamera != null) {
                    try {
                        mCurrentlyConnectedWifiCamera.sendAutoFocusCmd();
                        IntRange focusRange = mCurrentlyConnectedWifiCamera.sendGetFocusRangeCmd();
                        // Stored as {min, max}, the same shape the USB path returns.
                        rangeValues = new int[]{focusRange.min(), focusRange.max()};
                        focusValue = mCurrentlyConnectedWifiCamera.sendGetFocusPosCmd();
                        mCurrentlyConnectedWifiCamera.sendAutoFocusCmd();
                        // The popup is shown only after the range and position are read. An
                        // IOException in this block skips it.
                        showManuallyFocusOption();
                        setFocusSeekbarValue(focusValue);
                    } catch (IOException e) {

                    }

                } else if (mCurrentlyConnectedUSBCamera != null) {
                    mCurrentlyConnectedUSBCamera.setAutoFocus();
                    // Here the popup is shown before the range is read. The seek bar is positioned
                    // only after rangeValues is set.
                    showManuallyFocusOption();
                    this.rangeValues = mCurrentlyConnectedUSBCamera.getManualFocusRange();
                    this.focusValue = mCurrentlyConnectedUSBCamera.getFocusPosition();
                    setFocusSeekbarValue(focusValue);
                }
                // Both lines run whether or not a camera is connected, so the icon is marked
                // selected either way.
                view.setSelected(true);
                mFocusScreenImageView.setSelected(true);
            } else {
                mFocusScreenImageView.setImageResource(R.drawable.ic_white_focus);
                mFocusScreenImageView.setSelected(false);
                disableManuallyFocusOption();
            }
        });
    }

    private TextView createTextView(String text) {
        TextView mTextView = new TextView(mContext);
        LinearLayout.LayoutParams iParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 spreads toolbar items evenly across the layout.
        iParam.weight = 1;
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mTextView.setText(text);
        mTextView.setPadding(0, 2, 0, 2);
        mTextView.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
        // The close icon is drawn above the text.
        mTextView.setCompoundDrawablesWithIntrinsicBounds(null,
                mContext.getDrawable(R.drawable.ic_close_black_24dp), null, null);
        mTextView.setLayoutParams(iParam);
        mToolBarLayout.addView(mTextView);
        mToolBarLayout.requestLayout();
        return mTextView;
    }

    private void applyFreeze(String item) {

        mFreezeImageView = createImageView(R.drawable.ic_white_freeze);

        mFreezeImageView.setOnClickListener(view -> {
            if (!mFreezeImageView.isSelected()) {
                mFreezeImageView.setImageResource(R.drawable.ic_green_freeze);
                // The flag is kept apart from the view so that a rebuilt toolbar can restore the
                // freeze state.
                freezeFlag = true;
                if (mCurrentlyConnectedWifiCamera != null) {
                    try {
                        mCurrentlyConnectedWifiCamera.sendSetFreezeCmd(true);
                    } catch (IOException e) {

                    }
                } else if (mCurrentlyConnectedUSBCamera != null) {
                    // The USB camera takes 1 to freeze and 0 to resume.
                    mCurrentlyConnectedUSBCamera.setFreeze(1);
                }
                mFreezeImageView.setSelected(true);
                Log.i("msg", "Freeze clicked");

            } else {
                mFreezeImageView.setImageResource(R.drawable.ic_white_freeze);
                if (mCurrentlyConnectedWifiCamera != null) {
                    try {
                        mCurrentlyConnectedWifiCamera.sendSetFreezeCmd(false);
                    } catch (IOException e) {

                    }
                } else if (mCurrentlyConnectedUSBCamera != null) {
                    mCurrentlyConnectedUSBCamera.setFreeze(0);
                }
                freezeFlag = false;
                mFreezeImageView.setSelected(false);
                Log.i("msg", "Freeze unclicked");
            }
        });
        // freezeFlag is unboxed here, so it must be assigned before the tabs are built. This
        // restores the icon to match the current freeze state.
        mFreezeImageView.setSelected(freezeFlag);
        if (freezeFlag) {
            mFreezeImageView.setImageResource(R.drawable.ic_green_freeze);
        } else {
            mFreezeImageView.setImageResource(R.drawable.ic_white_freeze);
        }
    }

    private void applyAnnotate(String item) {
        mAnnotateImageView = createImageView(R.drawable.ic_white_annotate);

        mAnnotateImageView.setOnClickListener(view -> {
            if (!view.isSelected()) {
                enableAnnotate();
                showAnnotateOptions();
                mAnnotateImageView.setImageResource(R.drawable.ic_green_annotate);
                view.setSelected(true);
                mAnnotateImageView.setSelected(true);
                isLongClick = true;
                Log.i("msg", "Annotate Long press clicked");
            } else {
                disableAnnotate();
                // annotate_options may not exist or be showing. Any exception from dismiss is
                // logged, and the annotate view is still turned off.
                try {
                    annotate_options.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                disableAnnotateView(mAnnotateImageView);
            }
        });
    }

    private ImageView createImageView(int drawable) {
        ImageView mImageView = new ImageView(mContext);
        LinearLayout.LayoutParams iParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iParam.weight = 1;
        // 20 px margins on every side. Weight 1 shares the toolbar width evenly with the other
        // items.
        iParam.setMargins(20, 20, 20, 20);
        mImageView.setImageResource(drawable);
        mImageView.setBackground(getDrawable(R.drawable.background_toolbar_item));
        mImageView.setLayoutParams(iParam);
        // Each new icon goes at the end of the toolbar.
        mToolBarLayout.addView(mImageView);
        mToolBarLayout.requestLayout();
        return mImageView;
    }
}
