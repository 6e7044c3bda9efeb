/*
 * Lets a guest player attach their session to a permanent account, either by typing a username and
 * password on this screen or, through the two static helpers, with a Facebook or Google token. The
 * confirm button runs check(), which validates and stores the fields, then bindAccount(), which
 * sends them with the guest ID and handles the reply in a callback. On result code 0 each path
 * parses the "data" object, records the login through NGameDefinition, marks the guest as bound in
 * DBTools and shows the success dialog; other codes show a message. The left button leaves for
 * registration, and both back routes lead to SelectBindActivity.
 */
package com.weldavel.game321sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.weldavel.game321sdk.util.ProgressDialogUtil;
import com.weldavel.game321sdk.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the bind form; one click handler serves both buttons and the forgot-password text, telling
 * them apart by view ID.
 */
public class AccountBindingActivity extends BaseActivity implements View.OnClickListener {
    private TextView mHintTv,mForgotPasswordTv;
    private EditText mInputAccountEdt;
    private EditText mInputPasswordEdt;

    private Button mLeftBtn;
    private Button mRightBtn;

    /**
     * Set only by check() and read by bindAccount() and its reply handler, which reads the field
     * when the reply arrives rather than a copy taken at send time.
     */
    private String mUserName;

    /**
     * Like mUserName, filled by check(); it is sent as a request parameter and later passed to
     * onLoginSuccess.
     */
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.com_weldavel_layout_account_binding);
        this.setViewTitle(getString(R.string.com_weldavel_ngames_account_bound));

        mHintTv = findViewById(R.id.hint_tv);

        mInputAccountEdt = findViewById(R.id.input_account_edt);
        mInputPasswordEdt = findViewById(R.id.input_password_edt);

        mLeftBtn = findViewById(R.id.left_button);
        mRightBtn = findViewById(R.id.right_button);

        mForgotPasswordTv=findViewById(R.id.forgot_password);
        // All three clickable views share this activity as their listener, so onClick must match
        // each by ID.
        mForgotPasswordTv.setOnClickListener(this);

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        // Only the right button's label is replaced here; the left button keeps the text from the
        // layout.
        mRightBtn.setText(R.string.com_weldavel_confirm_bind);
    }


    @Override
    public void onClick(View v) {
        // A view whose ID matches none of the three branches falls through and nothing happens.
        int id = v.getId();

        if (id == mLeftBtn.getId()) {

            // Switches to registration instead of binding, passing registerType 1 and marking
            // ACTIVITY_ACCOUNT_BIND as the origin; this screen then finishes, so back from
            // registration does not return here.
            Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
            intent.putExtra("registerType", 1);
            intent.putExtra(RegisterActivity.INTENT_KEY_FROM, RegisterActivity.ACTIVITY_ACCOUNT_BIND);
            startActivity(intent);
            AccountBindingActivity.this.finish();

        } else if (id == mRightBtn.getId()) {
            // Runs before validation, so it applies even when check() fails.
            Util.preventDoubleClick(v, 1000);
            if (check()) {
                bindAccount();
            }
        }else if(id == mForgotPasswordTv.getId()){

                // Picks a browser page for resetting the password from the SDK language; LANG_FR
                // and any unlisted language open the same page as LANG_EN, and each branch queries
                // the language again instead of caching it.
                if(NGameDefinition.getNGameLang(this).equals(NGamesAgent.LANG_TW)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.game-portal.example/tw/forget"));
                    startActivity(intent);
                }else if(NGameDefinition.getNGameLang(this).equals(NGamesAgent.LANG_CN)){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.game-portal.example/zh/forget"));
                    startActivity(intent);
                }else if(NGameDefinition.getNGameLang(this).equals(NGamesAgent.LANG_EN)){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.game-portal.example/en/forget"));
                    startActivity(intent);
                }else if(NGameDefinition.getNGameLang(this).equals(NGamesAgent.LANG_FR)){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.game-portal.example/en/forget"));
                    startActivity(intent);
                }else if(NGameDefinition.getNGameLang(this).equals(NGamesAgent.LANG_TH)){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.game-portal.example/th/forget"));
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.game-portal.example/en/forget"));
                    startActivity(intent);
                }

        }
    }

    @Override
    public void onBackPressed() {
        // Sends the hardware back key through onTitleBack so both exits behave the same.
        onTitleBack(null);
    }

    @Override
    public void onTitleBack(View v) {
        // Returns to the bind-method chooser with the need-check-bind flag set to true, then
        // finishes so this form is not left on the stack.
        Intent intent = new Intent(getApplicationContext(), SelectBindActivity.class);
        intent.putExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, true);
        startActivity(intent);
        AccountBindingActivity.this.finish();
    }

    /**
     * The account is checked first, so an empty account stops before the password is read; for
     * example account "" with password "x" shows only the account hint. TextUtils.isEmpty rejects
     * only null or zero length, so whitespace-only input such as " " passes. Success clears the
     * hint.
     */
    private boolean check() {
        mUserName = mInputAccountEdt.getText().toString();
        if (TextUtils.isEmpty(mUserName)) {
            mHintTv.setText(getString(R.string.com_weldavel_hint_input_account));
            return false;
        }
        mPassword = mInputPasswordEdt.getText().toString();
        if (TextUtils.isEmpty(mPassword)) {
            mHintTv.setText(getString(R.string.com_weldavel_hint_input_password));
            return false;
        }

        mHintTv.setText(null);
        return true;
    }

    /**
     * 绑定接口
     */
    private void bindAccount() {
        // Shown before the request is sent and cancelled in the callback after whatever result
        // code comes back.
        final ProgressDialog progress = ProgressDialogUtil.showProgressView(this, R.string.com_weldavel_wait_guest_bind);

        // Sent to the game321Login action together with the guest ID that NGameDefinition holds
        // for this device.
        HashMap<String, String> params = new HashMap<>();
        params.put("username", mUserName);
        params.put("password", mPassword);
        params.put("guestId", NGameDefinition.getGuestID(this));
        NetWork netWork = new NetWork();

        netWork.asyncHttp(this, "game321Login", params);
        netWork.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int result_code, String message, String resultJSON) {
                switch (result_code) {
                    case 0:
                        try {
                            // Code 0 expects a "data" object holding "id" and optionally "token";
                            // a missing "data" or "id" throws JSONException, which is only
                            // printed, so no login is recorded, no hint is shown and only the
                            // progress dialog closes. optString yields "" when "token" is absent.
                            JSONObject json= new JSONObject(resultJSON);
                            LogUtil.d("resultJSON","result received");
                            JSONObject jsonData = json.getJSONObject("data");
                            String userId = jsonData.getString("id");
                            String sessionToken = jsonData.optString("token");
                            // Records the login with the typed username and password and empty
                            // email and login key; only after that is the guest row marked bound
                            // with "1" and the success dialog shown.
                            NGameDefinition.onLoginSuccess(
                                    getApplicationContext(), userId, mUserName, "", "", sessionToken, "1", 2, mPassword);
                            DBTools.updateGuestBindStatus(AccountBindingActivity.this, "1");
                            showBindSuccessDialog(AccountBindingActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case NetWork.CODE_NET_FAULT:
                        // A network fault shows a fixed string; any other non-zero code shows the
                        // server message as given.
                        mHintTv.setText(getString(R.string.com_weldavel_net_work_fault));
                        break;
                    default:
                        mHintTv.setText(message);
                        break;
                }
                progress.cancel();
            }
        });
    }

    /**
     * 绑定接口
     *
     * @param loginKey FaceBook- token
     */
    public static void bindFaceBookAccount(final Activity act, final int type, final String loginKey, final TextView hintTv) {
        final ProgressDialog progress = ProgressDialogUtil.showProgressView(act, R.string.com_weldavel_wait_guest_bind);

        HashMap<String, String> params = new HashMap<>();
        // Only the token and guest ID are sent; no username or password is involved.
        params.put("token", loginKey);
        params.put("guestId", NGameDefinition.getGuestID(act));
        NetWork netWork = new NetWork();
        netWork.asyncHttp(act, "facebookLogin", params);
        netWork.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int result_code, String message, String resultJSON) {
                switch (result_code) {
                    case 0:
                        try {
                            JSONObject json = new JSONObject(resultJSON);

                            JSONObject jsonData = json.getJSONObject("data");
                            // "name", "id" and "email" are required through getString, so any of
                            // them missing aborts the success path, while "token" is optional; an
                            // email that reads as the text "null" is stored as "".
                            String userName = jsonData.getString("name");
                            String userId = jsonData.getString("id");
                            String sessionToken = jsonData.optString("token");
                            String userEmail = jsonData.getString("email");
                            if ("null".equals(userEmail)) {
                                userEmail = "";
                            }
//                            用FaceBook的账号去掉游客，重新登录并已绑定
                            DBTools.updateGuestBindStatus(act, "1");
                            NGameDefinition.onLoginSuccess(
                                    act, userId, userName, userEmail, loginKey, sessionToken, String.valueOf(type), 2, "");
                            BaseActivity.showBindSuccessDialog(act);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case NetWork.CODE_NET_FAULT:
                        // With no hint view supplied, the fault is reported in a dialog with a
                        // confirm button instead.
                        if (hintTv == null) {
                            ProgressDialogUtil.showDialog(act, R.string.com_weldavel_hint, act.getString(R.string.com_weldavel_net_work_fault), R.string.com_weldavel_confirm);
                        } else {
                            hintTv.setText(act.getString(R.string.com_weldavel_net_work_fault));
                        }
                        break;
                    default:
                        if (hintTv == null) {
                            // Server message for any other non-zero code, routed the same way as
                            // the network fault.
                            ProgressDialogUtil.showDialog(act, R.string.com_weldavel_hint, message, R.string.com_weldavel_confirm);
                        } else {
                            hintTv.setText(message);
                        }
                        break;
                }
                // Cancelled on every path, as in bindAccount().
                progress.cancel();
            }
        });
    }

    /**
     * 绑定接口
     *
     * @param loginKey Google- token
     */
    public static void bindGoogleAccount(final Activity act, final int type, final String loginKey, final TextView hintTv) {
        final ProgressDialog progress = ProgressDialogUtil.showProgressView(act, R.string.com_weldavel_wait_guest_bind);

        HashMap<String, String> params = new HashMap<>();
        params.put("token", loginKey);
        params.put("guestId", NGameDefinition.getGuestID(act));
        NetWork netWork = new NetWork();
        netWork.asyncHttp(act, "googleLogin", params);
        netWork.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int result_code, String message, String resultJSON) {
                switch (result_code) {
                    case 0:
                        try {
                            JSONObject json = new JSONObject(resultJSON);

                            JSONObject jsonData = json.getJSONObject("data");
                            // Requires "name", "id" and "email", with "token" optional; a
                            // JSONException here skips the login and bind updates.
                            String userName = jsonData.getString("name");
                            String userId = jsonData.getString("id");
                            String sessionToken = jsonData.optString("token");
                            String userEmail = jsonData.getString("email");
                            // Turns an email that reads as the text "null" into "" before it is
                            // stored.
                            if ("null".equals(userEmail)) {
                                userEmail = "";
                            }
//                            用Google的账号去掉游客，重新登录并已绑定
                            DBTools.updateGuestBindStatus(act, "1");
                            NGameDefinition.onLoginSuccess(
                                    act, userId, userName, userEmail, loginKey, sessionToken, String.valueOf(type), 2, "");
                            BaseActivity.showBindSuccessDialog(act);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case NetWork.CODE_NET_FAULT:
                        if (hintTv == null) {
                            // A network fault goes to a dialog when no hint view is given,
                            // otherwise inline.
                            ProgressDialogUtil.showDialog(act, R.string.com_weldavel_hint, act.getString(R.string.com_weldavel_net_work_fault), R.string.com_weldavel_confirm);
                        } else {
                            hintTv.setText(act.getString(R.string.com_weldavel_net_work_fault));
                        }
                        break;
                    default:
                        if (hintTv == null) {
                            // Any other non-zero code shows the server message, using the same
                            // dialog-or-inline choice.
                            ProgressDialogUtil.showDialog(act, R.string.com_weldavel_hint, message, R.string.com_weldavel_confirm);
                        } else {
                            hintTv.setText(message);
                        }
                        break;
                }
                // Cancelled on every path, as in bindAccount().
                progress.cancel();
            }
        });
    }
}
