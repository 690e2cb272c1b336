// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. An open upload session to one item.
package com.onedrive.sdk.extensions;

import java.io.InputStream;

public class UploadSession {

    private final LocalDrive mDrive;
    private final String mTargetId;

    UploadSession(LocalDrive drive, String targetId) {
        mDrive = drive;
        mTargetId = targetId;
    }

    public <T> ChunkedUploadProvider<T> createUploadProvider(IOneDriveClient client, InputStream stream,
                                                             int streamSize, Class<T> type) {
        // The stub ignores client and writes into the local drive, unlike the SDK, which sends the
        // chunks to the service.
        return new ChunkedUploadProvider<>(mDrive, mTargetId, stream, streamSize, type);
    }
}
