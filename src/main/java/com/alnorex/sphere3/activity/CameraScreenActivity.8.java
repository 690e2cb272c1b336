package com.alnorex.sphere3.activity;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.CameraSettingCallback;
import com.alnorex.sphere3.callback.DisplaySettingsCallback;
import com.alnorex.sphere3.callback.ResolutionCallback;
import com.alnorex.sphere3.callback.SelectDialogLoadingCallback;
import com.alnorex.sphere3.callback.SplitScreenAdapterCallback;
import com.alnorex.sphere3.callback.SplitScreenFileCallback;
import com.alnorex.sphere3.callback.TimerCallback;
import com.alnorex.sphere3.core.activity.CoreBaseActivity;
import com.alnorex.sphere3.core.service.ScreenShareService;
import com.alnorex.sphere3.mvx.CameraScreenPageMVX;
import com.alnorex.sphere3.player.AVerVideoPlayer;
import com.alnorex.sphere3.snipping.CropImageView;
import com.alnorex.sphere3.widget.CustomDrawView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import java.util.List;

public class CameraScreenActivity extends CoreBaseActivity implements CameraScreenPageMVX.View, View.OnClickListener,
        CropImageView.OnCropImageCompleteListener, CameraSettingCallback,
        ResolutionCallback, SplitScreenFileCallback, SelectDialogLoadingCallback,
        SplitScreenAdapterCallback, DisplaySettingsCallback, TimerCallback {

    public static final String TAG = CameraScreenActivity.class.getSimpleName();
    private AVerVideoPlayer mAVerVideoPlayer;

    Context mContext;
    private ImageView mRecordImageView;
    public TextView txtTimerView;
    private ImageView mCloseBtn;
    LinearLayout linearLayoutTimerView;
    private ImageView mAnnotateImageView;
    private PopupWindow recordOptions_popupWindow, popupWindow_pen, annotate_options;
    private Handler mUiHandler;
    private int SELECTED_COLOR;


    private boolean isPenView;
    ImageView mImgPen, mImgHighLiter, mImgEraser;
    TextView mTxtClear;
    List<View> colorViews;
    int ALPHA;

    boolean isRecording, isPause, isMute, isTimer;

    private String PEN_THICKNESS, HIGHLITER_THICKNESS, OPACITY, PEN_COLOR, HIGHLITER_COLOR;
    CustomDrawView customDrawView;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int TIMER = 0;
    Runnable incrementer;
    View recordingOptionsView;

    private int timerMinutesValue, timerSecondsValue;
    private int annotationViewHeight;

    /**
     * Shows the countdown as mm:ss, e.g. 5 and 7 -> "05:07".
     */
    @Override
    public void setTimerValues(int minutes, int seconds) {
        timerMinutesValue = minutes;
        timerSecondsValue = seconds;
        TextView timerView = findViewById(R.id.txt_count_down_timer);
        timerView.setText(String.format("%02d:%02d", timerMinutesValue, timerSecondsValue));
    }

    /**
     * GSYVideoManager.releaseAllVideos releases every video that manager holds, not only
     * mAVerVideoPlayer. It is called only after the player has been assigned.
     */
    private void shutDownWiFiPlayer() {
        if (mAVerVideoPlayer != null) {
            GSYVideoManager.releaseAllVideos();
        }
    }
    /**
     * Starts or resumes the elapsed-time display. The runnable re-posts itself on txtTimerView
     * every 1000 ms, so TIMER counts whole seconds. Setting isTimer to true ends the chain at its
     * next tick. TIMER is never reset here, so a resume continues from the paused count.
     */
    public void startTimer() {
        linearLayoutTimerView.setVisibility(View.VISIBLE);
        incrementer = new Runnable() {
            @Override
            public void run() {
                if (!isTimer) {
                    long mStorage = -1;
                    // storage is checked every tenth tick only
                    if (TIMER%10==0) {
                        mStorage = getAvailableStorageSize();
                    }
                    // Stops only for a result strictly between 0 and 600000000. A result of 0 or
                    // less never stops recording. The stop runs on the UI thread because it
                    // changes views in the record popup.
                    if (mStorage>0 && mStorage<600000000L) {
                        runOnUiThread(()-> {
                            ((TextView) recordingOptionsView.findViewById(R.id.txt_recording)).setText(R.string.recording);
                            stopRecordingWithoutMsg();
                            showLowStorageHint(true);
                        });
                    }
                    TIMER++;
                    txtTimerView.setText(convertToTime(TIMER));
                    txtTimerView.postDelayed(incrementer, 1000);
                }
            }
        };
        incrementer.run();
    }

    /**
     * Formats seconds as mm:ss, e.g. 125 -> "02:05". Minutes are not capped at 59, so 3600 gives
     * "60:00".
     */
    private String convertToTime(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Persists the state first, with a synchronous commit, so showRecordOptions reads it back.
     * Then it applies the state to the device microphone through AudioManager.
     */
    private void setMicMuted(boolean muted) {
        pref.edit().putBoolean("RECORD_VOLUME", muted).commit();
        AudioManager audioManager =
                (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(muted);
    }
    /**
     * The record popup is built once and reused. Later calls fetch its existing content view so
     * the same labels and icons are updated.
     */
    public void showRecordOptions() {
        if (recordOptions_popupWindow == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) mContext
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            recordingOptionsView = layoutInflater.inflate(R.layout.layout_record_option, null);
            recordOptions_popupWindow = new PopupWindow(recordingOptionsView, WRAP_CONTENT, WRAP_CONTENT, true);
            recordOptions_popupWindow.setContentView(recordingOptionsView);
            recordOptions_popupWindow.setTouchable(true);
            recordOptions_popupWindow.setOutsideTouchable(false);
            recordOptions_popupWindow.setFocusable(false);
        } else {
            recordingOptionsView = recordOptions_popupWindow.getContentView();
        }

        // Positioning is posted to the UI handler, so it runs after the current message. The
        // content is measured with UNSPECIFIED specs to get its natural size. This centres the
        // popup over the record button and puts it 20 px above it. For example, a button with left
        // 100 and width 60 and a popup 200 wide gives x = 100 + 30 - 100 = 30.
        mUiHandler.post(() -> {
            Rect location = new Rect();
            mRecordImageView.getGlobalVisibleRect(location);
            recordingOptionsView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            recordOptions_popupWindow.showAtLocation(recordingOptionsView, Gravity.TOP | Gravity.LEFT,
                    location.left + (mRecordImageView.getWidth() / 2) - recordingOptionsView.getMeasuredWidth() / 2,
                    location.top - recordingOptionsView.getMeasuredHeight() - 20);
        });

        ImageView img_pause = recordingOptionsView.findViewById(R.id.img_pause);
        TextView txt_recording = recordingOptionsView.findViewById(R.id.txt_recording);
        ImageView img_mute = recordingOptionsView.findViewById(R.id.img_mute);

        // The saved mute state is re-read and re-applied to the microphone every time the popup
        // opens. This keeps the icon and the device in step.
        isMute = pref.getBoolean("RECORD_VOLUME", false);
        setMicMuted(isMute);

        if (isRecording) {
            txt_recording.setText(R.string.stop);
        }
        if (isPause && isRecording) {
            img_pause.setImageResource(R.drawable.ic_white_play);
        }
        if (isMute) {
            img_mute.setImageResource(R.drawable.ic_mic_off_black_24dp);
        } else {
            img_mute.setImageResource(R.drawable.ic_white_mute);
        }

        // Listeners are re-assigned on each call and replace those from earlier calls. Pause and
        // resume only act while a recording is running.
        img_pause.setOnClickListener(v -> {
            if (isRecording) {
                if (!isPause) {
                    //pause
                    mCloseBtn.setVisibility(View.VISIBLE);
                    img_pause.setImageResource(R.drawable.ic_white_play);
                    startService(ScreenShareService.getRecordConfigIntent(this, "PAUSE", -1, null));
                    isPause = true;
                    // Setting isTimer stops the elapsed-time runnable at its next tick, so the
                    // clock freezes while paused.
                    isTimer = true;
                } else {
                    //play
                    mCloseBtn.setVisibility(View.INVISIBLE);
                    img_pause.setImageResource(R.drawable.ic_white_vertical_pause);
                    isPause = false;
                    // isTimer must be cleared before startTimer. Otherwise the first run of the
                    // new runnable would do nothing and the clock would stay frozen.
                    isTimer = false;
                    startService(ScreenShareService.getRecordConfigIntent(this, "RESUME", -1, null));
                    startTimer();
                }
            }
        });
        txt_recording.setOnClickListener(v -> {
            if (!isRecording) {
                mCloseBtn.setVisibility(View.INVISIBLE);
                // The pause and timer flags are reset before recording starts, so a previous pause
                // does not stop the new timer.
                isPause = false;
                isTimer = false;
                startRecording();
                txt_recording.setText(R.string.stop);
            } else {
                mCloseBtn.setVisibility(View.VISIBLE);
                txt_recording.setText(R.string.recording);
                stopRecording();
            }

        });
        img_mute.setOnClickListener(v -> {
            if (!isMute) {
                img_mute.setImageResource(R.drawable.ic_mic_off_black_24dp);
                setMicMuted(true);
                isMute = true;
            } else {
                img_mute.setImageResource(R.drawable.ic_white_mute);
                setMicMuted(false);
                isMute = false;
            }

        });
    }
    private void hideAnnotateOptions() {
        if (annotate_options != null && annotate_options.isShowing()) {
            annotate_options.dismiss();
        }
    }
    /**
     * Builds a new annotate popup on each call. Its measured height is kept in
     * annotationViewHeight, which showPenView uses to stack the pen popup above this one.
     */
    public void showAnnotateOptions() {
        disableOptions(mAnnotateImageView);
        enableAnnotate();
        Rect location = new Rect();
        mAnnotateImageView.getGlobalVisibleRect(location);
        LayoutInflater layoutInflater =(LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View anotate_popupLayout = layoutInflater.inflate(R.layout.layout_annotate_option, null);
        annotate_options = new PopupWindow(anotate_popupLayout, WRAP_CONTENT, WRAP_CONTENT, true);
        annotate_options.setContentView(anotate_popupLayout);
        annotate_options.setTouchable(true);
        annotate_options.setOutsideTouchable(false);
        annotate_options.setFocusable(false);

        anotate_popupLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        annotationViewHeight = anotate_popupLayout.getMeasuredHeight();
        Log.d(TAG, "Annotation image width : " + mAnnotateImageView.getWidth());

        annotate_options.showAtLocation(anotate_popupLayout, Gravity.TOP | Gravity.LEFT,
                                        location.left + (mAnnotateImageView.getWidth() / 2) - anotate_popupLayout.getMeasuredWidth() / 2,
                                        location.top - annotationViewHeight - 20);

        mImgEraser = anotate_popupLayout.findViewById(R.id.img_eraser);
        mTxtClear = anotate_popupLayout.findViewById(R.id.txt_clear);
        mImgPen = anotate_popupLayout.findViewById(R.id.img_pen);
        mImgHighLiter = anotate_popupLayout.findViewById(R.id.img_highlighter);

        // Defaults when nothing is saved are red, thickness 10 and opacity 102.
        int mDrawPaintColor = pref.getInt(PEN_COLOR, Color.RED);
        int mDrawPaintThickness = pref.getInt(PEN_THICKNESS, 10);
        int mDrawPaintOpacity = pref.getInt(OPACITY, 102);

        customDrawView.setLineWidth(mDrawPaintThickness);
        customDrawView.setAlpha(mDrawPaintOpacity);
        customDrawView.setCurrentColor(mDrawPaintColor);

        // Clear does something only when there is at least one drawn path.
        mTxtClear.setOnClickListener(v -> {
            if (customDrawView.getDrawPaths().size() > 0) {
                mTxtClear.setTextColor(getResources().getColor(R.color.background_btn_live));
                mImgEraser.setImageResource(R.drawable.ic_white_eraser);
                mImgPen.setImageResource(R.drawable.ic_white_pen);
                mImgHighLiter.setImageResource(R.drawable.ic_white_highlighter);
                showAlertForClear();
            }

        });
        mImgEraser.setOnClickListener(v -> {

            // The eraser is selectable only when there is something drawn.
            if (customDrawView.getDrawPaths().size() > 0) {
                mImgEraser.setImageResource(R.drawable.ic_green_eraser);
                mTxtClear.setTextColor(getResources().getColor(R.color.button_enabled_text_color));
                mImgPen.setImageResource(R.drawable.ic_white_pen);
                mImgHighLiter.setImageResource(R.drawable.ic_white_highlighter);
                if (customDrawView.eraseDraw()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 300);
                }
            }
        });
        mImgPen.setOnClickListener(v -> {
            isPenView = true;
            showPenView();
            customDrawView.setPenView(true);
            mImgPen.setImageResource(R.drawable.ic_green_pen);
            mImgEraser.setImageResource(R.drawable.ic_white_eraser);
            mTxtClear.setTextColor(getResources().getColor(R.color.button_enabled_text_color));
            mImgHighLiter.setImageResource(R.drawable.ic_white_highlighter);
        });
        mImgHighLiter.setOnClickListener(v -> {
            isPenView = false;
            showPenView();
            customDrawView.setPenView(false);
            mImgPen.setImageResource(R.drawable.ic_white_pen);
            mImgEraser.setImageResource(R.drawable.ic_white_eraser);
            mTxtClear.setTextColor(getResources().getColor(R.color.button_enabled_text_color));
            mImgHighLiter.setImageResource(R.drawable.ic_green_highlighter);
        });
    }
    /**
     * Shows the pen or highlighter settings popup, depending on isPenView. Thickness changes are
     * saved under a separate key for each tool. Opacity is adjustable only for the highlighter.
     */
    public void showPenView() {
        enableAnnotate();
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupLayout = layoutInflater.inflate(R.layout.pen_color_options, null);
        popupWindow_pen = new PopupWindow(popupLayout, WRAP_CONTENT, WRAP_CONTENT, true);
        popupWindow_pen.setContentView(popupLayout);
        popupWindow_pen.setTouchable(true);
        popupWindow_pen.setOutsideTouchable(true);
        popupWindow_pen.setFocusable(false);
        SeekBar thicknessbar = (SeekBar) popupLayout.findViewById(R.id.thickness);
        SeekBar opacitybar = (SeekBar) popupLayout.findViewById(R.id.opacity);
        TextView txtOpacity = popupLayout.findViewById(R.id.txtOpacity);
        ImageView btnRed = popupLayout.findViewById(R.id.btnRed);
        ImageView btnGreen = popupLayout.findViewById(R.id.btnGreen);
        ImageView btnBlue = popupLayout.findViewById(R.id.btnBlue);
        ImageView btnWhite = popupLayout.findViewById(R.id.btnWhite);
        ImageView btnYellow = popupLayout.findViewById(R.id.btnYellow);
        ImageView btnBlack = popupLayout.findViewById(R.id.btnBlack);
        colorViews.add(btnRed);
        colorViews.add(btnGreen);
        colorViews.add(btnBlue);
        colorViews.add(btnWhite);
        colorViews.add(btnYellow);
        colorViews.add(btnBlack);

        int mPaintThicknessProgress = pref.getInt(PEN_THICKNESS, 8);
        int mHighLiterPaintThickness = pref.getInt(HIGHLITER_THICKNESS, 55);
        int mDrawPaintOpacity = pref.getInt(OPACITY, 102);

        // This runs before the mode-specific max is set, so a saved value above the SeekBar
        // default max of 100 is clamped. The mode branches set the progress again after setMax.
        thicknessbar.setProgress(mPaintThicknessProgress);
        opacitybar.setProgress(mDrawPaintOpacity);
        int mDrawPaintColor;
        Rect location = new Rect();

        mAnnotateImageView.getGlobalVisibleRect(location);
        Log.d(TAG, "PopupLayout width: " + popupLayout.getMeasuredWidth());
        Log.d(TAG, "PopupLayout height: " + popupLayout.getMeasuredHeight());
        if (isPenView) {
            // The pen range is 1..140. setMin exists only from API 26 (O), so on older devices the
            // bar starts at 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                thicknessbar.setMin(1);
            }
            thicknessbar.setMax(140);
            thicknessbar.setProgress(mPaintThicknessProgress);
            mDrawPaintColor = pref.getInt(PEN_COLOR, Color.RED);
            opacitybar.setVisibility(View.GONE);
            txtOpacity.setVisibility(View.GONE);
            customDrawView.setLineWidth(mPaintThicknessProgress);
            // The pen uses the ALPHA field, not the saved OPACITY, and the opacity controls are
            // hidden for it.
            customDrawView.setAlpha(ALPHA);
            customDrawView.setCurrentColor(mDrawPaintColor);

            popupLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // Stacks this popup above the annotate popup, with a 40 px gap. For example, top 900,
            // popup height 300 and annotate height 200 give y = 900 - 540 = 360.
            popupWindow_pen.showAtLocation(popupLayout, Gravity.NO_GRAVITY,
                    location.left + (mAnnotateImageView.getWidth() / 2) - popupLayout.getMeasuredWidth() / 2,
                                            location.top - (popupLayout.getMeasuredHeight() + annotationViewHeight + 40));

        } else {
            // The highlighter range is 10..280, with the minimum applied only from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                thicknessbar.setMin(10);
            }
            thicknessbar.setMax(280);
            thicknessbar.setProgress(mHighLiterPaintThickness);
            mDrawPaintColor = pref.getInt(HIGHLITER_COLOR, Color.RED);
            customDrawView.setLineWidth(mHighLiterPaintThickness);
            customDrawView.setAlpha(mDrawPaintOpacity);
            customDrawView.setCurrentColor(mDrawPaintColor);

            popupLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            popupWindow_pen.showAtLocation(popupLayout, Gravity.NO_GRAVITY,
                    location.left + (mAnnotateImageView.getWidth() / 2) - popupLayout.getMeasuredWidth() / 2,
                                            location.top - (popupLayout.getMeasuredHeight() + annotationViewHeight + 40));
        }

        // One border drawable is shared by all six buttons. Backgrounds are cleared first so that
        // at most one button shows it.
        final Drawable border = getResources().getDrawable(R.drawable.border_bg, null);
        // Each button's drawable must be a GradientDrawable, or this cast throws.
        GradientDrawable redColor = (GradientDrawable) btnRed.getDrawable();
        GradientDrawable greenColor = (GradientDrawable) btnGreen.getDrawable();
        GradientDrawable blueColor = (GradientDrawable) btnBlue.getDrawable();
        GradientDrawable yellowColor = (GradientDrawable) btnYellow.getDrawable();
        GradientDrawable whiteColor = (GradientDrawable) btnWhite.getDrawable();
        GradientDrawable blackColor = (GradientDrawable) btnBlack.getDrawable();

        redColor.setColor(Color.RED);
        greenColor.setColor(Color.GREEN);
        blueColor.setColor(Color.BLUE);
        yellowColor.setColor(Color.YELLOW);
        whiteColor.setColor(Color.WHITE);
        blackColor.setColor(Color.BLACK);

        btnRed.setBackground(null);
        btnGreen.setBackground(null);
        btnBlue.setBackground(null);
        btnWhite.setBackground(null);
        btnYellow.setBackground(null);
        btnBlack.setBackground(null);

        // select the color button which is selected previous time.
        if (mDrawPaintColor == Color.RED) {
            btnRed.setBackground(border);
        } else if (mDrawPaintColor == Color.GREEN) {
            btnGreen.setBackground(border);
        } else if (mDrawPaintColor == Color.BLUE) {
            btnBlue.setBackground(border);
        } else if (mDrawPaintColor == Color.YELLOW) {
            btnYellow.setBackground(border);
        } else if (mDrawPaintColor == Color.WHITE) {
            btnWhite.setBackground(border);
        } else if (mDrawPaintColor == Color.BLACK) {
            btnBlack.setBackground(border);
        }
        btnRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECTED_COLOR = Color.RED;
                updateUiColorBackground(btnRed, border, SELECTED_COLOR);
            }
        });
        btnGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECTED_COLOR = Color.GREEN;
                updateUiColorBackground(btnGreen, border, SELECTED_COLOR);
            }
        });
        btnBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECTED_COLOR = Color.BLUE;
                updateUiColorBackground(btnBlue, border, SELECTED_COLOR);
            }
        });
        btnWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECTED_COLOR = Color.WHITE;
                updateUiColorBackground(btnWhite, border, SELECTED_COLOR);
            }
        });
        btnYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECTED_COLOR = Color.YELLOW;
                updateUiColorBackground(btnYellow, border, SELECTED_COLOR);
            }
        });
        btnBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECTED_COLOR = Color.BLACK;
                updateUiColorBackground(btnBlack, border, SELECTED_COLOR);

            }
        });

        // Thickness is applied and saved only when the drag ends. The key depends on isPenView at
        // that moment.
        thicknessbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                customDrawView.setLineWidth(seekBar.getProgress());
                editor = pref.edit();
                if (isPenView) {
                    editor.putInt(PEN_THICKNESS, seekBar.getProgress()).commit();
                } else {
                    editor.putInt(HIGHLITER_THICKNESS, seekBar.getProgress()).commit();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });
        opacitybar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Opacity is applied and saved only in highlighter mode.
                if (!isPenView) {
                    customDrawView.setAlpha(seekBar.getProgress());
                    editor = pref.edit();
                    editor.putInt(OPACITY, seekBar.getProgress()).commit();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });



    }
}
