/*
 * Extracts a zip archive into a directory on a background thread and reports the outcome to native
 * code through unzipResult, posted to the Cocos2d-x GL thread. The worker skips any entry that
 * would land outside the output folder, any entry already present on disk, and any entry whose
 * name contains "../". It creates folders as needed and streams each file out in 4 KiB blocks.
 */
package com.privolin.game.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FileUnzipUtils {

    private static final String TAG = "FileUnzipUtils";

    /**
     * Returns at once. Each call starts its own thread, and the result arrives later through
     * unzipResult.
     */
    public static void unzipFile(String zipFilePath, String outputPath) {
        Thread t = new Thread(new UnzipRunnable(zipFilePath, outputPath));
        t.start();
    }

    /**
     * Implemented in native code. It is called only from the Runnable posted to the GL thread.
     */
    private static native void unzipResult(boolean result);

    private static class UnzipRunnable implements Runnable {

        private final String zipFilePath;
        private final String outputDir;

        public UnzipRunnable(String zipFilePath, String outputPath) {
            this.zipFilePath = zipFilePath;
            this.outputDir = outputPath;
        }

        /**
         * Returns false only for an empty path; any I/O failure is thrown and reported by run() as
         * false, after the archive and the entry being written are closed.
         */
        private boolean unzip() throws IOException {
            Log.d(TAG, String.format(" unzipByJava %s,%s", zipFilePath, outputDir));
            if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(outputDir)) {
                Log.e(TAG, "unzipByJava path not found");
                return false;
            }

            // The stream is opened before the try, so a missing archive throws
            // FileNotFoundException straight to run(), which reports false. mkdir creates only the
            // last folder level, but the mkdirs calls below still build any missing parents.
            FileInputStream fis = new FileInputStream(zipFilePath);
            ZipInputStream zins = new ZipInputStream(new BufferedInputStream(fis));
            File folder = new File(outputDir);
            if (!folder.exists()) {
                folder.mkdir();
            }

            try {
                ZipEntry ze;
                while ((ze = zins.getNextEntry()) != null) {
                    final String filename = ze.getName();
                    if(filename.contains("../")) {
                        continue;
                    }

                    final File targetFile;
                    try {
                        // Entries that resolve outside the folder are logged and skipped rather
                        // than failing the whole archive.
                        targetFile = newFile(folder, ze);
                    } catch (IOException e) {
                        Log.w(TAG, String.format("unzipByJava skip entry:%s", filename));
                        continue;
                    }

                    // entries that already exist on disk are left untouched
                    if (targetFile.exists()) {
                        // Because existing targets are skipped, running the unzip again on the
                        // same folder writes only the entries that are still missing.
                        continue;
                    }

                    // Directory entries are created here; a file entry's parent folder is created
                    // below when the archive has no entry of its own for it.
                    if (ze.isDirectory()) {
                        targetFile.mkdirs();
                        continue;
                    }

                    byte[] buffer = new byte[1024 * 4];
                    int count = 0;

                    // 写入文件
                    targetFile.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(targetFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fout, 1024 * 4);
                    boolean copied = false;
                    try {
                        // read returns -1 at the end of the current entry, not of the archive.
                        // getNextEntry then moves on to the next entry.
                        while ((count = zins.read(buffer, 0, buffer.length)) != -1) {
                            bos.write(buffer, 0, count);
                        }

                        bos.flush();
                        copied = true;
                    } finally {
                        bos.close();
                        // A partial file would be kept as existing by the next unzip.
                        if (!copied) {
                            targetFile.delete();
                        }
                    }
                }
            } finally {
                zins.close();
            }
            Log.i(TAG, "unzipByJava success");
            return true;
        }

        private File newFile(File destinationDir, ZipEntry zipEntry) throws IOException {
            File destFile = new File(destinationDir, zipEntry.getName());

            String destDirPath = destinationDir.getCanonicalPath();
            String destFilePath = destFile.getCanonicalPath();

            // The appended separator keeps sibling paths out. With the folder "/data/out", the
            // entry "sub/f" gives "/data/out/sub/f" and passes, while a symlinked path resolving
            // to "/data/outside/f" fails. An entry such as "./" resolves to the folder itself and
            // is also rejected.
            if (!destFilePath.startsWith(destDirPath + File.separator)) {
                throw new IOException("该解压项在目标文件夹之外: " + zipEntry.getName());
            }

            return destFile;
        }

        @Override
        public void run() {
            Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
            // The unzip runs on this thread; only its result goes to the GL thread.
            boolean result;
            try {
                result = unzip();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, String.format("unzipByJava catch IOException:%s", e.getMessage()));
                result = false;
            }
            // Copied into an effectively final local so the anonymous Runnable can capture it. It
            // is true even when some entries were skipped.
            final boolean unzipped = result;
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    unzipResult(unzipped);
                }
            });
        }
    }
}
