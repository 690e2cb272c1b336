/*
 * Search screen that looks up files by a typed query in one chosen storage location and lists the
 * results in a RecyclerView. The host calls setData with an Activity context and a location label
 * before the view is created. onCreateView then wires the views, builds the LibraryPresenter with
 * this fragment as its view, and shows an empty list. Pressing the keyboard's search action routes
 * the query by location. "My Drive" walks the default media folder on this thread and filters by
 * name; "One Drive" and "Google Drive" hand the query to the presenter, whose view callbacks
 * replace mContentList and rebuild or refresh the adapter on the UI thread.
 */
package com.alnorex.sphere3.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.adapter.SearchListAdapter;
import com.alnorex.sphere3.callback.FolderCallback;
import com.alnorex.sphere3.callback.OneDriveCallback;
import com.alnorex.sphere3.constant.AppPath;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.db.file.entity.FileData;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LibraryCameraModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.alnorex.sphere3.mvx.LibraryPageMVX;
import com.alnorex.sphere3.presenter.LibraryPresenter;
import com.alnorex.sphere3.util.DateConverterUtil;
import com.alnorex.sphere3.util.FileUtils;
import com.alnorex.sphere3.util.NetworkAlert;
import com.alnorex.sphere3.util.NetworkHelper;
import com.onedrive.sdk.core.ClientException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Several interface callbacks below are empty or only log. The ones that show results replace
 * mContentList and redraw on the UI thread.
 */
public class SearchFragment extends Fragment implements View.OnClickListener, LibraryPageMVX.View, FolderCallback {
    private LibraryPresenter mLibraryPresenter;
    private SearchListAdapter mSearchListAdapter;
    /**
     * mContentList holds what is currently listed and is reassigned by each result callback rather
     * than copied into. mCopyContentList is only filled in onCreate.
     */
    private ArrayList<Object> mContentList, mCopyContentList;
    private ProgressDialog mLoadingDialog;
    private RecyclerView mRecyclerSearch;
    private LinearLayout mNoFilesFolders;
    /**
     * Despite the name, this is the query text field whose search action starts a lookup.
     */
    private EditText mSearchBtn;
    private Context mContext;
    public static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Location label from setData. It must exactly equal one of the three labels matched in
     * getDefaultDriveToPerformSearch, or a search does nothing.
     */
    private String mSearchLocation;
    private ImageView mBackBtn;

    /**
     * Call this before the fragment's view is created. onCreateView returns no view while mContext
     * is null, and getReferences casts mContext to Activity, so an Activity context is required.
     */
    public void setData(Context context, String clickedLocation) {
        mContext = context;
        mSearchLocation = clickedLocation;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentList = new ArrayList<>();
        mCopyContentList = new ArrayList<Object>();
        mLocalFilesList = new ArrayList<>();

        // mContentList was just created empty, so the copy also starts empty.
        if (mContentList != null)
            mCopyContentList.addAll(mContentList);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getReferences must run before openAdapter, which needs the recycler and empty-state
        // views. showLoadingDialog must also come first, because openAdapter dismisses the dialog.
        // Re-created by the system without setData: the dashboard starts again on its camera
        // list, so this screen builds nothing.
        if (mContext == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        this.getReferences(view);
        showLoadingDialog();
        openAdapter(mContentList);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void getDefaultDriveToPerformSearch(String query) {
        Log.d(TAG, "Search location for librray : " + mSearchLocation);
        // A switch on a String compares with equals, so case and spacing must match. An unmatched
        // label neither searches nor shows the dialog.
        switch (mSearchLocation) {
            case "My Drive":
                // Start each local search from an empty result list
                mLocalFilesList.clear();
                // getListFiles appends to mLocalFilesList and returns that same list, so
                // mContentList becomes an alias of it. filter then copies, clears and refills it
                // in place, leaving only the name matches.
                mContentList = getListFiles(AppPath.defaultMediaFolder());
                filter(query);
                openAdapter(mContentList);
                mLoadingDialog.dismiss();
                break;
            case "One Drive":
                // The network check runs only while attached to an activity; when detached, the
                // query goes to the presenter unchecked. Results return through this fragment's
                // view callbacks because the presenter was built with this as its view.
                if ((getActivity() != null) && !NetworkHelper.isNetworkAvailable(getActivity())) {
                    mLoadingDialog.dismiss();
                    NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    mLoadingDialog.show();
                    mLibraryPresenter.getAllQueriedFilesFromOneDrive("root", query);
                }
                break;
            case "Google Drive":
                if ((getActivity() != null) && !NetworkHelper.isNetworkAvailable(getActivity())) {
                    mLoadingDialog.dismiss();
                    NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    mLoadingDialog.show();
                    mLibraryPresenter.getAllQueriedFilesFromGDrive(query);
                }
                break;
        }
    }


    /**
     * Only builds the dialog; the network search branches show it later. setCancelable(false)
     * stops the back key from closing it, so each path that shows it has to dismiss it.
     */
    private void showLoadingDialog() {
        if (mContext != null) {
            mLoadingDialog = new ProgressDialog(mContext);
            mLoadingDialog.setMessage(mContext.getString(R.string.loading));
            mLoadingDialog.setCancelable(false);
        }
    }

    private void getReferences(View view) {
        // Built once per view creation with this fragment as its view, so the presenter's results
        // arrive in the callback methods below.
        mLibraryPresenter = new LibraryPresenter(mContext, this);
        view.findViewById(R.id.layoutSearch).setVisibility(View.VISIBLE);
        mSearchBtn = view.findViewById(R.id.edt_search);
        mNoFilesFolders = view.findViewById(R.id.search_not_found);
        mRecyclerSearch = view.findViewById(R.id.recyclerview_search);
        // While this screen is up, the hosting activity's top bar is hidden; the back button shows
        // it again.
        mBackBtn = view.findViewById(R.id.button_back);
       ((TextView)view.findViewById(R.id.txt_no_cam_detected_desc))
                .setText(Html.fromHtml(getString(R.string.no_files_folders)));
       ((Activity)mContext).findViewById(R.id.layout_top).setVisibility(View.GONE);
        // Search functionality
        mSearchBtn.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String searchContent = mSearchBtn.getText().toString();
                hideVirtualkeyBoard();
                // An empty field shows a toast instead of searching, so filter is never reached
                // with an empty query from here.
                if (searchContent.length() > 0) {
                    getDefaultDriveToPerformSearch(searchContent);
                } else
                    Toast.makeText(mContext, R.string.nothing_to_search, Toast.LENGTH_SHORT).show();
                // Returning true only for the search action consumes it and skips the keyboard's
                // default handling. Any other action is reported as unhandled.
                handled = true;
            }
            return handled;
        });

        mBackBtn.setOnClickListener(v -> {
            // After popping this fragment off the back stack, the top bar hidden in getReferences
            // is restored.
            hideVirtualkeyBoard();
            (Objects.requireNonNull(getActivity())).getSupportFragmentManager().popBackStack();
            ((Activity)mContext).findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
        });
    }

    /**
     * Relies on mSearchBtn from getReferences, so it can only run once the view is built.
     */
    private void hideVirtualkeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mSearchBtn.getWindowToken(), 0);
        }
    }

    /**
     * Keeps only LocalDriveFileModel entries whose camera name contains the query, both compared
     * in lower case; entries of any other type are dropped. Example: query "Door" becomes "door",
     * so a name "front_door" is kept and "garage" is dropped. An empty query restores the whole
     * snapshot.
     */
    private void filter(String search) {
        // The snapshot is needed because mContentList is cleared before it would be iterated.
        List<Object> cloneMenuList = new ArrayList<>(mContentList);
        mContentList.clear();
        if (search.length() == 0) {
            mContentList.addAll(cloneMenuList);
        } else {
            for (Object object : cloneMenuList) {
                if (object instanceof LocalDriveFileModel) {
                    LocalDriveFileModel localDriveFileModel = (LocalDriveFileModel) object;
                    if (localDriveFileModel.getCameraName().toLowerCase().contains(search.toLowerCase())) {
                        mContentList.add(object);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only logs; no action is taken on clicks.
        Log.d(TAG, "onClick: ");
    }

    // For Local Drive search
    ArrayList<Object> mLocalFilesList = null;

    /**
     * Depth-first walk that adds each folder (flag false) before its contents, then files flagged
     * true ending in .png, .jpg, .jpeg, .gif, .mp4, .mov, .mkv, .flv or .pdf. Suffixes are
     * case-sensitive, so "clip.MP4" is skipped. A folder holding "a/x.jpg" and "notes.txt" yields
     * "a" then "x.jpg". Order within a folder follows listFiles, which is unspecified.
     */
    public ArrayList<Object> getListFiles(File parentDir) {
        try {
            // listFiles returns null for an unreadable path or a plain file. The loop then throws,
            // the catch below logs it, and the entries gathered so far are still returned.
            File[] files = parentDir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    mLocalFilesList.add(new LocalDriveFileModel(file.getName(), null, file.getPath(), false,
                            DateConverterUtil.getCreatedDateTime(file), file.getPath(), null, file.getParent()));
                    // The recursive call fills the same shared list, so its return value is not
                    // needed. Each level has its own try, so a failure inside one subfolder ends
                    // only that subfolder's walk.
                    getListFiles(file);
                } else {
                    // The MIME type is worked out for every file, including ones the suffix checks
                    // then skip.
                    String fileType = FileUtils.checkFileMimeType(file.getAbsolutePath());
                    if (file.getName().endsWith(".png") || file.getName().endsWith(".jpg")
                            || file.getName().endsWith(".jpeg") || file.getName().endsWith(".gif")) {
                        mLocalFilesList.add(new LocalDriveFileModel(
                                file.getName(), null, file.getPath(), true,
                                DateConverterUtil.getCreatedDateTime(file), file.getPath(), fileType, file.getParent()));

                    } else if (file.getName().endsWith(".mp4") || file.getName().endsWith(".mov")
                            || file.getName().endsWith(".mkv") || file.getName().endsWith(".flv")
                            || file.getName().endsWith(".pdf")) {
                        mLocalFilesList.add(new LocalDriveFileModel(file.getName(), null, file.getPath(), true,
                                DateConverterUtil.getCreatedDateTime(file), file.getPath(), fileType, file.getParent()));
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Local files: " + e);
        }
        return mLocalFilesList;
    }

    @Override
    public void showGDriveFilesWithQuery(ArrayList<Object> fileQueryResponse) {
        // Assigned before the UI-thread hop, so the list is replaced even when the fragment is
        // detached and nothing is redrawn.
        mContentList = fileQueryResponse;
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                openAdapter(fileQueryResponse);
                mLoadingDialog.dismiss();
            });
    }

    /**
     * A non-empty list gets a fresh adapter and a vertical layout manager each time; null or empty
     * shows the not-found layout instead. The dialog is dismissed in both cases, so callers that
     * dismiss again afterwards change nothing.
     */
    private void openAdapter(ArrayList<Object> contentList) {
        if (contentList != null && contentList.size() > 0) {
            Log.d(TAG, "queryFileList size: " + contentList.size());
            mRecyclerSearch.setVisibility(View.VISIBLE);
            mNoFilesFolders.setVisibility(View.GONE);
            // The fragment is passed as the adapter's FolderCallback, so actions on list items
            // come back into this class.
            mSearchListAdapter = new SearchListAdapter(mContext, contentList, false, this);
            mRecyclerSearch.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            mRecyclerSearch.setAdapter(mSearchListAdapter);
        } else {
            mRecyclerSearch.setVisibility(View.GONE);
            mNoFilesFolders.setVisibility(View.VISIBLE);
        }
        mLoadingDialog.dismiss();
    }

    @Override
    public void showOneDriveFilesWithQuery(ArrayList<Object> oneDriveFiles) {

        // The size is read before any null check, so a null list throws here.
        Log.d(TAG, "showOneDriveFilesWithQuery size: " + oneDriveFiles.size());
        mContentList = oneDriveFiles;
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {

                // Repeats the visibility choice that openAdapter makes. On an empty result, no
                // adapter is built.
                if (oneDriveFiles.size() > 0) {
                    mRecyclerSearch.setVisibility(View.VISIBLE);
                    mNoFilesFolders.setVisibility(View.GONE);
                    openAdapter(oneDriveFiles);

                } else {
                    mRecyclerSearch.setVisibility(View.GONE);
                    mNoFilesFolders.setVisibility(View.VISIBLE);
                }

                mLoadingDialog.dismiss();
            });
    }

    @Override
    public void refreshDriveData() {

    }


    @Override
    public void showAllFilesFolderFromGdrive(ArrayList<LibraryCameraModel> libraryCameraModelList,
                                             ArrayList<Object> averFoldersList, ArrayList<Object> average1FolderList) {

    }

    @Override
    public void showAllFilesOfAverFolderFromGdrive(boolean isAverFolderEmpty, ArrayList<FileData> averFolderQueryResponse) {
        // isAverFolderEmpty is not consulted; emptiness is decided by the converted list's size.
        // Each FileData row becomes one GoogleDriveFileModel in input order, built on the calling
        // thread before the UI-thread hop.
        ArrayList<Object> googleDriveModels = new ArrayList<Object>();

        for (FileData fileData : averFolderQueryResponse) {
            GoogleDriveFileModel googleDriveFileModel = new GoogleDriveFileModel(
                    fileData.fileID(), fileData.parentID(),
                    fileData.fileName(), fileData.driveType(),
                    fileData.mimeType(), fileData.createdDateAndTime(), fileData.modifiedDateAndTime(),
                    fileData.thumbnailURL(), fileData.localStorageURL(), fileData.videoURL(),
                    fileData.syncStatus(), fileData.isFavorite(), fileData.linkedUserID(),
                    fileData.imageWidth(), fileData.imageHeight());
            googleDriveModels.add(googleDriveFileModel);
        }
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                mContentList = googleDriveModels;
                if (mContentList != null && mContentList.size() > 0) {
                    mRecyclerSearch.setVisibility(View.VISIBLE);
                    mNoFilesFolders.setVisibility(View.GONE);
                    openAdapter(mContentList);
                } else {
                    mRecyclerSearch.setVisibility(View.GONE);
                    mNoFilesFolders.setVisibility(View.VISIBLE);
                }
                mLoadingDialog.dismiss();
            });
    }

    @Override
    public void showFavoriteData(ArrayList<Object> favoriteCameraModelList) {

    }

    @Override
    public void showOneDriveData(ArrayList<LibraryCameraModel> libraryCameraModelList, ArrayList<Object> averFolderList, boolean isOneDriveDifferentFromLocal, ArrayList<Object> oneDriveFileList) {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                // The raw cast lets the camera list stand in as an Object list; the other
                // arguments are ignored. refresh reuses the adapter made by openAdapter, so an
                // earlier non-empty result must have created mSearchListAdapter.
                mContentList = (ArrayList) libraryCameraModelList;
                mSearchListAdapter.refresh(mContentList);
                mLoadingDialog.dismiss();
            });
    }

    @Override
    public void showAllPreviousFilesFoldersForDialog(ArrayList<Object> previousFilesList, Object moveDriveFile) {

    }



    @Override
    public void showFileForDialogGdrive(ArrayList<Object> averFileList, Object moveCameraModel) {

    }

    @Override
    public void showOneDriveFolderData(ArrayList<Object> oneDriveFiles) {
        Log.d(TAG, "folder data: " + oneDriveFiles);
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                mContentList = oneDriveFiles;
                // Like showOneDriveData, this refreshes the existing adapter and needs an earlier
                // non-empty result to have built it.
                mSearchListAdapter.refresh(oneDriveFiles);
                mLoadingDialog.dismiss();
            });
    }

    @Override
    public void showAllFilesFoldersForDialog(ArrayList<Object> oneDriveFiles, Object rootFolder, String condition, Object recentFavorite) {
        Log.d(TAG, "showAllFilesFoldersForDialog: ");
    }

    @Override
    public void noInternetConnection() {

    }

    @Override
    public void showAllFilesFromLocal(ArrayList<LibraryCameraModel> libraryCameraModelList, ArrayList<Object> averFolderList, ArrayList<Object> average1FolderList) {

    }

    @Override
    public void showRecentData(ArrayList<Object> recentCameraModelList) {

    }

    @Override
    public void showAllNestedFilesFromLocal(ArrayList<Object> localDriveFilesAndFolders) {
        Log.d(TAG, "showAllNestedFilesFromLocal(): " + localDriveFilesAndFolders);

        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                mContentList = localDriveFilesAndFolders;
                // Refreshes the existing adapter with the local folder's contents, so an earlier
                // non-empty result must have created it.
                mSearchListAdapter.refresh(mContentList);
                mLoadingDialog.dismiss();
            });
    }

    @Override
    public void showFolderDataForAllDrives(String driveType, ArrayList<Object> currentPathFiles,
                                           int noOfFolders, int noOfSubFolders, Object currentDriveFile) {

        // Opens the folder behind the given entry according to its model type. A null entry or an
        // entry of another type does nothing, and the drive type, path list and counts are not
        // used.
        if (currentDriveFile != null) {
            // The local branch needs no network and leaves the dialog as it is.
            if (currentDriveFile instanceof LocalDriveFileModel)
                mLibraryPresenter.getLocalDriveFolderContent((LocalDriveFileModel) currentDriveFile, null, false);

            else if (currentDriveFile instanceof OneDriveModel) {
                if (!NetworkHelper.isNetworkAvailable(mContext)) {
                    mLoadingDialog.dismiss();
                    NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    // Passes false for isFilesFoldersForDialog, so the folder opens for this list
                    // rather than a dialog.
                    getOneDriveLoginAndDisplay(((OneDriveModel) currentDriveFile).getId(), false);
                }
            }

            else if (currentDriveFile instanceof GoogleDriveFileModel)
                if (!NetworkHelper.isNetworkAvailable(mContext)) {
                    mLoadingDialog.dismiss();
                    NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    GoogleDriveFileModel googleDriveFileModel = (GoogleDriveFileModel) currentDriveFile;
                    // Unlike the OneDrive branch, the Google Drive request passes true.
                    mLibraryPresenter.showGDriveFolderContent(googleDriveFileModel.getFileID(), true);
                }
        }

    }

    @Override
    public void deleteSuccessResponse(boolean b, String fileID) {

    }

    @Override
    public void onSuccessOfMoveLocalDriveFiles(boolean b, String expectedName) {

    }

    /**
     * Opens a OneDrive folder by id, signing in first when needed. If the application already has
     * a client, the folder opens at once. If getOneDriveClient throws
     * UnsupportedOperationException, a client is created and the callback opens the folder on
     * success or shows an error toast on failure. A null client without an exception does nothing.
     */
    private void getOneDriveLoginAndDisplay(String id, boolean isFilesFoldersForDialog) {
        OneDriveCallback oneDriveConnect =
                new OneDriveCallback<Void>(getActivity()) {
                    @Override
                    public void success(final Void result) {
                        // The dialog is dismissed before the presenter starts loading the folder.
                        mLoadingDialog.dismiss();
                        mLibraryPresenter.openOneDriveSearchFolder(id, isFilesFoldersForDialog);
                    }

                    @Override
                    public void failure(final ClientException error) {
                        // Base failure handling runs before the log, toast and dismissal.
                        super.failure(error);
                        Log.d(TAG, "Auth Failure: " + error);
                        Toast.makeText(mContext, getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                        mLoadingDialog.dismiss();
                    }
                };
        try {
            if (CoreApplication.getsInstance().getOneDriveClient() != null) {

                mLibraryPresenter.openOneDriveSearchFolder(id, isFilesFoldersForDialog);
            }
        } catch (UnsupportedOperationException e) {
            CoreApplication.getsInstance().createOneDriveClient(getActivity(), oneDriveConnect);
        }
    }
}
