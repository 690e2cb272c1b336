package com.alnorex.sphere3.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.toolbox.ImageRequest;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.adapter.SplitScreenFileListAdapter;
import com.alnorex.sphere3.callback.CameraSettingCallback;
import com.alnorex.sphere3.callback.DisplaySettingsCallback;
import com.alnorex.sphere3.callback.ResolutionCallback;
import com.alnorex.sphere3.callback.SelectDialogLoadingCallback;
import com.alnorex.sphere3.callback.SpliScreenSelectFilesCallback;
import com.alnorex.sphere3.callback.SplitScreenAdapterCallback;
import com.alnorex.sphere3.callback.SplitScreenFileCallback;
import com.alnorex.sphere3.callback.TimerCallback;
import com.alnorex.sphere3.core.activity.CoreBaseActivity;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.user.entity.UserData;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.http.InsertUserData;
import com.alnorex.sphere3.model.http.RequestQueueVolley;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.alnorex.sphere3.mvx.CameraScreenPageMVX;
import com.alnorex.sphere3.pref.CameraScreenSharedPref;
import com.alnorex.sphere3.pref.CameraSettingSharedPref;
import com.alnorex.sphere3.presenter.CameraScreenPresenter;
import com.alnorex.sphere3.snipping.CropImageView;
import com.alnorex.sphere3.util.NetworkAlert;
import com.alnorex.sphere3.util.NetworkHelper;
import com.alnorex.sphere3.widget.HorizontalListView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Camera screen that shows up to three selected files beside the live view, keeps the user's
 * chosen toolbar tabs, and receives the presenter's results through the callback interfaces it
 * implements.
 */
public class CameraScreenActivity extends CoreBaseActivity implements CameraScreenPageMVX.View, View.OnClickListener, CropImageView.OnCropImageCompleteListener, CameraSettingCallback, ResolutionCallback, SplitScreenFileCallback, SelectDialogLoadingCallback, SplitScreenAdapterCallback, DisplaySettingsCallback, TimerCallback {

    public static final String TAG = CameraScreenActivity.class.getSimpleName();

    private ArrayList<Object> mSplitScreenSelectedTemp;
    private ProgressDialog mProgressDialogForCameraSettings;

    /*layout for split screen*/
    private LinearLayout mFullScreenLayout;
    public LinearLayout mSelectedFilesLayout;
    private HorizontalListView mSplitScreenHorizontalListView;
    private SplitScreenFileListAdapter mSplitScreenAdapter;
    ArrayList<Object> mSplitScreenAdapterList;
    private ArrayList<Object> mAllFilesFromDefaultDriveList;
    private SpliScreenSelectFilesCallback mSelectFilesCallback;
    private Boolean freezeFlag;

    private ProgressDialog mLoadingDialog;
    private ImageView mSnippingImageView;

    private ImageView mFreezeImageView;
    private ImageView mAnnotateImageView;
    private ImageView mSettings;
    private View splitScreenView;
    private String mFilePath;
    private Bitmap bitmap;
    private ImageView img1, img2, img3;
    private boolean mIsGrid, mIsContainThreeFiles;
    private TextView mLayoutChange;
    private LinearLayout mToolBarLayout;
    ArrayList<String> mToolBarItems;
    ArrayList<String> mTabList;
    private int timerMinutesValue;
    private int timerSecondsValue;
    Context mContext;
    private CameraScreenPresenter mCameraScreenPresenter;

    /**
     * Rebuilds the selected-files strip from scratch, one weighted ImageView per file, so every
     * child shares the strip equally. The three-file and empty-list checks below then switch
     * between the grid strip and the img1 to img3 views.
     */
    private void addImagesToSplitScreen(ArrayList<Object> fileModelList) {
        mSelectedFilesLayout.setVisibility(View.VISIBLE);
        mSelectedFilesLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight=1.0f;
        params.setMargins(2,2,2,2);
        for (Object fileModel : fileModelList) {
            ImageView image = new ImageView(mContext);
            if (fileModel instanceof LocalDriveFileModel) {
                // The thumbnail is half the window's size in each direction. For example, a
                // 1080x1920 decor view gives a 540x960 thumbnail.
                image.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(((LocalDriveFileModel) fileModel).getFilePath()), getWindow().getDecorView().getWidth() / 2, getWindow().getDecorView().getHeight() / 2));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                image.setLayoutParams(params);
            } else if (fileModel instanceof GoogleDriveFileModel) {
                if (!NetworkHelper.isNetworkAvailable(this))
                    NetworkAlert.showNoInternetAlert(this);
                else {
                    GoogleDriveFileModel googleDriveFileModel = (GoogleDriveFileModel) fileModel;
                    if (googleDriveFileModel.getFileID() != null) {
                        // The Drive v3 files endpoint with alt=media returns the file content
                        // rather than its metadata.
                        ImageRequest jsonObjectRequest = new ImageRequest(String.format("https://www.googleapis.com/drive/v3/files/%s?alt=media", googleDriveFileModel.getFileID()), response -> {
                            Log.d(TAG, "Resonse is = " + String.valueOf(response));
                            image.setImageBitmap(response);
                        }, googleDriveFileModel.getImageWidth(), googleDriveFileModel.getImageHeight(), ImageView.ScaleType.CENTER, null, e -> {
                            Log.d(TAG, "exception is = " + e.getLocalizedMessage());
                        }) {
                            // The header is built when Volley asks for it, so the token current at
                            // send time is used, not the one at construction.
                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> headers = new HashMap<String, String>();
                                String bearer = "Bearer " + GsuiteLogin.getGoogleAccessToken();
                                headers.put("Authorization", bearer);
                                return headers;
                            }
                        };
                        // The request is only handed to the queue from this thread; the strip
                        // child is added below before any bitmap arrives, and the response fills
                        // it in later.
                        new Thread(() ->
                                RequestQueueVolley.getInstance(CameraScreenActivity.this.mContext.getApplicationContext()).getRequestQueue().add(jsonObjectRequest)).start();
                        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        image.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                        image.setLayoutParams(params);
                    }
                }
            }
            else if(fileModel instanceof OneDriveModel) {
                if (!NetworkHelper.isNetworkAvailable(this))
                    NetworkAlert.showNoInternetAlert(this);
                else {
                    OneDriveModel oneDriveModel= (OneDriveModel) fileModel;
                    if(oneDriveModel.getmThumbnail()!=null && oneDriveModel.getMimeType()!=null){
                        ImageRequest jsonObjectRequest = new ImageRequest(oneDriveModel.getContentUri(), response ->  {
                            // This needs mContext to be an Activity, because the bitmap is applied
                            // through runOnUiThread.
                            Activity activity = (Activity)mContext;
                            activity.runOnUiThread(() -> {
                                image.setImageBitmap(response);
                            });
                        }, 1920, 1080, ImageView.ScaleType.CENTER, null, e -> {
                            Log.d(TAG, "Thumbnail downlaod exception is = " + e.getLocalizedMessage());
                        });
                        new Thread(() -> RequestQueueVolley.getInstance(CameraScreenActivity.this.mContext.getApplicationContext()).getRequestQueue().add(jsonObjectRequest)).start();
                    }

                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    image.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    image.setLayoutParams(params);
                }

            }

            mSelectedFilesLayout.addView(image);
            mSelectedFilesLayout.requestLayout();
        }

        // Only exactly three files use the img1 to img3 views. The values 1 and 0 are LinearLayout
        // VERTICAL and HORIZONTAL, so a vertical strip becomes horizontal inside a vertical
        // full-screen layout.
        if (fileModelList.size() == 3) {
            if (mSelectedFilesLayout.getOrientation() == 1) {
                mIsGrid = false;
                mFullScreenLayout.setOrientation(1);
                mSelectedFilesLayout.setOrientation(0);
            }

            // The type of the first entry decides how all three entries are loaded.
            if(fileModelList.get(0) instanceof LocalDriveFileModel)
                setSplitSelectedData(fileModelList);
            else if(fileModelList.get(0) instanceof GoogleDriveFileModel) {
                downloadGDriveImage(fileModelList.get(0), img1);
                downloadGDriveImage(fileModelList.get(1), img2);
                downloadGDriveImage(fileModelList.get(2), img3);
           }
           else
               if(fileModelList.get(0)!=null)
                setSplitSelectedData(fileModelList);
        }

        if (mIsGrid) {
            // 8 is View.GONE. In grid mode the three single views are hidden and only the strip
            // shows.
            img1.setVisibility(8);
            img2.setVisibility(8);
            img3.setVisibility(8);
            mSelectedFilesLayout.setVisibility(View.VISIBLE);
        }

        mIsContainThreeFiles = fileModelList.size() == 3;
        // An empty selection leaves grid mode and hides the strip.
        if (fileModelList.size() == 0) {
            mIsGrid = false;
            mSelectedFilesLayout.setVisibility(8);
        }

        // When there is no layout-change button, the size update is treated as not selected.
        updateSplitScreenVideoSize(mLayoutChange != null ? mLayoutChange.isSelected() : false);
    }

    /**
     * Loads one Drive file into the given view, using the same endpoint and bearer header as the
     * strip loader. Nothing is requested when offline or when the file ID is null.
     */
    private void downloadGDriveImage(Object fileModel, ImageView img) {
        if (!NetworkHelper.isNetworkAvailable(this))
            NetworkAlert.showNoInternetAlert(this);
        else {
            GoogleDriveFileModel googleDriveFileModel = (GoogleDriveFileModel) fileModel;
            if (googleDriveFileModel.getFileID() != null) {
                ImageRequest jsonObjectRequest = new ImageRequest(String.format("https://www.googleapis.com/drive/v3/files/%s?alt=media", googleDriveFileModel.getFileID()), response -> {
                    Log.d(TAG, "Resonse is = " + String.valueOf(response));
                    img.setImageBitmap(response);
                }, googleDriveFileModel.getImageWidth(), googleDriveFileModel.getImageHeight(), ImageView.ScaleType.CENTER, null, e -> {
                    Log.d(TAG, "exception is = " + e.getLocalizedMessage());
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        String bearer = "Bearer " + GsuiteLogin.getGoogleAccessToken();
                        headers.put("Authorization", bearer);
                        return headers;
                    }
                };
                new Thread(() ->
                        RequestQueueVolley.getInstance(CameraScreenActivity.this.mContext.getApplicationContext()).getRequestQueue().add(jsonObjectRequest)).start();
            }
        }
    }
    /**
     * The list must hold at least three entries. An entry that is not an OneDriveModel is cast to
     * LocalDriveFileModel.
     */
    private void setSplitSelectedData(ArrayList<Object> fileModelList) {
        if(fileModelList.get(0) instanceof OneDriveModel)
            Picasso.with(mContext).load(((OneDriveModel)fileModelList.get(0)).getContentUri()).into(img1);
        else
            img1.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(((LocalDriveFileModel) fileModelList.get(0)).getFilePath()), getWindow().getDecorView().getWidth() / 2, getWindow().getDecorView().getHeight() / 2));
        if(fileModelList.get(1) instanceof OneDriveModel)
            Picasso.with(mContext).load(((OneDriveModel)fileModelList.get(1)).getContentUri()).into(img2);
        else
            img2.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(((LocalDriveFileModel) fileModelList.get(1)).getFilePath()), getWindow().getDecorView().getWidth() / 2, getWindow().getDecorView().getHeight() / 2));
        if(fileModelList.get(2) instanceof OneDriveModel)
            Picasso.with(mContext).load(((OneDriveModel)fileModelList.get(2)).getContentUri()).into(img3);
        else
            img3.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(((LocalDriveFileModel) fileModelList.get(2)).getFilePath()), getWindow().getDecorView().getWidth() / 2, getWindow().getDecorView().getHeight() / 2));
    }
    @Override
    public void setSelectList(ArrayList<Object> mFileList) {
        // The branch is chosen by the first entry's type, and every entry is then cast to that
        // type. Drive files count as already present when their file ID matches one in the adapter
        // list.
        if (!mFileList.isEmpty() && mFileList.get(0) instanceof GoogleDriveFileModel) {
            ArrayList<Object> templist = new ArrayList<>();
            for (Object ob : mFileList) {
                boolean sameFile = false;
                for (Object object : mSplitScreenAdapterList) {
                    if (((GoogleDriveFileModel) ob).getFileID().equals(((GoogleDriveFileModel) object).getFileID())) {
                        sameFile = true;
                        break;
                    }
                }
                if (!sameFile) {
                    templist.add(ob);
                }
            }

            mSplitScreenAdapterList.addAll(templist);
            if (mSplitScreenAdapter != null) {
                // After merging, the pending checked set is emptied so the next selection starts
                // fresh, and the adapter is set again to redraw the list.
                mSplitScreenSelectedTemp.clear();
                mSplitScreenHorizontalListView = (HorizontalListView) splitScreenView.findViewById(R.id.horizontal_file_listview);
                mSplitScreenAdapter.refreshSplitScreenFileListAdapter(mSplitScreenAdapterList);
                mSplitScreenHorizontalListView.setAdapter(mSplitScreenAdapter);
            }
        }else if (!mFileList.isEmpty() && mFileList.get(0) instanceof OneDriveModel) {
            ArrayList<Object> templist = new ArrayList<>();
            for (Object ob : mFileList) {
                boolean sameFile = false;
                for (Object object : mSplitScreenAdapterList) {
                    // A OneDrive file counts as a duplicate when its name equals a local file's
                    // camera name or another OneDrive file's name.
                    if((object instanceof LocalDriveFileModel && ((OneDriveModel) ob).getName().equals(((LocalDriveFileModel) object).getCameraName())) || (object instanceof OneDriveModel && ((OneDriveModel) ob).getName().equals(((OneDriveModel) object).getName()))){
                        sameFile = true;
                        break;
                    }
                }
                if (!sameFile) {
                    templist.add(ob);
                }
            }

            mSplitScreenAdapterList.addAll(templist);
            if (mSplitScreenAdapter != null) {
                mSplitScreenSelectedTemp.clear();
                mSplitScreenHorizontalListView = (HorizontalListView) splitScreenView.findViewById(R.id.horizontal_file_listview);
                mSplitScreenAdapter.refreshSplitScreenFileListAdapter(mSplitScreenAdapterList);
                mSplitScreenHorizontalListView.setAdapter(mSplitScreenAdapter);
            }
        }else{
            // This removes from the caller's own list the entries the adapter list already has,
            // relying on the models' equals, then appends the rest.
            mFileList.removeAll(mSplitScreenAdapterList);
            mSplitScreenAdapterList.addAll(mFileList);
            if (mSplitScreenAdapter != null) {
                mSplitScreenSelectedTemp.clear();
                mSplitScreenHorizontalListView = (HorizontalListView) splitScreenView.findViewById(R.id.horizontal_file_listview);
                mSplitScreenAdapter.refreshSplitScreenFileListAdapter(mSplitScreenAdapterList);
                mSplitScreenHorizontalListView.setAdapter(mSplitScreenAdapter);
            }
        }
    }

    /*dismising progress bar of setting section*/
    @Override
    public void dismissCameraSettingLoader() {
        mSettings.setEnabled(true);
        if (mProgressDialogForCameraSettings != null && mProgressDialogForCameraSettings.isShowing()) {
            mProgressDialogForCameraSettings.dismiss();

        }
    }

    /*add the selected file*/
    @Override
    public void checkedFile(Object fileModel) {
        // Allows at most four checked files and ignores one that is already checked.
        if (mSplitScreenSelectedTemp.size() < 4)
            if (!mSplitScreenSelectedTemp.contains(fileModel))
                mSplitScreenSelectedTemp.add(fileModel);
    }

    /*remove the selected file*/
    @Override
    public void unCheckedFile(Object fileModel) {
        mSplitScreenSelectedTemp.remove(fileModel);
    }

    /*dismiss loading*/
    @Override
    public void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /*Passing all files from Google Drive to the file selection callback*/
    @Override
    public void showAllFilesFolderFromGdrive(String nextPageToken, ArrayList<Object> allFiles) {
        // The old list is emptied before the field points to the new one.
        if (mAllFilesFromDefaultDriveList != null)
            mAllFilesFromDefaultDriveList.clear();
        mAllFilesFromDefaultDriveList = allFiles;
        if (mSelectFilesCallback != null)
            mSelectFilesCallback.sendFileList(allFiles,null,null);
    }

    @Override
    public void showFavoriteFromGDrive(ArrayList<Object> favData) {
        Log.d(TAG, "favGdrive " + favData);
        // This replaces the adapter list reference. The redraw is posted to the UI thread, so this
        // may be called from a background thread.
        mSplitScreenAdapterList = favData;
        runOnUiThread(() -> {
            setSplitScreenData();
        });
    }

    @Override
    public void showOneDriveData(ArrayList<Object> allFiles) {
        Log.d(TAG, "showOneDriveData: "+allFiles);
        if(allFiles!=null)
            if (mSelectFilesCallback != null)
                mSelectFilesCallback.sendFileList(allFiles,null,null);
    }

    @Override
    public void signUpWithLibraryGmailResult(GoogleSignInAccount account) {
        if (account != null) {
            Toast.makeText(this, String.format(getString(R.string.sign_up_message), account.getEmail()), Toast.LENGTH_SHORT).show();
            UserCredentials googleUserCredentials = new UserCredentials(account.getDisplayName(), account.getEmail(), null, "gmailLogin", null);
            mCameraScreenPresenter.saveGmailLibraryLoginDetails(googleUserCredentials);
            Log.d(TAG, "Gmail Access token present = " + (GsuiteLogin.getGoogleAccessToken() != null));
            /*adding the user in database*/
            if (AVerDatabase.instance(getApplicationContext()).userDataDao().isUserExistsInDB(account.getEmail(), "gmailLogin") == null) {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    if (AVerDatabase.instance(getApplicationContext()).userDataDao().isUserExistsInDB(account.getEmail(), "gmailLogin") == null)
                        new InsertUserData(GsuiteLogin.getGoogleDriveApiInstance(), getApplicationContext(), new UserData(account.getEmail(), null, account.getDisplayName(), "gmailLogin", true, null, null,null,null,null,null),null).execute();

                }, 2000);
            }
            // When this succeeds, onSuccessOfAVerFolderCreation uploads mFilePath.
            mCameraScreenPresenter.createAverFolderInGDrive(googleUserCredentials);
            Log.d(TAG, "Gmail account details = " + account.getEmail());
        } else {
            Toast.makeText(this, getString(R.string.sign_up_error_message), Toast.LENGTH_SHORT).show();
            Log.d(TAG, "Gmail account details = " + getString(R.string.sign_up_error_message));
        }
    }

    @Override
    public void showAllFilesFromLocalDrive(ArrayList<Object> allFiles) {
        mSelectFilesCallback.sendFileList(allFiles,null,null);
    }

    @Override
    public void onSuccessOfAVerFolderCreation(String message) {
        // Runs on the UI thread because it may show the no-internet alert.
        runOnUiThread(() -> {
            if (!NetworkHelper.isNetworkAvailable(this))
                NetworkAlert.showNoInternetAlert(this);
            else uploadFileOnGDrive(mFilePath);
        });
    }

    @Override
    public void selectedToolbarOptions(ArrayList<String> toolBarOptions) {
        // Nothing changes while mToolBarItems is null. A null selection also clears the saved
        // toolbar items, so selectionDone will find no fallback.
        if (mToolBarItems != null){
            if(toolBarOptions != null) {
                mToolBarItems.clear();
                mToolBarItems.addAll(toolBarOptions);
            }else {
                mToolBarItems.clear();
                CameraScreenSharedPref.instance(mContext).setToolBarSelectedItems(null);
            }
        }
    }

    @Override
    public void selectionDone() {
        disableAnnotateView(mAnnotateImageView);
        disableAnnotate();
        hideAnnotateOptions();
        disableManuallyFocusOption();
        disableSnipView(mSnippingImageView);
        // The freeze state is read before the toolbar views are removed and rebuilt.
        if(mFreezeImageView != null)
            freezeFlag=mFreezeImageView.isSelected();
        mToolBarLayout.removeAllViews();
        if(mToolBarItems.size() != 0) {
            // Orders the tabs by their position in mTabList. For example, with mTabList [A, B, C],
            // the items [C, A] become [A, C]. An item missing from mTabList gets index -1 and
            // sorts first.
            Collections.sort(mToolBarItems,(s1,s2)-> mTabList.indexOf(s1)-mTabList.indexOf(s2));
            addTabs(mToolBarItems);
            CameraScreenSharedPref.instance(mContext).setToolBarSelectedItems(mToolBarItems);
        }else {
            ArrayList<String> previousToolBarOptions = CameraScreenSharedPref.instance(mContext).getToolBarSelectedItems();
            if(previousToolBarOptions != null) {
                mToolBarItems.addAll(previousToolBarOptions);
                Collections.sort(mToolBarItems, (s1, s2) -> mTabList.indexOf(s1) - mTabList.indexOf(s2));
                addTabs(mToolBarItems);
            }
        }
    }

    @Override
    public void displayTimer() {
        LinearLayout layoutCountDownTimer = (LinearLayout) findViewById(R.id.layout_count_down_timer);
        // The countdown view is shown only while the saved timer state is on, and then it starts
        // from the stored minutes and seconds.
        if(CameraSettingSharedPref.instance().getTimerState()){
            layoutCountDownTimer.setVisibility(View.VISIBLE);
            setTimerValues(timerMinutesValue,timerSecondsValue);
        }else {
            layoutCountDownTimer.setVisibility(View.GONE);
        }
    }

}
