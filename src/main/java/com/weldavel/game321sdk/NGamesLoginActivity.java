/*
 * Collects an account name and password and sends them through LoginActivity.requestLogin as a
 * type 1 login. It can also open RegisterActivity instead. Leaving by the back key or the title
 * bar's back reopens LoginActivity, which closed when this screen opened.
 */
package com.weldavel.game321sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

/**
 * The 321 account login: account name and password, and the way to RegisterActivity, which
 * returns here.
 */
public class NGamesLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mInputAccountEdt;
    private EditText mInputPasswordEdt;
    private TextView mHintTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_weldavel_layout_ngames_login);
        setViewTitle(getString(R.string.com_weldavel_ngames_login));
        mInputAccountEdt = (EditText) findViewById(R.id.input_account_edt);
        mInputPasswordEdt = (EditText) findViewById(R.id.input_password_edt);
        mHintTv = (TextView) findViewById(R.id.hint_tv);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.register_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Register replaces this screen and passes ACTIVITY_GAME321_LOGIN as its origin under
        // INTENT_KEY_FROM.
        if (v.getId() == R.id.register_btn) {
            Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
            intent.putExtra(RegisterActivity.INTENT_KEY_FROM, RegisterActivity.ACTIVITY_GAME321_LOGIN);
            startActivity(intent);
            finish();
            return;
        }
        String userName = mInputAccountEdt.getText().toString();
        String password = mInputPasswordEdt.getText().toString();
        // Empty fields stop the click before any request and show which field is missing. The
        // account name is checked first, so with both empty only its hint shows.
        if (TextUtils.isEmpty(userName)) {
            mHintTv.setText(R.string.com_weldavel_hint_input_account);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mHintTv.setText(R.string.com_weldavel_hint_input_password);
            return;
        }
        // Clears any earlier hint before the request, whose failure may set a new one.
        mHintTv.setText(null);
        HashMap<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", password);
        // The password is sent in the request and also saved with the account on success. The
        // login key stays empty for this type.
        LoginActivity.requestLogin(this, "game321Login", params, "1", "", password, mHintTv);
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the title bar's back button.
        onTitleBack(null);
    }

    @Override
    public void onTitleBack(View v) {
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }
}
