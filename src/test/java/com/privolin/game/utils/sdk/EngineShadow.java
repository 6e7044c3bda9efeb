package com.privolin.game.utils.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The engine's side of QSDKObserver: each native call that reaches it, as "name arg, arg, ...". */
@Implements(QSDKObserver.class)
public class EngineShadow {
    public static final List<String> calls = new ArrayList<>();

    /** No calls yet, and a new observer: one an earlier test made without this shadow can't have it. */
    static void reset() {
        calls.clear();
        QSDKObserver.sharedQSDKObserver = null;
    }

    @Implementation
    protected void onLoginNotify(int ret, String userId) {
        calls.add("onLoginNotify " + ret + ", " + userId);
    }

    @Implementation
    protected void onLogoutNotify(int ret) {
        calls.add("onLogoutNotify " + ret);
    }

    @Implementation
    protected void onGoogleNotify(int result, String type, String openName) {
        calls.add("onGoogleNotify " + result + ", " + type + ", " + openName);
    }

    @Implementation
    protected void returnProductPrice(int index, String price, String productName, String productDescription) {
        calls.add("returnProductPrice " + index + ", " + price + ", " + productName + ", " + productDescription);
    }
}
