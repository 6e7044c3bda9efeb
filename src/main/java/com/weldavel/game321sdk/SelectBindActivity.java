/*
 * Offers ways to bind the current guest account: registering a new account, binding an existing
 * account, or logging in with Facebook. Unless the launching intent sets needCheckBind, onCreate
 * asks the server whether this guest is already bound; a true reply sets mIsBind, which makes
 * every button show a toast instead of acting, and opens a dialog that closes the screen. The
 * Facebook path runs login, then a Graph "me" request, and passes the access token to
 * AccountBindingActivity.bindFaceBookAccount. Both network callbacks dismiss the progress dialogs
 * they own.
 */
package com.weldavel.game321sdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.ProgressDialogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectBindActivity extends BaseActivity implements View.OnClickListener {

    public static final String INTENT_KEY_NEEDCHECKBIND = "needCheckBind";
    private final String TAG = "SelectBindActivity";
    private RelativeLayout mFacebookBindBtn;
    private RelativeLayout mGame321BindBtn;
    private RelativeLayout mGoogleBindBtn;
    private TextView mRegisterBtn;
    /**
     * False until checkGuestIsBind gets a true "data" reply; it never goes back to false.
     */
    private boolean mIsBind = false;
    /**
     * Created only in onFacebookLoginSuccess, so it stays null unless a Facebook login has
     * completed.
     */
    ProgressDialog obtainProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_weldavel_layout_select_bind);
        LogUtil.d(TAG, "onCreate");
        setViewTitle(getString(R.string.com_weldavel_account_bound));
        mRegisterBtn = (TextView) findViewById(R.id.register_btn);
        mRegisterBtn.setOnClickListener(this);
        mFacebookBindBtn = (RelativeLayout) findViewById(R.id.layout_facebook_bind);
        mFacebookBindBtn.setOnClickListener(this);
        mGame321BindBtn = (RelativeLayout) findViewById(R.id.layout_game321_bind);
        // Unless the stored flag is exactly "true", both the account-bind option and the register
        // link are hidden, leaving Facebook and Google.
        if (!NGameDefinition.getNGamesLogin(this).equals("true")){
            mGame321BindBtn.setVisibility(View.GONE);
            mRegisterBtn.setVisibility(View.GONE);
        }
        mGame321BindBtn.setOnClickListener(this);
        // RegisterActivity sets this to true on back navigation, so returning from there skips the
        // server check.
        boolean needCheckBind = getIntent().getBooleanExtra(INTENT_KEY_NEEDCHECKBIND, false);
        if (!needCheckBind) {
            checkGuestIsBind();
        }
        mGoogleBindBtn = (RelativeLayout) findViewById(R.id.layout_google_bind);
        mGoogleBindBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Guards every option at once, including the hidden ones.
        if (mIsBind) {
            Toast.makeText(this, getString(R.string.com_weldavel_guest_is_bind), Toast.LENGTH_SHORT).show();
            return;
        }
        int id = v.getId();
        if (id == mRegisterBtn.getId()) {
            Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
            // registerType 1 makes RegisterActivity send the guest id and use its bind path, and
            // the origin value makes its back button return here.
            intent.putExtra("registerType", 1);
            intent.putExtra(RegisterActivity.INTENT_KEY_FROM, RegisterActivity.ACTIVITY_SELECT_BIND);
            startActivity(intent);
            finish();
        } else if (id == mFacebookBindBtn.getId()) {
            // An existing Facebook session is logged out first so the user logs in again and a
            // fresh token reaches onFacebookLoginSuccess.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                onClickLogin();
            } else {
                onClickLogout();
                onClickLogin();
            }
        } else if (id == mGame321BindBtn.getId()) {
            Intent intent = new Intent(getApplicationContext(), AccountBindingActivity.class);
            startActivity(intent);
            finish();
        } else if (id == mGoogleBindBtn.getId()) {

        }
    }

    @Override
    public void onTitleBack(View v) {
        finish();
    }

    @Override
    public void onFacebookLoginSuccess(LoginResult loginResult) {
        LogUtil.d(TAG, "binding success");
        obtainProgress = ProgressDialogUtil.showProgressView(this,
                R.string.com_weldavel_info_obtain);
        // Shows the progress dialog before the Graph request, which dismisses it in its callback.
        requestBind(loginResult.getAccessToken());
        super.onFacebookLoginSuccess(loginResult);
    }

    @Override
    public void onFacebookLoginCancel() {
        super.onFacebookLoginCancel();
    }

    @Override
    public void onFacebookLoginError(FacebookException error) {
        super.onFacebookLoginError(error);
    }

    /**
     * 绑定操作
     */
    public void requestBind(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Dismissed before the null check, so a failed Graph call still clears the
                        // dialog but binds nothing.
                        obtainProgress.dismiss();
                        if (object != null) {
                            LogUtil.d(TAG, object.toString());
                            String strId = object.optString("id");
                            String strName = object.optString("name");
                            // strId, strName, strUserName and strEmail are only read or logged
                            // here; only the access token string is passed on to the bind call.
                            String strUserName = object.optString("name");
                            String token = accessToken.getToken();
                            if (object.has("email") && !TextUtils.isEmpty(object.optString("email"))) {
                                String strEmail = object.optString("email");
                                LogUtil.d(TAG, "email:" + strEmail);
                            }
                            LogUtil.d(TAG, "执行绑定");
                            // Binding is handed to AccountBindingActivity with type 2 and the
                            // token, so the reply is handled there.
                            AccountBindingActivity.bindFaceBookAccount(SelectBindActivity.this, 2, token, null);
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * 检查游客是否绑定
     */
    private void checkGuestIsBind() {
        final ProgressDialog progress = ProgressDialogUtil.showProgressView(this,
                R.string.com_weldavel_check_guest_is_bind);
        HashMap<String, String> dataMap = new HashMap<>();
        // The server decides the status from the stored guest id alone.
        dataMap.put("guestId", NGameDefinition.getGuestID(this));
        //网络请求
        NetWork netWork = new NetWork();
        netWork.asyncHttp(this, "checkGuestIdBinding", dataMap);
        netWork.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int code, String msg, String data) {
                switch (code) {
                    case 0:
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // getBoolean throws when "data" is missing or not a boolean; the
                            // exception is only printed and mIsBind stays false.
                            mIsBind = jsonObject.getBoolean("data");
                            if (mIsBind)
                                showCancleDialog(R.string.com_weldavel_hint, getString(R.string.com_weldavel_guest_is_bind),
                                        R.string.com_weldavel_confirm);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case NetWork.CODE_NET_FAULT:
                        showHintDialog(getString(R.string.com_weldavel_net_work_fault));
                        break;
                    default:
                        showHintDialog(msg);
                        break;
                }
                // Also clears the Facebook progress dialog if one is open, and the check's own
                // progress is cancelled after every outcome.
                if (obtainProgress != null) obtainProgress.dismiss();
                progress.cancel();
            }
        });
    }

    /**
     * A one-button dialog that finishes this activity on confirm.
     */
    public void showCancleDialog(int title, String message, int positiveButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, back and outside taps cannot close it, so the
        // positive button is how the user leaves.
        builder.setTitle(title).setMessage(message)
                .setCancelable(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                })
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .create().show();
    }

    public void getUsername() {
        String emailAddress = mEmail;
    }
}
