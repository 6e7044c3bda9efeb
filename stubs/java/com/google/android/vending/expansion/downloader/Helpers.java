/* Stand-in for the Play APK expansion downloader library
   (com.google.android.vending.expansion.downloader): expansion files are looked for under the
   app's OBB directory, <external storage>/Android/obb/<package>/; a text for each download state
   (string resources downloader_state_*, in res/values/strings_downloader.xml). */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.quavovio.dynastywarlords.R;

public class Helpers {

    static File getObbDirectory(Context c) {
        return new File(Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + c.getPackageName());
    }

    /**
     * True when the file is in the OBB directory with exactly fileSize bytes; a file of another
     * size is deleted when deleteFileOnMismatch is set.
     */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(getObbDirectory(c), fileName);
        if (!file.exists()) {
            return false;
        }
        if (file.length() == fileSize) {
            return true;
        }
        if (deleteFileOnMismatch) {
            file.delete();
        }
        return false;
    }

    /** A speed in bytes per millisecond as kilobytes per second, e.g. "12.50 KB/s". */
    public static String getSpeedString(float bytesPerMillisecond) {
        // The text carries its unit here: 12.8 bytes per millisecond gives "12.50 KB/s". The
        // library's getSpeedString gives only the number, "12.50", and callers put it into their
        // own text.
        return String.format("%.2f KB/s", bytesPerMillisecond * 1000 / 1024);
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
        case IDownloaderClient.STATE_IDLE:
            return R.string.downloader_state_idle;
        case IDownloaderClient.STATE_FETCHING_URL:
            return R.string.downloader_state_fetching_url;
        case IDownloaderClient.STATE_CONNECTING:
            return R.string.downloader_state_connecting;
        case IDownloaderClient.STATE_DOWNLOADING:
            return R.string.downloader_state_downloading;
        case IDownloaderClient.STATE_COMPLETED:
            return R.string.downloader_state_completed;
        case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
            return R.string.downloader_state_paused_network_unavailable;
        case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            return R.string.downloader_state_paused_by_request;
        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            return R.string.downloader_state_paused_wifi_disabled_need_cellular_permission;
        case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            return R.string.downloader_state_paused_need_cellular_permission;
        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
            return R.string.downloader_state_paused_wifi_disabled;
        case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
            return R.string.downloader_state_paused_need_wifi;
        case IDownloaderClient.STATE_PAUSED_ROAMING:
            return R.string.downloader_state_paused_roaming;
        case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
            return R.string.downloader_state_paused_network_setup_failure;
        case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            return R.string.downloader_state_paused_sdcard_unavailable;
        case IDownloaderClient.STATE_FAILED_UNLICENSED:
            return R.string.downloader_state_failed_unlicensed;
        case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            return R.string.downloader_state_failed_fetching_url;
        case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
            return R.string.downloader_state_failed_sdcard_full;
        case IDownloaderClient.STATE_FAILED_CANCELED:
            return R.string.downloader_state_failed_canceled;
        case IDownloaderClient.STATE_FAILED:
            return R.string.downloader_state_failed;
        default:
            return R.string.downloader_state_unknown;
        }
    }
}
