/*
 * Holds the single Java object whose native methods carry SDK results from Java into the native
 * game code. Callers such as NGamesSDK and QJavaSDK fetch it through sharedQSDKObserver().
 */
package com.privolin.game.utils.sdk;

public class QSDKObserver {
	
	public static QSDKObserver sharedQSDKObserver;
	
	/**
	 * Created lazily on the first call. The public field of the same name holds it and can also be
	 * read or replaced directly.
	 */
	public static QSDKObserver sharedQSDKObserver(){
		if(sharedQSDKObserver == null){
			sharedQSDKObserver = new QSDKObserver();
		}
		return sharedQSDKObserver;
	}

	public native void onGuestLogin();

	public native void onBindUserNotify(int ret);

	public native void onLoginNotify(int ret,String userId);

	public native void onPayNotify(int errCode,String errMsg);

	public native void onLogoutNotify(int ret);

    public native void onAcdNotify(int key, int ret, String userId,
            String message);

    public native void onAppraise(boolean score);

    public native void onThirdBinding(boolean result, String type);

    public native void onGoogleNotify(int result, String data, String signature);

    //实名制发通道过来的结果
    public native  void onNameVerified(String result);

    //退出游戏接口
    public native void onExitGame(int result);

    public native void onLoginBackNotify();
    
    //商品信息返回
    public native  void returnProductPrice(int result,
    										String productIds,
    										String prices,
    										String currencies);

}
