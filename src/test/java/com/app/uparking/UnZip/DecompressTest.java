/*
 * Tests Decompress under Robolectric: each test builds a temporary zip that holds a db/ folder
 * entry and one file entry, unzips it with a callback that records every outcome in results, then
 * checks what was written and what was recorded. One zip must land under the application's data
 * folder in files/. The other holds an entry named ../evil.txt, which must not be written outside
 * that folder and must end in exactly one Failed call.
 */
package com.app.uparking.UnZip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline database download (job 59) unzips into the app's files folder, refusing paths that leave it. */
@RunWith(RobolectricTestRunner.class)
public class DecompressTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Outcomes in call order; the asserts compare it with a one-element list, so a second callback
     * of any kind fails the test.
     */
    private final List<String> results = new ArrayList<>();
    private final Decompress.unzipSuccess callback = new Decompress.unzipSuccess() {
        @Override
        public void Success() {
            results.add("ok");
        }

        @Override
        public void Failed() {
            results.add("failed");
        }
    };

    private File zip(String name, String content) throws Exception {
        File file = File.createTempFile("mobiledb", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // The folder entry db/ comes before the file, so the unzip meets a directory entry
            // before any file entry.
            out.putNextEntry(new ZipEntry("db/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry(name));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return file;
    }

    @Test
    public void unzipsIntoFilesFolder() throws Exception {
        new Decompress(context, zip("db/gov.json", "{\"v\":1}"), callback).unzip();
        // The first test expects output in dataDir/files, so db/gov.json lands at
        // dataDir/files/db/gov.json.
        File out = new File(context.getApplicationInfo().dataDir, "files/db/gov.json");
        assertEquals("{\"v\":1}", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        assertEquals(List.of("ok"), results);
    }

    @Test
    public void entryLeavingTheFolderStopsTheUnzip() throws Exception {
        new Decompress(context, zip("../evil.txt", "x"), callback).unzip();
        // Resolved against dataDir/files, ../evil.txt would be dataDir/evil.txt, the very file
        // whose absence is checked.
        assertFalse(new File(context.getApplicationInfo().dataDir, "evil.txt").exists());
        assertEquals(List.of("failed"), results);
    }
}
