/* Stand-in for the Play APK expansion downloader library
   (com.google.android.vending.expansion.downloader): decides whether the expansion file must be
   downloaded, and gives the client its end of the connection to the download service.
   It keeps no record of a finished download, so whenever it is asked a download is needed: the
   download service is started, which must first ask Play's licensing, and the licence check of
   this stand-in always refuses: every connected client is told STATE_FAILED_UNLICENSED. */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    private static final int MSG_ONDOWNLOADSTATE_CHANGED = 1;

    /**
     * Starts serviceClass (a DownloaderService) for the licence check and answers
     * LVL_CHECK_REQUIRED: no finished download is on record. The pending intent would open the app
     * from a download notification; nothing is downloaded here, so none is shown.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }

    /**
     * While connected, the client hears of the service through the main looper: onServiceConnected,
     * then the service's state, STATE_FAILED_UNLICENSED. After disconnect it hears nothing more.
     */
    private static class Stub implements IStub {
        private final IDownloaderClient client;
        private final Handler handler;
        private final Messenger messenger;
        private final Messenger serviceMessenger;
        private boolean connected = false;

        Stub(IDownloaderClient downloaderClient) {
            client = downloaderClient;
            handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (connected && msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                    return true;
                }
            });
            messenger = new Messenger(handler);
            // The licensing service's end: it takes messages and answers none.
            serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()));
        }

        @Override
        public Messenger getMessenger() {
            return messenger;
        }

        @Override
        public void connect(Context c) {
            // Binds to no service, unlike the library's connect, which binds to the downloader
            // service class.
            connected = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!connected) {
                        return;
                    }
                    client.onServiceConnected(serviceMessenger);
                    try {
                        messenger.send(Message.obtain(null, MSG_ONDOWNLOADSTATE_CHANGED,
                                IDownloaderClient.STATE_FAILED_UNLICENSED, 0));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void disconnect(Context c) {
            connected = false;
            handler.removeCallbacksAndMessages(null);
        }
    }

    /** The client's end; the service class is the one startDownloadServiceIfRequired starts. */
    public static IStub CreateStub(IDownloaderClient client, Class<?> downloaderService) {
        // downloaderService is ignored here; the library's stub keeps it to bind to in connect and
        // unbind in disconnect.
        return new Stub(client);
    }
}
