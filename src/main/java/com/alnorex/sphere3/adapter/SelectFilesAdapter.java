/*
 * Feeds local, Google Drive and OneDrive items into a list or grid view, where tapping a file
 * toggles whether it is selected and tapping a folder opens it. Selection lives in the static
 * SelectFilesDialogFragment.selectedFilesSplitScreen collection, keyed by file path for local
 * items and by ID for the two cloud types. Each toggle updates that collection, reports the change
 * to the SelectFileCallback, and calls notifyDataSetChanged so every row redraws its check button
 * from the collection. Folder taps go through showAllView to the FolderCallback.
 */
package com.alnorex.sphere3.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.FolderCallback;
import com.alnorex.sphere3.callback.SelectFileCallback;
import com.alnorex.sphere3.fragment.SelectFilesDialogFragment;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectFilesAdapter extends BaseAdapter {

    public static final String TAG = SelectFilesAdapter.class.getSimpleName();
    /**
     * The caller's list, held by reference; refreshAdapter clears it in place.
     */
    private ArrayList<Object> mLocalFileList;
    private Context mContext;
    /**
     * Holder of the row most recently created or recycled in getView; it is reassigned on every
     * call.
     */
    private ViewHolder viewHolder = null;
    private SparseBooleanArray mItemStateArray = new SparseBooleanArray();
    private SelectFileCallback mSelectFileCallback;

    private FolderCallback mFolderCallback;

    /**
     * The dialog fragment is stored as the SelectFileCallback, so it receives selectFile and
     * unSelectFile on each toggle.
     */
    public SelectFilesAdapter(Context context, ArrayList<Object> filesList, SelectFilesDialogFragment selectFileCallback, FolderCallback folderCallback) {
        this.mContext = context;
        this.mLocalFileList = filesList;
        this.mSelectFileCallback = selectFileCallback;
        this.mFolderCallback = folderCallback;
    }

    /**
     * Clears the held list, which belongs to the caller, before adopting the new one; if the same
     * list object is passed back it ends up empty.
     */
    public void refreshAdapter(ArrayList<Object> filesList) {
        mLocalFileList.clear();
        mLocalFileList = filesList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows.
        if (mLocalFileList != null && mLocalFileList.size() > 0) {
            return mLocalFileList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rows are inflated once and keep their ViewHolder in the view tag, so recycled views skip
        // the findViewById lookups.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(
                    R.layout.layout_splitscreen_select_thumbnail, null);
            viewHolder.imageView = convertView.findViewById(R.id.imgview_select_thumbnail);
            viewHolder.progressBar = convertView.findViewById(R.id.progress_load_data);
            viewHolder.btnChecked = (Button) convertView.findViewById(R.id.btn_select_state);
            viewHolder.imageName = (TextView) convertView.findViewById(R.id.edit_txt_camera_name);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Local items: the check button is visible only when the file path is in the shared
        // selection, so its state follows the collection rather than the recycled view.
        if (mLocalFileList.get(position) instanceof LocalDriveFileModel) {
            LocalDriveFileModel localDriveFileModel = (LocalDriveFileModel) mLocalFileList.get(position);

            viewHolder.progressBar.setVisibility(View.GONE);
            if (!isFileExist(localDriveFileModel.getFilePath())) {

                Log.d(TAG, localDriveFileModel.getmFileId() + " is set to GONE");
                viewHolder.btnChecked.setVisibility(View.GONE);
            } else {
                Log.d(TAG, localDriveFileModel.getmFileId() + " is set to VISIBLE");
                viewHolder.btnChecked.setVisibility(View.VISIBLE);

            }
            if (localDriveFileModel.getMimeType() != null && localDriveFileModel.isFile() && localDriveFileModel.getMimeType().contains("image")) {
                Picasso.with(mContext)
                        .load("file://" + localDriveFileModel.getFilePath()).resize(100, 100)
                        .into(viewHolder.imageView);
            } else if (!localDriveFileModel.isFile()) {
                viewHolder.progressBar.setVisibility(View.GONE);
                Picasso.with(mContext)
                        .load(R.drawable.ic_folder).resize(100, 100)
                        .into(viewHolder.imageView);
            } else {
                // For a file that is not an image, any pending Picasso load into this recycled
                // view is cancelled and the image cleared, so an earlier row's thumbnail cannot
                // arrive late and show here.
                Picasso.with(mContext).cancelRequest(viewHolder.imageView);
                viewHolder.imageView.setImageDrawable(null);
            }

            viewHolder.imageName.setText(localDriveFileModel.getCameraName());
            // A null path or null MIME type makes the tap open the item as a folder. Otherwise the
            // tap toggles selection by path, notifies the callback, and redraws all rows.
            viewHolder.imageView.setOnClickListener(v -> {
                if (localDriveFileModel.getFilePath() == null || localDriveFileModel.getMimeType() == null) {
                    showAllView(localDriveFileModel.getCameraName(), localDriveFileModel);
                } else {
                    if (!isFileExist(localDriveFileModel.getFilePath())) {

                        viewHolder.btnChecked.setVisibility(View.VISIBLE);
                        v.setSelected(true);

                        mSelectFileCallback.selectFile(localDriveFileModel);
                        addFile(localDriveFileModel.getFilePath());
                        notifyDataSetChanged();
                    } else {
                        viewHolder.btnChecked.setVisibility(View.GONE);
                        v.setSelected(false);
                        mSelectFileCallback.unSelectFile(localDriveFileModel);
                        removeFile(localDriveFileModel.getFilePath());
                        notifyDataSetChanged();
                    }
                }
            });
        } else if (mLocalFileList.get(position) instanceof GoogleDriveFileModel) {
            // Google Drive items use the file ID as the selection key.
            GoogleDriveFileModel googleDriveFileModel = (GoogleDriveFileModel) mLocalFileList.get(position);

            viewHolder.imageName.setText(googleDriveFileModel.getFileName());
            if (!isFileExist(googleDriveFileModel.getFileID())) {
                viewHolder.btnChecked.setVisibility(View.GONE);
            } else {
                viewHolder.btnChecked.setVisibility(View.VISIBLE);
            }

            // An image with no thumbnail URL only hides the progress bar, so the image view keeps
            // whatever the recycled row held; non-image MIME types get the folder icon.
            if (googleDriveFileModel.getMimeType().contains("image")) {
                if (googleDriveFileModel.getThumbnailUrl() != null) {
                    Picasso.with(mContext)
                            .load(googleDriveFileModel.getThumbnailUrl())
                            .into(viewHolder.imageView);
                    viewHolder.progressBar.setVisibility(View.GONE);
                } else {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            } else {
                Picasso.with(mContext)
                        .load(R.drawable.ic_folder).resize(100, 100)
                        .into(viewHolder.imageView);

                viewHolder.progressBar.setVisibility(View.GONE);
            }

            // A null thumbnail URL or MIME type sends the tap to folder navigation, so an item
            // without a thumbnail URL cannot be selected from here.
            viewHolder.imageView.setOnClickListener(v -> {
                if (googleDriveFileModel.getThumbnailUrl() == null || googleDriveFileModel.getMimeType() == null) {
                    showAllView(googleDriveFileModel.getFileName(), googleDriveFileModel);
                } else {
                    if (!isFileExist(googleDriveFileModel.getFileID())) {

                        viewHolder.btnChecked.setVisibility(View.VISIBLE);
                        v.setSelected(true);

                        mSelectFileCallback.selectFile(googleDriveFileModel);
                        addFile(googleDriveFileModel.getFileID());
                        notifyDataSetChanged();
                    } else {
                        viewHolder.btnChecked.setVisibility(View.GONE);
                        v.setSelected(false);
                        mSelectFileCallback.unSelectFile(googleDriveFileModel);
                        removeFile(googleDriveFileModel.getFileID());
                        notifyDataSetChanged();
                    }
                }
            });

        } else if (mLocalFileList.get(position) instanceof OneDriveModel) {
            // OneDrive items use the ID as the selection key, and a null MIME type means a folder.
            // An item with a MIME type but no thumbnail loads nothing and leaves the progress bar
            // untouched.
            OneDriveModel oneDriveModel = (OneDriveModel) mLocalFileList.get(position);

            viewHolder.imageName.setText(oneDriveModel.getName());
            if (!isFileExist(oneDriveModel.getId())) {
                viewHolder.btnChecked.setVisibility(View.GONE);
            } else {
                viewHolder.btnChecked.setVisibility(View.VISIBLE);
            }
            if (oneDriveModel.getMimeType() != null) {
                if (oneDriveModel.getmThumbnail() != null) {
                    Picasso.with(mContext)
                            .load(oneDriveModel.getmThumbnail())
                            .into(viewHolder.imageView);
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            } else {
                Picasso.with(mContext)
                        .load(R.drawable.ic_folder).resize(100, 100)
                        .into(viewHolder.imageView);
                viewHolder.progressBar.setVisibility(View.GONE);
            }
            viewHolder.imageView.setOnClickListener(v -> {
                // As with Google Drive, a missing thumbnail or MIME type means folder navigation
                // instead of a selection toggle.
                if (oneDriveModel.getmThumbnail() == null || oneDriveModel.getMimeType() == null) {
                    showAllView(oneDriveModel.getName(), oneDriveModel);
                } else {
                    if (!isFileExist(oneDriveModel.getId())) {

                        viewHolder.btnChecked.setVisibility(View.VISIBLE);
                        v.setSelected(true);

                        mSelectFileCallback.selectFile(oneDriveModel);
                        addFile(oneDriveModel.getId());
                        notifyDataSetChanged();
                    } else {
                        viewHolder.btnChecked.setVisibility(View.GONE);
                        v.setSelected(false);
                        mSelectFileCallback.unSelectFile(oneDriveModel);
                        removeFile(oneDriveModel.getId());
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Linear scan of the shared selection with case-insensitive comparison; keys are paths or IDs
     * depending on the item type.
     */
    private boolean isFileExist(String filePath) {
        for (String file : SelectFilesDialogFragment.selectedFilesSplitScreen) {
            if (file.equalsIgnoreCase(filePath)) return true;
        }
        return false;
    }

    private void addFile(String filePath) {
        SelectFilesDialogFragment.selectedFilesSplitScreen.add(filePath);
    }

    private void removeFile(String filePath) {
        SelectFilesDialogFragment.selectedFilesSplitScreen.remove(filePath);
    }

    /**
     * Opens the tapped folder through the FolderCallback, passing its name and the item itself.
     */
    private void showAllView(String downloadPath, Object url) {
        mFolderCallback.showFolderDataForAllDrives(downloadPath, null, 3, 1, url);
    }

    private class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
        Button btnChecked;
        TextView imageName;
    }

}
