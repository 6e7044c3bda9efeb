/*
 * Wraps the Facebook Android SDK for a game: link and photo sharing, app invites, game requests
 * and a page fan count, plus a per-server invite record on the game's own server. A caller builds
 * the helper, calls onCreate to set up the SDK, login manager, share dialog and photo-result
 * receiver, forwards onActivityResult so callbackManager can route results, and calls onDestroy to
 * release them. Each share or request records a PendingAction, then either acts at once or starts
 * a login, and loginCallback reads that action to resume the right step. Results return through
 * ShareCallBack and InvitationCallBack. Several fields are static, so the static helpers use the
 * activity and invitation callback last given to any instance.
 */
package com.weldavel.game321sdk.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookBroadcastReceiver;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.NGamesAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FBShareHelper {
	public static final String TAG = "FBShareHelper";
	/**
	 * Recipient ids from the latest successful game request. performInvitation1 fills it, and the
	 * network reply in getInvute1 later merges it with the stored list.
	 */
	private static ArrayList<String> requestRecipients;
	/**
	 * Title and message for the game request dialog, read by performInvitation1.
	 */
	private static String requestMessage;
	private static String requestTitle;
	/**
	 * Static, so each new helper replaces the activity used by every static method and by every
	 * login and share call.
	 */
	private static Activity mActivity;
	/**
	 * Created in onCreate. Every login, share, invite and game request callback is registered on
	 * it, and it fires only when onActivityResult forwards results.
	 */
	private static CallbackManager callbackManager;
	public static LoginManager loginManager;
	private static AlertDialog.Builder loadingDialogBuilder;
	/**
	 * Static and set only in onCreate from AppInviteDialog.canShow. While it is false,
	 * performInvitation reports failure at once.
	 */
	private static boolean canPresentAppInviteDialog;
	public ShareCallBack mShareCallBack;
	/**
	 * Static, so the network callbacks in the static methods can reach it. onDestroy sets it to
	 * null, so replies that arrive later report nothing.
	 */
	public static InvitationCallBack mInvitationCallBack;
	/**
	 * Link share inputs set by shareFacebook and read later by performShare, which may run only
	 * after a login round trip.
	 */
	private String share_contentTitle = "";

	private String share_contentDescription = "";
	private String share_contentURL = "";
	private String share_imageURL = "";
	ShareDialog shareDialog;
	AccessTokenTracker accessTokenTracker;

	/**
	 * Invite link and preview image set by invitationApp for performInvitation.
	 */
	String invitation_applinkurl = "";
	String invitation_previewimageurl = "";

	/**
	 * Shown while ShareApi posts without the native share dialog. shareCallback and shareFailure
	 * dismiss it.
	 */
	ProgressDialog shareProgressDialog = null;

	SharePhotoBroadcastReceiver mSharePhotoBroadcastReceiver;

	/**
	 * Bitmap waiting to be shared. recycleSharePhotos frees and clears it after the photo
	 * broadcast, a failure, or an abandoned login.
	 */
	Bitmap share_photos = null;

	/**
	 * Both start false and are set only in onCreate, so before onCreate every share takes the
	 * permission path instead of the dialog.
	 */
	private boolean canPresentShareDialog = false;
	private boolean canPresentShareDialogWithPhotos = false;
	/**
	 * The action to run or resume once login finishes. NONE means nothing is waiting.
	 */
	private PendingAction pendingAction = PendingAction.NONE;

	/**
	 * Stores the activity and both callbacks and builds the progress dialog. The SDK objects are
	 * created later in onCreate, which must run before any share, invite or login call because
	 * loginManager and callbackManager are still null until then.
	 */
	public FBShareHelper(Activity activity, ShareCallBack mShareCallBack,
			InvitationCallBack mInvitationCallBack) {
		mActivity = activity;
		setShareCallBack(mShareCallBack);
		setInvitationCallBack(mInvitationCallBack);
		if (shareProgressDialog == null) {
			this.initShareDialog(mActivity);
		}
	}

	public void onCreate() {
		// Runs first because the canShow checks, LoginManager and ShareDialog below use the
		// initialized SDK.
		FacebookSdk.sdkInitialize(mActivity.getApplicationContext());

		this.canPresentShareDialog = ShareDialog
				.canShow(ShareLinkContent.class);
		this.canPresentShareDialogWithPhotos = ShareDialog
				.canShow(SharePhotoContent.class);
		this.canPresentAppInviteDialog = AppInviteDialog.canShow();

		LogUtil.d(
				TAG,
				"canPresentShareDialog :" + canPresentShareDialog
						+ ";canPresentShareDialogWithPhotos :"
						+ canPresentShareDialogWithPhotos
						+ ";canPresentAppInviteDialog :"
						+ canPresentAppInviteDialog);

		// loginCallback is registered once here. Every later login, for read or publish
		// permissions, reports back through it.
		loginManager = LoginManager.getInstance();
		callbackManager = CallbackManager.Factory.create();
		loginManager.registerCallback(callbackManager, loginCallback);
		// Only logs token changes. onDestroy stops this tracker.
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken, AccessToken newAccessToken) {
				LogUtil.d(TAG, "onCurrentAccessTokenChanged");
			}
		};

		initFacebookShare();

		// The receiver picks up the SDK's app-call result broadcast, so the shared bitmap can be
		// freed when the photo upload ends.
		this.registerSharePhotoBroadcastReceiver();
	}

	public void initFacebookShare() {
		// shareCallback receives results from this dialog and also from direct ShareApi posts.
		shareDialog = new ShareDialog(mActivity);
		shareDialog.registerCallback(callbackManager, shareCallback);
	}

	public void shareSuccess() {
		if (mShareCallBack != null)
			mShareCallBack.onSuccess();
	}

	/**
	 * Reports failure, hides the progress dialog and frees any waiting bitmap, so a failed photo
	 * share leaves no bitmap held.
	 */
	public void shareFailure() {
		if (mShareCallBack != null)
			mShareCallBack.onFailure();
		if (shareProgressDialog != null && shareProgressDialog.isShowing())
			shareProgressDialog.dismiss();
		recycleSharePhotos();
	}

	/**
	 * Recycling frees the bitmap's pixel memory. The null and isRecycled checks make repeat calls
	 * do nothing.
	 */
	public void recycleSharePhotos() {
		if (share_photos != null && (!share_photos.isRecycled())) {
			share_photos.recycle();
			share_photos = null;
			LogUtil.d(TAG, "图片已经回收");
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Undoes onCreate: stops the token tracker, drops pending work and callbacks, and unregisters
	 * the photo receiver. The receiver check keeps a second call from unregistering twice.
	 */
	public void onDestroy() {
		accessTokenTracker.stopTracking();
		shareProgressDialog = null;
		pendingAction = PendingAction.NONE;
		mInvitationCallBack = null;
		mShareCallBack = null;

		loginCallback = null;
		shareCallback = null;

		if (mSharePhotoBroadcastReceiver != null && mActivity != null) {
			LogUtil.d(TAG, "摧毁监听事件!");
			mActivity.unregisterReceiver(mSharePhotoBroadcastReceiver);
			mSharePhotoBroadcastReceiver = null;
		}
	}

	/**
	 * The host activity must forward its onActivityResult here. Without it the login, share,
	 * invite and game request callbacks never run.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);

	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Saves the link content, then performPublish either shows it now or logs in first. When the
	 * share dialog can be shown, read permission is enough.
	 */
	public void shareFacebook(Activity activity, String title,
			String description, String url, String imageurl) {
		share_contentTitle = title;
		share_contentDescription = description;
		share_contentURL = url;
		share_imageURL = imageurl;
		pendingAction = PendingAction.SHARE;
		this.performPublish(this.canPresentShareDialog);
	}

	/**
	 * pendingAction is set before login starts so the login result knows which action to continue.
	 * The title and message are read only when the request dialog opens, after login returns.
	 */
	public void SendFaceBookInvute(Activity activity, String title,
			String message) {

		pendingAction = PendingAction.INVITATION1;
		this.onClickLogin();
		requestTitle = title;
		requestMessage = message;
	}

	/**
	 * loginCallback sees INVITATION2 and calls getFanCount, which needs the access token this
	 * login sets.
	 */
	public void getFaceBookFanCount() {
		pendingAction = PendingAction.INVITATION2;
		this.onClickLogin();
	}

	/**
	 * Both permission checks return false when no token is current, so a logged-out user counts as
	 * lacking the permission.
	 */
	private boolean hasProfilePermission() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		return token != null
				&& token.getPermissions().contains(PERMISSION_PROFILE);
	}

	private boolean hasPublishPermission() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		return token != null
				&& token.getPermissions().contains(PERMISSION_PUBLISH);
	}

	private static final String PERMISSION_PROFILE = "public_profile";
	private static final String PERMISSION_PUBLISH = "publish_actions";
	/**
	 * Read permissions asked for by onClickLogin. publish_actions is requested separately through
	 * logInWithPublishPermissions.
	 */
	private static final List<String> PERMISSIONS = new ArrayList<String>() {
		{
			add(PERMISSION_PROFILE);
			add("email");
		}
	};

	/**
	 * Static so the static helpers can start a login. The result arrives in loginCallback through
	 * callbackManager.
	 */
	public static void onClickLogin() {
		loginManager.logInWithReadPermissions(mActivity, PERMISSIONS);
	}

	/**
	 * present says whether a native dialog can show the content. Example: a token with
	 * public_profile but not publish_actions and present true runs the action now; the same token
	 * with present false asks for publish_actions and resumes in loginCallback. With no token, a
	 * read login runs first and loginCallback calls this again.
	 */
	public void performPublish(boolean present) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token != null) {
			if (hasPublishPermission()) {
				handlePendingAction();
				LogUtil.d(TAG, "存在分享权限");
			} else if (present && hasProfilePermission()) {
				handlePendingAction();
				LogUtil.d(TAG, "存在客户端，并且有基本权限");
			} else {
				// We need to get new permissions, then complete the action when
				// we get called back.
				loginManager.logInWithPublishPermissions(mActivity,
						Arrays.asList(PERMISSION_PUBLISH));
				LogUtil.d(TAG, "不存在分享权限");
			}
			return;
		} else {
			// We need to do auth, then complete the action when we get called
			// back.
			LogUtil.d(TAG, "本地Token为空，需要登录");
			this.onClickLogin();
		}

	}

	/**
	 * Only SHARE, SHARE_PHOTOS and INVITATION have cases. NONE, INVITATION1 and INVITATION2 do
	 * nothing here, since loginCallback handles the last two itself.
	 */
	private synchronized void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		// These actions may re-set pendingAction if they are still pending, but
		// we assume they
		// will succeed.
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
		case SHARE:
			performShare();
			break;
		case SHARE_PHOTOS:
			performSharePhotos();
			break;
		case INVITATION:
			performInvitation();
			break;
		}
	}

	/**
	 * 分享链接
	 */
	public void performShare() {

		ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder()
				.setContentTitle(share_contentTitle)
				.setContentDescription(share_contentDescription)
				.setContentUrl(Uri.parse(share_contentURL));

		// The image URL is optional and is added only when it is non-empty.
		if (!TextUtils.isEmpty(share_imageURL))
			linkBuilder.setImageUrl(Uri.parse(share_imageURL));

		ShareLinkContent shareLinkcontent = linkBuilder.build();
		Profile profile = Profile.getCurrentProfile();
		// Three outcomes: the share dialog when it can be shown, a direct ShareApi post when there
		// is a profile and publish_actions, or else SHARE is stored again so a later login can
		// resume it.
		if (canPresentShareDialog) {
			shareDialog.show(shareLinkcontent);
		} else if (profile != null && hasPublishPermission()) {
			if (shareProgressDialog != null && !mActivity.isFinishing()) {
				shareProgressDialog.show();
			}
			ShareApi.share(shareLinkcontent, shareCallback);
			LogUtil.d(TAG, "没有客户端，通过Dialog分享");
		} else {
			pendingAction = PendingAction.SHARE;
			LogUtil.d(TAG, "没有权限");
		}

	}

	/**
	 * 发送图片
	 */
	public void performSharePhotos() {
		// A missing bitmap, such as a decode that returned null, ends the share with a failure
		// report before any dialog.
		if (share_photos == null) {
			shareFailure();
			return;
		}
		SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(share_photos)
				.build();
		ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
		photos.add(sharePhoto);

		final SharePhotoContent content = new SharePhotoContent.Builder().setPhotos(photos).build();
		// Same choice as performShare, but the direct post needs only publish_actions, with no
		// profile check.
		if (canPresentShareDialogWithPhotos) {
			shareDialog.show(content);
		} else if (hasPublishPermission()) {
			if (shareProgressDialog != null && !mActivity.isFinishing()) {
				shareProgressDialog.show();
			}
			ShareApi.share(content, shareCallback);
		} else {
			pendingAction = PendingAction.SHARE_PHOTOS;
		}
	}

	/**
	 * 邀请好友
	 */
	private void performInvitation() {
		// Without the invite dialog the invite fails at once. There is no login or direct-post
		// path for invites.
		if (canPresentAppInviteDialog) {
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl(invitation_applinkurl)
					.setPreviewImageUrl(invitation_previewimageurl).build();
			AppInviteDialog appInviteDialog = new AppInviteDialog(mActivity);
			// Only success and error reach mInvitationCallBack. A cancel is only logged.
			appInviteDialog.registerCallback(callbackManager,
					new FacebookCallback<AppInviteDialog.Result>() {
						@Override
						public void onSuccess(AppInviteDialog.Result result) {
							LogUtil.d(TAG,
									"onSuccess : "
											+ result.getData().toString());
							if (mInvitationCallBack != null)
								mInvitationCallBack.onSuccess();
						}

						@Override
						public void onCancel() {
							LogUtil.d(TAG, "onCancel");
						}

						@Override
						public void onError(FacebookException error) {
							LogUtil.d(TAG, "onError :" + error.toString());
							if (mInvitationCallBack != null)
								mInvitationCallBack.onFailure();
						}
					});

			AppInviteDialog.show(mActivity, content);
		} else {
			if (mInvitationCallBack != null)
				mInvitationCallBack.onFailure();
		}

	}

	/**
	 * 提供图片给分享图文使用
	 */
	public void shareFacebookPhotos(Activity activity, Bitmap photos) {
		// Hands the bitmap to the helper: recycleSharePhotos later recycles it, so the caller must
		// not keep drawing it once the share ends.
		pendingAction = PendingAction.SHARE_PHOTOS;
		share_photos = photos;
		this.performPublish(this.canPresentShareDialogWithPhotos);
	}

	/**
	 * 提供图片文件路径给分享图文使用
	 */
	public void shareFacebookPhotos(Activity activity, String path) {
		// A missing file reports failure without starting any login.
		File file = new File(path);
		if (!file.exists()) {
			LogUtil.d(TAG, path + "不存在");
			shareFailure();
			return;
		}

		BitmapFactory.Options options = null;

		try {
			options = new BitmapFactory.Options();
			// RGB_565 stores two bytes per pixel instead of four, so a 1000 by 1000 image takes
			// about 2 MB rather than 4 MB. It drops the alpha channel.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// 减色

			options.inJustDecodeBounds = false;

			// inJustDecodeBounds is false, so the full pixels are decoded, not just the size. An
			// OutOfMemoryError from a large image is caught below and reported as a failure.
			shareFacebookPhotos(activity,
					BitmapFactory.decodeFile(path, options));
		} catch (Exception e) {
			e.printStackTrace();
			shareFailure();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			shareFailure();
		}
	}

	/**
	 * 提供图片给Facebook分享图文功能模块使用
	 */
	public void shareFacebookPhotos(final Activity activity, Uri uri) {
		InputStream input = null;
		try {
			ContentResolver contentResolver = activity.getContentResolver();
			// The content resolver opens the stream, so content and file URIs both work. The
			// finally block closes it whether decoding succeeds or not.
			input = contentResolver.openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = false;

			// A stream that cannot be decoded gives a null bitmap, which performSharePhotos turns
			// into a failure when it runs.
			this.shareFacebookPhotos(activity,
					BitmapFactory.decodeStream(input, null, options));

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			shareFailure();
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			shareFailure();
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 是否能够分享图文到facebook
	 */
	public boolean canFacebookSharePhotos() {
		// Reflects only what onCreate found, and stays false before onCreate.
		return this.canPresentShareDialogWithPhotos;
	}

	/**
	 * 邀请朋友
	 */
	public void invitationApp(String applinkurl, String previewimageurl) {
		// No login step here: performInvitation runs at once with these URLs.
		invitation_applinkurl = applinkurl;
		invitation_previewimageurl = previewimageurl;
		pendingAction = PendingAction.INVITATION;
		this.performInvitation();
	}

	/**
	 * Outcome of a link or photo share. A user cancel calls neither method.
	 */
	public interface ShareCallBack {
		public void onSuccess();

		public void onFailure();
	}

	public void setShareCallBack(ShareCallBack callback) {
		mShareCallBack = callback;
	}

	/**
	 * ReturnUserInvite carries the stored invite count as text and ReturnFanCount the page's
	 * fan_count. onSuccess and onFailure cover app invites and game requests.
	 */
	public interface InvitationCallBack {
		public void onSuccess();

		public void onFailure();

		public void ReturnUserInvite(String inviteCount);

		public void ReturnFanCount(String fan_count);

	}

	public void setInvitationCallBack(InvitationCallBack callback) {
		mInvitationCallBack = callback;
	}

	/**
	 * Back presses and outside touches cannot close it, so it stays until shareCallback or
	 * shareFailure dismisses it.
	 */
	public void initShareDialog(Activity act) {
		shareProgressDialog = new ProgressDialog(act);
		shareProgressDialog.setMessage(act
				.getString(R.string.com_weldavel_facebook_share_ing));
		shareProgressDialog.setCancelable(false);
		shareProgressDialog.setCanceledOnTouchOutside(false);
	}

	FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult loginResult) {

			LogUtil.d(TAG, "login success!");

			// After login the same publish path runs again with the current permissions. That may
			// start a second login for publish_actions, which comes back through this same
			// callback; if the user declined it there, the share fails instead of asking again.
			if (loginResult.getRecentlyDeniedPermissions().contains(PERMISSION_PUBLISH)) {
				pendingAction = PendingAction.NONE;
				shareFailure();
			} else if (pendingAction == PendingAction.SHARE_PHOTOS) {
				performPublish(canPresentShareDialogWithPhotos);
			} else if (pendingAction == PendingAction.SHARE) {
				performPublish(canPresentShareDialog);
			} else if (pendingAction == PendingAction.INVITATION1) {
				performInvitation1();
			}

			else if (pendingAction == PendingAction.INVITATION2) {
				getFanCount(mActivity);

			} else {
				// Any other action, including INVITATION and NONE, goes through
				// handlePendingAction.
				handlePendingAction();
			}

		}

		@Override
		public void onCancel() {
			LogUtil.d(TAG, "login cancel!");
			// Cancel drops the waiting action and bitmap only when something was pending. No share
			// callback is told.
			if (pendingAction != PendingAction.NONE) {
				recycleSharePhotos();
				pendingAction = PendingAction.NONE;
			}
		}

		@Override
		public void onError(FacebookException exception) {
			LogUtil.d(TAG, "login error:" + exception.getMessage());
			// Only an authorization error drops the pending action. Every login error clears the
			// stored Facebook session through NGamesAgent.
			if (pendingAction != PendingAction.NONE
					&& (exception instanceof FacebookAuthorizationException)) {
				recycleSharePhotos();
				pendingAction = PendingAction.NONE;
			}
			NGamesAgent.clearFacebookSession();
		}
	};

	/**
	 * With publish_actions it runs whatever action is pending. Without it, it asks for
	 * publish_actions and loginCallback resumes. With no token it does nothing.
	 */
	public void facebookLike(String pageName) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token != null) {
			if (hasPublishPermission()) {
				handlePendingAction();
				LogUtil.d(TAG, "存在分享权限");
			} else {
				// We need to get new permissions, then complete the action when
				// we get called back.
				loginManager.logInWithPublishPermissions(mActivity,
						Arrays.asList(PERMISSION_PUBLISH));
				LogUtil.d(TAG, "不存在分享权限");
			}
		}
	}

	/**
	 * One callback for both the share dialog and direct ShareApi posts.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			// A cancel only hides the progress dialog. The bitmap and the share callbacks are left
			// alone.
			LogUtil.d(TAG, "share cancel");
			if (shareProgressDialog != null && shareProgressDialog.isShowing())
				shareProgressDialog.dismiss();
		}

		@Override
		public void onError(FacebookException error) {
			LogUtil.d(TAG, "share failure!result：" + error.getMessage());
			shareFailure();
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			if (shareProgressDialog != null && shareProgressDialog.isShowing())
				shareProgressDialog.dismiss();
			LogUtil.d(TAG, "share success!");
			shareSuccess();
			// postId is logged only when present. Success is reported either way.
			if (result.getPostId() != null)
				LogUtil.d(TAG, "share success! no app，postId:"
						+ result.getPostId());
		}
	};

	/**
	 * FacebookBroadcastReceiver calls one of these for each app call result. Both paths free the
	 * bitmap, since the upload no longer needs it.
	 */
	public class SharePhotoBroadcastReceiver extends FacebookBroadcastReceiver {
		@Override
		protected void onSuccessfulAppCall(String appCallId, String action,
				Bundle extras) {
			LogUtil.d(TAG,
					String.format("Photo uploaded by call " + appCallId
							+ " succeeded."));
			recycleSharePhotos();
		}

		@Override
		protected void onFailedAppCall(String appCallId, String action,
				Bundle extras) {
			LogUtil.d(TAG, String.format("Photo uploaded by call " + appCallId
					+ " failed."));
			recycleSharePhotos();
		}
	}

	/**
	 * Each call registers a new receiver and keeps only the latest one in the field. onDestroy
	 * unregisters that one.
	 */
	public void registerSharePhotoBroadcastReceiver() {
		LogUtil.d(TAG, "注册监听广播！");
		mSharePhotoBroadcastReceiver = new SharePhotoBroadcastReceiver();
		IntentFilter filter = new IntentFilter(
				"com.facebook.platform.AppCallResultBroadcast");
		mActivity.registerReceiver(mSharePhotoBroadcastReceiver, filter);
	}

	/**
	 * INVITATION1 is the game request and INVITATION2 the fan count lookup, both resumed in
	 * loginCallback. SHARE, SHARE_PHOTOS and INVITATION run through handlePendingAction.
	 */
	public enum PendingAction {
		NONE, SHARE, SHARE_PHOTOS, INVITATION, INVITATION1, INVITATION2
	}

	/**
	 * Sends token, k, m and v to the server's rs method. The reply is only logged, so callers get
	 * no result or error, and successive calls do not wait for each other.
	 */
	public static void setInvite(String k, String m, String v) {
		String url = NGameDefinition.getMethodUrl(mActivity, "rs");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", NGamesAgent.userInfo.getServiceToken());

		map.put("k", k);
		map.put("m", m);
		map.put("v", v);
		String params = NGameDefinition.getRequestParams(mActivity, map);

		NetWork netWork = new NetWork();
		netWork.asyncHttp(url, params);

		netWork.setNetCallBack(new NetCallBack() {

			@Override
			public void onResult(int code, String msg, String result) {
				// Only code 0 replies are read, and the echoed k, m and v fields are logged.
				if (code == 0) {
					try {

						JSONObject json = new JSONObject(result);
						Log.e(TAG, "k ="+json.getString("k")+" m = "+json.getString("m")+" v = "+json.getString("v"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	public static void getFanCount(final Activity activity) {
		// Android forbids network I/O on the main thread, so the Graph API request runs on a new
		// thread and the parsed fan_count is posted back with runOnUiThread.
		new Thread() {
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				// The page id comes from NGameDefinition.getFansNumbering, and the current access
				// token is added as a query parameter. fields=fan_count asks only for that field.
				String url = "https://graph.facebook.com/v2.6/"
						+ NGameDefinition.getFansNumbering(activity)
						+ "?access_token="
						+ AccessToken.getCurrentAccessToken().getToken()
						+ "&"
						+ "fields=fan_count&format=json&method=get";
				HttpGet httpGet = new HttpGet(url);
				try {
					final String result = EntityUtils.toString(httpClient.execute(httpGet).getEntity());

					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Parsing runs on the UI thread. A reply without fan_count, such as a
							// Graph error object, throws JSONException and no callback runs.
							if (mInvitationCallBack != null) {
								try {
									JSONObject json = new JSONObject(result);
									mInvitationCallBack
											.ReturnFanCount(json.getString("fan_count"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						}
					});

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();

	}

	/**
	 * Reads the invite count stored for the given server, saves it in userInfo, then passes it to
	 * ReturnUserInvite.
	 */
	public static void getInvute(Activity activity, String serverId) {
		loadingDialogBuilder = new AlertDialog.Builder(activity);
		loadingDialogBuilder
				.setMessage(R.string.com_weldavel_recharge_dialog_loading);
		String url = NGameDefinition.getMethodUrl(activity, "rs");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", NGamesAgent.userInfo.getServiceToken());

		// The key joins app id and server with no separator. For example, app 12 and server 5 give
		// GameID=12GameServer=5. m get with an empty v reads that key.
		map.put(
				"k",
				"GameID=" + NGameDefinition.getNGameAppID(activity)
						+ "GameServer=" + serverId);
		map.put("m", "get");
		map.put("v", "");
		String params = NGameDefinition.getRequestParams(activity, map);

		NetWork netWork = new NetWork();
		netWork.asyncHttp(url, params);

		netWork.setNetCallBack(new NetCallBack() {

			@Override
			public void onResult(int code, String msg, String result) {
				// Only code 0 replies are parsed. Any other code leaves userInfo unchanged and
				// reports nothing.
				if (code == 0) {
					try {

						JSONObject json = new JSONObject(result);
						String inviteCount = json.getString("v");
						// The server may return the literal text "null" for an unset key. That
						// case is reported as "0". Any other value must parse as an integer, or
						// nothing is reported.
						if (!inviteCount.equals("null")) {


							NGamesAgent.userInfo.setUserInvite(Integer.valueOf(inviteCount));
							// mInvitationCallBack is static and set to null in onDestroy; a
							// response that arrives after onDestroy is dropped.
							if (mInvitationCallBack != null) {
								mInvitationCallBack.ReturnUserInvite(inviteCount);
							}
						} else {
							NGamesAgent.userInfo.setUserInvite(0);
							if (mInvitationCallBack != null) {
								mInvitationCallBack.ReturnUserInvite("0");
							}
						}

					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Shows the game request dialog. On success it records the recipients and updates the server's
	 * invite store.
	 */
	public static void performInvitation1() {
		final JSONObject json = new JSONObject();
		GameRequestDialog requestDialog = new GameRequestDialog(mActivity);
		GameRequestContent content = new GameRequestContent.Builder().setTitle(
				requestTitle).setMessage(requestMessage).build();

		requestDialog.registerCallback(callbackManager,
				new FacebookCallback<GameRequestDialog.Result>() {
					@Override
					public void onSuccess(GameRequestDialog.Result result) {
						Log.d(TAG, "Success!");
						Log.d(TAG, "Request id: "
								+ result.getRequestId());
						Log.d(TAG,
								"Recipients:"
										+ result.getRequestRecipients());
						// Copied into the static list, so the later network reply in getInvute1
						// can merge it.
						requestRecipients = new ArrayList<String>();
						for (String recipientId : result.getRequestRecipients()) {
							requestRecipients.add(recipientId);

						}
						// First request for this user, so the list and its count are written
						// fresh. Example with recipients a and b: the list key gets
						// {"0":"a","1":"b"} and the count key gets 2 + 0 = "2", because the two
						// ints add before the string join.
						if (NGamesAgent.userInfo.getUserInvite() == 0) {
							for (int i = 0; i < requestRecipients.size(); i++) {
								try {
									json.put(i + "", requestRecipients.get(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							// Server 5 gives the key "GameServer=5_1". This key holds the JSON list
							// of recipients, and the next call stores the count under
							// "GameServer=5".
							setInvite(
									"GameID=" + NGameDefinition.getNGameAppID(mActivity)
											+ "GameServer="
											+ NGamesAgent.userInfo.getUserServer() + "_1",
											"put", json.toString());
							setInvite(
									"GameID=" + NGameDefinition.getNGameAppID(mActivity)
											+ "GameServer="
											+ NGamesAgent.userInfo.getUserServer(), "put",
											requestRecipients.size() + NGamesAgent.userInfo.getUserInvite() + "");
							NGamesAgent.userInfo.setUserInvite(requestRecipients.size());

						} else {
							// Otherwise getInvute1 reads the stored list and merges it before
							// writing.
							getInvute1(mActivity);

						}
						// onSuccess fires right away, before the server writes finish or
						// getInvute1 replies.
						if (mInvitationCallBack != null) {
							mInvitationCallBack.onSuccess();
						}

					}

					@Override
					public void onCancel() {
						LogUtil.d(TAG, "onCancel");
					}

					@Override
					public void onError(FacebookException error) {
						LogUtil.d(TAG, "onError :" + error.toString());
						if (mInvitationCallBack != null) {
							mInvitationCallBack.onFailure();
						}
					}

				});

		requestDialog.show(mActivity, content);
	}

	/**
	 * Merges the stored recipients with the latest game request's recipients, dropping duplicates,
	 * then writes the list and its count back.
	 */
	public static void getInvute1(Activity activity) {
		final Set<String> recipientIds = new HashSet<String>();
		final JSONObject json = new JSONObject();
		loadingDialogBuilder = new AlertDialog.Builder(activity);
		loadingDialogBuilder
				.setMessage(R.string.com_weldavel_recharge_dialog_loading);
		String url = NGameDefinition.getMethodUrl(activity, "rs");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", NGamesAgent.userInfo.getServiceToken());

		// Server 5 gives "GameServer=5_1". This is the key that holds the stored recipient list,
		// not the count.
		map.put(
				"k",
				"GameID=" + NGameDefinition.getNGameAppID(activity)
						+ "GameServer=" + NGamesAgent.userInfo.getUserServer() + "_1");
		map.put("m", "get");
		map.put("v", "");
		String params = NGameDefinition.getRequestParams(activity, map);

		NetWork netWork = new NetWork();
		netWork.asyncHttp(url, params);

		netWork.setNetCallBack(new NetCallBack() {

			@Override
			public void onResult(int code, String msg, String result) {
				if (code == 0) {
					try {

						JSONObject resultJson = new JSONObject(result);
						JSONObject storedRecipients = new JSONObject(resultJson.getString("v"));

						// Reads keys "0" up to userInvite minus one. A missing key throws
						// JSONException, and then nothing is written.
						for (int i = 0; i < NGamesAgent.userInfo
								.getUserInvite(); i++) {
							recipientIds.add(storedRecipients.get(i + "") + "");

						}
						for (int i = 0; i < requestRecipients.size(); i++) {
							recipientIds.add(requestRecipients.get(i));

						}

						// Example: stored a and b plus new b and c give the set a, b, c, so the
						// count is 3. HashSet order is not fixed, so the new indexes may differ
						// from the old ones.
						Object[] arr = recipientIds.toArray();

						for (int i = 0; i < arr.length; i++) {
							json.put(i + "", arr[i]);
						}

						setInvite(
								"GameID=" + NGameDefinition.getNGameAppID(mActivity)
										+ "GameServer="
										+ NGamesAgent.userInfo.getUserServer() + "_1", "put",
										json.toString());
						setInvite(
								"GameID=" + NGameDefinition.getNGameAppID(mActivity)
										+ "GameServer="
										+ NGamesAgent.userInfo.getUserServer(), "put",
										arr.length + "");
						NGamesAgent.userInfo.setUserInvite(arr.length);
						// This is cleared only after both writes are issued. If the response fails
						// or does not parse, requestRecipients keeps the last recipients until the
						// next request replaces it.
						requestRecipients = null;

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}
