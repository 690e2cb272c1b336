/*
 * Shows a mixed list of local-folder, Google Drive and OneDrive entries as thumbnail cards in a
 * RecyclerView, and lets the user open, favorite, rename, move, delete and drag them.
 * getItemViewType picks a folder or file layout from the model class and mime type. loadHolderData
 * then fills each card and attaches its click, favorite, long-press, drag and menu handlers. Menu
 * items route through onClick, and drops route through onDrag, to DialogFolderCallback. Folder
 * opening goes to FolderCallback. Shared state includes mPopupWindow, which is created on each
 * menu open and dismissed in onClick, and the selection list that updateSelectedList replaces.
 */
package com.alnorex.sphere3.adapter;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.activity.ImageFullViewActivity;
import com.alnorex.sphere3.callback.DialogFolderCallback;
import com.alnorex.sphere3.callback.FolderCallback;
import com.alnorex.sphere3.callback.LibraryAdatperListener;
import com.alnorex.sphere3.constant.AppPath;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.file.dao.FileDataDao;
import com.alnorex.sphere3.db.file.entity.FileData;
import com.alnorex.sphere3.model.http.InsertFileData;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LibraryCameraModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.util.FileUtils;
import com.alnorex.sphere3.util.NetworkAlert;
import com.alnorex.sphere3.util.NetworkHelper;
import com.alnorex.sphere3.util.PdfViewUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is itself the click listener for the popup menu items and the drag listener for
 * every draggable thumbnail, so onClick and onDrag are shared by all rows.
 */
public class LibraryHorizontalAdapter
        extends RecyclerView.Adapter<LibraryHorizontalAdapter.ViewHolder>
        implements View.OnClickListener, View.OnDragListener {

    /**
     * Pixel width and height that local images are resized to through Picasso;
     * insertQuickAccessFile also stores it as the size of new quick-access rows.
     */
    private int IMAGE_THUMBNAIL_SIZE = 400;
    private Context mContext;
    /**
     * Items may be LocalDriveFileModel, GoogleDriveFileModel or OneDriveModel; any other object
     * gets view type 0 and binds no name, thumbnail or click handler. The list is held by
     * reference, so changes made by the caller show up after a notify call.
     */
    private List<Object> mCameraList;
    /**
     * When true, lists that are not quick access show at most AppConstant.RESTRICTED_FILE_COUNT
     * items; see getItemCount.
     */
    private boolean mIsCountRestricted;
    private static final String TAG = LibraryHorizontalAdapter.class.getSimpleName();
    /**
     * Replaced each time a card's more button is pressed; onClick dismisses whichever popup was
     * created last.
     */
    private PopupWindow mPopupWindow;
    private LibraryAdatperListener listener;
    /**
     * Compared with LibraryCameraModel.CONTENT_TYPE_QUICK_ACCESS in getItemCount to choose the
     * item cap.
     */
    private int mContentType;
    /**
     * Only whether this list is empty is read, in loadHolderData; whether a given card is
     * highlighted comes from its model's own isSelected flag.
     */
    private ArrayList<String> mSelectedFileList;
    private FolderCallback mFolderCallback;
    private DialogFolderCallback mDialogFolderCallback;
    /**
     * View type values returned by getItemViewType; 0 is the fallback for anything that is
     * neither.
     */
    private static final int FOLDER_TYPE = 2;
    private static final int FILE_TYPE = 1;
    private static Picasso videoThumbnailLoader;
    /**
     * Fetched once in the constructor and used by the favorite toggle and by
     * insertQuickAccessFile's background thread.
     */
    private FileDataDao mFileDataDao;

    public LibraryHorizontalAdapter(Context context,
                                    List<Object> cameraList,
                                    int count,
                                    int contentType,
                                    boolean restrict,
                                    FolderCallback folderCallback,
                                    DialogFolderCallback dialogFolderCallback) {
        mContext = context;
        mCameraList = cameraList;
        mIsCountRestricted = restrict;
        // The DAO is fetched here, so the database instance must be obtainable while the adapter
        // is being built.
        mFileDataDao = AVerDatabase.instance(mContext).fileDataDao();
        mSelectedFileList = new ArrayList<>();
        mFolderCallback = folderCallback;
        mDialogFolderCallback = dialogFolderCallback;
        // This loader has its own Picasso instance because ThumbnailRequestHandler accepts every
        // request and treats the uri as a video path. It must only be given local video paths;
        // images use the shared Picasso.with instance. It is built once for every adapter, as its
        // threads never end.
        if (videoThumbnailLoader == null) {
            // Built from the application context, so the static instance keeps no reference to the
            // context this adapter was given.
            videoThumbnailLoader = new Picasso.Builder(mContext.getApplicationContext())
                    .addRequestHandler(new ThumbnailRequestHandler())
                    .build();
        }
        mContentType = contentType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Folders inflate the folder layout, while files and view type 0 share the thumbnail
        // layout. Both go through the same ViewHolder, so both layouts must contain every id it
        // looks up.
        if (viewType == FILE_TYPE) {
            View cardView_camera = LayoutInflater.from(mContext).inflate(R.layout.layout_library_thumbnail, parent, false);
            return new ViewHolder(cardView_camera);
        } else if (viewType == FOLDER_TYPE) {
            View cardView_camera = LayoutInflater.from(mContext).inflate(R.layout.layout_library_folder_thumbnail, parent, false);
            return new ViewHolder(cardView_camera);
        } else {
            View cardView_camera = LayoutInflater.from(mContext).inflate(R.layout.layout_library_thumbnail, parent, false);
            return new ViewHolder(cardView_camera);
        }
    }

    /**
     * Must be called before a local image or video thumbnail is tapped, because that click calls
     * listener.onViewClick directly.
     */
    public void setListener(LibraryAdatperListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps in the caller's list without rebinding anything; the caller has to notify the adapter
     * for the highlights to change.
     */
    public void updateSelectedList(ArrayList<String> selectedFileArrayList) {
        this.mSelectedFileList = selectedFileArrayList;
    }

    /**
     * A local entry that is a file becomes FILE_TYPE only when its mime type contains image, video
     * or pdf, so a local file with a null or other mime type, such as "audio", falls to 0. Local
     * directories are FOLDER_TYPE. A Google entry is a folder only if its mime contains "folder",
     * so a null mime counts as a file. A OneDrive entry follows isFile.
     */
    @Override
    public int getItemViewType(int position) {
        if (mCameraList.get(position) instanceof LocalDriveFileModel) {
            LocalDriveFileModel localDriveFileModel = (LocalDriveFileModel) mCameraList.get(position);
            if (localDriveFileModel.isFile()) {
                if ((localDriveFileModel.getMimeType() != null && (localDriveFileModel.getMimeType().contains("image") ||
                        localDriveFileModel.getMimeType().contains("video") || localDriveFileModel.getMimeType().contains("pdf")))) {
                    return FILE_TYPE;
                }
            } else {
                return FOLDER_TYPE;
            }
        } else if (mCameraList.get(position) instanceof GoogleDriveFileModel) {
            GoogleDriveFileModel fileModel = (GoogleDriveFileModel) mCameraList.get(position);
            if (fileModel.getMimeType() != null && fileModel.getMimeType().contains("folder")) {
                return FOLDER_TYPE;
            } else {
                return FILE_TYPE;
            }
        } else if (mCameraList.get(position) instanceof OneDriveModel) {
            OneDriveModel oneDriveModel = (OneDriveModel) mCameraList.get(position);
            if (oneDriveModel.isFile()) {
                return FILE_TYPE;
            } else {
                return FOLDER_TYPE;
            }
        }

        // Reached for unknown model classes and for local files whose mime type is not viewable.
        return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // View type 0 binds like the others.
        int type = getItemViewType(position);
        // The type is recomputed from the model rather than read from the holder; every case,
        // including 0, calls the same binder.
        switch (type) {
            case FILE_TYPE:
                loadHolderData(holder, position);
                break;
            case FOLDER_TYPE:
                loadHolderData(holder, position);
                break;
            default:
                loadHolderData(holder, position);
                break;
        }
    }

    /**
     * Binds one card by model class and then, for every class, sets up dragging and the more menu
     * based on isInternalFile. Every listener set here captures this bind's model and position, so
     * it acts on whatever the row showed when it was last bound.
     */
    private void loadHolderData(ViewHolder holder, final int position) {

        final Object fileDriveModel = mCameraList.get(position);
        // Default image/video folders cannot be dragged, moved or edited
        boolean isInternalFile = true;
        if (fileDriveModel instanceof LocalDriveFileModel) {
            final LocalDriveFileModel localDriveFileModel = (LocalDriveFileModel) fileDriveModel;
            // False only for a local entry whose path equals the default image or default video
            // folder; Google and OneDrive entries keep the initial true and so are always
            // draggable.
            isInternalFile = !localDriveFileModel.getFilePath().equals(AppPath.defaultImageFolder().getAbsolutePath()) &&
                    !localDriveFileModel.getFilePath().equals(AppPath.defaultVideoFolder().getAbsolutePath());
            String emailId;
            // This email keys every FileData query and insert below. When no one is signed in, the
            // fixed guest address is used, so all guest favorites and quick-access rows share one
            // key.
            if (SignInSharedPref.instance(mContext).getCurrentlySignedInCredentials() != null) {
                emailId = SignInSharedPref.instance(mContext).getCurrentlySignedInCredentials().getEmail();
            } else {
                emailId = "guestuser@default.com";
            }

            Log.i("data", "data..." + localDriveFileModel.getCameraName());

            holder.mCameraName.setText(localDriveFileModel.getCameraName());
            if (localDriveFileModel.getMimeType() != null) {

                // The switch compares the whole string, so only the exact values "video" and "pdf"
                // get special handling. Every other non-null value, such as "image", is loaded as
                // a local file through the shared Picasso instance.
                switch (localDriveFileModel.getMimeType()) {
                    case "video":
                        // The bare path is passed with no scheme; ThumbnailRequestHandler turns
                        // the parsed uri back into a string for createVideoThumbnail. The progress
                        // bar is hidden only if the load succeeds.
                        videoThumbnailLoader.load(localDriveFileModel.getFilePath())
                                .into(holder.mCameraThumbnail, new CompleteToDismissProgressBar(holder.mLoadingProgressDialog));
                        break;

                    case "pdf":
                        holder.mCameraThumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_pdf));
                        holder.mLoadingProgressDialog.setVisibility(View.GONE);

                        break;
                    default:
                        Picasso.with(mContext).load("file://" + localDriveFileModel.getFilePath()).resize(IMAGE_THUMBNAIL_SIZE, IMAGE_THUMBNAIL_SIZE).into(holder.mCameraThumbnail,
                                new CompleteToDismissProgressBar(holder.mLoadingProgressDialog));
                        break;
                }
            } else {
                // A null mime type is drawn as a folder. The image is cleared first so a recycled
                // holder does not show its old thumbnail over the folder background.
                holder.mCameraThumbnail.setImageDrawable(null);
                holder.mCameraThumbnail.setBackground(mContext.getDrawable(R.drawable.ic_folder));
                holder.mLoadingProgressDialog.setVisibility(View.GONE);
            }
            // The path becomes the drag payload in the long-press handler and identifies this card
            // as a drop target in onDrag. It replaces the holder that the ViewHolder constructor
            // stored as the tag.
            holder.mCameraThumbnail.setTag(localDriveFileModel.getFilePath());
            holder.mCameraThumbnail.setOnClickListener(v -> {
                // Image and video taps go to the listener together with the selection layout and
                // more button, so the host can show selection. A pdf tap opens the viewer and
                // records the file in quick access. A directory opens its folder view.
                if (localDriveFileModel.isFile()) {
                    if (localDriveFileModel.getMimeType() != null && (localDriveFileModel.getMimeType().contains("image") ||
                            localDriveFileModel.getMimeType().contains("video"))) {
                        listener.onViewClick(localDriveFileModel, holder.selectedItem, position, holder.mMore);
                    } else if (localDriveFileModel.getMimeType() != null && localDriveFileModel.getMimeType().equals("pdf")) {
                        PdfViewUtil.loadPdfView(mContext, localDriveFileModel);
                        // With 12 or more quick-access rows, deleteFileDB removes one before
                        // adding this file. For example, with exactly 12 rows the row at index 11
                        // is deleted and this file inserted, keeping the total at 12.
                        List<FileData> localFiles = AVerDatabase.instance(mContext)
                                .fileDataDao()
                                .getQuickAccessFiles("local_drive", true, emailId);
                        Log.i(TAG, "QuickAccess List : " + localFiles.size());
                        if (localFiles.size() >= 12) {
                            deleteFileDB(localFiles, localDriveFileModel, emailId);

                        } else {
                            insertQuickAccessFile(localDriveFileModel, emailId);
                        }
                    }
                } else {
                    openFolderView(localDriveFileModel.getCameraName(), localDriveFileModel);
                }
            });

            // The stored flag is read before a missing row is created, already a favorite, on a
            // background thread, so the inverted flag does not depend on when that insert lands.
            // The icon is set to the new state: a filled white icon when it becomes a favorite,
            // the black star when it is cleared.
            holder.mFavoriteBookMarkImage.setOnClickListener(v -> {
                boolean isFavorite = mFileDataDao.getFavoriteStatus(localDriveFileModel.getFilePath(), emailId);
                if (mFileDataDao.checkFileExists(localDriveFileModel.getFilePath(), emailId) == null) {
                    FileData fileData = getLocalFileData(localDriveFileModel, emailId);
                    new InsertFileData(mContext, fileData, null, false).execute();
                }
                mFileDataDao.updateFile(localDriveFileModel.getFilePath(), !isFavorite, emailId);

                if (!isFavorite) {
                    holder.mFavoriteBookMarkImage.setImageDrawable(mContext.getDrawable(R.drawable.ic_white_fav));
                    holder.mFavoriteBookMarkImage.setBackground(mContext.getDrawable(R.drawable.background_profile_text_solid_circular));
                } else {
                    holder.mFavoriteBookMarkImage.setImageDrawable(mContext.getDrawable(R.drawable.ic_black_star));
                    holder.mFavoriteBookMarkImage.setBackground(mContext.getDrawable(R.drawable.background_white_circular));
                }

            });
            // The star is set from the database on every bind, so recycled holders never keep a
            // previous row's favorite state.
            if (AVerDatabase.instance(mContext).fileDataDao().getFavoriteStatus(localDriveFileModel.getFilePath(), emailId)) {
                holder.mFavoriteBookMarkImage.setImageDrawable(mContext.getDrawable(R.drawable.ic_white_fav));
                holder.mFavoriteBookMarkImage.setBackground(mContext.getDrawable(R.drawable.background_profile_text_solid_circular));
            } else {
                holder.mFavoriteBookMarkImage.setImageDrawable(mContext.getDrawable(R.drawable.ic_black_star));
                holder.mFavoriteBookMarkImage.setBackground(mContext.getDrawable(R.drawable.background_white_circular));
            }

            // Highlights show only while a selection is active. With an empty or null list, every
            // bound model's selected flag is cleared, so ending selection mode resets the flags as
            // rows rebind.
            if (mSelectedFileList != null && mSelectedFileList.size() != 0) {
                if (localDriveFileModel.isSelected()) {
                    holder.selectedItem.setBackgroundResource(R.drawable.highlight);
                    holder.mMore.setBackgroundResource(R.drawable.ic_green_select_check);
                } else {
                    holder.selectedItem.setBackgroundColor(Color.TRANSPARENT);
                    holder.mMore.setBackgroundResource(R.drawable.ic_grey_bg_more);
                    localDriveFileModel.setSelected(false);
                }
            } else {
                holder.selectedItem.setBackgroundColor(Color.TRANSPARENT);
                holder.mMore.setBackgroundResource(R.drawable.ic_grey_bg_more);
                localDriveFileModel.setSelected(false);
            }
        } else if (fileDriveModel instanceof GoogleDriveFileModel) {
            final GoogleDriveFileModel googleDriveFileModel = (GoogleDriveFileModel) fileDriveModel;
            holder.mCameraName.setText(googleDriveFileModel.getFileName());
            // Image and video entries load the remote thumbnail URL. Folders and pdfs get fixed
            // drawables and hide the progress bar.
            if (googleDriveFileModel.getMimeType() != null && (googleDriveFileModel.getMimeType().contains("image")
                    || googleDriveFileModel.getMimeType().contains("video"))) {
                Picasso.with(mContext).load(googleDriveFileModel.getThumbnailUrl()).into(holder.mCameraThumbnail, new CompleteToDismissProgressBar(holder.mLoadingProgressDialog));
            } else if ((googleDriveFileModel.getMimeType() != null && googleDriveFileModel.getMimeType().contains("folder"))) {
                holder.mCameraThumbnail.setBackground(mContext.getResources().getDrawable(R.drawable.ic_folder));
                holder.mLoadingProgressDialog.setVisibility(View.GONE);
            } else if (googleDriveFileModel.getMimeType() != null && googleDriveFileModel.getMimeType().contains("pdf")) {
                holder.mCameraThumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_pdf));
                holder.mLoadingProgressDialog.setVisibility(View.GONE);
            }
            // Google entries show the star only when already a favorite; no favorite click handler
            // is set in this branch.
            if (googleDriveFileModel.isFavorite()) {
                holder.mFavoriteBookMarkImage.setVisibility(View.VISIBLE);
                holder.mFavoriteBookMarkImage.setImageDrawable(mContext.getDrawable(R.drawable.ic_white_fav));
                holder.mFavoriteBookMarkImage.setBackground(mContext.getDrawable(R.drawable.background_profile_text_solid_circular));
            } else {
                holder.mFavoriteBookMarkImage.setVisibility(View.GONE);
            }
            // The Drive file ID, not a path, is the drag payload and drop-target identity for
            // Google entries.
            holder.mCameraThumbnail.setTag(googleDriveFileModel.getFileID());

            holder.mCameraThumbnail.setOnClickListener(v -> {
                // Every Google action, including opening a folder, first requires a network
                // connection and otherwise shows the no-internet alert.
                if (!NetworkHelper.isNetworkAvailable(mContext)) {
                    NetworkAlert.showNoInternetAlert(mContext);
                    return;
                }
                if (googleDriveFileModel.getMimeType() != null && googleDriveFileModel.getMimeType().contains("video")) {
                    // Video opens an external viewer on the model's video URL, while images open
                    // ImageFullViewActivity with the model and a "gmailLogin" marker. Anything
                    // else that is not a pdf, including folders, opens the folder view.
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleDriveFileModel.getVideoUrl()));
                    mContext.startActivity(videoIntent);
                } else if (googleDriveFileModel.getMimeType() != null && googleDriveFileModel.getMimeType().contains("image")) {
                    Intent intent = new Intent(mContext, ImageFullViewActivity.class);
                    intent.putExtra("imageFullViewContent", googleDriveFileModel);
                    intent.putExtra("loginType", "gmailLogin");
                    mContext.startActivity(intent);
                } else if (googleDriveFileModel.getMimeType() != null && googleDriveFileModel.getMimeType().contains("pdf")) {
                    PdfViewUtil.loadPdfView(mContext, googleDriveFileModel);
                } else {
                    openFolderView(googleDriveFileModel.getFileName(), fileDriveModel);
                }
            });
        } else if (fileDriveModel instanceof OneDriveModel) {
            holder.mFavoriteBookMarkImage.setVisibility(View.GONE);
            final OneDriveModel oneDriveModel = (OneDriveModel) fileDriveModel;

            Log.i("data", "data..." + oneDriveModel.getName());

            holder.mCameraName.setText(oneDriveModel.getName());
            // OneDrive entries use their item ID as the drag payload and drop-target identity.
            holder.mCameraThumbnail.setTag(oneDriveModel.getId());

            // A thumbnail loads only when both a thumbnail and a mime type exist, and a null mime
            // type is drawn as a folder. Within this branch the mime type is already known to be
            // non-null, so the unguarded video check cannot hit a null.
            if (oneDriveModel.getmThumbnail() != null && oneDriveModel.getMimeType() != null) {
                if (oneDriveModel.isFile()) {
                    if ((oneDriveModel.getMimeType() != null && oneDriveModel.getMimeType().contains("image")) ||
                            oneDriveModel.getMimeType().contains("video")) {
                        Picasso.with(mContext).load(oneDriveModel.getmThumbnail()).into(holder.mCameraThumbnail, new CompleteToDismissProgressBar(holder.mLoadingProgressDialog));
                    } else if (oneDriveModel.getMimeType() != null && oneDriveModel.getMimeType().contains("pdf")) {
                        holder.mCameraThumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_pdf));
                        holder.mLoadingProgressDialog.setVisibility(View.GONE);
                    }
                }
            } else if (oneDriveModel.getMimeType() == null) {
                holder.mCameraThumbnail.setBackground(mContext.getResources().getDrawable(R.drawable.ic_folder));
                holder.mLoadingProgressDialog.setVisibility(View.GONE);
            }

            holder.mCameraThumbnail.setOnClickListener(v -> {
                if (!NetworkHelper.isNetworkAvailable(mContext)) {
                    NetworkAlert.showNoInternetAlert(mContext);
                    return;
                }
                // A non-empty content URI marks a file. Without one, the ID is saved as the parent
                // source folder through saveGoogleParentSourcFolderId before the folder view
                // opens.
                if (oneDriveModel.getContentUri() != null && !oneDriveModel.getContentUri().isEmpty()) {
                    // Images and videos both open ImageFullViewActivity with a "microsoftLogin"
                    // marker; pdfs go to the pdf viewer.
                    if (oneDriveModel.getMimeType().contains("video") || oneDriveModel.getMimeType().contains("image")) {
                        Intent intent = new Intent(mContext, ImageFullViewActivity.class);
                        intent.putExtra("imageFullViewContent", oneDriveModel);
                        intent.putExtra("loginType", "microsoftLogin");
                        mContext.startActivity(intent);
                    } else if (oneDriveModel.getMimeType().contains("pdf")) {
                        PdfViewUtil.loadPdfView(mContext, oneDriveModel);
                    }
                } else {
                    SignInSharedPref.instance(mContext).saveGoogleParentSourcFolderId(oneDriveModel.getId());
                    openFolderView(oneDriveModel.getName(), fileDriveModel);
                }
            });
        }

        if (!isInternalFile) {
            // Listeners are cleared explicitly because holders are recycled and would otherwise
            // keep a previous row's drag and menu handlers. INVISIBLE keeps the more button's
            // space so the layout does not shift.
            holder.mCameraThumbnail.setOnLongClickListener(null);
            holder.mCameraThumbnail.setOnDragListener(null);
            holder.mMore.setOnClickListener(null);
            holder.mMore.setVisibility(View.INVISIBLE);
        } else {
            holder.mCameraThumbnail.setOnLongClickListener((v) -> {
                // The tag is cast to CharSequence, so it must be a String here: a local path, a
                // Drive file ID or a OneDrive ID. The text/plain type is what onDrag's
                // ACTION_DRAG_STARTED check accepts.
                ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());
                String[] mimeTypes = new String[]{"text/plain"};
                ClipData data = new ClipData(v.getTag().toString(), mimeTypes, item);
                View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(holder.mCameraThumbnail);
                v.startDragAndDrop(
                        data,
                        dragShadow,
                        v,0);
                return true;
            });
            // Each draggable thumbnail is also a drop target handled by onDrag, so dropping one
            // card on another triggers a move.
            holder.mCameraThumbnail.setOnDragListener(this);
            holder.mMore.setVisibility(View.VISIBLE);
            holder.mMore.setOnClickListener(v -> {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The menu items are wired to the bound model before the popup is built.
                // mPopupWindow must be assigned before getButtonLocation, which shows it. The true
                // argument makes the popup focusable.
                View dropDownLayout = inflater.inflate(R.layout.layout_library_thumbnail_dropdown, null);
                getDropDownView(dropDownLayout, position, fileDriveModel);
                // Creating the PopupWindow
                mPopupWindow = new PopupWindow(dropDownLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                getButtonLocation(holder.mMore);
            });
        }

    }

    /**
     * The caller only reaches here with at least 12 rows, so index 11, the twelfth row in the
     * order the DAO returns, exists. The new file is recorded only if exactly one row was deleted;
     * otherwise nothing is inserted.
     */
    private void deleteFileDB(List<FileData> localFiles, LocalDriveFileModel localDriveFileModel, String emailId) {
        int rowsAffected = AVerDatabase.instance(mContext)
                .fileDataDao()
                .deleteQAccessFile(localFiles.get(11).fileID(), emailId);
        if (rowsAffected == 1) {
            insertQuickAccessFile(localDriveFileModel, emailId);
        }
    }

    /**
     * Runs on a new thread. If no row exists for the path and email, it inserts a new row through
     * InsertFileData. Otherwise it only sets the quick-access flag on the existing row. The mime
     * type is read without a null check, which the pdf-only caller satisfies.
     */
    private void insertQuickAccessFile(LocalDriveFileModel localDriveFileModel, String emailId) {
        new Thread(() -> {
            String data = mFileDataDao.checkFileExists(localDriveFileModel.getFilePath(), emailId);
            if (data == null) {
                Log.i(TAG, "insertQuickAccessFile mimetype : " + localDriveFileModel.getMimeType());
                boolean isViewable = localDriveFileModel.getMimeType().contains("image") ||
                        localDriveFileModel.getMimeType().contains("video") ||
                        localDriveFileModel.getMimeType().contains("pdf");

                // Unlike getLocalFileData, this row uses the path as its first argument and in
                // both later path slots, its boolean flags are false, false, true, and its size is
                // IMAGE_THUMBNAIL_SIZE.
                FileData fileData = new
                        FileData(localDriveFileModel.getFilePath(),
                        localDriveFileModel.getParentId(), localDriveFileModel.getCameraName(),
                        "local_drive", localDriveFileModel.getMimeType(),
                        localDriveFileModel.getModifiedDateAndTime(),
                        localDriveFileModel.getModifiedDateAndTime(),
                        null, localDriveFileModel.getFilePath(),
                        localDriveFileModel.getFilePath(),
                        false, false, true, isViewable,
                        0, emailId, IMAGE_THUMBNAIL_SIZE, IMAGE_THUMBNAIL_SIZE);
                new InsertFileData(mContext, fileData, null, false).execute();
            } else {
                mFileDataDao.updateQuickAccess(localDriveFileModel.getFilePath(), true, emailId);
            }
        }).start();
    }

    /**
     * Builds the row created when a local file is first favorited. Its first argument is the
     * model's file ID, its second path slot is null, its flags are false, true, false and its size
     * is 100 by 100. isViewable is null-safe here, so folders with no mime type are accepted.
     */
    private FileData getLocalFileData(LocalDriveFileModel localDriveFileModel, String emailId) {
        boolean isViewable = localDriveFileModel.getMimeType() != null && (localDriveFileModel.getMimeType().contains("image") ||
                localDriveFileModel.getMimeType().contains("video") || localDriveFileModel.getMimeType().contains("pdf"));
        FileData fileData = new
                FileData(localDriveFileModel.getmFileId(),
                localDriveFileModel.getParentId(), localDriveFileModel.getCameraName(),
                "local_drive", localDriveFileModel.getMimeType(),
                localDriveFileModel.getModifiedDateAndTime(),
                localDriveFileModel.getModifiedDateAndTime(),
                null, localDriveFileModel.getFilePath(),
                null,
                false, true, false, isViewable,
                0, emailId, 100, 100);
        return fileData;
    }

    private void openFolderView(String cameraName, Object object) {
        // Forwards the display name and model to FolderCallback with a null second argument and
        // the fixed values 3 and 1.
        mFolderCallback.showFolderDataForAllDrives(cameraName, null, 3, 1, object);
    }

    @Override
    public int getItemCount() {
        // A null list yields 0. Quick-access lists are capped at 12 to match the quick-access row
        // limit, so 20 items show 12. Other lists are capped at RESTRICTED_FILE_COUNT only while
        // restricted.
        if (mCameraList != null) {
            if (mContentType == LibraryCameraModel.CONTENT_TYPE_QUICK_ACCESS) {
                if (mCameraList.size() > 12) {
                    return 12;
                } else {
                    return mCameraList.size();
                }
            } else {
                if (mCameraList.size() > AppConstant.RESTRICTED_FILE_COUNT && mIsCountRestricted) {
                    return AppConstant.RESTRICTED_FILE_COUNT;
                } else {
                    return mCameraList.size();
                }
            }
        }
        return 0;

    }

    /**
     * Each of the three menu items carries the model as its tag and routes to onClick. For local
     * entries, move is hidden while the current library drive is "microsoftLogin"; other models
     * keep the layout's default visibility.
     */
    private void getDropDownView(View view, int position, Object fileDriveModel) {
        TextView rename = view.findViewById(R.id.txt_edit_name);
        rename.setTag(fileDriveModel);
        rename.setOnClickListener(this);

        TextView moveTo = view.findViewById(R.id.txt_move);
        moveTo.setOnClickListener(this);
        moveTo.setTag(fileDriveModel);

        TextView delete = view.findViewById(R.id.txt_delete);
        delete.setTag(fileDriveModel);
        delete.setOnClickListener(this);

        if (fileDriveModel instanceof LocalDriveFileModel) {
            if (CoreApplication.getsCurrentLibraryDrive().equals("microsoftLogin")) {
                moveTo.setVisibility(View.GONE);
            } else {
                moveTo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the popup 200 pixels higher when the button sits in the lower third of the window, so
     * the menu stays on screen. For example, with heightPixels 1920 the threshold is 1280, and a
     * button at y 1500 gets the -200 offset.
     */
    private void getButtonLocation(ImageView mMore) {
        int[] location = new int[2];
        mMore.getLocationInWindow(location);
        int positionY = location[1];
        System.out.println("Position Y:" + positionY);
        int height = (mContext.getResources().getDisplayMetrics().heightPixels) * 2 / 3;
        System.out.println("Height:" + height);
        if (positionY > height) {
            mPopupWindow.showAsDropDown(mMore, 0, -200);
        } else {
            mPopupWindow.showAsDropDown(mMore, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case dismisses the popup first, then acts on the model stored in the clicked item's
        // tag by getDropDownView.
        switch (v.getId()) {
            case R.id.txt_edit_name: {
                mPopupWindow.dismiss();
                Object fileDriveModel = v.getTag();
                Dialog editNameDialog = new Dialog(mContext);
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View dialogView = inflater.inflate(R.layout.layout_edit_name, null);
                editNameDialog.setContentView(dialogView);
                editNameDialog.show();
                // The rename field is prefilled with the name minus its extension. The confirm
                // button passes the model and the typed text unchanged to editAdapterFiles.
                String fileName = getEditableFilename(fileDriveModel);
                EditText editText = dialogView.findViewById(R.id.edittxt_edit_name);
                editText.append(fileName);
                Button cancel = dialogView.findViewById(R.id.btn_cancel);
                Button edit_name = dialogView.findViewById(R.id.btn_edit_name);
                edit_name.setOnClickListener(v1 -> {
                    mDialogFolderCallback.editAdapterFiles(fileDriveModel, editText.getText().toString());
                    editNameDialog.dismiss();

                });
                cancel.setOnClickListener(v1 -> {
                    Log.d(TAG, "onClick: rename no");
                    editNameDialog.dismiss();

                });
            }
            break;

            case R.id.txt_move: {
                mPopupWindow.dismiss();
                // Moving is handed entirely to the callback's dialog, with the model as its only
                // input.
                mDialogFolderCallback.openMoveDialog(v.getTag());
            }
            break;

            case R.id.txt_delete: {
                mPopupWindow.dismiss();
                Object fileDriveModel = v.getTag();
                Dialog mDeleteFileDialog = new Dialog(mContext);
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View dialogView = inflater.inflate(R.layout.layout_delete_alert_dialog, null);
                mDeleteFileDialog.setContentView(dialogView);
                mDeleteFileDialog.show();
                Button cancel = dialogView.findViewById(R.id.btn_cancel);
                Button delete = dialogView.findViewById(R.id.btn_delete);

                // Deletion happens only after the confirm button is pressed; cancel just closes
                // the dialog.
                delete.setOnClickListener(v1 -> {
                    mDialogFolderCallback.deleteAdapterFiles(fileDriveModel);
                    mDeleteFileDialog.dismiss();
                });
                cancel.setOnClickListener(v1 -> {
                    Log.d(TAG, "onClick: delete no");
                    mDeleteFileDialog.dismiss();

                });
            }
        }
    }

    /**
     * Strips the extension with FileUtils from whichever name field the model class uses, and
     * returns null for any other class.
     */
    private String getEditableFilename(Object fileDriveModel) {
        if (fileDriveModel instanceof LocalDriveFileModel) {
            return FileUtils.getFileNameWithoutExtn(((LocalDriveFileModel) fileDriveModel).getCameraName());
        } else if (fileDriveModel instanceof GoogleDriveFileModel) {
            return FileUtils.getFileNameWithoutExtn(((GoogleDriveFileModel) fileDriveModel).getFileName());
        } else if (fileDriveModel instanceof OneDriveModel) {
            return FileUtils.getFileNameWithoutExtn(((OneDriveModel) fileDriveModel).getName());
        } else {
            return null;
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // v is the card under the drag, because this listener is attached to each draggable
        // thumbnail. Only text/plain drags, as started by the long-press handler, are accepted.
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Determines if this View can accept the dragged data
                if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

                    v.invalidate();
                    Log.d(TAG, "ACTION_DRAG_STARTED: ");
                    return true;
                }
                else {
                    return false;
                }

            case DragEvent.ACTION_DRAG_ENTERED:
                Log.d(TAG, "ACTION_DRAG_ENTERED: ");

                v.invalidate();
                return true;

            case DragEvent.ACTION_DRAG_LOCATION:
                Log.d(TAG, "ACTION_DRAG_LOCATION: ");

                return true;

            case DragEvent.ACTION_DRAG_EXITED:
                Log.d(TAG, "ACTION_DRAG_EXITED: ");
                v.invalidate();
                return true;

            case DragEvent.ACTION_DROP:
                Log.d(TAG, "ACTION_DROP: ");
                Object tag = v.getTag();
                ClipData clipData = event.getClipData();
                // Item 0's text is the dragged card's tag, and the target's tag is its own path or
                // ID, so both values have the same form.
                String draggedFileName = clipData.getItemAt(0).getText().toString(); //Drag Tag i.e file path
                String dropableFileName = v.getTag().toString();

                // Targets for which FileUtils.checkFileMimeType returns a value refuse the drop,
                // as do drops back onto the same item.
                if (FileUtils.checkFileMimeType(dropableFileName) != null) {
                    return false;
                }
                if (draggedFileName.equals(dropableFileName)) {
                    return false;
                } else {
                    // The move callback gets the source, its file name from FileUtils.getFileName
                    // and the target, and runs only while event.getResult() is false. The case
                    // then falls through to DRAG_ENDED and reports true.
                    if (!event.getResult()) {
                        mDialogFolderCallback.moveDraggedFiles(draggedFileName, FileUtils.getFileName(draggedFileName), dropableFileName);
                    }
                    v.invalidate();
                }
                // falls through

            case DragEvent.ACTION_DRAG_ENDED:
                Log.d(TAG, "ACTION_DRAG_ENDED: ");
                return true;

            // An unknown action type was received.
            default:
                // Unknown actions break out and return false.
                Log.e("DragDrop Example", "Unknown action type received by OnDragListener.");
                Log.d(TAG, "onDrag: ");
                break;
        }

        return false;
    }

    /**
     * Hides a card's spinner once Picasso finishes a load; on error nothing changes, so the
     * spinner stays visible.
     */
    private static class CompleteToDismissProgressBar implements Callback {

        ProgressBar mProgressBar;

        public CompleteToDismissProgressBar(ProgressBar progressBar) {
            mProgressBar = progressBar;
        }

        @Override
        public void onSuccess() {
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError() {

        }
    }

    /**
     * Both layouts are read with the same ids. The thumbnail's tag is set to this holder here, but
     * loadHolderData replaces it for all three known model types.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mCameraName;
        ImageView mCameraThumbnail;
        ImageView mMore;
        android.widget.ProgressBar mLoadingProgressDialog;
        ImageView mFavoriteBookMarkImage;
        CardView mThumbnailLayout;
        ConstraintLayout selectedItem;

        ViewHolder(View itemView) {
            super(itemView);
            mCameraName = (TextView) itemView.findViewById(R.id.edit_txt_camera_name);
            mCameraThumbnail = (ImageView) itemView.findViewById(R.id.img_card_bg);
            mThumbnailLayout = (CardView) itemView.findViewById(R.id.cardview);
            mMore = (ImageView) itemView.findViewById(R.id.btn_camera_info);
            mLoadingProgressDialog = (android.widget.ProgressBar) itemView.findViewById(R.id.progress_load_data);
            mFavoriteBookMarkImage = (ImageView) itemView.findViewById(R.id.imgview_bookmark);
            selectedItem = itemView.findViewById(R.id.cl_selection);
            mCameraThumbnail.setTag(this);
        }
    }

    /**
     * Builds a MINI_KIND video frame from the request uri's string form and reports it as loaded
     * from disk. The uri string must therefore be a plain file path, as the video case in
     * loadHolderData passes.
     */
    public static class ThumbnailRequestHandler extends RequestHandler {
        public static final String SCHEME_VIDEO = "file";

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(request.uri.toString(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
            return new Result(thumbnail, Picasso.LoadedFrom.DISK);
        }

        @Override public boolean canHandleRequest(Request data) {
            return true;
        }
    }

}
