/*
 * Edits recording preferences kept in the "MyPref" shared preferences: video and image file
 * format, recording quality, and whether the microphone is muted. onViewCreated calls
 * getReferences, which loads the option arrays, fills the four fields with their first entries and
 * restores the mute switch. It then calls setListeners, which restores saved format positions and
 * the quality segment and hooks up the segment listener. Tapping a field sets mSettingsType and
 * opens a ListPopupWindow. The popup's selection comes back through onItemClick, which uses
 * mSettingsType to pick the field to update and the save method to call. Every save uses commit,
 * which writes synchronously.
 */
package com.alnorex.sphere3.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.widget.SegmentedGroups;
import com.alnorex.sphere3.widget.SegmentedTabs;

public class RecordSettingsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Values for mSettingsType, written in onClick and read in onItemClick to route a popup choice
     * to the right field.
     */
    public static final int VIDEO_FILE_FORMAT_ID = 1;
    public static final int MICROPHONE_SELECTION_ID = 2;
    public static final int IMAGE_FILE_FORMAT_ID = 3;
    public static final int IMAGE_FREQUENCY_ID = 4;

    private SegmentedGroups mSegmentedGroup;
    private TextView mTxtVideoFileFormat, mTxtMicrophoneSelection, mTxtImageFileFormat, mTxtImgFrequency;
    private String[] mVideoFileFormatList, mMicrophoneSelectList, mImageFileFormatList, mImageFrequecnyList;
    /**
     * Recreated on every displayDropDown call; onItemClick dismisses the most recent one.
     */
    private ListPopupWindow listPopupWindow;
    private int mSettingsType;
    /**
     * Reassigned by each update method before it writes, and each method commits its own edits.
     */
    SharedPreferences.Editor editor;
    SharedPreferences pref;
    private Switch volume_Switch;
    private String strQuality;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up in onViewCreated rather than here, once the inflated hierarchy has
        // been returned.
        View view = inflater.inflate(R.layout.fragment_record_settings, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getReferences(view);
        setListeners();

    }

    private void getReferences(View view) {

        // setListeners fetches preferences again by the same name, which returns the same file.
        pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode

        mSegmentedGroup = view.findViewById(R.id.segmented_group);
        mTxtVideoFileFormat = view.findViewById(R.id.video_file_format);
        mTxtMicrophoneSelection = view.findViewById(R.id.spinner_microphone_selection);
        mTxtImageFileFormat = view.findViewById(R.id.spinner_file_format_type);
        mTxtImgFrequency = view.findViewById(R.id.spinner_img_frequency);
        volume_Switch = view.findViewById(R.id.volume_switch);

        mTxtVideoFileFormat.setOnClickListener(this);
        mTxtImageFileFormat.setOnClickListener(this);

        //Drop down item array declaration
        mVideoFileFormatList = getResources().getStringArray(R.array.record_video_format_settings);
        mMicrophoneSelectList = getResources().getStringArray(R.array.microphone_selection);
        mImageFileFormatList = getResources().getStringArray(R.array.record_image_format_settings);
        mImageFrequecnyList = getResources().getStringArray(R.array.camera_mode_spinner);

        //Settings TextView UI implementation
        mTxtVideoFileFormat.setText(mVideoFileFormatList[0]);
        mTxtMicrophoneSelection.setText(mMicrophoneSelectList[0]);
        mTxtImageFileFormat.setText(mImageFileFormatList[0]);
        mTxtImgFrequency.setText(mImageFrequecnyList[0]);

        //volume On OFF
        Boolean recordVolume = pref.getBoolean("RECORD_VOLUME", true);
        volume_Switch.setChecked(!recordVolume);
        setMicMuted(recordVolume);
        // Registered after setChecked, so restoring the switch above does not fire this listener.
        volume_Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    setMicMuted(false);
                } else {
                    setMicMuted(true);
                }
            }
        });
    }

    private void setListeners() {

        pref = getActivity().getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode

        //Image file Position get
        int imgPosition1 = pref.getInt("IMAGE_POSITION", 0);
        //Video file Position get
        int vodPosition1 = pref.getInt("VIDEO_POSITION", 0);

        mTxtVideoFileFormat.setText(mVideoFileFormatList[vodPosition1]);
        mTxtImageFileFormat.setText(mImageFileFormatList[imgPosition1]);

        // SegmentedGroups
        int qua = pref.getInt("recording_quality", 1);
        switch (qua) {
            case 0:
                mSegmentedGroup.getChildAt(0).setSelected(true);
                mSegmentedGroup.getChildAt(1).setSelected(false);
                mSegmentedGroup.getChildAt(2).setSelected(false);

                break;

            case 1:
                mSegmentedGroup.getChildAt(1).setSelected(true);
                mSegmentedGroup.getChildAt(0).setSelected(false);
                mSegmentedGroup.getChildAt(2).setSelected(false);
                break;

            case 2:
                mSegmentedGroup.getChildAt(2).setSelected(true);
                mSegmentedGroup.getChildAt(0).setSelected(false);
                mSegmentedGroup.getChildAt(1).setSelected(false);
                break;
        }

        mSegmentedGroup.setOnSegmentedGroupListener(new SegmentedGroups.OnSegmentedGroupListener() {
            @Override
            public void onSegmentedTabSelected(SegmentedTabs segmentedTab, int tabResId) {
                // Each branch saves the tab's quality and deselects the other two children; the
                // tapped child itself is not touched here. For example, tab_high saves 2 and
                // clears children 0 and 1.
                switch (tabResId) {
                    case R.id.tab_high:
                        updateQuality(2);
                        mSegmentedGroup.getChildAt(1).setSelected(false);
                        mSegmentedGroup.getChildAt(0).setSelected(false);
                        break;

                    case R.id.tab_mid:
                        updateQuality(1);
                        mSegmentedGroup.getChildAt(0).setSelected(false);
                        mSegmentedGroup.getChildAt(2).setSelected(false);
                        break;

                    case R.id.tab_low:
                        updateQuality(0);
                        mSegmentedGroup.getChildAt(1).setSelected(false);
                        mSegmentedGroup.getChildAt(2).setSelected(false);
                        break;
                }
            }
        });

    }

    /**
     * Stored under "recording_quality" as 0 for low, 1 for mid and 2 for high, matching the
     * restore switch in setListeners.
     */
    private void updateQuality(int Quality) {

        editor = pref.edit();
        editor.putInt("recording_quality", Quality);
        editor.commit();
    }

    /**
     * Saves the list position, used to restore the label, plus a format code compared ignoring
     * case. "Mp4" gives 0, "Mov" gives 1 and any other label gives 2, so picking "MOV" at position
     * 1 stores 1 and 1.
     */
    private void updateVideoFileFormat(String strVodFileFormat, int position) {
        editor = pref.edit();
        editor.putInt("VIDEO_POSITION", position);
        if (strVodFileFormat.equalsIgnoreCase("Mp4")) {
            editor.putInt("recording_format", 0);
        } else if (strVodFileFormat.equalsIgnoreCase("Mov")) {
            editor.putInt("recording_format", 1);
        } else{
            editor.putInt("recording_format", 2);

        }
        editor.commit();
    }

    /**
     * Works the same way for images: "Jpeg" in any case gives image_format 0 and every other label
     * gives 1, stored alongside the chosen list position.
     */
    private void updateImageFileFormat( String strImgFileFormat,int positon){
        Log.e("MARIN",""+strImgFileFormat);

        editor = pref.edit();
        editor.putInt("IMAGE_POSITION",positon);
        if (strImgFileFormat.equalsIgnoreCase("Jpeg")){
            editor.putInt("image_format",0);
        }else{
            editor.putInt("image_format",1);
        }
        editor.commit();

    }

    @Override
    public void onClick(View view) {
        // The fields share one listener and are told apart by view id. The type is recorded before
        // the popup opens because onItemClick has no other way to know which list was shown.
        switch (view.getId()) {
            //Spinner Onclick listeners
            case R.id.video_file_format:
                mSettingsType = VIDEO_FILE_FORMAT_ID;
                displayDropDown(mVideoFileFormatList, mTxtVideoFileFormat);
                break;
            case R.id.spinner_microphone_selection:
                mSettingsType = MICROPHONE_SELECTION_ID;
                displayDropDown(mMicrophoneSelectList, mTxtMicrophoneSelection);
                break;
            case R.id.spinner_file_format_type:
                mSettingsType = IMAGE_FILE_FORMAT_ID;
                displayDropDown(mImageFileFormatList, mTxtImageFileFormat);
                break;
            case R.id.spinner_img_frequency:
                mSettingsType = IMAGE_FREQUENCY_ID;
                displayDropDown(mImageFrequecnyList, mTxtImgFrequency);
                break;


        }
    }

    /**
     * Builds a new modal list popup under the anchor field, 10 pixels below it, content-sized,
     * with this fragment as the item listener.
     */
    private void displayDropDown(String[] items, View view) {
        if (getContext() != null) {
            listPopupWindow = new ListPopupWindow(getContext());
            listPopupWindow.setAdapter(new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, R.id.txt_spinner_title, items));
            listPopupWindow.setAnchorView(view);
            listPopupWindow.setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            listPopupWindow.setVerticalOffset(10);
            listPopupWindow.setModal(true);
            listPopupWindow.setOnItemClickListener(this);
            listPopupWindow.show();
            listPopupWindow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.list_view_background));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes the same array that was handed to the adapter for the current
        // mSettingsType, so it stays in range. Microphone and frequency choices only change the
        // shown text and are not saved.
        switch (mSettingsType) {
            case VIDEO_FILE_FORMAT_ID:
                mTxtVideoFileFormat.setText(mVideoFileFormatList[position]);
                updateVideoFileFormat(mVideoFileFormatList[position], position);
                listPopupWindow.dismiss();
                break;
            case MICROPHONE_SELECTION_ID:
                mTxtMicrophoneSelection.setText(mMicrophoneSelectList[position]);
                listPopupWindow.dismiss();
                break;
            case IMAGE_FILE_FORMAT_ID:
                mTxtImageFileFormat.setText(mImageFileFormatList[position]);
                updateImageFileFormat(mImageFileFormatList[position],position);
                listPopupWindow.dismiss();
                break;
            case IMAGE_FREQUENCY_ID:
                mTxtImgFrequency.setText(mImageFrequecnyList[position]);
                listPopupWindow.dismiss();

        }
    }


    /**
     * Writes the muted flag to preferences first, then applies it to the device microphone through
     * AudioManager.setMicrophoneMute.
     */
    private void setMicMuted(boolean isMuted) {

        pref.edit().putBoolean("RECORD_VOLUME", isMuted).commit();
        AudioManager audioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(isMuted);
    }

}
