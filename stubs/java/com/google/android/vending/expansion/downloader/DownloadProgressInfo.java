/* Stand-in for the Play APK expansion downloader library
   (com.google.android.vending.expansion.downloader): how far a download has got. */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {

    /** Bytes to download in all. */
    public long mOverallTotal;
    /** Bytes downloaded so far. */
    public long mOverallProgress;
    /** Current speed in bytes per millisecond (see Helpers.getSpeedString). */
    public float mCurrentSpeed;

    /**
     * No mTimeRemaining field or argument here, unlike the library's class.
     */
    public DownloadProgressInfo(long overallTotal, long overallProgress, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mCurrentSpeed = currentSpeed;
    }
}
