/*
 * Loads media listings from Google Drive, OneDrive, the device's default media folder and the
 * local favorites table, turns each entry into a display model, and hands the finished list to the
 * view. Most loaders start their own thread, fetch every page or child, filter to images and
 * folders, and call the view from that worker thread. Drive folder content instead goes through a
 * Volley request whose callback builds the list. OneDrive results share one list field that each
 * load rebuilds, and the local listings use a fixed set of allowed top-level folder names.
 */
package com.alnorex.sphere3.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.constant.AppPath;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.file.entity.FileData;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.gsuite.GDriveMetaDataFileDetails;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.http.HttpGetVolley;
import com.alnorex.sphere3.model.http.RequestQueueVolley;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.alnorex.sphere3.mvx.CameraScreenPageMVX;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.util.DateConverterUtil;
import com.alnorex.sphere3.util.FileUtils;
import com.alnorex.sphere3.util.JsonParser;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ThumbnailSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method answers one view request and reports back through a single matching view
 * method, so the view never receives a partly built list from a second source.
 */
public class CameraScreenPresenter implements CameraScreenPageMVX.Presenter {
    private static final String TAG= CameraScreenPresenter.class.getSimpleName();
    private Activity mContext;
    private CameraScreenPageMVX.View mFullScreenActivityView;
    private SignInSharedPref mSignInSharedPref;
    /**
     * Names of the only subfolders listed when browsing the default media folder itself; deeper
     * folders show every subfolder.
     */
    private Set<String> mRootValidFolders;
    /**
     * Used for Microsoft accounts, so that each child item comes back with its own thumbnail sets.
     */
    private static final String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS = "children(expand=thumbnails),thumbnails";
    /**
     * Used for any other account type; it expands the children and the item's own thumbnails, not
     * the children's thumbnails.
     */
    private static final String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED = "children,thumbnails";

    /**
     * Rebuilt by each processOneDriveItem call and filled by the add helpers, which assume it is
     * already non-null; it is written from background threads.
     */
    private ArrayList<Object> mOneDriveFileModels;

    /**
     * Receives the parsed file list; it is called only when the response parses as JSON, never on
     * a network or parse error.
     */
    public interface VolleyAverFolderResponseCallback {
        void onSuccess(ArrayList<GDriveMetaDataFileDetails> gDriveAverFolderDetails);
    }

    /**
     * The allowed folder set is filled here, so it is fixed for the presenter's lifetime.
     */
    public CameraScreenPresenter(Activity context, CameraScreenPageMVX.View fullScreenActivityView){
        mContext = context;
        mFullScreenActivityView = fullScreenActivityView;

        mSignInSharedPref = SignInSharedPref.instance(mContext);
        mRootValidFolders = new HashSet<String>();
        mRootValidFolders.add("Screen Capture");
        mRootValidFolders.add("Recording");
    }
    @Override
    public void getFavoriteFromGdrive() {
        // Drive calls block, so the listing runs on a new thread and the view is called from that
        // thread.
        new Thread(() -> {
            ArrayList<Object> favoriteGoolgleDriveImages = new ArrayList<>();

            try {
                String pageToken = null;
                // Pages are followed until the API returns no next-page token, so a result spread
                // over three pages costs three requests.
                do {
                    FileList result = GsuiteLogin.getGoogleDriveApiInstance().files().list()
                            .setQ("(mimeType = 'image/jpeg' or mimeType = 'image/png')and starred = true and trashed=false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(*)")
                            .setPageToken(pageToken)
                            .execute();
                    for (File file : result.getFiles()) {
                        Log.d(TAG, "Found file: %s (%s)\n" + "file name = " + file.getName() + " file id = " + file.getId() + " isTrashed = " + file.getTrashed());
                        Date createdDateTime = DateConverterUtil.getDateFormatForGdriveFiles(file.getCreatedTime().toString());
                        // Only untrashed files that have a thumbnail and an image MIME type become
                        // models; the query's own filters are checked again here.
                        if (!file.getTrashed() && file.getHasThumbnail() && file.getMimeType().contains("image")) {
                            // The parent is fixed to "root" and the drive type to "gmailLogin";
                            // the created time is parsed twice and fills both date arguments.
                            GoogleDriveFileModel googleDriveFileModel = new GoogleDriveFileModel(file.getId(), "root", file.getName(), "gmailLogin", file.getMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(file.getCreatedTime().toString()), createdDateTime, file.getThumbnailLink(), null,file.getWebViewLink(),false,file.getStarred(),0,0,0);
                            favoriteGoolgleDriveImages.add(googleDriveFileModel);
                        }
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                // Receives every kept file from all pages.
                mFullScreenActivityView.showFavoriteFromGDrive(favoriteGoolgleDriveImages);
            } catch (IOException e) {
                // On an I/O failure the view still gets the files collected from the pages read so
                // far, possibly an empty list.
                mFullScreenActivityView.showFavoriteFromGDrive(favoriteGoolgleDriveImages);
                e.printStackTrace();
            }


        }).start();
    }

    @Override
    public void getFavoriteFromMyDrive(String accountType) {

        // The database read runs off the calling thread, and the view is called from the worker
        // thread.
        new Thread(() -> {
            ArrayList<Object> favoriteMyDriveImages = new ArrayList<>();

            // Only these two account types are handled; for any other type the thread ends without
            // calling the view.
            if (accountType.equals("localLogin") || accountType.equals("microsoftLogin")) {
                UserCredentials userCreds = SignInSharedPref
                        .instance(mContext).getCurrentlySignedInCredentials();
                String email = null;
                // With no signed-in credentials the email stays null and is passed to the query as
                // is.
                if (userCreds != null) email = userCreds.getEmail();

                // Favorites are read only from local-drive entries flagged true for this email.
                List<FileData> favoriteLocalFiles = AVerDatabase.instance(mContext).fileDataDao().getFavoriteFilesBasedOnDriveTypeAndEmailID("local_drive", true, email);
                for (FileData file : favoriteLocalFiles) {
                    String mimeType = null;
                    // Entries with no stored MIME type, or one not starting with "image", are
                    // skipped before touching the file on disk.
                    if (file.mimeType() == null || !file.mimeType().startsWith("image")) {
                        continue;
                    }
                    try {
                        // The MIME type is read again from the stored local path, and that value,
                        // not the stored one, goes into the model.
                        mimeType = FileUtils.checkFileMimeType(file.localStorageURL());
                        LocalDriveFileModel localFileModel = new LocalDriveFileModel(file.fileName(),null,file.localStorageURL(),true,file.modifiedDateAndTime(),file.localStorageURL(),mimeType,file.parentID());
                        favoriteMyDriveImages.add(localFileModel);
                    } catch (Exception e) {
                        Log.i(TAG, "" + e.getMessage());
                    }
                }
                mFullScreenActivityView.showFavoriteFromMyDrive(favoriteMyDriveImages);
            }

        }).start();

    }

    @Override
    public void showGDriveFolderContent(String parentFolderId, boolean firstLogin) {
        // The list is built inside the Volley success callback, so the view is updated only after
        // the request completes and parses.
        getAverFolderContent(verGoogleDriveData -> {
            ArrayList<Object> images = new ArrayList<>();
            ArrayList<Object> folder = new ArrayList<>();
            ArrayList<Object> finalData = new ArrayList<>();
            if (verGoogleDriveData != null && verGoogleDriveData.size() > 0) {
                for (GDriveMetaDataFileDetails details : verGoogleDriveData) {
                    // An entry counts as an image only when it has a thumbnail link; an image
                    // without one is not kept as an image.
                    if (details.getThumbnailLink() != null && details.getFileMimeType().contains("image")) {
                        GoogleDriveFileModel googleDriveFileModel = new GoogleDriveFileModel(details.getFileID(), details.getParentID(), details.getFileName(), details.getDriveType(), details.getFileMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(details.getCreatedDateAndTime()), DateConverterUtil.getDateFormatForGdriveFiles(details.getModifiedDateAndTime()), details.getThumbnailLink(), details.getLocalStroageUrl(),details.getVideoUrl(),details.isSyncStatus(),details.isFavorite(),0,details.getImageWidth(),details.getImageHeight());
                        images.add(googleDriveFileModel);
                    } else if (details.getFileMimeType().contains("folder")) {
                        GoogleDriveFileModel googleDriveFileModel = new GoogleDriveFileModel(details.getFileID(), details.getParentID(), details.getFileName(), details.getDriveType(), details.getFileMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(details.getCreatedDateAndTime()), DateConverterUtil.getDateFormatForGdriveFiles(details.getModifiedDateAndTime()), null, details.getLocalStroageUrl(),details.getVideoUrl(),details.isSyncStatus(),details.isFavorite(),0,details.getImageWidth(),details.getImageHeight());
                        folder.add(googleDriveFileModel);
                    }
                }
            }
            // Folders always come before images, each group in the order the response listed them;
            // a null or empty response yields an empty list.
            finalData.addAll(folder);
            finalData.addAll(images);
            mFullScreenActivityView.showAllFilesFolderFromGdrive(parentFolderId, finalData);
        }, parentFolderId);

    }

    @Override
    public void getLocalFilesData() {

        java.io.File avrDir = AppPath.defaultMediaFolder();
        ArrayList<Object> imageslist = new ArrayList<>();
        ArrayList<Object> folderlist = new ArrayList<>();
        ArrayList<Object> allFileslist = new ArrayList<>();

        // One folder icon bitmap is built once and shared by every folder entry.
        Drawable d = mContext.getResources().getDrawable(R.drawable.ic_folder);
        Bitmap bitmap = FileUtils.getBitmap(d);
        for (java.io.File files : avrDir.listFiles()) {
            try {
                if (files.isDirectory()) {
                    // Only whitelisted directories are listed; plain files in the default folder
                    // are never added.
                    if (mRootValidFolders.contains(files.getName())) {
                        LocalDriveFileModel driveFileModel = new LocalDriveFileModel(files.getName(), bitmap, files.getPath(), false, DateConverterUtil.getCreatedDateTime(files), files.getPath(), null, files.getParent());
                        folderlist.add(driveFileModel);
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "" + e.getMessage());
                mFullScreenActivityView.showAllFilesFromLocalDrive(null);
            }
        }
        allFileslist.addAll(folderlist);
        allFileslist.addAll(imageslist);
        mFullScreenActivityView.showAllFilesFromLocalDrive(allFileslist);
    }

    @Override
    public void getLocalDriveFolderContent(String rootFolderPath) {
        // Worked out before the thread starts; it switches between a top-level view (whitelisted
        // folders only, no files) and a normal view (every folder plus images).
        boolean isDefaultLocalFolder = rootFolderPath.equals(AppPath.defaultMediaFolder().getAbsolutePath());
        new Thread(() -> {
            try {
                ArrayList<Object> allFileslist = new ArrayList<>();
                ArrayList<Object> imageslist = new ArrayList<>();
                ArrayList<Object> folderlist = new ArrayList<>();
                Drawable d = mContext.getResources().getDrawable(R.drawable.ic_folder);
                Bitmap bitmap = FileUtils.getBitmap(d);
                java.io.File avrDir = new java.io.File(rootFolderPath);

                for (java.io.File files : avrDir.listFiles()) {
                    String mimeType;
                    // Files are considered only outside the default folder.
                    if (files.isFile() && !isDefaultLocalFolder) {
                        mimeType = FileUtils.checkFileMimeType(files.getAbsolutePath());
                        // Only a checker result equal to exactly "image" is kept; other types and
                        // null are skipped.
                        if (mimeType != null && mimeType.equals("image")) {
                            LocalDriveFileModel driveFileModel = new LocalDriveFileModel(files.getName(), null, files.getPath(), true, DateConverterUtil.getCreatedDateTime(files), files.getPath(), mimeType, files.getParent());
                            imageslist.add(driveFileModel);
                        }
                    }

                    if (files.isDirectory()) {
                        // Any subfolder is shown in a normal folder; in the default folder only
                        // whitelisted names pass.
                        if (!isDefaultLocalFolder || mRootValidFolders.contains(files.getName())) {
                            LocalDriveFileModel driveFileModel = new LocalDriveFileModel(files.getName(), bitmap, files.getPath(), false, DateConverterUtil.getCreatedDateTime(files), files.getPath(), null, files.getParent());
                            folderlist.add(driveFileModel);
                        }
                    }
                }
                // Folders precede images, each group in listFiles order.
                allFileslist.addAll(folderlist);
                allFileslist.addAll(imageslist);
                mFullScreenActivityView.showAllFilesFromLocalDrive(allFileslist);

            } catch (Exception e) {
                Log.d(TAG, "Local files: " + e);
            }
        }).start();

    }

    @Override
    public void saveGmailLibraryLoginDetails(UserCredentials userCredentials) {
        // Marks the user signed in and clears the skipped flag before the Drive credentials are
        // stored.
        mSignInSharedPref.setSignedIn(true);
        mSignInSharedPref.setSkippedAccount(false);
        mSignInSharedPref.setGDriveLibrarySignedIn(userCredentials);
    }

    @Override
    public void signUpWithLibraryGmail(Intent data) {

        GsuiteLogin gsuiteLogin = new GsuiteLogin(mContext);
        // Runs on the calling thread; whatever account GsuiteLogin returns from the result intent
        // is passed straight to the view.
        GoogleSignInAccount account = gsuiteLogin.signUpWithGmailAccountSelected(data);
        mFullScreenActivityView.signUpWithLibraryGmailResult(account);

    }

    @Override
    public void getAllFilesFolderFromGdrive(String parentFolderId) {

        new Thread(() -> {

            try {
                String pageTokens = null;
                ArrayList<Object> imageslist = new ArrayList<>();

                do {
                    // The loop below does the filtering: it keeps untrashed images that have a
                    // thumbnail, and folders.
                    FileList result = GsuiteLogin.getGoogleDriveApiInstance().files().list()
                            .setQ("(mimeType ='application/vnd.google-apps.folder' or mimeType = 'image/jpeg' or mimeType = 'image/png')and trashed = false")
                            .setQ("'" + parentFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(*)")
                            .setPageToken(pageTokens)
                            .execute();

                    for (File file : result.getFiles()) {
                        if (!file.getTrashed()) {
                            if (file.getHasThumbnail() && file.getMimeType().contains("image")) {
                                // Images and folders go into the same list in response order, with
                                // the first listed parent as the parent id.
                                GoogleDriveFileModel googleDriveFileModel = new GoogleDriveFileModel(file.getId(), file.getParents().get(0), file.getName(), "gmailLogin", file.getMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(file.getCreatedTime().toString()), DateConverterUtil.getDateFormatForGdriveFiles(file.getModifiedTime().toString()), file.getThumbnailLink(), null,file.getWebViewLink(),false,file.getStarred(),0,0,0);
                                imageslist.add(googleDriveFileModel);
                            } else if (file.getMimeType().contains("folder")) {
                                // Folders get no thumbnail, local path or web link.
                                GoogleDriveFileModel googleDriveFileModel = new GoogleDriveFileModel(file.getId(), file.getParents().get(0), file.getName(), "gmailLogin", file.getMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(file.getCreatedTime().toString()), DateConverterUtil.getDateFormatForGdriveFiles(file.getModifiedTime().toString()), null, null,null,false,file.getStarred(),0,0,0);
                                imageslist.add(googleDriveFileModel);
                            }
                        }
                    }
                    pageTokens = result.getNextPageToken();
                } while (pageTokens != null);

                // A null parent id is reported along with the full list from every page.
                mFullScreenActivityView.showAllFilesFolderFromGdrive(null, imageslist);
            } catch (IOException e) {
                // On an I/O failure the view gets null rather than the partial list.
                mFullScreenActivityView.showAllFilesFolderFromGdrive(null, null);
                e.printStackTrace();
            }


        }).start();
    }


    /**
     * Fetches one Drive folder's children through the REST endpoint rather than the Drive client,
     * authenticated with the current Google access token.
     */
    private void getAverFolderContent(VolleyAverFolderResponseCallback callback, String parentFolderID) {

        // The folder id is substituted into the endpoint format and appended to the API root.
        String url = AppConstant.GOOGLE_API_ROOT + String.format(AppConstant.GOOGLE_DRIVE_GET_AVER_FOLDER_FILES, parentFolderID);
        HttpGetVolley httpGetVolley = new HttpGetVolley(Request.Method.GET, url,
                error -> {
                    // On a network error only the response body, if any, is logged; the callback
                    // is never called, so the view gets no update.
                    NetworkResponse response = error.networkResponse;
                    if (response != null && response.data != null) {
                        String json = new String(response.data);
                        Log.d(TAG, "Network Error : " + json);
                    }
                },
                (String response) -> {
                    try {
                        // A JSON parse failure is printed and the callback is skipped.
                        callback.onSuccess(JsonParser.parseGDriveMetaDataFileDetails(new JSONObject(response)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, GsuiteLogin.getGoogleAccessToken());

        // Uses Volley's default timeout, retry count and backoff multiplier.
        httpGetVolley.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared application-wide request queue so the request does not hold the
        // activity.
        RequestQueueVolley.getInstance(mContext.getApplicationContext()).getRequestQueue().add(httpGetVolley);
    }




    /**************************** code for OneDrive  *************************/
    @Override
    public void getOneDriveFiles(String parentFolderId) {

        // The OneDrive SDK request blocks, so it runs on its own thread and the view is called
        // from there.
        new Thread(() -> {
            IOneDriveClient oneDriveClient = CoreApplication.getsInstance().getOneDriveClient();
            String itemPath = "root";
            // parentFolderId must not be null; its value is used as the item path whether or not
            // it equals "root".
            if (!parentFolderId.equals("root")) {
                itemPath = parentFolderId;
            }
            // Fetches the item with its children expanded; the expand string depends on the
            // account type.
            Item item = oneDriveClient.getDrive().getItems(itemPath).buildRequest().expand(getExpansionOptions(oneDriveClient)).get();
            processOneDriveItem(item);
        }).start();
    }

    private void processOneDriveItem(Item item) {
        Log.d(TAG, "getItemCallback success: ");

        // No children, or an empty first page, sends null to the view instead of an empty list.
        if (item.children == null || item.children.getCurrentPage().isEmpty()) {
            mFullScreenActivityView.showOneDriveData(null);

        } else {
            // Only the first page of children is read in either branch.
            if (item.name.equals("root")) {
                mOneDriveFileModels = new ArrayList<>();
                for (Item itemChild : item.children.getCurrentPage()) {
                    if (itemChild.parentReference != null) {
                        // At the root, folders and image files are added through the narrower
                        // helpers; non-image files and children with no parent reference are
                        // skipped.
                        if (itemChild.folder != null) {
                            addFolderData(itemChild);
                        } else if (itemChild.file != null) {
                            if (itemChild.file.mimeType.contains("image")) {
                                addFileData(itemChild);
                            }
                        }
                    }
                }
                Log.d(TAG, "mOneDriveFileModels: " + mOneDriveFileModels);
                if (mOneDriveFileModels.size() > 0)
                    Collections.sort(mOneDriveFileModels, (t1, t2) -> ((OneDriveModel) t2).getModifiedDateTime().compareTo(((OneDriveModel) t1).getModifiedDateTime()));

                mFullScreenActivityView.showOneDriveData(mOneDriveFileModels);

            } else {
                // Below the root the list is rebuilt in response order, without sorting.
                mOneDriveFileModels = new ArrayList<>();
                for (Item itemChild : item.children.getCurrentPage()) {
                    if (itemChild.parentReference != null) {
                        if (itemChild.folder != null || itemChild.file != null) {
                            // The helper decides between image file and folder; other files are
                            // dropped there.
                            addFileFolderData(itemChild);
                        }
                    }
                }
                mFullScreenActivityView.showOneDriveData(mOneDriveFileModels);
            }
        }
    }

    private String getExpansionOptions(IOneDriveClient oneDriveClient) {
        // The account type comes from the authenticator, so it must be signed in before this call.
        switch (oneDriveClient.getAuthenticator().getAccountInfo().getAccountType()) {
            case MicrosoftAccount:
                return EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS;
            default:
                return EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED;
        }
    }

    /**
     * Folders carry no download URL or MIME type, a 0 by 0 size and false for the file flag, but
     * may still carry a thumbnail URL.
     */
    private void addFolderData(Item itemChild) {
        OneDriveModel oneDriveModel = new OneDriveModel(itemChild, itemChild.id,
                itemChild.name, itemChild.createdDateTime.getTime(), null,
                null, getThumbnail(itemChild),
                0, 0, false, itemChild.parentReference.id);
        mOneDriveFileModels.add(oneDriveModel);
    }

    /**
     * Returns the medium URL of the first thumbnail set, or null when there is no set, no medium
     * size or no URL.
     */
    private String getThumbnail(Item itemChild) {
        if (itemChild.thumbnails != null && itemChild.thumbnails.getCurrentPage() != null && !itemChild.thumbnails.getCurrentPage().isEmpty()) {
            if (itemChild.thumbnails != null && itemChild.thumbnails.getCurrentPage() != null && !itemChild.thumbnails.getCurrentPage().isEmpty() && itemChild.thumbnails.getCurrentPage().get(0).medium != null) {
                if (itemChild.thumbnails.getCurrentPage().get(0).medium.url != null) {
                    return itemChild.thumbnails.getCurrentPage().get(0).medium.url;
                }
            }
        }

        return null;
    }

    private void addFileFolderData(Item itemChild) {
        // The created time is used as the model's date; createdDateTime must be present.
        Date date = itemChild.createdDateTime.getTime();
        OneDriveModel oneDriveModel;
        try {
            // A null MIME type or a non-image type falls through to the folder check, so plain
            // files end up adding nothing.
            if (itemChild.file != null && itemChild.file.mimeType != null && itemChild.file.mimeType.contains("image")) {
                // The download URL is read from the raw JSON under the "@content.downloadUrl" key.
                String downloadURL = itemChild.getRawObject().get("@content.downloadUrl").getAsString();
                int height = 0;
                int width = 0;
                // The size comes from the first thumbnail set's medium size and stays 0 by 0 when
                // there is no such size. Height is passed before width.
                if (itemChild.thumbnails != null && itemChild.thumbnails.getCurrentPage() != null && !itemChild.thumbnails.getCurrentPage().isEmpty() && itemChild.thumbnails.getCurrentPage().get(0).medium != null) {
                    height = itemChild.thumbnails.getCurrentPage().get(0).medium.height;
                    width = itemChild.thumbnails.getCurrentPage().get(0).medium.width;
                }
                oneDriveModel = new OneDriveModel(itemChild, itemChild.id,
                        itemChild.name, date, downloadURL, itemChild.file.mimeType,
                        getThumbnail(itemChild),
                        height, width, true, itemChild.parentReference.id);
                mOneDriveFileModels.add(oneDriveModel);
            } else if (itemChild.folder != null) {
                oneDriveModel = new OneDriveModel(itemChild, itemChild.id,
                        itemChild.name, date, null, null,
                        getThumbnail(itemChild), 0, 0,
                        false, itemChild.parentReference.id);
                mOneDriveFileModels.add(oneDriveModel);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.d(TAG, "" + e.getMessage());
        }
    }

    /**
     * Reads height and width from the first thumbnail set's medium size, and uses 0 by 0 when the
     * item has no such size.
     */
    private void addFileData(Item itemChild) {
        Date date = itemChild.createdDateTime.getTime();
        // Expects the raw item to carry a "@content.downloadUrl" entry; its value becomes the
        // model's download URL.
        String downloadURL = itemChild.getRawObject().get("@content.downloadUrl").getAsString();
        int height = 0;
        int width = 0;
        if (itemChild.thumbnails != null && itemChild.thumbnails.getCurrentPage() != null && !itemChild.thumbnails.getCurrentPage().isEmpty() && itemChild.thumbnails.getCurrentPage().get(0).medium != null) {
            height = itemChild.thumbnails.getCurrentPage().get(0).medium.height;
            width = itemChild.thumbnails.getCurrentPage().get(0).medium.width;
        }

            // Callers pass only image files, so itemChild.file is non-null and the file flag is
            // true.
            OneDriveModel oneDriveModel = new OneDriveModel(itemChild, itemChild.id,
                    itemChild.name, date, downloadURL, itemChild.file.mimeType,
                    getThumbnail(itemChild),
                    height, width, true, itemChild.parentReference.id);
            mOneDriveFileModels.add(oneDriveModel);

    }
    /**************************** code for OneDrive  *************************/
    @Override
    public void createAverFolderInGDrive(UserCredentials userCredentials) {

        // Looks up, or creates, a top-level "DCIM" folder on a worker thread and reports its id to
        // the view.
        new Thread(() -> {
            try {
                String pageToken = null;
                String gdriveAverFolderId = null;
                boolean isAverFolderPresent = false;
                do {
                    // Only id, name and trashed are requested, since nothing else is read.
                    FileList result = GsuiteLogin.getGoogleDriveApiInstance().files().list()
                            .setQ("mimeType ='application/vnd.google-apps.folder' and trashed = false and 'root' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name, trashed)")
                            .setPageToken(pageToken)
                            .execute();

                    for (File file : result.getFiles()) {
                        if (!file.getTrashed()) {
                            // If several untrashed "DCIM" folders exist, each match overwrites the
                            // id, so the last one seen across all pages wins.
                            if (file.getName().equals("DCIM")) {
                                isAverFolderPresent = true;
                                gdriveAverFolderId = file.getId();
                                SignInSharedPref.instance(mContext).setGdriveAverFolderId(file.getId());
                            }
                        }
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // A new folder is created only when no page held a match; with no parents set,
                // Drive places it in the root.
                if (!isAverFolderPresent) {

                    File fileMetadata = new File();
                    fileMetadata.setName("DCIM");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    File file = GsuiteLogin.getGoogleDriveApiInstance().files().create(fileMetadata)
                            .setFields("id")
                            .execute();
                    SignInSharedPref.instance(mContext).setGdriveAverFolderId(file.getId());
                    mFullScreenActivityView.onSuccessOfAVerFolderCreation(file.getId());
                    // The user record is updated with the new folder id only on creation and only
                    // when credentials were given.
                    if (userCredentials != null)  AVerDatabase.instance(mContext).userDataDao().updateUserDetails(userCredentials.getEmail(), userCredentials.getLoginType(), file.getId());
                } else {
                    // An existing folder is stored and reported, but the user record is left
                    // unchanged.
                    SignInSharedPref.instance(mContext).setGdriveAverFolderId(gdriveAverFolderId);
                    mFullScreenActivityView.onSuccessOfAVerFolderCreation(gdriveAverFolderId);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();

    }

}
