/* Stand-in for the Play APK expansion downloader library
   (com.google.android.vending.expansion.downloader.impl): base of an app's download service. A
   download must first pass Play's licence check (with the app's public key and salt), and the
   licence check of this stand-in always refuses, so a started service downloads nothing and stops. */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {

    private static final String TAG = "DownloaderService";

    /** The app's Base64 licensing public key. */
    public abstract String getPublicKey();

    /** Salt for obfuscating the licence answer kept on the device. */
    public abstract byte[] getSALT();

    /** Class name of the receiver that alarms wake to resume a download. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "licence check refused; nothing to download");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null, unlike the library, whose service returns its messenger's binder.
        return null;
    }
}
