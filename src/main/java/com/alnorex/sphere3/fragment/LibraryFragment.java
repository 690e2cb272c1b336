/*
 * Runs the library screen, which lists media from local storage, Google Drive or OneDrive. The
 * screen has two modes: a main list of grouped rows (quick access, folders, files), and a detail
 * grid or list for one row, folder, favourites or recents. Taps arrive in onClick and the adapter
 * callbacks, which call LibraryPresenter or the OneDrive client, and the LibraryPageMVX.View
 * methods here take the lists handed back, store them in mCameraList or mContentList and rebuild
 * the adapters. Folder browsing keeps one pair of parallel id/name stacks, and the move dialog
 * keeps a second pair. Uploads of selected local files report progress to a main-thread Handler
 * that drives a counter dialog, and setData must run before onCreate.
 */
package com.alnorex.sphere3.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.activity.DashboardActivity;
import com.alnorex.sphere3.activity.ImageFullViewActivity;
import com.alnorex.sphere3.adapter.LibraryHorizontalAdapter;
import com.alnorex.sphere3.adapter.LibraryListviewAdapter;
import com.alnorex.sphere3.adapter.LibraryVerticalAdapter;
import com.alnorex.sphere3.callback.DialogFolderCallback;
import com.alnorex.sphere3.callback.FolderCallback;
import com.alnorex.sphere3.callback.GDriveUploadCallback;
import com.alnorex.sphere3.callback.LibraryAdatperListener;
import com.alnorex.sphere3.callback.OneDriveCallback;
import com.alnorex.sphere3.callback.SelectFilesCallback;
import com.alnorex.sphere3.camera.constant.CameraConstant;
import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.constant.AppPath;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.core.fragment.CoreBaseFragment;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.file.dao.FileDataDao;
import com.alnorex.sphere3.db.file.entity.FileData;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.http.GDriveUpload;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LibraryCameraModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.alnorex.sphere3.mvx.LibraryPageMVX;
import com.alnorex.sphere3.pref.LibrarySharedPref;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.presenter.LibraryPresenter;
import com.alnorex.sphere3.util.FileUtils;
import com.alnorex.sphere3.util.NetworkAlert;
import com.alnorex.sphere3.util.NetworkHelper;
import com.alnorex.sphere3.util.ShowDeleteFileAlertDialog;
import com.alnorex.sphere3.widget.CustomParentRecyclerView;
import com.alnorex.sphere3.youtubeupload.YouTubeMainActivity;
import com.alnorex.sphere3.youtubeupload.callback.YouTubeFileUploadCallback;
import com.alnorex.sphere3.youtubeupload.callback.YouTubeMainActivityListener;
import com.alnorex.sphere3.youtubeupload.service.YouTubeUploadService;
import com.onedrive.sdk.authentication.AccountType;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.ChunkedUploadSessionDescriptor;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.options.Option;
import com.onedrive.sdk.options.QueryOption;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

public class LibraryFragment extends CoreBaseFragment implements LibraryPageMVX.View, FolderCallback,
        View.OnClickListener, DialogFolderCallback, ActionMode.Callback, LibraryAdatperListener,
        YouTubeMainActivityListener, DashboardActivity.Listener {

    /**
     * Set only by setData; when it is null the fragment was recreated without it, and onCreate,
     * onCreateView and onActivityCreated do nothing. It is cast to Activity, AppCompatActivity,
     * FragmentActivity and DashboardActivity throughout, so it has to be the hosting activity.
     */
    private Context mContext;
    /**
     * Request code that onRequestPermissionsResult matches before reloading local files once
     * access is granted.
     */
    private static final int REQUEST_PERMISSION = 100;
    /**
     * Items of the detail view (favourites, recents, a folder or a whole row); sortList reorders
     * it in place, addDataForListView replaces it, and null means there is nothing to show.
     */
    private List<Object> mContentList;
    public static final String TAG = LibraryFragment.class.getSimpleName();
    /**
     * Title of the detail view; for local folders prepareDataForBackButton stores a full path
     * here, which is why shown titles pass through FileUtils.getFileName.
     */
    private String mContentTitle;
    /**
     * Title handed to the move dialog with each listing; it holds AppConstant.ROOT while the
     * dialog shows the top of a local or OneDrive tree.
     */
    private String mContentTitleForMove;
    /**
     * Titles of the action-mode items, filled in onCreateActionMode; onActionItemClicked tells the
     * items apart only by comparing titles with these.
     */
    private String mDeleteString, mUploadString;
    private String mCancelString;

    // My Drive
    private LibraryVerticalAdapter mAdapter;

    private LibraryHorizontalAdapter mHorizontalAdapter;
    private LibraryPresenter mLibraryPresenter;
    private CustomParentRecyclerView mRecyclerView, mRecyclerViewHorizontal;
    private FileDataDao mFileDataDao;
    /**
     * OneDrive item to fetch next: ROOT at first, then the id of the DCIM folder found or created
     * by the OneDrive callbacks, and in uploadToOneDrive the stored folder id.
     */
    private String mItemId = AppConstant.ROOT;


    // One Drive
    private static final String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS = "children(expand=thumbnails),thumbnails";
    /**
     * Expansion used for every other OneDrive account type, without nested thumbnail expansion of
     * the children.
     */
    private static final String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED = "children,thumbnails";
    /**
     * Last item returned to a OneDrive item callback; addFileData and addFolderData read the first
     * medium thumbnail size from it.
     */
    private Item mItem;

    /**
     * Files gathered by getItemCallback for the folder being listed; getOneDriveSwitchData makes
     * fresh lists before each folder fetch.
     */
    private ArrayList<Object> mOneDriveFileModels;
    private ArrayList<Object> oneDriveFolderModels;

    /**
     * One shared progress dialog, created by showLoadingDialog in onCreateView; dozens of paths
     * show and dismiss it, so it must exist before any of them run.
     */
    private ProgressDialog mLoadingDialog;

    private ConstraintLayout mRecentFavlayout;
    private LinearLayout mLayoutTypeTitle;
    private TextView mTxtTypeTitle, mTxtFavDesc;
    /**
     * Empty-state text, shown whenever a listing comes back null or empty and hidden whenever a
     * list is drawn.
     */
    private TextView noFolderFiles;
    /**
     * Radio buttons inside the drive popup, assigned by getDriveFilterView;
     * setDefaultStatusForDropDown and the load callbacks check them, so the popup must be inflated
     * first.
     */
    private RadioButton mRadioMyDrive, mRadioGDrive, mRadioOneDrive;

    private ImageView mGridToList, mBtnDisplaySortList;
    private ImageView mBtnRefresh;
    /**
     * This title view belongs to the activity toolbar, not to the fragment layout, so it outlives
     * the fragment's view.
     */
    private TextView screentitle;
    private Button mScreenBack;
    private RelativeLayout topToolbarLayout;
    /**
     * True while a detail view (favourites, recents, a row or a folder) replaces the grouped list,
     * false on the main list; showMainView sets it false and the detail openers set it true.
     */
    private boolean mIsMainViewVisible;
    /**
     * Content type of the row opened in detail; openFileFolderView uses it to pick the folder list
     * or the file list.
     */
    private int mContentType;

    /**
     * Static, so every instance shares it; set while recents are shown, so back, delete and move
     * paths reload recents instead of a folder.
     */
    private static boolean IS_RECENT_CLICKED = false;
    /**
     * Set when a whole row was opened rather than a single folder, so back, delete and move return
     * to that full list before the main view.
     */
    private static boolean IS_SHOW_ALL_CLICKED = false;
    /**
     * Set while favourites are shown; it is also passed to the presenter on Google Drive moves,
     * deletes and renames.
     */
    private static boolean IS_FAVORITE_CLICKED = false;

    /**
     * Assigned in onCreate and read by getReference and onActivityCreated; it stays null when
     * onCreate returned early.
     */
    private SignInSharedPref mSignInSharedPref = null;

    /**
     * Credentials read in getReference and again when Upload or Delete is picked, then passed to
     * the Google Drive listing calls.
     */
    private UserCredentials mUserCredentials;
    /**
     * Drive chooser popup built once by inflateDriveDropDown; its rows and radio buttons route
     * back into onClick.
     */
    private PopupWindow mDrivePopupWindow;
    /**
     * Sort popup, built anew on every tap of the sort button; its radio listener dismisses it
     * after saving the choice.
     */
    private PopupWindow mSortPopupWindow;
    /**
     * Its text names the current drive, and many switches compare that text with the literals My
     * Drive, Google Drive and One Drive, so the string resources set through setDriveText must
     * read exactly that for those branches to run.
     */
    private Button mDriveFilter;

    private TextView myDriveTitle;
    private TextView gDriveTitle;
    private TextView oneDriveTitle;
    /**
     * Upload progress dialog, created in onCreateView and given its layout and cancel button in
     * getReference; the handler shows it and updates mUploadFilecount.
     */
    private Dialog uploadDialog;
    /**
     * Paths of the current upload; onActionItemClicked points it at the selection and the cancel
     * button clears it.
     */
    private ArrayList<String> filePathList;
    /**
     * Set by the cancel button and the Cancel action item; both upload loops check it before each
     * file and stop when it is true.
     */
    private boolean isUploadCanceled = false;
    /**
     * True while the vertical list layout is active, so the layout button knows which layout to
     * switch to.
     */
    private boolean isListLayout = false;
    /**
     * Elapsed-realtime time of the last accepted back press; the Recent and Favourite buttons
     * compare with it but never update it, so they ignore taps within one second of a back press.
     */
    private long lastClickTime = 0;
    /**
     * Google Drive upload task that is running, kept so the cancel button can cancel it.
     */
    private GDriveUpload gDriveUpload;
    /**
     * Counter text inside uploadDialog, for example 2/5.
     */
    private TextView mUploadFilecount;

    // Selection view components
    private SelectFilesCallback mSelectFilesCallback;

    /**
     * Rows of the main grouped list, each a LibraryCameraModel holding its own items;
     * setVerticalAdapter draws them.
     */
    private ArrayList<LibraryCameraModel> mCameraList;
    /**
     * True while action mode is on; onViewClick then toggles a file's selection instead of opening
     * it.
     */
    private boolean mIsMultipleSelect = false;
    /**
     * All files of the current drive; the Recent button passes it to the presenter as the pool to
     * pick recents from.
     */
    private ArrayList<Object> mDriveFileModels;
    /**
     * Paths selected in action mode; mSelectedFileMap maps the same paths to their models, and
     * onViewClick and the action-mode callbacks change both together.
     */
    private ArrayList<String> mSelectedFileList;
    private Map<String, LocalDriveFileModel> mSelectedFileMap;
    /**
     * Action mode in progress, or null; onDestroyActionMode clears it before calling finish so it
     * is not finished twice.
     */
    private ActionMode mActionMode;
    private ActionMode.Callback mActionModeCallback;
    /**
     * Where back goes from a detail folder: the parent path for My Drive, the folder id to reopen
     * for Google Drive and OneDrive, or null at the top.
     */
    private String mCurrentFileModel = null;
    /**
     * Browse stack of folder ids whose last element is the top, with display names at the same
     * indices in mDriveTraversedListName; Google Drive pushes the opened folder's parent id,
     * OneDrive the opened folder's own id.
     */
    private ArrayList<String> mDriveTraversedList = null;
    private ArrayList<String> mDriveTraversedListName = null;

    // Move
    private String mCurrentFileForMove = null;
    /**
     * Id stack of the move dialog, kept apart from the browse stacks so moving does not disturb
     * the screen behind; names sit at the same indices in the next list, and a null target empties
     * both.
     */
    private ArrayList<String> mDriveTraversedListForMove = null;
    private ArrayList<String> mDriveTraversedListNameForMove = null;
    /**
     * Receives a video Uri when a YouTube upload must wait for sign-in first.
     */
    private YouTubeFileUploadCallback mYouTubeUriCallback;

    /**
     * Bound to the main looper so upload callbacks running on other threads can update the dialog
     * through it; obj holds the status "success" or "failure", arg1 the files done and arg2 the
     * total.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String upload = (String) msg.obj;
            int uploadCount = msg.arg1;
            int totalFileCount = msg.arg2;
            // arg1 of 0 is the start message and shows the first file of the total: with 3 files
            // it displays " 1/3".
            if (uploadCount == 0) {
                mUploadFilecount.setText(" 1/" + totalFileCount);
                uploadDialog.show();
            } else {
                // Later messages count only while the fragment is attached and the status is one
                // of the two known values.
                if (isAdded() && (upload.equals("success") || upload.equals("failure"))) {
                    mUploadFilecount.setText(uploadCount + "/" + totalFileCount);
                    uploadDialog.show();
                    // Last file: the message (success, 3, 3) shows 3/3, then after 1000 ms a toast
                    // appears, the dialog closes and the current drive reloads.
                    if (uploadCount == totalFileCount) {
                        mUploadFilecount.setText(uploadCount + "/" + totalFileCount);
                        uploadDialog.show();
                        Runnable runnable = () -> {
                            showToast(getString(R.string.files_uploaded));
                            uploadDialog.dismiss();
                            refreshDriveData();
                        };
                        handler.postDelayed(runnable, 1000);
                        handler.removeCallbacks(null);
                        Log.d("Handler killed ", "" + uploadCount);
                    }
                }
            }
        }
    };

    /**
     * Must be called before the fragment is created, since onCreate, onCreateView and
     * onActivityCreated read mContext and do nothing when it is null. contentList, contentTitle
     * and contentType preset the detail view, and youTubeCallback receives a video Uri when
     * YouTube sign-in is needed first.
     */
    public void setData(Context context, boolean isMainViewVisible, String contentTitle,
                        List<Object> contentList, int contentType, YouTubeFileUploadCallback youTubeCallback) {
        mContext = context;
        mIsMainViewVisible = isMainViewVisible;
        mContentList = contentList;
        mContentTitle = contentTitle;
        mContentType = contentType;
        mYouTubeUriCallback = youTubeCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system without setData: the dashboard starts again on its camera
        // list, so this fragment builds nothing.
        if (mContext == null) {
            return;
        }
        // Registers this fragment for YouTube activity events; onDestroy clears the registration
        // so the static reference does not outlive the fragment.
        YouTubeMainActivity.setYouTubeActivityListener(this);
        mSignInSharedPref = SignInSharedPref.instance(mContext);
        // File metadata access used for favourite, quick-access and move bookkeeping on local
        // files.
        mFileDataDao = AVerDatabase.instance(mContext).fileDataDao();
        // Starts empty; onActionItemClicked later points it at the selection.
        filePathList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContext == null) {
            return null;
        }
        // The loading dialog is shown right away and stays up until a listing arrives or an error
        // path closes it.
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        showLoadingDialog();
        // uploadDialog is created before getReference, because getReference attaches the upload
        // layout and cancel button to it.
        if (getActivity() != null)
            uploadDialog = new Dialog(getActivity());
        // Empty row list for the first adapter; the drive listings replace it.
        mCameraList = new ArrayList<>();
        getReference(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the progress and upload dialogs so they do not stay on screen without the view.
        dismissDialog();
        Log.d(TAG, "onDestroyView() called");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both static YouTube callbacks so those classes stop calling into a destroyed
        // fragment.
        YouTubeMainActivity.setYouTubeActivityListener(null);
        YouTubeUploadService.setYouTubeCallback(null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order here: select button, pending upload resume, offer to delete uploaded files,
        // default-drive marker in the popup, then the first load.
        super.onActivityCreated(savedInstanceState);
        if (mContext == null) {
            return;
        }
        if (mContext instanceof Activity) {
            // The activity's select button appears only for the local drive, either recorded as
            // the current library drive or named by the filter text, because multi-select works
            // only on local files.
            if (CoreApplication.getsCurrentLibraryDrive() != null && CoreApplication.getsCurrentLibraryDrive().equals("localLogin")||mDriveFilter.getText().toString().equals("My Drive"))
                ((Activity) mContext).findViewById(R.id.btn_select).setVisibility(View.VISIBLE);
        }
        // A pending upload drive means a Google sign-in was started from the upload dialog; the
        // upload resumes once, the marker is cleared so it does not repeat, and the local list
        // reloads if access is already granted.
        if (mSignInSharedPref.getUploadSignInDrive() != null) {
            getFileToUploadOnGDrive();
            mSignInSharedPref.setUploadSignInDrive(null);
            if (requestPermission())
                mLibraryPresenter.getLocalFileDetails();
        }
        // Ask whether files that were already uploaded should be deleted
        ArrayList<String> filePathsToDelete = CoreApplication.getsInstance().getFilepathForDeletion();
        // Paths the application queued after earlier uploads; the user is asked whether to remove
        // them locally.
        if (filePathsToDelete.size() > 0) {
            ShowDeleteFileAlertDialog.showAlertToDeleteUploadedFiles(mContext, filePathsToDelete);
        }
        setDefaultStatusForDropDown();
        showFilesFromDefaultDrive();
    }

    private void setDefaultStatusForDropDown() {
        // Marks the default drive in the popup: its radio is checked and only its default label is
        // visible, a null default counts as local, and unknown values change nothing.
        String defaultDrive = SignInSharedPref.instance(mContext).getDefaultDrive();
        if (defaultDrive == null) {
            defaultDrive = "localLogin";
        }
        switch (defaultDrive) {
            case "localLogin":
                mRadioMyDrive.setChecked(true);
                myDriveTitle.setVisibility(View.VISIBLE);
                oneDriveTitle.setVisibility(View.INVISIBLE);
                gDriveTitle.setVisibility(View.INVISIBLE);
                break;
            case "gmailLogin":
                mRadioGDrive.setChecked(true);
                myDriveTitle.setVisibility(View.INVISIBLE);
                oneDriveTitle.setVisibility(View.INVISIBLE);
                gDriveTitle.setVisibility(View.VISIBLE);
                break;
            case "microsoftLogin":
                mRadioOneDrive.setChecked(true);
                myDriveTitle.setVisibility(View.INVISIBLE);
                oneDriveTitle.setVisibility(View.VISIBLE);
                gDriveTitle.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void showMainView() {
        // Leaving detail mode first makes changeRecyclerviewOrientation, called from
        // showMainViewVisibility, take its main-list branch and rebuild the vertical adapter.
        mIsMainViewVisible = false;
        IS_FAVORITE_CLICKED = false;
        IS_RECENT_CLICKED = false;
        showMainViewVisibility();
        mContentTitle = getString(R.string.library);
        screentitle.setText(mContentTitle);
        mTxtTypeTitle.setText(mContentTitle);
        mTxtTypeTitle.setMaxEms(30);
        // Reloads the current drive so the grouped rows reflect changes made in the detail view.
        refreshDriveData();
    }

    private void showFilesFromDefaultDrive() {
        // Restores the main-view toolbar, then loads the default drive; a null default counts as
        // local.
        mDriveFilter.setVisibility(View.VISIBLE);
        mBtnRefresh.setVisibility(View.VISIBLE);
        mRecentFavlayout.setVisibility(View.VISIBLE);
        mBtnRefresh.setVisibility(View.VISIBLE);
        mScreenBack.setVisibility(View.GONE);
        mLayoutTypeTitle.setVisibility(View.GONE);
        mTxtFavDesc.setVisibility(View.GONE);
        // requireNonNull throws when the fragment is no longer attached to an activity.
        screentitle.setText(Objects.requireNonNull(getActivity()).getString(R.string.library));
        String defaultDrive = SignInSharedPref.instance(mContext).getDefaultDrive();
        if (defaultDrive == null) {
            defaultDrive = "localLogin";
        }

        // A current library drive of gmailLogin with stored Google credentials wins over the
        // stored default. The screen reopens on Google Drive even when the default is another drive.
        if (CoreApplication.getsCurrentLibraryDrive() != null && CoreApplication.getsCurrentLibraryDrive().equals("gmailLogin")
                && mSignInSharedPref.getGDriveLibrarySignedIn() != null) {
            // Google Drive: the select button is hidden because selection works only on local
            // files, and without network only an alert is shown.
            CoreApplication.setCurrentLibraryDrive("gmailLogin");
            ((Activity) mContext).findViewById(R.id.btn_select).setVisibility(View.INVISIBLE);
            mRadioGDrive.setChecked(true);
            if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                mLoadingDialog.dismiss();
                com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
            } else {
                GsuiteLogin gsuiteLogin = new GsuiteLogin(mContext.getApplicationContext());
                gsuiteLogin.checkSignedIn(mSignInSharedPref.getGDriveLibrarySignedIn().getEmail());
                // The sign-in check runs first, and the listing is posted 3000 ms later on a fixed
                // delay rather than chained to the check.
                new Handler().postDelayed(this::displayGDriveData,
                        3000);
            }
        } else {
            switch (defaultDrive) {
                case "localLogin":
                    ((Activity) mContext).findViewById(R.id.btn_select).setVisibility(View.VISIBLE);
                    // Local files load now only when requestPermission reports access; otherwise
                    // onRequestPermissionsResult loads them after the user answers.
                    if (requestPermission())
                        mLibraryPresenter.getLocalFileDetails();
                    break;
                case "gmailLogin":
                    ((Activity) mContext).findViewById(R.id.btn_select).setVisibility(View.INVISIBLE);
                    if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                        mLoadingDialog.dismiss();
                        com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                        return;
                    }
                    // No stored Google account or not signed in: the activity offers Google
                    // sign-in, tagged with this fragment's name.
                    if (mSignInSharedPref.getGDriveLibrarySignedIn() == null || !mSignInSharedPref.isGDriveSignedIn()) {
                        ((DashboardActivity) getActivity())
                                .showSignUpWithGmailOption("LibraryFragment");
                    } else {
                        if (!mLoadingDialog.isShowing())
                            mLoadingDialog.show();
                        // Folder creation in Google Drive runs on its own thread while the sign-in
                        // check and the delayed listing run on the main thread.
                        Thread thread = new Thread(() -> mLibraryPresenter.createAverFolderInGDrive(null));
                        thread.start();
                        GsuiteLogin gsuiteLogin = new GsuiteLogin(mContext.getApplicationContext());
                        gsuiteLogin.checkSignedIn(mSignInSharedPref.getGDriveLibrarySignedIn().getEmail());
                        new Handler().postDelayed(this::displayGDriveData, 3000);
                    }
                    break;
                case "microsoftLogin":
                    ((Activity) mContext).findViewById(R.id.btn_select).setVisibility(View.INVISIBLE);
                    if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                        mLoadingDialog.dismiss();
                        com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                    } else {
                        if (!com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(mContext)) {
                            mLoadingDialog.dismiss();
                            mDrivePopupWindow.dismiss();
                            com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                        } else {
                            // OneDrive starts from ROOT after 1000 ms; getOneDriveLoginAndDisplay
                            // signs in first when no client exists yet.
                            new Handler().postDelayed(() -> getOneDriveLoginAndDisplay(AppConstant.ROOT, false), 1000);
                        }
                    }
                    break;
            }
        }
    }

    private void dismissDialog() {
        // Both checks are null-safe because the dialogs exist only after onCreateView and
        // getReference have run.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }

    private void showLoadingDialog() {
        if (mContext != null) {
            mLoadingDialog = new ProgressDialog(mContext);
            mLoadingDialog.setMessage(mContext.getString(R.string.loading));
            // Not cancelable by the user, so only the code paths that call dismiss close it.
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.show();
        }
    }

    private void displayGDriveData() {
        // Checked again because this runs 3000 ms after it was scheduled, and the network may have
        // gone in between.
        if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
            mLoadingDialog.dismiss();
            com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
        } else {
            // Asks for every Google Drive file and folder with the stored credentials; the result
            // arrives through showAllFilesFolderFromGdrive.
            mLibraryPresenter.getAllFilesFolderFromGdrive(mUserCredentials, true, false);
        }
    }

    /**
     * Get references of the fragment views and of the views present in the dashboard activity
     */
    @SuppressLint("SetTextI18n")
    private void getReference(View view) {
        // The presenter is created here, so any presenter call made before getReference would
        // fail; the stacks below start empty and stay non-null afterwards.
        mLibraryPresenter = new LibraryPresenter(mContext, this);
        mDriveFileModels = new ArrayList<>();
        mSelectedFileList = new ArrayList<>();
        mSelectedFileMap = new HashMap<>();
        mDriveTraversedList = new ArrayList<>();
        mDriveTraversedListName = new ArrayList<>();
        mDriveTraversedListForMove = new ArrayList<>();
        mDriveTraversedListNameForMove = new ArrayList<>();
        mRecyclerView = view.findViewById(R.id.recyclerview_vertical);
        mRecyclerViewHorizontal = view.findViewById(R.id.recyclerview_horizontal);
        // The add-folder button is hidden; its click only shows a toast.
        view.findViewById(R.id.btn_add_folder).setVisibility(View.INVISIBLE);
        mRecentFavlayout = view.findViewById(R.id.layout_buttons);
        mLayoutTypeTitle = view.findViewById(R.id.layout_type_title);
        mTxtTypeTitle = view.findViewById(R.id.txt_type_title);
        mTxtFavDesc = view.findViewById(R.id.txt_type_desc);

        mGridToList = view.findViewById(R.id.btn_dashboard);
        mGridToList.setOnClickListener(this);
        mDriveFilter = view.findViewById(R.id.btn_drive_filter);
        mDriveFilter.setOnClickListener(this);
        mBtnRefresh = view.findViewById(R.id.btn_refresh);
        mBtnRefresh.setOnClickListener(this);
        mBtnDisplaySortList = view.findViewById(R.id.btn_sort_list);
        mBtnDisplaySortList.setOnClickListener(this);
        view.findViewById(R.id.btn_add_folder).setOnClickListener(this);
        view.findViewById(R.id.btn_recent).setOnClickListener(this);
        view.findViewById(R.id.btn_favorite_cameras).setOnClickListener(this);

        // These views belong to the hosting activity's toolbar, so mContext must be that activity.
        TextView selectBtn = ((Activity) mContext).findViewById(R.id.btn_select);
        Button mSearchBtn = ((Activity) mContext).findViewById(R.id.btn_search);
        topToolbarLayout = ((Activity) mContext).findViewById(R.id.layout_top);
        mSearchBtn.setVisibility(View.VISIBLE);
        mSearchBtn.setOnClickListener(this);
        mBtnDisplaySortList.setOnClickListener(this);
        selectBtn.setOnClickListener(this);
        ((Activity) mContext).findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
        screentitle = ((Activity) mContext).findViewById(R.id.txt_fragment_name);

        // Read once here; onActionItemClicked refreshes it before uploads and deletes.
        mUserCredentials = mSignInSharedPref.getCurrentlySignedInCredentials();
        mScreenBack = ((Activity) mContext).findViewById(R.id.btn_back);
        mScreenBack.setOnClickListener(this);

        noFolderFiles = view.findViewById(R.id.txt_no_files_found);
        // Html.fromHtml lets the empty-state string resource carry markup.
        noFolderFiles.setText(Html.fromHtml(getString(R.string.no_files_folders)));

        // GRIDTOLISTORIENTATION is 1 for the 4-column grid and 2 for the vertical list.
        // isListLayout is true when the list layout is current, and the toggle icon shows the
        // other layout.
        if (AppConstant.GRIDTOLISTORIENTATION == AppConstant.HORIZONTAL_LIST) {
            isListLayout = false;
            mGridToList.setBackground(mContext.getResources().getDrawable(R.drawable.ic_purple_list));
        } else {
            isListLayout = true;
            mGridToList.setBackground(mContext.getResources().getDrawable(R.drawable.ic_purple_grid));
        }

        // Enable drive drop down list depending on the signed in status
        if (getActivity() != null && mSignInSharedPref.isSkippedAccount()) {
            ((DashboardActivity) getActivity()).setLoginStatus();
        } else if (mSignInSharedPref.isSignedIn() || mSignInSharedPref.isOneDriveSignedIn()) {
            mDriveFilter.setEnabled(true);
            ((DashboardActivity) getActivity()).setLoginStatus();
        }

        // First adapter over the empty row list, with the saved sort order; the first drive
        // listing replaces it.
        mAdapter = new LibraryVerticalAdapter(mContext, mCameraList, AppConstant.GRIDTOLISTORIENTATION, this, this, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mAdapter.setSortingOrder(LibrarySharedPref.instance(mContext).getSelectedSotOption());
        mRecyclerView.setAdapter(mAdapter);
        @SuppressLint("InflateParams") View uploadView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_upload_file_dialog, null);
        uploadDialog.setContentView(uploadView);
        uploadDialog.setCancelable(false);
        Button cancelDialog = uploadView.findViewById(R.id.btn_cancel);
        mUploadFilecount = uploadView.findViewById(R.id.txt_progress_count);
        // Cancel sets the flag the upload loops check, cancels the running Google Drive task,
        // clears the path list and closes the dialog; a OneDrive upload stops at its next file
        // check.
        cancelDialog.setOnClickListener(v -> {
            isUploadCanceled = true;
            if (gDriveUpload != null) {
                gDriveUpload.cancel(true);
            }
            filePathList.clear();
            uploadDialog.dismiss();
        });

        // 650 changes
        if (CameraConstant.SMART_SDC_650_SPEC) {
            mDriveFilter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mDriveFilter.setOnClickListener(null);
        }

        // Popup windows for drop down
        inflateDriveDropDown();
    }

    private void inflateDriveDropDown() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.layout_library_drive_dropdown, null);
        getDriveFilterView(view);
        // The popup takes focus and accepts outside touches, so a touch outside it closes it.
        mDrivePopupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mDrivePopupWindow.setOutsideTouchable(true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // One dispatcher for this fragment's views, the activity toolbar views and the drive
        // popup; popup rows and radio buttons lead to the same three drive handlers.
        switch (v.getId()) {
            case R.id.googleDrive:
                clickEventOnGDriveDropDown();
                break;
            case R.id.myDrive:
                myDriveDropDown();
                break;
            case R.id.oneDrive:
                clickEventOnOneDriveDropDown();
                break;
            case R.id.btn_back:
                backPressNavigation();
                break;
            case R.id.btn_dashboard:
                // Switches to the other layout: in detail view the detail list is rebuilt in the
                // new layout, on the main list the vertical adapter is recreated because it takes
                // the orientation in its constructor.
                if (isListLayout) {
                    AppConstant.GRIDTOLISTORIENTATION = AppConstant.HORIZONTAL_LIST;
                    if (mIsMainViewVisible) {
                        mLayoutTypeTitle.setVisibility(View.VISIBLE);
                        mTxtTypeTitle.setText(FileUtils.getFileName(mContentTitle));
                        showHorizontalAdapter();
                        isListLayout = false;
                    } else {
                        isListLayout = false;
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mRecyclerViewHorizontal.setVisibility(View.GONE);
                        setVerticalAdapter(mCameraList);
                    }
                    mGridToList.setBackground(mContext.getResources().getDrawable(R.drawable.ic_purple_list));
                } else {
                    AppConstant.GRIDTOLISTORIENTATION = AppConstant.VERTICAL_LIST;
                    if (mIsMainViewVisible) {
                        // The list layout sorts mContentList first, since it is drawn straight
                        // from that list.
                        sortList(mContentList);
                        mLayoutTypeTitle.setVisibility(View.VISIBLE);
                        mTxtTypeTitle.setText(FileUtils.getFileName(mContentTitle));
                        mLibraryListviewAdapter = new LibraryListviewAdapter(mContext, mContentList, false, this, this);
                        mRecyclerViewHorizontal.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
                        mRecyclerViewHorizontal.setAdapter(mLibraryListviewAdapter);
                        mLibraryListviewAdapter.setListener(this);
                        isListLayout = true;
                    } else {
                        // On the main list the switch to the list layout happens only when there
                        // are rows to show.
                        if (mCameraList.size() > 0) {
                            isListLayout = true;
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mRecyclerViewHorizontal.setVisibility(View.GONE);
                            setVerticalAdapter(mCameraList);
                        }
                    }
                    mGridToList.setBackground(mContext.getResources().getDrawable(R.drawable.ic_purple_grid));
                }
                break;
            case R.id.btn_select:
                // Action mode starts only for the local drive, judged by the default drive, the
                // current library drive or the filter text.
                String drive = SignInSharedPref.instance(mContext).getDefaultDrive();
                if (drive == null)
                    drive = "localLogin";
                if (drive.equals("localLogin") || (CoreApplication.getsCurrentLibraryDrive() != null && CoreApplication.getsCurrentLibraryDrive().equals("localLogin"))||mDriveFilter.getText().toString().equals("My Drive")) {
                    mIsMultipleSelect = true;
                    mActionModeCallback = LibraryFragment.this;
                    // startActionMode can return null; when a mode starts, prepare is called at
                    // once so an existing selection shows its count.
                    mActionMode = ((AppCompatActivity) mContext).startActionMode(mActionModeCallback);
                    if(mActionMode!=null) {
                    mActionModeCallback.onPrepareActionMode(mActionMode, null);
                }
                }
                break;
            case R.id.btn_sort_list:
                // A detail list under two items has nothing to sort: one favourite gives the
                // toast, while the main list always opens the popup.
                if (mContentList != null && mContentList.size() < 2 && mIsMainViewVisible) {
                    Toast.makeText(mContext, R.string.sorting_can_not_be_performaed, Toast.LENGTH_SHORT).show();
                } else {
                    LayoutInflater sortLayout = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    @SuppressLint("InflateParams") View sortView = sortLayout.inflate(R.layout.layout_library_sort_drop_down, null);
                    selectSortDropdown(sortView);
                    mSortPopupWindow = new PopupWindow(sortView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                    mSortPopupWindow.setOutsideTouchable(true);
                    mSortPopupWindow.showAsDropDown(mBtnDisplaySortList);
                }
                break;

            case R.id.btn_add_folder:
                Toast.makeText(mContext, R.string.add_folders, Toast.LENGTH_SHORT).show();
                break;
            case R.id.radio_my_drive:
                myDriveDropDown();
                break;
            case R.id.radio_g_drive:
                clickEventOnGDriveDropDown();
                break;
            case R.id.radio_one_drive:
                clickEventOnOneDriveDropDown();
                break;
            case R.id.btn_drive_filter:
                openDriveList();
                mDriveFilter.setSelected(true);
                break;

            case R.id.btn_favorite_cameras:
                // Google Drive favourites need the network; without it only an alert is shown.
                if (mDriveFilter.getText().toString().equals("Google Drive")) {
                    if (!NetworkHelper.isNetworkAvailable(mContext)) {
                        NetworkAlert.showNoInternetAlert(mContext);
                        return;
                    }
                }
                // Ignores the tap within 1000 ms of the last back press.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                mIsMainViewVisible = true;
                IS_FAVORITE_CLICKED = true;
                IS_SHOW_ALL_CLICKED = false;
                showMoreUIVisibilty();
                mContentTitle = getString(R.string.favourite);
                screentitle.setText(mContentTitle);
                mTxtTypeTitle.setText(mContentTitle);
                mTxtTypeTitle.setMaxEms(4);
                mTxtFavDesc.setVisibility(View.VISIBLE);
                mLoadingDialog.show();
                // The presenter receives the drive label to know which drive's favourites to load.
                mLibraryPresenter.getFavoriteData(mDriveFilter.getText().toString());
                break;
            case R.id.btn_recent:
                if (mDriveFilter.getText().toString().equals("Google Drive")) {
                    if (!NetworkHelper.isNetworkAvailable(mContext)) {
                        NetworkAlert.showNoInternetAlert(mContext);
                        return;
                    }
                }
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                mIsMainViewVisible = true;
                IS_RECENT_CLICKED = true;
                IS_SHOW_ALL_CLICKED = false;
                showMoreUIVisibilty();
                mContentTitle = getString(R.string.recent);
                screentitle.setText(mContentTitle);
                mTxtTypeTitle.setText(mContentTitle);
                mLoadingDialog.show();
                // Recents are chosen from mDriveFileModels, the full file list of the current
                // drive.
                mLibraryPresenter.getRecentFromDrive(mDriveFilter.getText().toString(), mDriveFileModels);
                break;
            case R.id.btn_refresh:
                refreshDriveData();
                break;
            case R.id.btn_search:
                topToolbarLayout.setVisibility(View.VISIBLE);
                ((Activity) mContext).findViewById(R.id.txt_fragment_name).setVisibility(View.VISIBLE);
                String searchOption = mDriveFilter.getText().toString();
                // Custom search fragment
                Fragment searchFragment = new SearchFragment();
                ((SearchFragment) searchFragment).setData(mContext, searchOption);
                FragmentManager manager = ((FragmentActivity)mContext).getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(R.id.fragment_container,
                        searchFragment,"").addToBackStack(null).commit();
                break;
            default:
                break;
        }
    }

    private void backPressNavigation() {
        // A second back press within 500 ms is ignored.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (mIsMainViewVisible) {
            if (mCurrentFileModel == null && mDriveTraversedList == null) {
                showMainView();
                mLayoutTypeTitle.setVisibility(View.VISIBLE);
                changeLibraryOrientation(null);
            } else {
                String selectedDrive = mDriveFilter.getText().toString();
                switch (selectedDrive) {
                    case "My Drive":
                        // Local: while the back target is below the default media folder the
                        // presenter loads one level up; at the media folder the favourites,
                        // recents or whole-row list that led there reopens, otherwise the main
                        // list.
                        if (mCurrentFileModel != null && !mCurrentFileModel.equals(AppPath.defaultMediaFolder().getAbsolutePath())) {
                            mLibraryPresenter.getLocalDriveFolderPreviousContent(null,
                                    mCurrentFileModel, false);
                        } else {
                            if (IS_FAVORITE_CLICKED && mCurrentFileModel != null && mCurrentFileModel.equals(AppPath.defaultMediaFolder().getAbsolutePath())) {
                                IS_FAVORITE_CLICKED = false;
                                mLibraryPresenter.getFavoriteData("My Drive");
                                break;
                            }
                            if (IS_RECENT_CLICKED && mCurrentFileModel != null && mCurrentFileModel.equals(AppPath.defaultMediaFolder().getAbsolutePath())) {
                                mLibraryPresenter.getRecentFromDrive(mDriveFilter.getText().toString(),null);
                                break;
                            }
                            if (IS_SHOW_ALL_CLICKED && mCurrentFileModel != null && mCurrentFileModel.equals(AppPath.defaultMediaFolder().getAbsolutePath())) {
                                // Leaving a folder of the Folders row ends show-all mode, so the
                                // next back goes to the main list.
                                if (screentitle.getText().toString().equals("Folders"))
                                    IS_SHOW_ALL_CLICKED = false;
                                mLibraryPresenter.getLocalFileDetails();
                                break;
                            }
                            mCurrentFileModel = null;
                            showMainView();
                        }
                        break;
                    case "Google Drive":
                        if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                            mLoadingDialog.dismiss();
                            com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                        } else {
                            // The Google stack holds parent ids. Opening folder A at the top
                            // pushes ROOT, then opening B inside A pushes A; back pops A and shows
                            // A, and the next back sees ROOT on top.
                            if (mDriveTraversedList != null && mDriveTraversedList.size() > 0) {
                                if (mDriveTraversedList.get(mDriveTraversedList.size() - 1).equals(AppConstant.ROOT)) {
                                    // At the top of the stack: reopen the whole row or favourites
                                    // that were shown, otherwise clear both stacks and go to the
                                    // main list.
                                    if (IS_SHOW_ALL_CLICKED) {
                                        mLibraryPresenter.getAllFilesFolderFromGdrive(mUserCredentials, true, false);
                                    } else if (IS_FAVORITE_CLICKED) {
                                        IS_FAVORITE_CLICKED = false;
                                        mLibraryPresenter.getFavoriteData("Google Drive");
                                    } else {
                                        mCurrentFileModel = null;
                                        mDriveTraversedList.clear();
                                        mDriveTraversedListName.clear();
                                        showMainView();
                                    }
                                } else {
                                    // The popped parent id becomes the folder to show, and the
                                    // name now on top becomes the title.
                                    mCurrentFileModel = mDriveTraversedList.get(mDriveTraversedList.size() - 1);
                                    mDriveTraversedList.remove(mDriveTraversedList.size() - 1);
                                    mDriveTraversedListName.remove(mDriveTraversedListName.size() - 1);
                                    if (mDriveTraversedListName.size() > 0)
                                        mContentTitle = mDriveTraversedListName.get(mDriveTraversedListName.size() - 1);
                                    mLibraryPresenter.showGDriveFolderPreviousContent(mCurrentFileModel, true);
                                }
                            } else {
                                IS_SHOW_ALL_CLICKED = false;
                                mCurrentFileModel = null;
                                Objects.requireNonNull(mDriveTraversedList).clear();
                                mDriveTraversedListName.clear();
                                showMainView();
                            }
                        }
                        break;
                    case "One Drive":
                        if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                            mLoadingDialog.dismiss();
                            com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                        } else {
                            // The OneDrive stack holds each opened folder's own id. With [A, B],
                            // back pops B and reopens A; a further back empties the stack and
                            // returns to the whole row if one was open, else to the main list.
                            if (mDriveTraversedList != null && mDriveTraversedList.size() > 0
                                    && !mDriveTraversedList.get(mDriveTraversedList.size() - 1).equals(AppConstant.ROOT)
                                    && mDriveTraversedListName.size() > 0) {
                                mDriveTraversedList.remove(mDriveTraversedList.size() - 1);
                                mDriveTraversedListName.remove(mDriveTraversedListName.size() - 1);
                                if (mDriveTraversedListName.size() > 0 && mDriveTraversedList.size() > 0) {
                                    mContentTitle = mDriveTraversedListName.get(mDriveTraversedListName.size() - 1);
                                    mCurrentFileModel = mDriveTraversedList.get(mDriveTraversedList.size() - 1);
                                    getOneDriveLoginAndDisplay(mCurrentFileModel, false);
                                } else if (IS_SHOW_ALL_CLICKED) {
                                    getOneDriveLoginAndDisplay(AppConstant.ROOT, false);
                                } else {
                                    showMainView();
                                    if (mHorizontalAdapter != null)
                                        mHorizontalAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Nothing to pop: favourites reload if they were open, otherwise
                                // both stacks are cleared and the main list returns.
                                if (IS_FAVORITE_CLICKED) {
                                    IS_FAVORITE_CLICKED = false;
                                    mLibraryPresenter.getFavoriteData("One Drive");
                                } else {
                                    mCurrentFileModel = null;
                                    if (mDriveTraversedList != null)
                                        mDriveTraversedList.clear();
                                    mDriveTraversedListName.clear();
                                    showMainView();
                                }
                            }
                        }
                        break;
                }
            }
        } else {
            showMainView();
        }
    }

    private void showMoreUIVisibilty() {
        // Detail layout: the second recycler shows the items, the drive filter, refresh and
        // shortcut buttons hide and the back button appears.
        mRecyclerViewHorizontal.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mDriveFilter.setVisibility(View.INVISIBLE);
        mBtnRefresh.setVisibility(View.INVISIBLE);
        mRecentFavlayout.setVisibility(View.INVISIBLE);
        mScreenBack.setVisibility(View.VISIBLE);
        mLayoutTypeTitle.setVisibility(View.VISIBLE);
    }

    private void showMainViewVisibility() {
        // Main layout: the adapter is rebuilt first, then the grouped list shows and detail
        // controls hide.
        changeRecyclerviewOrientation();
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerViewHorizontal.setVisibility(View.GONE);
        mDriveFilter.setVisibility(View.VISIBLE);
        mBtnRefresh.setVisibility(View.VISIBLE);
        mRecentFavlayout.setVisibility(View.VISIBLE);
        mTxtFavDesc.setVisibility(View.GONE);
        mScreenBack.setVisibility(View.GONE);
        noFolderFiles.setVisibility(View.GONE);
        mLayoutTypeTitle.setVisibility(View.GONE);
        mTxtFavDesc.setVisibility(View.GONE);
    }

    private void changeRecyclerviewOrientation() {
        // Picks the adapter from the global orientation and the detail flag: a 4-column grid or a
        // vertical list in detail view, the grouped list otherwise.
        if (AppConstant.GRIDTOLISTORIENTATION == AppConstant.HORIZONTAL_LIST && mIsMainViewVisible) {
            mHorizontalAdapter = new LibraryHorizontalAdapter(mContext, (List) mCameraList, -1, mContentType, false, this, this);
            mRecyclerViewHorizontal.setLayoutManager(new GridLayoutManager(mContext, 4));
            mRecyclerViewHorizontal.setAdapter(mHorizontalAdapter);
            mHorizontalAdapter.setListener(this);
        } else if (AppConstant.GRIDTOLISTORIENTATION == AppConstant.VERTICAL_LIST && mIsMainViewVisible) {
            mLibraryListviewAdapter = new LibraryListviewAdapter(mContext, mContentList, false, this, this);
            mRecyclerViewHorizontal.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            mRecyclerViewHorizontal.setAdapter(mLibraryListviewAdapter);
            mLibraryListviewAdapter.setListener(this);
        } else if (!mIsMainViewVisible) {
            mAdapter = new LibraryVerticalAdapter(mContext, mCameraList, AppConstant.GRIDTOLISTORIENTATION, this, this, this);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    private void setVerticalAdapter(ArrayList<LibraryCameraModel> mCameraList) {
        // Rebuilds the grouped list with the current orientation and saved sort, hides the empty
        // text and closes the loading dialog, so listing callbacks use it as the end of a load.
        mAdapter = new LibraryVerticalAdapter(mContext, mCameraList, AppConstant.GRIDTOLISTORIENTATION, this, this, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setSortingOrder(LibrarySharedPref.instance(mContext).getSelectedSotOption());
        noFolderFiles.setVisibility(View.GONE);
        mLoadingDialog.dismiss();
    }

    /**
     * Adapter of the detail list layout; null until the list layout is first used, which is why
     * callers check it.
     */
    private LibraryListviewAdapter mLibraryListviewAdapter;

    private void sortList(List<Object> mContentList) {
        // Sorts in place by the saved option: true gives names in case-insensitive order, false
        // gives newest first. The comparator casts o2 to o1's type, so the list must hold a single
        // model type, and any other type compares equal.
        if (mContentList != null && mContentList.size() >= 2) {
            if (LibrarySharedPref.instance(mContext).getSelectedSotOption()) {

                // Names come from the camera name for local files, the name for OneDrive items and
                // the file name for Google Drive files.
                Collections.sort(mContentList, (o1, o2) -> {
                    if (o1 instanceof LocalDriveFileModel) {
                        LocalDriveFileModel model1 = ((LocalDriveFileModel) o1);
                        LocalDriveFileModel model2 = ((LocalDriveFileModel) o2);
                        return model1.getCameraName().compareToIgnoreCase(model2.getCameraName());
                    } else if (o1 instanceof OneDriveModel) {
                        OneDriveModel model1 = ((OneDriveModel) o1);
                        OneDriveModel model2 = ((OneDriveModel) o2);
                        return model1.getName().compareToIgnoreCase(model2.getName());

                    } else if (o1 instanceof GoogleDriveFileModel) {
                        GoogleDriveFileModel model1 = ((GoogleDriveFileModel) o1);
                        GoogleDriveFileModel model2 = ((GoogleDriveFileModel) o2);
                        return model1.getFileName().compareToIgnoreCase(model2.getFileName());
                    }
                    return 0;
                });
            } else {
                // Newest modified first, with undated items before dated ones: times null, 5 and 9
                // come out as null, 9, 5.
                Collections.sort(mContentList, (o1, o2) -> {
                    if (o1 instanceof LocalDriveFileModel) {
                        LocalDriveFileModel model1 = ((LocalDriveFileModel) o1);
                        if (model1.getModifiedDateAndTime() == null) {
                            return ((LocalDriveFileModel) o2).getModifiedDateAndTime() == null ? 0 : -1;
                        }
                        LocalDriveFileModel model2 = ((LocalDriveFileModel) o2);
                        if (model2.getModifiedDateAndTime() == null)
                            return 1;
                        return model2.getModifiedDateAndTime().compareTo(model1.getModifiedDateAndTime());
                    } else if (o1 instanceof OneDriveModel) {
                        OneDriveModel model1 = ((OneDriveModel) o1);
                        if (model1.getModifiedDateTime() == null) {
                            return ((OneDriveModel) o2).getModifiedDateTime() == null ? 0 : -1;
                        }
                        OneDriveModel model2 = ((OneDriveModel) o2);
                        if (model2.getModifiedDateTime() == null)
                            return 1;
                        return model2.getModifiedDateTime().compareTo(model1.getModifiedDateTime());

                    } else if (o1 instanceof GoogleDriveFileModel) {
                        GoogleDriveFileModel model1 = ((GoogleDriveFileModel) o1);
                        if (model1.getModifiedDateAndTime() == null) {
                            return ((GoogleDriveFileModel) o2).getModifiedDateAndTime() == null ? 0 : -1;
                        }
                        GoogleDriveFileModel model2 = ((GoogleDriveFileModel) o2);
                        if (model2.getModifiedDateAndTime() == null)
                            return 1;
                        return model2.getModifiedDateAndTime().compareTo(model1.getModifiedDateAndTime());
                    }
                    return 0;
                });
            }
        }
    }

    private void selectSortDropdown(View sortView) {
        // The saved option preselects a radio; a change saves the new option, re-sorts, redraws
        // and closes the popup.
        RadioButton mDateAddedRb = sortView.findViewById(R.id.radiobtn_date_added);
        RadioButton mAlphabetically = sortView.findViewById(R.id.radiobtn_alphabetically);
        boolean isChecked = LibrarySharedPref.instance(mContext).getSelectedSotOption();
        if (isChecked) {
            mAlphabetically.setChecked(true);
        } else {
            mDateAddedRb.setChecked(true);
        }

        RadioGroup sortRadioGroup = sortView.findViewById(R.id.radio_group_sort);
        sortRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radiobtn_alphabetically:

                    // In detail view mContentList is sorted and redrawn; on the main list the
                    // vertical adapter is recreated and reads the saved order.
                    LibrarySharedPref.instance(mContext).selectedSortOption(true);
                    if (mIsMainViewVisible) {
                        sortList(mContentList);
                        changeLibraryOrientation((ArrayList<Object>) mContentList);
                    } else {
                        setVerticalAdapter(mCameraList);
                    }
                    mSortPopupWindow.dismiss();

                    break;
                case R.id.radiobtn_date_added:
                    LibrarySharedPref.instance(mContext).selectedSortOption(false);
                    if (mIsMainViewVisible) {
                        sortList(mContentList);
                        // An empty detail list shows the empty text and hides the grid instead of
                        // redrawing.
                        if (mContentList != null && mContentList.size() > 0) {
                            noFolderFiles.setVisibility(View.GONE);
                            changeLibraryOrientation((ArrayList<Object>) mContentList);
                        } else {
                            noFolderFiles.setVisibility(View.VISIBLE);
                            mRecyclerViewHorizontal.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        setVerticalAdapter(mCameraList);
                        mAdapter.setSortingOrder(false);
                    }
                    mSortPopupWindow.dismiss();
                    break;

            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void clickEventOnGDriveDropDown() {
        ((Activity) mContext).findViewById(R.id.btn_select).setVisibility(View.INVISIBLE);
        if (!com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(mContext)) {
            mLoadingDialog.dismiss();
            mDrivePopupWindow.dismiss();
            com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());

        } else {
            mDriveFilter.setText(mContext.getString(R.string.google_drive));
            if (!mLoadingDialog.isShowing())
                mLoadingDialog.show();
            mDrivePopupWindow.dismiss();
            // Records Google Drive as the current library drive, which showFilesFromDefaultDrive
            // later prefers over the default.
            CoreApplication.setCurrentLibraryDrive("gmailLogin");
            mRadioGDrive.setChecked(true);
            // Signed in: check the account and list files 3000 ms later; otherwise the activity
            // offers Google sign-in.
            if (getActivity() != null && mSignInSharedPref.getGDriveLibrarySignedIn() != null && mSignInSharedPref.isGDriveSignedIn()) {
                GsuiteLogin gsuiteLogin = new GsuiteLogin(mContext.getApplicationContext());
                gsuiteLogin.checkSignedIn(mSignInSharedPref.getGDriveLibrarySignedIn().getEmail());
                new Handler().postDelayed(this::displayGDriveData, 3000);
            } else {
                ((DashboardActivity) Objects.requireNonNull(getActivity()))
                        .showSignUpWithGmailOption("libraryFragment_cancel_request");
            }
        }
    }


    @SuppressLint("SetTextI18n")
    private void clickEventOnOneDriveDropDown() {
        ((Activity) mContext).findViewById(R.id.btn_select).setVisibility(View.INVISIBLE);
        // The OneDrive label is set later by showOneDriveData when data arrives, not here.
        if (!com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(mContext)) {
            mLoadingDialog.dismiss();
            mDrivePopupWindow.dismiss();
            com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
        } else {
            if (!mLoadingDialog.isShowing())
                mLoadingDialog.show();
            mRadioOneDrive.setChecked(true);
            mDrivePopupWindow.dismiss();
            CoreApplication.setCurrentLibraryDrive("microsoftLogin");
            // Loads mItemId, which is ROOT at first and later the folder the OneDrive callbacks
            // last stored.
            getOneDriveLoginAndDisplay(mItemId, false);
        }
    }

    @SuppressLint("SetTextI18n")
    private void myDriveDropDown() {
        ((Activity) mContext).findViewById(R.id.btn_select).setVisibility(View.VISIBLE);
        // The label is set before the permission check, so refreshes target My Drive even while
        // the request is pending.
        mDriveFilter.setText(mContext.getString(R.string.my_drive));
        mDrivePopupWindow.dismiss();
        if (!mLoadingDialog.isShowing())
            mLoadingDialog.show();
        CoreApplication.setCurrentLibraryDrive("localLogin");
        // Without access, the radio and listing wait for onRequestPermissionsResult.
        if (requestPermission()) {
            mRadioMyDrive.setChecked(true);
            mLibraryPresenter.getLocalFileDetails();
        }
    }

    private void openDriveList() {
        mDrivePopupWindow.showAsDropDown(mDriveFilter);
    }

    private void getDriveFilterView(View popupView) {
        // Every row, radio button and the group of the popup uses this fragment as its click
        // listener.
        popupView.findViewById(R.id.radio_group_plus).setOnClickListener(this);
        mRadioMyDrive = popupView.findViewById(R.id.radio_my_drive);
        mRadioMyDrive.setOnClickListener(this);
        mRadioGDrive = popupView.findViewById(R.id.radio_g_drive);
        mRadioGDrive.setOnClickListener(this);
        mRadioOneDrive = popupView.findViewById(R.id.radio_one_drive);
        mRadioOneDrive.setOnClickListener(this);
        LinearLayout mMyDriveLayoutText = popupView.findViewById(R.id.myDrive);
        LinearLayout mGoogleDrive = popupView.findViewById(R.id.googleDrive);
        LinearLayout mOneDrive = popupView.findViewById(R.id.oneDrive);
        mMyDriveLayoutText.setOnClickListener(this);
        mGoogleDrive.setOnClickListener(this);
        mOneDrive.setOnClickListener(this);
        myDriveTitle = popupView.findViewById(R.id.txt_my_default);
        gDriveTitle = popupView.findViewById(R.id.txt_gd_default);
        oneDriveTitle = popupView.findViewById(R.id.txt_one_default);
    }


    @Override
    public void showAllFilesFoldersForDialog(ArrayList<Object> mAllFilesFromDefaultDriveList, Object parentTargetId, String driveType, Object targetId) {
        // Feeds the move dialog with a listing; the first element's type tells the drive. Local:
        // the first item's parent path gives the folder and its last segment the title, for
        // example a parent ending in /DCIM/Trip gives Trip. Google: the parent id is pushed onto
        // the move stacks under the root name. OneDrive: ROOT is sent while the title is ROOT,
        // else the parent id.
        Log.e(TAG, "################# mAllFilesFromDefaultDriveList: " + mAllFilesFromDefaultDriveList);
        String path = (String) parentTargetId;
        if (mAllFilesFromDefaultDriveList != null && mAllFilesFromDefaultDriveList.size() > 0) {
            if (mAllFilesFromDefaultDriveList.get(0) instanceof LocalDriveFileModel) {
                mCurrentFileForMove = ((LocalDriveFileModel) mAllFilesFromDefaultDriveList.get(0)).getParentId();
                mContentTitleForMove = mCurrentFileForMove.substring(mCurrentFileForMove.lastIndexOf("/") + 1);
                if (mSelectFilesCallback != null) {
                    Log.e(TAG, "################# (mSelectFilesCallback != null): " + mAllFilesFromDefaultDriveList.size());
                    mSelectFilesCallback.sendFileList(mAllFilesFromDefaultDriveList, mCurrentFileForMove, mContentTitleForMove);
                }else{
                    Log.e(TAG, "################# (mSelectFilesCallback == null): " + mAllFilesFromDefaultDriveList.size());

                }
            } else if (mAllFilesFromDefaultDriveList.get(0) instanceof GoogleDriveFileModel) {
                mCurrentFileForMove = ((GoogleDriveFileModel) mAllFilesFromDefaultDriveList.get(0)).getParentID();
                if (mDriveTraversedListForMove != null && mDriveTraversedListNameForMove != null) {
                    mDriveTraversedListForMove.add(mCurrentFileForMove);
                    mDriveTraversedListNameForMove.add(getString(R.string.root));
                }
                if (mSelectFilesCallback != null)
                    mSelectFilesCallback.sendFileList(mAllFilesFromDefaultDriveList, mCurrentFileForMove, mContentTitleForMove);
            } else if (mAllFilesFromDefaultDriveList.get(0) instanceof OneDriveModel) {
                String str = ((OneDriveModel) mAllFilesFromDefaultDriveList.get(0)).getParentId();
                if (mSelectFilesCallback != null) {
                    if (mContentTitleForMove != null && mContentTitleForMove.equals(AppConstant.ROOT))
                        mSelectFilesCallback.sendFileList(mAllFilesFromDefaultDriveList, AppConstant.ROOT, mContentTitleForMove);
                    else
                        mSelectFilesCallback.sendFileList(mAllFilesFromDefaultDriveList, str, mContentTitleForMove);
                }
            }
        } else {
            // Empty listing: local sends the last segment of the parentTargetId path as title,
            // OneDrive sends targetId as the folder and parentTargetId as the title, and other
            // drive types send nothing.
            if (driveType.equals("local_drive")) {
                mSelectFilesCallback.sendFileList(mAllFilesFromDefaultDriveList, parentTargetId, path.substring(path.lastIndexOf("/") + 1));
            } else if (driveType.equals("One Drive")) {
                mSelectFilesCallback.sendFileList(mAllFilesFromDefaultDriveList, targetId, parentTargetId.toString());
            }
        }
    }

    @Override
    public void showAllPreviousFilesFoldersForDialog(ArrayList<Object> mAllFilesFromDefaultDriveList, Object parentTargetId) {
        // Only Google Drive previous listings reach the dialog; the first element is read, so an
        // empty list would throw here.
        if (mAllFilesFromDefaultDriveList.get(0) instanceof GoogleDriveFileModel) {
            if (mSelectFilesCallback != null)
                mSelectFilesCallback.sendFileList(mAllFilesFromDefaultDriveList, mCurrentFileForMove, mContentTitleForMove);
        }
    }

    @Override
    public void showAllFilesFromLocal(ArrayList<LibraryCameraModel> cameraList, ArrayList<Object> files, ArrayList<Object> folder) {
        // Runs its view work on the UI thread and records the local drive as current. On the main
        // list the rows and file pool are replaced and redrawn; in detail view only a whole-row
        // view is redrawn, from files or folders.
        Log.d(TAG, "showAllFilesFromLocal(): " + cameraList);
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                CoreApplication.setCurrentLibraryDrive("localLogin");
                mRadioMyDrive.setChecked(true);
                mTxtTypeTitle.setMaxEms(30);
                if (cameraList == null || cameraList.size() == 0) {
                    noFolderFiles.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    mLoadingDialog.dismiss();
                } else {
                    if (!mIsMainViewVisible) {
                        // The old lists are cleared before being replaced, which also empties them
                        // for anything still holding them.
                        mCameraList.clear();
                        mDriveFileModels.clear();
                        mCameraList = cameraList;
                        mDriveFileModels = files;
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mRecyclerViewHorizontal.setVisibility(View.GONE);
                        setDriveText(getString(R.string.my_drive));
                        setVerticalAdapter(cameraList);
                    } else {
                        if (IS_SHOW_ALL_CLICKED) {
                            noFolderFiles.setVisibility(View.GONE);

                            openFileFolderView(files, folder);
                        }
                    }
                }
                mLoadingDialog.dismiss();
            });
        }
    }

    private void openFileFolderView(ArrayList<Object> files, ArrayList<Object> folder) {
        // mContentType picks the folder list or the file list; the titles Folders and Files are
        // what backPressNavigation compares.
        if (mContentType == LibraryCameraModel.CONTENT_TYPE_FOLDER) {
            mContentTitle = "Folders";
            sortList(folder);
            changeLibraryOrientation(folder);
        } else {
            mContentTitle = "Files";
            sortList(files);
            changeLibraryOrientation(files);
        }
        mTxtTypeTitle.setText(FileUtils.getFileName(mContentTitle));
        screentitle.setText(FileUtils.getFileName(mContentTitle));
    }

    @Override
    public void showAllNestedFilesFromLocal(ArrayList<Object> fileList) {
        // Local folder listing; it is also forwarded to the move dialog whenever a dialog callback
        // was set, since mSelectFilesCallback is not cleared when the dialog closes.
        Log.d(TAG, "showAllNestedFilesFromLocal(): " + fileList);
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (mSelectFilesCallback != null) {
                    mSelectFilesCallback.sendFileList(fileList, null, null);
                }
                mRecyclerViewHorizontal.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                if (fileList.size() > 0) {
                    noFolderFiles.setVisibility(View.GONE);
                    addDataForListView(fileList);
                    sortList(fileList);
                    // The back target comes from the first item, so it is set only when the list
                    // is not empty.
                    prepareDataForBackButton(fileList);

                } else {
                    noFolderFiles.setVisibility(View.VISIBLE);
                }
                mTxtTypeTitle.setText(FileUtils.getFileName(mContentTitle));
                screentitle.setText(FileUtils.getFileName(mContentTitle));
                // The adapter is rebuilt even for an empty listing so old items disappear.
                changeLibraryOrientation(fileList);
                mLoadingDialog.dismiss();
            });

        }
    }

    private void changeLibraryOrientation(ArrayList<Object> fileList) {
        // Rebuilds the detail adapter for the global orientation with the given list; callers pass
        // null to blank it.
        if (AppConstant.GRIDTOLISTORIENTATION == AppConstant.HORIZONTAL_LIST) {
            mRecyclerViewHorizontal.setVisibility(View.VISIBLE);
            mHorizontalAdapter = new LibraryHorizontalAdapter(mContext, fileList, -1, mContentType, false, this, this);
            mRecyclerViewHorizontal.setLayoutManager(new GridLayoutManager(mContext, 4));
            mRecyclerViewHorizontal.setAdapter(mHorizontalAdapter);
            mHorizontalAdapter.setListener(this);
        } else if (AppConstant.GRIDTOLISTORIENTATION == AppConstant.VERTICAL_LIST) {
            mLibraryListviewAdapter = new LibraryListviewAdapter(mContext, fileList, false, this, this);

            mRecyclerViewHorizontal.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            mRecyclerViewHorizontal.setAdapter(mLibraryListviewAdapter);
            mLibraryListviewAdapter.setListener(this);
        }
    }

    private void prepareDataForBackButton(ArrayList<Object> fileList) {
        // The first item's parent path is the folder shown; its own parent becomes the back
        // target. For a parent of /m/DCIM/A, mContentTitle is /m/DCIM/A and mCurrentFileModel is
        // /m/DCIM; the path needs a slash.
        mContentTitle = ((LocalDriveFileModel) fileList.get(0)).getParentId();
        mCurrentFileModel = mContentTitle.substring(0, mContentTitle.lastIndexOf("/"));
    }

    private void addDataForListView(ArrayList<Object> mSwitchDriveDataList) {
        // The old detail list is cleared, then the new list is adopted as is.
        if (mContentList != null) {
            mContentList.clear();
            mContentList = mSwitchDriveDataList;
        } else {
            mContentList = mSwitchDriveDataList;
        }
    }

    @Override
    public void showFavoriteData(ArrayList<Object> mAllFilesFromDefaultDriveList) {
        // requireNonNull throws if the fragment is detached when favourites arrive; view work runs
        // on the UI thread.
        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
            mContentTitle = getString(R.string.favourite);
            screentitle.setText(mContentTitle);
            mTxtTypeTitle.setText(mContentTitle);

            if (mAllFilesFromDefaultDriveList != null && mAllFilesFromDefaultDriveList.size() > 0) {
                noFolderFiles.setVisibility(View.GONE);
                addDataForListView(mAllFilesFromDefaultDriveList);
                sortList(mAllFilesFromDefaultDriveList);
                changeLibraryOrientation(mAllFilesFromDefaultDriveList);
                mLoadingDialog.dismiss();
            } else {
                // No favourites: mContentList becomes null, which the sort button treats as not
                // too short to sort.
                mContentList = null;
                changeLibraryOrientation(null);
                mLoadingDialog.dismiss();
                noFolderFiles.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showRecentData(ArrayList<Object> recentFileList) {
        // Works on a copy so later changes to the caller's list do not alter what is shown;
        // recentFileList must not be null.
        ArrayList<Object> mAllFilesFromDefaultDriveList = new ArrayList<>(recentFileList);

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (mAllFilesFromDefaultDriveList.size() > 0) {
                    noFolderFiles.setVisibility(View.GONE);
                    addDataForListView(mAllFilesFromDefaultDriveList);
                    sortList(mAllFilesFromDefaultDriveList);
                    mLoadingDialog.dismiss();
                    changeLibraryOrientation(mAllFilesFromDefaultDriveList);
                } else {
                    changeLibraryOrientation(null);
                    mLoadingDialog.dismiss();
                    noFolderFiles.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void showHorizontalAdapter() {
        // Sorts mContentList, then draws it in a 4-column grid.
        sortList(mContentList);
        mHorizontalAdapter = new LibraryHorizontalAdapter(mContext, mContentList, -1, mContentType, false, this, this);
        mRecyclerViewHorizontal.setLayoutManager(new GridLayoutManager(mContext, 4));
        mRecyclerViewHorizontal.setAdapter(mHorizontalAdapter);
        mHorizontalAdapter.setListener(this);
    }

    @Override
    public void showFolderDataForAllDrives(String contentTitle, ArrayList<Object> filLst, int contentType, int index, Object fileModel) {
        // Adapter callback for opening a row or folder. A null fileModel means a whole row was
        // opened and filLst is shown at once; otherwise the folder is opened on its own drive.
        mLoadingDialog.dismiss();
        mIsMainViewVisible = true;
        if (fileModel == null) {
            IS_SHOW_ALL_CLICKED = true;
            mTxtTypeTitle.setMaxEms(30);
        }
        mContentType = contentType;
        showMoreUIVisibilty();
        screentitle.setText(contentTitle);
        mTxtTypeTitle.setText(contentTitle);
        mContentTitle = contentTitle;
        mContentList = filLst;
        if (fileModel != null) {
            if (fileModel instanceof LocalDriveFileModel) {
                // Local back target is the opened folder's parent path.
                mCurrentFileModel = ((LocalDriveFileModel) fileModel).getParentId();
                mLibraryPresenter.getLocalDriveFolderContent((LocalDriveFileModel) fileModel, null, false);
            } else if (fileModel instanceof OneDriveModel) {
                if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                    mLoadingDialog.dismiss();
                    com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    // OneDrive pushes the opened folder's own id and name before fetching it.
                    mDriveTraversedList.add(((OneDriveModel) fileModel).getId());
                    mDriveTraversedListName.add(((OneDriveModel) fileModel).getName());
                    getOneDriveLoginAndDisplay(((OneDriveModel) fileModel).getId(), false);
                }
            } else if (fileModel instanceof GoogleDriveFileModel) {
                if (getActivity() != null && !NetworkHelper.isNetworkAvailable(getActivity())) {
                    mLoadingDialog.dismiss();
                    com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    mLoadingDialog.show();
                    // Google pushes the opened folder's parent id, which back later pops as the
                    // folder to reopen.
                    mDriveTraversedList.add(((GoogleDriveFileModel) fileModel).getParentID());
                    mDriveTraversedListName.add(((GoogleDriveFileModel) fileModel).getFileName());
                    mContentTitle = ((GoogleDriveFileModel) fileModel).getFileName();
                    mLibraryPresenter.showGDriveFolderContent(((GoogleDriveFileModel) fileModel).getFileID(), true);
                }
            }
        } else {
            if (mContentList != null) {
                sortList(mContentList);
                changeLibraryOrientation((ArrayList<Object>) mContentList);
            }
        }
    }


    @Override
    public void showDialogFolderData(String contentTitle, ArrayList<Object> filLst, int index, int contentType, Object fileModel) {
        // Move dialog opened a folder. Local folders are listed by path without stacks; OneDrive
        // records the parent id and title, Google the folder's own id, before fetching in dialog
        // mode.
        if (fileModel != null) {
            if (fileModel instanceof LocalDriveFileModel) {
                mLibraryPresenter.getLocalDialogFolderContent((LocalDriveFileModel) fileModel);
            } else if (fileModel instanceof OneDriveModel) {
                if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                    mLoadingDialog.dismiss();
                    com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    mContentTitleForMove = contentTitle;
                    if (mDriveTraversedListForMove != null && mDriveTraversedListNameForMove != null) {
                        mDriveTraversedListForMove.add(((OneDriveModel) fileModel).getParentId());
                        mDriveTraversedListNameForMove.add(contentTitle);
                    }
                    getOneDriveLoginAndDisplay(((OneDriveModel) fileModel).getId(), true);
                }
            } else if (fileModel instanceof GoogleDriveFileModel) {
                if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                    mLoadingDialog.dismiss();
                    com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    if (mDriveTraversedListForMove != null && mDriveTraversedListNameForMove != null) {
                        mDriveTraversedListForMove.add(((GoogleDriveFileModel) fileModel).getFileID());
                        mDriveTraversedListNameForMove.add(contentTitle);
                    }
                    mLibraryPresenter.showGDriveDialogFolderContent(((GoogleDriveFileModel) fileModel).getFileID(), true);
                }
            }
        }
    }

    @Override
    public void moveAdapterFiles(String mCurrentSelectedDrive, Object adapterFileModel) {
        // Result of the move dialog. A null target means it closed, so the move state resets.
        // Otherwise the source id that openMoveDialog saved in preferences is moved on the drive
        // named by the filter text.
        if (adapterFileModel == null) {
            mContentTitleForMove = null;
            mDriveTraversedListNameForMove.clear();
            mDriveTraversedListForMove.clear();
            mLoadingDialog.dismiss();
        } else {
            String sourceFileId = mSignInSharedPref.getSourceFileId();
            mLoadingDialog.show();
            Log.d(TAG, "source target FileId: " + sourceFileId + ", " + adapterFileModel);
            switch (mDriveFilter.getText().toString()) {
                case "My Drive":
                    try {
                        // A local file already in the target folder is left alone.
                        // FilenameUtils.getPath gives m/A/ for /m/A/x.jpg, trimmed to m/A, and
                        // target /m/A without its first character is m/A too, so nothing moves.
                        // Directories skip this check, and an exception in it is ignored.
                        File isDirectory = new File(sourceFileId);
                        if (!isDirectory.isDirectory()) {
                            String updatedPath = FilenameUtils.getPath(sourceFileId);
                            String targetPath = adapterFileModel.toString().substring(1);
                            String previousPath = updatedPath.substring(0, updatedPath.length() - 1);
                            if (previousPath.equalsIgnoreCase(targetPath)) {
                                mLoadingDialog.dismiss();
                                return;
                            }
                        }
                    } catch (Exception e) {

                    }
                    String toFilePath;
                    if (adapterFileModel == null) {
                        toFilePath = AppPath.defaultMediaFolder().getAbsolutePath();
                    } else {
                        toFilePath = (String) adapterFileModel;
                    }
                    String imageName = sourceFileId.substring(sourceFileId.lastIndexOf("/") + 1);
                    // The database row is updated before the file moves: the favourite flag is
                    // read under the old path and kept on the new one.
                    boolean mIsFav = mFileDataDao.getFavoriteStatus(sourceFileId, getCurrentLoginUserEmailId());
                    mFileDataDao.updateFileOnMove(toFilePath + "/" + imageName, imageName, mIsFav, getCurrentLoginUserEmailId());
                    mLibraryPresenter.moveLocalDriveFiles(sourceFileId, toFilePath, imageName);
                    break;
                case "Google Drive":
                    if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                        mLoadingDialog.dismiss();
                        com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                    } else {
                        String targetPathId = (String) adapterFileModel;
                        mLibraryPresenter.moveGoogleDriveFiles(sourceFileId, targetPathId, "", IS_FAVORITE_CLICKED);
                    }
                    break;
                case "One Drive":
                    if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                        mLoadingDialog.dismiss();
                        com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                    } else {
                        String targetOneDriveId = (String) adapterFileModel;
                        mLibraryPresenter.moveOneDriveFiles(sourceFileId, targetOneDriveId, "");
                    }
                    break;
            }
        }
    }

    @Override
    public void openMoveDialog(Object adapterFileModel) {
        // Opens the move dialog for an item and saves its id (plus the parent for cloud items) in
        // preferences, which moveAdapterFiles and the refresh paths read; then the first listing
        // is requested.
        if (adapterFileModel instanceof LocalDriveFileModel) {
            LocalDriveFileModel localFileModel = (LocalDriveFileModel) adapterFileModel;
            mContentTitleForMove = AppConstant.ROOT;
            loadDialogFragment(localFileModel.getCameraName(), adapterFileModel);
            mSignInSharedPref.saveSourcFolderId(localFileModel.getFilePath());
            // Posted so the listing request runs after this call returns, once the dialog's show()
            // has been queued.
            new Handler().post(() -> {
                mLibraryPresenter.getLocalDriveFolderContent(localFileModel, null, true);
            });
            Log.d(TAG, "moveAdapterFiles: path " + localFileModel.getmFileId());
        } else if (adapterFileModel instanceof GoogleDriveFileModel) {
            if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                mLoadingDialog.dismiss();
                com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
            } else {
                GoogleDriveFileModel gDriveModel = (GoogleDriveFileModel) adapterFileModel;
                loadDialogFragment(gDriveModel.getFileName(), adapterFileModel);
                mSignInSharedPref.saveSourcFolderId(gDriveModel.getFileID());
                mSignInSharedPref.saveGoogleParentSourcFolderId(gDriveModel.getParentID());
                // Google: the whole tree is requested in dialog mode.
                mLibraryPresenter.getAllFilesFolderFromGdrive(null, false, true);
            }
        } else if (adapterFileModel instanceof OneDriveModel) {
            if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                mLoadingDialog.dismiss();
                com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
            } else {
                // OneDrive: both move stacks start at ROOT and the root is listed in dialog mode.
                mContentTitleForMove = AppConstant.ROOT;
                if (mDriveTraversedListForMove != null && mDriveTraversedListNameForMove != null) {
                    mDriveTraversedListForMove.add(AppConstant.ROOT);
                    mDriveTraversedListNameForMove.add(AppConstant.ROOT);
                }
                OneDriveModel OneDriveModel = (OneDriveModel) adapterFileModel;
                loadDialogFragment(OneDriveModel.getName(), adapterFileModel);
                mSignInSharedPref.saveSourcFolderId(OneDriveModel.getId());
                mSignInSharedPref.saveGoogleParentSourcFolderId(OneDriveModel.getParentId());
                getOneDriveLoginAndDisplay(AppConstant.ROOT, true);
                Log.d(TAG, "OneDriveModel: " + OneDriveModel.getName());
            }
        }
    }

    @Override
    public void moveDraggedFiles(String mSourceFileId, String draggedFileName, String targetFileId) {
        // Drag-and-drop move: a null target cancels. On My Drive the database row moves to
        // target/name with its favourite flag before the file itself moves.
        mLoadingDialog.show();
        if (targetFileId == null) {
            mLoadingDialog.dismiss();
        } else {
            mLoadingDialog.show();
            String selectedDrive = mDriveFilter.getText().toString();
            switch (selectedDrive) {
                case "My Drive":
                    boolean mIsFav = mFileDataDao.getFavoriteStatus(mSourceFileId, getCurrentLoginUserEmailId());
                    mFileDataDao.updateFileOnMove(targetFileId + "/" + draggedFileName, draggedFileName, mIsFav, getCurrentLoginUserEmailId());
                    mLibraryPresenter.moveLocalDriveFiles(mSourceFileId, targetFileId, draggedFileName);
                    break;
                case "Google Drive":
                    if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                        mLoadingDialog.dismiss();
                        com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                    } else {
                        mLibraryPresenter.moveGoogleDriveFiles(mSourceFileId, targetFileId, "", IS_FAVORITE_CLICKED);
                    }
                    break;
                case "One Drive":
                    if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                        mLoadingDialog.dismiss();
                        com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                    } else {
                        mLibraryPresenter.moveOneDriveFiles(mSourceFileId, targetFileId, "");
                    }
                    break;
            }
        }
    }


    @Override
    public void moveToPreviousLocation(String mTargetPreviousFileId, String driveTypeLogin) {
        // Back inside the move dialog: a null id closes it and resets the move state, local
        // folders go up by path, and cloud drives pop the move stacks.
        if (mTargetPreviousFileId == null) {
            mContentTitleForMove = null;
            mCurrentFileForMove = null;
            mDriveTraversedListNameForMove.clear();
            mDriveTraversedListForMove.clear();
            mLoadingDialog.dismiss();
        } else {
            String selectedDrive = mDriveFilter.getText().toString();
            switch (selectedDrive) {
                case "My Drive":
                    mLibraryPresenter.getLocalDriveMoveFolderPreviousContent(mTargetPreviousFileId);
                    break;
                case "Google Drive":
                    if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                        mLoadingDialog.dismiss();
                        com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                    } else {
                        fetchPreviousDataForGDrive();
                    }
                    break;
                case "One Drive":
                    if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                        mLoadingDialog.dismiss();
                        com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                    } else {
                        fetchPreviousDataForOneDrive();
                    }
                    break;
            }
        }
    }

    private void fetchPreviousDataForOneDrive() {
        // Pops the move stack and shows the new top: [ROOT, A, B] becomes [ROOT, A] and A is
        // listed; with ROOT on top or an empty stack the root is listed.
        if (mDriveTraversedListForMove != null && mDriveTraversedListForMove.size() > 0) {
            if (!mDriveTraversedListForMove.get(mDriveTraversedListForMove.size() - 1).equals(AppConstant.ROOT) && mDriveTraversedListNameForMove.size() > 0) {
                if (mDriveTraversedListForMove.size() > 0) {
                    mDriveTraversedListForMove.remove(mDriveTraversedListForMove.size() - 1);
                    if (mDriveTraversedListForMove.size() > 0)
                        mCurrentFileForMove = mDriveTraversedListForMove.get(mDriveTraversedListForMove.size() - 1);
                    if (mDriveTraversedListNameForMove.size() > 0)
                        mDriveTraversedListNameForMove.remove(mDriveTraversedListNameForMove.size() - 1);
                    if (mDriveTraversedListNameForMove.size() > 0)
                        mContentTitleForMove = mDriveTraversedListNameForMove.get(mDriveTraversedListNameForMove.size() - 1);
                    getOneDriveLoginAndDisplay(mCurrentFileForMove, true);
                } else {
                    getOneDriveLoginAndDisplay(AppConstant.ROOT, true);
                }
            } else {
                getOneDriveLoginAndDisplay(AppConstant.ROOT, true);
            }
        } else {
            getOneDriveLoginAndDisplay(AppConstant.ROOT, true);
        }
    }

    private void fetchPreviousDataForGDrive() {
        // Same pop as for OneDrive, but a stack emptied by the pop falls back to ROOT as the
        // folder.
        if (mDriveTraversedListForMove != null && mDriveTraversedListForMove.size() > 0) {
            if (!mDriveTraversedListForMove.get(mDriveTraversedListForMove.size() - 1).equals(AppConstant.ROOT) && mDriveTraversedListNameForMove.size() > 0) {
                if (mDriveTraversedListForMove.size() > 0) {
                    mDriveTraversedListForMove.remove(mDriveTraversedListForMove.size() - 1);
                    mCurrentFileForMove = mDriveTraversedListForMove.size() > 0
                            ? mDriveTraversedListForMove.get(mDriveTraversedListForMove.size() - 1) : AppConstant.ROOT;
                    if (mDriveTraversedListNameForMove.size() > 0)
                        mDriveTraversedListNameForMove.remove(mDriveTraversedListNameForMove.size() - 1);
                    if (mDriveTraversedListNameForMove.size() > 0)
                        mContentTitleForMove = mDriveTraversedListNameForMove.get(mDriveTraversedListNameForMove.size() - 1);
                    mLibraryPresenter.showGDriveFolderPreviousContentForMove(mCurrentFileForMove, true);
                } else {
                    mLibraryPresenter.showGDriveFolderPreviousContentForMove(AppConstant.ROOT, true);
                }
            } else {
                mLibraryPresenter.showGDriveFolderPreviousContentForMove(AppConstant.ROOT, true);
            }
        } else {
            mLibraryPresenter.showGDriveFolderPreviousContentForMove(AppConstant.ROOT, true);
        }
    }

    private void loadDialogFragment(String title, Object oldPath) {
        // Removes a dialog already shown under the same tag so only one exists, and takes the new
        // dialog's callback before showing it.
        FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        Fragment prevFragmentDialog = fm.findFragmentByTag("fragment_dialog_display");
        if (prevFragmentDialog != null) {
            fm.beginTransaction().remove(prevFragmentDialog).commit();
        }
        AdapterFilesDialogFragment adapterFilesDialogFragment = new AdapterFilesDialogFragment(mContext, this, title, oldPath);
        mSelectFilesCallback = adapterFilesDialogFragment.getSelectedFilesCallback();
        adapterFilesDialogFragment.show(fm, "fragment_dialog_display");
    }

    @Override
    public void deleteAdapterFiles(Object fileModel) {
        // Single-item delete by type; Google saves the parent id first so deleteSuccessResponse
        // can reload that folder.
        mLoadingDialog.show();
        if (fileModel instanceof LocalDriveFileModel) {
            deleteMyDriveFiles(fileModel);
        } else if (fileModel instanceof GoogleDriveFileModel) {
            if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                mLoadingDialog.dismiss();
                com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
            } else {
                mSignInSharedPref.saveGoogleParentSourcFolderId(((GoogleDriveFileModel) fileModel).getParentID());
                mLibraryPresenter.deleteDriveFilesFolder(fileModel, IS_FAVORITE_CLICKED);
            }
        } else if (fileModel instanceof OneDriveModel) {
            if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                mLoadingDialog.dismiss();
                com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
            } else {
                mLibraryPresenter.deleteDriveFilesFolder(fileModel, IS_FAVORITE_CLICKED);
            }
        }
    }

    private void deleteOneDriveFiles(Object fileModel) {
        // Deletes the item through the OneDrive client and reloads its parent folder on success.
        OneDriveModel oneDriveModel = ((OneDriveModel) fileModel);
        String parentId = oneDriveModel.getParentId();
        CoreApplication.getsInstance().getOneDriveClient().getDrive().getItems(oneDriveModel.getId())
                .buildRequest().delete(new OneDriveCallback<Void>(mContext) {
            @Override
            public void success(Void aVoid) {
                Log.d(TAG, "delete success: ");
                getOneDriveLoginAndDisplay(parentId, false);
            }
        });
    }

    private void deleteSelectedMyDriveFiles(Collection<LocalDriveFileModel> fileModels) {

        // Multi-delete. In favourites each database row goes, files delete in the background and
        // favourites reload; in recents files delete in the background and recents reload;
        // otherwise each file deletes here and every success is reported through
        // deleteSuccessResponse and drops its quick-access row.
        if (IS_FAVORITE_CLICKED) {
            for (LocalDriveFileModel localDriveFileModel : fileModels) {
                mFileDataDao.deleteFileByFileId(localDriveFileModel.getmFileId(), getCurrentLoginUserEmailId());
                delMyDriveFiles(localDriveFileModel.getmFileId());
            }
            mLibraryPresenter.getFavoriteData(mContext.getString(R.string.my_drive));
        } else if (IS_RECENT_CLICKED) {
            for (LocalDriveFileModel localDriveFileModel : fileModels) {
                delMyDriveFiles(localDriveFileModel.getmFileId());
            }
            mLibraryPresenter.getRecentFromDrive(mDriveFilter.getText().toString(), null);
        } else {
            for (LocalDriveFileModel localDriveFileModel : fileModels) {
                File imgFile = new File(localDriveFileModel.getmFileId());
                if (imgFile.delete()) {
                    deleteSuccessResponse(true, localDriveFileModel.getParentId());
                    String userEmailId = getCurrentLoginUserEmailId();
                    if (mFileDataDao.getQuickAccessStatus(localDriveFileModel.getmFileId(), userEmailId)) {
                        AVerDatabase.instance(mContext).fileDataDao().deleteQAccessFile(localDriveFileModel.getmFileId(), userEmailId);
                    }
                }
            }
        }
        dismissDialog();

    }

    private void deleteMyDriveFiles(Object fileModel) {
        // Single-delete version of the same three cases, followed by closing both dialogs.
        LocalDriveFileModel localDriveFileModel = ((LocalDriveFileModel) fileModel);
        if (IS_FAVORITE_CLICKED) {
            mFileDataDao.deleteFileByFileId(localDriveFileModel.getmFileId(), getCurrentLoginUserEmailId());
            mLibraryPresenter.getFavoriteData(mContext.getString(R.string.my_drive));
            delMyDriveFiles(localDriveFileModel.getmFileId());
        } else if (IS_RECENT_CLICKED) {
            delMyDriveFiles(localDriveFileModel.getmFileId());
            mLibraryPresenter.getRecentFromDrive(mDriveFilter.getText().toString(), null);
        } else {
            File imgFile = new File(localDriveFileModel.getmFileId());
            if (imgFile.delete()) {
                deleteSuccessResponse(true, localDriveFileModel.getParentId());
                String userEmailId = getCurrentLoginUserEmailId();
                if (mFileDataDao.getQuickAccessStatus(localDriveFileModel.getmFileId(), userEmailId)) {
                    AVerDatabase.instance(mContext).fileDataDao().deleteQAccessFile(localDriveFileModel.getmFileId(), userEmailId);
                }
            }
        }
        dismissDialog();
    }

    private void delMyDriveFiles(String localDriveFileModel) {
        // Deletes on a new thread; the quick-access row is removed only when the file deletion
        // succeeded.
        new Thread(() -> {
            File imgFile = new File(localDriveFileModel);
            if (imgFile.delete()) {
                String userEmailId = getCurrentLoginUserEmailId();
                if (mFileDataDao.getQuickAccessStatus(localDriveFileModel, userEmailId)) {
                    AVerDatabase.instance(mContext).fileDataDao().deleteQAccessFile(localDriveFileModel, userEmailId);
                }
            }
        }).start();
    }

    @Override
    public void editAdapterFiles(Object fileModel, String newName) {
        // Rename by type: local through the presenter, Google through the presenter after saving
        // the parent id, OneDrive through editOneDriveFiles; cloud renames need network.
        mLoadingDialog.show();
        if (fileModel instanceof LocalDriveFileModel) {
            mLibraryPresenter.editMyDriveFavoriteFiles(fileModel, newName, IS_FAVORITE_CLICKED);
        } else if (fileModel instanceof GoogleDriveFileModel) {
            if (getActivity() != null && !NetworkHelper.isNetworkAvailable(getActivity())) {
                mLoadingDialog.dismiss();
                NetworkAlert.showNoInternetAlert(getActivity());
            } else {
                GoogleDriveFileModel gDriveModel = (GoogleDriveFileModel) fileModel;
                mSignInSharedPref.saveGoogleParentSourcFolderId(gDriveModel.getParentID());
                mLibraryPresenter.renameGoogleFileFolders(gDriveModel, newName, IS_FAVORITE_CLICKED);
                Log.d(TAG, "editAdapterFiles GoogleDriveFileModel: " + gDriveModel.getFileName());
            }
        } else if (fileModel instanceof OneDriveModel) {
            if (getActivity() != null && !NetworkHelper.isNetworkAvailable(getActivity())) {
                mLoadingDialog.dismiss();
                NetworkAlert.showNoInternetAlert(getActivity());
            } else {
                editOneDriveFiles(fileModel, newName);
            }
        }
    }

    private void editOneDriveFiles(Object fileModel, String name) {
        // Sends a patch holding only the id and new name. Files keep their old extension: beach
        // for IMG_1.jpg becomes beach.jpg, while folders take the name as typed. Success reloads
        // the parent; failure closes the dialog and shows a toast.
        OneDriveModel oneDriveModel = (OneDriveModel) fileModel;
        String parentId = oneDriveModel.getParentId();
        mSignInSharedPref.saveGoogleParentSourcFolderId(oneDriveModel.getParentId());
        ICallback<Item> callback = new OneDriveCallback<Item>(mContext) {
            @Override
            public void success(Item renamedItem) {
                Log.d(TAG, "rename success: ");
                getOneDriveLoginAndDisplay(parentId, false);
            }

            @Override
            public void failure(ClientException ex) {
                Log.d(TAG, "rename failure: ");
                mLoadingDialog.dismiss();
                Toast.makeText(mContext, R.string.error_occurred, Toast.LENGTH_SHORT).show();
            }
        };
        Item renameItem = new Item();
        renameItem.id = oneDriveModel.getId();
        // Files keep their original extension
        if (oneDriveModel.isFile()) {
            renameItem.name = name + "." + FileUtils.getFileExtn(oneDriveModel.getName());
        } else {
            renameItem.name = name;
        }
        CoreApplication.getsInstance().getOneDriveClient().getDrive().getItems(renameItem.id)
                .buildRequest().patch(renameItem, callback);
    }

    @Override
    public void deleteSuccessResponse(boolean success, String oldFilePath) {
        // On success, with the main list showing and no whole-row view open, the whole drive
        // reloads; with the detail view showing, the list that was open reloads for the drive
        // named by the filter. False shows the move error toast.
        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
            if (success) {
                mLoadingDialog.dismiss();
                if (mRecyclerView.getVisibility() == View.VISIBLE && !IS_SHOW_ALL_CLICKED) {
                    refreshDriveData();
                } else if (mRecyclerViewHorizontal.getVisibility() == View.VISIBLE) {
                    switch (mDriveFilter.getText().toString()) {
                        case "My Drive":
                            String email = getCurrentLoginUserEmailId();
                            // A deleted local file also loses its quick-access row.
                            if(mFileDataDao.getQuickAccessStatus(oldFilePath,email)){
                                AVerDatabase.instance(mContext).fileDataDao().deleteQAccessFile(oldFilePath,email);
                            }
                            if (IS_SHOW_ALL_CLICKED) {
                                mLibraryPresenter.getLocalFileDetails();
                            } else {
                                mLibraryPresenter.getLocalDriveFolderContent(null, oldFilePath, false);
                            }
                            break;
                        case "Google Drive":
                            if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                                mLoadingDialog.dismiss();
                                com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                            } else {
                                if (IS_SHOW_ALL_CLICKED) {
                                    mLibraryPresenter.getAllFilesFolderFromGdrive(mUserCredentials, true, false);
                                } else {
                                    String id = mSignInSharedPref.getGoogleParentSourceFileId();
                                    mLibraryPresenter.showGDriveFolderContent(id, false);
                                }
                            }
                            break;
                        case "One Drive":
                            if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                                mLoadingDialog.dismiss();
                                com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                            } else {
                                if (oldFilePath != null)
                                    mLibraryPresenter.getOneDriveFolderContent(oldFilePath, false);
                                else
                                    mLibraryPresenter.getOneDriveFolderContent(mSignInSharedPref.getGoogleParentSourceFileId(), false);
                            }
                            break;
                    }
                }
            } else {
                mLoadingDialog.dismiss();
                Toast.makeText(mContext, getString(R.string.move_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String getCurrentLoginUserEmailId() {
        // Key of this user's database rows; when nobody is signed in a fixed guest value is used,
        // so guest rows are shared.
        return SignInSharedPref.instance(mContext).getCurrentlySignedInCredentials() != null
                ? SignInSharedPref.instance(mContext).getCurrentlySignedInCredentials().getEmail()
                : "guestuser@default.com";
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void noInternetConnection() {
        // Alerts only when the network is really missing at the time of the call.
        if (!NetworkHelper.isNetworkAvailable(mContext)) {
            mLoadingDialog.dismiss();
            NetworkAlert.showNoInternetAlert(getActivity());
        }
    }

    @Override
    public void onSuccessOfMoveLocalDriveFiles(boolean mMoveStatusSuccess, String oldPath) {
        // Reloads after a move on any of the three drives: the main list refreshes, otherwise
        // favourites, recents, the whole row or the folder that was shown reloads.
        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
            if (mMoveStatusSuccess) {
                mLoadingDialog.dismiss();
                if (mRecyclerView.getVisibility() == View.VISIBLE) {
                    refreshDriveData();
                } else if (mRecyclerViewHorizontal.getVisibility() == View.VISIBLE) {
                    switch (mDriveFilter.getText().toString()) {
                        case "My Drive":
                            if (IS_FAVORITE_CLICKED) {
                                mLibraryPresenter.getFavoriteData("My Drive");
                            } else if (IS_RECENT_CLICKED) {
                                mLibraryPresenter.getRecentFromDrive(mDriveFilter.getText().toString(),null);
                            } else if (mIsMainViewVisible) {
                                if (IS_SHOW_ALL_CLICKED) {
                                    File allFolderFileItems = new File(oldPath);
                                    mLibraryPresenter.getLocalFolderData(allFolderFileItems);
                                } else {
                                    mLibraryPresenter.getLocalDriveFolderContent(null, oldPath, false);
                                }
                            }
                            break;
                        case "Google Drive":
                            if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                                mLoadingDialog.dismiss();
                                com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                            } else {
                                if (IS_FAVORITE_CLICKED) {
                                    // Google favourites refetch the whole tree in the mode
                                    // openMoveDialog used.
                                    mLibraryPresenter.getAllFilesFolderFromGdrive(null, false, true);
                                } else if (mIsMainViewVisible) {
                                    if (IS_SHOW_ALL_CLICKED)
                                        mLibraryPresenter.getAllFilesFolderFromGdrive(null, false, false);
                                    else {
                                        String id = mSignInSharedPref.getGoogleParentSourceFileId();
                                        mLibraryPresenter.showGDriveFolderContent(id, false);
                                    }
                                }
                            }
                            break;
                        case "One Drive":
                            if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                                mLoadingDialog.dismiss();
                                com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                            } else {
                                if (oldPath != null)
                                    mLibraryPresenter.getOneDriveFolderContent(oldPath, false);
                                else
                                    mLibraryPresenter.getOneDriveFolderContent(mSignInSharedPref.getGoogleParentSourceFileId(), false);
                            }
                            break;
                    }
                }
            } else {
                mLoadingDialog.dismiss();
                Toast.makeText(mContext, getString(R.string.move_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void refreshDriveData() {
        // Re-marks the default drive in the popup, then reloads by the filter text; an
        // unrecognised label falls through to My Drive.
        setDefaultStatusForDropDown();
        String selectedDrive = mDriveFilter.getText().toString();
        switch (selectedDrive) {
            case "My Drive":
            default:
                if (!mLoadingDialog.isShowing())
                    mLoadingDialog.show();
                mRadioMyDrive.setChecked(true);
                ((Activity) mContext).findViewById(R.id.btn_select).setVisibility(View.VISIBLE);
                if (requestPermission())
                    mLibraryPresenter.getLocalFileDetails();
                break;
            case "Google Drive":
                if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                    mLoadingDialog.dismiss();
                    com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    if (mSignInSharedPref.getGDriveLibrarySignedIn() == null || !mSignInSharedPref.isGDriveSignedIn()) {
                        ((DashboardActivity) Objects.requireNonNull(getActivity()))
                                .showSignUpWithGmailOption("libraryFragment_cancel_request");
                    } else {
                        if (!mLoadingDialog.isShowing())
                            mLoadingDialog.show();
                        mRadioGDrive.setChecked(true);
                        ((Activity) mContext).findViewById(R.id.btn_select).setVisibility(View.INVISIBLE);
                        GsuiteLogin gsuiteLogin = new GsuiteLogin(mContext.getApplicationContext());
                        gsuiteLogin.checkSignedIn(mSignInSharedPref.getGDriveLibrarySignedIn().getEmail());
                        new Handler().postDelayed(this::displayGDriveData, 3000);
                    }
                }
                break;
            case "One Drive":
                mDrivePopupWindow.dismiss();
                if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
                    mLoadingDialog.dismiss();
                    com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    ((Activity) mContext).findViewById(R.id.btn_select).setVisibility(View.INVISIBLE);
                    mRadioOneDrive.setChecked(true);
                    getOneDriveLoginAndDisplay(AppConstant.ROOT, false);
                }
                break;
        }
    }

    @Override
    public void showFileForDialogGdrive(ArrayList<Object> fileList, Object parentTargetId) {
        // Forwards only while the move name stack has entries, using its top name as the title.
        if (mSelectFilesCallback != null) {
            if (mDriveTraversedListNameForMove != null && mDriveTraversedListNameForMove.size() > 0) {
                mSelectFilesCallback.sendFileList(fileList, parentTargetId,
                        mDriveTraversedListNameForMove.get(mDriveTraversedListNameForMove.size() - 1));
            }
        }
    }

    @Override
    public void showAllFilesFolderFromGdrive(ArrayList<LibraryCameraModel> mAllFilesLibraryList, @Nullable ArrayList<Object> directFileObject, @Nullable ArrayList<Object> mAllFilesFromDefaultDriveList) {
        // Main list: the rows replace mCameraList and are drawn. Detail whole-row view:
        // openFileFolderView gets mAllFilesFromDefaultDriveList as files and directFileObject as
        // folders. No rows shows the empty text.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                mRadioGDrive.setChecked(true);
                mLoadingDialog.dismiss();
                mTxtTypeTitle.setMaxEms(30);
                if (mAllFilesLibraryList != null && mAllFilesLibraryList.size() > 0) {
                    noFolderFiles.setVisibility(View.GONE);
                    if (!mIsMainViewVisible) {
                        mCameraList.clear();
                        mCameraList = mAllFilesLibraryList;
                        setVerticalAdapter(mAllFilesLibraryList);
                        setDriveText(getString(R.string.google_drive));

                    } else {
                        if (IS_SHOW_ALL_CLICKED) {
                            openFileFolderView(mAllFilesFromDefaultDriveList, directFileObject);
                        }
                    }
                } else {
                    noFolderFiles.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    setDriveText(getString(R.string.google_drive));
                }
            });
        }
    }

    @Override
    public void showOneDriveData(ArrayList<LibraryCameraModel> cameraList, ArrayList<Object> files, boolean isDialog,
                                 ArrayList<Object> folders) {
        // OneDrive listing. Null blanks the detail view; rows go to the main list, to a whole-row
        // view as files and folders, or else into the detail list; an empty list shows the empty
        // text. When attached, the OneDrive radio and label are set and the dialog closes.
        if (cameraList == null) {
            mLoadingDialog.dismiss();
            if (mIsMainViewVisible) {
                noFolderFiles.setVisibility(View.VISIBLE);
                changeLibraryOrientation(null);
            }
            noFolderFiles.setVisibility(View.VISIBLE);
        } else if (cameraList.size() > 0) {
            Log.d(TAG, "one dive files: " + mCameraList);
            mCameraList = cameraList;
            if (files != null && files.size() > 0) {
                // The presenter derives the recent pool from the files, which replaces
                // mDriveFileModels.
                ArrayList<Object> recentData = mLibraryPresenter.getRecentData((ArrayList) files);
                mDriveFileModels.clear();
                mDriveFileModels = recentData;
            }
            if (!mIsMainViewVisible) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerViewHorizontal.setVisibility(View.GONE);
                setVerticalAdapter(cameraList);
            } else if (IS_SHOW_ALL_CLICKED) {
                noFolderFiles.setVisibility(View.GONE);
                openFileFolderView(files, folders);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                mRecyclerViewHorizontal.setVisibility(View.VISIBLE);
                addDataForListView((ArrayList) mCameraList);
                sortList((List) mCameraList);
                mTxtTypeTitle.setText(FileUtils.getFileName(mContentTitle));
                screentitle.setText(FileUtils.getFileName(mContentTitle));
                changeLibraryOrientation((ArrayList) mCameraList);
            }
        } else {
            noFolderFiles.setVisibility(View.VISIBLE);
            mRecyclerViewHorizontal.setVisibility(View.GONE);
        }
        if (isAdded()) {
            mRadioOneDrive.setChecked(true);
            setDriveText(getString(R.string.one_drive));
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void showOneDriveFolderData(ArrayList<Object> folderContent) {
        // OneDrive folder contents go into the detail list, sorted and redrawn under the current
        // title; empty shows the empty text.
        if (folderContent != null && folderContent.size() > 0) {
            noFolderFiles.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            screentitle.setText(mContentTitle);
            mTxtTypeTitle.setText(mContentTitle);
            mRecyclerViewHorizontal.setVisibility(View.VISIBLE);
            addDataForListView(folderContent);
            sortList(folderContent);
            changeLibraryOrientation(folderContent);
        } else {
            noFolderFiles.setVisibility(View.VISIBLE);
            mRecyclerViewHorizontal.setVisibility(View.GONE);
        }
        if (isAdded()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Query results for Google Drive are not shown on this screen.
     */
    @Override
    public void showGDriveFilesWithQuery(ArrayList<Object> mAllFilesFromDefaultDriveList) {

    }

    /**
     * Query results for OneDrive are not shown on this screen.
     */
    @Override
    public void showOneDriveFilesWithQuery(ArrayList<Object> mAllFilesFromDefaultDriveList) {

    }

    @Override
    public void showAllFilesOfAverFolderFromGdrive(boolean isSuccessful, ArrayList<FileData> mAllFileList) {
        // Google Drive rows come in as stored FileData records. Null clears both lists, shows the
        // empty text and a toast; a non-empty list becomes GoogleDriveFileModel objects with every
        // stored field, drawn in the detail view. A non-empty result leaves the model list null
        // and the detail view shows the empty text.
        ArrayList<Object> gDriveFileModels = null;
        if (mAllFileList == null) {
            mLoadingDialog.dismiss();
            mCameraList.clear();
            mDriveFileModels.clear();
            ((Activity) mContext).runOnUiThread(() -> {
                noFolderFiles.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
                setDriveText(getString(R.string.google_drive));
                Toast.makeText(mContext, R.string.no_files_and_folders_are_found_inside_aver_folder, Toast.LENGTH_SHORT).show();
            });
            Log.d(TAG, "No files and folders are found inside AVer folder");
        } else if (mAllFileList.size() > 0) {
            ((Activity) mContext).runOnUiThread(() -> noFolderFiles.setVisibility(View.GONE));
            gDriveFileModels = new ArrayList<>();
            for (FileData fileModel : mAllFileList) {
                gDriveFileModels.add(new GoogleDriveFileModel(fileModel.fileID(), fileModel.parentID(), fileModel.fileName(),
                        fileModel.driveType(), fileModel.mimeType(),
                        fileModel.createdDateAndTime(), fileModel.modifiedDateAndTime(), fileModel.thumbnailURL(),
                        fileModel.localStorageURL(), fileModel.videoURL(), fileModel.syncStatus(),
                        fileModel.isFavorite(), fileModel.linkedUserID(), fileModel.imageWidth(),
                        fileModel.imageHeight()));
            }
        }
        ArrayList<Object> finalGDriveFileModels = gDriveFileModels;
        if (mIsMainViewVisible) {
            ((Activity) mContext).runOnUiThread(() -> {
                if (finalGDriveFileModels != null && finalGDriveFileModels.size() > 0) {
                    noFolderFiles.setVisibility(View.GONE);
                    mRecyclerViewHorizontal.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    addDataForListView(finalGDriveFileModels);
                    sortList(finalGDriveFileModels);
                    mTxtTypeTitle.setText(FileUtils.getFileName(mContentTitle));
                    screentitle.setText(FileUtils.getFileName(mContentTitle));
                    changeLibraryOrientation(finalGDriveFileModels);

                } else {
                    noFolderFiles.setVisibility(View.VISIBLE);
                    mRecyclerViewHorizontal.setVisibility(View.GONE);
                }
            });
        }

        ((Activity) mContext).runOnUiThread(() -> {
            setDriveText(getString(R.string.google_drive));
            mLoadingDialog.dismiss();
        });
    }

    private void setDriveText(String s) {
        // The text set here is what the drive switches compare against.
        mDriveFilter.setText(s);
    }

    public void getFileToUploadOnGDrive() {
        // Uploads the list saved in preferences: a start message shows the first count, then the
        // upload begins.
        if (getActivity() != null && !com.alnorex.sphere3.util.NetworkHelper.isNetworkAvailable(getActivity())) {
            mLoadingDialog.dismiss();
            com.alnorex.sphere3.util.NetworkAlert.showNoInternetAlert(getActivity());
        } else {
            ArrayList<String> mFilesToUploadList = mSignInSharedPref.getFileList();
            Log.d(TAG, "getFileToUploadOnGDrive() count to upload" + mFilesToUploadList.size());
            sendmessageToHandler("success", 0, mFilesToUploadList.size());
            uploadFileOnGDrive(mFilesToUploadList);
        }
    }

    private void uploadFileOnGDrive(ArrayList<String> mFilesToUploadList) {
        // A cancelled upload closes the dialog and cancels the task; an empty list only closes the
        // dialog.
        if (isUploadCanceled) {
            uploadDialog.dismiss();
            gDriveUpload.cancel(true);
            return;
        }
        if (mFilesToUploadList.size() == 0) {
            uploadDialog.dismiss();
        } else {
            ArrayList<String> fileList = mSignInSharedPref.getFileList();
            String filePath = fileList.get(0);
            if (filePath != null) {
                // One task gets the whole stored list; each callback reports its file index to the
                // handler against the list size.
                gDriveUpload = new GDriveUpload(mContext,
                        GsuiteLogin.getGoogleDriveApiInstance(), null, mSignInSharedPref.getFileList(), new GDriveUploadCallback() {
                    @Override
                    public void onSuccessfulUpload(com.google.api.services.drive.model.File file, int fileIndex) {

                        if (file != null) {
                            sendmessageToHandler("success", fileIndex, fileList.size());
                            Log.d(TAG, "success  " + fileIndex);
                            if (fileIndex == fileList.size()) {
                                if (mContext instanceof Activity) {
                                    sendmessageToHandler("success", fileIndex, fileList.size());

                                }
                            }

                        }
                    }

                    @Override
                    public void onFailureUpload(String file, int fileIndex) {
                        sendmessageToHandler("failure", fileIndex, fileList.size());

                        Log.d(TAG, "success  " + fileIndex);
                        if (fileIndex == fileList.size()) {
                            if (mContext instanceof Activity) {
                                sendmessageToHandler("failure", fileIndex, fileList.size());


                            }
                        }
                    }

                    @Override
                    public void onProgressUpdate(int index) {
                        uploadDialog.dismiss();
                        // Messages built by sendmessageToHandler keep the default what of 0, so
                        // this drops every queued progress message.
                        handler.removeMessages(0);
                        handler.removeCallbacks(null);

                    }
                });
                gDriveUpload.execute();
            }

        }
    }

    private void uploadToOneDrive(ArrayList<String> filePathList) {
        // Upload target is the folder id stored in preferences, kept in mItemId; an empty list
        // sends nothing.
        mItemId = mSignInSharedPref.getOneDriveAverFolderId();
        if (filePathList.size() > 0) {
            sendmessageToHandler("success", 0, filePathList.size());
            uploadTOOD(filePathList, 0);
        }

    }

    private void sendmessageToHandler(String failure, int i, int size) {

        // A new message with what left at 0; the first argument is the status text whatever its
        // parameter name.
        Message msg = new Message();
        msg.obj = failure;
        msg.arg1 = i;
        msg.arg2 = size;
        handler.sendMessage(msg);
    }

    public void uploadTOOD(ArrayList<String> filePathList, int count) {

        // Uploads the file at count; its success or failure callback calls
        // showOneDriveUploadProgress, which starts the next file, so files go one at a time and
        // each on its own thread.
        if (isUploadCanceled) {
            uploadDialog.dismiss();
            return;
        }

        if (count == filePathList.size()) {
            uploadDialog.dismiss();
        }
        if (count < filePathList.size()) {
            InputStream fileInputStream = null;
            try {
                File file = new File(filePathList.get(count));
                fileInputStream = new FileInputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The upload API takes an int size, so a file above Integer.MAX_VALUE bytes
            // (2,147,483,647) is skipped and counted as done.
            final long fileLength = new File(filePathList.get(count)).length();
            if (fileLength > Integer.MAX_VALUE) {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                showOneDriveUploadProgress(count, filePathList, filePathList);
                return;
            }
            final int fileSize = (int) fileLength;
            IProgressCallback<Item> callback = new IProgressCallback<Item>() {
                @Override
                public void progress(final long current, final long max) {
                    Log.d(TAG, "progress: " + "current===" + current + "max====" + max);
                    if (isUploadCanceled) {
                        uploadDialog.dismiss();
                    }
                }

                @Override
                public void success(Item oneDriveItem) {
                    showOneDriveUploadProgress(count, filePathList, filePathList);
                }

                @Override
                public void failure(ClientException e) {
                    showOneDriveUploadProgress(count, filePathList, filePathList);

                }
            };
            InputStream finalFileInputStream = fileInputStream;
            new Thread(() -> {
                try {
                    IOneDriveClient oneDriveClient = CoreApplication.getsInstance().getOneDriveClient();
                    ChunkedUploadSessionDescriptor descriptor = new ChunkedUploadSessionDescriptor();
                    // Conflict behaviour fail makes the upload fail when that name already exists;
                    // the failure callback still advances to the next file.
                    Option option = new QueryOption("@name.conflictBehavior", "fail");
                    // The file goes under a fixed top-level folder of the drive root, named by
                    // FileUtils.getFileName, sent in chunks of 320 × 1024 = 327,680 bytes.
                    CoreApplication.getsInstance().getOneDriveClient().getDrive().getRoot()
                            .getItemWithPath("/AVer/" + FileUtils.getFileName(filePathList.get(count)))
                            .getCreateSession(descriptor).buildRequest().post()
                            .createUploadProvider(oneDriveClient, finalFileInputStream, fileSize, Item.class)
                            .upload(Collections.singletonList(option), callback, 320 * 1024, 1);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        }

    }

    private void showOneDriveUploadProgress(int pos, final ArrayList<String> mFilesToUploadList, final ArrayList<String> mFilesToUploadListToDeleteAfterUpload) {
        // Advances after the file at pos. With 2 files: file 0 done gives position 1, the next
        // upload starts and 1/2 shows; file 1 done gives position 2, equal to the size, so the
        // final 2/2 message goes to the handler.
        if (!isUploadCanceled) {
            mLoadingDialog.dismiss();
            int position = pos + 1;
            Log.d(TAG, "success  " + pos);
            if (position == mFilesToUploadList.size()) {
                sendmessageToHandler("success", position, mFilesToUploadList.size());
            } else {
                uploadTOOD(mFilesToUploadListToDeleteAfterUpload, position);
                sendmessageToHandler("success", position, mFilesToUploadList.size());
            }
        }
    }

    private void showToast(String toastText) {
        Toast.makeText(mContext, toastText, Toast.LENGTH_LONG).show();
    }

    private void getOneDriveToUpload(ArrayList<String> mFilesToUploadList) {
        // With a client the stored list uploads at once; a missing client, signalled by
        // UnsupportedOperationException, is created first, and on success the OneDrive login is
        // saved with the client id before uploading.
        ICallback<Void> callback = new OneDriveCallback<Void>(getActivity()) {
            @Override
            public void success(Void aVoid) {
                ArrayList<String> fileList = mSignInSharedPref.getFileList();
                mSignInSharedPref.setOneDriveLibrarySignedIn
                        (new UserCredentials(null,
                                ((MSAAuthenticator) CoreApplication.getsInstance().getOneDriveClient().getAuthenticator()).getClientId(), null, "oneDriveLogin", null));
                uploadToOneDrive(fileList);
            }

            @Override
            public void failure(ClientException ex) {
                super.failure(ex);
                Log.d(TAG, "Auth Failure: " + ex);
                // A sign-in failure ends this upload attempt.
                Toast.makeText(mContext, R.string.login_error, Toast.LENGTH_SHORT).show();
                mLoadingDialog.dismiss();

            }
        };

        try {
            if (CoreApplication.getsInstance().getOneDriveClient() != null) {
                uploadToOneDrive(mSignInSharedPref.getFileList());
            }
        } catch (UnsupportedOperationException e) {
            CoreApplication.getsInstance().createOneDriveClient(getActivity(), callback);
        }
    }

    private void getOneDriveLoginAndDisplay(String fileId, boolean showMovableFileList) {
        // With a client, lists fileId (ROOT when null) at once. Without one, shown by
        // UnsupportedOperationException, a client is created: success records OneDrive as current,
        // saves the login on a background thread and lists; failure makes local storage the
        // default and reloads. showMovableFileList sends the listing to the move dialog.
        mLoadingDialog.show();
        ICallback<Void> callback = new OneDriveCallback<Void>(getActivity()) {

            @Override
            public void success(Void aVoid) {
                mLoadingDialog.dismiss();
                CoreApplication.setCurrentLibraryDrive("microsoftLogin");
                new Thread(() -> mLibraryPresenter.saveOneDriveLibraryLoginDetails()).start();
                mLibraryPresenter.getOneDriveFiles(fileId, showMovableFileList);
            }

            @Override
            public void failure(ClientException ex) {
                super.failure(ex);
                Log.d(TAG, "Auth Failure: " + ex);
                mLoadingDialog.dismiss();
                SignInSharedPref.instance(getActivity()).setDefaultDrive("localLogin");
                showFilesFromDefaultDrive();
            }
        };

        try {
            if (CoreApplication.getsInstance().getOneDriveClient() != null) {

                if (fileId != null) {
                    mLibraryPresenter.getOneDriveFiles(fileId, showMovableFileList);
                } else
                    mLibraryPresenter.getOneDriveFiles(AppConstant.ROOT, showMovableFileList);

            }
        } catch (UnsupportedOperationException e) {
            CoreApplication.getsInstance().createOneDriveClient(getActivity(), callback);
        }
    }

    private void getOneDriveLoginAndUpload() {
        // Sign-in for upload: on success the login is saved and the stored list uploads; on
        // failure a toast shows and the dialog closes.
        ICallback<Void> callback = new OneDriveCallback<Void>(getActivity()) {

            @Override
            public void success(Void aVoid) {
                mLibraryPresenter.saveOneDriveLibraryLoginDetails();
                getOneDriveToUpload(mSignInSharedPref.getFileList());
            }

            @Override
            public void failure(ClientException ex) {
                super.failure(ex);
                Log.d(TAG, "Auth Failure: " + ex);
                Toast.makeText(mContext, getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                mLoadingDialog.dismiss();
            }
        };

        try {
            if (CoreApplication.getsInstance().getOneDriveClient() != null) {
                getOneDriveToUpload(mSignInSharedPref.getFileList());
            }
        } catch (UnsupportedOperationException e) {
            CoreApplication.getsInstance().createOneDriveClient(getActivity(), callback);
        }
    }

    private void getOneDriveSwitchData() {
        // At ROOT the root item is fetched with the callback that looks for the DCIM folder;
        // otherwise mItemId is fetched with the listing callback, after fresh lists are made.
        String options;
        IOneDriveClient oneDriveClient = CoreApplication.getsInstance().getOneDriveClient();
        ICallback<Item> callback;
        if (mItemId.equals(AppConstant.ROOT)) {
            options = AppConstant.ROOT;
            callback = getItemCallbackForAver();
        } else {
            mOneDriveFileModels = new ArrayList<>();
            oneDriveFolderModels = new ArrayList<>();
            options = mItemId;
            callback = getItemCallback();
        }
        oneDriveClient.getDrive().getItems(options)
                .buildRequest().expand(getExpansionOptions(oneDriveClient)).get(callback);
    }

    private String getExpansionOptions(IOneDriveClient oneDriveClient) {
        // Personal Microsoft accounts get nested thumbnail expansion; other account types get the
        // limited form.
        if (oneDriveClient.getAuthenticator().getAccountInfo().getAccountType() == AccountType.MicrosoftAccount) {
            return EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS;
        } else {
            return EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED;
        }
    }

    private ICallback<Item> getItemCallbackForAver() {
        // Scans the root's first page for a child named DCIM whose parent path contains ROOT; when
        // found, its id is stored and listed, and when none is found the folder is created. An
        // empty root shows nothing.
        return new OneDriveCallback<Item>(mContext) {

            @Override
            public void success(Item item) {
                mItem = item;
                // The view is gone, so the result is dropped rather than touching views.
                if (getView() == null) {
                    // The view is not valid anymore
                    return;
                }
                if (item.children != null && !item.children.getCurrentPage().isEmpty()) {
                    String folderName = null;

                    for (final Item child : item.children.getCurrentPage()) {
                        if (!child.name.equals("DCIM") || !child.parentReference.path.contains(AppConstant.ROOT)) {
                            continue;
                        }
                        folderName = child.name;
                        mItemId = child.id;
                        mSignInSharedPref.saveFolderId(child.id);
                        getOneDriveSwitchData();
                    }

                    if (folderName == null) {
                        if (getActivity() != null && !NetworkHelper.isNetworkAvailable(getActivity())) {
                            mLoadingDialog.dismiss();
                            NetworkAlert.showNoInternetAlert(getActivity());
                        } else {
                            createOneDriveFolder();
                        }
                    }
                }
            }

            @Override
            public void failure(ClientException ex) {
                if (getView() == null) {
                    // The view is not valid anymore
                    return;
                }
                Log.d(TAG, "Aver folder does not exist");
                Toast.makeText(mContext, R.string.aver_folder_is_not_available, Toast.LENGTH_SHORT).show();
            }
        };
    }

    private ICallback<Item> getItemCallback() {
        // Builds the grouped rows for a OneDrive folder: quick access and files from the same file
        // list sorted newest first, folders in between.
        return new OneDriveCallback<Item>(getActivity()) {

            @Override
            public void success(Item item) {
                mItem = item;
                if (getView() == null) {
                    // The view is not valid anymore
                    return;
                }
                if (item.children != null && !item.children.getCurrentPage().isEmpty()) {
                    for (final Item child : item.children.getCurrentPage()) {
                        // Children whose parent path lacks DCIM are skipped, each with a toast.
                        if (child.parentReference == null || !child.parentReference.path.contains("DCIM")) {
                            Log.d(TAG, "Aver folder does not exist");
                            Toast.makeText(mContext, R.string.aver_folder_is_not_available, Toast.LENGTH_SHORT).show();
                            continue;
                        }
                        if (child.folder != null) {
                            addFolderData(child);
                            continue;
                        }
                        if (child.file != null) {
                            // Add to file list if mime type is supported
                            if (FileUtils.isMimeTypeSupported(child)) {
                                addFileData(child);
                            }
                        }
                    }
                    mCameraList.clear();
                    mDriveFileModels.clear();

                    if (mOneDriveFileModels.size() > 0) {
                        noFolderFiles.setVisibility(View.GONE);
                        Collections.sort(mOneDriveFileModels,
                                (model1, model2) -> ((OneDriveModel) model2).getModifiedDateTime()
                                        .compareTo(((OneDriveModel) model1).getModifiedDateTime()));
                        mDriveFileModels = mOneDriveFileModels;
                        String listTitle = getString(R.string.library_quick_access);
                        mCameraList.add(new LibraryCameraModel(listTitle, mOneDriveFileModels,LibraryCameraModel.CONTENT_TYPE_QUICK_ACCESS));
                    }

                    if (oneDriveFolderModels.size() > 0) {
                        String listTitle = getString(R.string.library_folders);
                        mCameraList.add(new LibraryCameraModel(listTitle, oneDriveFolderModels,LibraryCameraModel.CONTENT_TYPE_FOLDER));
                    }
                    if (mOneDriveFileModels.size() > 0) {
                        String listTitle = getString(R.string.library_files);
                        mCameraList.add(new LibraryCameraModel(listTitle, mOneDriveFileModels,LibraryCameraModel.CONTENT_TYPE_FILE));
                    }
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRecyclerViewHorizontal.setVisibility(View.GONE);
                    setDriveText(getString(R.string.one_drive));
                    setVerticalAdapter(mCameraList);
                } else {
                    // An empty folder clears both lists and shows the empty text under the
                    // OneDrive label.
                    mLoadingDialog.dismiss();
                    mCameraList.clear();
                    mDriveFileModels.clear();
                    noFolderFiles.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    setDriveText(getString(R.string.one_drive));
                    Log.d(TAG, "No files and Folders found inside Aver folder");
                }
            }

            @Override
            public void failure(ClientException ex) {
                mLoadingDialog.dismiss();
                mCameraList.clear();
                mDriveFileModels.clear();
                noFolderFiles.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    private void addFileData(Item itemChild) {
        // The created time is stored as the model's date; the download link comes from the raw
        // JSON, and the size from the first medium thumbnail of the parent item mItem.
        Date modifiedDate = itemChild.createdDateTime.getTime();

        mOneDriveFileModels.add(new OneDriveModel(itemChild, itemChild.id, itemChild.name, modifiedDate, itemChild.getRawObject().get("@content.downloadUrl").getAsString(),
                itemChild.file.mimeType, getThumbnail(itemChild), mItem.thumbnails.getCurrentPage().get(0).medium.height.intValue(),
                mItem.thumbnails.getCurrentPage().get(0).medium.width.intValue(), true,itemChild.parentReference.id));

    }

    private void addFolderData(Item item) {
        Date modifiedDate = item.createdDateTime.getTime();
        // Folders carry no download link or MIME type; their size also comes from mItem's first
        // medium thumbnail.
        oneDriveFolderModels.add(new OneDriveModel(item, item.id, item.name, modifiedDate, null,
                null, getThumbnail(item), mItem.thumbnails.getCurrentPage().get(0).medium.height.intValue(),
                mItem.thumbnails.getCurrentPage().get(0).medium.width.intValue(), false,item.parentReference.id));

    }

    private String getThumbnail(Item child) {
        // Returns the first medium thumbnail URL, or null when any step in the chain is missing.
        return (child.thumbnails != null && child.thumbnails.getCurrentPage() != null &&
                !child.thumbnails.getCurrentPage().isEmpty() && child.thumbnails.getCurrentPage().get(0).medium != null &&
                child.thumbnails.getCurrentPage().get(0).medium.url != null) ?
                child.thumbnails.getCurrentPage().get(0).medium.url : null;
    }

    private void createOneDriveFolder() {
        // Creates a folder named DCIM as a child of mItemId, which is ROOT when reached from the
        // root scan; success stores its id and lists it, failure shows a toast.
        ICallback<Item> callback = new OneDriveCallback<Item>(mContext) {

            @Override
            public void success(Item newItem) {
                mItemId = newItem.id;
                mSignInSharedPref.saveFolderId(newItem.id);
                if (getActivity() != null && !NetworkHelper.isNetworkAvailable(getActivity())) {
                    mLoadingDialog.dismiss();
                    NetworkAlert.showNoInternetAlert(getActivity());
                } else {
                    getOneDriveSwitchData();
                }
            }

            @Override
            public void failure(ClientException ex) {
                super.failure(ex);
                Toast.makeText(mContext, getString(R.string.new_folder_error), Toast.LENGTH_SHORT).show();
            }
        };

        Item directory = new Item();
        directory.name = "DCIM";
        directory.folder = new Folder();
        CoreApplication.getsInstance().getOneDriveClient()
                .getDrive().getItems(mItemId)
                .getChildren().buildRequest().create(directory, callback);
    }


    /**
     * Request permission to access media files for startup.
     */
    private boolean requestPermission() {
        // Returns true only when access is treated as present now; otherwise it starts a system
        // request and returns false. From API 23 true depends on Settings.System.canWrite; API 33
        // and up asks for image, video and audio media, API 23 to 32 for storage, and below 23
        // true is returned at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (Settings.System.canWrite(getActivity())) {
                return true;
            }
            requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,Manifest.permission.READ_MEDIA_AUDIO}
                    , REQUEST_PERMISSION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getActivity())) {
                return true;
            }
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION);
        } else
            return true;
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == REQUEST_PERMISSION) {
            // Only the first result is checked: images granted with video denied still loads the
            // local files.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                mLibraryPresenter.getLocalFileDetails();
            } else {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        }
    }

    public void showDialogUploadSelection(ArrayList<String> path) {
        if (getActivity() == null)
            return;
        // Offers three destinations; every button reads the selection from preferences rather than
        // the path argument.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.view_dialog);
        Button uploadVideoButton = dialog.findViewById(R.id.login_with_google_btn);
        Button onedrive_button = dialog.findViewById(R.id.login_with_microsoft_btn);
        Button uploadYoutubeButton = dialog.findViewById(R.id.login_with_youtube_btn);

        onedrive_button.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (getActivity() != null && !NetworkHelper.isNetworkAvailable(getActivity())) {
                        mLoadingDialog.dismiss();
                        NetworkAlert.showNoInternetAlert(getActivity());
                    } else {
                        // OneDrive: a signed-in user uploads at once, otherwise sign-in runs
                        // first.
                        if (mSignInSharedPref.isOneDriveSignedIn()) {
                            getOneDriveToUpload(mSignInSharedPref.getFileList());
                        } else
                            getOneDriveLoginAndUpload();
                    }
                }
        );
        uploadVideoButton.setOnClickListener(v -> {
            dialog.dismiss();

            if (getActivity() != null && !NetworkHelper.isNetworkAvailable(getActivity())) {
                mLoadingDialog.dismiss();
                NetworkAlert.showNoInternetAlert(getActivity());
            } else {
                // Google: signed in creates the target folder and uploads; otherwise Google Drive
                // is saved as the pending drive, which onActivityCreated resumes after sign-in.
                if (mSignInSharedPref.isGDriveSignedIn()) {
                    mLibraryPresenter.createAverFolderInGDrive(null);
                    getFileToUploadOnGDrive();
                } else {
                    mSignInSharedPref.setUploadSignInDrive("Google Drive");
                    ((DashboardActivity) getActivity()).showSignUpWithGmailOption("libraryFragment_cancel_request");

                }
            }
        });

        uploadYoutubeButton.setOnClickListener(v -> {
            dialog.dismiss();
            ArrayList<String> fileList = null;
            if (getActivity() != null && !NetworkHelper.isNetworkAvailable(getActivity())) {
                mLoadingDialog.dismiss();
                NetworkAlert.showNoInternetAlert(getActivity());

            } else {
                fileList = mSignInSharedPref.getFileList();

                // YouTube takes one file; more than one gives a toast and stops.
                if (fileList.size() > 1) {
                    Toast.makeText(mContext, R.string.please_select_only_one_file_at_a_time, Toast.LENGTH_LONG).show();
                    return;
                }
                if (mSignInSharedPref.isGDriveSignedIn()) {
                    uploadFileToYoutubeChannel(fileList);
                } else {
                    // Not signed in to Google: a video's Uri goes to the YouTube callback and the
                    // activity offers YouTube sign-in; other types get a toast.
                    String filePath = fileList.get(0);
                    String mimeType = FileUtils.checkFileMimeType(filePath);
                    if (mimeType != null && mimeType.startsWith("video")) {
                        Uri uri = Uri.fromFile(new File(filePath));
                        mYouTubeUriCallback.uploadFileToYouTube(uri);
                        ((DashboardActivity) getActivity()).showSignUpWithYouTube("LibraryFragment");
                    } else {
                        Toast.makeText(mContext, R.string.youtube_does_not_support_this_file_format, Toast.LENGTH_SHORT).show();
                    }


                }


            }

        });
        dialog.show();
    }

    private void uploadFileToYoutubeChannel(ArrayList<String> fileList) {

        // Only MIME types starting with video are sent; the file's Uri opens the YouTube upload
        // activity.
        String filePath = fileList.get(0);
        String mimeType = FileUtils.checkFileMimeType(filePath);
        if (mimeType != null && mimeType.startsWith("video")) {
            Uri uri = Uri.fromFile(new File(filePath));
            Intent intent = new Intent(mContext, YouTubeMainActivity.class);
            intent.setData(uri);
            startActivity(intent);
        } else {
            Toast.makeText(mContext, R.string.youtube_does_not_support_this_file_format, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showErrorDialogue(String title, String description) {
        // Shows the given title and description in a dialog that only its OK button closes.
        final Dialog confirmDialog = new Dialog(mContext);
        @SuppressLint("InflateParams") View customView = LayoutInflater.from(mContext).inflate(R.layout.layout_youtube_upload_error,
                null, false);
        TextView tvtitle = customView.findViewById(R.id.title);
        TextView tvDescriptin = customView.findViewById(R.id.description);
        tvtitle.setText(title);
        tvDescriptin.setText(description);
        Button okButton = customView.findViewById(R.id.btn_ok);
        confirmDialog.setContentView(customView);
        confirmDialog.show();
        confirmDialog.setCanceledOnTouchOutside(false);
        okButton.setOnClickListener(view -> confirmDialog.dismiss());
    }

    @Override
    public boolean onBackBtnPressed() {
        // Returns true on the main list, leaving back to the caller; in a detail view it goes up
        // one level itself and returns false.
        if (!mIsMainViewVisible)
            return true;
        backPressNavigation();

        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Hides the activity title bar while the mode is on and adds Upload, Delete and Cancel by
        // title.
        if (mContext instanceof DashboardActivity)
            ((DashboardActivity) mContext).setTitleBarVisibilty(false);
        mDeleteString = mContext.getString(R.string.delete);
        mCancelString = mContext.getString(R.string.cancel);
        mUploadString = mContext.getString(R.string.upload);
        menu.add(mUploadString);
        menu.add(mDeleteString);
        menu.add(mCancelString);
        return true;
    }

    /**
     * Prepare the Screen's standard options menu to be displayed.  This is
     * called right before the menu is shown, every time it is shown.  You can
     * use this method to efficiently enable/disable items or otherwise
     * dynamically modify the contents.
     *
     * @param mode The ActionMode that is preparing the menu.
     * @param menu The Menu used to populate the action bar.
     * @return Return true if you have updated the menu or false.
     */

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Shows a count title such as 3 selected and pushes the selection to the adapter of the
        // current layout.
        if (mSelectedFileList.size() > 0) {
            mode.setTitle(mSelectedFileList.size() + " selected");
            if (mHorizontalAdapter != null && AppConstant.GRIDTOLISTORIENTATION == AppConstant.HORIZONTAL_LIST) {
                mHorizontalAdapter.updateSelectedList(mSelectedFileList);
            } else if (mLibraryListviewAdapter != null && AppConstant.GRIDTOLISTORIENTATION == AppConstant.VERTICAL_LIST) {
                mLibraryListviewAdapter.updateSelectedList(mSelectedFileList);
            }
        }
        Log.d(TAG, "Selected: " + mSelectedFileList.size());
        return true;
    }

    /**
     * This method is invoked when the user clicks an action mode item.
     *
     * @param mode The ActionMode that is active.
     * @param item The menu item that was clicked.
     * @return Return true if your handle the item.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        String clickText = item.getTitle().toString();
        // Upload and Delete both start from the selection saved in SignInSharedPref; upload
        // offers the drives (showDialogUploadSelection), which read that saved list.
        if (clickText.equals(mDeleteString) || clickText.equals(mUploadString)) {
            // Both actions reset the cancel flag and save the selection in preferences before
            // anything else.
            isUploadCanceled = false;
            mSignInSharedPref.setFilePathList(mSelectedFileList);
            mUserCredentials = mSignInSharedPref.getCurrentlySignedInCredentials();
            filePathList = mSelectedFileList;
            if (filePathList.size() >= 1 && clickText.equals(mUploadString)) {
                showDialogUploadSelection(filePathList);
            } else if (filePathList.size() >= 1) {
                final Dialog confirmDialog = new Dialog(mContext);
                @SuppressLint("InflateParams") View view = LayoutInflater.from(mContext).inflate(R.layout.layout_delete_alert_dialog, null);
                confirmDialog.setContentView(view);
                TextView tvMessage = view.findViewById(R.id.txt_delete_msg);
                Button noButton = view.findViewById(R.id.btn_cancel);
                Button yesButton = view.findViewById(R.id.btn_delete);
                tvMessage.setText("you want to delete these file ?");
                // A copy of the map, because mode.finish() below reaches onDestroyActionMode,
                // which clears mSelectedFileMap before the yes button is pressed.
                Map<String, LocalDriveFileModel> mFileModelMap = new HashMap<>(mSelectedFileMap);

                yesButton.setOnClickListener(v -> {
                    deleteSelectedMyDriveFiles(mFileModelMap.values());
                    confirmDialog.dismiss();
                });
                noButton.setOnClickListener(v -> {
                    Log.d(TAG, "onClick: delete no");
                    confirmDialog.dismiss();
                });
                confirmDialog.show();
            } else {
                // Nothing selected: a toast, and the mode still ends.
                Toast.makeText(mContext, R.string.please_select_files_to_upload, Toast.LENGTH_SHORT).show();
            }

        } else if (clickText.equals(mCancelString)) {
            // Cancel also sets the upload cancel flag and clears the selection before the mode
            // ends.
            isUploadCanceled = true;
            mSelectedFileList.clear();
            mSelectedFileMap.clear();
            if (mActionMode != null && mActionModeCallback != null)
                mActionModeCallback.onPrepareActionMode(mActionMode, null);
            Log.d(TAG, "Cancel clicked in fragment");
        }
        // Every action ends the mode, which clears the selection in onDestroyActionMode.
        mode.finish();
        return true;
    }

    /**
     * Called when the user exits action mode.
     *
     * @param actionMode The ActionMode being destroyed.
     */

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Restores the title bar, leaves selection mode, clears both selection collections and
        // redraws the adapters without highlights.
        if (mContext instanceof DashboardActivity)
            ((DashboardActivity) mContext).setTitleBarVisibilty(true);
        mIsMultipleSelect = false;
        mSelectedFileList.clear();
        mSelectedFileMap.clear();
        // Cleared before finish(), which calls back here: the second pass then finds no mode to
        // finish again.
        ActionMode finishing = mActionMode;
        mActionMode = null;
        if (finishing != null)
            finishing.finish();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        if (mHorizontalAdapter != null && AppConstant.GRIDTOLISTORIENTATION == AppConstant.HORIZONTAL_LIST) {
            mHorizontalAdapter.updateSelectedList(null);
            mHorizontalAdapter.notifyDataSetChanged();
        } else if (mLibraryListviewAdapter != null && AppConstant.GRIDTOLISTORIENTATION == AppConstant.VERTICAL_LIST) {
            mLibraryListviewAdapter.updateSelectedList(null);
            mLibraryListviewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdapterLongClickListener(LocalDriveFileModel adapterFileModel, View view, int position) {

    }

    @Override
    public void onViewClick(LocalDriveFileModel localFile, View view, int position, ImageView moreButton) {
        // In selection mode a tap toggles the file in the list and the map, with highlight and
        // check mark; removing the last one ends the mode directly.
        if (mIsMultipleSelect) {
            if (mSelectedFileList.contains(localFile.getFilePath())) {
                mSelectedFileList.remove(localFile.getFilePath());
                mSelectedFileMap.remove(localFile.getFilePath());
                view.setBackgroundColor(Color.TRANSPARENT);
                moreButton.setBackgroundResource(R.drawable.ic_grey_bg_more);
                localFile.setSelected(false);
                if (mActionMode != null)
                    if (mSelectedFileList.size() == 0)
                        mActionModeCallback.onDestroyActionMode(mActionMode);
            } else {
                mSelectedFileList.add(localFile.getFilePath());
                mSelectedFileMap.put(localFile.getFilePath(), localFile);
                view.setBackgroundResource(R.drawable.highlight);
                moreButton.setBackgroundResource(R.drawable.ic_green_select_check);
                localFile.setSelected(true);
            }
            // The title is refreshed while the mode is on and something is still selected.
            if (mActionMode != null && mSelectedFileList.size() > 0)
                mActionModeCallback.onPrepareActionMode(mActionMode, null);
        } else {
            // Outside selection mode only files open, in the full view with the model and the
            // local login type; folder taps do nothing here.
            if (localFile.isFile()) {
                Intent intent1 = new Intent(mContext, ImageFullViewActivity.class);
                intent1.putExtra("imageFullViewContent", localFile);
                intent1.putExtra("loginType", "localLogin");
                mContext.startActivity(intent1);

            }
        }
    }
}
