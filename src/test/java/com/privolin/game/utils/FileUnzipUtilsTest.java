/*
 * Tests FileUnzipUtils.unzipFile, which extracts off the calling thread and reports through its
 * native unzipResult; the shadow below stores that report in a static so a test can poll for it.
 * One test unzips a crafted archive into a folder and checks what was written, kept or refused.
 * The other checks that a missing archive reports false.
 */
package com.privolin.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileUnzipUtilsTest.ShadowFileUnzipUtils.class)
public class FileUnzipUtilsTest {

    /** What reached the engine through the native unzipResult. */
    @Implements(FileUnzipUtils.class)
    public static class ShadowFileUnzipUtils {
        /**
         * Null until a report arrives; setUp clears it before each test because a static keeps its
         * value from the test before.
         */
        static Boolean result;

        @Implementation
        protected static void unzipResult(boolean ok) {
            result = ok;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        ShadowFileUnzipUtils.result = null;
        Robolectric.buildActivity(Cocos2dxActivity.class).create();
    }

    private static Boolean awaitResult() throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about 5 s in all, idling the main looper each
        // round so anything posted to it runs; returns null if no report came in that time.
        for (int i = 0; i < 500 && ShadowFileUnzipUtils.result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowFileUnzipUtils.result;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void extractsNestedEntriesSkipsEscapesAndKeepsExistingFiles() throws Exception {
        File zip = tmp.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each pair is an entry name and its text, and a null text makes a directory entry
            // with no bytes. "lib/b.txt" has no "lib/" entry before it, and "../evil.txt" points
            // above the target folder.
            for (String[] entry : new String[][] {
                    {"res/", null}, {"res/ui/", null}, {"res/ui/a.txt", "nested"},
                    {"../evil.txt", "escape"}, {"keep.txt", "new"}, {"lib/b.txt", "no folder entry"}}) {
                out.putNextEntry(new ZipEntry(entry[0]));
                if (entry[1] != null) {
                    out.write(entry[1].getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        File outDir = new File(tmp.getRoot(), "out");
        outDir.mkdir();
        // keep.txt already exists in the target with "old", so the archive's "new" copy must not
        // replace it.
        Files.write(new File(outDir, "keep.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));

        FileUnzipUtils.unzipFile(zip.getPath(), outDir.getPath());
        // lib/b.txt is the archive's last entry, so its appearance ends the wait.
        File last = new File(outDir, "lib/b.txt");
        for (int i = 0; i < 500 && !last.exists(); i++) {
            Thread.sleep(10); // the GL thread (here the main looper) is not run: the unzip is off it
        }

        assertTrue(last.exists());
        assertEquals(Boolean.TRUE, awaitResult());
        assertEquals("no folder entry", read(last));
        assertEquals("nested", read(new File(outDir, "res/ui/a.txt")));
        assertEquals("old", read(new File(outDir, "keep.txt")));
        // "../evil.txt" resolved against out lands in the temporary root, so its absence there
        // shows the entry was skipped, and the TRUE result above shows that skipping it does not
        // fail the unzip.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void missingZipReportsFalse() throws Exception {
        // The path names a file that was never created.
        FileUnzipUtils.unzipFile(new File(tmp.getRoot(), "none.zip").getPath(), tmp.getRoot().getPath());

        assertEquals(Boolean.FALSE, awaitResult());
    }
}
