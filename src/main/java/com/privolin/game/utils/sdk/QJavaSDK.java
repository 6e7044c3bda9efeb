/*
 * Static entry point the game calls for account functions, routing each call to the single
 * JavaSDKInterface implementation chosen by platform number. login and binduser run init first,
 * which picks the implementation once. Every other wrapper except getTimeStamp and CallShop checks
 * for a missing implementation and returns an empty string, 0 or nothing instead. Login and logout
 * results come back asynchronously through QSDKObserver rather than as return values.
 */
package com.privolin.game.utils.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weldavel.game321sdk.util.NGamesAgent;
import com.privolin.game.main.Q2;

public class QJavaSDK{
	public final static String TAG = "QJAVASDK";
    public final static String CNY = "CNY";
	/**
	 * Set by init on its first call whatever platform was passed, so later calls never run the
	 * switch again.
	 */
	private static boolean hasInit = false;
	private static QJavaSDK sharedQJavaSDK;

	/**
	 * Filled by initialized. CallShop casts it to Activity for the recharge screen, so it must
	 * hold an Activity by then.
	 */
	public static Context pContext = null;

	public static interface JavaSDKInterface {

		public void login();

		public void logout();

		public void createRole(String serverId, String roleId, String roleName);

		public void pay(int tag, String orderid, String cp_orderid,
				String totalPrice, float price, String productName);

		public void binduser();

		public void usercenter();

		public String getOpenId();

		public String getAccessToken();

		public String getTimeStamp();

		public long getUid();

		public long getTime();

		public String getUdid();

		public String getCurrency();
	}

	/**
	 * Stays null until init meets a supported platform number; the null checks in the wrappers
	 * rely on this.
	 */
	public static JavaSDKInterface pJavaSDKInterface;
	public static int pPlatform = 0;

	public static boolean getHasInit() {
		return hasInit;
	}

	public static QJavaSDK defaultQJavaSDK() {
		if (sharedQJavaSDK == null) {
			sharedQJavaSDK = new QJavaSDK();
		}
		return sharedQJavaSDK;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void initialized(Context context) {
		pContext = context;
	}

	public static Context getContext() {
		return pContext;
	}

	/**
	 * Example: init(18) builds an NGamesSDK, while init(5) only logs an error and leaves
	 * pJavaSDKInterface null, yet hasInit still becomes true.
	 */
	private static void init(int platform) {

		if (hasInit) {
			return;
		}

		pPlatform = platform;
		switch (platform) {

            case QSDKPlatform.ePlatform_NGames:
			{
                pJavaSDKInterface = new NGamesSDK();
            }
            break;
		default:
			Log.e(TAG, platform + "platform was not supported");

		}
		hasInit = true;
	}

	public static void login(int platform) {

		init(platform);
		pJavaSDKInterface.login();
	}

	public static void logout() {
		if (pJavaSDKInterface == null) {
			return;
		}
		pJavaSDKInterface.logout();
	}

	public static String getOpenId() {
		if (pJavaSDKInterface == null) {
			return "";
		}
		return pJavaSDKInterface.getOpenId();
	}

	public static String getAccessToken() {
		if (pJavaSDKInterface == null) {
			return "";
		}
		return pJavaSDKInterface.getAccessToken();
	}

	public static long getUid() {
		if (pJavaSDKInterface == null) {
			return 0;
		}
		return pJavaSDKInterface.getUid();
	}

	public static long getTime() {
		if (pJavaSDKInterface == null) {
			return 0;
		}
		return pJavaSDKInterface.getTime();
	}

	public static String getUdid() {
		if (pJavaSDKInterface == null) {
			return "";
		}
		return pJavaSDKInterface.getUdid();
	}

	public static void pay(int tag, String orderid, String cp_orderid, String totalprice, float price, String productName) {
		if (pJavaSDKInterface == null) {
			return;
		}
		pJavaSDKInterface.pay(tag, orderid, cp_orderid, totalprice, price, productName);
	}

	public  static void createRole(int zoneId, String roleId) {
		if (pJavaSDKInterface == null) {
			return;
		}
		// The zone number is passed as text, so zoneId 7 becomes "7", together with a fixed
		// serverId of "0".
		pJavaSDKInterface.createRole("0", Integer.toString(zoneId), roleId);
	}

	public static void binduser(int platform) {
		init(platform);
		pJavaSDKInterface.binduser();
	}

	public static void usercenter() {
		if (pJavaSDKInterface == null) {
			return;
		}
		pJavaSDKInterface.usercenter();
	}

	public static String getCurrency() {
		if (pJavaSDKInterface == null) {
			return "";
		}
		return pJavaSDKInterface.getCurrency();
	}

	public static String getTimeStamp() {
		return pJavaSDKInterface.getTimeStamp();
	}

	/**
	 * Reports exit to the native side straight away with result 0, on the calling thread.
	 */
	public static void exitGame(){
		QSDKObserver.sharedQSDKObserver().onExitGame(0);
	}

	public static void CallShop(int tag, String productId,String roleName){
        // Registers the stored user with the agent again, this time with the given role name and
        // an empty third field, before opening the recharge screen through runOnUiThread.
        NGamesAgent.setRechargeUserInfo(NGamesSDK.userInfo.getId(), NGamesAgent.getRechargeUserType(NGamesSDK.userInfo.getUserType()), "", roleName);
        Q2.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NGamesAgent.toRecharge((Activity)QJavaSDK.pContext);
            }
        });
    }
}
