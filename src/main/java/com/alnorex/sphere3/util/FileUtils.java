/*
 * Collects file helpers for resolving a content URI to a path, classifying names and MIME types,
 * and reading a file into memory. It also splits paths, creates the app's screenshot and log
 * folders, and rasterises a drawable. Folder locations come from AppPath, and createFileDirForLogs
 * supplies the directory CrashLogCatcher writes into. MIME guesses from names use URLConnection's
 * built-in extension table.
 */
package com.alnorex.sphere3.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.alnorex.sphere3.constant.AppPath;
import com.onedrive.sdk.extensions.Item;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

import org.apache.commons.io.FilenameUtils;

public class FileUtils {

    /**
     * A null cursor falls back to the URI's own path; otherwise the DATA column of the first row
     * is returned.
     */
    public static String getActualPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    /**
     * Collapses a guessed MIME type into "image", "video" or "pdf"; "clip.mp4" gives "video",
     * while an unknown extension or a null name gives null.
     */
    public static String checkFileMimeType(String fileName) {
        String fileType = null;
        if (fileName != null) {
            String mimeType = URLConnection.guessContentTypeFromName(fileName);
            if (mimeType != null) {
                if (mimeType.startsWith("image")) {
                    fileType = "image";
                } else if (mimeType.startsWith("video")) {
                    fileType = "video";
                } else if (mimeType.endsWith("pdf")) {
                    fileType = "pdf";
                }
            }
        }
        return fileType;
    }

    public static String getFileMimeType(String fileName) {
        return URLConnection.guessContentTypeFromName(fileName);
    }

    /**
     * Accepts exactly five MIME types from a OneDrive item's file facet, compared without regard
     * to case.
     */
    public static boolean isMimeTypeSupported(Item resultItem) {
        boolean isSupported = false;
        String mimeType = resultItem.file.mimeType;
        if (mimeType != null && ((mimeType.equalsIgnoreCase("image/jpeg"))
                || (mimeType.equalsIgnoreCase("image/png"))
                || (mimeType.equalsIgnoreCase("video/mp4"))
                || (mimeType.equalsIgnoreCase("video/3gp"))
                || (mimeType.equalsIgnoreCase("application/pdf")))) {
            return true;
        }
        return isSupported;
    }



    public static byte[] readBytesFromFile(String filePath) {

        FileInputStream fileInputStream = null;
        byte[] bytesArray = null;

        try {
            File file = new File(filePath);
            // The array is sized to the file length and filled by a single read call.
            bytesArray = new byte[(int) file.length()];
            //read file into bytes[]
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(bytesArray);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytesArray;

    }

    /**
     * Takes the last part after splitting on "/"; split drops trailing empty parts, so "a/b/"
     * gives "b".
     */
    public static String getFilenameFromPath(String filePath) {
        return filePath.split("/")[filePath.split("/").length - 1];
    }

    public static File getFilePathFromUri(String uri) {
        return new File(uri);
    }

    /**
     * Unlike getFilenameFromPath, "a/b/" gives an empty string here; a path with no slash comes
     * back whole because lastIndexOf returns -1 and -1+1 is 0.
     */
    public static String getFileName(String filePath) {
        String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
        return fileName;
    }

    /**
     * Media type 1 maps to the image folder and 2 to the video folder; any other value returns
     * null and creates nothing.
     */
    public static File createFilePathForScreenShots(int mediaType) {
        File path = null;
        switch (mediaType) {
            case 1: // image
                path = AppPath.defaultImageFolder();
                break;
            case 2: // video
                path = AppPath.defaultVideoFolder();
                break;
        }
        if (path != null) {
            if (!path.exists()) {
                path.mkdirs();
            }
        }
        return path;
    }

    public static File createFileDirForLogs(){
        File fileDir = AppPath.defaultLogRootFolder();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    public static Bitmap getBitmap(Drawable drawable) {
        // The bitmap is sized from the drawable's minimum width and height, and the drawable is
        // stretched to fill it.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getMinimumWidth(), drawable.getMinimumHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean isFile(String path) {
        File f = new File(path);
        return f.isFile();
    }

    public static boolean isMimeTypeFile(String mimeType) {
        // These are substring tests, so "image/png" and "application/pdf" both count, as would any
        // type that merely contains these words.
        if (mimeType.contains("image") || mimeType.contains("video") || mimeType.contains("pdf")) {
            return true;
        } else {
            return false;
        }
    }

    public static String getFileNameWithoutExtn(String fileName) {
        return FilenameUtils.removeExtension(fileName);
    }

    public static String getFileExtn(String fileName) {
        return FilenameUtils.getExtension(fileName);
    }
}
