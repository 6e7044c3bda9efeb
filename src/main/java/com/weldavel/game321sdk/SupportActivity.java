/*
 * Opens a WebView screen on the forum URL from the SDK config, under the shared title bar titled
 * as the forum.
 */
package com.weldavel.game321sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldavel.game321sdk.tools.NGameDefinition;

/**
 * The forum page: the forum URL of the SDK config, shown in a WebView.
 */
public class SupportActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SupportActivity.class);
        // A context that is not an activity has no task to start in, so the new-task flag is
        // needed there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_weldavel_layout_support);
        setViewTitle(getString(R.string.com_weldavel_forum));
        WebView webView = (WebView) findViewById(R.id.support_web_view);
        // Without a WebViewClient, links would open outside the app. A plain client keeps
        // navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(NGameDefinition.getNGameForum(this));
    }
}
