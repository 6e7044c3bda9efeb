/*
 * Static entry point the game calls into the SDK. create builds a single agent bound to the given
 * activity and registers a receiver for the "com.game321.broadcast" action, which turns each login
 * broadcast into a shared UserInfo and passes it to the game's callback. Unless setPopShowConfig
 * was called first, create also loads the floating-menu button flags from the server into SPTools.
 * Facebook share, invite and like calls go to an FBShareHelper that exists only after
 * createFacebook and are silently ignored otherwise. The host activity is expected to forward its
 * resume, pause, restart, configuration, result and destroy events to the matching static methods.
 */
package com.weldavel.game321sdk.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.weldavel.game321sdk.LoginActivity;
import com.weldavel.game321sdk.NoGamesLoginActivity;
import com.weldavel.game321sdk.SelectBindActivity;
import com.weldavel.game321sdk.facebook.FBShareHelper;
import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.pop.PopMenuView;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.tools.SPTools;
import com.weldavel.game321sdk.view.RechargeDialog;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NGamesAgent {

    public final static String TAG = "NGamesAgent";
    public static int REQUESTCODE_SHARE_PHOTOS = 10;

    /**
     * Static and assigned only by the constructor; because create reuses an existing agent, an
     * activity passed to a later create call is not stored until destroy has cleared the agent.
     */
    private static Activity mActivity;
    private static NGamesAgent mNGamesAgent;
    /**
     * Null until the first matching broadcast arrives, then replaced by a fresh object on each
     * one; the invitation methods depend on it being set.
     */
    public static UserInfo userInfo;
    private NGamesAgentCallBack mNGamesAgentCallBack;
    private NGamesBroadcastReceiver mLoginBroadcast;
    private static FBShareHelper mFBShareHelper;
    /**
     * 是否使用本地悬浮窗Button配置  默认是 网络获取
     */
    public static boolean isPopLocalConfig;

    public static final String LANG_CN = "zh_cn";
    public static final String LANG_TW = "zh_tw";
    public static final String LANG_EN = "en";
    public static final String LANG_TH = "th";
    public static final String LANG_KO = "ko";
    public static final String LANG_FR = "fr";

    private NGamesAgent(Activity activity) {
        mActivity = activity;
    }

    public interface NGamesAgentCallBack {
        void onLogin(UserInfo userInfo);
    }

    public void setNGamesAgentCallBack(NGamesAgentCallBack mNGamesAgentCallBack) {
        this.mNGamesAgentCallBack = mNGamesAgentCallBack;
    }

    /**
     * May be called more than once: the agent is kept, but onCreate re-registers the receiver and
     * the callback is replaced by the new one.
     */
    public static void create(final Activity activity, NGamesAgentCallBack mNGamesAgentCallBack) {
        if (mNGamesAgent == null) {
            mNGamesAgent = new NGamesAgent(activity);
        }
        mNGamesAgent.onCreate();
        mNGamesAgent.setNGamesAgentCallBack(mNGamesAgentCallBack);

        //Pop 配置方式，如果使用本地配置（先调用 setPopShowConfig）那么就不会再调用网络配置
        if (!isPopLocalConfig) {
            getSDKConfig(activity);
        }
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
    }
    /**
     * facebook分享初始化
     * @param activity
     * @param sharecallback
     * @param invitationcallback
     */
    public static void createFacebook(final Activity activity, FBShareHelper.ShareCallBack sharecallback, FBShareHelper.InvitationCallBack invitationcallback) {
        // The helper keeps the callbacks from the first call; later calls only run its onCreate
        // again, until destroy clears it.
        if (mFBShareHelper == null) {
            mFBShareHelper = new FBShareHelper( activity, sharecallback, invitationcallback);
        }
        mFBShareHelper.onCreate();
    }

    /**
     * 设置本地 SDK是否显示特定名字的Button
     * @param activity
     * @param main
     * @param recharge
     * @param fb
     * @param bahamut
     * @param forum
     */
    public static void setPopShowConfig(Activity activity, boolean main, boolean recharge, boolean fb, boolean bahamut, boolean forum) {
        // Every flag is cleared before the chosen ones are turned on, so the stored result matches
        // the five arguments; calling this before create stops create from fetching the server
        // configuration.
        LogUtil.d("config", "Pop Local");
        isPopLocalConfig = true;

        //初始先配置都关闭
        SPTools.getInstance(activity).setShowPop(false);
        SPTools.getInstance(activity).setShowRecharge(false);
        SPTools.getInstance(activity).setShowFacebook(false);
        SPTools.getInstance(activity).setShowBahamut(false);
        SPTools.getInstance(activity).setShowForum(false);

        if (main) {
            SPTools.getInstance(activity).setShowPop(true);
        }
        if (recharge) {
            SPTools.getInstance(activity).setShowRecharge(true);
        }
        if (fb) {
            SPTools.getInstance(activity).setShowFacebook(true);
        }
        if (bahamut) {
            SPTools.getInstance(activity).setShowBahamut(true);
        }
        if (forum) {
            SPTools.getInstance(activity).setShowForum(true);
        }
    }

    /**
     * 初始化SDK语言     setConfigLang
     * @param context
     * @param language
     */
    public static void setConfigLang(Context context, String language){
        NGameDefinition.setNGameLang(context,language);
    }

    public static void setDebugMode(boolean isDebug) {
        LogUtil.LOG = isDebug;
    }

    //从网络获取悬浮窗Button配置
    public static void getSDKConfig(final Activity activity){
        LogUtil.d("config", "Pop Net");

        // All flags are cleared before the request, so if the request fails, returns a non-zero
        // code or the JSON cannot be parsed, every button stays hidden.
        SPTools.getInstance(activity).setShowPop(false);
        SPTools.getInstance(activity).setShowRecharge(false);
        SPTools.getInstance(activity).setShowFacebook(false);
        SPTools.getInstance(activity).setShowBahamut(false);
        SPTools.getInstance(activity).setShowForum(false);

        HashMap<String, String> parmars = new HashMap<>();
        NetWork httpManager = new NetWork();
        httpManager.asyncHttp(activity, "gameIcon", parmars);
        httpManager.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int code, String msg, String content) {
                LogUtil.d("config", content);
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // A missing "btns" object throws JSONException, which is caught and leaves
                        // all flags off; missing keys inside it read as 0 through optInt.
                        JSONObject btns = jsonObject.getJSONObject("btns");

                        // The recharge flag comes from the top-level "data" field, not from
                        // "btns", and only the value 1 turns a flag on. Example:
                        // {"data":1,"btns":{"main_btn":1,"fb_btn":0}} turns on the menu and
                        // recharge and leaves the other three off.
                        int isShowRecharge = jsonObject.optInt("data");
                        int isShowPop = btns.optInt("main_btn");
                        int isShowFacebook = btns.optInt("fb_btn");
                        int isShowBahamut = btns.optInt("bahamut_btn");
                        int isShowForum = btns.optInt("forum_btn");

                        if (isShowPop == 1){
                            SPTools.getInstance(activity).setShowPop(true);
                        }
                        if (isShowRecharge == 1){
                            SPTools.getInstance(activity).setShowRecharge(true);
                        }
                        if (isShowFacebook == 1){
                            SPTools.getInstance(activity).setShowFacebook(true);
                        }
                        if (isShowBahamut == 1){
                            SPTools.getInstance(activity).setShowBahamut(true);
                        }
                        if (isShowForum == 1){
                            SPTools.getInstance(activity).setShowForum(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    //遊戲主動呼叫移到登入畫面
    public static void toLogin(Activity activity) {
        // Compares the stored setting as a string: only exactly "true" opens LoginActivity, and
        // any other value opens NoGamesLoginActivity.
        if(NGameDefinition.getNGamesLogin(activity).equals("true")){
            Intent loginIntent = new Intent(activity, LoginActivity.class);
            activity.startActivity(loginIntent);
        }else{
            Intent loginIntent = new Intent(activity, NoGamesLoginActivity.class);
            activity.startActivity(loginIntent);
        }

    }
    /**
     * 充值入口: opens the recharge page with the user info setRechargeUserInfo stored
     */
    public static void toRecharge(Activity activity){
        RechargeDialog.recharge(activity, "", PopMenuView.mUserid, PopMenuView.mUSid, PopMenuView.mCharacterName, PopMenuView.mUsertype);
    }
    /**
     * 3.游戏主动呼叫账号绑定(选择绑定页)
     */
    public static void toBind(Activity activity) {
        Intent bindintent = new Intent(activity, SelectBindActivity.class);
        activity.startActivity(bindintent);
    }

    //FacebookFans
    public static void toFacebookFans(Activity activity){
        PopMenuView.showFacebookFans(activity);
    }

    //對外
    public static void toBahamut(Activity activity){
        PopMenuView.showBahamut(activity);
    }

    public static void toForum(Activity activity){
        PopMenuView.showforum(activity);
    }

    //4.帐号登入后设置参数
    public static void setRechargeUserInfo(String userId, String userType,String serverId,String characterName){
        // The values are kept in PopMenuView's static fields, which toRecharge reads back.
        PopMenuView.setRechargeUserInfo(userId,userType,serverId,characterName);
    }

    //帐户类型转换(广播)
    public static String getRechargeUserType(String type) {
        // Maps the numeric account type to a name, e.g. "2" gives "facebook". Null or empty gives
        // null, a number outside 0 to 3 such as "5" also gives null, and non-numeric text makes
        // parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        String userType = null;
        int typeCode = Integer.parseInt(type);
        switch (typeCode) {
            case 0:
                userType = "guest";
                break;
            case 1:
                userType = "ngames";
                break;
            case 2:
                userType = "facebook";
                break;
            case 3:
                userType = "google";
                break;
        }
        return userType;
    }

    /**
     * FaceBook 分享
     */
    public static void facebookShare(Activity activity, String title, String description, String url, String imageUrl) {
        // Like the other Facebook share and invite calls, this does nothing before createFacebook
        // or after destroy.
        if (mFBShareHelper != null) {
            mFBShareHelper.shareFacebook(activity, title, description, url, imageUrl);
        }
    }

    /**
     * FaceBook 得到粉丝数量
     */
    public static void getFaceBookFanCount() {
        if (mFBShareHelper != null) {
            mFBShareHelper.getFaceBookFanCount();
        }
    }

    /**
     * FaceBook 分享照片 bitmap
     */
    public static void facebookSharePhotos(Activity activity, Bitmap bitmap) {
        if (mFBShareHelper != null) {
            mFBShareHelper.shareFacebookPhotos(activity, bitmap);
        }
    }

    /**
     * FaceBook 分享照片 uri
     */
    public static void facebookSharePhotos(Activity activity, Uri photoUri) {
        if (mFBShareHelper != null) {
            mFBShareHelper.shareFacebookPhotos(activity, photoUri);
        }
    }

    /**
     * FaceBook 分享照片 本地路径
     */
    public static void facebookSharePhotos(Activity activity, String path) {
        if (mFBShareHelper != null) {
            mFBShareHelper.shareFacebookPhotos(activity, path);
        }
    }
    /**
     * Facebook 邀请好友
     */
    public static void facebookInvitation(String appLinkUrl , String previewImageUrl) {
        if (mFBShareHelper != null) {
            mFBShareHelper.invitationApp(appLinkUrl ,previewImageUrl);
        }
    }

    /**
     * 是否能分享照片
     */
    public static boolean canFacebookSharePhotos() {
        // Reports false rather than failing when createFacebook has not been called.
        if (mFBShareHelper != null) {
            return mFBShareHelper.canFacebookSharePhotos();
        } else {
            return false;
        }
    }

    /**
     * 清除FaceBook 登入信息
     */
    public static void clearFacebookSession() {
        // Clears the login held by the Facebook SDK's LoginManager; the share helper is left as it
        // is.
        LoginManager.getInstance().logOut();
    }

    /**
     * 活动统计，计算到达目标。facebook 充值
     */
    public static void facebookLogPurchase(Context context, double amount, String currency) {
        // currency must be an ISO 4217 code such as "USD", otherwise Currency.getInstance throws
        // IllegalArgumentException; BigDecimal.valueOf uses the double's decimal text, so 9.99 is
        // logged as 9.99.
        AppEventsLogger.newLogger(context)
                .logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency));
    }

    /**
     * 活动统计，计算到达目标。facebook 充值
     */
    public static void facebookSavePurchase(Context context, double amount, String currency,Bundle para) {
        // Same as facebookLogPurchase but attaches the given bundle as extra event parameters.
        AppEventsLogger.newLogger(context)
                .logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency),para);
    }

    /**
     * 活动统计，计算到达目标。facebook
     */
    public static void facebookCompletedRegistration(Context context) {
        // Logs the Facebook standard event name for a completed registration.
        AppEventsLogger.newLogger(context).logEvent("fb_mobile_complete_registration");
    }
    /**
     * 活动统计，计算到达目标。facebook to Level
     */
    public static void facebookLevel(Context context, int level) {
        // The level is widened to double and sent as the event's value to sum under the standard
        // level-achieved event name.
        AppEventsLogger.newLogger(context).logEvent("fb_mobile_level_achieved", level);
    }

    public static void facebookLike(String watchPath){
        if (mFBShareHelper != null) {
            mFBShareHelper.facebookLike(watchPath);
        }
    }
    /**
     * 设置Facebook邀请好友，未登入时提示先登入
     */
    public static void getfacebookInvitation(Activity activity,String sid){
        // If no login broadcast has set userInfo, the call on it throws NullPointerException; the
        // catch turns that, or any failure from FBShareHelper.getInvute, into a toast asking the
        // user to log in.
        try{
            NGamesAgent.userInfo.setUserServer(sid);
            FBShareHelper.getInvute(activity,sid);
        }catch (Exception e){
            Toast.makeText(activity, "請先登入帳號", Toast.LENGTH_SHORT).show();
            LogUtil.d(TAG, e.toString());
        }

    }
    public static void SendFaceBookInvute(Activity activity,String appMessage,String appName,String sid){
        // The server id is stored only when a user is logged in. With no helper nothing happens
        // and no toast is shown; with a helper but no user, a login toast appears.
        if (userInfo != null) {
            NGamesAgent.userInfo.setUserServer(sid);
        }
        if(mFBShareHelper !=null){
            if(userInfo!=null){
                mFBShareHelper.SendFaceBookInvute(activity,appMessage,appName);
            }else{
                Toast.makeText(activity,"請先登入", Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * Lifecycle forwarders: the host activity calls these from its own callbacks, and each one
     * does nothing while no helper exists.
     */
    public static void resume(){
        if (mFBShareHelper != null) {
            mFBShareHelper.onResume();
        }
    }
    public static void pause(){
        if (mFBShareHelper != null) {
            mFBShareHelper.onPause();
        }
    }
    public static void saveInstanceState(Bundle savedInstanceState){
        if (mFBShareHelper != null) {
            mFBShareHelper.onSaveInstanceState(savedInstanceState);
        }
    }
    public static void activityResult(int requestCode,int resultCode,Intent data){
        if (mFBShareHelper != null) {
            mFBShareHelper.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * Tears down the helper first, then the agent, and clears both references so a later create or
     * createFacebook builds new ones; the static userInfo is not cleared.
     */
    public static void destroy() {
        if (mFBShareHelper != null) {
            mFBShareHelper.onDestroy();
            mFBShareHelper = null;
        }

        if (mNGamesAgent != null) {
            mNGamesAgent.onDestroy();
            mNGamesAgent = null;
        }
    }

    public static void restart(){
        if (mNGamesAgent != null) {
            mNGamesAgent.onRestart();
        }
    }

    /**
     * Re-applies the SDK language through the agent after a configuration change; ignored before
     * create or after destroy.
     */
    public static void configurationChanged(Configuration newConfig) {
        if (mNGamesAgent != null) {
            mNGamesAgent.onConfigurationChanged(newConfig);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.d("", "onConfigurationChanged:" + newConfig.locale.getLanguage());
        NGameDefinition.switchSDKLanguage(mActivity);
    }

    /**
     * Unregistering any earlier receiver first keeps repeated create calls from leaving several
     * receivers on the activity, each of which would deliver the login callback.
     */
    public void onCreate() {
        if (mLoginBroadcast != null) {
            mActivity.unregisterReceiver(mLoginBroadcast);
            mLoginBroadcast = null;
        }
        mLoginBroadcast = new NGamesBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.game321.broadcast");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(mActivity, mLoginBroadcast, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void onRestart() {
        NGameDefinition.switchSDKLanguage(mActivity);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this should run once per registration; the static destroy calls it once and then drops the
     * agent.
     */
    public void onDestroy() {
        mActivity.unregisterReceiver(mLoginBroadcast);

        mNGamesAgentCallBack = null;
        mLoginBroadcast = null;
        mActivity = null;
    }

    /**
     * An inner, not static, class, so it reads the agent's current callback when a broadcast
     * arrives.
     */
    class NGamesBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();
            if (! "com.game321.broadcast".equals(action)) {
                return;
            }
            // The menu view is updated with the account type before the new user is built and
            // handed to the game.
            PopMenuView.mAccountType = data.getStringExtra("account_type");
            PopMenuView.updatePopViewUI();

            userInfo = new UserInfo();
            userInfo.setId(data.getStringExtra("id"));
            userInfo.setUserName(data.getStringExtra("account"));
            userInfo.setUserType(data.getStringExtra("account_type"));
            userInfo.setServiceToken(data.getStringExtra("service_token"));
            userInfo.setEmail(data.getStringExtra("email"));
            // broadcast_type defaults to 1 when the extra is missing.
            userInfo.setMessageType(data.getIntExtra("broadcast_type", 1));

            if (mNGamesAgentCallBack != null) {
                mNGamesAgentCallBack.onLogin(userInfo);
            }
        }
    }
}
