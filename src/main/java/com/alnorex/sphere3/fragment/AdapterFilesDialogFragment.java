/*
 * A dialog shows a folder listing from local storage, Google Drive or OneDrive in a grid and lets
 * the user pick the folder to move files into. The caller gets the dialog as a SelectFilesCallback
 * through getSelectedFilesCallback and pushes each folder's contents into sendFileList. That
 * method records the current folder id, updates the title and refills the list that was handed to
 * MoveAdapter when the grid was built. The back button asks DialogFolderCallback for a parent
 * folder, choosing how by the type of the first entry in that list. Cancel and Move both close the
 * dialog and report through moveAdapterFiles.
 */
package com.alnorex.sphere3.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.adapter.MoveAdapter;
import com.alnorex.sphere3.callback.DialogFolderCallback;
import com.alnorex.sphere3.callback.SelectFilesCallback;
import com.alnorex.sphere3.constant.AppPath;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.alnorex.sphere3.util.FileUtils;

import java.util.ArrayList;

/**
 * The dialog receives listings itself, as well as handling clicks on its three buttons.
 */
public class AdapterFilesDialogFragment extends DialogFragment implements View.OnClickListener, SelectFilesCallback {

    //Variable for debug purpose
    public static final String TAG = AdapterFilesDialogFragment.class.getSimpleName();

    /**
     * The same callback serves back navigation, the final cancel or move result, and is also
     * handed to MoveAdapter.
     */
    private DialogFolderCallback mFolderCallback;
    private GridView mFilesGridView;
    private ProgressBar mProgressDialog;
    private Context mContext;
    private String mTitle;
    private TextView mTitleTextView, mNoFilesFolders;
    private TextView mFileTitle;
    /**
     * The current folder as text, taken from fileId.toString() in sendFileList. It is null until
     * the first listing arrives: an absolute path for local files, or an id where "root" marks the
     * top for cloud drives.
     */
    private String mCurrentFileModel = null;
    /**
     * The elapsedRealtime of the last back press that was acted on, used for the 500 ms debounce
     * in onClick.
     */
    private long lastClickTime = 0L;

    private MoveAdapter mAdapter;
    /**
     * The id of the folder most recently shown, sent as the move target when Move is pressed.
     */
    private Object mFileId;

    /**
     * Holds the last non-empty listing. An empty listing does not clear it, so its first element's
     * type still steers previousScreen.
     */
    private ArrayList<Object> mAllFilesFromDefaultDriveList = new ArrayList<>();

    public AdapterFilesDialogFragment(Context context, DialogFolderCallback callback, String title, Object fileModel) {
        mContext = context;
        mFolderCallback = callback;
        mTitle = title;
    }

    /**
     * Returns the dialog itself so the caller can deliver folder listings to it.
     */
    public SelectFilesCallback getSelectedFilesCallback() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setTitle("AdapterFilesDialogFragment");
        return inflater.inflate(R.layout.layout_movefiles_dialoge, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The dialog cannot be closed by a stray tap outside it, so the usual exits are the
        // buttons, which notify the callback.
        getDialog().setCanceledOnTouchOutside(false);

        getReferences(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // getReferences shows the spinner each time the view is built. If a listing already
        // arrived, for example before a view rebuild, it is hidden again here.
        if (mAllFilesFromDefaultDriveList.size() > 0) {
            mProgressDialog.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views, wires all three buttons to onClick and attaches the adapter to the shared
     * list. It shows the spinner until sendFileList delivers data.
     */
    private void getReferences(View view) {
        mFilesGridView = view.findViewById(R.id.grid_select_file);
        mTitleTextView = view.findViewById(R.id.txt_title);

        Button backButton = view.findViewById(R.id.btn_back_from_move);
        backButton.setOnClickListener(this);

        Button doneButton = view.findViewById(R.id.btn_select_done);
        doneButton.setText(getString(R.string.move));

        Button cancelButton = view.findViewById(R.id.btn_cancel);

        mNoFilesFolders = view.findViewById(R.id.txt_no_files_found);
        mNoFilesFolders.setText(Html.fromHtml(getString(R.string.no_files_folders)));
        mProgressDialog = view.findViewById(R.id.progress_load_data);

        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        mAdapter = new MoveAdapter(mContext, mAllFilesFromDefaultDriveList, mFolderCallback);
        mFilesGridView.setAdapter(mAdapter);

        mProgressDialog.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back_from_move:
                // Ignores back presses that come too soon. A press at 10,000 ms is accepted, and
                // one at 10,300 ms is dropped (300 < 500). Only accepted presses update
                // lastClickTime.
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                previousScreen();
                break;

            case R.id.btn_cancel:
                // Cancel reports (null, null). Move reports (null, mFileId), which is null if no
                // listing has been received.
                getDialog().dismiss();
                if (mAllFilesFromDefaultDriveList != null) {
                    mFolderCallback.moveAdapterFiles(null, null);
                }
                break;

            case R.id.btn_select_done:
                getDialog().dismiss();
                if (mAllFilesFromDefaultDriveList != null) {
                    mFolderCallback.moveAdapterFiles(null, mFileId);
                }
                break;
        }
    }

    /**
     * Local listings go up one path segment until the default media folder is reached. Google
     * Drive and OneDrive pass the current id unchanged and leave finding the parent to the
     * callback, stopping at "root". An empty listing or any other type closes the dialog.
     */
    private void previousScreen() {
        if (mAllFilesFromDefaultDriveList != null) {

            if (mAllFilesFromDefaultDriveList.size() > 0 && (mAllFilesFromDefaultDriveList.get(0) instanceof LocalDriveFileModel)) {

                if (mCurrentFileModel != null
                        && !mCurrentFileModel.equals(AppPath.defaultMediaFolder().getAbsolutePath())
                        && mCurrentFileModel.length() > 0) {

                    // Drops the last path segment, for example "/storage/Media/Trip" becomes
                    // "/storage/Media".
                    String selectedFileModelId = mCurrentFileModel.substring(0, mCurrentFileModel.lastIndexOf("/"));
                    mFolderCallback.moveToPreviousLocation(selectedFileModelId, null);
                } else {
                    mFolderCallback.moveToPreviousLocation(null, null);
                    getDialog().dismiss();
                }
            } else if (!mAllFilesFromDefaultDriveList.isEmpty() && mAllFilesFromDefaultDriveList.get(0) instanceof GoogleDriveFileModel) {

                if (!mCurrentFileModel.equals("root")) {
                    mFolderCallback.moveToPreviousLocation(mCurrentFileModel, null);
                } else {
                    mFolderCallback.moveToPreviousLocation(null, null);
                    getDialog().dismiss();
                }
            } else if (!mAllFilesFromDefaultDriveList.isEmpty() && mAllFilesFromDefaultDriveList.get(0) instanceof OneDriveModel) {

                if (!mCurrentFileModel.equals("root")) {
                    mFolderCallback.moveToPreviousLocation(mCurrentFileModel, null);
                } else {
                    mFolderCallback.moveToPreviousLocation(null, null);
                    getDialog().dismiss();
                }
            } else {
                getDialog().dismiss();
                mFolderCallback.moveToPreviousLocation(null, null);
            }
        }
    }

    @Override
    public void sendFileList(ArrayList<Object> filesList, Object fileId, String folderName) {
        Log.e(TAG, "################# sendFileList: " + filesList);
        if (getActivity() != null) {
            Log.e(TAG, "################# (getActivity() != null): ");
            // The listing may be delivered off the main thread, so all view work is posted to the
            // UI thread. Without an attached activity the listing is dropped, leaving only a log
            // entry.
            getActivity().runOnUiThread(() -> {
                mProgressDialog.setVisibility(View.GONE);
                // The folder is recorded before the empty check, so back navigation and Move still
                // work from an empty folder.
                mCurrentFileModel = fileId.toString();
                if (filesList != null && filesList.size() > 0) {
                    if (folderName != null)
                        mTitleTextView.setText(folderName);
                    else
                        mTitleTextView.setText(FileUtils.getFileName(fileId.toString()));

                    mNoFilesFolders.setVisibility(View.GONE);
                    // The list is refilled in place because this object is the one given to
                    // MoveAdapter and the one previousScreen inspects.
                    mAllFilesFromDefaultDriveList.clear();
                    mAllFilesFromDefaultDriveList.addAll(filesList);
                    mAdapter.refreshMoveAdapter(filesList);
                } else {
                    if (folderName != null)
                        mTitleTextView.setText(folderName);

                    // For an empty listing only the adapter is cleared.
                    // mAllFilesFromDefaultDriveList keeps the previous entries.
                    mAdapter.refreshMoveAdapter(null);
                    mNoFilesFolders.setVisibility(View.VISIBLE);
                }

                this.mFileId = fileId;
                Log.d(TAG, "sendFileList: target id" + fileId);
            });
        } else {
            Log.e(TAG, "################# (getActivity() == null): ");
        }

    }
}
