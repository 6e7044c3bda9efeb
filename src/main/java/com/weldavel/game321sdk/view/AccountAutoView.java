/*
 * Custom layout that shows the selected account's icon and name, with an arrow button that opens
 * or closes an inline list of accounts. setData must be called after construction: it picks the
 * first account, preferring the last-used ID stored through NGameDefinition, and binds an
 * AccountAdapter to the list. Tapping an entry selects it and closes the list. The adapter's
 * delete callbacks refresh userlist and then either pass onNull to the registered listener or
 * select the first remaining account.
 */
package com.weldavel.game321sdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.adapter.AccountAdapter;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.inf.AccountDeleteListener;
import com.weldavel.game321sdk.tools.BaseTools;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;

import java.util.ArrayList;
import java.util.Iterator;

public class AccountAutoView extends RelativeLayout {
	private View view_account;
	private ImageView iv_account_icon, btn_account_more;
	private TextView tv_account_name;
	/**
	 * Stays null until setData gets a non-empty list or an entry is tapped.
	 */
	public User currentUser;
	ArrayList<User> userlist;
	AccountAdapter mAdapter;
	private ListView lv_account;
	public static final String TAG = "AccountAutoView";
	Context context;
	public int accountNum;
	/**
	 * Called without a null check when the adapter reports onNull, so it must be set before any
	 * account can be deleted.
	 */
	public AccountDeleteListener mAccountDeleteListener;

	public AccountAutoView(Context context) {
		super(context);
		init(context);
	}

	public AccountAutoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AccountAutoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		// Inflated without a parent, so layout params are set by hand before the view is added.
		view_account = LayoutInflater.from(context).inflate(R.layout.com_weldavel_view_accountautoview, null);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view_account.setLayoutParams(params);

		// Both lookups search the inflated view and must run after inflation; addView comes last.
		initAccountPopup();

		initView();
		addView(view_account);

	}

	public void setData(ArrayList<User> list) {
		this.userlist = list;
		// setAuto runs before setListView; a null or empty list leaves currentUser and the labels
		// unchanged, though an adapter is still built on it.
		setAuto();
		setListView();
	}

	public void initAccountPopup() {
		lv_account = (ListView) view_account.findViewById(R.id.lv_account);
	}

	public void setAuto() {
		if (userlist == null || userlist.size() == 0) {

		} else {
			User selectedUser = null;
			String lastAccountId = NGameDefinition.getLastAccountId(context);
			// Example: with a stored ID "42" and users with IDs 7 and 42, the second user is
			// chosen; if "42" is not in the list, or no ID is stored, the first user is chosen.
			if (!TextUtils.isEmpty(lastAccountId)) {
				boolean hascurrentuser = false;
				for (User user : userlist) {

					if (lastAccountId.equals(user.getId())) {
						hascurrentuser = true;
						selectedUser = user;
						break;
					}
				}

				if (!hascurrentuser) {
					selectedUser = userlist.get(0);
				}

			} else {
				selectedUser = userlist.get(0);
			}

			setCurrentUser(selectedUser);
		}

	}

	public void setListView() {
		// Each call builds a new adapter, which replaces the earlier adapter and its delete
		// listener.
		mAdapter = new AccountAdapter(context, userlist);
		lv_account.setAdapter(mAdapter);
		lv_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = mAdapter.getItem(position);
				setCurrentUser(user);
				// The list is visible when an entry is tapped, so this toggle hides it and turns
				// the arrow down.
				showAccountPop();
			}
		});
		mAdapter.setAccountDeleteListener(new AccountDeleteListener() {

			@Override
			public void onNull() {
				// Only the list reference is refreshed here; currentUser is not changed before the
				// outer listener is told.
				userlist = mAdapter.getAccountList();
				mAccountDeleteListener.onNull();

			}

			@Override
			public void onChange() {
				userlist = mAdapter.getAccountList();
				// After a change the first entry of the refreshed list becomes current; this needs
				// at least one entry left.
				setCurrentUser(userlist.get(0));

			}
		});

	}

	public void setCurrentUser(User user) {
		currentUser = user;
		LogUtil.d(TAG, "CurrentUser ID：" + currentUser.getId() + user.getAccount());
		// Account type 0 shows the localized guest label rather than the account string; the icon
		// is chosen by type in both cases, and a null user throws at the log line.
		if (user.getAccountType() == 0) {
			tv_account_name.setText(context.getResources().getString(R.string.com_weldavel_guest));
		} else {
			tv_account_name.setText(user.getAccount());
		}
		iv_account_icon.setImageResource(BaseTools.getAccountIcon(user.getAccountType()));
	}

	public User getCurrentUser() {
		return currentUser;
	}

	private void initView() {
		iv_account_icon = (ImageView) view_account.findViewById(R.id.iv_account_icon);
		tv_account_name = (TextView) view_account.findViewById(R.id.tv_account_name);
		btn_account_more = (ImageView) view_account.findViewById(R.id.btn_account_more);

		btn_account_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAccountPop();
				LogUtil.d(TAG, "onClick");
			}
		});
	}

	public void showAccountPop() {
		// Only GONE counts as closed; VISIBLE or INVISIBLE is treated as open and set to GONE.
		if (lv_account.getVisibility() == View.GONE) {
			lv_account.setVisibility(View.VISIBLE);
			btn_account_more.setImageResource(R.drawable.com_weldavel_account_choice_arrow_up);

		} else {
			lv_account.setVisibility(View.GONE);
			btn_account_more.setImageResource(R.drawable.com_weldavel_account_choice_arrow_down);

		}
	}

	
	public void setAccountDeleteListener(AccountDeleteListener mAccountDeleteListener){
		this.mAccountDeleteListener = mAccountDeleteListener;
	}
}
