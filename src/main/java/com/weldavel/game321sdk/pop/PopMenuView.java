/*
 * Builds the horizontal button strip that the floating pop view opens, and sends each button tap
 * to a screen, a dialog, a browser link or removal of the whole pop window. setConfig clears the
 * layout, inflates the buttons through addButton and then adds a background strip on the side
 * given by menuMode, so it must run before the menu is shown. Static fields carry the recharge
 * user data, the account type and the callback across instances. setRechargeUserInfo and
 * setNGamesMenuCallBack fill them, and updatePopViewUI refreshes the bind button through the
 * static bindBtn reference left by the latest build.
 */
package com.weldavel.game321sdk.pop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.SelectBindActivity;
import com.weldavel.game321sdk.SupportActivity;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.tools.SPTools;
import com.weldavel.game321sdk.view.RechargeDialog;

public class PopMenuView extends LinearLayout implements View.OnClickListener {

	public static final String TAG = "PopMenuView";
	/** 悬浮按钮的位置选择，向左展开还是向右展开 */
	public static final int MODE_MENU_LEFT = 1;
	public static final int MODE_MENU_RIGHT = 2;
	
	/** button的按钮类型 */
	public final static int TYPE_MENU_BING = 0x1;
	public final static int TYPE_MENU_TOPUP = 0x2;
	public final static int TYPE_MENU_COMMENT = 0x3;
	public final static int TYPE_MENU_BBS = 0x4;
	
	/**
	 * Shared by every instance and cleared by onDestroy; while it is null a recharge tap still
	 * opens the dialog, but no one is handed it.
	 */
	private static NGamesMenuCallBack mNGamesMenuCallBack = null;

	/**
	 * Holds MODE_MENU_LEFT or MODE_MENU_RIGHT and is overwritten by each setConfig call.
	 */
	public int menuMode = MODE_MENU_LEFT;

	/**
	 * Static so updatePopViewUI can reach it without an instance; it points at the button from the
	 * most recent addButton call and is null until the first one.
	 */
	static Button bindBtn;
	/** 充值按钮 */
	Button rechargeBtn;
	/** 粉丝页 */
	Button bbsBtn;
	/** 巴哈按钮 */
	Button bahamutBtn;
	/** 论坛 */
	Button forumBtn;
	/** 隐藏按钮 */
	Button hideBtn;

	public Context mContext;

	/** 充值需要的参数 */
	public static String mUserid = "";
	/**
	 * These values and mUserid are passed unchanged to RechargeDialog.recharge on a recharge tap,
	 * and they stay empty strings until setRechargeUserInfo runs.
	 */
	public static String mUsertype = "";
	public static String mUSid = "";
	public static String mCharacterName = "";
	
	/** 账户类型 */
	public static String mAccountType = Integer.toString(0);

	public PopMenuView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		mContext = context;
		setOrientation(HORIZONTAL);
	}

	@Override
	public void onClick(View v) {
		// Taps are matched against the buttons stored by the latest addButton call, and at most
		// one branch runs per tap.
		if(v.equals(bindBtn)){
			Intent intent = new Intent(mContext, SelectBindActivity.class);
			mContext.startActivity(intent);
		}else if(v.equals(rechargeBtn)){
			// The cast requires mContext to be an Activity, or it throws ClassCastException. The
			// callback receives the dialog only after recharge has created it.
			RechargeDialog dialog = RechargeDialog.recharge((Activity) mContext, "", mUserid, mUSid, mCharacterName, mUsertype);
			if (mNGamesMenuCallBack != null) {
				mNGamesMenuCallBack.onRechargeMenuShow(dialog);
			}
		}else if(v.equals(bbsBtn)){
			showFacebookFans(mContext);
		}else if(v.equals(bahamutBtn)){
			showBahamut(mContext);
		}else if(v.equals(forumBtn)){
			showforum(mContext);
		}else if(v.equals(hideBtn)){
			// The pop window is removed only on confirm, through PopWindowManager.removePopView,
			// which detaches the whole floating window and not just this menu; cancel just closes
			// the dialog.
			new AlertDialog.Builder(mContext)
			.setMessage(getResources().getString(R.string.com_weldavel_hide_pop))
			.setPositiveButton(getResources().getString(R.string.com_weldavel_confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					PopWindowManager.removePopView(mContext);
				}
			})
			.setNegativeButton(getResources().getString(R.string.com_weldavel_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
		
	}
	
	/**
	 * 显示facebook粉丝页
	 */
	public static void showFacebookFans(Context context){
		// TextUtils.isEmpty covers both null and "", so a missing URL only logs and opens nothing.
		String strURL = NGameDefinition.getNGameFacebookFans(context);
		 if( ! TextUtils.isEmpty(strURL)){
			 Uri uri = Uri.parse(strURL); 
			 Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
			 context.startActivity(intent);
		 }else{
			 LogUtil.d(TAG, "配置文件中未设置粉丝页。");
		 }
	}
	
	/**
	 * 显示巴哈
	 */
	public static void showBahamut(Context context){
		// Same flow as showFacebookFans, but it reads the URL from getNGameBahamut.
		String strURL = NGameDefinition.getNGameBahamut(context);
		 if( ! TextUtils.isEmpty(strURL)){
			 Uri uri = Uri.parse(strURL); 
			 Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
			 context.startActivity(intent);
		 }else{
			 LogUtil.d(TAG, "配置文件中未设置巴哈姆特。");
		 }
	}
	
	/**
	 * 显示论坛
	 */
	public static void showforum(Context context){
		// Unlike the two link methods, this starts SupportActivity with no configuration check.
		SupportActivity.start(context);
	}

	public void setConfig(int menuMode) {
		// Clearing first lets showMenu call this on every open without stacking duplicate buttons.
		removeAllViews();
		this.menuMode = menuMode;
		addButton();
		// In left mode the background strip is appended after the buttons, so it sits to their
		// right. In right mode it is inserted at index 0, to their left. Both the strip and the
		// button group have weight 1, so they share spare width equally.
		if (menuMode == MODE_MENU_LEFT) {
			LinearLayout menuView = new LinearLayout(mContext);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,1);
			menuView.setBackgroundResource(R.drawable.com_weldavel_pop_menu_bg_right_normal);
			addView(menuView, layoutParam);
		} else {
			LinearLayout menuView = new LinearLayout(mContext);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,1);
			menuView.setBackgroundResource(R.drawable.com_weldavel_pop_menu_bg_left_normal);
			addView(menuView, 0, layoutParam);
		}
	}

	public void addButton() {
		// Inflated with no parent, so the layout root becomes a standalone view that is added at
		// the end with the weighted params.
		LinearLayout menuView = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.com_weldavel_pop_menu_item, null);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,1);
		
		// 绑定
		bindBtn = (Button) menuView
				.findViewById(R.id.pop_menu_bind_btn);
		bindBtn.setOnClickListener(this);
		// The bind button shows only when mAccountType is the string "0", the same rule
		// updatePopViewUI applies later.
		if(Integer.toString(0).equals(mAccountType)){
			bindBtn.setVisibility(View.VISIBLE);			
		}else{
			bindBtn.setVisibility(View.GONE);
		}
		
		// 充值
		rechargeBtn = (Button) menuView
				.findViewById(R.id.pop_menu_recharge_btn);
		rechargeBtn.setOnClickListener(this);
		// This flag and the three SPTools flags below are read only when the menu is built, so a
		// change takes effect on the next setConfig.
		if(SPTools.getInstance(mContext).isShowRecharge()){
			rechargeBtn.setVisibility(View.VISIBLE);			
		}else{
			rechargeBtn.setVisibility(View.GONE);
		}
		
		// BBS
		bbsBtn = (Button) menuView
				.findViewById(R.id.pop_menu_bbs_btn);
		bbsBtn.setOnClickListener(this);
		if(SPTools.getInstance(mContext).isShowFacebook()){
			bbsBtn.setVisibility(View.VISIBLE);			
		}else{
			bbsBtn.setVisibility(View.GONE);
		}
		
		// 巴哈
		bahamutBtn = (Button) menuView
				.findViewById(R.id.pop_menu_bahamut_btn);
		bahamutBtn.setOnClickListener(this);
		if(SPTools.getInstance(mContext).isShowBahamut()){
			bahamutBtn.setVisibility(View.VISIBLE);			
		}else{
			bahamutBtn.setVisibility(View.GONE);
		}
		
		// 论坛
		forumBtn = (Button) menuView
				.findViewById(R.id.pop_menu_forum_btn);
		forumBtn.setOnClickListener(this);
		if(SPTools.getInstance(mContext).isShowForum()){
			forumBtn.setVisibility(View.VISIBLE);			
		}else{
			forumBtn.setVisibility(View.GONE);
		}
		
		// 隐藏按钮
		hideBtn = (Button) menuView
				.findViewById(R.id.pop_menu_hide_btn);
		// No visibility rule is applied, so the hide button always shows.
		hideBtn.setOnClickListener(this);
		
		addView(menuView, layoutParam);
	}


	public void onDestroy() {
		// Only the shared callback is cleared; the static user fields and bindBtn keep their
		// values.
		mNGamesMenuCallBack = null;
	}
	
	public static void setRechargeUserInfo(String userid, String usertype,
			String serverId, String characterName) {
		mUserid = userid;
		mUsertype = usertype;
		mUSid = serverId;
		mCharacterName = characterName;
	}
	
	/**
	 * Does nothing before the first menu is built. Otherwise it uses the addButton rule: visible
	 * for "0", hidden for any other value, empty or null.
	 */
	public static void updatePopViewUI() {
		if (bindBtn == null) {
			return;
		}
		if (!TextUtils.isEmpty(mAccountType) && Integer.toString(0).equals(mAccountType)) {
			bindBtn.setVisibility(View.VISIBLE);
		} else {
			bindBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces any earlier callback; the parameter hides the field, hence the class-qualified
	 * assignment.
	 */
	public static void setNGamesMenuCallBack(
			NGamesMenuCallBack mNGamesMenuCallBack) {
		PopMenuView.mNGamesMenuCallBack = mNGamesMenuCallBack;
	}

	/**
	 * Receives the recharge dialog each time the recharge button opens it.
	 */
	public interface NGamesMenuCallBack {
		void onRechargeMenuShow(RechargeDialog dialog);
	}
}
