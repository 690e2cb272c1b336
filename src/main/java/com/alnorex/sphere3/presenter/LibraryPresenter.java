/*
 * Backs a library screen that lists media from the device's default media folder, from Google
 * Drive and from OneDrive, and hands finished lists to a LibraryPageMVX.View. Most requests start
 * a new thread or go through an asynchronous Volley or OneDrive SDK callback. Results come back
 * through view methods rather than return values, and a null list generally marks a failed load.
 * Google Drive listings page through the Drive client from GsuiteLogin, while single-folder
 * contents travel through a Volley GET carrying the same account's access token. OneDrive
 * callbacks rebuild list fields that they share with each other, and local renames and moves keep
 * the FileData table's favourite and quick-access rows in step.
 */
package com.alnorex.sphere3.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.OneDriveCallback;
import com.alnorex.sphere3.constant.AppPath;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.file.dao.FileDataDao;
import com.alnorex.sphere3.db.file.entity.FileData;
import com.alnorex.sphere3.fragment.LibraryFragment;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.gsuite.GDriveMetaDataFileDetails;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.http.HttpGetVolley;
import com.alnorex.sphere3.model.http.RequestQueueVolley;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LibraryCameraModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.alnorex.sphere3.mvx.LibraryPageMVX;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.util.DateConverterUtil;
import com.alnorex.sphere3.util.FileUtils;
import com.alnorex.sphere3.util.JsonParser;
import com.alnorex.sphere3.util.NetworkHelper;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.onedrive.sdk.authentication.AccountType;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.ISearchCollectionPage;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the library page. Its OneDrive list fields are written by SDK callbacks and by
 * processOneDriveItemForDialog and are read later by other callbacks, so a view call may carry
 * lists filled by an earlier request.
 */
public class LibraryPresenter implements LibraryPageMVX.Presenter {
    /**
     * Receives the results of the requests started here; many of its methods are called from
     * worker threads or SDK callbacks rather than from the caller's thread.
     */
    LibraryPageMVX.View mLibraryFragmentView;
    Context mContext;
    /**
     * Used here only to record a OneDrive library sign-in; other methods fetch
     * SignInSharedPref.instance again when they need it.
     */
    private SignInSharedPref mSignInSharedPref;
    /**
     * Current OneDrive listing. After a root load it holds supported files only; after a
     * nested-folder load it holds files and folders together in page order. Root and nested loads
     * assign a new list, so a reference already handed to the view keeps the older contents.
     */
    private ArrayList<Object> mOneDriveFileModels;
    /**
     * File list from the last root listing that found supported files, and the same list object as
     * mOneDriveFileModels at that moment. Empty or failed OneDrive loads pass it back to the view
     * again.
     */
    private ArrayList<Object> mDriveFileModels;
    /**
     * OneDrive items created within the last seven days. Root listings reset it and addFileData or
     * addFolderData append to it, while getRecentData replaces it with a filtered copy of the list
     * it is given.
     */
    private ArrayList<Object> recentData;
    /**
     * Folders found at the OneDrive root by the last root listing; also passed back to the view on
     * empty or failed loads.
     */
    private ArrayList<Object> oneDriveFolderModels;
    /**
     * Accumulates matches from the recursive local scan; getRecentFromDrive clears it before a "My
     * Drive" scan because getRecentFromLocal only appends.
     */
    private ArrayList<Object> localRecentFilesList;
    /**
     * Expansion for personal Microsoft accounts: the children come with their own thumbnails, and
     * the item's thumbnails are included too.
     */
    private static final String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS = "children(expand=thumbnails),thumbnails";
    /**
     * Expansion for other account types: the children and the item's thumbnails, without a
     * thumbnail expansion on each child.
     */
    private static final String EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED = "children,thumbnails";
    /**
     * Subfolder names shown when the listed folder is the default media folder itself. At that
     * level loose files are hidden and other subfolders are skipped, while deeper folders are
     * listed without this filter.
     */
    private Set<String> mRootValidFolders;


    /**
     * Captures the view and context that later requests use; the subfolder whitelist is filled
     * here and not changed afterwards.
     */
    public LibraryPresenter(Context context, LibraryPageMVX.View libraryFragmentView) {
        this.mContext = context;
        this.mLibraryFragmentView = libraryFragmentView;
        mSignInSharedPref = SignInSharedPref.instance(mContext);
        localRecentFilesList = new ArrayList<>();
        mRootValidFolders = new HashSet<>();
        mRootValidFolders.add("Screen Capture");
        mRootValidFolders.add("Recording");
    }


    /**
     * Dispatches on the drive label. "One Drive" filters the list the caller already holds, "My
     * Drive" scans the device on the caller's thread and reports before returning, and "Google
     * Drive" queries on a new thread and reports later. Any other label produces no view callback.
     */
    @Override
    public void getRecentFromDrive(String selectedItem, ArrayList<Object> files) {
        switch (selectedItem) {
            case "One Drive":
                getSevenDaysData(files);
                break;

            case "My Drive":
                localRecentFilesList.clear();
                // Fills localRecentFilesList synchronously, so the list is complete when the next
                // line hands it to the view.
                getMyDriveRecentFiles();
                mLibraryFragmentView.showRecentData(localRecentFilesList);
                break;

            case "Google Drive":
                getRecentDataFromGDrive();
                break;
        }
    }

    /**
     * Recent local files are searched for under the default media folder and, through recursion,
     * all of its subfolders.
     */
    private void getMyDriveRecentFiles() {
        File root = AppPath.defaultMediaFolder();
        getRecentFromLocal(root);
    }

    /**
     * Depth-first walk that appends recent media files to localRecentFilesList. Each directory
     * level has its own try block, so an exception in a subfolder, for example listFiles returning
     * null for an unreadable directory, ends that subfolder's scan while the parent carries on
     * with its next entry. A file created three days ago named "clip.mp4" is added; one named
     * "notes.txt", or one created ten days ago, is not.
     */
    private void getRecentFromLocal(File customMediaList) {
        try {
            // The seven-day cutoff is computed anew at each directory level.
            final Date date7DaysBeforeDate = DateConverterUtil.get7DaysBeforeDate();
            for (File file : customMediaList.listFiles()) {
                if (file.isDirectory()) {
                    getRecentFromLocal(file);
                } else {
                    // Recency here is judged by creation time, not by last-modified time.
                    if (DateConverterUtil.getCreatedDateTime(file).after(date7DaysBeforeDate)) {
                        String mimeType = FileUtils.checkFileMimeType(file.getAbsolutePath());
                        // Matching is by suffix and case-sensitive, so "img.jpg" is picked up
                        // while "IMG.JPG" is not. The detected MIME type only travels with the
                        // model and does not decide inclusion.
                        if (file.getName().endsWith(".png") ||
                                file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") ||
                                file.getName().endsWith(".gif") || file.getName().endsWith(".mp4") ||
                                file.getName().endsWith(".mov") || file.getName().endsWith(".mkv") ||
                                file.getName().endsWith(".flv") || file.getName().endsWith(".pdf")) {
                            // The path serves as both id and file path, and the parent directory
                            // path becomes the parent id from which later rename and listing code
                            // builds new paths.
                            localRecentFilesList.add(new LocalDriveFileModel(file.getName(), null, file.getPath(), true, DateConverterUtil.getCreatedDateTime(file), file.getPath(), mimeType, file.getParent()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(LibraryFragment.TAG, "Local files: " + e);
        }
    }

    /**
     * Loads Google Drive media modified within the last seven days on a new thread, walking result
     * pages until no next-page token remains. The server query already restricts type and trash
     * state; the loop then filters by modification date and keeps thumbnail and web links only for
     * image, video and PDF entries.
     */
    private void getRecentDataFromGDrive() {
        new Thread(() -> {
            try {
                ArrayList<Object> mRecentDriveFiles = new ArrayList<>();
                final Date date7DaysBeforeDate = DateConverterUtil.get7DaysBeforeDate();
                String pageToken = null;
                do {
                    // "files(*)" requests every file field, which covers the trashed, starred,
                    // thumbnail, link and time values read below.
                    FileList result = GsuiteLogin.getGoogleDriveApiInstance().files().list()
                            .setQ("(mimeType = 'image/jpeg' or mimeType = 'image/png' or mimeType = 'video/mp4' or mimeType = 'application/pdf')and trashed = false ")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(*)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        // The Drive DateTime is turned into its string form and parsed by
                        // DateConverterUtil; the same conversion is repeated for the created and
                        // modified times stored in the model.
                        Date date = DateConverterUtil.getDateFormatForGdriveFiles(file.getModifiedTime().toString());

                        //validate the modified date that should be after last 7 days
                        if (!file.getTrashed() && date.after(date7DaysBeforeDate)) {
                            if (file.getMimeType().startsWith("image") || file.getMimeType().startsWith("video") || file.getMimeType().endsWith("pdf")) {
                                // The parent is fixed to "root" and the drive type to "gmailLogin"
                                // whatever folder the file actually sits in, and both dimensions
                                // are left at 0.
                                mRecentDriveFiles.add(new GoogleDriveFileModel(file.getId(), "root", file.getName(), "gmailLogin", file.getMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(file.getCreatedTime().toString()), DateConverterUtil.getDateFormatForGdriveFiles(file.getModifiedTime().toString()), file.getThumbnailLink(), null, file.getWebViewLink(), false, file.getStarred(), 0, 0, 0));
                            } else {
                                mRecentDriveFiles.add(new GoogleDriveFileModel(file.getId(), "root", file.getName(), "gmailLogin", file.getMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(file.getCreatedTime().toString()), DateConverterUtil.getDateFormatForGdriveFiles(file.getModifiedTime().toString()), null, null, null, false, file.getStarred(), 0, 0, 0));
                            }

                        }
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                // Runs on the worker thread; an empty list means nothing recent was found.
                mLibraryFragmentView.showRecentData(mRecentDriveFiles);
            } catch (IOException e) {
                // Null tells the view the request failed, as opposed to an empty result.
                mLibraryFragmentView.showRecentData(null);
                e.printStackTrace();
            }
        }).start();

    }


    /**
     * Lists the Google Drive root on a new thread, keeping folders and those image, video and PDF
     * files that report a thumbnail. With forFolder the dialog receives one flat list; otherwise
     * the page receives titled sections plus separate folder and file lists.
     */
    @Override
    public void getAllFilesFolderFromGdrive(UserCredentials userCredentials, boolean issafereuqired, boolean forFolder) {
        new Thread(() -> {
            try {
                ArrayList<Object> mFileList = new ArrayList<>();
                ArrayList<Object> mFolderList = new ArrayList<>();
                ArrayList<Object> mFilterData = new ArrayList<>();
                String pageToken = null;
                do {
                    // Without a Drive client the body is skipped, pageToken stays null and the
                    // loop ends at once, so the view receives empty lists rather than null.
                    if (GsuiteLogin.getGoogleDriveApiInstance() != null) {
                        FileList result = GsuiteLogin.getGoogleDriveApiInstance().files().list()
                                .setQ("(mimeType ='application/vnd.google-apps.folder' or mimeType = 'image/jpeg' or mimeType = 'image/png' or mimeType = 'video/mp4' or mimeType = 'application/pdf') and 'root' in parents and trashed = false")
                                .setSpaces("drive")
                                .setFields("nextPageToken, files(id, name, trashed, mimeType, createdTime, modifiedTime, thumbnailLink, webViewLink, starred, hasThumbnail)")
                                .setPageToken(pageToken)
                                .execute();
                        for (com.google.api.services.drive.model.File file : result.getFiles()) {
                            if (!file.getTrashed()) {
                                if (file.getMimeType().startsWith("image") || file.getMimeType().startsWith("video") || file.getMimeType().endsWith("pdf")) {
                                    // Supported files without a thumbnail are left out of the
                                    // listing.
                                    if (file.getHasThumbnail()) {
                                        mFileList.add(new GoogleDriveFileModel(file.getId(), "root", file.getName(), "gmailLogin", file.getMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(file.getCreatedTime().toString()), DateConverterUtil.getDateFormatForGdriveFiles(file.getModifiedTime().toString()), file.getThumbnailLink(), null, file.getWebViewLink(), false, file.getStarred(), 0, 0, 0));
                                    }
                                } else {
                                    // The remaining types the query can return are folders, which
                                    // go to their own list.
                                    if (file.getMimeType().contains("folder")) {
                                        mFolderList.add(new GoogleDriveFileModel(file.getId(), "root", file.getName(), "gmailLogin", file.getMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(file.getCreatedTime().toString()), DateConverterUtil.getDateFormatForGdriveFiles(file.getModifiedTime().toString()), null, null, null, false, file.getStarred(), 0, 0, 0));
                                    }
                                }
                            }
                        }
                        pageToken = result.getNextPageToken();
                    }
                } while (pageToken != null);

                // Dialog order is folders first, then files.
                if (forFolder) {
                    mFilterData.addAll(mFolderList);
                    mFilterData.addAll(mFileList);
                    ArrayList<Object> mData = new ArrayList<>(mFilterData);
                    mLibraryFragmentView.showAllFilesFoldersForDialog(mData, null, "fileType", null);
                } else {
                    // Sections are added only when non-empty. The quick-access and files sections
                    // are built from the same collected files, and each section and each list
                    // passed to the view is its own copy of that data.
                    ArrayList<LibraryCameraModel> mDataList = new ArrayList<>();
                    if (mFileList.size() > 0) {
                        String listTitle = mContext.getString(R.string.library_quick_access);
                        mDataList.add(new LibraryCameraModel(listTitle, new ArrayList<>(mFileList), LibraryCameraModel.CONTENT_TYPE_QUICK_ACCESS));
                        Log.d(LibraryFragment.TAG, "files size = " + new ArrayList<>(mFileList).size());
                    }
                    if (mFolderList.size() > 0) {
                        String listTitle = mContext.getString(R.string.library_folders);
                        mDataList.add(new LibraryCameraModel(listTitle, new ArrayList<>(mFolderList), LibraryCameraModel.CONTENT_TYPE_FOLDER));
                        Log.d(LibraryFragment.TAG, "folders size = " + mFolderList.size());
                    }

                    if (new ArrayList<>(mFileList).size() > 0) {
                        String listTitle = mContext.getString(R.string.library_files);
                        mDataList.add(new LibraryCameraModel(listTitle, new ArrayList<>(mFileList), LibraryCameraModel.CONTENT_TYPE_FILE));
                    }

                    mLibraryFragmentView.showAllFilesFolderFromGdrive(mDataList, new ArrayList<>(mFolderList), new ArrayList<>(mFileList));
                }
            } catch (IOException e) {
                // Three nulls signal a failed load.
                mLibraryFragmentView.showAllFilesFolderFromGdrive(null, null, null);
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Ensures a non-trashed folder named "DCIM" at the Drive root is recorded for the user and
     * loads its contents. On the worker, a found folder whose id differs from the stored one
     * replaces it: cached file rows under the old id are deleted and the user row is pointed at
     * the new id. With no such folder, the old rows are deleted and a new folder is created and
     * stored before loading.
     */
    @Override
    public void getAllFilesOfAverFolderFromGdrive(UserCredentials userCredentials, boolean isFromHomePage) {
        // The stored folder id and the user row id are read from the database on the caller's
        // thread, before the worker starts.
        String parentFileID = AVerDatabase.instance(mContext).userDataDao().getParentFolderID(userCredentials.getEmail(), userCredentials.getLoginType());
        Log.d(LibraryFragment.TAG, "Google logged in Aver Folder id = " + parentFileID);
        int autogeneratedID = AVerDatabase.instance(mContext).userDataDao().getUserAutoGeneratedID(userCredentials.getLoginType(), userCredentials.getEmail());
        new Thread(() -> {
            try {
                boolean matched = false;
                String pageToken = null;
                // Without a Drive client the worker ends with no view callback.
                Drive fileresult = GsuiteLogin.getGoogleDriveApiInstance();
                if (fileresult != null) {
                    do {
                        FileList result = GsuiteLogin.getGoogleDriveApiInstance().files().list()
                                .setQ("mimeType='application/vnd.google-apps.folder' and name='DCIM' and 'root' in parents")
                                .setSpaces("drive")
                                .setFields("nextPageToken, files(id, name, trashed)")
                                .setPageToken(pageToken)
                                .execute();
                        for (com.google.api.services.drive.model.File file : result.getFiles()) {
                            Log.d(LibraryFragment.TAG, "Found file: %s (%s)\nfile name = " + file.getName() + " file id = " + file.getId() + " Istrashed = " + file.getTrashed());
                            if (!file.getTrashed()) {
                                matched = true;
                                // A match with the stored id needs no database change, and the
                                // folder is loaded directly.
                                if (parentFileID.equals(file.getId())) {
                                    showAverFolderContent(parentFileID, autogeneratedID, isFromHomePage);
                                } else {
                                    // Rows cached under the previous folder id are removed before
                                    // the user row is pointed at the found folder.
                                    int deleteCount = AVerDatabase.instance(mContext).fileDataDao().deleteFile(parentFileID);
                                    Log.d(LibraryFragment.TAG, "Number of files deleted = " + deleteCount);

                                    AVerDatabase.instance(mContext).userDataDao().updateUserDetails(userCredentials.getEmail(), userCredentials.getLoginType(), file.getId());

                                    showAverFolderContent(file.getId(), autogeneratedID, isFromHomePage);
                                }
                                // The break leaves only the current page's loop; the do-while
                                // still requests another page while a token remains.
                                break;
                            }
                        }
                        pageToken = result.getNextPageToken();
                    } while (pageToken != null);

                    // Reached when no page held a non-trashed DCIM folder at the root.
                    if (!matched) {
                        int deleteCount = AVerDatabase.instance(mContext).fileDataDao().deleteFile(parentFileID);
                        Log.d(LibraryFragment.TAG, "Number of files deleted = " + deleteCount);
                        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                        fileMetadata.setName("DCIM");
                        fileMetadata.setMimeType("application/vnd.google-apps.folder");
                        // Only the id is requested back, which is all that is stored and loaded
                        // next.
                        com.google.api.services.drive.model.File file = fileresult.files().create(fileMetadata)
                                .setFields("id")
                                .execute();
                        Log.d(LibraryFragment.TAG, "File created for user = " + userCredentials.getUserName() + " file is = " + file.getId());
                        AVerDatabase.instance(mContext).userDataDao().updateUserDetails(userCredentials.getEmail(), userCredentials.getLoginType(), file.getId());

                        showAverFolderContent(file.getId(), autogeneratedID, isFromHomePage);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Finds or creates the "DCIM" folder at the Drive root on a new thread and stores its id in
     * SignInSharedPref. Every page of non-trashed root folders is scanned, and with duplicates the
     * last match seen overwrites earlier ones. No view callback follows.
     */
    @Override
    public void createAverFolderInGDrive(UserCredentials userCredentials) {
        new Thread(() -> {
            try {
                boolean matched = false;
                Drive fileresult = GsuiteLogin.getGoogleDriveApiInstance();
                if (fileresult != null) {
                    String pageToken = null;
                    String aver_folder_id = null;
                    do {
                        com.google.api.services.drive.model.FileList result = fileresult.files().list()
                                .setQ("mimeType ='application/vnd.google-apps.folder' and trashed = false and 'root' in parents")
                                .setSpaces("drive")
                                .setFields("nextPageToken, files(id, name, trashed)")
                                .setPageToken(pageToken)
                                .execute();
                        if (result != null) {
                            for (com.google.api.services.drive.model.File file : result.getFiles()) {
                                if (!file.getTrashed() && file.getName().equals("DCIM")) {
                                    aver_folder_id = file.getId();
                                    // The preference is written for each match as it is found and
                                    // once more after the scan.
                                    SignInSharedPref.instance(mContext).setGdriveAverFolderId(aver_folder_id);
                                    matched = true;
                                }

                            }
                            pageToken = result.getNextPageToken();
                        }
                    } while (pageToken != null);

                    if (!matched) {
                        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                        fileMetadata.setName("DCIM");
                        fileMetadata.setMimeType("application/vnd.google-apps.folder");
                        com.google.api.services.drive.model.File file = fileresult.files().create(fileMetadata)
                                .setFields("id")
                                .execute();
                        SignInSharedPref.instance(mContext).setGdriveAverFolderId(file.getId());
                        // Without credentials only the preference is written, and the user row is
                        // left as it is.
                        if (userCredentials != null) {
                            AVerDatabase.instance(mContext).userDataDao().updateUserDetails(userCredentials.getEmail(), userCredentials.getLoginType(), file.getId());
                        }
                    } else {
                        // Stores the id from the last matching folder seen during the scan.
                        SignInSharedPref.instance(mContext).setGdriveAverFolderId(aver_folder_id);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();

    }

    /**
     * Loads one Drive folder through getAverFolderContent and hands FileData rows to the view once
     * the response arrives. Rows are linked to the given user row id, while the other folder
     * loaders in this class link them to 0. Dates arrive as strings in the metadata and are parsed
     * with the same Drive date parser used for list results.
     */
    private void showAverFolderContent(String parentFileID, int autogeneratedID, boolean isFromHomeFrag) {
        getAverFolderContent(gdriveFileDetails -> {
            ArrayList<FileData> fileDataList = new ArrayList<>();
            if (gdriveFileDetails != null && gdriveFileDetails.size() > 0) {
                for (GDriveMetaDataFileDetails details : gdriveFileDetails) {
                    fileDataList.add(new FileData(details.getFileID(), details.getParentID(), details.getFileName(), details.getDriveType(), details.getFileMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(details.getCreatedDateAndTime()), DateConverterUtil.getDateFormatForGdriveFiles(details.getModifiedDateAndTime()), details.getThumbnailLink(), details.getLocalStroageUrl(), details.getVideoUrl(), details.isSyncStatus(), details.isFavorite(), false, false, autogeneratedID, null, details.getImageWidth(), details.getImageHeight()));
                }
            }
            // Reached only when getAverFolderContent parsed the response; an empty folder yields
            // an empty list.
            mLibraryFragmentView.showAllFilesOfAverFolderFromGdrive(isFromHomeFrag, fileDataList);

        }, parentFileID);
    }

    /**
     * Same mapping for any folder id, with the user link left at 0; the result goes to the same
     * view method as showAverFolderContent.
     */
    @Override
    public void showGDriveFolderContent(String folderID, boolean isFromHomeFrag) {
        getAverFolderContent(gdriveFileDetails -> {
            ArrayList<FileData> fileDataList = new ArrayList<>();
            if (gdriveFileDetails != null && gdriveFileDetails.size() > 0) {
                for (GDriveMetaDataFileDetails details : gdriveFileDetails) {
                    fileDataList.add(new FileData(details.getFileID(), details.getParentID(), details.getFileName(), details.getDriveType(), details.getFileMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(details.getCreatedDateAndTime()), DateConverterUtil.getDateFormatForGdriveFiles(details.getModifiedDateAndTime()), details.getThumbnailLink(), details.getLocalStroageUrl(), details.getVideoUrl(), details.isSyncStatus(), details.isFavorite(), false, false, 0, null, details.getImageWidth(), details.getImageHeight()));
                }
            }
            mLibraryFragmentView.showAllFilesOfAverFolderFromGdrive(isFromHomeFrag, fileDataList);
        }, folderID);
    }

    /**
     * Identical mapping and view call to showGDriveFolderContent for the given folder id.
     */
    public void showGDriveFolderPreviousContent(String folderID, boolean isFromHomeFrag) {
        getAverFolderContent(gdriveFileDetails -> {
            ArrayList<FileData> fileDataList = new ArrayList<>();
            if (gdriveFileDetails != null && gdriveFileDetails.size() > 0) {
                for (GDriveMetaDataFileDetails details : gdriveFileDetails) {
                    fileDataList.add(new FileData(details.getFileID(), details.getParentID(), details.getFileName(), details.getDriveType(), details.getFileMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(details.getCreatedDateAndTime()), DateConverterUtil.getDateFormatForGdriveFiles(details.getModifiedDateAndTime()), details.getThumbnailLink(), details.getLocalStroageUrl(), details.getVideoUrl(), details.isSyncStatus(), details.isFavorite(), false, false, 0, null, details.getImageWidth(), details.getImageHeight()));
                }
            }
            mLibraryFragmentView.showAllFilesOfAverFolderFromGdrive(isFromHomeFrag, fileDataList);
        }, folderID);
    }


    /**
     * Loads a folder for a dialog, converting each FileData row into a GoogleDriveFileModel so the
     * dialog receives the same model type as the root Drive listing.
     */
    public void showGDriveFolderPreviousContentForMove(String folderID, boolean isFromHomeFrag) {
        getAverFolderContent(gdriveFileDetails -> {
            ArrayList<FileData> fileDataList = new ArrayList<>();
            if (gdriveFileDetails != null && gdriveFileDetails.size() > 0) {
                for (GDriveMetaDataFileDetails details : gdriveFileDetails) {
                    fileDataList.add(new FileData(details.getFileID(), details.getParentID(), details.getFileName(), details.getDriveType(), details.getFileMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(details.getCreatedDateAndTime()), DateConverterUtil.getDateFormatForGdriveFiles(details.getModifiedDateAndTime()), details.getThumbnailLink(), details.getLocalStroageUrl(), details.getVideoUrl(), details.isSyncStatus(), details.isFavorite(), false, false, 0, null, details.getImageWidth(), details.getImageHeight()));
                }
            }

            // The round trip through FileData yields models whose linked user id is 0, as set
            // above.
            ArrayList<Object> libraryModelList = new ArrayList<>();
            for (FileData fileData : fileDataList) {
                GoogleDriveFileModel googleDriveFileModel = new GoogleDriveFileModel(fileData.fileID(), fileData.parentID(), fileData.fileName(), fileData.driveType(), fileData.mimeType(), fileData.createdDateAndTime(), fileData.modifiedDateAndTime(), fileData.thumbnailURL(), fileData.localStorageURL(), fileData.videoURL(), fileData.syncStatus(), fileData.isFavorite(), fileData.linkedUserID(), fileData.imageWidth(), fileData.imageHeight());
                libraryModelList.add(googleDriveFileModel);
            }
            mLibraryFragmentView.showAllPreviousFilesFoldersForDialog(libraryModelList, null);
        }, folderID);
    }

    /**
     * Dialog variant: a non-empty folder is sent as a list of GoogleDriveFileModel and an empty
     * one as null, with the folder id accompanying both.
     */
    @Override
    public void showGDriveDialogFolderContent(String folderID, boolean isFromHomeFrag) {
        getAverFolderContent(gdriveFileDetails -> {
            ArrayList<FileData> fileDataList = new ArrayList<>();
            if (gdriveFileDetails != null && gdriveFileDetails.size() > 0) {
                for (GDriveMetaDataFileDetails details : gdriveFileDetails) {
                    FileData data = new FileData(details.getFileID(), details.getParentID(), details.getFileName(), details.getDriveType(), details.getFileMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(details.getCreatedDateAndTime()), DateConverterUtil.getDateFormatForGdriveFiles(details.getModifiedDateAndTime()), details.getThumbnailLink(), details.getLocalStroageUrl(), details.getVideoUrl(), details.isSyncStatus(), details.isFavorite(), false, false, 0, null, details.getImageWidth(), details.getImageHeight());
                    fileDataList.add(data);
                }
            }
            if (fileDataList.size() > 0) {
                ArrayList<Object> objectArrayList = new ArrayList<>();
                for (FileData fileData : fileDataList) {
                    GoogleDriveFileModel googleDriveFileModel;
                    googleDriveFileModel = new GoogleDriveFileModel(fileData.fileID(), fileData.parentID(), fileData.fileName(), fileData.driveType(), fileData.mimeType(), fileData.createdDateAndTime(), fileData.modifiedDateAndTime(), fileData.thumbnailURL(), fileData.localStorageURL(), fileData.videoURL(), fileData.syncStatus(), fileData.isFavorite(), fileData.linkedUserID(), fileData.imageWidth(), fileData.imageHeight());
                    objectArrayList.add(googleDriveFileModel);
                }
                mLibraryFragmentView.showFileForDialogGdrive(objectArrayList, folderID);
            } else {
                mLibraryFragmentView.showFileForDialogGdrive(null, folderID);
            }
        }, folderID);
    }

    /**
     * Issues a Volley GET for the children of one Drive folder with the current access token and
     * passes the parsed metadata to the callback. The callback runs only when the response body
     * parses as JSON; network error bodies are logged and JSON errors are printed.
     */
    private void getAverFolderContent(VolleyAverFolderResponseCallback callback, String parentGdriveFileID) {
        // The folder id is inserted into the GOOGLE_DRIVE_GET_AVER_FOLDER_FILES pattern with
        // String.format and appended to GOOGLE_API_ROOT.
        HttpGetVolley httpGet = new HttpGetVolley(Request.Method.GET, AppConstant.GOOGLE_API_ROOT + String.format(AppConstant.GOOGLE_DRIVE_GET_AVER_FOLDER_FILES, parentGdriveFileID), error -> {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                String body = new String(error.networkResponse.data);
                Log.d(LibraryFragment.TAG, "Network Error : " + body);
            }
        }, response -> {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                callback.onSuccess(JsonParser.parseGDriveMetaDataFileDetails(jsonObject));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, GsuiteLogin.getGoogleAccessToken());

        // Initial timeout 2500 ms, one retry, backoff multiplier 1.0. Volley grows the timeout by
        // timeout times multiplier on a retry, so the second attempt waits 5000 ms before the
        // request fails.
        httpGet.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1.0f));
        RequestQueueVolley.getInstance(mContext.getApplicationContext()).getRequestQueue().add(httpGet);
    }

    /**
     * Records the OneDrive library sign-in with the authenticator's client id and the string
     * "oneDriveLogin". The cast requires the client's authenticator to be an MSAAuthenticator; any
     * other type throws ClassCastException.
     */
    @Override
    public void saveOneDriveLibraryLoginDetails() {
        mSignInSharedPref.setOneDriveLibrarySignedIn(new UserCredentials(null, ((MSAAuthenticator) CoreApplication.getsInstance().getOneDriveClient().getAuthenticator()).getClientId(), null, "oneDriveLogin", null));
    }

    /**
     * Filters an already loaded list to entries modified within the last seven days, with no
     * network call. The first element decides the model type and the matching branch casts every
     * element to it, so a list mixing OneDriveModel and LocalDriveFileModel throws
     * ClassCastException. An entry modified two days ago is kept; one modified ten days ago is
     * dropped.
     */
    private void getSevenDaysData(ArrayList<Object> oneDriveData) {
        ArrayList<Object> sevenDaysData = new ArrayList<>();
        Date date7DaysBeforeDate = DateConverterUtil.get7DaysBeforeDate();
        if (oneDriveData.size() > 0) {
            if (oneDriveData.get(0) instanceof OneDriveModel) {
                for (Object object : oneDriveData) {
                    OneDriveModel oneDriveModel = (OneDriveModel) object;
                    if (oneDriveModel.getModifiedDateTime().after(date7DaysBeforeDate)) {
                        sevenDaysData.add(object);
                    }
                }
                mLibraryFragmentView.showRecentData(sevenDaysData);
            } else if (oneDriveData.get(0) instanceof LocalDriveFileModel) {
                for (Object object : oneDriveData) {
                    LocalDriveFileModel localDriveModel = (LocalDriveFileModel) object;
                    if (localDriveModel.getModifiedDateAndTime().after(date7DaysBeforeDate)) {
                        sevenDaysData.add(object);
                    }
                }
                mLibraryFragmentView.showRecentData(sevenDaysData);
            }
            mLibraryFragmentView.showRecentData(sevenDaysData);
        } else {
            // An empty input yields an empty list rather than null.
            mLibraryFragmentView.showRecentData(sevenDaysData);
        }
    }

    /**
     * Lists a local folder on a new thread. With recordingFolder the default media folder is
     * listed with its root filter and sent to the dialog view along with the given model's parent
     * id, so the model must not be null there. Otherwise the model's id, which is a path, is
     * listed, or defaultFolder when no model is given, and the result goes to the nested-folder
     * view. Exceptions, including a missing folder, are logged and produce no view callback.
     */
    @Override
    public void getLocalDriveFolderContent(LocalDriveFileModel localDriveFileModel, String defaultFolder, boolean recordingFolder) {
        new Thread(() -> {
            try {
                if (recordingFolder) {
                    File file = AppPath.defaultMediaFolder();
                    ArrayList<Object> mLocalFiles = getLocalFileList(file.getAbsolutePath());
                    mLibraryFragmentView.showAllFilesFoldersForDialog(mLocalFiles, localDriveFileModel.getParentId(), "fileType", null);
                } else {
                    ArrayList<Object> mLocalFiles = localDriveFileModel != null ? getLocalFileList(localDriveFileModel.getmFileId()) : getLocalFileList(defaultFolder);
                    mLibraryFragmentView.showAllNestedFilesFromLocal(mLocalFiles);
                }
            } catch (Exception e) {
                Log.d(LibraryFragment.TAG, "Local files: " + e);
            }
        }).start();
    }

    public void getLocalDriveFolderPreviousContent(LocalDriveFileModel localDriveFileModel, String defaultFolder, boolean recordingFolder) {
        new Thread(() -> {
            try {
                // With a model its parent id, a path, is listed, so this shows the folder one
                // level above the model.
                ArrayList<Object> mLocalFiles = localDriveFileModel != null ? getLocalFileList(localDriveFileModel.getParentId()) : getLocalFileList(defaultFolder);
                mLibraryFragmentView.showAllNestedFilesFromLocal(mLocalFiles);
            } catch (Exception e) {
                Log.d(LibraryFragment.TAG, "Local files: " + e);
            }
        }).start();
    }

    /**
     * Dialog listing of defaultFolder. The parent id sent along comes from the first entry, and
     * entries carry their containing directory as parent, so listing "/x/Rec" holding "a.mp4"
     * passes "/x/Rec". An empty folder is reported as null.
     */
    public void getLocalDriveMoveFolderPreviousContent(String defaultFolder) {
        new Thread(() -> {
            try {
                ArrayList<Object> mLocalFiles = getLocalFileList(defaultFolder);
                if (mLocalFiles.size() > 0) {
                    LocalDriveFileModel localDriveFileModel = (LocalDriveFileModel) mLocalFiles.get(0);
                    mLibraryFragmentView.showAllFilesFoldersForDialog(mLocalFiles, localDriveFileModel.getParentId(), "fileType", null);
                } else {
                    mLibraryFragmentView.showAllFilesFoldersForDialog(null, null, "fileType", null);
                }
            } catch (Exception e) {
                Log.d(LibraryFragment.TAG, "Local files: " + e);
            }
        }).start();
    }

    /**
     * Lists the chosen folder for the dialog. An empty folder is reported together with its own
     * path, a non-empty one with the model's parent id.
     */
    @Override
    public void getLocalDialogFolderContent(LocalDriveFileModel localDriveFileModel) {
        new Thread(() -> {
            try {
                ArrayList<Object> mLocalFiles = getLocalFileList(localDriveFileModel.getmFileId());
                if (mLocalFiles.size() == 0) {
                    mLibraryFragmentView.showAllFilesFoldersForDialog(mLocalFiles, localDriveFileModel.getmFileId(), "local_drive", null);
                } else {
                    mLibraryFragmentView.showAllFilesFoldersForDialog(mLocalFiles, localDriveFileModel.getParentId(), "local_drive", null);
                }
            } catch (Exception e) {
                Log.d(LibraryFragment.TAG, "Local files: " + e);
            }
        }).start();
    }

    /**
     * Renames a Drive item on a new thread; the update carries only the name field. Image, video
     * and PDF items keep their old extension: renaming "beach.jpg" to "trip" sends "trip.jpg",
     * while a folder named "Old" renamed to "New" sends "New".
     */
    @Override
    public void renameGoogleFileFolders(GoogleDriveFileModel oldGoogledriveModel, String newFileName, boolean isFromFavourite) {
        new Thread(() -> {
            try {
                String fileId = oldGoogledriveModel.getFileID();
                // The MIME checks use contains, so any type mentioning image, video or pdf gets
                // the extension taken from the current file name.
                String newName = oldGoogledriveModel.getMimeType().contains("image") || oldGoogledriveModel.getMimeType().contains("video") || oldGoogledriveModel.getMimeType().contains("pdf") ? newFileName + "." + FileUtils.getFileExtn(oldGoogledriveModel.getFileName()) : newFileName;
                com.google.api.services.drive.model.File file = new com.google.api.services.drive.model.File();
                file.setName(newName);
                // Rename the file.
                com.google.api.services.drive.model.File updatedFile = GsuiteLogin.getGoogleDriveApiInstance().files().update(fileId, file).setFields("id").execute();
                // From the favourites screen the whole starred list is fetched again; otherwise
                // the view is told with the item's id.
                if (isFromFavourite) {
                    getGoogleDriveFavorite();
                } else {
                    mLibraryFragmentView.onSuccessOfMoveLocalDriveFiles(true, oldGoogledriveModel.getFileID());
                }

                Log.d(LibraryFragment.TAG, "google drive file deleted: " + updatedFile.getName());
            } catch (IOException e) {
                System.out.println("An error occurred: " + e);
            }
        }).start();
    }

    /**
     * Runs on the caller's thread and shows Toasts directly, so it has to be called from a thread
     * with a Looper, normally the main thread. Local ids and parent ids are paths, so the new path
     * is the parent path, "/", the new name and, for a file, the old extension.
     */
    @Override
    public void editMyDriveFavoriteFiles(Object object, String newFileName, boolean isFromFavourite) {
        // The cast requires a LocalDriveFileModel; other types throw ClassCastException before
        // anything on disk changes.
        LocalDriveFileModel localDriveFileModel = (LocalDriveFileModel) object;
        FileDataDao fileDataDao = AVerDatabase.instance(mContext).fileDataDao();
        if (isFromFavourite) {
            File fdelete;
            File rename;
            // Whether the stored path is a directory decides if the new name gets the old
            // extension.
            boolean isFolder = new File(localDriveFileModel.getFilePath()).isDirectory();
            if (isFolder) {
                // The source is located by the name part of the stored path inside the parent id
                // folder.
                fdelete = new File(localDriveFileModel.getParentId(), FileUtils.getFileName(localDriveFileModel.getFilePath()));
                rename = new File(localDriveFileModel.getParentId(), newFileName);
            } else {
                fdelete = new File(localDriveFileModel.getParentId(), FileUtils.getFileName(localDriveFileModel.getFilePath()));
                // A file keeps its current extension, so "/x/Rec/a.mp4" renamed to "clip" becomes
                // "/x/Rec/clip.mp4".
                rename = new File(localDriveFileModel.getParentId(), newFileName + "." + FileUtils.getFileExtn(localDriveFileModel.getFilePath()));
            }
            // The rename is attempted only when the source exists and the target name is free;
            // otherwise the failure branch runs.
            if (fdelete.exists() && !rename.exists() && fdelete.renameTo(rename)) {
                Toast.makeText(mContext, mContext.getString(R.string.renamed_successfully), Toast.LENGTH_SHORT).show();
                Log.d(LibraryFragment.TAG, "renamed successfully");
                String fullFileName = rename.getName();
                String email = getCurrentLoginUserEmailId();
                // Both the favourite and quick-access rows are rewritten with the new path and
                // name and with both flags true, keyed by the old path and the signed-in email or
                // the guest fallback.
                fileDataDao.updateFavoriteEdit(localDriveFileModel.getmFileId(), localDriveFileModel.getParentId() + "/" + fullFileName, fullFileName, true, true, email);
                fileDataDao.updateQuickAccessAndFavorite(localDriveFileModel.getmFileId(), localDriveFileModel.getParentId() + "/" + fullFileName, fullFileName, true, true, email);
            } else {
                Log.d(LibraryFragment.TAG, "renamed failed");
                Toast.makeText(mContext, mContext.getString(R.string.file_already_exist), Toast.LENGTH_SHORT).show();
            }
            // Reloads the favourites list on its own thread whether or not the rename worked.
            getFavoriteData("My Drive");
        } else {
            // Non-favourite entries are located by the name from getCameraName inside the parent
            // folder, and nothing is renamed when the parent folder no longer exists.
            File rootDirectory = new File(localDriveFileModel.getParentId());
            if (rootDirectory.exists()) {
                //For rename file inside the directory
                File fdelete = new File(rootDirectory, localDriveFileModel.getCameraName());
                // Whether the source is a directory decides if the extension is kept, as in the
                // favourite branch.
                File rename = new File(rootDirectory, fdelete.isDirectory() ? newFileName : newFileName + "." + FileUtils.getFileExtn(localDriveFileModel.getFilePath()));
                boolean renamed = fdelete.exists() && !rename.exists() && fdelete.renameTo(rename);
                if (renamed) {
                    Log.d(LibraryFragment.TAG, "renamed successfully");
                    Toast.makeText(mContext, mContext.getString(R.string.renamed_successfully), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(LibraryFragment.TAG, "renamed failed");
                    Toast.makeText(mContext, mContext.getString(R.string.file_already_exist), Toast.LENGTH_SHORT).show();
                }
                // The view is told at once with the parent path, whatever the rename outcome, and
                // again from the worker below after a successful rename.
                mLibraryFragmentView.onSuccessOfMoveLocalDriveFiles(true, localDriveFileModel.getParentId());
                // The database lookups and updates run off the caller's thread, and only after a
                // rename that succeeded. Only rows already marked as favourite or quick access are
                // rewritten, and each keeps its other flag unchanged.
                if (renamed) new Thread(() -> {
                    String fullFileName = rename.getName();
                    String email = getCurrentLoginUserEmailId();
                    boolean isFavorite = fileDataDao.getFavoriteStatus(localDriveFileModel.getmFileId(), getCurrentLoginUserEmailId());
                    boolean isQuickAccess = fileDataDao.getQuickAccessStatus(localDriveFileModel.getmFileId(), email);
                    if (isFavorite) {
                        fileDataDao.updateFavoriteEdit(localDriveFileModel.getmFileId(), localDriveFileModel.getParentId() + "/" + fullFileName, fullFileName, isFavorite, isQuickAccess, email);
                    }
                    if (isQuickAccess) {
                        fileDataDao.updateQuickAccessAndFavorite(localDriveFileModel.getmFileId(), localDriveFileModel.getParentId() + "/" + fullFileName, fullFileName, isQuickAccess, isFavorite, email);
                    }
                    // Second notification, sent from the worker thread after the rows are updated.
                    mLibraryFragmentView.onSuccessOfMoveLocalDriveFiles(true, ((LocalDriveFileModel) object).getParentId());
                }).start();
            }
        }
        Log.d(LibraryFragment.TAG, "editAdapterFiles localDriveFileModel : " + localDriveFileModel.getCameraName());
    }

    /**
     * Formats a Date with the pattern "yyyy-MM-dd HH:mm:ss" on a 24-hour clock in the device's
     * default time zone. Building the formatter per call means no SimpleDateFormat, a class that
     * is not thread-safe, is shared between threads.
     */
    private String getModifiedDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    /**
     * Email that keys the current user's FileData rows. With nobody signed in a fixed guest
     * address is used, the same fallback getQuickAccessDataFromDatabse and getFavoriteData apply.
     */
    private String getCurrentLoginUserEmailId() {
        return SignInSharedPref.instance(mContext).getCurrentlySignedInCredentials() != null ? SignInSharedPref.instance(mContext).getCurrentlySignedInCredentials().getEmail() : "guestuser@default.com";
    }

    /**
     * Lists one local folder: subfolders first, then image, video and PDF files. At the default
     * media folder itself files are skipped and only whitelisted subfolders appear, so a root
     * holding "Recording", "Other" and "x.jpg" yields only "Recording". A missing or unreadable
     * folder makes listFiles return null and the loop throw NullPointerException, which the
     * callers' catch blocks log.
     */
    private ArrayList<Object> getLocalFileList(String defaultFolder) {
        File folder = AppPath.defaultMediaFolder();
        // The filter applies only when the given string equals the default folder's absolute path
        // exactly, so a trailing slash or a relative form skips it.
        boolean needToFilter = defaultFolder.equals(folder.getAbsolutePath());
        // One folder icon bitmap is made per listing and shared by the folder entries.
        Bitmap bitmapFolder = FileUtils.getBitmap(mContext.getResources().getDrawable(R.drawable.ic_folder));
        ArrayList<Object> mLocalFilesData = new ArrayList<>();
        ArrayList<Object> mLocalFolderdata = new ArrayList<>();
        ArrayList<Object> mLocalComposeData = new ArrayList<>();
        File rootDirectory = new File(defaultFolder);
        File[] listFiles = rootDirectory.listFiles();
        for (File file : listFiles) {
            if (file.isFile()) {
                if (needToFilter) continue;
                String mimeType = FileUtils.checkFileMimeType(file.getAbsolutePath());
                // A null MIME type, as for a file whose type is not recognised, excludes the file.
                if (mimeType != null && (mimeType.contains("image") || mimeType.contains("video") || mimeType.contains("image") || mimeType.contains("pdf"))) {
                    mLocalFilesData.add(new LocalDriveFileModel(file.getName(), null, file.getPath(), true, DateConverterUtil.getCreatedDateTime(file), file.getPath(), mimeType, file.getParent()));
                }
            }
            // Checked independently of the file branch; a directory passes when the listing is
            // unfiltered or its name is whitelisted.
            if (file.isDirectory() && (!needToFilter || mRootValidFolders.contains(file.getName()))) {
                mLocalFolderdata.add(new LocalDriveFileModel(file.getName(), bitmapFolder, file.getPath(), false, DateConverterUtil.getCreatedDateTime(file), file.getPath(), null, file.getParent()));
            }
        }
        mLocalComposeData.addAll(mLocalFolderdata);
        mLocalComposeData.addAll(mLocalFilesData);
        return mLocalComposeData;
    }

    /**
     * Only logs which kind of model was passed; no data is reloaded.
     */
    @Override
    public void refreshDriveData(Object model, String selectedItem) {

        if (model instanceof LocalDriveFileModel) {
            Log.d(LibraryFragment.TAG, "refreshDriveData: local");
        } else if (model instanceof GoogleDriveFileModel) {
            Log.d(LibraryFragment.TAG, "refreshDriveData: google drive");

        } else if (model instanceof OneDriveModel) {
            Log.d(LibraryFragment.TAG, "refreshDriveData: onedrive");
        }
    }

    @Override
    public void getAllQueriedFilesFromGDrive(String queryText) {
        // Escape the text so it cannot break out of the quoted Drive query literal
        String escapedQueryText = queryText != null ? queryText.replace("\\", "\\\\").replace("'", "\\'") : null;
        // Appends name and full-text conditions to the base "trashed = false" query, each with the
        // escaped text in single quotes: searching O'Neil puts 'O\'Neil' in both places.
        String newQueryText = " and " + "name contains " + "'" + escapedQueryText + "'" + " or fullText contains " + "'" + escapedQueryText + "'";
        new Thread(() -> {
            try {
                ArrayList<Object> googleResultList = new ArrayList<>();
                String pageToken = null;
                do {
                    FileList result = GsuiteLogin.getGoogleDriveApiInstance().files().list()
                            .setQ("trashed = false" + newQueryText)
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name, trashed, mimeType, createdTime, modifiedTime, thumbnailLink, webViewLink, starred, hasThumbnail)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        if (!file.getTrashed()) {
                            // Results are then filtered on the device by a case-insensitive name
                            // match with the raw text, so items found only through their full text
                            // are dropped.
                            if (file.getName().toLowerCase().contains(queryText.toLowerCase())) {
                                // Supported files need a thumbnail and are stored with its link;
                                // folders are kept without links; other items are skipped.
                                if (file.getHasThumbnail() && file.getMimeType() != null && (file.getMimeType().contains("image") || file.getMimeType().contains("video") || file.getMimeType().contains("pdf"))) {
                                    googleResultList.add(new GoogleDriveFileModel(file.getId(), "root", file.getName(), "gmailLogin", file.getMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(file.getCreatedTime().toString()), DateConverterUtil.getDateFormatForGdriveFiles(file.getModifiedTime().toString()), file.getThumbnailLink(), null, file.getWebViewLink(), false, file.getStarred(), 0, 0, 0));
                                } else if (file.getMimeType() != null && file.getMimeType().contains("folder")) {
                                    googleResultList.add(new GoogleDriveFileModel(file.getId(), "root", file.getName(), "gmailLogin", file.getMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(file.getCreatedTime().toString()), DateConverterUtil.getDateFormatForGdriveFiles(file.getModifiedTime().toString()), null, null, null, false, file.getStarred(), 0, 0, 0));
                                }
                            }
                        }
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                ArrayList<Object> mQueryData = new ArrayList<>(googleResultList);
                mLibraryFragmentView.showGDriveFilesWithQuery(mQueryData);
            } catch (IOException e) {
                e.printStackTrace();
                // Null signals a failed search, as opposed to an empty list for no matches.
                mLibraryFragmentView.showGDriveFilesWithQuery(null);
            }
        }).start();
    }

    /**
     * Searches within the item named by selectedDrive, "root" or an item id, through the OneDrive
     * SDK. The request is asynchronous, and results reach the callback from
     * getItemQueryResultCallback.
     */
    @Override
    public void getAllQueriedFilesFromOneDrive(String selectedDrive, String queryText) {
        IOneDriveClient oneDriveClient = CoreApplication.getsInstance().getOneDriveClient();
        ICallback<ISearchCollectionPage> itemCallback = getItemQueryResultCallback(queryText);
        oneDriveClient.getDrive().getItems(getItemIdForOneDrive(selectedDrive)).getSearch(queryText).buildRequest()
                .get(itemCallback);
    }

    /**
     * Moves a local directory with its contents into dst as a child: moving "/a/Rec" into "/b"
     * gives "/b/Rec", and dst is created when missing because the flag is true. Blank or null
     * arguments return without doing anything, and exceptions, for instance when "/b/Rec" already
     * exists, are only printed.
     */
    private void moveFilesFromDirToDir(String src, String dst) {
        try {
            if (!StringUtils.isNoneBlank(src) || !StringUtils.isNoneBlank(dst)) {
                return;
            }
            org.apache.commons.io.FileUtils.moveDirectoryToDirectory(new File(src), new File(dst), true);
            Log.d(LibraryFragment.TAG, "moveFilesFromDirToDir: Use Apache commons io to move all files from " + src + " to " + dst + " successful. ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves a local item. A directory moves on the caller's thread through moveFilesFromDirToDir,
     * and the view is told with its old parent path. A file is copied on a new thread to
     * destinationPath + "/" + name, after which the source is deleted and its FileData row
     * removed.
     */
    @Override
    public void moveLocalDriveFiles(String sourcePath, String destinationPath, String name) {
        if (new File(sourcePath).isDirectory()) {
            moveFilesFromDirToDir(sourcePath, destinationPath);
            String parentPath = new File(sourcePath).getParent();
            mLibraryFragmentView.onSuccessOfMoveLocalDriveFiles(true, parentPath);
        } else {
            new Thread(() -> {
                try {
                    InputStream in = new FileInputStream(sourcePath);
                    OutputStream out = new FileOutputStream(destinationPath + "/" + name);
                    Log.d(LibraryFragment.TAG, "FileOutputStream: " + destinationPath + "/" + name);
                    // The loop writes exactly the bytes each read returned and stops when read
                    // reports -1 at end of file.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    // write the output file
                    out.flush();
                    out.close();
                    // delete the original file
                    boolean move = new File(sourcePath).delete();
                    // The row keyed by the old path and the signed-in email is removed on yet
                    // another thread; with nobody signed in this step is skipped, as there is no
                    // guest fallback here.
                    new Thread(() -> {
                        UserCredentials currentlySignedInCredentials = SignInSharedPref.instance(mContext).getCurrentlySignedInCredentials();
                        if (currentlySignedInCredentials != null) {
                            AVerDatabase.instance(mContext).fileDataDao().deleteFileByFileId(sourcePath, currentlySignedInCredentials.getEmail());
                        }
                    }).start();

                    String parentPath = new File(sourcePath).getParent();
                    // Success is reported only once the source has been deleted.
                    if (move) {
                        mLibraryFragmentView.onSuccessOfMoveLocalDriveFiles(true, parentPath);
                    }
                } catch (Exception e) {
                    // Any exception, such as a missing source or an unwritable destination,
                    // reports false with the source's parent path.
                    Log.e(LibraryFragment.TAG, e.getMessage());
                    String parentPath = new File(sourcePath).getParent();
                    mLibraryFragmentView.onSuccessOfMoveLocalDriveFiles(false, parentPath);
                }
            }).start();
        }
    }

    /**
     * Moves a Drive item on a new thread by reading its current parents and issuing one update
     * that adds the target folder and removes every old parent. A null folderId moves the item to
     * "root".
     */
    @Override
    public void moveGoogleDriveFiles(String fileId, String folderId, String name, boolean isFromFavourite) {
        new Thread(() -> {
            try {
                String folderID = "root";
                if (folderId != null) {
                    folderID = folderId;
                }
                // Retrieve the existing parents to remove
                com.google.api.services.drive.model.File file = GsuiteLogin.getGoogleDriveApiInstance().files().get(fileId)
                        .setFields("parents")
                        .execute();
                // Parents are joined with commas, leaving a trailing comma: parents A and B become
                // "A,B,".
                StringBuilder previousParents = new StringBuilder();
                for (String parent : file.getParents()) {
                    previousParents.append(parent);
                    previousParents.append(',');
                }
                // Move the file to the new folder
                com.google.api.services.drive.model.File file1 = GsuiteLogin.getGoogleDriveApiInstance().files().update(fileId, null)
                        .setAddParents(folderID)
                        .setRemoveParents(previousParents.toString())
                        .setFields("id, parents")
                        .execute();
                if (isFromFavourite) {
                    getGoogleDriveFavorite();
                } else {
                    // The view is told with the moved item's id; failures report false with the
                    // same id.
                    mLibraryFragmentView.onSuccessOfMoveLocalDriveFiles(true, fileId);
                }

                Log.d(LibraryFragment.TAG, "moveFile: " + file1);
            } catch (IOException e) {
                e.printStackTrace();
                mLibraryFragmentView.onSuccessOfMoveLocalDriveFiles(false, fileId);
            }
        }).start();
    }

    /**
     * Moves a OneDrive item by updating its parent reference to folderId. The worker only issues
     * the asynchronous SDK update; success is reported with the id stored under
     * getGoogleParentSourceFileId in preferences, and failure with null.
     */
    @Override
    public void moveOneDriveFiles(String fileId, String folderId, String name) {
        IOneDriveClient oneDriveClient = CoreApplication.getsInstance().getOneDriveClient();
        new Thread(() -> {
            Item item = new Item();
            item.parentReference = new ItemReference();
            // Only the parent id is set on the update item, so the request changes the location
            // and leaves the name as it is.
            item.parentReference.id = folderId;

            oneDriveClient.getDrive().getItems(fileId).buildRequest()
                    .update(item, new ICallback<Item>() {
                        @Override
                        public void success(Item item) {
                            Log.d(LibraryFragment.TAG, "success: ");
                            String googleParentSourceFileId = SignInSharedPref.instance(mContext).getGoogleParentSourceFileId();
                            mLibraryFragmentView.onSuccessOfMoveLocalDriveFiles(true, googleParentSourceFileId);

                        }

                        @Override
                        public void failure(ClientException e) {
                            mLibraryFragmentView.onSuccessOfMoveLocalDriveFiles(false, null);
                        }
                    });
        }).start();
    }

    /**
     * Deletes a Drive item through a Volley DELETE with the access token, or a OneDrive item
     * through the SDK; other model types are ignored. After a Drive delete the favourites list is
     * fetched again or the view is told with the item's id, and after a OneDrive delete the parent
     * folder is listed again.
     */
    @Override
    public void deleteDriveFilesFolder(Object model, boolean isFromFavourite) {
        if (model instanceof GoogleDriveFileModel) {
            // The URL is GOOGLE_API_ROOT plus GOOGLE_DRIVE_GET_ALL_FILES, "/" and the item id.
            HttpGetVolley httpGet = new HttpGetVolley(Request.Method.DELETE, AppConstant.GOOGLE_API_ROOT + AppConstant.GOOGLE_DRIVE_GET_ALL_FILES + "/" + ((GoogleDriveFileModel) model).getFileID(), error -> {
                // Error handling runs only when the error carries a response body; then favourites
                // are reloaded or the view is told false.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String body = new String(error.networkResponse.data);
                    if (isFromFavourite) {
                        getGoogleDriveFavorite();
                    } else {
                        mLibraryFragmentView.onSuccessOfMoveLocalDriveFiles(false, null);
                    }
                    Log.d(LibraryFragment.TAG, "Volley Network exception is = " + body);
                }
            }, response -> {
                Log.d(LibraryFragment.TAG, "Volley Resonse is = " + response);

                if (isFromFavourite) {
                    getGoogleDriveFavorite();
                } else {
                    mLibraryFragmentView.deleteSuccessResponse(true, ((GoogleDriveFileModel) model).getFileID());
                }

            }, GsuiteLogin.getGoogleAccessToken());
            // Volley's defaults are 2500 ms timeout, one retry and multiplier 1.0, the same values
            // set explicitly in getAverFolderContent.
            httpGet.setRetryPolicy(new DefaultRetryPolicy());
            RequestQueueVolley.getInstance(mContext.getApplicationContext()).getRequestQueue().add(httpGet);

        } else if (model instanceof OneDriveModel) {
            OneDriveModel oneDriveModel = (OneDriveModel) model;
            String parentId = oneDriveModel.getParentId();
            CoreApplication.getsInstance().getOneDriveClient().getDrive().getItems(oneDriveModel.getId()).buildRequest()
                    .delete(new OneDriveCallback<Void>(mContext) {
                        @Override
                        public void success(Void aVoid) {
                            Log.d(LibraryFragment.TAG, "delete success: ");
                            // Refreshes the parent folder through getItemCallback with isFolder
                            // false; failures are left to OneDriveCallback.
                            getOneDriveFiles(parentId, false);
                        }
                    });
        }
    }

    /**
     * Ensures the default media folder exists and then lists it. mkdir creates only the last path
     * segment, so nothing is listed when its parent is missing. getLocalFolderData starts a
     * further thread, so the listing itself runs on a thread started from this one.
     */
    @Override
    public void getLocalFileDetails() {
        new Thread(() -> {
            File customMediaList = AppPath.defaultMediaFolder();
            if (customMediaList.exists()) {
                getLocalFromAverFolder();
            } else {
                if (customMediaList.mkdir()) {
                    getLocalFromAverFolder();
                }
            }
        }).start();
    }

    /**
     * Repeats the existence check, so the folder is created here if the caller's check did not
     * create it.
     */
    private void getLocalFromAverFolder() {
        File defaultMediaList = AppPath.defaultMediaFolder();
        if (defaultMediaList.exists()) {
            getLocalFolderData(defaultMediaList);
        } else {
            if (defaultMediaList.mkdir()) {
                getLocalFolderData(defaultMediaList);
            }
        }
    }


    /**
     * Builds the local library page for a folder on a new thread: a quick-access section from the
     * database, then folders, then files, each added only when non-empty, followed by the raw file
     * and folder lists. The default-folder filter works as in getLocalFileList. Exceptions,
     * including a null from listFiles, report three nulls.
     */
    public void getLocalFolderData(File location) {
        File avermangerFilepath = AppPath.defaultMediaFolder();
        boolean needToFilter = location.getAbsolutePath().equals(avermangerFilepath.getAbsolutePath());
        new Thread(() -> {
            try {
                Bitmap bitmapFolder = FileUtils.getBitmap(mContext.getResources().getDrawable(R.drawable.ic_folder));
                ArrayList<Object> mLocalFilesData = new ArrayList<>();
                ArrayList<Object> mLocalFolderdata = new ArrayList<>();
                ArrayList<LibraryCameraModel> libraryCameraModelArrayList = new ArrayList<>();

                for (File file : location.listFiles()) {
                    if (file.isFile()) {
                        if (needToFilter) continue;
                        String mimeType = FileUtils.checkFileMimeType(file.getAbsolutePath());
                        if (mimeType != null && (mimeType.contains("image") || mimeType.contains("video") || mimeType.contains("pdf"))) {
                            mLocalFilesData.add(new LocalDriveFileModel(file.getName(), null, file.getPath(), true, DateConverterUtil.getCreatedDateTime(file), file.getPath(), mimeType, file.getParent()));
                        }
                    }
                    if (file.isDirectory() && (!needToFilter || mRootValidFolders.contains(file.getName()))) {
                        mLocalFolderdata.add(new LocalDriveFileModel(file.getName(), bitmapFolder, file.getPath(), false, DateConverterUtil.getCreatedDateTime(file), file.getPath(), null, file.getParent()));
                    }
                }
                ArrayList<Object> mQuickAccess = getQuickAccessDataFromDatabse(location);
                if (mQuickAccess != null && mQuickAccess.size() > 0) {
                    String listTitle = mContext.getString(R.string.library_quick_access);
                    libraryCameraModelArrayList.add(new LibraryCameraModel(listTitle, mQuickAccess, LibraryCameraModel.CONTENT_TYPE_QUICK_ACCESS));
                }
                if (mLocalFolderdata.size() > 0) {
                    String listTitle = mContext.getString(R.string.library_folders);
                    libraryCameraModelArrayList.add(new LibraryCameraModel(listTitle, mLocalFolderdata, LibraryCameraModel.CONTENT_TYPE_FOLDER));
                }
                if (mLocalFilesData.size() > 0) {
                    String listTitle = mContext.getString(R.string.library_files);
                    libraryCameraModelArrayList.add(new LibraryCameraModel(listTitle, mLocalFilesData, LibraryCameraModel.CONTENT_TYPE_FILE));
                }
                // The view receives the section list together with the raw file and folder lists
                // behind it.
                mLibraryFragmentView.showAllFilesFromLocal(libraryCameraModelArrayList, mLocalFilesData, mLocalFolderdata);
            } catch (Exception e) {
                Log.d(LibraryFragment.TAG, "Local files: " + e);
                mLibraryFragmentView.showAllFilesFromLocal(null, null, null);
            }
        }).start();
    }

    /**
     * Turns the current user's local quick-access rows into models. Rows with an image, video or
     * PDF MIME type become file entries whose type is detected again from the stored path; rows
     * flagged as folders get a folder icon; other rows are dropped. The stored modified time
     * becomes the model's date.
     */
    private ArrayList<Object> getQuickAccessDataFromDatabse(File location) {
        UserCredentials userCredentials = SignInSharedPref.instance(mContext).getCurrentlySignedInCredentials();
        String userEmail = "guestuser@default.com";
        if (userCredentials != null) {
            userEmail = userCredentials.getEmail();
        }
        ArrayList<Object> mQuickAccessList = new ArrayList<>();
        List<FileData> fileDataList = AVerDatabase.instance(mContext).fileDataDao().getQuickAccessFiles("local_drive", true, userEmail);
        for (FileData fileData : fileDataList) {
            if (fileData.mimeType() != null && (fileData.mimeType().contains("image") || fileData.mimeType().contains("video") || fileData.mimeType().contains("pdf"))) {
                String mimeType = FileUtils.checkFileMimeType(fileData.localStorageURL());
                mQuickAccessList.add(new LocalDriveFileModel(fileData.fileName(), null, fileData.localStorageURL(), true, fileData.modifiedDateAndTime(), fileData.localStorageURL(), mimeType, fileData.parentID()));
            } else if (fileData.isFolder()) {
                // A folder bitmap is decoded for each folder row rather than once per call.
                Bitmap bitmapFolder = FileUtils.getBitmap(mContext.getResources().getDrawable(R.drawable.ic_folder));
                mQuickAccessList.add(new LocalDriveFileModel(fileData.fileName(), bitmapFolder, fileData.localStorageURL(), false, fileData.modifiedDateAndTime(), fileData.localStorageURL(), null, fileData.parentID()));
            }
        }
        return mQuickAccessList;
    }


    /**
     * Loads favourites on a new thread. "My Drive" and "One Drive" both read favourite rows of
     * drive type "local_drive" for the current user or the guest address; "Google Drive" checks
     * connectivity and then fetches starred items. Any other label gives no view callback.
     */
    @Override
    public void getFavoriteData(String selectedItem) {
        new Thread(() -> {
            ArrayList<Object> mFavoriteFiles = new ArrayList<>();
            switch (selectedItem) {
                case "My Drive":
                case "One Drive":

                    UserCredentials userCredentials = SignInSharedPref.instance(mContext).getCurrentlySignedInCredentials();
                    String userEmail = "guestuser@default.com";
                    if (userCredentials != null) {
                        userEmail = userCredentials.getEmail();
                    }
                    List<FileData> favFileList = AVerDatabase.instance(mContext).fileDataDao().getFavoriteFilesBasedOnDriveTypeAndEmailID("local_drive", true, userEmail);
                    if (favFileList != null && favFileList.size() > 0) {
                        for (FileData fileData : favFileList) {
                            try {
                                // fileID holds the local path; a detectable MIME type marks the
                                // entry as a file, and no type marks it as a folder.
                                String mimeType = FileUtils.checkFileMimeType(fileData.fileID());
                                if (mimeType != null) {
                                    mFavoriteFiles.add(new LocalDriveFileModel(fileData.fileName(), null, fileData.fileID(), true, fileData.modifiedDateAndTime(), fileData.fileID(), mimeType, fileData.parentID()));
                                } else {
                                    mFavoriteFiles.add(new LocalDriveFileModel(fileData.fileName(), null, fileData.fileID(), false, fileData.modifiedDateAndTime(), fileData.fileID(), mimeType, fileData.parentID()));
                                }

                            } catch (Exception e) {
                                // A row that fails is logged and skipped while the remaining rows
                                // still load.
                                Log.i(LibraryFragment.TAG, "" + e.getMessage());
                            }
                        }
                        mLibraryFragmentView.showFavoriteData(mFavoriteFiles);
                    } else {
                        // No rows gives null rather than an empty list.
                        mLibraryFragmentView.showFavoriteData(null);
                    }
                    break;
                case "Google Drive":
                    // The view is told on the worker thread when no network is available.
                    if (!NetworkHelper.isNetworkAvailable(mContext)) {
                        mLibraryFragmentView.noInternetConnection();
                    } else {
                        getGoogleDriveFavorite();
                    }
                    break;
            }
        }).start();
    }

    /**
     * Fetches starred Drive folders and image, video or PDF files on its own thread, page by page.
     * Items reporting a thumbnail get thumbnail and web links; others get none. An empty list
     * means nothing is starred and null means the request failed. Called from getFavoriteData and
     * after Drive renames, moves and deletes made from favourites.
     */
    private void getGoogleDriveFavorite() {
        new Thread(() -> {
            try {
                ArrayList<Object> googleResultList = new ArrayList<>();
                String pageToken = null;
                do {
                    // starred = true selects the favourites; the type and trash conditions match
                    // the other Drive listings here.
                    FileList result = GsuiteLogin.getGoogleDriveApiInstance().files().list()
                            .setQ("(mimeType ='application/vnd.google-apps.folder' or mimeType = 'image/jpeg' or mimeType = 'image/png' or mimeType = 'video/mp4' or mimeType = 'application/pdf')and starred = true and trashed=false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(*)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        Log.d(LibraryFragment.TAG, "Found file: %s (%s)\nfile name = " + file.getName() + " file id = " + file.getId() + " Istrashed = " + file.getTrashed());
                        if (!file.getTrashed()) {
                            if (file.getHasThumbnail()) {
                                googleResultList.add(new GoogleDriveFileModel(file.getId(), "root", file.getName(), "gmailLogin", file.getMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(file.getCreatedTime().toString()), DateConverterUtil.getDateFormatForGdriveFiles(file.getModifiedTime().toString()), file.getThumbnailLink(), null, file.getWebViewLink(), false, file.getStarred(), 0, 0, 0));
                            } else {
                                googleResultList.add(new GoogleDriveFileModel(file.getId(), "root", file.getName(), "gmailLogin", file.getMimeType(), DateConverterUtil.getDateFormatForGdriveFiles(file.getCreatedTime().toString()), DateConverterUtil.getDateFormatForGdriveFiles(file.getModifiedTime().toString()), null, null, null, false, file.getStarred(), 0, 0, 0));
                            }

                        }
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                mLibraryFragmentView.showFavoriteData(googleResultList);
            } catch (IOException e) {
                mLibraryFragmentView.showFavoriteData(null);
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Receives the parsed metadata list for one Drive folder from getAverFolderContent, on
     * whatever thread the Volley queue delivers responses.
     */
    public interface VolleyAverFolderResponseCallback {
        void onSuccess(ArrayList<GDriveMetaDataFileDetails> gdriveMetaDataFileDetailsList);
    }

    /**
     * Provide thumbnail
     *
     * @param item for item to check for thumbnail
     * @return thumbnail if available, if not, null
     */
    private String getThumbnail(final Item item) {
        // Check to see if there is a current page of thumbnails, if yes, return thumbnail
        if (item.thumbnails != null
                && item.thumbnails.getCurrentPage() != null
                && !item.thumbnails.getCurrentPage().isEmpty()
                && item.thumbnails.getCurrentPage().get(0).medium != null
                && item.thumbnails.getCurrentPage().get(0).medium.url != null) {
            // Only the medium size of the first thumbnail set is used; other sizes and sets are
            // ignored.
            return item.thumbnails.getCurrentPage().get(0).medium.url;
        }
        return null;
    }


    /**
     * Adds a valid file item to data structure
     *
     * @param item for item to add as a valid file item
     */
    private void addFileData(final Item item) {
        // The item's creation time is what the model stores as its modified date, and it is also
        // what the seven-day check below tests.
        final Date modifiedDate = item.createdDateTime.getTime();
        // A root listing must have assigned mOneDriveFileModels and recentData first. The download
        // link is read from the raw JSON member "@content.downloadUrl", so an item lacking it
        // throws NullPointerException.
        mOneDriveFileModels.add(new OneDriveModel(item,
                item.id,
                item.name,
                modifiedDate,
                item.getRawObject().get("@content.downloadUrl").getAsString(),
                item.file.mimeType,
                getThumbnail(item),
                getThumbnail(item) != null ? item.thumbnails.getCurrentPage().get(0).medium.height : 0,
                getThumbnail(item) != null ? item.thumbnails.getCurrentPage().get(0).medium.width : 0,
                true,
                item.parentReference.id));
        // A recent item is added to recentData as a separate model object with the same values.
        if (modifiedDate.after(DateConverterUtil.get7DaysBeforeDate())) {
            Log.d(LibraryFragment.TAG, "" + modifiedDate);
            recentData.add(new OneDriveModel(item,
                    item.id,
                    item.name,
                    modifiedDate,
                    item.getRawObject().get("@content.downloadUrl").getAsString(),
                    item.file.mimeType,
                    getThumbnail(item),
                    getThumbnail(item) != null ? item.thumbnails.getCurrentPage().get(0).medium.height : 0,
                    getThumbnail(item) != null ? item.thumbnails.getCurrentPage().get(0).medium.width : 0,
                    true,
                    item.parentReference.id));
        }
    }

    /**
     * Adds a folder item to data structure
     *
     * @param item for item to add as a folder item
     */
    private void addFolderData(final Item item) {
        // Folder models carry no download link or MIME type and zero dimensions, with the creation
        // time as their date.
        final Date modifiedDate = item.createdDateTime.getTime();
        final OneDriveModel oneDriveModel = new OneDriveModel(item,
                item.id,
                item.name,
                modifiedDate,
                null,
                null,
                getThumbnail(item),
                0,
                0,
                false,
                item.parentReference.id);
        // The same model object goes into the folder list and, when recent, into recentData.
        oneDriveFolderModels.add(oneDriveModel);
        if (modifiedDate.after(DateConverterUtil.get7DaysBeforeDate())) {
            Log.d(LibraryFragment.TAG, "" + modifiedDate);
            recentData.add(oneDriveModel);
        }

    }

    /**
     * Adds a file or folder item to data structure
     *
     * @param item for item to add as a valid file or folder item
     */
    private void addFileFolderData(final Item item) {
        // Used for nested OneDrive folders, putting files and folders into mOneDriveFileModels in
        // page order. A supported file is tested first; an item with a file facet but an
        // unsupported type falls to the folder test and is skipped unless it also has a folder
        // facet. An ArrayIndexOutOfBoundsException while reading an item skips that item.
        final Date modifiedDate = item.createdDateTime.getTime();
        int height, width;
        try {
            if (item.file != null && FileUtils.isMimeTypeSupported(item)) {
                // Dimensions come from the medium thumbnail when one exists, else 0.
                if (getThumbnail(item) != null) {
                    height = item.thumbnails.getCurrentPage().get(0).medium.height;
                    width = item.thumbnails.getCurrentPage().get(0).medium.width;
                } else {
                    height = 0;
                    width = 0;
                }
                mOneDriveFileModels.add(new OneDriveModel(item,
                        item.id,
                        item.name,
                        modifiedDate,
                        item.getRawObject().get("@content.downloadUrl").getAsString(),
                        item.file.mimeType,
                        getThumbnail(item),
                        height,
                        width,
                        true,
                        item.parentReference.id));
            } else if (item.folder != null) {
                mOneDriveFileModels.add(new OneDriveModel(item,
                        item.id,
                        item.name,
                        modifiedDate,
                        null,
                        null,
                        getThumbnail(item),
                        0,
                        0,
                        false,
                        item.parentReference.id));
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.d(LibraryFragment.TAG, "" + e.getMessage());
        }
    }

    /**
     * Returns fresh copies of the entries modified in the last seven days; from entries modified
     * two and nine days ago, only the first is copied. The returned list is also stored in
     * recentData, where the next root listing replaces it with a new list.
     */
    public ArrayList<Object> getRecentData(ArrayList<OneDriveModel> oneDriveData) {
        recentData = new ArrayList<>();
        final Date date7DaysBeforeDate = DateConverterUtil.get7DaysBeforeDate();
        for (OneDriveModel dataModel : oneDriveData) {
            if (dataModel.getModifiedDateTime().after(date7DaysBeforeDate)) {
                // The copy means the returned list shares no model objects with the input.
                recentData.add(new OneDriveModel(dataModel.getItem(),
                        dataModel.getId(),
                        dataModel.getName(),
                        dataModel.getModifiedDateTime(),
                        dataModel.getContentUri(),
                        dataModel.getMimeType(),
                        dataModel.getmThumbnail(),
                        dataModel.getImageHeight(),
                        dataModel.getImageWidth(),
                        dataModel.isFile(),
                        dataModel.getParentId()));
            }
        }
        return recentData;
    }

    /**
     * Builds the callback for a OneDrive search. Items are kept when their name contains the query
     * text, ignoring case: folders without links, supported files with their download link and
     * thumbnail size. Items without a parent reference are skipped with a toast each. A missing
     * page or a failure reports null.
     */
    private ICallback<ISearchCollectionPage> getItemQueryResultCallback(String queryText) {
        return new OneDriveCallback<ISearchCollectionPage>(mContext) {
            @Override
            public void success(final ISearchCollectionPage result) {
                // Did we get a result from OneDrive
                if (result.getCurrentPage() != null && !result.getCurrentPage().equals("")) {
                    // Process result
                    ArrayList<Object> mOneDriveQueryFiles = new ArrayList<>();
                    for (final Item item : result.getCurrentPage()) {
                        // Make sure item is not at root
                        if (item.parentReference != null) {
                            // The match uses the raw query text, so server results whose names do
                            // not contain it are dropped.
                            if (item.name.toLowerCase().contains(queryText.toLowerCase())) {
                                if (item.folder != null) {
                                    final Date modifiedDate = item.createdDateTime.getTime();
                                    mOneDriveQueryFiles.add(new OneDriveModel(item,
                                            item.id,
                                            item.name,
                                            modifiedDate,
                                            null,
                                            null,
                                            getThumbnail(item),
                                            0,
                                            0,
                                            false,
                                            item.parentReference.id));
                                } else if (item.file != null && FileUtils.isMimeTypeSupported(item)) {
                                    final Date modifiedDate = item.createdDateTime.getTime();
                                    // Without a thumbnails collection the dimensions default to
                                    // 100 by 100, unlike the 0 used by the other OneDrive builders
                                    // here.
                                    mOneDriveQueryFiles.add(new OneDriveModel(item,
                                            item.id,
                                            item.name,
                                            modifiedDate,
                                            item.getRawObject().get("@content.downloadUrl").getAsString(),
                                            item.file.mimeType,
                                            getThumbnail(item),
                                            item.thumbnails != null ? item.thumbnails.getCurrentPage().get(0).medium.height : 100,
                                            item.thumbnails != null ? item.thumbnails.getCurrentPage().get(0).medium.width : 100,
                                            true,
                                            item.parentReference.id));
                                }
                            }
                        } else {
                            Log.d(LibraryFragment.TAG, "Aver folder does not exist");
                            // Shown once for each item lacking a parent reference.
                            Toast.makeText(mContext, R.string.aver_folder_is_not_available, Toast.LENGTH_SHORT).show();
                        }
                    }
                    mLibraryFragmentView.showOneDriveFilesWithQuery(mOneDriveQueryFiles);
                } else {
                    mLibraryFragmentView.showOneDriveFilesWithQuery(null);
                }
            }

            @Override
            public void failure(final ClientException ex) {
                mLibraryFragmentView.showOneDriveFilesWithQuery(null);
            }
        };
    }

    /**
     * Gets OneDrive folder content, files and folders
     */
    private ICallback<Item> getFolderContentItemCallback() {
        // Callback for nested-folder browsing. A non-empty folder replaces mOneDriveFileModels
        // with its files and folders; an empty one sends the last root file list through
        // showOneDriveData with no folder list.
        return new OneDriveCallback<Item>(mContext) {
            @Override
            public void success(final Item result) {
                // Did we get a result from OneDrive
                if (result.children != null && !result.children.getCurrentPage().isEmpty()) {
                    // Process result
                    mOneDriveFileModels = new ArrayList<>();
                    for (final Item item : result.children.getCurrentPage()) {
                        if (item.parentReference != null) {
                            if (item.folder != null || item.file != null) {
                                addFileFolderData(item);
                            }
                        }
                    }
                    // The view receives the field itself, which the next listing replaces rather
                    // than clears.
                    mLibraryFragmentView.showOneDriveFolderData(mOneDriveFileModels);
                } else {
                    mLibraryFragmentView.showOneDriveData(null, mDriveFileModels, false, null);

                }
            }

            @Override
            public void failure(final ClientException ex) {
                // A failed nested load reports null.
                mLibraryFragmentView.showOneDriveFolderData(null);
            }
        };
    }

    /**
     * Gets OneDrive folder and file data
     */
    private ICallback<Item> getItemCallback(boolean isFolder) {
        // Callback shared by root, nested and dialog loads. With isFolder the children go to the
        // dialog as one folders-then-files list. Otherwise an item named "root" rebuilds the four
        // OneDrive list fields and the page sections, and any other item is processed as a nested
        // folder. Empty folders and failures fall back to the stored root lists.
        return new OneDriveCallback<Item>(mContext) {
            @Override
            public void success(final Item result) {
                // Did we get a result from OneDrive
                if (result.children != null && !result.children.getCurrentPage().isEmpty()) {
                    // Process result
                    if (isFolder) {
                        ArrayList<Object> dataList = processOneDriveDialogData(result);
                        mLibraryFragmentView.showAllFilesFoldersForDialog(dataList, null, "fileType", null);
                    } else {
                        // The root is recognised by the name "root" on the returned item.
                        if (result.name.equals("root")) {
                            mOneDriveFileModels = new ArrayList<>();
                            oneDriveFolderModels = new ArrayList<>();
                            mDriveFileModels = new ArrayList<>();
                            recentData = new ArrayList<>();
                            ArrayList<LibraryCameraModel> libraryCameraModelArrayList = new ArrayList<>();
                            // Items without a parent reference are reported with a toast and
                            // skipped.
                            for (final Item item : result.children.getCurrentPage()) {
                                if (item.parentReference != null) {
                                    if (item.folder != null) {
                                        // This is a folder
                                        addFolderData(item);
                                    } else if (item.file != null && FileUtils.isMimeTypeSupported(item)) {
                                        // This is a supported file
                                        addFileData(item);
                                    }
                                } else {
                                    Log.d(LibraryFragment.TAG, "Aver folder does not exist");
                                    Toast.makeText(mContext, R.string.aver_folder_is_not_available, Toast.LENGTH_SHORT).show();
                                }
                            }
                            if (mOneDriveFileModels.size() > 0) {
                                // mDriveFileModels becomes the same list object, not a copy, and
                                // the quick-access and files sections below also share that one
                                // list.
                                mDriveFileModels = mOneDriveFileModels;
                                String listTitle = mContext.getString(R.string.library_quick_access);
                                libraryCameraModelArrayList.add(new LibraryCameraModel(listTitle, mOneDriveFileModels, LibraryCameraModel.CONTENT_TYPE_QUICK_ACCESS));
                            }
                            if (oneDriveFolderModels.size() > 0) {
                                String listTitle = mContext.getString(R.string.library_folders);
                                libraryCameraModelArrayList.add(new LibraryCameraModel(listTitle, oneDriveFolderModels, LibraryCameraModel.CONTENT_TYPE_FOLDER));
                            }
                            if (mOneDriveFileModels.size() > 0) {
                                String listTitle = mContext.getString(R.string.library_files);
                                libraryCameraModelArrayList.add(new LibraryCameraModel(listTitle, mOneDriveFileModels, LibraryCameraModel.CONTENT_TYPE_FILE));
                            }
                            mLibraryFragmentView.showOneDriveData(libraryCameraModelArrayList, mDriveFileModels, false, oneDriveFolderModels);

                        } else {
                            // Non-root loads outside the dialog go through the same nested-folder
                            // processing as openOneDriveSearchFolder.
                            processOneDriveItemForDialog(result);
                            mLibraryFragmentView.showOneDriveFolderData(mOneDriveFileModels);
                        }
                    }

                } else {
                    if (isFolder) {
                        // An empty dialog folder is reported with its name and id and the label
                        // "One Drive".
                        mLibraryFragmentView.showAllFilesFoldersForDialog(null, result.name, "One Drive", result.id);
                    } else {
                        mLibraryFragmentView.showOneDriveData(null, mDriveFileModels, false, oneDriveFolderModels);
                    }
                }
            }

            @Override
            public void failure(final ClientException ex) {
                // Any failure, including during a dialog load, falls back to the stored root
                // lists.
                mLibraryFragmentView.showOneDriveData(null, mDriveFileModels, false, oneDriveFolderModels);
            }
        };
    }

    /**
     * Builds the dialog list from a folder's children: folders first, then supported files,
     * skipping items without a parent reference.
     */
    private ArrayList<Object> processOneDriveDialogData(Item result) {
        ArrayList<Object> mFileDataForDialog = new ArrayList<>();
        ArrayList<Object> mFolderDataForDialog = new ArrayList<>();
        ArrayList<Object> mFilterData = new ArrayList<>();
        for (final Item item : result.children.getCurrentPage()) {
            if (item.parentReference != null) {
                if (item.folder != null) {
                    // This is a folder
                    final Date modifiedDate = item.createdDateTime.getTime();
                    mFolderDataForDialog.add(new OneDriveModel(item, item.id, item.name, modifiedDate, null, null, getThumbnail(item), 0, 0, false, item.parentReference.id));
                } else if (item.file != null && FileUtils.isMimeTypeSupported(item)) {
                    final Date modifiedDate = item.createdDateTime.getTime();
                    mFileDataForDialog.add(new OneDriveModel(item, item.id, item.name, modifiedDate, item.getRawObject().get("@content.downloadUrl").getAsString(), item.file.mimeType, getThumbnail(item), getThumbnail(item) != null ? item.thumbnails.getCurrentPage().get(0).medium.height : 0, getThumbnail(item) != null ? item.thumbnails.getCurrentPage().get(0).medium.width : 0, true, item.parentReference.id));
                }
            }
        }
        mFilterData.addAll(mFolderDataForDialog);
        mFilterData.addAll(mFileDataForDialog);
        return mFilterData;
    }

    /**
     * Starts an asynchronous OneDrive load of the item given by title, "root" or an item id,
     * expanded according to the account type; getItemCallback(isFolder) handles the answer.
     */
    @Override
    public void getOneDriveFiles(String title, boolean isFolder) {
        IOneDriveClient oneDriveClient = CoreApplication.getsInstance().getOneDriveClient();
        ICallback<Item> itemCallback = getItemCallback(isFolder);
        oneDriveClient.getDrive().getItems(getItemIdForOneDrive(title)).buildRequest()
                .expand(getExpansionOptions(oneDriveClient))
                .get(itemCallback);
    }

    /**
     * Both branches return the given string: "root" addresses the drive root and any other value
     * is used as an item id. A null title throws NullPointerException.
     */
    private String getItemIdForOneDrive(String title) {
        if(title.equals("root")){
            return "root";
        }else{
            return title;
        }

    }

    /**
     * Loads a folder with a synchronous SDK call on a new thread and sends its files and folders
     * to the view through the nested-folder processing.
     */
    @Override
    public void openOneDriveSearchFolder(String folderId, boolean isFolder) {
        new Thread(() -> {
            IOneDriveClient oneDriveClient = CoreApplication.getsInstance().getOneDriveClient();
            // The synchronous get blocks this worker until the item arrives.
            Item item = oneDriveClient.getDrive().getItems(getItemIdForOneDrive(folderId)).buildRequest()
                    .expand(getExpansionOptions(oneDriveClient))
                    .get();
            processOneDriveItemForDialog(item);
            mLibraryFragmentView.showOneDriveFolderData(mOneDriveFileModels);
        }).start();
    }

    private void processOneDriveItemForDialog(Item result) {
        // A fresh list is made for each call; the children collection is read directly, as the
        // expansion requests it.
        mOneDriveFileModels = new ArrayList<>();
        for (final Item item : result.children.getCurrentPage()) {
            if (item.parentReference != null) {
                if (item.folder != null || item.file != null) {
                    addFileFolderData(item);
                }
            }
        }
    }

    /**
     * Asynchronous nested-folder load whose answer is handled by getFolderContentItemCallback.
     */
    @Override
    public void getOneDriveFolderContent(String folderId, boolean isFolder) {
        IOneDriveClient oneDriveClient = CoreApplication.getsInstance().getOneDriveClient();
        ICallback<Item> itemCallback = getFolderContentItemCallback();
        oneDriveClient.getDrive().getItems(getItemIdForOneDrive(folderId)).buildRequest()
                .expand(getExpansionOptions(oneDriveClient))
                .get(itemCallback);
    }

    /**
     * Gets the expand options for children and thumbnails
     * depending on the account type
     *
     * @param oneDriveClient for the instance of OneDrive client
     * @return expand options string
     */
    private String getExpansionOptions(final IOneDriveClient oneDriveClient) {
        String expandOptions;

        // Personal Microsoft accounts get the thumbnail expansion on each child; other account
        // types get the limited form.
        if (oneDriveClient.getAuthenticator().getAccountInfo().getAccountType() ==
                AccountType.MicrosoftAccount) {
            expandOptions = EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS;
        } else {
            expandOptions = EXPAND_OPTIONS_FOR_CHILDREN_AND_THUMBNAILS_LIMITED;
        }
        return expandOptions;
    }

    @Override
    public void getAllLocalFileFolders(String selectedItem) {
    }
}
