/*
 * Share requests from the game land here and, unless handed to FBShareAPI, are answered at once
 * through the native callbackShare via callback. Only shareStoryTo with PLATFORM_NGAMES forwards
 * anything. Every other platform and share kind gets type 2 with "platform not support".
 */
package com.privolin.game.utils.shareSDK;

import android.graphics.Bitmap;

import com.privolin.game.utils.fbapi.FBShareAPI;

import java.io.ByteArrayOutputStream;

public class QShareSDK {

	private static QShareSDK _instance;

	/**
	 * Powers of two, so each platform has its own bit.
	 */
	public static final int PLATFORM_WECHAT		= 0x01;
	public static final int PLATFORM_FB       	= 0x02;
	public static final int PLATFORM_NGAMES    	= 0x04;

	public static QShareSDK getInstance(){
		if(_instance == null){
			_instance = new QShareSDK();
		}
		return _instance;
	}

	public static void callback(int type,String msg){
		getInstance().callbackShare(type,msg);
	}

	public native void callbackShare(int type,String msg);

	public static void shareTextTo(int platform, String message){

		// Both branches send the same reply, so the platform value makes no difference here.
		// shareImageTo and shareLinkTo behave the same way.
		switch (platform){
			case PLATFORM_FB:
			{
				callback(2,"platform not support");
			}
			break;
			default:
			{
				callback(2,"platform not support");
			}
		}
	}

	public static void shareImageTo(int platform, String image){

		switch (platform){
			case PLATFORM_FB:
			{
				callback(2,"platform not support");
			}
			break;
			default:
			{
				callback(2,"platform not support");
			}
		}
	}

	public static void shareLinkTo(int platform, String link, String title, String description, String iamgeurl){

		switch (platform){
			case PLATFORM_FB:
			{
				callback(2,"platform not support");
			}
			break;
			default:
			{
				callback(2,"platform not support");
			}
		}
	}

	public static void shareStoryTo(int platform, String story, String link, String title, String description, String iamgeurl){

		switch (platform){
			case PLATFORM_NGAMES:
			{
				FBShareAPI.sendStory(story,link,title,description,iamgeurl);
			}
			break;
			default:
			{
				callback(2,"platform not support");
			}
		}
	}

	/**
	 * bmp Bitmap对象.
	 * boolean needRecycle 转换后是否回收Bitmap
	 *
	 * */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The PNG is encoded before the optional recycle, since a recycled bitmap can no longer be
		// compressed. The returned array is a separate copy of the stream's bytes.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
