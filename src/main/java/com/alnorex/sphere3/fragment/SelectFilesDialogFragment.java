/*
 * Shows the user's default drive (local storage, Google Drive or OneDrive) as a grid inside a
 * dialog, lets the user walk through folders and pick files, and hands the picks to a split-screen
 * callback when Done is tapped. onViewCreated binds the views and builds the adapter, and
 * onActivityCreated then asks the presenter, or the host activity for OneDrive, to load the first
 * listing. Listings come back through sendFileList, which replaces the grid's contents. Opening a
 * folder goes through showFolderDataForAllDrives, which pushes onto two parallel traversal lists,
 * and Back in goPreviousScreen pops them or closes the dialog. The adapter is given this fragment
 * as its callbacks, and selectFile and unSelectFile keep the picked items in mSelectFileList.
 */
package com.alnorex.sphere3.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.activity.CameraScreenActivity;
import com.alnorex.sphere3.adapter.SelectFilesAdapter;
import com.alnorex.sphere3.callback.FolderCallback;
import com.alnorex.sphere3.callback.SelectDialogLoadingCallback;
import com.alnorex.sphere3.callback.SelectFileCallback;
import com.alnorex.sphere3.callback.SpliScreenSelectFilesCallback;
import com.alnorex.sphere3.callback.SplitScreenAdapterCallback;
import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.constant.AppPath;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.presenter.CameraScreenPresenter;
import com.alnorex.sphere3.util.FileUtils;
import com.alnorex.sphere3.util.NetworkAlert;
import com.alnorex.sphere3.util.NetworkHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Acts as the click listener for its own buttons and as the callback target that the adapter and
 * the presenter report back to.
 */
public class SelectFilesDialogFragment extends DialogFragment implements View.OnClickListener, SelectFileCallback, SpliScreenSelectFilesCallback, FolderCallback {
    /**
     * Log tag for every Log call in this class.
     */
    public static final String TAG = SelectFilesDialogFragment.class.getSimpleName();
    private GridView mFilesGridView;
    private ProgressBar mProgressDialog;
    private Button mBackBtn;
    private SelectFilesAdapter mAdapter;
    /**
     * Items the user has ticked, of mixed model types; recreated empty in getReferences and passed
     * as-is to the split-screen callback on Done.
     */
    private ArrayList<Object> mSelectFileList;
    private TextView mNoFolderFilesView;
    /**
     * Receives the final selection; set only by the argument constructor.
     */
    private SplitScreenAdapterCallback mSplitScreenAdapterCallback;
    /**
     * Told to dismiss its own loading indicator as soon as this dialog's views are bound.
     */
    private SelectDialogLoadingCallback mLoadingCallback;
    private static final int REQUEST_PERMISSION = 101;
    private SignInSharedPref mSignInSharedPref = null;
    /**
     * Path or ID of the currently opened folder.
     */
    private String mCurrentFileModel = null;
    /**
     * IDs of the folders traversed in microsoft one drive or google drive.
     */
    private ArrayList<String> mDriveTraversedListForMove = null;
    /**
     * Names of the folders traversed in microsoft one drive or google drive.
     */
    private ArrayList<String> mDriveTraversedListNameForMove = null;
    /**
     * Model to store selected files in split screen.
     */
    public static ArrayList<String> selectedFilesSplitScreen;
    /**
     * stores default drive.
     */
    private String mDefaultDrive;
    /**
     * Title of the currently shown folder.
     */
    private TextView mTitleTxt;
    /**
     * Title of the folder being shown; sendFileList puts it in the title bar, and while it is null
     * or empty on Google Drive the traversal lists get a "root" entry.
     */
    private String mContentTitle;
    /**
     * Loads folder contents for every drive type; a null value marks an instance made through the
     * no-argument constructor.
     */
    private CameraScreenPresenter mCameraScreenPresenter;
    /**
     * Stores all the files from default drive.
     */
    private ArrayList<Object> mAllFilesFromDefaultDriveList;
    /**
     * Stores the parent ID
     */
    private String mParentiD;

    /**
     * Public no-argument constructor that the fragment framework uses when it re-creates the
     * dialog.
     */
    public SelectFilesDialogFragment() {
    }

    /**
     * These fields are set only by this constructor. The no-argument constructor leaves all of
     * them null, so a dialog the system re-creates with it closes itself.
     */
    public SelectFilesDialogFragment(SplitScreenAdapterCallback splitScreenAdapterCallback,
                                     String parentID,
                                     SelectDialogLoadingCallback loadingCallback,
                                     ArrayList<Object> list,
                                     CameraScreenPresenter cameraScreenPresenter) {
        mSplitScreenAdapterCallback = splitScreenAdapterCallback;
        mLoadingCallback = loadingCallback;
        mCameraScreenPresenter = cameraScreenPresenter;
        // A fresh list is filled with the caller's items, so later clear/addAll calls on it do not
        // alter the caller's list; a null or empty list leaves it empty.
        mAllFilesFromDefaultDriveList = new ArrayList<>();
        mParentiD = parentID;
        mSignInSharedPref = SignInSharedPref.instance(getActivity());
        if (list != null && list.size() > 0) {
            Log.d(TAG, "file list = " + list.size());
            mAllFilesFromDefaultDriveList.addAll(list);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_selectfiles_fragment, container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returns before getReferences, so none of the view fields are bound on this path.
        if (mCameraScreenPresenter == null) {
            dismiss();
            return;
        }
        // Sizes the dialog to its content and ignores taps outside it, so it only closes through
        // Cancel, Done or Back.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(false);
        getReferences(view);
        
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same guard as in onViewCreated: without a presenter no load is started.
        if (mCameraScreenPresenter != null)
            getDefaultDriveAllData();
    }

    /**
     * Reads the default drive, falling back to "localLogin" when none is stored. Google Drive and
     * OneDrive first check the network and show an alert when it is down. Any other drive name
     * matches no case and loads nothing.
     */
    private void getDefaultDriveAllData() {
        String driveName = SignInSharedPref.instance(getActivity()).getDefaultDrive();
        if (driveName == null) {
            driveName = "localLogin";
        }
        switch (driveName) {
            case "gmailLogin":
                if (getActivity() != null && !NetworkHelper.isNetworkAvailable(getActivity())) {
                    NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    // Google Drive loads only when a signed-in account is stored and the signed-in
                    // flag is set; otherwise the sign-in flow below runs and nothing is listed.
                    if (getActivity() != null && mSignInSharedPref.getGDriveLibrarySignedIn() != null && mSignInSharedPref.isGDriveSignedIn()) {
                        GsuiteLogin mGSuiteLogin = new GsuiteLogin(getActivity().getApplicationContext());
                        mGSuiteLogin.checkSignedIn(mSignInSharedPref.getGDriveLibrarySignedIn().getEmail());
                        // With no parent ID no listing is requested, and the progress bar stays
                        // visible.
                        if (mParentiD != null) {
                            if (mParentiD.equals("root")) {
                                // Both requests are posted with a 2000 ms delay on a Handler for
                                // the current thread's looper, after checkSignedIn has been
                                // called.
                                new Handler().postDelayed(() -> mCameraScreenPresenter.getAllFilesFolderFromGdrive("root"), 2000);
                            } else {
                                new Handler().postDelayed(() -> {
                                    mCameraScreenPresenter.showGDriveFolderContent(mParentiD, false);
                                    Log.d(TAG, "mParentiD: " + mParentiD);
                                }, 2000);
                            }
                        }
                    } else {
                        // Not signed in: sets up the client and shows the Gmail sign-in option
                        // instead of loading files.
                        GsuiteLogin mGSuiteLogin = new GsuiteLogin(getActivity());
                        mGSuiteLogin.setGsuiteClient();
                        mGSuiteLogin.showSignInOptionWithGmail();
                    }
                }
                break;
            case "localLogin":
                mCameraScreenPresenter.getLocalFilesData();
                break;
            case "microsoftLogin":
                if (getActivity() != null && !NetworkHelper.isNetworkAvailable(getActivity())) {
                    NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    getOneDriveData();
                    Log.d(TAG, "getDefaultDriveAllData for One Drive: ");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the constructor already supplied files, the spinner shown by getReferences is
        // hidden again.
        if (mAllFilesFromDefaultDriveList.size() > 0) {
            mProgressDialog.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views and resets the selection and traversal state every time the view is created.
     * The spinner stays visible until sendFileList reports a result.
     */
    private void getReferences(View view) {
        mSelectFileList = new ArrayList<>();
        mFilesGridView = view.findViewById(R.id.grid_select_file);
        Button mDoneBtn = view.findViewById(R.id.btn_select_done);
        mBackBtn = view.findViewById(R.id.btn_back_from_move);
        mTitleTxt = view.findViewById(R.id.txt_title);
        mNoFolderFilesView = view.findViewById(R.id.txt_no_files_found);
        mNoFolderFilesView.setText(Html.fromHtml(getString(R.string.no_files_folders)));
        TextView mCancelBtn = view.findViewById(R.id.btn_cancel);
        mProgressDialog = view.findViewById(R.id.progress_load_data);
        mCancelBtn.setOnClickListener(this);
        mDoneBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        // The first adapter is backed by mAllFilesFromDefaultDriveList, and this fragment is
        // passed as both of its callback arguments.
        mAdapter = new SelectFilesAdapter(getContext(), mAllFilesFromDefaultDriveList, this, this);
        mFilesGridView.setAdapter(mAdapter);
        mLoadingCallback.dismissLoading();
        mProgressDialog.setVisibility(View.VISIBLE);
        mDriveTraversedListForMove = new ArrayList<>();
        mDriveTraversedListNameForMove = new ArrayList<>();
        // Static, so every instance shares it, and each new view replaces it with an empty list.
        selectedFilesSplitScreen = new ArrayList<>();
        // Until a listing arrives, the title bar shows the raw parent ID.
        mTitleTxt.setText(mParentiD);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_back_from_move) {

            goPreviousScreen();

        } else if (id == R.id.btn_cancel) {
            // Cancel swaps in an adapter with no data, which empties the grid, and closes without
            // delivering the selection.
            mAdapter = new SelectFilesAdapter(getContext(), null, this, this);
            mFilesGridView.setAdapter(mAdapter);
            getDialog().dismiss();

        } else if (id == R.id.btn_select_done) {
            // Done hands over the selection list object itself, not a copy, before emptying the
            // grid and closing.
            mSplitScreenAdapterCallback.setSelectList(mSelectFileList);
            mAdapter = new SelectFilesAdapter(getContext(), null, this, this);
            mFilesGridView.setAdapter(mAdapter);
            getDialog().dismiss();
        }
    }

    /**
     * Handles Back by moving up one folder in the default drive, or closing the dialog when
     * already at the top.
     */
    private void goPreviousScreen() {
        mDefaultDrive = SignInSharedPref.instance(getActivity()).getDefaultDrive();
        if (mDefaultDrive == null) {
            mDefaultDrive = "localLogin";
        }
        Log.d(TAG, "Default Drive: " + mDefaultDrive);
        switch (mDefaultDrive) {
            case "gmailLogin":
                if (getActivity() != null && !NetworkHelper.isNetworkAvailable(getActivity())) {
                    NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    mProgressDialog.setVisibility(View.VISIBLE);
                    mFilesGridView.setVisibility(View.INVISIBLE);
                    // Worked example for Google Drive: after the first root listing the lists are
                    // ["root"] and ["root"], and opening folder A gives ["root", idA] and ["root",
                    // "A"]. Back pops to ["root"] and ["root"], sets the title to "root" and shows
                    // the "root" folder. A second Back sees "root" on top and closes.
                    if (mDriveTraversedListForMove != null && mDriveTraversedListForMove.size() > 0 &&
                            !mDriveTraversedListForMove.get(mDriveTraversedListForMove.size() - 1).equals("root") &&
                            mDriveTraversedListNameForMove.size() > 0) {

                        if (mDriveTraversedListForMove.size() > 0) {
                            mDriveTraversedListForMove.remove(mDriveTraversedListForMove.size() - 1);
                            if (mDriveTraversedListForMove.size() > 0) {
                                mCurrentFileModel = mDriveTraversedListForMove.get(mDriveTraversedListForMove.size() - 1);
                            } else {
                                mCurrentFileModel = "root";
                            }
                            if (mDriveTraversedListNameForMove.size() > 0) {
                                mDriveTraversedListNameForMove.remove(mDriveTraversedListNameForMove.size() - 1);
                            }
                            if (mDriveTraversedListNameForMove.size() > 0) {
                                mContentTitle = mDriveTraversedListNameForMove.get(mDriveTraversedListNameForMove.size() - 1);
                            } else {
                                mContentTitle = "root";
                                mCameraScreenPresenter.getAllFilesFolderFromGdrive("root");
                            }

                            mCameraScreenPresenter.showGDriveFolderContent(mCurrentFileModel, true);
                        } else {
                            mCameraScreenPresenter.getAllFilesFolderFromGdrive("root");
                        }

                    } else {
                        // The traversal list is null only if getReferences never ran, and
                        // requireNonNull then throws a NullPointerException instead of clearing.
                        Objects.requireNonNull(mDriveTraversedListForMove).clear();
                        mDriveTraversedListNameForMove.clear();

                        getDialog().dismiss();
                    }
                }
                break;
            case "localLogin":
                // Local paths are trimmed by one segment, for example "/sdcard/DCIM/Trip" becomes
                // "/sdcard/DCIM". Reaching the default media folder, or having no folder open,
                // closes the dialog.
                if (mCurrentFileModel != null && !mCurrentFileModel.equals(AppPath.defaultMediaFolder().getAbsolutePath())) {
                    mCurrentFileModel = mCurrentFileModel.substring(0, mCurrentFileModel.lastIndexOf("/"));
                    mContentTitle = FileUtils.getFileName(mCurrentFileModel);
                    mCameraScreenPresenter.getLocalDriveFolderContent(mCurrentFileModel);
                } else {
                    mCurrentFileModel = null;
                    getDialog().dismiss();
                }
                break;
            case "microsoftLogin":
                if (getActivity() != null && !NetworkHelper.isNetworkAvailable(getActivity())) {
                    NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    // Same stack handling as Google Drive, but every reload goes through
                    // getOneDriveData, which always asks for AppConstant.ROOT, so the popped ID is
                    // not passed to the presenter.
                    if (mDriveTraversedListForMove != null && mDriveTraversedListForMove.size() > 0 && !mDriveTraversedListForMove.get(mDriveTraversedListForMove.size() - 1).equals("root") && mDriveTraversedListNameForMove.size() > 0) {
                        if (mDriveTraversedListForMove.size() > 0) {
                            mDriveTraversedListForMove.remove(mDriveTraversedListForMove.size() - 1);
                            if (mDriveTraversedListForMove.size() > 0) {
                                mCurrentFileModel = mDriveTraversedListForMove.get(mDriveTraversedListForMove.size() - 1);
                            } else {
                                mCurrentFileModel = "root";
                            }
                            if (mDriveTraversedListNameForMove.size() > 0) {
                                mDriveTraversedListNameForMove.remove(mDriveTraversedListNameForMove.size() - 1);
                            }
                            if (mDriveTraversedListNameForMove.size() > 0) {
                                mContentTitle = mDriveTraversedListNameForMove.get(mDriveTraversedListNameForMove.size() - 1);
                            } else {
                                mContentTitle = "root";
                                getOneDriveData();
                            }
                            getOneDriveData();
                        } else {
                            getOneDriveData();
                        }
                    } else {
                        mDriveTraversedListForMove.clear();
                        mDriveTraversedListNameForMove.clear();

                        getDialog().dismiss();
                    }
                }
                break;
            default:

                mAllFilesFromDefaultDriveList = null;
                mAdapter.notifyDataSetChanged();

                break;
        }
    }

    /**
     * Casts the host to CameraScreenActivity. It throws a NullPointerException when the fragment
     * is detached, and a ClassCastException under any other host activity.
     */
    private void getOneDriveData() {
        ((CameraScreenActivity) Objects.requireNonNull(getActivity())).getOneDriveSignInForFiles(AppConstant.ROOT);
    }

    /**
     * Adds an item only once: local files are compared by equals through contains, Google files by
     * file ID, and OneDrive items by name. The loops cast every existing entry to the incoming
     * item's type, so the list must hold a single model type.
     */
    @Override
    public void selectFile(Object o) {
        if (o instanceof LocalDriveFileModel) {
            if (!mSelectFileList.contains(o)) {
                mSelectFileList.add(o);
            }
        } else if (o instanceof GoogleDriveFileModel) {
            boolean flag = false;
            for (Object object : mSelectFileList) {
                if (((GoogleDriveFileModel) object).getFileID().equals(((GoogleDriveFileModel) o).getFileID())) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                mSelectFileList.add(o);
            }

        } else if (o instanceof OneDriveModel) {
            boolean flag = false;
            for (Object object : mSelectFileList) {
                if ((((OneDriveModel) object).getName().equals(((OneDriveModel) o).getName()))) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                mSelectFileList.add(o);
            }

        }
    }

    /**
     * Checks for a match the same way selectFile does (equals, file ID or name), but the removal
     * itself uses remove(o), which matches by equals.
     */
    @Override
    public void unSelectFile(Object o) {
        if (o instanceof LocalDriveFileModel) {
            if (mSelectFileList.contains(o)) {

                mSelectFileList.remove(o);
            }
        } else if (o instanceof GoogleDriveFileModel) {
            boolean flag = false;
            for (Object object : mSelectFileList) {
                if ((((GoogleDriveFileModel) object).getFileID().equals(((GoogleDriveFileModel) o).getFileID()))) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                mSelectFileList.remove(o);
            }

        } else if (o instanceof OneDriveModel) {
            boolean flag = false;
            for (Object object : mSelectFileList) {
                if ((((OneDriveModel) object).getName().equals(((OneDriveModel) o).getName()))) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                mSelectFileList.remove(o);
            }

        }
    }

    /**
     * @param list Contents of the folder.
     */
    @Override
    public void sendFileList(ArrayList<Object> list, Object parentId, String mainDriveTypeModels) {
        // Nothing happens once the fragment is detached. Otherwise the work is posted to the UI
        // thread, so callers on any thread can deliver results.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // "DCIM" is the fallback title and is replaced whenever a folder title is known.
                mTitleTxt.setText("DCIM");
                if (mContentTitle != null && !mContentTitle.isEmpty()) {
                    mTitleTxt.setText(mContentTitle);
                } else if (mSignInSharedPref.getDefaultDrive() != null && mSignInSharedPref.getDefaultDrive().equals("gmailLogin")) {
                    // Each call that finds no title while Google Drive is the default appends one
                    // more "root" pair, which is the bottom of the stack goPreviousScreen stops
                    // at.
                    mDriveTraversedListForMove.add("root");
                    mDriveTraversedListNameForMove.add("root");
                }
                if (list != null && list.size() > 0) {
                    // The backing list is refilled, but the new adapter below is built over the
                    // list passed in.
                    mAllFilesFromDefaultDriveList.clear();
                    mAllFilesFromDefaultDriveList.addAll(list);
                    mFilesGridView.setVisibility(View.VISIBLE);
                    mNoFolderFilesView.setVisibility(View.GONE);
                    mAdapter = new SelectFilesAdapter(getContext(), list, this, this);
                    mFilesGridView.setAdapter(mAdapter);
                    mProgressDialog.setVisibility(View.GONE);
                } else {
                    // An empty or null listing hides the grid and shows the "no files or folders"
                    // message instead.
                    mFilesGridView.setVisibility(View.INVISIBLE);
                    mNoFolderFilesView.setVisibility(View.VISIBLE);
                    mProgressDialog.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Opens the selected folder of the local drive, OneDrive or Google Drive.
     */
    @Override
    public void showFolderDataForAllDrives(String contentTitle, ArrayList<Object> allFils, int position, int spanCount, Object selectedObject) {
        // Ignored when detached or when no item was tapped. Local folders are tracked by path in
        // mCurrentFileModel, while cloud folders are pushed onto the traversal lists for Back.
        if (getActivity() != null && selectedObject != null) {
            if (selectedObject instanceof LocalDriveFileModel) {
                mTitleTxt.setText(contentTitle);
                LocalDriveFileModel localDriveFileModel = (LocalDriveFileModel) selectedObject;
                // The title comes from the path's file name, and the path itself becomes the
                // folder that Back trims from.
                mContentTitle = FileUtils.getFileName(localDriveFileModel.getmFileId());
                mCurrentFileModel = localDriveFileModel.getmFileId();
                mCameraScreenPresenter.getLocalDriveFolderContent(localDriveFileModel.getmFileId());

            } else if (selectedObject instanceof OneDriveModel) {
                OneDriveModel oneDriveModel = (OneDriveModel) selectedObject;
                if (!NetworkHelper.isNetworkAvailable(getActivity())) {
                    mProgressDialog.setVisibility(View.GONE);
                    NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    mContentTitle = contentTitle;
                    if (mDriveTraversedListForMove != null && mDriveTraversedListNameForMove != null) {
                        // OneDrive pushes the tapped item's parent ID rather than its own ID,
                        // paired with the tapped folder's title.
                        mDriveTraversedListForMove.add(oneDriveModel.getParentId());
                        mDriveTraversedListNameForMove.add(contentTitle);
                    }
                    mCameraScreenPresenter.getOneDriveFiles(oneDriveModel.getId());
                }
            } else if (selectedObject instanceof GoogleDriveFileModel) {
                GoogleDriveFileModel googleDriveFileModel = (GoogleDriveFileModel) selectedObject;
                if (!NetworkHelper.isNetworkAvailable(getActivity())) {
                    mProgressDialog.setVisibility(View.GONE);
                    NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    mContentTitle = contentTitle;
                    mFilesGridView.setVisibility(View.INVISIBLE);
                    mProgressDialog.setVisibility(View.VISIBLE);
                    if (mDriveTraversedListForMove != null && mDriveTraversedListNameForMove != null) {
                        // Google Drive pushes the opened folder's own ID, so after a pop the new
                        // top entry is the folder to show again.
                        mDriveTraversedListForMove.add(googleDriveFileModel.getFileID());
                        mDriveTraversedListNameForMove.add(contentTitle);

                    }
                    mCameraScreenPresenter.showGDriveFolderContent(googleDriveFileModel.getFileID(), true);
                }
            }
        }
    }

    /**
     * Exposes this instance typed as SpliScreenSelectFilesCallback, so other code can deliver
     * folder listings to it.
     */
    public SpliScreenSelectFilesCallback getSelectedFilesCallback() {
        return SelectFilesDialogFragment.this;
    }
}
