/*
 * Wraps the NGamesAgent account library behind QJavaSDK.JavaSDKInterface. The constructor
 * registers a login callback and creates the agent, while login and binduser open agent screens
 * through runOnUiThread. When the agent reports a login or a registration, the user record is kept
 * in the static userInfo and success is sent to the native observer through runOnGLThread. The
 * account getters read that stored record, so they depend on a login having completed first.
 */
package com.privolin.game.utils.sdk;

import android.util.Log;

import com.weldavel.game321sdk.pop.PopWindowManager;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.weldavel.game321sdk.util.UserInfo;
import com.privolin.game.main.Q2;

public class NGamesSDK implements QJavaSDK.JavaSDKInterface {
    private final String TAG = "cocos2d";
    
    private NGamesAgent.NGamesAgentCallBack userCallback;
    public static UserInfo userInfo;
    
	public NGamesSDK() {

        // Only message types 1 and 3 are acted on. Both store the user and differ only in whether
        // a "login" or a "register" event is tracked; any other type is ignored.
        userCallback = new NGamesAgent.NGamesAgentCallBack() {
            @Override
            public void onLogin(UserInfo info) {
                Log.i(TAG,"login callback");
                switch (info.getMessageType()) {
                    case 1:
                        completeLogin(info);
                        Statistics.track(null, "login", 0);
                        break;
                    case 3:
                        completeLogin(info);
                        Statistics.track(null, "register", 0);
                        break;
                    default:
                        break;
                }
            }
        };

        Log.i(TAG,"init ngames");
        NGamesAgent.setConfigLang(Q2.instance, "en");//设置语言，缺省默认是英文
        NGamesAgent.create(Q2.instance, userCallback);
        Log.i(TAG,"init ngames ok");
	}
	
	/**
	 * Stores the user first, so getOpenId and getAccessToken already return data by the time the
	 * native side is told. The notify call passes ret 1 and an empty userId.
	 */
	private void completeLogin(final UserInfo info) {
        userInfo = info;
        NGamesAgent.setRechargeUserInfo(info.getId(), NGamesAgent.getRechargeUserType(info.getUserType()), "1", info.getUserName());
        PopWindowManager.createPopView(Q2.instance);
        Q2.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"login ok call lua");
                QSDKObserver.sharedQSDKObserver().onLoginNotify(1,"");
            }
        });
	}
	
	@Override
	public void login() {
        Q2.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"start login");
                NGamesAgent.toLogin(Q2.instance);
                Statistics.track(null, "open", 0);
            }
        });
	}

	@Override
	public void logout() {
        // Only tells the native observer, with ret 1; the agent itself is not called.
        Q2.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                QSDKObserver.sharedQSDKObserver().onLogoutNotify(1);
            }
        });

	}

	@Override
	public String getOpenId() {
		return userInfo.getId();
	}

	@Override
	public String getAccessToken() {
		return userInfo.getServiceToken();
	}

	@Override
	public String getTimeStamp() {
		return userInfo.getUserType();
	}

	@Override
	public void pay(int tag, String orderid, String cp_orderid, String totalPrice, final float price, final String productName) {
	}

	@Override
	public void createRole(String serverId, String roleId, String roleName) {
	}

	@Override
	public void binduser() {
        Q2.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NGamesAgent.toBind(Q2.instance);
            }
        });
	}

	@Override
	public void usercenter() {
	}

	@Override
	public String getCurrency() {
		return QJavaSDK.CNY;
	}

	/**
	 * Returns a constant 0, as getTime does; getUdid likewise returns a constant empty string.
	 */
	@Override
	public long getUid() {
		return 0;
	}

	@Override
	public long getTime() {
		return 0;
	}

	@Override
	public String getUdid() {
		return "";
	}


}
