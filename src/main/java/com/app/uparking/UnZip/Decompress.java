/*
 * Extracts each entry of a zip archive into the files folder under the app's data directory and
 * reports the outcome through the unzipSuccess callback given to the constructor. unzip() runs on
 * the caller's thread. It opens the archive from _zipFileStream, or from _zipFile when that is
 * null, and checks each entry's canonical path with ensureZipPathSafety before writing anything
 * for it. Directory entries become folders and file entries are copied. The first entry that
 * resolves outside the folder stops extraction with Failed, any exception also yields Failed, and
 * Success follows the last entry.
 */
package com.app.uparking.UnZip;

import android.content.Context;

import com.app.uparking.API.Activity_logApi;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {

    private static final String TAG = "UNZIPUTIL";

    private File _zipFile;
    /**
     * Optional source stream; when it is null, unzip opens _zipFile instead.
     */
    private InputStream _zipFileStream;
    private unzipSuccess callback;
    private Context context;


    /**
     * Success is called once every entry has been handled; Failed is called when an entry's path
     * is rejected or extraction throws.
     */
    public interface unzipSuccess{
        void Success();
        void Failed();
    }

    public Decompress(Context context , File zipFile,final  unzipSuccess unzipSuccess) {

        _zipFile = zipFile;
        this.context = context;
        this.callback = unzipSuccess;
        _dirChecker("");

    }

    private void _dirChecker(String dir) {
        File f = new File(dir);
        String a = "creating dir " + dir;
        if (dir.length() >= 0 && !f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Canonical paths resolve '..' segments and symlinks. For example, an entry named '../x' under
     * a destination of /data/app/files resolves to /data/app/x, fails the prefix test and raises
     * an exception, which unzip turns into Failed.
     */
    private void ensureZipPathSafety(File outputFile, String destinationDirPath) throws Exception {
        String destDirCanonicalPath = (new File(destinationDirPath)).getCanonicalPath();
        String outputFilCanonicalPath = outputFile.getCanonicalPath();
        String dataDir = outputFile.getCanonicalPath();

        // The separator keeps sibling directories sharing the same prefix from passing the check
        if (!outputFilCanonicalPath.startsWith(destDirCanonicalPath + File.separator)) {

            new Activity_logApi(context ,"路邊停車 DB" , "Found Zip Path Traversal Vulnerability with %s",dataDir);
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", dataDir));
        }
    }


    public void unzip() {
        InputStream fin = null;
        ZipInputStream zin = null;
        FileOutputStream fout = null;
        try {
            fin = _zipFileStream;
            if (null == fin) {
                fin = new FileInputStream(_zipFile);
            }
            // Destination folder for every entry; entry names are resolved relative to it.
            String _location = new File(context.getApplicationInfo().dataDir, "/files").getAbsolutePath();
            zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                final File outputFile = new File(_location, ze.getName());
                try {
                    ensureZipPathSafety(outputFile, _location);
                } catch (Exception e) {
                    e.printStackTrace();
                    new Activity_logApi(context, "路邊停車 DB", "路徑判斷安全失敗 : ", e.getMessage());
                    if (callback != null)
                        callback.Failed();
                    return;
                }
                if (ze.isDirectory()) {
                    _dirChecker(_location +  "/" + ze.getName());
                } else {
                    // Each file entry gets its own stream, which is closed after the copy; if a
                    // read fails partway through an entry, the finally block closes it.
                    fout = new FileOutputStream(new File(_location, ze.getName()));
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int count;
                    // reading and writing
                    while ((count = zin.read(buffer)) != -1) {
                        baos.write(buffer, 0, count);
                        byte[] bytes = baos.toByteArray();
                        fout.write(bytes);
                        baos.reset();
                    }

                    fout.close();
                    zin.closeEntry();
                }

            }

            if (callback != null)
                callback.Success();
            zin.close();
        } catch (Exception e) {

            if (callback != null)
                callback.Failed();
            new Activity_logApi(context ,"路邊停車 DB" , "Unzip Error" , e.getMessage());
        } finally {
            closeQuietly(fout);
            // Closing the ZipInputStream also closes the stream it wraps, so fin is closed
            // directly only when the wrapper was never created.
            closeQuietly(zin != null ? zin : fin);
        }

    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }


}
