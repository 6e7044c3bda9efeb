/* Stand-in for the Play APK expansion downloader library
   (com.google.android.vending.expansion.downloader): the download service as its client calls it. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Only onClientUpdated; the library's interface also has pause, continue, abort and status
 * requests.
 */
public interface IDownloaderService {

    /** Tells the service which messenger the client listens on. */
    void onClientUpdated(Messenger clientMessenger);
}
