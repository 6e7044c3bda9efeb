/* Stand-in for the Play APK expansion zip library (com.android.vending.expansion.zipfile): opens an
   expansion zip file and hands out file descriptors for its stored (uncompressed) entries, each the
   entry's bytes within the zip file itself. The zip's directory and entry data offsets are read with
   Apache Commons Compress. */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

public class ZipResourceFile {

    private static final String TAG = "ZipResourceFile";

    /** Where a stored entry's bytes lie in the zip file. */
    private static final class StoredEntry {
        final long dataOffset;
        final long size;

        StoredEntry(long dataOffset, long size) {
            this.dataOffset = dataOffset;
            this.size = size;
        }
    }

    private final File zipFile;
    private final Map<String, StoredEntry> storedEntries = new HashMap<>();

    /** Reads the zip's directory; throws when the file is missing or is not a zip. */
    public ZipResourceFile(String zipFileName) throws IOException {
        zipFile = new File(zipFileName);
        ZipFile zip = ZipFile.builder().setFile(zipFile).get();
        try {
            Enumeration<ZipArchiveEntry> entries = zip.getEntries();
            while (entries.hasMoreElements()) {
                ZipArchiveEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getMethod() != ZipEntry.STORED) {
                    continue;
                }
                storedEntries.put(entry.getName(), new StoredEntry(entry.getDataOffset(), entry.getSize()));
            }
        } finally {
            zip.close();
        }
    }

    /** The entry's bytes as a descriptor on the zip file; null for a missing or compressed entry. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        StoredEntry entry = storedEntries.get(assetPath);
        if (entry == null) {
            return null;
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(zipFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, entry.dataOffset, entry.size);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "cannot open " + zipFile, e);
            return null;
        }
    }
}
