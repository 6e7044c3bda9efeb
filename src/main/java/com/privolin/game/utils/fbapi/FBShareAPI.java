/*
 * Registers share and invitation callbacks with the NGamesAgent Facebook SDK and starts story
 * shares on the UI thread. initFBShare has to run before sendStory, because the callbacks it hands
 * over are what report the share outcome. A successful share shows a toast and is passed to
 * QShareSDK.callback on the GL thread. Every other event only shows a toast.
 */
package com.privolin.game.utils.fbapi;

import android.util.Log;
import android.widget.Toast;

import com.weldavel.game321sdk.facebook.FBShareHelper;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.privolin.game.main.Q2;
import com.privolin.game.utils.shareSDK.QShareSDK;

public class FBShareAPI {
    private static final String TAG = "Facebook";

//  0 success
    public static void initFBShare(){
       // A successful share reports code 0 with the text "success". Share failure sends nothing to
       // QShareSDK, and neither do any of the invitation events.
       NGamesAgent.createFacebook(Q2.instance, new FBShareHelper.ShareCallBack(){

            @Override
            public void onSuccess() {
                Toast.makeText(Q2.instance, "share success", Toast.LENGTH_SHORT).show();
                callbackLua(0,"success");
            }

            @Override
            public void onFailure() {
                Toast.makeText(Q2.instance, "share fail", Toast.LENGTH_SHORT).show();
            }
        },
        new FBShareHelper.InvitationCallBack(){

            @Override
            public void onSuccess() {
                Toast.makeText(Q2.instance, "invite success", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(Q2.instance, "invite fail", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void ReturnUserInvite(String inviteCount) {
                Toast.makeText(Q2.instance, "return user invite", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void ReturnFanCount(String fanCount) {
                Toast.makeText(Q2.instance, "return fan count", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts to the GL thread so that QShareSDK.callback runs there rather than on the thread the
     * SDK used to report. The ntype and szContent values pass through unchanged.
     */
    private static void callbackLua(final int ntype,final String szContent){
        Q2.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                QShareSDK.callback(ntype,szContent);
            }
        });
    }


    public static void sendRequest(String szCaption , String szDescription) {

    }

    public static void sendText(String szCaption) {

    }
    public static void sendImage(String szDescription) {
    }
    public static void sendLink(String szTitle,String szCaption,String szDescription,String szPicUrl) {
    }

    public static void sendStory(final String szTitle, final String szCaption, final String szDescription, final String szUrl, final String szPicUrl)
    {

        Log.i(TAG, "start share facebook story");
        // Only the title, description, URL and picture URL reach facebookShare. The caption
        // argument is not passed on.
        Q2.instance.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                NGamesAgent.facebookShare(Q2.instance, szTitle,szDescription,szUrl, szPicUrl);
            }

        });
    }




}
