/*
 * Shows split-screen candidate files of three kinds (LocalDriveFileModel, GoogleDriveFileModel and
 * OneDriveModel), each row with a name, a 300 by 300 centre-cropped Picasso thumbnail and a
 * checkbox. When a row is inflated, loadSplitSelectedFiles ticks files already marked
 * split-selected and reports them. A click listener then lets the user check more until
 * mSelectFileCount reaches AppConstant.SPLITSCREEN_MAX_FILE_SELECT_COUNT. Each accepted check or
 * uncheck is written onto the model's checked flag and forwarded to SplitScreenFileCallback.
 * refreshSplitScreenFileListAdapter zeroes the counter and swaps in a new list.
 */
package com.alnorex.sphere3.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.callback.SplitScreenFileCallback;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class SplitScreenFileListAdapter extends BaseAdapter {

    private SplitScreenFileCallback mSplitScreenFileCallback;
    private static final String TAG = SplitScreenFileListAdapter.class.getName();
    /**
     * The adapter's own copy of the caller's list; only this ArrayList changes here, while the
     * model objects inside are shared and get their checked flags set by this adapter.
     */
    private ArrayList<Object> mFavouriteList;
    private Context mContext;
    /**
     * Number of files currently checked. Preselection and user checks raise it, unchecks lower it,
     * and it gates the selection limit.
     */
    private int mSelectFileCount;

    /**
     * These hold the last model bound in getView; the click listeners read the list by position
     * instead of using these fields.
     */
    private LocalDriveFileModel mLocalDriveObj;
    private GoogleDriveFileModel mGoogleDriveObj;
    private OneDriveModel mOneDriveObj;

    public SplitScreenFileListAdapter(Context context, ArrayList<Object> favouriteList, SplitScreenFileCallback callback) {
        this.mContext = context;
        mSelectFileCount = 0;
        this.mFavouriteList = new ArrayList<>(favouriteList);
        this.mSplitScreenFileCallback = callback;
    }

    public int getCount() {
        return mFavouriteList.size();
    }

    /**
     * Returns null rather than the model, so callers must read items from the list they passed in.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * IGNORE_ITEM_VIEW_TYPE keeps the list view from recycling these rows, so getView normally
     * gets a null convertView and builds each row afresh.
     */
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    public int getViewTypeCount() {
        return 1;
    }

    /**
     * The counter is zeroed before the new list loads because getView preselects and counts
     * split-selected files again as rows are built.
     */
    public void refreshSplitScreenFileListAdapter(ArrayList<Object> favouriteList) {
        mSelectFileCount = 0;
        mFavouriteList.clear();
        mFavouriteList.addAll(favouriteList);
        notifyDataSetChanged();
        Log.d(TAG, "favGdrive: " + favouriteList.size());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;

        TextView txtFileName;
        ImageView thumbnailFile;
        final CheckBox mCheckBox;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = inflater.inflate(R.layout.layout_splitscreen_camera_thumbnail, null);

            LinearLayout layoutCheckBox = (LinearLayout) view.findViewById(R.id.layout_checkbox);
            txtFileName = (TextView) view.findViewById(R.id.txt_file_name);
            mCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
            thumbnailFile = (ImageView) view.findViewById(R.id.img_file);

            // Preselection runs before any listener is attached and counts toward
            // mSelectFileCount, so preselected files use up part of the selection limit.
            loadSplitSelectedFiles(mCheckBox, position);

            if (mFavouriteList.get(position) instanceof LocalDriveFileModel) {

                mLocalDriveObj = (LocalDriveFileModel) mFavouriteList.get(position);

                txtFileName.setText(mLocalDriveObj.getCameraName());

                File imgFile = new File(mLocalDriveObj.getFilePath());

                // Local files load from disk by path; the two other kinds below load from a
                // thumbnail source held on the model.
                Picasso.with(mContext)
                        .load(imgFile)
                        .resize(300, 300)
                        .centerCrop()
                        .into(thumbnailFile);

                mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isChecked already shows the state after the tap, because a CheckBox
                        // toggles itself before its OnClickListener runs.
                        if (mCheckBox.isChecked()) {
                            // Example: with a limit of 2 and one file held, a tap is accepted and
                            // the count becomes 2. The next tap fails this test, so the box is
                            // unticked again and a toast is shown without calling the callback.
                            if (mSelectFileCount < AppConstant.SPLITSCREEN_MAX_FILE_SELECT_COUNT) {
                                ((LocalDriveFileModel) mFavouriteList.get(position)).setChecked(true);
                                mSplitScreenFileCallback.checkedFile(mFavouriteList.get(position));
                                mSelectFileCount++;
                            } else {
                                mCheckBox.setChecked(false);
                                ((LocalDriveFileModel) mFavouriteList.get(position)).setChecked(false);
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.select_file_error_msg), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Unchecking always decrements and reports unCheckedFile, whether the
                            // tick came from the user or from preselection.
                            mCheckBox.setChecked(false);
                            ((LocalDriveFileModel) mFavouriteList.get(position)).setChecked(false);
                            mSplitScreenFileCallback.unCheckedFile(mFavouriteList.get(position));
                            mSelectFileCount--;
                        }
                    }
                });
            } else if (mFavouriteList.get(position) instanceof GoogleDriveFileModel) {

                mGoogleDriveObj = (GoogleDriveFileModel) mFavouriteList.get(position);

                txtFileName.setText(mGoogleDriveObj.getFileName());

                Picasso.with(mContext).load(mGoogleDriveObj.getThumbnailUrl()).resize(300, 300).centerCrop().into(thumbnailFile);

                // Same check, limit and callback flow as the local branch, applied to
                // GoogleDriveFileModel.
                mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCheckBox.isChecked()) {
                            if (mSelectFileCount < AppConstant.SPLITSCREEN_MAX_FILE_SELECT_COUNT) {
                                ((GoogleDriveFileModel) mFavouriteList.get(position)).setChecked(true);
                                mSplitScreenFileCallback.checkedFile(mFavouriteList.get(position));
                                mSelectFileCount++;
                            } else {
                                mCheckBox.setChecked(false);
                                ((GoogleDriveFileModel) mFavouriteList.get(position)).setChecked(false);
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.select_file_error_msg), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            mCheckBox.setChecked(false);
                            ((GoogleDriveFileModel) mFavouriteList.get(position)).setChecked(false);
                            mSplitScreenFileCallback.unCheckedFile(mFavouriteList.get(position));
                            mSelectFileCount--;
                        }
                    }
                });

            } else if (mFavouriteList.get(position) instanceof OneDriveModel) {

                mOneDriveObj = (OneDriveModel) mFavouriteList.get(position);

                txtFileName.setText(mOneDriveObj.getName());

                Picasso.with(mContext).load(mOneDriveObj.getmThumbnail()).resize(300, 300).centerCrop().into(thumbnailFile);

                // Same flow again for OneDriveModel rows.
                mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCheckBox.isChecked()) {
                            if (mSelectFileCount < AppConstant.SPLITSCREEN_MAX_FILE_SELECT_COUNT) {
                                ((OneDriveModel) mFavouriteList.get(position)).setChecked(true);
                                mSplitScreenFileCallback.checkedFile(mFavouriteList.get(position));
                                mSelectFileCount++;
                            } else {
                                mCheckBox.setChecked(false);
                                ((OneDriveModel) mFavouriteList.get(position)).setChecked(false);
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.select_file_error_msg), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            mCheckBox.setChecked(false);
                            ((OneDriveModel) mFavouriteList.get(position)).setChecked(false);
                            mSplitScreenFileCallback.unCheckedFile(mFavouriteList.get(position));
                            mSelectFileCount--;
                        }
                    }
                });
            }
        }
        // A row whose item matches none of the three types is still inflated, but it keeps the
        // layout's defaults and has no listener.
        return view;
    }

    /**
     * When the model's split-selected flag is set, this marks the model checked, ticks checkBox,
     * reports the file through checkedFile and raises the counter. Items without the flag, or of
     * any other type, are left untouched.
     */
    private void loadSplitSelectedFiles(CheckBox checkBox, int position) {

        if (mFavouriteList.get(position) instanceof LocalDriveFileModel) {
            LocalDriveFileModel localDriveFileModel = (LocalDriveFileModel) mFavouriteList.get(position);
            if (localDriveFileModel.isSplitSelected()) {
                if (localDriveFileModel.isChecked() || !localDriveFileModel.isChecked()) {
                    ((LocalDriveFileModel) mFavouriteList.get(position)).setChecked(true);
                    checkBox.setChecked(true);
                    mSplitScreenFileCallback.checkedFile(mFavouriteList.get(position));
                    mSelectFileCount++;
                }
            }
        }else if (mFavouriteList.get(position) instanceof GoogleDriveFileModel){
            GoogleDriveFileModel googleDriveFileModel = (GoogleDriveFileModel) mFavouriteList.get(position);
            if (googleDriveFileModel.isSplitSelected()) {
                if (googleDriveFileModel.isChecked() || !googleDriveFileModel.isChecked()) {
                    ((GoogleDriveFileModel) mFavouriteList.get(position)).setChecked(true);
                    checkBox.setChecked(true);
                    mSplitScreenFileCallback.checkedFile(mFavouriteList.get(position));
                    mSelectFileCount++;
                }
            }
        }else if (mFavouriteList.get(position) instanceof OneDriveModel){
            OneDriveModel oneDriveModel = (OneDriveModel) mFavouriteList.get(position);
            if (oneDriveModel.isSplitSelected()) {
                if (oneDriveModel.isChecked() || !oneDriveModel.isChecked()) {
                    ((OneDriveModel) mFavouriteList.get(position)).setChecked(true);
                    checkBox.setChecked(true);
                    mSplitScreenFileCallback.checkedFile(mFavouriteList.get(position));
                    mSelectFileCount++;
                }
            }
        }
    }
}
