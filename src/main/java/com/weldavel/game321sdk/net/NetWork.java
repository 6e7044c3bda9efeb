package com.weldavel.game321sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a request to the account server on a worker thread; the reply reaches the callback later,
 * on the main thread, so callers may set it after asyncHttp.
 */
public class NetWork {

	public static final String TAG = "NetWork";
	/** The code of a reply that never came: no connection, timeout, HTTP error. */
	public static final int CODE_NET_FAULT = 11111;
	/**
	 * Used for both connect and read, so one request can wait about 30 s (15000 + 15000 ms) before
	 * it fails.
	 */
	private static final int TIMEOUT = 15000;

	private NetCallBack mNetCallBack;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void setNetCallBack(NetCallBack netCallBack) {
		mNetCallBack = netCallBack;
	}

	/** Posts the parameters (and the app id) to the method on the server of the SDK's config. */
	public void asyncHttp(Context context, String method, HashMap<String, String> params) {
		asyncHttp(NGameDefinition.getMethodUrl(context, method), NGameDefinition.getRequestParams(context, params));
	}

	/** Posts a ready, URL-encoded body to the URL. */
	public void asyncHttp(final String url, final String params) {
		// A fresh thread per request, so concurrent requests may reply in any order.
		new Thread("NetWork") {
			@Override
			public void run() {
				// Stays CODE_NET_FAULT only when post throws.
				int code = CODE_NET_FAULT;
				String msg;
				String content = "";
				try {
					content = post(url, params);
					msg = "";
					code = 0;
					// A reply without "code", or one that is not JSON at all, counts as success:
					// code 0 and an empty msg.
					try {
						JSONObject json = new JSONObject(content);
						code = json.optInt("code", 0);
						msg = json.optString("msg", "");
					} catch (JSONException e) {
						LogUtil.d(TAG, "reply is not JSON: " + url);
					}
				} catch (IOException e) {
					// HTTP errors land here too, e.g. msg "java.io.IOException: HTTP 500" with
					// content "".
					msg = e.toString();
				}
				LogUtil.d(TAG, url + " -> " + code + " " + msg);
				final int resultCode = code;
				final String resultMsg = msg;
				final String resultContent = content;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Read on the main thread when the reply arrives, so the callback set most
						// recently gets it.
						if (mNetCallBack != null) {
							mNetCallBack.onResult(resultCode, resultMsg, resultContent);
						}
					}
				});
			}
		}.start();
	}

	private static String post(String url, String params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(params.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// Any status other than 200, including other 2xx codes, is a network fault.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
				return body.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
