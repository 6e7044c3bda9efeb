package com.privolin.game.utils.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The engine's side of QSDKObserver: each native call that reaches it, as "name arg, arg, ...". */
@Implements(QSDKObserver.class)
public class EngineShadow {
    /**
     * Static and shared by every test class using this shadow; reset clears it.
     */
    public static final List<String> calls = new ArrayList<>();

    /** No calls yet, and a new observer: one an earlier test made without this shadow can't have it. */
    static void reset() {
        calls.clear();
        QSDKObserver.sharedQSDKObserver = null;
    }

    @Implementation
    protected void onLoginNotify(int ret, String userId) {
        // For example, an empty userId gives "onLoginNotify 1, ".
        calls.add("onLoginNotify " + ret + ", " + userId);
    }

    @Implementation
    protected void onLogoutNotify(int ret) {
        calls.add("onLogoutNotify " + ret);
    }

    @Implementation
    protected void onGoogleNotify(int result, String data, String signature) {
        calls.add("onGoogleNotify " + result + ", " + data + ", " + signature);
    }

    @Implementation
    protected void returnProductPrice(int result, String productIds, String prices, String currencies) {
        calls.add("returnProductPrice " + result + ", " + productIds + ", " + prices + ", " + currencies);
    }
}
