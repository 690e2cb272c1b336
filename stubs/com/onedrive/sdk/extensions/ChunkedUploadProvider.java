// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. Sends a stream to the drive in chunks.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.options.Option;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ChunkedUploadProvider<T> {

    private final LocalDrive mDrive;
    private final String mTargetId;
    private final InputStream mStream;
    private final int mStreamSize;
    private final Class<T> mType;

    ChunkedUploadProvider(LocalDrive drive, String targetId, InputStream stream, int streamSize, Class<T> type) {
        mDrive = drive;
        mTargetId = targetId;
        mStream = stream;
        mStreamSize = streamSize;
        mType = type;
    }

    /**
     * Uploads on the calling thread and closes the stream; the callback hears each chunk and the
     * result on the main thread.
     *
     * @param chunkSize  bytes per chunk
     * @param maxRetries tries per chunk; a local write is not retried
     */
    public void upload(List<Option> options, IProgressCallback<T> callback, int chunkSize, int maxRetries)
            throws IOException {
        mDrive.upload(mTargetId, mStream, mStreamSize, mType, options, callback, chunkSize);
    }
}
