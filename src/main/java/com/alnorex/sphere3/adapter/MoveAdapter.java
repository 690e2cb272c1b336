/*
 * BaseAdapter that shows a mixed list of local-drive, Google Drive and OneDrive models as
 * thumbnails with names, choosing the image source by model type and mime type. getView reuses
 * rows through the ViewHolder stored in each row's tag and loads images with Picasso. Local videos
 * are the exception: they go through a separate static Picasso whose ThumbnailRequestHandler
 * builds the thumbnail from the file. Tapping the image of a folder entry passes that entry to
 * DialogFolderCallback.showDialogFolderData, while taps on files do nothing.
 */
package com.alnorex.sphere3.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.DialogFolderCallback;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.ArrayList;

public class MoveAdapter extends BaseAdapter {

    public static final String TAG = MoveAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Entries are expected to be LocalDriveFileModel, GoogleDriveFileModel or OneDriveModel, the
     * three types that getView and its click listener check for.
     */
    private ArrayList<Object> mLocalFileList;
    private DialogFolderCallback mFolderCallback;
    private static Picasso videoThumbnailLoader;

    public MoveAdapter(Context mContext, ArrayList<Object> localFileList, DialogFolderCallback folderCallback) {
        this.mContext = mContext;
        this.mLocalFileList = localFileList;
        mFolderCallback = folderCallback;
        // This is a separate Picasso instance built on the application context, so it does not
        // hold the activity. Its handler claims every request, so only video paths are loaded
        // through it. It is built once and shared by every MoveAdapter, as its threads never end.
        if (videoThumbnailLoader == null) {
            videoThumbnailLoader = new Picasso.Builder(this.mContext.getApplicationContext()).addRequestHandler(new ThumbnailRequestHandler()).build();
        }
    }

    public static class ThumbnailRequestHandler extends RequestHandler
    {
        public static final String SCHEME_VIDEO = "file";

        @Override
        public boolean canHandleRequest(Request data)
        {
            return true;
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException
        {
            // Builds a MINI_KIND video thumbnail from the request URI string on Picasso's worker
            // thread and reports it as loaded from disk.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(request.uri.toString(), MediaStore.Video.Thumbnails.MINI_KIND);
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }

    /**
     * Returns 0 for a null list as well as an empty one, so no rows are shown before any data
     * arrives.
     */
    @Override
    public int getCount() {
        if (mLocalFileList != null && mLocalFileList.size() > 0)
            return mLocalFileList.size();
        else
            return 0;

    }

    /**
     * When both lists are present, the contents are copied into the existing list, which the
     * adapter shares with whoever passed it to the constructor. If either list is null, the
     * reference is swapped instead, so passing null leaves the adapter with a null list and
     * getCount returns 0.
     */
    public void refreshMoveAdapter(ArrayList<Object> localFileList) {
        if (mLocalFileList != null && localFileList != null) {
            mLocalFileList.clear();
            mLocalFileList.addAll(localFileList);
        } else {
            this.mLocalFileList = localFileList;
        }

        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        if (mLocalFileList != null && !mLocalFileList.isEmpty())
            return mLocalFileList.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes whenever its position does.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is given. The holder is stored as the
        // tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_moveadapter_thumbnail, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imgview_select_thumbnail);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_load_data);
            viewHolder.btnChecked = (Button) convertView.findViewById(R.id.btn_select_state);
            viewHolder.imageName = (TextView) convertView.findViewById(R.id.edit_txt_camera_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each branch sets the name and picks an image for one model type, and hides the progress
        // bar once the image request has been started.
        if (mLocalFileList.get(position) instanceof LocalDriveFileModel) {
            Log.d(TAG, "Else part --> " + mLocalFileList.get(position).toString());

            LocalDriveFileModel localDriveFileModel = (LocalDriveFileModel) mLocalFileList.get(position);

            viewHolder.imageName.setText(localDriveFileModel.getCameraName());

            // Check folder or File
            if (localDriveFileModel.getMimeType() == null && !localDriveFileModel.isFile()) {
                // Check for folder
                if (!localDriveFileModel.isFile()) {
                    // A local entry with no mime type that is not a file is shown as a folder icon
                    // scaled to 100 by 100.
                    Picasso.with(mContext).load(R.drawable.ic_folder)
                            .resize(100, 100)
                            .into(viewHolder.imageView);
                    viewHolder.progressBar.setVisibility(View.GONE);
                } else {
                    Log.d(TAG, "Else part --> " + localDriveFileModel.getCameraName());
                }
            } else {    // The File

                Log.d(TAG, "localDriveFileModel.mimeType() --> " + localDriveFileModel.getMimeType());
                // Local files are routed by their mime type string. Exactly "video" and exactly
                // "pdf" have their own cases, and anything else is treated as an image file.
                switch (localDriveFileModel.getMimeType()) {
                    case "video":
                        videoThumbnailLoader.load(localDriveFileModel.getFilePath())
                                .into(viewHolder.imageView);
                        break;

                    case "pdf":
                        viewHolder.imageView.setImageDrawable(mContext.getDrawable(R.drawable.ic_pdf));
                        break;

                    default:
                        Picasso.with(mContext).load("file://" + localDriveFileModel.getFilePath())
                                .resize(100, 100)
                                .into(viewHolder.imageView);
                        break;
                }
            }
            viewHolder.progressBar.setVisibility(View.GONE);

        } else if (mLocalFileList.get(position) instanceof GoogleDriveFileModel) {

            GoogleDriveFileModel googleDriveFileModel = (GoogleDriveFileModel) mLocalFileList.get(position);
            viewHolder.imageName.setText(googleDriveFileModel.getFileName());

            // Google Drive entries are matched by substrings of the mime type. Image or video
            // shows the remote thumbnail URL when there is one, pdf shows the pdf icon, and
            // anything else is shown as a folder.
            if (googleDriveFileModel.getMimeType().contains("image") ||
                    googleDriveFileModel.getMimeType().contains("video")) {
                if (googleDriveFileModel.getThumbnailUrl() != null) {
                    Picasso.with(mContext).load(googleDriveFileModel.getThumbnailUrl())
                            .into(viewHolder.imageView);
                    viewHolder.progressBar.setVisibility(View.GONE);
                } else {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

            } else {
                if (googleDriveFileModel.getMimeType().contains("pdf")) {
                    viewHolder.imageView.setImageDrawable(mContext.getDrawable(R.drawable.ic_pdf));
                    viewHolder.progressBar.setVisibility(View.GONE);
                } else {
                    // folder type
                    Picasso.with(mContext).load(R.drawable.ic_folder)
                            .resize(100, 100)
                            .centerInside()
                            .into(viewHolder.imageView);
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            }

        } else if (mLocalFileList.get(position) instanceof OneDriveModel) {

            OneDriveModel oneDriveModel = (OneDriveModel) mLocalFileList.get(position);
            viewHolder.imageName.setText(oneDriveModel.getName());
            // A OneDrive entry with no mime type or no thumbnail is shown as a folder. Otherwise,
            // images and videos load the thumbnail resized to the model's own width and height,
            // and pdfs show the pdf icon.
            if (oneDriveModel.getMimeType() == null || oneDriveModel.getmThumbnail() == null) {
                Picasso.with(mContext).load(R.drawable.ic_folder)
                        .resize(100, 100)
                        .centerInside()
                        .into(viewHolder.imageView);
                viewHolder.progressBar.setVisibility(View.GONE);

            } else {
                if (oneDriveModel.getMimeType().contains("image") ||
                        oneDriveModel.getMimeType().contains("video")) {
                    Picasso.with(mContext).load(oneDriveModel.getmThumbnail())
                            .resize(oneDriveModel.getImageWidth(), oneDriveModel.getImageHeight())
                            .into(viewHolder.imageView);
                    viewHolder.progressBar.setVisibility(View.GONE);

                } else if (oneDriveModel.getMimeType().contains("pdf")) {
                    viewHolder.imageView.setImageDrawable(mContext.getDrawable(R.drawable.ic_pdf));
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            }
        }

        // The listener is set again on every getView call, so a recycled row opens the item at its
        // current position and not the one it was first created for.
        viewHolder.imageView.setOnClickListener((View view) -> {
            if (mLocalFileList != null && mLocalFileList.size() > 0) {
                // Only folders open: a local or OneDrive entry that is not a file, or a Google
                // Drive entry whose mime type contains "folder".
                if (mLocalFileList.get(position) instanceof LocalDriveFileModel) {
                    LocalDriveFileModel localDriveFileModel = (LocalDriveFileModel) mLocalFileList.get(position);

                    if (!localDriveFileModel.isFile())
                        showAllView(localDriveFileModel.getCameraName(), localDriveFileModel);

                } else if (mLocalFileList.get(position) instanceof GoogleDriveFileModel) {
                    GoogleDriveFileModel googleDriveFileModel = (GoogleDriveFileModel) mLocalFileList.get(position);
                    if (googleDriveFileModel.getMimeType().contains("folder"))
                        showAllView(googleDriveFileModel.getFileName(), googleDriveFileModel);

                } else if (mLocalFileList.get(position) instanceof OneDriveModel) {

                    OneDriveModel oneDriveModel = (OneDriveModel) mLocalFileList.get(position);
                    if (!oneDriveModel.isFile())
                        showAllView(oneDriveModel.getName(), oneDriveModel);
                }
            }
        });

        return convertView;
    }

    private void showAllView(String cameraName, Object object) {
        // Passes the name and the model itself to the dialog callback with no list; the other two
        // arguments are fixed by this adapter.
        mFolderCallback.showDialogFolderData(cameraName, null, 3, 1, object);
    }

    /**
     * Views of one row, found once per inflated row and kept in its tag.
     */
    private class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
        Button btnChecked;
        TextView imageName;
    }

}
