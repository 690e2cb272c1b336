/*
 * Opens a document model in a viewer chosen by its runtime type. A local file goes to an external
 * PDF app through a FileProvider URI. A Google Drive model's URL is loaded into a WebView. A
 * OneDrive model opens in WebViewPdfActivity behind the viewer prefix. Any other object, including
 * null, matches no branch and nothing happens.
 */
package com.alnorex.sphere3.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.activity.WebViewPdfActivity;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;

import java.io.File;

public class PdfViewUtil {

    public static final String TAG = "PdfViewUtil";

    /**
     * The prefix ends in "url=", so the document address is appended directly as that parameter's
     * value.
     */
    public static final String GOOGLE_URL = "http://docs.google.com/gview?embedded=true&url=";


    public static void loadPdfView(Context context, Object fileModel) {

        if (fileModel instanceof LocalDriveFileModel) {
            LocalDriveFileModel localDriveFileModel = (LocalDriveFileModel) fileModel;

            File file = new File(localDriveFileModel.getFilePath());
            if (file.exists()) {

                // The authority is the package name plus ".provider" and must match a provider
                // declared by the app. Otherwise getUriForFile throws instead of returning a URI.
                Uri path = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                // These grants let the receiving app open the content URI without any storage
                // permission of its own.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // If no installed app handles "application/pdf", startActivity throws
                // ActivityNotFoundException.
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.the_file_does_not_exist, Toast.LENGTH_SHORT).show();
            }

        } else if (fileModel instanceof GoogleDriveFileModel) {

            GoogleDriveFileModel driveFileModel = (GoogleDriveFileModel) fileModel;

            Log.i(TAG, "G Drive url : " + driveFileModel.getVideoUrl());
            final WebView browser = new WebView(context);
          browser.loadUrl(driveFileModel.getVideoUrl());

        } else if (fileModel instanceof OneDriveModel) {
            OneDriveModel oneDriveModel = (OneDriveModel) fileModel;
            Intent intent = new Intent(context, WebViewPdfActivity.class);

            // The OneDrive content URI becomes the value of the viewer's url parameter and is
            // passed to WebViewPdfActivity under the extra key it reads.
            intent.putExtra(WebViewPdfActivity.EXTRA_URL, GOOGLE_URL + oneDriveModel.getContentUri());
            context.startActivity(intent);

        }
    }

}
