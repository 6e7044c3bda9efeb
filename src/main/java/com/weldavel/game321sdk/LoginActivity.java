/*
 * Shows the saved accounts with an enter button, plus guest, 321 account and Facebook login
 * buttons, and turns each choice into a login request. The static requestLogin, also used by
 * NGamesLoginActivity, posts the method and parameters and shows a progress dialog until the
 * reply. On success it stores the account through NGameDefinition and closes the screen. User type
 * codes 0 to 3 pass from a saved account's type through requestLogin to onLoginSuccess.
 */
package com.weldavel.game321sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginResult;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.inf.AccountDeleteListener;
import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.GuestUtil;
import com.weldavel.game321sdk.util.ProgressDialogUtil;
import com.weldavel.game321sdk.view.AccountAutoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen (NGamesAgent.toLogin when the config's NGamesLogin is "true"): the saved
 * accounts, guest login, the 321 account login screen and Facebook login.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    private AccountAutoView mAccountAutoView;
    private View mEnterGameBtn;
    private TextView mHintTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_weldavel_layout_login);
        setViewTitle(getString(R.string.com_weldavel_login_title));
        mHintTv = (TextView) findViewById(R.id.hint_tv);
        mAccountAutoView = (AccountAutoView) findViewById(R.id.account_auto_view);
        mEnterGameBtn = findViewById(R.id.btn_enter_game);
        mEnterGameBtn.setOnClickListener(this);
        findViewById(R.id.btn_guest_login).setOnClickListener(this);
        findViewById(R.id.btn_ngames_login).setOnClickListener(this);
        findViewById(R.id.btn_facebook_login).setOnClickListener(this);

        // With no saved accounts, the list and the enter button are hidden from the start.
        // Otherwise the list is filled, and its current user is the one that enter game logs in
        // as.
        ArrayList<User> accounts = DBTools.getAccounts(this);
        if (accounts.isEmpty()) {
            hideSavedAccounts();
        } else {
            mAccountAutoView.setData(accounts);
        }
        // onNull comes when the last saved account is deleted and hides the same views as an empty
        // start. onChange is left empty.
        mAccountAutoView.setAccountDeleteListener(new AccountDeleteListener() {
            @Override
            public void onNull() {
                hideSavedAccounts();
            }

            @Override
            public void onChange() {
            }
        });
    }

    private void hideSavedAccounts() {
        mAccountAutoView.setVisibility(View.GONE);
        mEnterGameBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_enter_game) {
            loginAs(mAccountAutoView.getCurrentUser());
        } else if (id == R.id.btn_guest_login) {
            guestLogin();
        } else if (id == R.id.btn_ngames_login) {
            // This screen closes when the 321 login opens. NGamesLoginActivity reopens it on the
            // back key or the title bar's back.
            startActivity(new Intent(getApplicationContext(), NGamesLoginActivity.class));
            finish();
        } else if (id == R.id.btn_facebook_login) {
            onClickLogin();
        }
    }

    /** Logs in again as a saved account, with what was kept of its last login. */
    private void loginAs(User user) {
        HashMap<String, String> params = new HashMap<>();
        // The saved type picks the method. 0 repeats the guest login, 1 resends the saved name and
        // password, and 2 sends the saved Facebook token. Any other value is sent as a Google
        // token with type 3. For example, a type 2 account posts facebookLogin with its login key
        // as both the token and loginKey, and an empty password.
        switch (user.getAccountType()) {
            case 0:
                guestLogin();
                return;
            case 1:
                params.put("username", user.getAccount());
                params.put("password", user.getPassword());
                requestLogin(this, "game321Login", params, "1", "", user.getPassword(), mHintTv);
                break;
            case 2:
                params.put("token", user.getLoginKey());
                requestLogin(this, "facebookLogin", params, "2", user.getLoginKey(), "", mHintTv);
                break;
            default:
                params.put("token", user.getLoginKey());
                requestLogin(this, "googleLogin", params, "3", user.getLoginKey(), "", mHintTv);
                break;
        }
    }

    /** Logs in as the device's guest; a guest file left by an earlier install gives its id back. */
    private void guestLogin() {
        // A non-empty id from the guest file overwrites the stored guest id before it is sent. A
        // read failure is only logged, and the stored id is used.
        if (GuestUtil.getGuestIsExist(this)) {
            try {
                String guestId = GuestUtil.getLocalGuest(this);
                if (guestId != null && guestId.length() > 0) {
                    NGameDefinition.setGuestID(this, guestId);
                }
            } catch (IOException e) {
                LogUtil.d(TAG, "guest file: " + e);
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("guestId", NGameDefinition.getGuestID(this));
        requestLogin(this, "guestLogin", params, "0", "", "", mHintTv);
    }

    @Override
    public void onFacebookLoginSuccess(LoginResult loginResult) {
        super.onFacebookLoginSuccess(loginResult);
        // The new access token is both the request's token and the login key saved with the
        // account. This matches what loginAs later sends for a saved type 2 account.
        String token = loginResult.getAccessToken().getToken();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        requestLogin(this, "facebookLogin", params, "2", token, "", mHintTv);
    }

    /**
     * Posts a login to the account server. Its reply's account is saved and told to the game
     * (message 1, login) and the screen closes; a refusal shows the server's message in hintTv.
     * userType: 0 guest, 1 321 account, 2 Facebook, 3 Google.
     */
    static void requestLogin(final Activity act, String method, HashMap<String, String> params,
            final String userType, final String loginKey, final String password, final TextView hintTv) {
        // The dialog stays up until the callback cancels it, whatever the result code.
        final ProgressDialog progress = ProgressDialogUtil.showProgressView(act, R.string.com_weldavel_wait_login);
        NetWork netWork = new NetWork();
        netWork.asyncHttp(act, method, params);
        netWork.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int code, String msg, String result) {
                progress.cancel();
                // Code 0 is success. CODE_NET_FAULT shows the local network message, and any other
                // code shows the server's msg in hintTv.
                switch (code) {
                    case 0:
                        try {
                            JSONObject data = new JSONObject(result).getJSONObject("data");
                            String token = data.optString("token");
                            String email = data.optString("email");
                            // The server can send the text "null" for no email, and that is stored
                            // as an empty email.
                            if ("null".equals(email)) {
                                email = "";
                            }
                            // Only a guest login records the bind flag, with "0" when the reply
                            // lacks it. It also rewrites the guest file with the id that was sent
                            // and the new token.
                            if ("0".equals(userType)) {
                                // The device's guest, and its file that outlives a reinstall.
                                DBTools.updateGuestBindStatus(act, data.optString("bind", "0"));
                                GuestUtil.creatGustFile(act, NGameDefinition.getGuestID(act), token);
                            }
                            // getString throws when id or name is missing, which lands in the
                            // catch below. Then nothing is saved, and the screen stays open with
                            // its progress dialog already gone.
                            NGameDefinition.onLoginSuccess(act, data.getString("id"), data.getString("name"),
                                    email, loginKey, token, userType, 1, password);
                            act.finish();
                        } catch (JSONException e) {
                            LogUtil.d(TAG, "login reply: " + e);
                        }
                        break;
                    case NetWork.CODE_NET_FAULT:
                        hintTv.setText(R.string.com_weldavel_net_work_fault);
                        break;
                    default:
                        hintTv.setText(msg);
                        break;
                }
            }
        });
    }
}
