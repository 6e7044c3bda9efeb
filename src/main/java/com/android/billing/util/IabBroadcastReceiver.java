package com.android.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privolin.game.main.Q2;
import com.privolin.game.utils.sdk.GoogleStore;

/**
 * Runs on every redemption broadcast; only whether the activity is visible decides between
 * querying now and setting the flag.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
    	Log.i("cocos2d", "on google redemption receive");
        if(Q2.isActivityVisible()){
        	// Game is in front: query the inventory right away, otherwise remember it for later.
        	GoogleStore.queryInventory();
        }else{
        	// The flag keeps the redemption pending until the game is in front again.
        	GoogleStore.setHasRedemption(true);
        }
    }
}
