/*
 * Collects a username, password, confirmation and optional email, shows live hints while the user
 * types, and sends a "game321Sign" request. The text watchers keep mUserName and mPassword in step
 * with the fields, and check() reads those fields, not the views, before performRegister builds
 * the request map. A registerType extra of 0 is a plain registration that saves the login and
 * closes the screen. Any other value labels the screen as bind-and-register and reads a "bind"
 * flag from the reply, and 1 also sends the stored guest id. Back navigation reopens whichever
 * screen the INTENT_KEY_FROM extra names.
 */
package com.weldavel.game321sdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.ProgressDialogUtil;
import com.weldavel.game321sdk.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * These three values are what callers put under INTENT_KEY_FROM, and onTitleBack switches on
     * them to pick the screen to return to.
     */
    public static final int ACTIVITY_SELECT_BIND = 1;      //从选择绑定界面跳转过来
    public static final int ACTIVITY_ACCOUNT_BIND = 2;     //从账号绑定界面跳转过来
    public static final int ACTIVITY_GAME321_LOGIN = 3;    //从321登录界面跳转过来
    public static final String INTENT_KEY_FROM = "intent_from";    //跳转来源的key
    /**
     * Read from the "registerType" extra and 0 when absent. Only 0 takes the plain registration
     * path in onCreate and resolveResult, and only 1 adds "guestId" to the request.
     */
    public int registerType;    //1:游客登录获取到的id，提交到接口
    /**
     * Null until the user first edits the field, because only the text watchers assign it; check()
     * treats null the same as empty.
     */
    private String mUserName;
    private String mPassword;
    /**
     * Set in onClick just before each submit, so it holds the address from the latest click or
     * null.
     */
    private String mEmail;
    private EditText mInputAccountEdt;
    private EditText mInputPasswordEdt;
    private EditText mInputConfirmPasswordEdt;
    /**
     * Shared by the account and password hints, the check() errors and the server message, so
     * whichever writes last is what the user sees.
     */
    private TextView mHintTv;      //提示用的信息
    private EditText mInputMailEdt;
    private Button mRegisterBtn;      //注册按钮
    private ProgressDialog mProgress;

    /**
     * Minimum length, inclusive: a 6-character password passes and a 5-character one does not.
     */
    private static final int PASSWORD_LENGTH = 6;      //密码长度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_weldavel_layout_register_account);
        mHintTv = (TextView) findViewById(R.id.hint_tv);
        mInputAccountEdt = (EditText) findViewById(R.id.input_account_edt);
        mInputPasswordEdt = (EditText) findViewById(R.id.input_password_edt);
        mInputConfirmPasswordEdt = (EditText) findViewById(R.id.input_confirm_password_edt);
        mInputMailEdt = (EditText) findViewById(R.id.input_email_edt);
        mRegisterBtn = (Button) findViewById(R.id.register_button);
        mRegisterBtn.setOnClickListener(this);
        mInputAccountEdt.setOnFocusChangeListener(this);
        mInputPasswordEdt.setOnFocusChangeListener(this);
        // Read once here; later branches in performRegister and resolveResult rely on this value
        // not changing.
        registerType = getIntent().getIntExtra("registerType", 0);
        if (registerType == 0) {
            setViewTitle(getString(R.string.com_weldavel_register_account));
            mRegisterBtn.setText(getString(R.string.com_weldavel_confirm_register));
        } else {
            setViewTitle(getString(R.string.com_weldavel_register_account_bound));
            mRegisterBtn.setText(getString(R.string.com_weldavel_bind_register));
        }
        //监听账号输入框文本
        mInputAccountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so mUserName always matches the field text without
                // reading the view again.
                mUserName = s.toString();
                // Valid names clear the hint and turn white. Otherwise the hint depends on the
                // first character: empty text or one Util.isFirstLetter accepts shows the general
                // rules, anything else shows the fault message.
                if (Util.isGame321UserName(mUserName)) {
                    mHintTv.setText("");
                    mInputAccountEdt.setTextColor(Color.WHITE);
                } else {
                    if (mUserName.length() > 0) {
                        if (Util.isFirstLetter(mUserName.substring(0, 1))) {
                            mHintTv.setText(R.string.com_weldavel_register_account_rules);
                        } else {
                            mHintTv.setText(R.string.com_weldavel_register_fault_account);
                        }
                    } else {
                        mHintTv.setText(R.string.com_weldavel_register_account_rules);
                    }
                    // The hint colour marks the text as not yet acceptable; it turns back to white
                    // once the name passes.
                    mInputAccountEdt.setTextColor(getResources().getColor(R.color.com_weldavel_hint_text_color));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //监听密码输入框文本
        mInputPasswordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps mPassword in step with the field for check(), as the account watcher does
                // for mUserName.
                mPassword = s.toString();
                // Three outcomes: empty shows the rules, 1 to 5 characters shows the length fault
                // (for example "abc", 3 < 6), and 6 or more clears the hint.
                if (TextUtils.isEmpty(mPassword) || mPassword.length() < PASSWORD_LENGTH) {
                    if (TextUtils.isEmpty(mPassword)) {
                        mHintTv.setText(R.string.com_weldavel_register_password_rules);
                    } else {
                        mHintTv.setText(R.string.com_weldavel_register_fault_password_length);
                    }
                    mInputPasswordEdt.setTextColor(getResources().getColor(R.color.com_weldavel_hint_text_color));
                } else {
                    mHintTv.setText("");
                    mInputPasswordEdt.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mRegisterBtn.getId()) {
            Util.preventDoubleClick(v, 1000);
            // Linkify.addLinks returns true only if the mail text contains an address. It also
            // adds link spans to that Editable. mEmail is set only in that case. Otherwise it is
            // null, and that is sent as "email".
            if (Linkify.addLinks(mInputMailEdt.getText(), Linkify.EMAIL_ADDRESSES)) {
                mEmail = mInputMailEdt.getText().toString();
                performRegister();
                return;
            }
            // Reset on each click so an address from an earlier attempt is not reused.
            mEmail = null;
            performRegister();
        }
    }

    @Override
    public void onBackPressed() {
        onTitleBack(null);
    }

    @Override
    public void onTitleBack(View v) {
        // Defaults to the select-bind screen when the activity has no intent or the extra is
        // missing.
        int from = ACTIVITY_SELECT_BIND;
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra(INTENT_KEY_FROM, ACTIVITY_SELECT_BIND);
        }
        switch (from) {
            case ACTIVITY_SELECT_BIND:
                Intent selectBindIntent = new Intent(getApplicationContext(), SelectBindActivity.class);
                // Setting needCheckBind stops SelectBindActivity from asking the server about the
                // guest's bind status again on return.
                selectBindIntent.putExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, true);
                startActivity(selectBindIntent);
                break;
            case ACTIVITY_ACCOUNT_BIND:
                startActivity(new Intent(getApplicationContext(), AccountBindingActivity.class));
                break;
            case ACTIVITY_GAME321_LOGIN:
                startActivity(new Intent(getApplicationContext(), NGamesLoginActivity.class));
                break;
        }
        // Runs for every value, so an unknown origin just closes this screen without opening
        // another.
        finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus changes the hint; losing focus leaves it as it was. Text is read from
        // the views here, not from the watcher fields.
        int id = v.getId();
        if (id == mInputAccountEdt.getId()) {      //账号编辑框
            if (hasFocus) {
                String account = mInputAccountEdt.getText().toString();
                if (Util.isGame321UserName(account)) {
                    mHintTv.setText("");
                } else {
                    if (account.length() > 0) {
                        if (Util.isFirstLetter(account.substring(0, 1))) {
                            mHintTv.setText(R.string.com_weldavel_register_account_rules);
                        } else {
                            mHintTv.setText(R.string.com_weldavel_register_fault_account);
                        }
                    } else {
                        mHintTv.setText(R.string.com_weldavel_register_account_rules);
                    }
                }
            }
        } else if (id == mInputPasswordEdt.getId()) {      //密码编辑框
            if (hasFocus) {
                String password = mInputPasswordEdt.getText().toString();
                if (TextUtils.isEmpty(password) || password.length() < PASSWORD_LENGTH) {
                    if (TextUtils.isEmpty(mPassword)) {
                        mHintTv.setText(R.string.com_weldavel_register_password_rules);
                    } else {
                        mHintTv.setText(R.string.com_weldavel_register_fault_password_length);
                    }
                } else {
                    mHintTv.setText("");
                }
            }
        }
    }

    /**
     * 执行注册
     */
    private void performRegister() {
        // Validation writes its own hint on failure, so nothing is sent and no progress dialog
        // appears.
        if (!check()) return;
        mHintTv.setText(null);
        //做注册操作
        mProgress = ProgressDialogUtil.showProgressView(this,
                R.string.com_weldavel_wait_register);
        // "email" is present even when mEmail is null, so the request always carries the key.
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("username", mUserName);
        dataMap.put("password", mPassword);
        dataMap.put("email", mEmail);
        // Only type 1 links the registration to the current guest id; other non-zero types still
        // use the bind path but send no guest id.
        if (registerType == 1) {
            dataMap.put("guestId", NGameDefinition.getGuestID(this));
        }
        //网络请求
        NetWork netWork = new NetWork();
        netWork.asyncHttp(this, "game321Sign", dataMap);
        netWork.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int code, String msg, String data) {
                LogUtil.d("data", data);
                // Code 0 means the request succeeded and the body is parsed; a network fault opens
                // a dialog; any other code puts the server message into the hint line.
                switch (code) {
                    case 0:
                        resolveResult(data);
                        break;
                    case NetWork.CODE_NET_FAULT:
                        showHintDialog(getString(R.string.com_weldavel_net_work_fault));
                        break;
                    default:
                        mHintTv.setText(msg);
                        break;
                }
                // Runs after every branch, including when resolveResult fails to parse, so the
                // progress dialog never stays open after a reply.
                mProgress.cancel();
            }
        });
    }

    /**
     * 校验
     */
    private boolean check() {
        // Checks run in a fixed order and stop at the first failure, so only one message shows.
        // Example: name valid, password "12345" fails the length check and the confirmation is
        // never looked at.
        if (TextUtils.isEmpty(mUserName)) {
            mHintTv.setText(getString(R.string.com_weldavel_hint_input_account));
            return false;
        }
        if (!Util.isGame321UserName(mUserName)) {
            mHintTv.setText(R.string.com_weldavel_register_fault_account);
            return false;
        }
        if (TextUtils.isEmpty(mPassword)) {
            mHintTv.setText(getString(R.string.com_weldavel_hint_input_password));
            return false;
        }
        if (mPassword.length() < PASSWORD_LENGTH) {
            mHintTv.setText(getString(R.string.com_weldavel_register_password_rules));
            return false;
        }
        // The confirmation has no watcher, so it is read from the view here.
        String confirmPassword = mInputConfirmPasswordEdt.getText().toString();
        if (TextUtils.isEmpty(confirmPassword)) {
            mHintTv.setText(getString(R.string.com_weldavel_hint_input_confirm_password));
            return false;
        }
        // Compared exactly, so case and trailing spaces count.
        if (!confirmPassword.equals(mPassword)) {
            mHintTv.setText(getString(R.string.com_weldavel_hint_input_confirm_password_fault));
            return false;
        }
        mHintTv.setText(null);
        return true;
    }

    /**
     * 解析返回的结果
     */
    private void resolveResult(String result) {
        try {
            // The "data" field holds the user object as a string, so it is parsed a second time to
            // read id, name and email.
            JSONObject resultJson = new JSONObject(result);
            String dataStr = resultJson.getString("data");
            JSONObject dataJson = new JSONObject(dataStr);
            // getString throws when a key is missing, so a reply without id, name or email goes to
            // the catch and shows nothing.
            String userID = dataJson.getString("id");
            String userName = dataJson.getString("name");
            String strEmail = dataJson.getString("email");
            String msg = resultJson.getString("msg");
            // optString returns an empty string instead of throwing, so a reply without a token
            // still succeeds.
            String token = dataJson.optString("token");
            if (registerType == 0) {
                // A msg other than "success" does nothing visible: no toast, and the screen stays
                // open.
                if (msg.equals("success")) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.com_weldavel_register_succeed),
                            Toast.LENGTH_SHORT).show();
                    //保存用户信息
                    NGameDefinition.onLoginSuccess(this, userID, userName,
                            strEmail, "", token, "1", 3, mPassword);
                    // Closing here returns to whatever lies beneath in the back stack, not to the
                    // screen onTitleBack would pick.
                    finish();
                }
            } else {
                // Only the string "1" counts as bound; any other value shows the bind-fault toast.
                String bind = dataJson.getString("bind");
                if (bind != null) {
                    if ("1".equals(dataJson.getString("bind"))) {
                        Toast.makeText(getApplicationContext(), getString(R.string.com_weldavel_register_bind_success), Toast.LENGTH_SHORT).show();
                        //保存用户信息
                        NGameDefinition.onLoginSuccess(this, userID, userName,
                                strEmail, "", token, "1", 4, mPassword);
                        // Marks the local guest record as bound after the login data is saved.
                        DBTools.updateGuestBindStatus(this, "1");
                        showBindSuccessDialog(this);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.com_weldavel_bind_fault), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (JSONException e) {
            // Parse errors are only printed, and the user gets no message.
            e.printStackTrace();
        }
    }
}
