/*
 * Posts to the user's Facebook feed through the Facebook SDK and reports the outcome through a
 * ShareCallBack. A plain text message goes out as an asynchronous Graph POST to "/me/feed" on the
 * active session. A link share uses the SDK share dialog when it can be shown, and otherwise falls
 * back to a web feed dialog, which also needs an open session. Without an open session,
 * onLoginFailure is called at once and nothing is sent. Other outcomes arrive later, from the SDK
 * completion handlers, after the share method has returned.
 */
package com.weldavel.game321sdk.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

public class FaceBookTools {
	/**
	 * In shareFaceBook and the feed-dialog path, one of these is called per attempt;
	 * onLoginFailure means no open session existed, so no request or dialog was started.
	 */
	public static interface ShareCallBack {

		public void onSuccess();

		public void onFailure();

		public void onLoginFailure();
	}

	public void loginFaceBook(Session session) {

	}

	/**
	 * Starts an asynchronous GET of "/me/accounts" on the given session and only logs the
	 * response, so the caller gets nothing back.
	 */
	public static void newRequest(Session session) {
		Request request = new Request(session, "/me/accounts", null, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				Log.d("ddd", response.toString());
			}
		});
		request.executeAsync();
	}

	/**
	 * Sends share_msg as the "message" parameter; any response carrying an error maps to
	 * onFailure, and all other responses map to onSuccess.
	 */
	public static void shareFaceBook(final Context context, final String share_msg, final ShareCallBack mShareCallBack) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			Bundle postParams = new Bundle();
			postParams.putString("message", share_msg);
			Request request = new Request(session, "/me/feed", postParams, HttpMethod.POST, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					Log.d("result", response.toString());
					if (response.getError() != null) {
						mShareCallBack.onFailure();
					} else {
						mShareCallBack.onSuccess();
					}
				}
			});
			request.executeAsync();
		} else {
			mShareCallBack.onLoginFailure();
		}
	}

	public static void shareFacebook(final Activity context, final String name, final String caption, final String description,
			final String link, final ShareCallBack mShareCallBack) {
		// On this path the dialog is built from the four fields and presented, and no
		// ShareCallBack method is called.
		if (FacebookDialog.canPresentShareDialog(context, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			// Publish the post using the Share Dialog
			Log.d("share", "\ufffd\ufffd\ufffd\ufffdFB\ufffd\u037b\ufffd\ufffd\ufffd");
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(context).setName(name).setCaption(caption)
					.setDescription(description).setLink(link).build();

			shareDialog.present();

		} else {
			// Fallback: publish the post using the Feed Dialog
			Log.d("share", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdFB\ufffd\u037b\ufffd\ufffd\ufffd");
			// The feed dialog builder takes the session, so this fallback is possible only with an
			// opened session.
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {

				Bundle params = new Bundle();
				params.putString("name", name);
				params.putString("caption", caption);
				params.putString("description", description);
				params.putString("link", link);

				WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(context, session, params)).setOnCompleteListener(
						new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values, FacebookException error) {
								// A null error with no post_id, or the "x" button, is treated as a
								// cancel, and reports onFailure.
								if (error == null) {
									// A post id means the story was posted
									final String postId = values.getString("post_id");
									// The returned values count as a success only when they
									// contain a "post_id"; every other outcome is reported as
									// onFailure.
									if (postId != null) {
										mShareCallBack.onSuccess();
									} else {
										// User clicked the Cancel button
										mShareCallBack.onFailure();
									}
								} else if (error instanceof FacebookOperationCanceledException) {
									// User clicked the "x" button
									mShareCallBack.onFailure();
								} else {
									// Generic, ex: network error
									mShareCallBack.onFailure();
								}
							}

						}).build();
				feedDialog.show();

			} else {
				mShareCallBack.onLoginFailure();
			}
		}

	}

	/**
	 * Clears the cached token only when the session is not already closed, so calling this twice
	 * has no further effect.
	 */
	public void onClickLogout(Session session) {
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}

}
