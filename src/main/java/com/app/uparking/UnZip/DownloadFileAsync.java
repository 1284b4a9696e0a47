/*
 * Downloads the URL passed to execute into the file at downloadLocation on a background thread,
 * then hands that file to the PostDownload callback on the main thread. Success is signalled only
 * by the file field. doInBackground clears it on any exception, and onPostExecute then casts the
 * context to MainActivity to show an error snackbar and hide its progress dialog. Progress
 * percentages are published, but onProgressUpdate ignores them.
 */
package com.app.uparking.UnZip;

import android.content.Context;
import android.os.AsyncTask;

import com.app.uparking.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileAsync extends AsyncTask<String, String, String> {

    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    private static final String TAG = "DOWNLOADFILE";
    private Context context;
    private PostDownload callback;

    private File file;
    private String downloadLocation;
    private FileDescriptor fd;



    public interface PostDownload{
        void downloadDone(File file);
    }

    public DownloadFileAsync(String downloadLocation , Context context, PostDownload callback){
        this.context = context;
        this.callback = callback;
        this.downloadLocation = downloadLocation;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... aurl) {
        int count;
        try {
            // Only the first argument to execute is used.
            URL url = new URL(aurl[0]);
            URLConnection conexion = url.openConnection();
            conexion.setConnectTimeout(20000);
            conexion.setReadTimeout(20000);
            conexion.connect();
            final int lenghtOfFile = conexion.getContentLength();
            String title = "Length of the file: " + lenghtOfFile;
            InputStream input = new BufferedInputStream(url.openStream());
            file = new File(downloadLocation);
            FileOutputStream fos = new FileOutputStream(file);
            String message = "file saved at " + file.getAbsolutePath();
            fd = fos.getFD();
            byte data[] = new byte[1024];
            long total = 0;


            while ((count = input.read(data)) != -1) {
                total += count;
                // Percentage of bytes received so far; for example, 512 of 2048 gives 25. A
                // content length of 0 makes this divide by zero, which lands in the catch and
                // counts as a failure.
                publishProgress("" + (int) (total * 100 / lenghtOfFile));
                fos.write(data, 0, count);
            }


            fos.flush();
            fos.close();
            input.close();


        } catch (Exception e) {
            // onPostExecute reports the failure on the main thread.
            file = null;
            e.printStackTrace();
        }
        // The return value is always null; onPostExecute decides by the file field instead.
        return null;
    }

    @Override
    protected void onProgressUpdate(String... message) {


    }



    @Override
    protected void onPostExecute(String result) {

        if (file == null) {
            ((MainActivity)context).mSnackbarMessage("地圖資料讀取失敗，連線異常! ");
            ((MainActivity)context).hideProgressDialog();
        } else if ( callback != null)
            callback.downloadDone(file);

    }


}
