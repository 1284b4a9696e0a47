/*
 * Uploads local files in the background, one multipart POST per path, to UploadFile.php, with the
 * token and booking id in the query string. doInBackground loops over the list and sets the shared
 * failed flag whenever an upload throws. onPostExecute then turns that flag into the single
 * broadcast.
 */
package com.app.uparking;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Sends each path in files as its own multipart POST. The result is reported only by the
 * "PostFileComplete" broadcast, in its "result" extra.
 */
public class AsyncTaskForPostFile extends AsyncTask<String, Void, Void> {
    /**
     * The full boundary is boundary + boundarySuffix, and the header and both body delimiters must
     * use the same pair.
     */
    private final String boundary = "---------------------------";
    private final String boundarySuffix = "7dd19a1a5a0d2c";
    private final String end = "\r\n";
    private final String twoHyphens = "--";
    private final String post_url = UparkingConst.DOMAIN + "main_api/UploadFile.php";
    private final String input_name = "myfile";
    private List<String> files;
    private Context mContext;
    private String TAG = AsyncTaskForPostFile.class.getSimpleName();
    /**
     * Written on the background thread and read in onPostExecute after the loop. It is never
     * reset, so one failed file makes the whole run report failure.
     */
    private boolean failed;

    public AsyncTaskForPostFile(Context Context, List<String> images) {
        mContext = Context;
        files = images;
    }

    @Override
    protected Void doInBackground(String... strings) {
        // Element 0 of the parameters is not read, so callers must pass at least four values;
        // fewer throw here before any file is sent.
        String mMember_ID = strings[1], mToken = strings[2];
        String mBooking_ID = strings[3];
        for (int i = 0; i < files.size(); i++) {
            String format = files.get(i);
            File file = new File(files.get(i));
            HttpURLConnection httpUrlConnection = null;
            FileInputStream fileInputStream = null;
            DataOutputStream request = null;
            // A path that does not exist is skipped without setting failed, so it does not change
            // the result.
            if(file.exists()) try {
                URL url = new URL(post_url + "?activity=UPLOAD%20PICTURE&token=" + mToken + "&fl_type=6&fl_type_id=" + mBooking_ID);
                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setUseCaches(false);
                // Chunk length 0 selects the default chunk size, so the body streams without a
                // precomputed Content-Length.
                httpUrlConnection.setChunkedStreamingMode(0);
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                httpUrlConnection.setRequestProperty("Charset", "UTF-8");
                httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary + boundarySuffix);

                fileInputStream = new FileInputStream(format);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                request = new DataOutputStream(httpUrlConnection.getOutputStream());

                // Body layout: opening delimiter line, part header, blank line, raw file bytes,
                // CRLF, then the closing delimiter ending in "--".
                request.writeBytes(twoHyphens + boundary + boundarySuffix + end);
                // The server receives the file under the form field "uploaded_file", with the
                // file's base name as its filename.
                request.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\"; filename=\"" + file.getName() + "\"" + end);
                request.writeBytes(end);

                // The file is copied in chunks of 100 KB (102400 bytes); the last chunk writes
                // only the bytes actually read.
                int size = 1024 * 100;
                byte[] buffer = new byte[size];

                int length = -1;
                while ((length = bufferedInputStream.read(buffer)) != -1) {
                    request.write(buffer, 0, length);
                }
                request.writeBytes(end);

                bufferedInputStream.close();
                fileInputStream.close();

                request.write((twoHyphens + boundary + boundarySuffix + twoHyphens + end).getBytes());
                request.flush();

                // Reading the response is what completes the exchange; for an HTTP error status
                // HttpURLConnection throws an IOException here, which the catch records as a
                // failure.
                InputStream inputStream = httpUrlConnection.getInputStream();

                inputStream.close();
                request.close();
            } catch (Exception e) {
                failed = true;
                if (UparkingConst.DEBUG(mContext)) e.getMessage();
            } finally {
                // The streams are closed again here so they are released even when an exception
                // skipped the closes in the try; a second close has no effect.
                try { if (fileInputStream != null) fileInputStream.close(); } catch (Exception ignored) { }
                try { if (request != null) request.close(); } catch (Exception ignored) { }
                // Each file gets its own connection, which is dropped after its upload.
                if (httpUrlConnection != null) httpUrlConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Sent once after the loop; "result" is "0" when a file failed to go up, else "1".
        Intent intent = new Intent("PostFileComplete");
        intent.putExtra("result", failed ? "0" : "1");
        mContext.sendBroadcast(intent);
        super.onPostExecute(aVoid);
    }
}
