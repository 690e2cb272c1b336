/*
 * Creates a folder named DCIM under the root of the signed-in OneDrive drive and reports the
 * outcome to the camera list view. createAverFolderInOneDrive takes the shared client from
 * CoreApplication and sends an asynchronous create request. An anonymous callback then passes the
 * new item's id to the view, or null when creation fails.
 */
package com.alnorex.sphere3.presenter;

import android.content.Context;
import android.util.Log;

import com.alnorex.sphere3.callback.OneDriveCallback;
import com.alnorex.sphere3.camera.model.DiscoveredCamera;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.mvx.CameraListPageMVX;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;

import java.util.ArrayList;

public class CameraListPresenter implements CameraListPageMVX.Presenter {
    private static final String TAG = "CameraListPresenter";
    private Context mContext;
    private CameraListPageMVX.View mCameraFragmentView;
    private ArrayList<DiscoveredCamera> mDiscoveredCameraOverUpnp;

    public CameraListPresenter(Context context, CameraListPageMVX.View cameraFragmentView) {
        mContext = context;
        mCameraFragmentView = cameraFragmentView;
    }

    @Override
    public void createAverFolderInOneDrive() {
        IOneDriveClient oneDriveClient = CoreApplication.getsInstance().getOneDriveClient();

        // The view can tell success from failure only by the id. On failure it gets null, after
        // the base callback has handled the error.
        OneDriveCallback<Item> callback = new OneDriveCallback<Item>(mContext) {
            @Override
            public void success(final Item result) {
                Log.d(TAG, "Folder created");
                mCameraFragmentView.folderCreatedForOneDrive(result.id);
            }

            @Override
            public void failure(final ClientException error) {
                super.failure(error);
                Log.d(TAG, "Folder creation failure: ");
                mCameraFragmentView.folderCreatedForOneDrive(null);
            }
        };

        Item folder = new Item();
        folder.name = "DCIM"; // the name of the new folder
        // Setting the folder facet makes the request create a folder rather than a file.
        folder.folder = new Folder();

        oneDriveClient.getDrive().getItems("root").getChildren().buildRequest().create(folder, callback);
    }
}
