/*
 * Lets the user pick which of eight tools appear in the camera toolbar, and turn a timer on or
 * off. Once the view exists, onViewCreated looks up every view and wires the button clicks. It
 * then restores both the saved toolbar selection and the timer state from the two preference
 * stores. Each tap on an option button toggles its look and its key in mSelectedOptionList, then
 * pushes the whole list to the callback; flipping the timer switch writes the preference and asks
 * the callback to refresh the timer. The callback from setData is used on every tap, so setData
 * must run before the view is shown.
 */
package com.alnorex.sphere3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.DisplaySettingsCallback;
import com.alnorex.sphere3.pref.CameraScreenSharedPref;
import com.alnorex.sphere3.pref.CameraSettingSharedPref;

import java.util.ArrayList;

public class DisplaySettingsFragment extends Fragment implements View.OnClickListener {
    // Toolbar option keys, stored as view tags and in the saved toolbar selection
    private static final String FREEZE = "Freeze";
    /**
     * Each key is compared against the saved entries in the restore switch and is added to or
     * removed from the selection list by value, so changing a string stops earlier saved
     * selections from being recognised.
     */
    private static final String ANNOTATE = "Annotate";
    private static final String SCREENSHOT = "Screenshot";
    private static final String RECORD = "Record";
    private static final String SNIPPING = "Snipping";
    private static final String FOCUS = "Focus";
    private static final String SPLIT_SCREEN = "Splitscreen";
    private static final String ROTATE = "Rotate";

    /**
     * Each option is a triple of button container, label and icon, passed together to the marking
     * and toggling helpers; the label's tag holds the option key.
     */
    private TextView mTxtFreeze, mTxtAnnotate, mTxtScreenshot, mTxtRecord, mTxtSnipping, mTxtFocus, mTxtSplitScreen, mTxtRotate;
    private ImageView mImgFreeze, mImgAnnotate, mImgScreenShot, mImgRecord, mImgSnipping, mImgSplitscreen, mImgFocus, mImgRotate;
    private LinearLayout mBtnFreeze, mBtnAnnotate, mBtnScreenShot, mBtnRecord, mBtnSnipping, mBtnFocus, mBtnSplitScreen,mBtnRotate;
    /**
     * Keys of the selected options: the stored selection first, then keys appended in tap order;
     * null when nothing was stored and nothing has been tapped yet.
     */
    private ArrayList<String> mSelectedOptionList;
    /**
     * Gets the updated selection on every toggle and a refresh request on every timer change; it
     * is used without a check, so setData has to supply it first.
     */
    private DisplaySettingsCallback mDisplaySettingsCallback;
    private Switch mTimerSwitch;

    public void setData(DisplaySettingsCallback displaySettingsCallback) {
        mDisplaySettingsCallback = displaySettingsCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment machinery adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.fragment_display_settings, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the restore step reads and marks the views found by getReferences, and
        // the listeners go onto those same views.
        getReferences(view);
        setListeners();
        getStoredToolbarOption();
    }

    private void getReferences(View view) {
        mTxtFreeze = (TextView) view.findViewById(R.id.txt_freeze);
        mTxtAnnotate = (TextView) view.findViewById(R.id.txt_annotate);
        mTxtScreenshot = (TextView) view.findViewById(R.id.txt_screenshot);
        mTxtRecord = (TextView) view.findViewById(R.id.txt_record);
        mTxtSnipping = (TextView) view.findViewById(R.id.txt_snipping);
        mTxtFocus = (TextView) view.findViewById(R.id.txt_focus);
        mTxtSplitScreen = (TextView) view.findViewById(R.id.txt_splitscreen);
        mTxtRotate = (TextView) view.findViewById(R.id.txt_rotate);
        // The tag set on each label is the key that onSelectChangeColor adds to or removes from
        // the selection list.
        mTxtFreeze.setTag(FREEZE);
        mTxtAnnotate.setTag(ANNOTATE);
        mTxtScreenshot.setTag(SCREENSHOT);
        mTxtRecord.setTag(RECORD);
        mTxtSnipping.setTag(SNIPPING);
        mTxtFocus.setTag(FOCUS);
        mTxtSplitScreen.setTag(SPLIT_SCREEN);
        mTxtRotate.setTag(ROTATE);
        mImgFreeze = (ImageView) view.findViewById(R.id.img_freeze);
        mImgAnnotate = (ImageView) view.findViewById(R.id.img_annotate);
        mImgScreenShot = (ImageView) view.findViewById(R.id.img_screenshot);
        mImgRecord = (ImageView) view.findViewById(R.id.img_record);
        mImgSnipping = (ImageView) view.findViewById(R.id.img_snipping);
        mImgSplitscreen = (ImageView) view.findViewById(R.id.img_splitscreen);
        mImgRotate = (ImageView) view.findViewById(R.id.img_rotate);
        mImgFocus = (ImageView) view.findViewById(R.id.img_focus);
        mBtnFreeze = (LinearLayout) view.findViewById(R.id.btn_freeze);
        mBtnAnnotate = (LinearLayout) view.findViewById(R.id.btn_annotate);
        mBtnScreenShot = (LinearLayout) view.findViewById(R.id.btn_screenshot);
        mBtnRecord = (LinearLayout) view.findViewById(R.id.btn_record);
        mBtnSnipping = (LinearLayout) view.findViewById(R.id.btn_snipping);
        mBtnFocus = (LinearLayout) view.findViewById(R.id.btn_focus);
        mBtnSplitScreen = (LinearLayout) view.findViewById(R.id.btn_splitscreen);
        mBtnRotate = (LinearLayout) view.findViewById(R.id.btn_rotate);
        mTimerSwitch = (Switch) view.findViewById(R.id.switch_mode);
    }

    private void getStoredToolbarOption() {
        // The field keeps the stored list so later toggles extend it; the second read below is
        // only iterated to mark the buttons.
        mSelectedOptionList = CameraScreenSharedPref.instance(getContext()).getToolBarSelectedItems();
        ArrayList<String> ToolbarOption = CameraScreenSharedPref.instance(getContext()).getToolBarSelectedItems();
        // The switch is set before its listener is attached, so restoring the saved state neither
        // writes the preference back nor calls displayTimer.
        if (CameraSettingSharedPref.instance().getTimerState()) {
            mTimerSwitch.setChecked(true);
        }else {
            mTimerSwitch.setChecked(false);
        }
        mTimerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                CameraSettingSharedPref.instance().setTimerState(true);
            }else {
                CameraSettingSharedPref.instance().setTimerState(false);
            }
            // Called for both on and off, after the preference has been written, so the host can
            // show or hide its timer.
            mDisplaySettingsCallback.displayTimer();
        });
        // A null result means no stored selection and leaves every button unselected; an entry
        // matching none of the keys is skipped.
        if (ToolbarOption != null) {
            for (String selectedOption : ToolbarOption) {
                switch (selectedOption) {
                    case FREEZE:
                        markPreviouslySelectedOptions(mBtnFreeze, mTxtFreeze, mImgFreeze);
                        break;
                    case ANNOTATE:
                        markPreviouslySelectedOptions(mBtnAnnotate, mTxtAnnotate, mImgAnnotate);
                        break;
                    case SCREENSHOT:
                        markPreviouslySelectedOptions(mBtnScreenShot, mTxtScreenshot, mImgScreenShot);
                        break;
                    case RECORD:
                        markPreviouslySelectedOptions(mBtnRecord, mTxtRecord, mImgRecord);
                        break;
                    case SNIPPING:
                        markPreviouslySelectedOptions(mBtnSnipping, mTxtSnipping, mImgSnipping);
                        break;
                    case FOCUS:
                        markPreviouslySelectedOptions(mBtnFocus, mTxtFocus, mImgFocus);
                        break;
                    case SPLIT_SCREEN:
                        markPreviouslySelectedOptions(mBtnSplitScreen, mTxtSplitScreen, mImgSplitscreen);
                        break;
                    case ROTATE:
                        markPreviouslySelectedOptions(mBtnRotate, mTxtRotate, mImgRotate);
                        break;
                }
            }
        }
    }

    /**
     * Gives a stored option the selected look without touching the list or the callback, since the
     * list already holds its key.
     */
    private void markPreviouslySelectedOptions(LinearLayout mBtnType, TextView mTxtType, ImageView mImgType) {
        mTxtType.setTextColor(getResources().getColor(R.color.background_enabled));
        mImgType.setBackground(getResources().getDrawable(R.drawable.background_profile_text_solid_circular));
        // The selected flag is what onSelectChangeColor reads to decide whether the next tap turns
        // the option on or off.
        mBtnType.setSelected(true);
    }

    private void setListeners() {
        mBtnFreeze.setOnClickListener(this);
        mBtnAnnotate.setOnClickListener(this);
        mBtnScreenShot.setOnClickListener(this);
        mBtnRecord.setOnClickListener(this);
        mBtnSnipping.setOnClickListener(this);
        mBtnFocus.setOnClickListener(this);
        mBtnSplitScreen.setOnClickListener(this);
        mBtnRotate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button id is matched to its own triple; an id outside these eight does nothing.
        switch (v.getId()) {
            case R.id.btn_freeze:
                onSelectChangeColor(mBtnFreeze, mTxtFreeze, mImgFreeze);
                break;
            case R.id.btn_annotate:
                onSelectChangeColor(mBtnAnnotate, mTxtAnnotate, mImgAnnotate);
                break;
            case R.id.btn_screenshot:
                onSelectChangeColor(mBtnScreenShot, mTxtScreenshot, mImgScreenShot);
                break;
            case R.id.btn_record:
                onSelectChangeColor(mBtnRecord, mTxtRecord, mImgRecord);
                break;
            case R.id.btn_snipping:
                onSelectChangeColor(mBtnSnipping, mTxtSnipping, mImgSnipping);
                break;
            case R.id.btn_focus:
                onSelectChangeColor(mBtnFocus, mTxtFocus, mImgFocus);
                break;
            case R.id.btn_splitscreen:
                onSelectChangeColor(mBtnSplitScreen, mTxtSplitScreen, mImgSplitscreen);
                break;
            case R.id.btn_rotate:
                onSelectChangeColor(mBtnRotate, mTxtRotate, mImgRotate);
        }
    }

    /**
     * Toggles one option, with the button's selected flag giving its current state. If it is off,
     * the option is shown as selected, its key is appended and the full list is sent. If it is on,
     * the option is shown as unselected, its key is removed and the remainder is sent. For
     * example, with Freeze and Record selected, tapping Record leaves [Freeze] and sends that;
     * tapping Freeze next empties the list and sends null.
     */
    private void onSelectChangeColor(LinearLayout mBtnType, TextView mTxtType, ImageView mImgType) {
        if (!mBtnType.isSelected()) {
            mTxtType.setTextColor(getResources().getColor(R.color.background_enabled));
            mImgType.setBackground(getResources().getDrawable(R.drawable.background_profile_text_solid_circular));
            // Created on the first selection when nothing was stored.
            if (mSelectedOptionList == null) {
                mSelectedOptionList = new ArrayList<>();
            }
            mSelectedOptionList.add(mTxtType.getTag().toString());
            // The callback receives this same list object, so any reference it keeps reflects
            // later toggles made here.
            mDisplaySettingsCallback.selectedToolbarOptions(mSelectedOptionList);
            mBtnType.setSelected(true);
        } else {
            mTxtType.setTextColor(getResources().getColor(R.color.background_disabled));
            mImgType.setBackground(getResources().getDrawable(R.drawable.background_btn_unselected_circular));
            if (mSelectedOptionList != null && !mSelectedOptionList.isEmpty()) {
                // Removing by value drops only the first matching key.
                mSelectedOptionList.remove(mTxtType.getTag().toString());
            }
            // An empty selection is reported as null rather than as an empty list.
            if (mSelectedOptionList.size() == 0) {
                mDisplaySettingsCallback.selectedToolbarOptions(null);
            } else {
                mDisplaySettingsCallback.selectedToolbarOptions(mSelectedOptionList);
            }
            mBtnType.setSelected(false);
        }
    }
}
