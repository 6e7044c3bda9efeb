/*
 * Shows a full-width dialog whose TopupWebView loads a mobile payment page built from account
 * values. recharge() runs the steps in the order they need: the constructor inflates the layout,
 * setData builds murl, and showDialog calls show(). show() runs onCreate, which binds the views,
 * creates the spinner and starts loading murl. The web view and close button stay hidden behind
 * the spinner until the first onPageFinished. The back key and back button walk the page history,
 * and cancelling the spinner closes the whole dialog.
 */
package com.weldavel.game321sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.Util;

public class RechargeDialog extends Dialog {
	/**
	 * The base already ends in "?", so setData appends "app_id=" directly after it.
	 */
	private static final String URL_HOST = "https://www.pay-portal.example/charge/mobile?";
	private Activity mActivity;
	private String murl;
	private TextView tv_topbar_title;
	private TopupWebView mWebView;
	private Button btn_topbar_back, closeBtn;
	private ProgressBar probar_loading;
	private LayoutInflater mLayInf;
	private View mDialogView;
	public String current_url = "";
	private ProgressDialog spinner;

	/**
	 * The layout is only inflated here; it is attached in showDialog, and its child views are
	 * looked up in onCreate.
	 */
	public RechargeDialog(Activity activity) {
		super(activity, R.style.com_weldavel_style_recharge_dialog);
		mActivity = activity;
		mLayInf = LayoutInflater.from(mActivity);
		mDialogView = mLayInf.inflate(R.layout.com_weldavel_dialog_recharge, null);
	}

	/**
	 * setData must come before showDialog, because show() triggers onCreate, which loads murl.
	 */
	public static RechargeDialog recharge(Activity activity, String app_id, String userid, String sid, String user_name,
			String user_type) {
		RechargeDialog dialog = new RechargeDialog(activity);
		dialog.setData(app_id, userid, sid, user_name, user_type);
		dialog.showDialog();
		return dialog;
	}

	/**
	 * Loads murl and then hides the view; DialogWebViewClient makes it visible again once the
	 * first page has finished.
	 */
	private void setWebView() {
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.requestFocus();
		mWebView.clearCache(true);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);// 隐藏缩放按钮

		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.d("progress", "newProgress = " + newProgress);
				// Progress of 100 is not pushed to the bar, because onPageFinished hides the bar
				// instead.
				if (newProgress != 100) {
					probar_loading.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				tv_topbar_title.setText(title);
				// Each new page title is a point where the history may have changed, so the back
				// button visibility is checked again here.
				setBackView();
				super.onReceivedTitle(view, title);
			}

		};

		mWebView.setWebChromeClient(chromeClient);
		mWebView.setWebViewClient(new DialogWebViewClient());
		mWebView.loadUrl(murl);
		mWebView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void dismiss() {
		// The spinner is closed first so it does not stay on screen after the dialog goes.
		if (spinner.isShowing()) {
			spinner.dismiss();
		}
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_topbar_title = (TextView) mDialogView.findViewById(R.id.tv_topbar_title);
		mWebView = (TopupWebView) mDialogView.findViewById(R.id.recharge_web_view);
		btn_topbar_back = (Button) mDialogView.findViewById(R.id.btn_topbar_back);
		closeBtn = (Button) mDialogView.findViewById(R.id.btn_topbar_close);

		probar_loading = (ProgressBar) mDialogView.findViewById(R.id.probar_loading);

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RechargeDialog.this.dismiss();
			}
		});

		btn_topbar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});

		// The close button appears only after the first page finishes loading, at the same moment
		// as the web view.
		closeBtn.setVisibility(View.INVISIBLE);
		// 设置dialog界面点其他地方不消失
		setCanceledOnTouchOutside(false);
		spinner = new ProgressDialog(getContext());
		spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		spinner.setCanceledOnTouchOutside(false);
		spinner.setMessage(getContext().getString(R.string.com_weldavel_recharge_dialog_loading));
		// Cancelling the spinner, for example with the back key, dismisses the whole recharge
		// dialog rather than leaving a blank one.
		spinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				RechargeDialog.this.dismiss();
			}
		});

		// This runs last because the clients it installs use the spinner and the progress bar,
		// which are set up above.
		setWebView();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back first steps through the page history, and only with no history left does the
		// default Dialog handling run; in both cases the result reports the key as handled or not.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mWebView.canGoBack())) {
			mWebView.goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/** webview客户端 */
	private class DialogWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			probar_loading.setVisibility(View.GONE);
			Log.d("RechargeDialog", "onPageFinished()  url = " + url);
			// The spinner is showing only until the first finish, so the reveal happens once, and
			// later page loads just hide the progress bar.
			if (spinner.isShowing()) {
				mWebView.setVisibility(View.VISIBLE);
				closeBtn.setVisibility(View.VISIBLE);
				spinner.dismiss();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			probar_loading.setVisibility(View.VISIBLE);
			Log.d("RechargeDialog", "onPageStarted()  url = " + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			probar_loading.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling the handler stops the load, so the page is never shown under a
			// certificate error.
			probar_loading.setVisibility(View.GONE);
			// Refuse pages whose certificate is invalid
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("RechargeDialog", "shouldOverrideUrlLoading()  url = " + url);
			// Returns the default, so the WebView follows links itself and does not hand them to
			// another app.
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	/**
	 * Shows the back button only when the WebView has history to go back to.
	 */
	public void setBackView() {
		if (mWebView.canGoBack()) {
			btn_topbar_back.setVisibility(View.VISIBLE);
		} else {
			btn_topbar_back.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only the user name is URL-encoded; other values containing & or = change the query. A null
	 * value appears as the text "null". An empty app_id falls back to the configured one.
	 */
	public void setData(String app_id, String userid, String sid, String user_name, String user_type) {
		// For example, app_id "" with user_name "a b" gives URL_HOST + "app_id=" + the configured
		// app id + "&userid=…&sid=…&username=a%20b&user_type=…&lang=" + the configured language.
		StringBuffer sb = new StringBuffer();
		sb.append(URL_HOST).append("app_id=");
		sb.append(TextUtils.isEmpty(app_id) ? NGameDefinition.getNGameAppID(mActivity) : app_id).append("&userid=")
				.append(userid);
		sb.append("&sid=").append(sid);
		sb.append("&username=").append(Uri.encode(user_name));
		sb.append("&user_type=").append(user_type);
		sb.append("&lang=").append(NGameDefinition.getNGameLang(mActivity));
		murl = sb.toString();
		Log.d("RechargeDialog", "murl set");
	}

	public void showDialog() {
		setContentView(mDialogView);
		// setContentView must come before show(), because onCreate finds its views inside
		// mDialogView.
		Util.setDialogWidth(mActivity, this, 1.0, 1);
		show();
		// The spinner is created in onCreate, which show() runs, so it can only be shown after
		// show().
		spinner.show();
	}
}
