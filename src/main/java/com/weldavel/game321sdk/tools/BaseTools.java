package com.weldavel.game321sdk.tools;

import com.weldavel.game321sdk.R;

public class BaseTools {

	/** The icon of an account type: 0 guest, 1 321 account, 2 Facebook, 3 Google. */
	public static int getAccountIcon(int accountType) {
		switch (accountType) {
		case 1:
			return R.drawable.com_weldavel_account_icon_game321;
		case 2:
			return R.drawable.com_weldavel_account_icon_facebook;
		case 3:
			return R.drawable.com_weldavel_account_icon_google;
		// Guest and every unknown type, including negatives, share the guest icon.
		default:
			return R.drawable.com_weldavel_account_icon_guest;
		}
	}
}
