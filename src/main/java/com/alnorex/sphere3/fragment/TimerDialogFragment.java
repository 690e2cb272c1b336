/*
 * Shows a timer dialog with a minutes wheel from 0 to 60 and a seconds wheel in five-second steps;
 * each wheel sits next to a one-entry label wheel. Save sends the chosen minutes and seconds to a
 * TimerCallback and dismisses; close only dismisses.
 */
package com.alnorex.sphere3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.callback.TimerCallback;
import com.alnorex.sphere3.widget.CustomNumberPicker;

public class TimerDialogFragment extends DialogFragment {


    /**
     * mMinutes holds 61 labels, "0" to "60"; mSeconds holds 13, one for each seconds-wheel index
     * from 0 to 12.
     */
    private String[] mMinutes = new String[61];
    private String[] mSeconds = new String[13];

    private CustomNumberPicker mMinutesPicker;
    private CustomNumberPicker mMinutesTextPicker;
    private CustomNumberPicker mSecondsPicker;
    private CustomNumberPicker mSecondsTextPicker;
    // callbacks and listeners
    private TimerCallback mTimerCallback;

    /**
     * When it is not set, as after the system recreates the dialog, the save handler uses the host
     * activity.
     */
    public void setData(TimerCallback timerCallback) {
        mTimerCallback = timerCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_fullscreen_timer, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mMinutesTextPicker = (CustomNumberPicker) view.findViewById(R.id.minutes);
        // A maximum of 0 with one displayed value turns this picker into a fixed, non-scrolling
        // label.
        mMinutesTextPicker.setMaxValue(0);
        String[] values = {getString(R.string.timer_mins)};
        mMinutesTextPicker.setDisplayedValues(values);
        mMinutesTextPicker.setWrapSelectorWheel(false);

        mMinutesPicker = (CustomNumberPicker) view.findViewById(R.id.minutes_picker);
        // Label i is just i, so the picker value equals the chosen number of minutes.
        mMinutesPicker.setMaxValue(AppConstant.MINUTES_PER_HOUR);
        for (int i = 0; i < 61; i++) {
            mMinutes[i] = String.valueOf(i);
        }
        mMinutesPicker.setDisplayedValues(mMinutes);
        mMinutesPicker.setWrapSelectorWheel(false);

        mSecondsTextPicker = (CustomNumberPicker) view.findViewById(R.id.seconds);
        mSecondsTextPicker.setMaxValue(0);
        String[] values1 = {getString(R.string.timer_seconds)};
        mSecondsTextPicker.setDisplayedValues(values1);
        mSecondsTextPicker.setWrapSelectorWheel(false);

        // Seconds are offered in steps of five
        mSecondsPicker = (CustomNumberPicker) view.findViewById(R.id.seconds_picker);
        mSecondsPicker.setMaxValue(12);
        for (int i = 0; i < 13; i++) {
            // Index i shows i × SECONDS_INTERVAL_OF_FIVE, so the wheel's value is an index, not
            // seconds. With a step of five, index 12 shows 60.
            mSeconds[i] = String.valueOf(i * AppConstant.SECONDS_INTERVAL_OF_FIVE);
        }
        mSecondsPicker.setDisplayedValues(mSeconds);
        mSecondsPicker.setWrapSelectorWheel(false);

        view.findViewById(R.id.btn_timer_save).setOnClickListener(v -> {
            if (mTimerCallback == null) {
                // The cast throws ClassCastException if the host activity does not implement
                // TimerCallback.
                mTimerCallback = (TimerCallback) requireActivity();
            }
            // Minutes pass through as the raw picker value, while seconds are recovered by parsing
            // the displayed label. Example: index 3 gives "15", which is sent as 15.
            mTimerCallback.setTimerValues(mMinutesPicker.getValue(), Integer.parseInt(mSeconds[mSecondsPicker.getValue()]));
            dismiss();
        });

        view.findViewById(R.id.btn_close_timer).setOnClickListener(view1 -> {
            dismiss();
        });

    }
}
