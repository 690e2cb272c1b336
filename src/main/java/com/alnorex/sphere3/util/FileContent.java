/*
 * Reads file contents and names through Android content providers and resolves content or document
 * URIs to filesystem paths. The byte readers open a read-only descriptor from a
 * ContentProviderClient, take its stat size, and copy the stream after an optional offset into
 * memory. getValidFileName derives a name with an extension from a URI. getPath maps storage,
 * download and media document URIs onto a query of the _data column.
 */
package com.alnorex.sphere3.util;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

public final class FileContent {

    /**
     * Characters not allowed in file names.
     * To be used by the getValidFileName() function below.
     */
    private static final String ANSI_INVALID_CHARACTERS = "\\/:*?\"<>|";

    /**
     * Prevents instantiation.
     */
    private FileContent() {
    }

    /**
     * Opens the descriptor only to learn the full size, closes it, then reads from offset 0
     * through the overload, which opens its own descriptor.
     */
    public static byte[] getFileBytes(ContentProviderClient providerClient, Uri uri) throws IOException, RemoteException {
        ParcelFileDescriptor parcelFileDescriptor = providerClient.openFile(uri, "r");

        if (parcelFileDescriptor == null) {
            throw new RuntimeException("Unable to get the file ParcelFileDescriptor");
        }
        try {
            return getFileBytes(providerClient, uri, 0, (int) parcelFileDescriptor.getStatSize());
        } finally {
            parcelFileDescriptor.close();
        }
    }


    static byte[] getFileBytes(ContentProviderClient providerClient, Uri uri, int offset, int size) throws IOException, RemoteException {

        ParcelFileDescriptor parcelFileDescriptor = providerClient.openFile(uri, "r");
        if (parcelFileDescriptor == null) {
            throw new RuntimeException("Unable to get the file ParcelFileDescriptor");
        }

        // The auto-close stream closes the descriptor along with itself, so the finally block
        // releases both.
        FileInputStream input = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream(size);
            copyStreamContents(offset, size, input, output);
            return output.toByteArray();
        } finally {
            input.close();
        }
    }

    /**
     * Returns the size the provider reports; the descriptor is closed whatever happens, and a
     * failure to close is ignored.
     */
    static int getFileSize(ContentProviderClient providerClient, Uri uri)
            throws FileNotFoundException, RemoteException {
        ParcelFileDescriptor parcelFileDescriptor = providerClient.openFile(uri, "r");

        if (parcelFileDescriptor == null) {
            throw new RuntimeException("Unable to get the file ParcelFileDescriptor");
        }
        try {
            return (int) parcelFileDescriptor.getStatSize();
        } finally {
            try {
                parcelFileDescriptor.close();
            } catch (IOException ignored) {
            }
        }

    }

    /**
     * Builds a name from the URI's last path segment; when it has no dot, an extension is looked
     * up from the resolver's MIME type, so a segment "photo" of type image/jpeg becomes
     * "photo.jpg".
     */
    public static String getValidFileName(ContentResolver resolver, Uri uri) {
        String name = removeInvalidCharacters(uri.getLastPathSegment());
        if (name.indexOf('.') == -1) {
            String ext = resolver.getType(uri);
            name += "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(ext);
        }
        return name;
    }

    private static String removeInvalidCharacters(String fileName) {
        // Decodes first so percent-escaped characters are caught, replaces each of the nine listed
        // characters with an underscore, and encodes again; "a:b" becomes "a_b".
        String result = Uri.decode(fileName);
        for (int i = 0; i < ANSI_INVALID_CHARACTERS.length(); i++) {
            result = result.replace(ANSI_INVALID_CHARACTERS.charAt(i), '_');
        }
        return Uri.encode(result);
    }

    private static int copyStreamContents(long offset, int size, InputStream input, OutputStream output)
            throws IOException {

        // The buffer is at least one byte because reading into a zero-length array returns 0
        // instead of -1, which would loop forever when the size is 0.
        byte[] buffer = new byte[Math.max(size, 1)];
        int count = 0;
        int readCount;
        long totalSkipCount;

        // A short skip is treated as an error, so reading never starts from the wrong position.
        totalSkipCount = input.skip(offset);
        if (totalSkipCount != offset) {
            throw new RuntimeException(String.format("Unable to skip in the input stream actual %d, expected %d", totalSkipCount, offset));
        }

        // Copies until end of stream; size only sets the buffer length, and the returned count is
        // the number of bytes copied.
        while (-1 != (readCount = input.read(buffer))) {
            output.write(buffer, 0, readCount);
            count += readCount;
        }

        return count;
    }

  public static String getPath(Context context, Uri uri) throws URISyntaxException {
        // Document URIs exist only from API 19, so the document branch is skipped on older
        // releases.
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
        String selection = null;
        String[] selectionArgs = null;
        // Uri is different in versions after KITKAT (Android 4.4), we need to
        // deal with different Uris.
        if (needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // A document id such as "primary:DCIM/a.jpg" yields the external storage root plus
                // "/DCIM/a.jpg".
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // The download id is appended to the public downloads URI so the generic content
                // query below can read its path.
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                // An id such as "image:42" selects the MediaStore images table with a selection on
                // _id = 42; an unlisted type keeps the document URI with that selection.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        // Content URIs are resolved by reading the _data column of the first row; a failed query,
        // a missing column or no rows all end in null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {"_data"};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // File URIs already carry the path.
            return uri.getPath();
        }
        return null;
    }

    /**
     * These three checks compare the URI authority with the fixed provider names for external
     * storage, downloads and media documents.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
