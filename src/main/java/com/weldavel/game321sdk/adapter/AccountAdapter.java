/*
 * Backs the saved-account list with the list passed to the constructor. The list is used as given,
 * so deletions here also change the caller's list, and getAccountList returns that same list. Each
 * row shows the icon for its account type and its name.
 */
package com.weldavel.game321sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.inf.AccountDeleteListener;
import com.weldavel.game321sdk.tools.BaseTools;
import com.weldavel.game321sdk.tools.DBTools;

import java.util.ArrayList;

/**
 * The saved accounts as list rows. A row's delete button removes the account from the database
 * and the list, then tells the listener: onNull when none is left, onChange otherwise.
 */
public class AccountAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<User> mAccountList;
	private AccountDeleteListener mAccountDeleteListener;

	public AccountAdapter(Context context, ArrayList<User> list) {
		mContext = context;
		mAccountList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return mAccountList == null ? 0 : mAccountList.size();
	}

	@Override
	public User getItem(int position) {
		return mAccountList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift after any deletion.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused when offered. Its listener is set again on every bind, so it
		// always deletes the user now shown in that row.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.com_weldavel_item_account, parent, false);
		}
		final User user = getItem(position);
		((ImageView) view.findViewById(R.id.item_account_icon))
				.setImageResource(BaseTools.getAccountIcon(user.getAccountType()));
		// A guest shows the guest label, as the chosen account does in AccountAutoView.
		((TextView) view.findViewById(R.id.item_account_name)).setText(user.getAccountType() == 0
				? mContext.getString(R.string.com_weldavel_guest) : user.getAccount());
		view.findViewById(R.id.item_account_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The database entry goes first, then the list entry, then the redraw. This way
				// the listener below sees the updated count.
				DBTools.deleteAccount(mContext, user.getId());
				mAccountList.remove(user);
				notifyDataSetChanged();
				// With no listener set, the deletion still happens; only the callback is skipped.
				if (mAccountDeleteListener != null) {
					if (mAccountList.isEmpty()) {
						mAccountDeleteListener.onNull();
					} else {
						mAccountDeleteListener.onChange();
					}
				}
			}
		});
		return view;
	}

	public ArrayList<User> getAccountList() {
		return mAccountList;
	}

	public void setAccountDeleteListener(AccountDeleteListener listener) {
		mAccountDeleteListener = listener;
	}
}
