/*
 * Binds a mixed list of search results (local files, Google Drive files and OneDrive items) into
 * RecyclerView rows. Each row's thumbnail and tap action are chosen by the item's runtime type and
 * MIME type. onBindViewHolder branches on instanceof and loads thumbnails through Picasso, using a
 * separate Picasso instance with ThumbnailRequestHandler for local videos;
 * CompleteToDismissProgressBar hides the row's progress bar once a load succeeds. Taps open
 * ImageFullViewActivity, an external viewer or PdfViewUtil, or hand folders to the FolderCallback.
 * The adapter keeps the caller's list by reference and refresh can clear it, while getItemCount
 * can cap the number of rows shown.
 */
package com.alnorex.sphere3.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.activity.ImageFullViewActivity;
import com.alnorex.sphere3.callback.FolderCallback;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.alnorex.sphere3.util.PdfViewUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> implements View.OnClickListener {

    public static final String TAG = LibraryListviewAdapter.class.getSimpleName();
    /**
     * Items may be LocalDriveFileModel, GoogleDriveFileModel or OneDriveModel; a row whose item is
     * any other type gets no data bound in onBindViewHolder.
     */
    private List<Object> mLibraryList;
    /**
     * When true, getItemCount caps the rows at AppConstant.RESTRICTED_FILE_COUNT.
     */
    private boolean isItemsCountRestricted;

    private FolderCallback mFolderCallback;
    private Context mContext;
    /**
     * Separate Picasso instance whose added handler accepts every request, so anything loaded
     * through it is decoded as a video frame; it is used only for the "video" case in
     * getImageThumbnail.
     */
    private Picasso videoThumbnailLoader;

    public SearchListAdapter(Context context, List<Object> cloudPlatformList, boolean isItemCountRestricted, FolderCallback pFolderCallback) {
        this.mContext = context;
        mLibraryList = new ArrayList<>();
        mLibraryList = cloudPlatformList;
        this.isItemsCountRestricted = isItemCountRestricted;

        mFolderCallback = pFolderCallback;

        // Built on the application context, so the loader does not keep a reference to the context
        // passed in.
        this.videoThumbnailLoader = new Picasso.Builder(mContext.getApplicationContext())
                .addRequestHandler(new ThumbnailRequestHandler())
                .build();
    }

            /**
             * Clears the list held now, which is the caller's list, before switching to a different
             * one. If the same list object is passed back, it is kept as it is. When no list is held
             * (null), nothing changes and no refresh happens.
             */
            public void refresh(ArrayList<Object> cloudPlatformList) {
            if (mLibraryList != null) {
                if (mLibraryList != cloudPlatformList) {
                    mLibraryList.clear();
                }
                mLibraryList = cloudPlatformList;
                notifyDataSetChanged();
            }
        }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_library_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int positon) {

        // Local file rows: the model's stored thumbnail is shown at once, then getImageThumbnail
        // starts an async load into the same view that replaces it when it completes.
        if (mLibraryList.get(positon) instanceof LocalDriveFileModel) {
            LocalDriveFileModel cloudPlatformObject = (LocalDriveFileModel) mLibraryList.get(positon);
            holder.mCameraName.setText(((LocalDriveFileModel) mLibraryList.get(positon)).getCameraName());
            holder.mCameraThumbnail.setImageBitmap(cloudPlatformObject.getThumbnail());
            getImageThumbnail(cloudPlatformObject, holder.mCameraThumbnail, holder);
            // Images and videos open ImageFullViewActivity with the model as an extra and
            // loginType "localLogin", and PDFs go to PdfViewUtil. A null MIME type, or one
            // containing none of those words, is treated as a folder and passed to the
            // FolderCallback under its name.
            holder.rowItem.setOnClickListener(v -> {
                if (cloudPlatformObject.getMimeType() != null && (cloudPlatformObject.getMimeType().contains("video") || cloudPlatformObject.getMimeType().contains("image") || cloudPlatformObject.getMimeType().contains("pdf"))) {
                    if (cloudPlatformObject.getMimeType().contains("image") || cloudPlatformObject.getMimeType().contains("video")) {
                        Intent imageFullViewIntent = new Intent(mContext, ImageFullViewActivity.class);
                        imageFullViewIntent.putExtra("imageFullViewContent", cloudPlatformObject);
                        imageFullViewIntent.putExtra("loginType", "localLogin");
                        mContext.startActivity(imageFullViewIntent);
                    } else if (cloudPlatformObject.getMimeType().contains("pdf")) {
                        PdfViewUtil.loadPdfView(mContext,cloudPlatformObject);
                    }
                } else {
                    mFolderCallback.showFolderDataForAllDrives(cloudPlatformObject.getCameraName(), null, 2, 1, cloudPlatformObject);
                }

            });


        } else if (mLibraryList.get(positon) instanceof GoogleDriveFileModel) {

            // Google Drive rows are tagged with the file ID. Images and videos load the remote
            // thumbnail URL; when that URL is null nothing is loaded, so the view and progress bar
            // keep the recycled row's state. PDFs and every other MIME type get a fixed icon with
            // the progress bar hidden.
            GoogleDriveFileModel cloudPlatformObject = (GoogleDriveFileModel) mLibraryList.get(positon);
            holder.mCameraName.setText(cloudPlatformObject.getFileName());
            holder.rowItem.setTag(cloudPlatformObject.getFileID());
            if (cloudPlatformObject.getMimeType().contains("image") || cloudPlatformObject.getMimeType().contains("video")) {
                if (cloudPlatformObject.getThumbnailUrl() != null) {
                    Picasso.with(mContext)
                            .load(cloudPlatformObject.getThumbnailUrl())
                            .into(holder.mCameraThumbnail, new CompleteToDismissProgressBar(holder.mLoadingProgressDialog));
                }
            } else if (cloudPlatformObject.getMimeType().contains("pdf")) {
                holder.mCameraThumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_pdf));
                holder.mLoadingProgressDialog.setVisibility(View.GONE);
            } else {
                holder.mCameraThumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_folder));
                holder.mLoadingProgressDialog.setVisibility(View.GONE);
            }

            // Videos go to whichever app handles ACTION_VIEW on the video URL, and images open
            // full view with loginType "gmailLogin". Anything that is not a video, image or PDF is
            // opened as a folder.
            holder.rowItem.setOnClickListener(view -> {
                if (cloudPlatformObject.getMimeType().contains("video")) {
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cloudPlatformObject.getVideoUrl()));
                    mContext.startActivity(videoIntent);
                } else if (cloudPlatformObject.getMimeType().contains("image")) {
                    Intent imageFullViewIntent = new Intent(mContext, ImageFullViewActivity.class);
                    imageFullViewIntent.putExtra("imageFullViewContent", cloudPlatformObject);
                    imageFullViewIntent.putExtra("loginType", "gmailLogin");
                    mContext.startActivity(imageFullViewIntent);
                } else if (cloudPlatformObject.getMimeType().contains("pdf")) {
                    PdfViewUtil.loadPdfView(mContext,mLibraryList.get(positon));
                } else {
                    mFolderCallback.showFolderDataForAllDrives(cloudPlatformObject.getFileName(), null, 2, 1, mLibraryList.get(positon));
                }
            });
        } else if (mLibraryList.get(positon) instanceof OneDriveModel) {
            // OneDrive rows: a null MIME type means a folder. An image loads its content URI as
            // the thumbnail, while non-null MIME types other than image and PDF, such as video,
            // get no thumbnail load here.
            OneDriveModel cloudPlatformObject = (OneDriveModel) mLibraryList.get(positon);
            Log.i("data","data..."+((OneDriveModel) mLibraryList.get(positon)).getName());
            holder.mCameraName.setText(((OneDriveModel) mLibraryList.get(positon)).getName());
            holder.rowItem.setTag(((OneDriveModel) mLibraryList.get(positon)).getId());

             if (((OneDriveModel) mLibraryList.get(positon)).getMimeType() != null && ((OneDriveModel) mLibraryList.get(positon)).getMimeType().contains("image")) {
                Picasso.with(mContext)
                        .load(cloudPlatformObject.getContentUri())
                        .into(holder.mCameraThumbnail, new CompleteToDismissProgressBar(holder.mLoadingProgressDialog));
            } else if (cloudPlatformObject.getMimeType() != null && cloudPlatformObject.getMimeType().contains("pdf")) {
                 holder.mCameraThumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_pdf));
                 holder.mLoadingProgressDialog.setVisibility(View.GONE);
             } else if (((OneDriveModel) mLibraryList.get(positon)).getMimeType() == null) {
                Picasso.with(mContext).load(R.drawable.ic_folder).resize(100, 100).centerInside()
                        .into(holder.mCameraThumbnail, new CompleteToDismissProgressBar(holder.mLoadingProgressDialog));
            }

            // The tap action depends on the content URI, not only the MIME type. A null or empty
            // content URI is treated as a folder; otherwise images and videos open full view with
            // loginType "microsoftLogin" and PDFs go to PdfViewUtil.
            holder.rowItem.setOnClickListener(view -> {

                if (cloudPlatformObject.getContentUri() != null && !cloudPlatformObject.getContentUri().isEmpty()) {
                    if (cloudPlatformObject.getMimeType().contains("video") || cloudPlatformObject.getMimeType().contains("image")) {
                        Intent imageFullViewIntent = new Intent(mContext, ImageFullViewActivity.class);
                        imageFullViewIntent.putExtra("imageFullViewContent", cloudPlatformObject);
                        imageFullViewIntent.putExtra("loginType", "microsoftLogin");
                        mContext.startActivity(imageFullViewIntent);
                    } else if (cloudPlatformObject.getMimeType().contains("pdf")) {
                        PdfViewUtil.loadPdfView(mContext,mLibraryList.get(positon));
                    }
                } else {
                    mFolderCallback.showFolderDataForAllDrives(cloudPlatformObject.getName(), null, 2, 1, mLibraryList.get(positon));
                }
            });
        }
    }

    private void getImageThumbnail(Object imageLocalFile, ImageView imageView, ViewHolder holder) {

        if (((LocalDriveFileModel) imageLocalFile).getMimeType() != null) {
            switch (((LocalDriveFileModel) imageLocalFile).getMimeType()) {

                case "video":
                    // The raw path, with no scheme, becomes the request URI whose string form
                    // ThumbnailRequestHandler passes to ThumbnailUtils.
                    videoThumbnailLoader.load(((LocalDriveFileModel) imageLocalFile).getFilePath())
                            .into(imageView, new CompleteToDismissProgressBar(holder.mLoadingProgressDialog));
                    break;
                case "pdf":
                    imageView.setImageDrawable(mContext.getDrawable(R.drawable.ic_pdf));
                    holder.mLoadingProgressDialog.setVisibility(View.GONE);
                    break;
                default:
                    Picasso.with(mContext)
                            .load("file://" + ((LocalDriveFileModel) imageLocalFile).getFilePath()).resize(400, 400)
                            .into(imageView, new CompleteToDismissProgressBar(holder.mLoadingProgressDialog));
                    break;
            }
        } else  {
            Picasso.with(mContext)
                    .load(R.drawable.ic_folder).resize(400,400).centerInside()
                    .into(imageView, new CompleteToDismissProgressBar(holder.mLoadingProgressDialog));
        }


    }

    /**
     * Returns 0 while no list is held. With the restriction on, a list longer than
     * RESTRICTED_FILE_COUNT shows only that many rows, the first ones in list order; shorter lists
     * show in full.
     */
    @Override
    public int getItemCount() {

        if (mLibraryList != null) {
            if (mLibraryList.size() > AppConstant.RESTRICTED_FILE_COUNT && isItemsCountRestricted) {
                return AppConstant.RESTRICTED_FILE_COUNT;
            } else {
                return mLibraryList.size();
            }
        } else {
            return 0;
        }
    }

    @Override
    public void onClick(View view) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mCameraName;
        private ImageView mCameraThumbnail;
        private ImageView mFavorite;
        ConstraintLayout rowItem;
        ConstraintLayout selectedItem;
        ConstraintLayout dateLayout;
        ConstraintLayout constraintLayout;
        private ImageView mMore;
        private ProgressBar mLoadingProgressDialog;

        /**
         * Hides the favorite and more buttons and the date layout, none of which this adapter
         * fills in; the date layout is INVISIBLE rather than GONE, so it still takes up its space.
         */
        public ViewHolder(@NonNull View view) {
            super(view);
            mCameraName = view.findViewById(R.id.edit_txt_camera_name);
            mCameraThumbnail = view.findViewById(R.id.imgview_thumbnail);
            rowItem = view.findViewById(R.id.layout_fileinfo);
            mMore = view.findViewById(R.id.btn_camera_info);
            constraintLayout = view.findViewById(R.id.container);
            dateLayout = view.findViewById(R.id.layout_date_display);
            mFavorite = view.findViewById(R.id.btn_favorite_cameras);
            selectedItem = view.findViewById(R.id.cl_selection);
            mLoadingProgressDialog = view.findViewById(R.id.progress_load_data);
            mFavorite.setVisibility(View.GONE);
            dateLayout.setVisibility(View.INVISIBLE);
            mMore.setVisibility(View.GONE);
        }
    }

    // Builds thumbnails for local video files by grabbing a frame from the file.
    public class ThumbnailRequestHandler extends RequestHandler {

        public static final String SCHEME_VIDEO = ContentResolver.SCHEME_FILE;

        /**
         * Extracts a MINI_KIND frame from the file named by the request URI's string form;
         * ThumbnailUtils gives null when no frame can be extracted.
         */
        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(request.uri.toString(),
                    MediaStore.Video.Thumbnails.MINI_KIND);
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }

        /**
         * Accepting every request routes every load made through videoThumbnailLoader to this
         * handler.
         */
        @Override
        public boolean canHandleRequest(Request data) {
            return true;
        }
    }

    /**
     * Hides the row's progress bar once Picasso finishes a load; on error the bar is left as it
     * was.
     */
    private static class CompleteToDismissProgressBar implements Callback {
        ProgressBar mProgressBar;

        public CompleteToDismissProgressBar(ProgressBar pProgressBar) {
            this.mProgressBar = pProgressBar;
        }

        @Override
        public void onSuccess() {
            mProgressBar.setVisibility(View.GONE);

        }

        @Override
        public void onError() {

        }
    }

}
