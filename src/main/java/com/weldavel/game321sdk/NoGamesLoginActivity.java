package com.weldavel.game321sdk;

import android.os.Bundle;
import android.view.View;

/**
 * The login screen when the config's NGamesLogin is not "true": LoginActivity without the 321
 * account.
 */
public class NoGamesLoginActivity extends LoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After super.onCreate, because the button exists only once the layout is set.
        findViewById(R.id.btn_ngames_login).setVisibility(View.GONE);
    }
}
