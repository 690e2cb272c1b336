/*
 * Binds a mixed list of local-drive, Google Drive and OneDrive entries to RecyclerView rows, each
 * showing a name, a date, a thumbnail or icon, a favorite mark and a "more" button. A tap on a row
 * opens an image or video viewer, opens a PDF, or asks FolderCallback to show a folder's contents;
 * local PDF taps also record the file in quick access through FileDataDao. Every row whose more
 * option is visible can be long-pressed to start a drag carrying its tag, and this adapter is the
 * drag listener for those rows, so a drop on a folder row becomes a move request to
 * DialogFolderCallback. The more button builds a popup whose rename, move and delete entries come
 * back to onClick, which opens dialogs and forwards the choice to DialogFolderCallback. onClick
 * relies on mPopupWindow, which is only created when a more button is pressed.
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
import android.util.DisplayMetrics;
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

import androidx.annotation.NonNull;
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
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.model.http.InsertFileData;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.util.DateConverterUtil;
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
import java.util.Date;
import java.util.List;

/**
 * One adapter instance serves every row, so it acts both as the click listener for popup entries
 * and as the drag listener for rows. Per-row data reaches those shared handlers through view tags,
 * not through fields.
 */
public class LibraryListviewAdapter extends RecyclerView.Adapter<LibraryListviewAdapter.ViewHolder> implements View.OnClickListener, View.OnDragListener {
    public static final String TAG = LibraryListviewAdapter.class.getSimpleName();

    /**
     * Holds the popup opened by the latest more-button tap. Each tap replaces it, and onClick
     * dismisses whichever popup is current before acting.
     */
    private PopupWindow mPopupWindow;
    /**
     * The constructor stores the caller's list reference, so changes the caller makes to that list
     * show up here once the adapter is notified.
     */
    private List<Object> mLibraryList;

    /**
     * When true, getItemCount reports at most AppConstant.RESTRICTED_FILE_COUNT rows, even if the
     * list holds more.
     */
    private boolean isItemsCountRestricted;
    private Context mContext;
    private FileDataDao mFileDataDao;
    /**
     * Side length in pixels for local image thumbnails, resized to 400 by 400. Quick-access
     * records store the same value twice as their size fields.
     */
    private int IMAGE_THUMBNAIL_SIZE = 400;
    /**
     * Set to the adapter position of the row that starts a drag. The drop handler only logs it.
     */
    private int mPositionToBeDeleted;
    /**
     * View type for image, video and PDF files. Folders use FOLDER_TYPE, and every other entry
     * falls back to the base adapter's default type, 0.
     */
    private static final int FILE_TYPE = 1;

    /**
     * Looks up the row's child views once per inflated layout. A holder is reused for rows from
     * any source, so loadHolderData sets backgrounds, icons and visibility again on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mCameraThumbnail, mMore;
        private ImageView mFavorite;
        private TextView mCameraName, mDate;
        private ProgressBar mLoadingProgressDialog;
        ConstraintLayout rowItem;
        ConstraintLayout constraintLayout, dateLayout, selectedItem;
        public ViewHolder(View v) {
            super(v);
            mCameraName = v.findViewById(R.id.edit_txt_camera_name);
            mCameraThumbnail = v.findViewById(R.id.imgview_thumbnail);
            mLoadingProgressDialog = v.findViewById(R.id.progress_load_data);
            rowItem = v.findViewById(R.id.layout_fileinfo);
            mMore = v.findViewById(R.id.btn_camera_info);
            dateLayout = v.findViewById(R.id.layout_date_display);
            mFavorite = v.findViewById(R.id.btn_favorite_cameras);
            selectedItem = v.findViewById(R.id.cl_selection);
            mDate = v.findViewById(R.id.txt_date);
        }

    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same list-item layout, so viewType is not consulted here.
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_library_list_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Only whether this list is empty matters while binding. When it is non-empty, selection mode
     * is on and each local model's own isSelected flag decides its highlight.
     */
    private ArrayList<String> mSelectedFileList;

    private FolderCallback mFolderCallback;
    private DialogFolderCallback mDialogFolderCallback;
    /**
     * Stores the callbacks and the caller's list, fetches the DAO once for all binds and click
     * handlers, and starts with an empty selection list until updateSelectedList supplies one.
     */
    public LibraryListviewAdapter(Context context, List<Object> libraryList, boolean isItemsRestricted,
                                  FolderCallback folderCallback, DialogFolderCallback dialogFolderCallback) {
        mContext = context;
        mLibraryList = new ArrayList<Object>();
        // Keeps the caller's list itself, not a copy.
        mLibraryList = libraryList;
        isItemsCountRestricted = isItemsRestricted;
        // Database access object shared by the favorite and quick-access code for local entries.
        mFileDataDao = AVerDatabase.instance(mContext).fileDataDao();
        mSelectedFileList = new ArrayList<String>();
        mFolderCallback = folderCallback;
        mDialogFolderCallback = dialogFolderCallback;
        // A separate Picasso instance carries the video-frame handler, so image loads through the
        // shared Picasso are not routed through it. It is built once for every adapter, as its
        // threads never end.
        if (videoThumbnailLoader == null) {
            Picasso.Builder builder = new Picasso.Builder(mContext.getApplicationContext());
            builder.addRequestHandler(new ThumbnailRequestHandler());
            videoThumbnailLoader = builder.build();
        }
    }

    private static final int FOLDER_TYPE = 2;
    /**
     * Replaces the selection list reference. Rows read it only when they are bound again, so the
     * caller must notify the adapter for highlights to change.
     */
    public void updateSelectedList(ArrayList<String> list) {
        mSelectedFileList = list;
    }

    @Override
    public int getItemViewType(int position) {
        // Examples: a local file with MIME "image/png" returns 1, and a local folder returns 2. A
        // Google entry whose MIME contains "folder" returns 2, and any other Google entry returns
        // 1. A OneDrive entry returns 2 unless isFile() is true.
        if(mLibraryList.get(position) instanceof LocalDriveFileModel) {
            LocalDriveFileModel localDrive = (LocalDriveFileModel) mLibraryList.get(position);

            if (localDrive.isFile() && localDrive.getMimeType() != null &&
                    (localDrive.getMimeType().contains("image") || localDrive.getMimeType().contains("video")
                    || localDrive.getMimeType().contains("pdf"))) {
                return FILE_TYPE;
            } else if (localDrive.isFile() == false){
                return FOLDER_TYPE;
            }
        } else if(mLibraryList.get(position) instanceof GoogleDriveFileModel) {
            if (((GoogleDriveFileModel)mLibraryList.get(position)).getMimeType().contains("folder")) {
                return FOLDER_TYPE;
            } else {
                return FILE_TYPE;
            }
        } else if (mLibraryList.get(position) instanceof OneDriveModel) {
            if(!((OneDriveModel)mLibraryList.get(position)).isFile()){
                return FOLDER_TYPE;
            }
            return FILE_TYPE;
        }
        // Reached for a local file that is not image, video or pdf, and for a local file with a
        // null MIME type. onBindViewHolder binds this type like the others.
        return super.getItemViewType(position);
    }


    /**
     * Every view type binds the same way.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The view type is worked out again from the position. Each case calls loadHolderData with
        // the same arguments.
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case FILE_TYPE:{
                loadHolderData(holder, position);
                break;
            }
            case FOLDER_TYPE:
                loadHolderData(holder, position);
                break;
            default:
                loadHolderData(holder, position);
                break;
        }
    }


    /**
     * Static, so every adapter instance shares one loader. It is built from the application
     * context, so it does not hold on to an activity.
     */
    private static Picasso videoThumbnailLoader;

    /**
     * Fills a row for one of the three model classes, then sets up long-press dragging and the
     * more popup, unless the row is a default media folder. Click handlers capture the bound
     * position and model, so they act on what was bound at that time.
     */
    private void loadHolderData(@NonNull final ViewHolder holder, int finalPosition) {
        final int position = finalPosition;
        // Only local rows can turn this off. Google Drive and OneDrive rows always keep the more
        // button and drag support.
        boolean isMoreOptionVisible = true;
        final Object data = mLibraryList.get(finalPosition);

        if (data instanceof LocalDriveFileModel) {
            final LocalDriveFileModel localDriveFileModel = (LocalDriveFileModel) data;
            /* check for default image and video folders to disable more icon */
            isMoreOptionVisible = !(localDriveFileModel.getFilePath().equals(AppPath.defaultImageFolder().getAbsolutePath()) || localDriveFileModel.getFilePath().equals(AppPath.defaultVideoFolder().getAbsolutePath()));
            
            /* Workaround solution, if email value is null, then use "guestuser@default.com"
             * for database operation as mandatory field userEmail value as null
             */
            UserCredentials userCredentials = SignInSharedPref.instance(mContext).getCurrentlySignedInCredentials();
            // This email is the key for every DAO lookup and write in this row, including those
            // made later by its click handlers.
            String userEmail = userCredentials != null ? userCredentials.getEmail() : "guestuser@default.com";

            // Clears any highlight left over from the previous row bound to this recycled holder.
            holder.selectedItem.setBackgroundColor(Color.TRANSPARENT);
            // If the date is null, the date text view is left as it is.
            if(localDriveFileModel.getModifiedDateAndTime() != null) {
                String simpleDate = DateConverterUtil.getSimpleDateFormate(localDriveFileModel.getModifiedDateAndTime());
                holder.mDate.setText(simpleDate);
            }

            holder.mCameraName.setText(localDriveFileModel.getCameraName());

            if (localDriveFileModel.getMimeType() != null) {
                // The switch needs an exact match with "video", "pdf" or "image". Any other
                // non-null value, for example "image/jpeg" or "video/mp4", reaches the default
                // case and is loaded as an image file through the shared Picasso.
                switch (localDriveFileModel.getMimeType()) {
                    case "video":
                        // The path goes in without a scheme. The handler in videoThumbnailLoader
                        // accepts every request and extracts a video frame from that path.
                        videoThumbnailLoader.load(localDriveFileModel.getFilePath())
                                .into(holder.mCameraThumbnail,
                                        new CompleteToDismissProgressBar(holder.mLoadingProgressDialog));
                        break;
                    case "pdf":
                        holder.mCameraThumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_pdf));
                        holder.mLoadingProgressDialog.setVisibility(View.GONE);
                        break;
                    case "image":
                    default:
                        Picasso.with(mContext)
                                .load("file://" + localDriveFileModel.getFilePath())
                                .resize(IMAGE_THUMBNAIL_SIZE, IMAGE_THUMBNAIL_SIZE)
                                .into(holder.mCameraThumbnail,
                                        new CompleteToDismissProgressBar(holder.mLoadingProgressDialog));
                }

            } else {
                // A local entry with a null MIME type is drawn as a folder. The image is cleared
                // and the folder icon is set as the view background rather than its image.
                holder.mCameraThumbnail.setImageDrawable(null);
                holder.mCameraThumbnail.setBackground(mContext.getResources().getDrawable(R.drawable.ic_folder_list));
                holder.mLoadingProgressDialog.setVisibility(View.GONE);
            }

            // The file path becomes the row's tag. A long press sends it as the drag payload, and
            // onDrag reads it again as the drop target.
            holder.selectedItem.setTag(localDriveFileModel.getFilePath());
            holder.selectedItem.setOnClickListener(view -> {
                if (localDriveFileModel.isFile()){
                    // A local file with an unknown MIME type ignores taps.
                    if (localDriveFileModel.getMimeType() == null) {
                        return;
                    } else if (localDriveFileModel.getMimeType().contains("image") || localDriveFileModel.getMimeType().contains("video")) {
                        // Image and video taps go to the listener set through setListener, which
                        // must be set before such a row is tapped.
                        listener.onViewClick(localDriveFileModel, holder.selectedItem, position,holder.mMore);
                    } else if (localDriveFileModel.getMimeType().contains("pdf")) {
                        PdfViewUtil.loadPdfView(mContext, localDriveFileModel);
                        List<FileData> list = AVerDatabase.instance(mContext).
                                fileDataDao().getQuickAccessFiles("local_drive", true,
                                userEmail);
                        Log.i(TAG, "QuickAccess List : " + list.size());
                        // Quick access keeps at most twelve local records. With 12 or more,
                        // deleteFileDB removes the entry at index 11 and then inserts this file;
                        // with fewer, the file is added directly.
                        if (list.size() >= 12) {
                            deleteFileDB(list, localDriveFileModel, userEmail);
                        } else {
                            insertQuickAccessFile(localDriveFileModel, userEmail);
                        }
                    }
                } else {
                    // A local folder is passed whole to FolderCallback, which shows its contents.
                    mFolderCallback.showFolderDataForAllDrives(localDriveFileModel.getCameraName(), null, 3, 2, localDriveFileModel);
                }
            });

            // Reads the flag before a missing record is created, already a favorite, on a
            // background thread, so the toggle below does not depend on when that insert lands.
            // White icon on the solid background means favorite; black star means not.
            holder.mFavorite.setOnClickListener(view -> {
                boolean isFavorite = mFileDataDao.getFavoriteStatus(localDriveFileModel.getFilePath(), userEmail);
                String fileData = mFileDataDao.checkFileExists(localDriveFileModel.getFilePath(), userEmail);
                if (fileData == null) {
                    FileData favData = getLocalFileData(localDriveFileModel, userEmail);
                    InsertFileData insertData = new InsertFileData(mContext, favData, null, false);
                    insertData.execute();
                }

                mFileDataDao.updateFile(localDriveFileModel.getFilePath(), !isFavorite, userEmail);

                // The icon follows the flipped local value and does not re-read the database.
                // Tapping twice from a non-favorite gives a solid background with the white icon,
                // then the bordered background with the black star.
                if (!isFavorite) {
                    holder.mFavorite.setBackground(mContext.getDrawable(R.drawable.background_profile_text_solid_circular));
                    holder.mFavorite.setImageDrawable(mContext.getDrawable(R.drawable.ic_white_fav));
                } else {
                    holder.mFavorite.setBackground(mContext.getDrawable(R.drawable.background_library_circular_no_border));
                    holder.mFavorite.setImageDrawable(mContext.getDrawable(R.drawable.ic_black_star));
                }

            });

            // The favorite state is looked up in the database on every bind, on the thread that
            // binds the row.
            boolean isFavorite = AVerDatabase.instance(mContext).fileDataDao().getFavoriteStatus(localDriveFileModel.getFilePath(), userEmail);

            if (isFavorite) {
                holder.mFavorite.setImageDrawable(mContext.getDrawable(R.drawable.ic_white_fav));
                holder.mFavorite.setBackground(mContext.getDrawable(R.drawable.background_profile_text_solid_circular));
            } else {
                holder.mFavorite.setImageDrawable(mContext.getDrawable(R.drawable.ic_black_star));
                holder.mFavorite.setBackground(mContext.getDrawable(R.drawable.background_library_circular_no_border));
            }

            // Selection mode: the highlight and the green check replace the grey more icon only
            // for models flagged as selected.
            if (mSelectedFileList != null && mSelectedFileList.size() != 0) {
                if (localDriveFileModel.isSelected()) {
                    holder.selectedItem.setBackgroundResource(R.drawable.highlight);
                    holder.mMore.setBackgroundResource(R.drawable.ic_green_select_check);
                } else {
                    holder.selectedItem.setBackgroundColor(Color.TRANSPARENT);
                    holder.mMore.setBackgroundResource(R.drawable.ic_grey_bg_more);
                }

            } else {
                holder.selectedItem.setBackgroundColor(Color.TRANSPARENT);
                holder.mMore.setBackgroundResource(R.drawable.ic_grey_bg_more);
                // With no selection list, each bound local model is unflagged, so leaving
                // selection mode clears stale flags as rows come into view.
                localDriveFileModel.setSelected(false);
            }
        } else if (data instanceof GoogleDriveFileModel) {
            final GoogleDriveFileModel googleDriveFileModel = (GoogleDriveFileModel) data;
            holder.mCameraName.setText(googleDriveFileModel.getFileName());
            Date googleDate = googleDriveFileModel.getCreatedDateAndTime();
            if (googleDate != null) {
                String simpleDate = DateConverterUtil.getSimpleDateFormate(googleDate);
                holder.mDate.setText(simpleDate);
            }

            // Google rows are tagged with the Drive file ID rather than a path, so drags and drops
            // involving them carry IDs.
            holder.selectedItem.setTag(googleDriveFileModel.getFileID());
            if (googleDriveFileModel.getMimeType().contains("image")
                    || googleDriveFileModel.getMimeType().contains("video")) {
                // Without a thumbnail URL, the image view and spinner keep whatever the recycled
                // holder last showed.
                if (googleDriveFileModel.getThumbnailUrl() != null) {
                    Picasso.with(mContext)
                            .load(googleDriveFileModel.getThumbnailUrl())
                            .into(holder.mCameraThumbnail,
                                    new CompleteToDismissProgressBar(holder.mLoadingProgressDialog));
                }
            } else {
                if (googleDriveFileModel.getMimeType().contains("pdf")) {
                    holder.mCameraThumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_pdf));
                    holder.mLoadingProgressDialog.setVisibility(View.GONE);
                } else {
                    // Any Google entry that is not an image, video or PDF gets the folder icon.
                    holder.mCameraThumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_folder_list));
                    holder.mLoadingProgressDialog.setVisibility(View.GONE);
                }
            }

            holder.selectedItem.setOnClickListener(view -> {
                // Every tap on a Google row, including one on a folder, first needs a network
                // connection; without one, only an alert is shown.
                if (!NetworkHelper.isNetworkAvailable(mContext)) {
                    NetworkAlert.showNoInternetAlert(mContext);
                } else {
                    if (googleDriveFileModel.getMimeType().contains("video")) {
                        // Videos open through an ACTION_VIEW intent on the video URL, so another
                        // app handles playback.
                        Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleDriveFileModel.getVideoUrl()));
                        mContext.startActivity(videoIntent);

                    } else if (googleDriveFileModel.getMimeType().contains("image")) {
                        Intent intent = new Intent(mContext, ImageFullViewActivity.class);
                        intent.putExtra("imageFullViewContent", googleDriveFileModel);
                        // loginType tells ImageFullViewActivity which cloud source the model came
                        // from; OneDrive rows send "microsoftLogin".
                        intent.putExtra("loginType", "gmailLogin");
                        mContext.startActivity(intent);
                    } else if (googleDriveFileModel.getMimeType().contains("pdf")) {
                        PdfViewUtil.loadPdfView(mContext, googleDriveFileModel);
                    } else {
                        mFolderCallback.showFolderDataForAllDrives(googleDriveFileModel.getFileName(), null, 3, 2, googleDriveFileModel);
                    }
                }
            });

            // Google rows show the star only when the entry is already a favorite, and this branch
            // sets no tap handler on it.
            if (googleDriveFileModel.isFavorite()) {
                holder.mFavorite.setVisibility(View.VISIBLE);
                holder.mFavorite.setImageDrawable(mContext.getDrawable(R.drawable.ic_white_fav));
                holder.mFavorite.setBackground(mContext.getDrawable(R.drawable.background_profile_text_solid_circular));
            } else {
                holder.mFavorite.setVisibility(View.GONE);
            }

        } else if (data instanceof OneDriveModel) {
            OneDriveModel oneDriveData = (OneDriveModel) data;
            Log.i("data", "data..." + oneDriveData.getName());
            holder.mCameraName.setText(oneDriveData.getName());
            Date oneDate = oneDriveData.getModifiedDateTime();

            if (oneDate != null) {
                String simpleDate = DateConverterUtil.getSimpleDateFormate(oneDate);
                holder.mDate.setText(simpleDate);
            }
            // OneDrive rows are tagged with the item ID.
            holder.selectedItem.setTag(oneDriveData.getId());

            // The icon depends on both the thumbnail and the MIME type. An image with a thumbnail
            // is loaded, and a PDF with a thumbnail gets the PDF icon. An item with a thumbnail
            // but another type, such as video, leaves the view unchanged. With no thumbnail, only
            // a null MIME type sets the folder icon.
            if (oneDriveData.getmThumbnail() != null && oneDriveData.getMimeType() != null) {
                if (oneDriveData.getMimeType().contains("image")) {
                    Picasso.with(mContext)
                            .load(oneDriveData.getmThumbnail())
                            .into(holder.mCameraThumbnail,
                                    new CompleteToDismissProgressBar(holder.mLoadingProgressDialog));
                } else {
                    if (oneDriveData.getMimeType().contains("pdf")) {
                        holder.mCameraThumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_pdf));
                        holder.mLoadingProgressDialog.setVisibility(View.GONE);
                    }
                }
            } else {
                if (oneDriveData.getMimeType() == null) {
                    holder.mCameraThumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_folder_list));
                    holder.mLoadingProgressDialog.setVisibility(View.GONE);
                }
            }

            holder.selectedItem.setOnClickListener(view -> {
                if (!NetworkHelper.isNetworkAvailable(mContext)) {
                    NetworkAlert.showNoInternetAlert(mContext);
                } else {
                    // A non-empty content URI marks a file; a null or empty one is treated as a
                    // folder. A file whose type is neither image, video nor PDF does nothing when
                    // tapped.
                    if (oneDriveData.getContentUri() != null && !oneDriveData.getContentUri().isEmpty()) {
                        if (oneDriveData.getMimeType().contains("video") || oneDriveData.getMimeType().contains("image")) {
                            Intent intent = new Intent(mContext, ImageFullViewActivity.class);
                            intent.putExtra("imageFullViewContent", oneDriveData);
                            intent.putExtra("loginType", "microsoftLogin");
                            mContext.startActivity(intent);
                        }else if (oneDriveData.getMimeType().contains("pdf")) {
                            PdfViewUtil.loadPdfView(mContext, oneDriveData);
                        }
                    } else {
                        mFolderCallback.showFolderDataForAllDrives(oneDriveData.getName(), null, 3, 2, oneDriveData);
                    }
                }
            });


        }

        // Default media folders lose their more button. INVISIBLE keeps its space, so the row
        // layout stays aligned.
        if (!isMoreOptionVisible) {
            holder.mCameraThumbnail.setOnLongClickListener(null);
            holder.mCameraThumbnail.setOnDragListener(null);
            holder.mMore.setOnClickListener(null);
            holder.mMore.setVisibility(View.INVISIBLE);

        } else {
            // A long press records the position and starts a drag whose single plain-text clip
            // item is the row's tag. The row view itself is passed as the local state.
            holder.selectedItem.setOnLongClickListener((v) -> {
                mPositionToBeDeleted = position;
                ClipData.Item item = new ClipData.Item((CharSequence)v.getTag());
                String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
                // Create a new ClipData using the tag as a label, the plain text MIME type, and
                // the already-created item. This will create a new ClipDescription object within the
                // ClipData, and set its MIME type entry to "text/plain"
                ClipData dragData = new ClipData(v.getTag().toString(), mimeTypes, item);
                // Instantiate the drag shadow builder.
                View.DragShadowBuilder myShadow = new View.DragShadowBuilder(holder.selectedItem);
                // Start the drag
                v.startDragAndDrop(dragData,  // data to be dragged
                        myShadow,  // drag shadow
                        v,  // local data about the drag and drop operation
                        0  // flags (not currently used, set to 0)
                );

                return true;
            });
            // Each draggable row is also a drop target handled by onDrag.
            holder.selectedItem.setOnDragListener(this);

            holder.mMore.setVisibility(View.VISIBLE);
            // A tap on more inflates the dropdown and tags its entries with this row's model
            // before creating the popup. getButtonLocation needs mPopupWindow to be set, so it has
            // to run last.
            holder.mMore.setOnClickListener((view) -> {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View moreView = inflater.inflate(R.layout.layout_library_list_dropdown,
                        null);
                getDropDownView(moreView, position, data);

                mPopupWindow = new PopupWindow(moreView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                getButtonLocation(holder.mMore);

            });
        }
    }

    /**
     * Removes the quick-access record at index 11, the twelfth, so the caller must pass a list
     * with at least 12 entries. The file is inserted only when exactly one row was deleted;
     * otherwise quick access is left as it was.
     */
    private void deleteFileDB(List<FileData> dbList, LocalDriveFileModel localDriveFileModel, String userEmail) {
        int deletedRow = AVerDatabase.instance(mContext).fileDataDao()
                .deleteQAccessFile(dbList.get(11).fileID(), userEmail);
        if (deletedRow == 1) {
            insertQuickAccessFile(localDriveFileModel, userEmail);
        }
    }

    /**
     * Runs on a new thread. If the file already has a record, only its quick-access flag is set to
     * true; otherwise a full FileData is built from the model's path, parent ID, name, MIME type
     * and modified date and inserted through InsertFileData.
     */
    private void insertQuickAccessFile(LocalDriveFileModel localDriveFileModel, String userEmail) {
        new Thread(() -> {
            String info = mFileDataDao.checkFileExists(localDriveFileModel.getFilePath(), userEmail);
            if (info == null) {
                Log.i(TAG, "insertQuickAccessFile mimetype : " + localDriveFileModel.getMimeType());
                FileData fileData = new FileData(localDriveFileModel.getFilePath(),
                        localDriveFileModel.getParentId(), localDriveFileModel.getCameraName(),
                        "local_drive", localDriveFileModel.getMimeType(),
                        localDriveFileModel.getModifiedDateAndTime(),
                        localDriveFileModel.getModifiedDateAndTime(), null, localDriveFileModel.getFilePath(),
                        localDriveFileModel.getFilePath(), false, false,
                        true, localDriveFileModel.getMimeType().contains("image") ||
                        localDriveFileModel.getMimeType().contains("video") || localDriveFileModel.getMimeType().contains("pdf"),
                        0, userEmail, IMAGE_THUMBNAIL_SIZE, IMAGE_THUMBNAIL_SIZE);

                InsertFileData insertFileData = new InsertFileData(mContext,
                        fileData, null, false);
                insertFileData.execute();
            } else {
                mFileDataDao.updateQuickAccess(localDriveFileModel.getFilePath(), true, userEmail);
            }
        }).start();
    }

    /**
     * Each popup entry is tagged with the row's model, so onClick knows its target without a
     * position. For local models, the move entry is hidden when the current library drive is
     * "microsoftLogin".
     */
    private void getDropDownView(View view, int position, Object localDriveFileModel) {

        TextView txtEditName = (TextView) view.findViewById(R.id.txt_edit_name);
        txtEditName.setTag(localDriveFileModel);
        txtEditName.setOnClickListener(this);

        TextView txtMove = (TextView) view.findViewById(R.id.txt_move);
        txtMove.setTag(localDriveFileModel);
        txtMove.setOnClickListener(this);

        TextView txtDelete = (TextView) view.findViewById(R.id.txt_delete);
        txtDelete.setTag(localDriveFileModel);
        txtDelete.setOnClickListener(this);

        if(localDriveFileModel instanceof LocalDriveFileModel) {
            if (CoreApplication.getsCurrentLibraryDrive().equals("microsoftLogin"))
                txtMove.setVisibility(View.GONE);
            else if (CoreApplication.getsCurrentLibraryDrive().equals("microsoftLogin"))
                txtMove.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Handles only the three popup entries, and each first dismisses the current popup.
        switch (view.getId()) {
            case R.id.txt_edit_name:
                mPopupWindow.dismiss();
                final Object data = view.getTag();
                Dialog editTxtDialog = new Dialog(mContext);
                LayoutInflater editDialogInflater = LayoutInflater.from(mContext);
                View convertView = (View) editDialogInflater.inflate(R.layout.layout_edit_name, null);
                editTxtDialog.setContentView(convertView);
                editTxtDialog.show();
                // The rename box is filled with the name minus its extension. The callback
                // receives the typed text as it is, so keeping the extension is up to the
                // callback.
                String filenameToBeedit = getEditableFilename(data);
                final EditText editTxt = (EditText) convertView.findViewById(R.id.edittxt_edit_name);
                editTxt.append(filenameToBeedit);
                Button cancel = (Button) convertView.findViewById(R.id.btn_cancel);
                Button ok = (Button) convertView.findViewById(R.id.btn_edit_name);
                ok.setOnClickListener((btnView) -> {
                    editTxtDialog.dismiss();
                    mDialogFolderCallback.editAdapterFiles(data, editTxt.getText().toString());
                });
                cancel.setOnClickListener((btnView) -> {
                    Log.d(TAG, "onClick: rename no");
                    editTxtDialog.dismiss();
                });
                break;

            case R.id.txt_move:
                mPopupWindow.dismiss();
                // Move needs no confirmation; the tagged model goes straight to the callback.
                mDialogFolderCallback.openMoveDialog(view.getTag());
                break;
            case R.id.txt_delete:
                mPopupWindow.dismiss();
                final Object deleteData = view.getTag();
                Dialog deleteDialog = new Dialog(mContext);
                LayoutInflater deleteDialogInflater = LayoutInflater.from(mContext);
                View deleteConvertView = (View) deleteDialogInflater.inflate(R.layout.layout_delete_alert_dialog, null);
                deleteDialog.setContentView(deleteConvertView);
                deleteDialog.show();
                Button deleteCancel = (Button) deleteConvertView.findViewById(R.id.btn_cancel);
                Button deleteOk = (Button) deleteConvertView.findViewById(R.id.btn_delete);
                // Delete reaches the callback only through the dialog's confirm button. Cancel
                // just closes the dialog.
                deleteOk.setOnClickListener((btnView) -> {
                    mDialogFolderCallback.deleteAdapterFiles(deleteData);
                    deleteDialog.dismiss();
                });
                deleteCancel.setOnClickListener((btnView) -> {
                    Log.d(TAG, "onClick: delete no");
                    deleteDialog.dismiss();
                });
                break;

        }
    }

    /**
     * Returns the display name without extension for the three model classes, and null for any
     * other object.
     */
    private String getEditableFilename(Object localDriveFileModel) {
        if (localDriveFileModel instanceof LocalDriveFileModel) {
            LocalDriveFileModel localDriveFile = (LocalDriveFileModel) localDriveFileModel;
            String fileName = FileUtils.getFileNameWithoutExtn(localDriveFile.getCameraName());
            return fileName;
        } else if (localDriveFileModel instanceof GoogleDriveFileModel) {
            GoogleDriveFileModel googleDriveFile = (GoogleDriveFileModel) localDriveFileModel;
            String fileName = FileUtils.getFileNameWithoutExtn(googleDriveFile.getFileName());
            return fileName;
        } else if(localDriveFileModel instanceof OneDriveModel) {
            OneDriveModel oneDriveFile = (OneDriveModel) localDriveFileModel;
            String fileName = FileUtils.getFileNameWithoutExtn(oneDriveFile.getName());
            return fileName;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows. For example, with restriction on and a list larger than
        // RESTRICTED_FILE_COUNT, only that many leading entries are shown.
        int count = 0;
        if (mLibraryList != null) {
            if (mLibraryList.size() > AppConstant.RESTRICTED_FILE_COUNT && isItemsCountRestricted) {
                count = AppConstant.RESTRICTED_FILE_COUNT;
            }
            else {
                count = mLibraryList.size();
            }
        }
        return count;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        // Each row gets every event of a drag. Returning true on ACTION_DRAG_STARTED for
        // plain-text clips is what lets a row receive the later enter, exit and drop events.
        final int action = event.getAction();

        switch(action) {
            case DragEvent.ACTION_DRAG_STARTED:
                if (event.getClipDescription()
                        .hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    // invalidate the view to force a redraw
                    view.invalidate();
                    Log.d(TAG, "ACTION_DRAG_STARTED: ");
                    // returns true to indicate that the View can accept the dragged data.
                    return true;
                } else
                    return false;


            case DragEvent.ACTION_DRAG_ENTERED:
                // invalidate the view to force a redraw
                view.invalidate();
                // Returns true; the value is ignored.
                Log.d(TAG, "ACTION_DRAG_ENTERED: ");
                return true;


            case DragEvent.ACTION_DRAG_LOCATION:
                Log.d(TAG, "ACTION_DRAG_LOCATION: ");
                // Ignore the event
                return true;


            case DragEvent.ACTION_DRAG_EXITED:
                Log.d(TAG, "ACTION_DRAG_EXITED: ");
                // invalidate the view to force a redraw
                view.invalidate();
                // Returns true; the value is ignored.
                return true;


            case DragEvent.ACTION_DROP:
                Log.d(TAG, "ACTION_DROP: ");
                // Gets the item containing the dragged data
                String fileToBeDropped = event.getClipData().getItemAt(0).getText().toString();

                // Gets the tag of the drop target
                String dragData = view.getTag().toString();
                // check for directory or file: only a directory accepts the drop
                String isDrop = FileUtils.checkFileMimeType(dragData);
                // A non-null result from checkFileMimeType means the target tag names a file, so
                // the drop is refused; only folder targets go on.
                if (isDrop != null) {
                    return false;
                }

                // Dropping a row onto itself is refused. Equal tags mean source and target are the
                // same entry.
                if(fileToBeDropped.equals(dragData)) {
                    return false;
                }

                if (!event.getResult()) {
                    // The callback receives the source tag, the file name derived from it, and the
                    // target folder tag, and performs the move itself.
                    mDialogFolderCallback.moveDraggedFiles(fileToBeDropped, FileUtils.getFileName(fileToBeDropped), dragData);
                }

                // invalidate the view to force a redraw
                view.invalidate();

                // The recorded drag position is only logged here; the list is not changed by this
                // method.
                Log.d(TAG, "removed item position: "+mPositionToBeDeleted);
                return true;


            case DragEvent.ACTION_DRAG_ENDED:
                Log.d(TAG, "ACTION_DRAG_ENDED: ");
                // returns true; the value is ignored.
                return true;


            default:
                Log.e("DragDrop Example","Unknown action type received by OnDragListener.");
                Log.d(TAG, "onDrag: ");
                break;
        }

        return false;
    }

    /**
     * Hides a row's spinner once Picasso has loaded the thumbnail. On error, the spinner stays
     * visible.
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
     * Builds the record that a favorite tap inserts when none exists. It uses the model's file ID
     * and the default media folder path, takes the MIME type from the file path through FileUtils
     * rather than from the model, and stores 100 for both size fields.
     */
    private FileData getLocalFileData(LocalDriveFileModel localDriveFile, String userEmail) {
        FileData fileData = new FileData(localDriveFile.getmFileId(), AppPath.defaultMediaFolder().getAbsolutePath(),
                localDriveFile.getCameraName(), "local_drive", FileUtils.getFileMimeType(localDriveFile.getFilePath()),
                localDriveFile.getModifiedDateAndTime(), localDriveFile.getModifiedDateAndTime(),
                null, localDriveFile.getFilePath(), null, false,
                true, false, localDriveFile.isFile(),0, userEmail,  100, 100);
        return fileData;
    }

    /**
     * Receives image and video taps on local rows; it has no default value.
     */
    LibraryAdatperListener listener;

    public void setListener(LibraryAdatperListener listener) {
        this.listener = listener;
    }

    /**
     * Because canHandleRequest accepts every request, every load through videoThumbnailLoader is
     * served by extracting a frame with ThumbnailUtils from the URI string given to load.
     */
    public static class ThumbnailRequestHandler extends RequestHandler {
        public static final String SCHEME_VIDEO = "file";

        @Override
        public Result load(Request request, int i) throws IOException {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(request.uri.toString(),
                    MediaStore.Video.Thumbnails.MINI_KIND);
            // The frame is reported as loaded from disk, and Picasso uses that to mark where the
            // bitmap came from.
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }

        @Override
        public boolean canHandleRequest(Request data) {
            return true;
        }
    }

    /**
     * Picks the popup's vertical offset from where the button sits in the window. Worked example:
     * with a screen height of 1920, the limit is 1280, so a button at y 1500 opens the popup 200
     * pixels higher, while one at y 900 opens it directly below.
     */
    private void getButtonLocation(ImageView view) {
        int[] location = new int[2];
        // Get the x, y location and store it in the location[] array
        // location[0] = x, location[1] = y.
        view.getLocationInWindow(location);
        int position_Y = location[1];
        System.out.println("Position Y:" + position_Y);
        DisplayMetrics display = mContext.getResources().getDisplayMetrics();
        int screenHeight = display.heightPixels;
        int limitMin = (screenHeight * 2) / 3;
        System.out.println("Height:" + limitMin);
        if (position_Y > limitMin) {
            mPopupWindow.showAsDropDown(view, 0, -200);

        } else {
            mPopupWindow.showAsDropDown(view, 0, 0);
        }
    }
}
