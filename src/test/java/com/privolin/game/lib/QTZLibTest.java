/*
 * Checks that QTZLib finds nothing until an expansion zip is set, then returns for an asset name a
 * descriptor whose start offset and length point at that entry's raw bytes in the zip file.
 */
package com.privolin.game.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.AssetFileDescriptor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class QTZLibTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes an uncompressed entry; STORED entries need size and CRC before putNextEntry or
     * ZipOutputStream throws, and only stored bytes can be read back raw at an offset.
     */
    private static void putStored(ZipOutputStream out, String name, byte[] data) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setCrc(crc.getValue());
        out.putNextEntry(entry);
        out.write(data);
        out.closeEntry();
    }

    @Test
    public void assetDescriptorReadsBackStoredEntriesOfTheExpansionFile() throws Exception {
        // No expansion file is set yet, so the lookup gives null.
        assertNull(QTZLib.getAssetDescriptor("music/bgm.mp3"));

        byte[] bgm = "stored bgm bytes".getBytes(StandardCharsets.UTF_8);
        File obb = tmp.newFile("main.44.org.quavovio.dynastywarlords.obb");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(obb))) {
            putStored(out, "assets/readme.txt", "first".getBytes(StandardCharsets.UTF_8));
            // The test expects lookups by the name without its assets/ prefix.
            putStored(out, "assets/music/bgm.mp3", bgm);
        }
        QTZLib.setObbResourceFile(obb.getPath());

        AssetFileDescriptor fd = QTZLib.getAssetDescriptor("music/bgm.mp3");
        assertEquals(bgm.length, fd.getLength());
        byte[] read = new byte[bgm.length];
        // Reading the zip raw from the start offset must give the exact bytes, which holds only
        // because the entry is stored, not deflated.
        try (FileInputStream in = new FileInputStream(obb)) {
            in.skip(fd.getStartOffset());
            assertEquals(bgm.length, in.read(read));
        }
        assertArrayEquals(bgm, read);
        // A name absent from the zip also gives null.
        assertNull(QTZLib.getAssetDescriptor("music/none.mp3"));
    }
}
