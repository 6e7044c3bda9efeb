/*
 * Shared base for the SDK screens. onCreate switches to the stored SDK language and routes
 * Facebook login results to three overridable hooks. onContentChanged wires the title bar's back
 * and close buttons after each layout is set. onActivityResult passes results to the Facebook
 * callback manager. Subclasses override onTitleBack and the hooks; by default success and cancel
 * only log, and an error shows its message in a hint dialog.
 */
package com.weldavel.game321sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.ProgressDialogUtil;

import java.util.Arrays;

/**
 * Base of the SDK screens: the title bar every screen layout includes
 * (com_weldavel_title_bar), hint dialogs, and Facebook sign-in; each opens in the stored SDK language.
 */
public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";
    protected String mEmail;
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclasses shown call setContentView only after super.onCreate, so their layouts
        // load in the language set here.
        NGameDefinition.switchSDKLanguage(this);
        // The callback below fires only when login results reach this callback manager through
        // onActivityResult.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onFacebookLoginSuccess(loginResult);
            }

            @Override
            public void onCancel() {
                onFacebookLoginCancel();
            }

            @Override
            public void onError(FacebookException error) {
                onFacebookLoginError(error);
            }
        });
    }

    @Override
    public void onContentChanged() {
        // The platform calls this after every setContentView, so the buttons are bound on whatever
        // layout was just set. A layout that lacks a button is skipped by the null checks.
        super.onContentChanged();
        // The title bar's buttons: back goes to onTitleBack, close leaves the screen.
        View back = findViewById(R.id.btn_topbar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTitleBack(v);
                }
            });
        }
        View close = findViewById(R.id.btn_topbar_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook SDK, so a login started by onClickLogin can finish and
        // reach the hooks.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs a layout containing tv_topbar_title to be set first; without one, findViewById returns
     * null.
     */
    public void setViewTitle(String title) {
        ((TextView) findViewById(R.id.tv_topbar_title)).setText(title);
    }

    /**
     * The default back action only closes the screen. NGamesLoginActivity overrides it to reopen
     * LoginActivity.
     */
    public void onTitleBack(View v) {
        finish();
    }

    public void showHintDialog(String message) {
        ProgressDialogUtil.showDialog(this, R.string.com_weldavel_hint, message, R.string.com_weldavel_confirm);
    }

    /**
     * Tells the user the guest is now bound; its button closes the screen that bound it.
     */
    public static void showBindSuccessDialog(final Activity activity) {
        // The dialog cannot be cancelled, so its button is the only way out. That button finishes
        // the given activity.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.com_weldavel_hint)
                .setMessage(R.string.com_weldavel_bind_success)
                .setCancelable(false)
                .setPositiveButton(R.string.com_weldavel_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    public void onClickLogin() {
        // Asks for the public profile and email. The outcome returns through onActivityResult to
        // one of the hooks.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    public void onClickLogout() {
        LoginManager.getInstance().logOut();
    }

    public void onFacebookLoginSuccess(LoginResult loginResult) {
        LogUtil.d(TAG, "facebook login success");
    }

    public void onFacebookLoginCancel() {
        LogUtil.d(TAG, "facebook login cancel");
    }

    public void onFacebookLoginError(FacebookException error) {
        showHintDialog(error.getMessage());
    }
}
