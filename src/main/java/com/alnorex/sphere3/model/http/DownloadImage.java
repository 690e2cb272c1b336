/*
 * Downloads the file at mUrl into a local folder as an .mp4 and shows its progress in a status-bar
 * notification. The request carries a bearer token taken from GsuiteLogin. onPreExecute must run
 * first, because it creates the notification manager and builder that onProgressUpdate and
 * onPostExecute reuse. Every update is posted under the id position, so it replaces the same
 * notification. doInBackground returns the saved path, or null on any exception, and onPostExecute
 * picks the final text from that result.
 */
package com.alnorex.sphere3.model.http;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadImage extends AsyncTask<String, String, String> {

    private String mUrl;
    private Context mContext;
    private String fileName;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Used as the notification id, so tasks started with different positions show separate
     * notifications, while a task with the same position overwrites the earlier one.
     */
    private int position;

    public DownloadImage(String fileName, Context context, int pos, String url) {
        this.fileName = fileName;
        this.mContext = context;
        position = pos;
        mUrl = url;
    }

    @Override
    protected String doInBackground(String... f_url) {
        int count;
        try {
            URL url = new URL(mUrl);
            URLConnection conection = url.openConnection();
            String token = GsuiteLogin.getGoogleAccessToken();
            conection.setRequestProperty("Authorization", "Bearer " + token);
            conection.connect();

            // this will be useful so that you can show a tipical 0-100%
            // progress bar
            int lenghtOfFile = conection.getContentLength();
            Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

            // download the file
            InputStream input = new BufferedInputStream(conection.getInputStream());


            // Target folder under external storage; mkdirs creates any missing parent folders the
            // first time it is used.
            File file = new File(Environment.getExternalStorageDirectory() + "/Aver/googledrive");
            if (!file.exists()) {
                file.mkdirs();
                file.setWritable(true);
            }
            // The saved name is always fileName plus .mp4, whatever the server sends, and an
            // existing file with that name is overwritten.
            OutputStream output = new FileOutputStream(file.getPath() + "/" + fileName + ".mp4");
            byte data[] = new byte[1024];
            long total = 0;
            while ((count = input.read(data)) != -1) {
                // The percentage is computed in long arithmetic before the cast, e.g. 512000 of
                // 1024000 bytes gives 51200000 / 1024000 = 50.
                total += count;
                // publishing the progress....
                publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                output.write(data, 0, count);
            }
            // flushing output
            output.flush();
            // closing streams
            output.close();
            input.close();
            return file.getPath() + "/" + fileName + ".mp4";
        } catch (Exception e) {
            Log.e("ANDRO_ASYNC", "Download failed", e);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle(fileName)
                .setContentText("Download in progress")
                .setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setProgress(100, 0, false);
        mNotifyManager.notify(position, mBuilder.build());
    }

    /**
     * Updating progress bar
     */
    @Override
    protected void onProgressUpdate(String... values) {
        // setting progress percentage
        Log.d("ANDRO_ASYNC", values[0]);
        // The percentage arrives as text from publishProgress and is parsed back to an int for the
        // determinate 0-100 bar.
        mBuilder.setProgress(100, Integer.parseInt(values[0]), false);
        mNotifyManager.notify(position, mBuilder.build());
    }

    @Override
    protected void onPostExecute(String file_url) {
        // doInBackground returns the saved path on success and null when the download failed.
        super.onPostExecute(file_url);
        if (file_url == null) {
            mBuilder.setContentText("Download failed")
                    .setProgress(0, 0, false);
            mNotifyManager.notify(position, mBuilder.build());
            return;
        }
        // The toast and the completion text appear only when a path came back from doInBackground.
        Toast.makeText(mContext, R.string.download_complete, Toast.LENGTH_SHORT).show();
        mBuilder.setContentText(mContext.getString(R.string.download_complete))
                // Removes the progress bar
                .setProgress(0, 0, false);
        mNotifyManager.notify(position, mBuilder.build());
    }
}
