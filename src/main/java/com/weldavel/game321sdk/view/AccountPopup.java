/*
 * Popup window that drops an account list below an anchor view. setData binds an AccountAdapter to
 * the list. Tapping an entry stores that account's name as currentAccount, calls the
 * OnAccountListener and closes the popup. show opens the popup when it is hidden and closes it
 * when it is showing.
 */
package com.weldavel.game321sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.adapter.AccountAdapter;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.tools.LogUtil;

import java.util.ArrayList;

public class AccountPopup extends PopupWindow {
	View view_account;
	ArrayList<User> list;
	AccountAdapter mAdapter;
	ListView lv_account;
	private static final String TAG = "AccountPopup";
	Context context;
	public String currentAccount;
	OnAccountListener mOnAccountListener;

	public AccountPopup(Context context) {
		super(context);
		init(context);

	}

	public void setData(ArrayList<User> list) {
		this.list = list;
		setListView();
	}

	public void init(Context context) {
		this.context = context;
		view_account = LayoutInflater.from(context).inflate(R.layout.com_weldavel_view_account_popup, null);
		setAnimationStyle(R.style.com_weldavel_MorePopupAnimation);
		setTouchable(true);
		setFocusable(true);
		setContentView(view_account);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		update();
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置点击对话框外侧消失

		lv_account = (ListView) view_account.findViewById(R.id.lv_account);
	}

	public void setListView() {
		mAdapter = new AccountAdapter(context, list);
		lv_account.setAdapter(mAdapter);
		lv_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = mAdapter.getItem(position);
				// Only the account name is kept, not the User; listeners read it back through
				// getCurrentAccount.
				currentAccount = user.getAccount();
				// The listener is not null-checked, so setOnAccountListener must be called before
				// any entry can be tapped.
				mOnAccountListener.onChange();
				dismiss();
			}
		});
	}

	public void setCurrentAccount(String account) {
		this.currentAccount = account;
	}

	public String getCurrentAccount() {
		return currentAccount;
	}

	public void show(View view) {
		if (!isShowing()) {
			// 以下拉方式显示popupwindow
			LogUtil.d(TAG, "this.isShowing()");
			// The x offset is the anchor's layout width: a fixed pixel width moves the popup right
			// by that amount, while MATCH_PARENT (-1) or WRAP_CONTENT (-2) moves it one or two
			// pixels left.
			showAsDropDown(view, view.getLayoutParams().width, 0);
		}
		else {
			dismiss();
		}

	}

	public void setOnAccountListener(OnAccountListener mOnAccountListener) {
		this.mOnAccountListener = mOnAccountListener;
	}

	/**
	 * Carries no arguments; the receiver reads the choice from getCurrentAccount.
	 */
	public interface OnAccountListener {
		public void onChange();

	}
}
