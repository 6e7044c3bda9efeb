package com.weldavel.game321sdk.net;

/**
 * Set on a NetWork; a reply that arrives while none is set is dropped.
 */
public interface NetCallBack {

	/**
	 * A reply of the account server, on the main thread: its "code" and "msg" (0 = success), and
	 * the reply whole; code NetWork.CODE_NET_FAULT when the network failed.
	 */
	void onResult(int code, String msg, String content);
}
