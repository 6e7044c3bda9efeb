/*
 * Drives QJavaSDK through the login library's own screens against a local AccountServer. It checks
 * what reaches the engine through EngineShadow and which events appear under the analytics log
 * tag. The tests cover the login, bind, shop and logout path, which statistics events are sent,
 * and what happens with an unknown platform.
 */
package com.privolin.game.utils.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.game321.server.AccountServer;
import com.privolin.game.main.Q2;
import com.weldavel.game321sdk.LoginActivity;
import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.SelectBindActivity;
import com.weldavel.game321sdk.pop.PopMenuView;
import com.weldavel.game321sdk.pop.PopWindowManager;
import com.weldavel.game321sdk.view.RechargeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class QJavaSDKTest {

    private final List<String> engine = EngineShadow.calls;
    private ActivityController<Q2> game;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; setUp only resets its state before each test.
        AccountServer.start();
    }

    @Before
    public void setUp() {
        EngineShadow.reset();
        AccountServer.reset();
        // As in a new game process: no platform chosen yet.
        ReflectionHelpers.setStaticField(QJavaSDK.class, "hasInit", false);
        ReflectionHelpers.setStaticField(QJavaSDK.class, "pJavaSDKInterface", null);
        game = Robolectric.buildActivity(Q2.class).setup();
    }

    @After
    public void tearDown() {
        game.pause().stop().destroy();
    }

    /** Lets the account server's replies come in until the engine has heard count calls. */
    private void awaitEngine(int count) throws InterruptedException {
        // At most 500 rounds of 10 ms; if fewer calls came in, it returns quietly and leaves the
        // assertions to fail.
        for (int i = 0; i < 500 && engine.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent nextScreen() {
        // Takes the next activity started from the game screen, or null once none are left.
        return shadowOf(game.get()).getNextStartedActivity();
    }

    private static boolean tracked(String event) {
        // Matches an event logged with no parameters, as in "logEvent: login {}".
        return ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(l -> l.msg.equals("logEvent: " + event + " {}"));
    }

    @Test
    public void loginThroughTheScreensReachesTheEngine() throws Exception {
        QJavaSDK.login(QSDKPlatform.ePlatform_NGames);
        Intent login = nextScreen();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(tracked("open"));

        // Builds the login screen from the intent the SDK started, since Robolectric only records
        // a started activity and does not run it.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        screen.findViewById(R.id.btn_guest_login).performClick();
        awaitEngine(1);

        // Guest login reports result 1 with an empty user id, even though an open id and a token
        // are set, as checked below.
        assertEquals(List.of("onLoginNotify 1, "), engine);
        assertTrue(screen.isFinishing());
        assertTrue(PopWindowManager.isWindowShowing());
        assertEquals("guest", PopMenuView.mUsertype);
        assertTrue(tracked("login"));
        String id = QJavaSDK.getOpenId();
        assertTrue(id.length() > 0);
        assertTrue(QJavaSDK.getAccessToken().length() > 0);
        assertEquals("0", QJavaSDK.getTimeStamp());

        QJavaSDK.binduser(QSDKPlatform.ePlatform_NGames);
        assertEquals(SelectBindActivity.class.getName(), nextScreen().getComponent().getClassName());

        QJavaSDK.CallShop(1, "gems_100", "Lord Cao");
        Dialog recharge = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RechargeDialog).findFirst().get();
        assertTrue(recharge.isShowing());
        String page = shadowOf((WebView) recharge.findViewById(R.id.recharge_web_view)).getLastLoadedUrl();
        // The trailing "&" makes each check match the whole value, and the space in the role name
        // is sent as %20.
        assertTrue(page.contains("userid=" + id + "&") && page.contains("username=Lord%20Cao&"));

        QJavaSDK.logout();
        awaitEngine(2);
        // The logout reply is the engine's second call, after the login.
        assertEquals("onLogoutNotify 1", engine.get(1));
    }

    @Test
    public void statisticsSendOnlyListedEventsAndEveryPayment() {
        // Of these five, only the lowercase tutorial event and the payment are expected to be
        // sent: the match is case-sensitive, and the level and empty events are dropped.
        Statistics.track("s1", "tutorial started", 1);
        Statistics.track("s1", "Tutorial Started", 1);
        Statistics.track("s1", "lv11", 11);
        Statistics.track("s1", "", 0);
        Statistics.trackPayment("gems_100", 0.99f, "USD", 15);

        List<String> sent = ShadowLog.getLogsForTag("AppsFlyerLib").stream()
                .filter(l -> l.msg.startsWith("logEvent: ")).map(l -> l.msg.substring(10)).collect(Collectors.toList());
        assertEquals(2, sent.size());
        assertEquals("tutorial started {}", sent.get(0));
        // The payment goes out as "purchase" with revenue and currency in either order, since the
        // order of its params is not fixed; the last argument of trackPayment is not among them.
        assertTrue(sent.get(1).matches("purchase \\{(af_revenue=0.99, af_currency=USD|af_currency=USD, af_revenue=0.99)}"));
    }

    @Test
    public void unknownPlatformIsLogged() {
        // Platform 7 is expected both to throw a NullPointerException and to leave the log line
        // checked below.
        assertThrows(NullPointerException.class, () -> QJavaSDK.login(7));
        assertTrue(ShadowLog.getLogsForTag(QJavaSDK.TAG).stream().anyMatch(l -> l.msg.equals("7platform was not supported")));
    }
}
