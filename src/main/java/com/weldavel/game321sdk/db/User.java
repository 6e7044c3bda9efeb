package com.weldavel.game321sdk.db;

/**
 * A saved account (DBTools): the login screens list them and log in again with them. accountType:
 * 0 guest, 1 321 account, 2 Facebook, 3 Google.
 */
public class User {

	private String id;
	private String account;
	private String email;
	private String loginKey;
	private String token;
	/**
	 * Only 1, 2 and 3 get their own icon in BaseTools; any other value shows as a guest.
	 */
	private int accountType;
	private String password;

	/**
	 * Arguments follow the column order of DBTools's projection, which getAccounts reads by index;
	 * keep the two in step.
	 */
	public User(String id, String account, String email, String loginKey, String token, int accountType,
			String password) {
		this.id = id;
		this.account = account;
		this.email = email;
		this.loginKey = loginKey;
		this.token = token;
		this.accountType = accountType;
		this.password = password;
	}

	public String getId() {
		return id;
	}

	public String getAccount() {
		return account;
	}

	public String getEmail() {
		return email;
	}

	public String getLoginKey() {
		return loginKey;
	}

	public String getToken() {
		return token;
	}

	public int getAccountType() {
		return accountType;
	}

	public String getPassword() {
		return password;
	}
}
