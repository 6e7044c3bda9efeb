/*
 * Static helpers for the SDK. They build paths and files on external storage, with a per-app game
 * directory named by the MD5 of the app ID, and read or write whole files as strings. They also
 * get a device ID, check user names with regular expressions, size dialogs against the screen,
 * URL-encode values and briefly block repeat clicks on a view. The only mutable shared state is
 * the public APP_ID.
 */
package com.weldavel.game321sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public final class Util {
	public static int APP_ID = 1;
	public static final String ROOT_DIR_FILE = "game321";
	/**
	 * Evaluated once at class load, whether or not storage is mounted; getSDPath instead checks
	 * the mount state on every call.
	 */
	public static final String SD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String FILE_NAME = "guest";
	
	/**
	 * Returns null when external storage is not mounted, so callers test the result with
	 * TextUtils.isEmpty before building paths on it.
	 */
	public static String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString();// 获取根目录
		}
		return null;
	}

	public static String getGamePath(Context mContext){
		// The path is relative: "game321/" followed by the 32 hex digits of the app ID's MD5, so
		// each app ID gets its own subdirectory and the result fits as dirName for
		// createDirOnSDCard.
		String path = ROOT_DIR_FILE + "/" + Util.md5(NGameDefinition.getNGameAppID(mContext));
		LogUtil.d("path", "path : " + path + "; appID :" + NGameDefinition.getNGameAppID(mContext));
		return path;
		
	}
	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName 目录名
	 * @return 创建的目录，没有SD卡时为null
	 */
	public static File createDirOnSDCard(String dirName) {
		String path = getSDPath();
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File dir = new File(path + File.separator + dirName + File.separator);
		// The mkdirs result is ignored, so the File is returned whether the directory was created,
		// already existed or could not be made.
		dir.mkdirs();
		return dir;
	}


	/**
	 * 在SD卡上创建文件
	 * 
	 * @param fileName 文件名
	 * @param filePath 所在目录
	 * @return 创建的文件，没有SD卡时为null
	 */
	public static File createFileOnSDCard(String fileName,String filePath) {
		String path = getSDPath();
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path + File.separator +filePath+ File.separator + fileName);
		try {
			// The parent directory must already exist or an IOException is printed and the File is
			// still returned; an existing file is left untouched.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;

	}

	public static String getIMEI(Context context) {
		String deviceId = "";
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
			Log.d("debug","----->tm-------"+tm);
		} catch (Exception e) {
			// Any exception while reading the device ID yields a random UUID, which is new on each
			// failing call, so that fallback is not stable between calls.
			UUID uuid = java.util.UUID.randomUUID();
			deviceId = uuid.toString();
			Log.d("debug","----->UUID-----------"+uuid);
		}
		return deviceId;
	}


	private static final UUID UUID = java.util.UUID.randomUUID();

	/**
	 * Hashes the UTF-8 bytes and writes each of the 16 digest bytes as two lowercase hex digits,
	 * so the result is always 32 characters; a null string throws NullPointerException.
	 */
	public static String md5(String string) {
		LogUtil.d("NGameDefinition", "md5 to string = " + string);
		byte[] hash;

		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Masking turns the signed byte into 0..255, e.g. -1 becomes 255 ("ff"); values below
			// 16 get a leading zero, so 0x0A gives "0a" rather than "a".
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		LogUtil.d("NGameDefinition", "md5 = " + hex.toString());
		return hex.toString();
	}
	
	public static void writeFileSdcard(String fileName,String message) {
		try {
			// Opening the stream creates the file or truncates it; every error is printed and
			// swallowed, so the caller cannot tell whether the write happened.
			FileOutputStream fout = new FileOutputStream(fileName);
			byte[] bytes = message.getBytes();
			try {
				fout.write(bytes);
			} finally {
				fout.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String readFileSdcard(String fileName) {
		String res="";
		try {
			FileInputStream fin = new FileInputStream(fileName);
			try {
				// The whole file is read into one buffer sized by available() and decoded as
				// UTF-8; on any error, including a missing file, "" is returned.
				int length = fin.available();
				byte [] buffer = new byte[length];
				fin.read(buffer);

				res = EncodingUtils.getString(buffer, "UTF-8");
			} finally {
				fin.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
	 public static boolean getFileIsExist(String path){
		   File f=new File(path);
		   if(!f.exists()){
		    return false;
		   }
		  return true;
	 }
	
	//防止连续点击。
	public static  void preventDoubleClick(final View v, long delayMillis) {
		// Clicks are re-enabled by a Runnable posted to the view's own queue after delayMillis, so
		// taps during that window are ignored.
		v.setClickable(false);
		v.postDelayed(new Runnable() {

			@Override
			public void run() {
				v.setClickable(true);
			}
		}, delayMillis);
	}
	
	
	//验证英文名称
	public static boolean isGame321UserName(String text){
		// The name must be a lowercase letter followed by 3 to 16 lowercase letters, digits or
		// underscores, i.e. 4 to 17 characters: "ab_1" passes, "Ab12" and "1abc" fail.
		Pattern p = Pattern.compile("^([a-z]){1}([a-z0-9]|[_]){3,16}$");
		Matcher m = p.matcher(text);
		if(m.matches()){
			return true;
		}else{
			return false;
		}
	}
	//验证首字母
	public static boolean isFirstLetter(String text){
		// Since matches() needs the whole string and ".*?" takes any rest without line breaks,
		// only the first character is tested: "a" and "abc!" pass, while "", "Abc" and "a\nb"
		// fail.
		String regex = "[a-z].*?";// 定义正则表达式
		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(text); // 定义文字规则
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}
	
	//判断是空json
	public static String isNullJSON(String json){
		// Null, the empty string and the literal text "null" all become ""; any other value is
		// returned unchanged.
		if(TextUtils.isEmpty(json)||"null".equals(json)){
			json = "";
		}
		return json;
	}
	
	
	
	public static void setDialogWidth(Activity oActivity, Dialog oDialog,
			double x, double y) {
		Window oWindow = oDialog.getWindow(); // 获得dialog的window窗口
		WindowManager.LayoutParams lp = oWindow.getAttributes(); // 获得窗口属性
		Display oDisplay = oActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		// x and y are fractions of the screen size, truncated by the cast: on a 1080 px wide
		// display x = 0.8 gives 864 px.
		lp.width = (int) (oDisplay.getWidth() * x); // 宽度为屏幕宽度的x倍
		lp.height = (int) (oDisplay.getHeight() * y);// 高度为屏幕高度的y倍
		oWindow.setGravity(Gravity.CENTER);
		oWindow.setAttributes(lp);
	}
	
	/** url encode */
    public static String toURLEncoded(String value) {
        // Null or empty input returns "" without encoding.
        if (value == null || value.equals("")) {  
            return "";  
        }  
  
        try  
        {  
            String str = new String(value.getBytes(), "UTF-8");  
            // URLEncoder encodes spaces as '+', so "a b&c" becomes "a+b%26c"; on an exception the
            // value is logged and "" is returned.
            str = URLEncoder.encode(str, "UTF-8");  
            return str;  
        }  
        catch (Exception e)  
        {  
        	LogUtil.d("URLEncoded", "toURLEncoded error:" + value);
        }  
  
        return "";
    }
}
