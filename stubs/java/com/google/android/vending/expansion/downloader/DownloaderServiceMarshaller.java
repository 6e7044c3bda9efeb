/* Stand-in for the Play APK expansion downloader library
   (com.google.android.vending.expansion.downloader): makes the client's view of the download
   service from the service's messenger. The service behind it is the stand-in's licensing service,
   which refuses every licence, so nothing is ever downloaded: the proxy only records the client's
   messenger. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller {

    private static class Proxy implements IDownloaderService {
        private final Messenger serviceMessenger;
        private Messenger clientMessenger;

        Proxy(Messenger serviceMessenger) {
            this.serviceMessenger = serviceMessenger;
        }

        @Override
        public void onClientUpdated(Messenger clientMessenger) {
            // Only stored; the library's proxy also sends this messenger to the service.
            this.clientMessenger = clientMessenger;
        }
    }

    public static IDownloaderService CreateProxy(Messenger msg) {
        return new Proxy(msg);
    }
}
