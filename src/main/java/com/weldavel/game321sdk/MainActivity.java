/*
 * Runs a demo of the game SDK: on create it shows a language picker, and picking a language stores
 * that language and creates NGamesAgent with a login callback. The login callback shows the user's
 * details on screen and keeps the user in mUserInfo. Four buttons start login, share a Facebook
 * post, show the floating pop menu or remove it. Showing the menu passes recharge user info to the
 * SDK only if mUserInfo was set by an earlier login. Lifecycle events are forwarded to NGamesAgent
 * and to FBShareHelper.
 */
package com.weldavel.game321sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weldavel.game321sdk.facebook.FBShareHelper;
import com.weldavel.game321sdk.pop.PopMenuView;
import com.weldavel.game321sdk.pop.PopWindowManager;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.weldavel.game321sdk.util.UserInfo;
import com.weldavel.game321sdk.view.RechargeDialog;

public class MainActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "MainActivity";
	/**
	 * onClick checks which of these buttons was tapped by calling equals on the view, and all four
	 * use this activity as their click listener.
	 */
	Button btn_login, btn_share, btn_showpop, btn_removepop;

	/**
	 * Stays null until the first login callback. onClick checks it for null before it passes
	 * recharge info to the SDK.
	 */
	private UserInfo mUserInfo = null;
	private FBShareHelper mFBShareHelper;

	private void initView() {
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_showpop = (Button) findViewById(R.id.btn_showpop);
		btn_removepop = (Button) findViewById(R.id.btn_removepop);
		btn_login.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_showpop.setOnClickListener(this);
		btn_removepop.setOnClickListener(this);
	}

	/**
	 * Builds the share helper with a toast for success and one for failure, then calls its
	 * onCreate. The saved state argument is not used here.
	 */
	public void initFBShare(Bundle savedInstanceState) {
		mFBShareHelper = new FBShareHelper(this, new FBShareHelper.ShareCallBack() {

			@Override
			public void onSuccess() {
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\u0279\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure() {
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\u0723\ufffd", Toast.LENGTH_SHORT).show();
			}
		}, null);
		mFBShareHelper.onCreate();
	}

	/**
	 * The dialog cannot be cancelled by the back key or by a touch outside it. It closes only when
	 * one of the five language rows is tapped, and each row first calls initNGameSDK with its
	 * language constant.
	 */
	public void showLangConfigDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdSDK\ufffd\ufffd\ufffd\ufffd");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_lang, null);
		dialog.setContentView(view);
		TextView tv_lang_cn = (TextView) view.findViewById(R.id.tv_lang_cn);
		TextView tv_lang_tw = (TextView) view.findViewById(R.id.tv_lang_tw);
		TextView tv_lang_en = (TextView) view.findViewById(R.id.tv_lang_en);
		TextView tv_lang_fr = (TextView) view.findViewById(R.id.tv_lang_fr);
		TextView tv_lang_th = (TextView) view.findViewById(R.id.tv_lang_th);
		tv_lang_cn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initNGameSDK(NGamesAgent.LANG_CN);
				dialog.dismiss();
			}
		});
		tv_lang_tw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initNGameSDK(NGamesAgent.LANG_TW);
				dialog.dismiss();
			}
		});
		tv_lang_en.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initNGameSDK(NGamesAgent.LANG_EN);
				dialog.dismiss();
			}
		});
		tv_lang_fr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initNGameSDK(NGamesAgent.LANG_FR);
				dialog.dismiss();
			}
		});
		tv_lang_th.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initNGameSDK(NGamesAgent.LANG_TH);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The language is stored before create runs, and the log reads it back through
	 * NGameDefinition. Message types 1 to 4 each add their own line to the summary, and any other
	 * type adds nothing.
	 */
	public void initNGameSDK(String lang) {
		NGamesAgent.setConfigLang(getApplicationContext(), lang);
		Log.d(TAG, "lang:" + NGameDefinition.getAppLang(getApplicationContext()));
		NGamesAgent.create(this, new NGamesAgent.NGamesAgentCallBack() {
			@Override
			public void onLogin(UserInfo userInfo) {
				String info = "id:" + userInfo.getId() + ", username = " + userInfo.getUserName()
						+ ", userType = " + userInfo.getUserType() + ", service_token = "
						+ userInfo.getServiceToken() + ", email = " + userInfo.getEmail();
				switch (userInfo.getMessageType()) {
				case 1:
					info += " \n\ufffd\ufffd\u00bc\ufffd\u0279\ufffd";
					break;
				case 2:
					info += " \n\ufffd\udb9a\ude33\u0279\ufffd";
					break;
				case 3:
					info += " \n\u05e2\ufffd\ufffd\u0279\ufffd";
					break;
				case 4:
					info += " \n\u05e2\ufffd\ufffd\udb9a\ude33\u0279\ufffd";
					break;
				default:
					break;
				}
				mUserInfo = userInfo;
				// Registers the user for recharge with server id "1" and name "demo_user" right
				// after login. The pop menu branch in onClick repeats the same call.
				NGamesAgent.setRechargeUserInfo(mUserInfo.getId(),
						NGamesAgent.getRechargeUserType(mUserInfo.getUserType()), "1", "demo_user");
				((TextView) findViewById(R.id.text)).setText(info);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on so that a share flow started in shareFacebook can finish.
		mFBShareHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btn_login)) {
			NGamesAgent.toLogin(this);
		} else if (v.equals(btn_share)) {
			mFBShareHelper.shareFacebook(this, "Demo Studio", "description",
					"https://social.example/officialpage", null);
		} else if (v.equals(btn_showpop)) {
			// Creates the pop view and sets its callback on every tap. The callback only logs when
			// the recharge menu opens.
			PopWindowManager.createPopView(this);
			PopMenuView.setNGamesMenuCallBack(new PopMenuView.NGamesMenuCallBack() {

				@Override
				public void onRechargeMenuShow(RechargeDialog dialog) {
					Log.d(TAG, "onRechargeMenuShow()");
				}
			});
			if (mUserInfo != null) {
				NGamesAgent.setRechargeUserInfo(mUserInfo.getId(),
						NGamesAgent.getRechargeUserType(mUserInfo.getUserType()), "1", "demo_user");
			}
		} else if (v.equals(btn_removepop)) {
			PopWindowManager.removePopView(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		NGamesAgent.configurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		Log.d(TAG, "onCreate()");
		showLangConfigDialog();
		// Share helper setup; FBShareHelper restores nothing from the saved state.
		initFBShare(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Removes the pop view and destroys the agent before super.onDestroy. The share helper is
		// torn down last.
		PopWindowManager.removePopView(this);
		NGamesAgent.destroy();
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
		mFBShareHelper.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mFBShareHelper.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onRestart() {
		// The agent is told to restart before super.onRestart runs.
		NGamesAgent.restart();
		Log.d(TAG, "onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFBShareHelper.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mFBShareHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}
}
