package com.weldavel.game321sdk.util;

/**
 * The logged-in user as NGamesAgent's receiver hands it to the game, with the game server and the
 * count of friends invited there (FBShareHelper).
 */
public class UserInfo {

	/**
	 * Plain holder: unset strings stay null and unset ints stay 0.
	 */
	private String id;
	private String userName;
	/**
	 * Kept as a string, as the login broadcast sends it: "0" guest, "1" 321 account, "2" Facebook,
	 * "3" Google.
	 */
	private String userType;
	private String serviceToken;
	private String email;
	/** 1 login, 2 bind, 3 register, 4 register and bind. */
	private int messageType;
	private String userServer;
	/**
	 * Friends invited on the game server; 0 until set.
	 */
	private int userInvite;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getServiceToken() {
		return serviceToken;
	}

	public void setServiceToken(String serviceToken) {
		this.serviceToken = serviceToken;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getUserServer() {
		return userServer;
	}

	public void setUserServer(String userServer) {
		this.userServer = userServer;
	}

	public int getUserInvite() {
		return userInvite;
	}

	public void setUserInvite(int userInvite) {
		this.userInvite = userInvite;
	}
}
