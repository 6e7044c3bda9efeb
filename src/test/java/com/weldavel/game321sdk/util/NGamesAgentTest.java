/*
 * Tests what NGamesAgent.create and a login leave behind: menu switches fetched from the
 * AccountServer or set locally, the SDK language applied on restart and on configuration changes,
 * and the accounts saved in the local database. setUp resets the server and the static
 * local-config flag, then builds an SdkHost through a controller kept for later lifecycle calls.
 * Switches are read back through SPTools. create() registers a callback that records each login
 * for the tests to check.
 */
package com.weldavel.game321sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.game321.server.AccountServer;
import com.weldavel.game321sdk.SdkHost;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.pop.PopMenuView;
import com.weldavel.game321sdk.pop.PopWindowManager;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.tools.SPTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** SDK config (menu switches from the server or set locally), language, and what a login leaves. */
@RunWith(RobolectricTestRunner.class)
public class NGamesAgentTest {

    /**
     * Kept so a test can drive the host through pause, stop and restart.
     */
    private ActivityController<SdkHost> controller;
    private SdkHost activity;
    private SPTools sp;
    private final List<UserInfo> logins = new ArrayList<UserInfo>();

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        AccountServer.reset();
        // Static, so it is cleared in case a local config set in an earlier test would stop create
        // from fetching.
        NGamesAgent.isPopLocalConfig = false;
        controller = Robolectric.buildActivity(SdkHost.class).setup();
        activity = controller.get();
        sp = SPTools.getInstance(activity);
    }

    @After
    public void tearDown() {
        NGamesAgent.destroy();
    }

    private void create() {
        NGamesAgent.create(activity, new NGamesAgent.NGamesAgentCallBack() {
            @Override
            public void onLogin(UserInfo userInfo) {
                logins.add(userInfo);
            }
        });
    }

    @Test
    public void createTakesTheMenuSwitchesFromTheServer() {
        // Only the Facebook switch is turned off on the server. The wait ends once the fetched
        // main switch has been stored as on.
        AccountServer.setMenuSwitch("fb_btn", false);
        create();
        SdkHost.await(() -> sp.isShowPop());

        // create made exactly one server call, gameIcon.
        assertEquals("[gameIcon]", AccountServer.methods().toString());
        assertTrue(sp.isShowRecharge());
        assertFalse(sp.isShowFacebook());
        assertTrue(sp.isShowBahamut());
        assertTrue(sp.isShowForum());
    }

    @Test
    public void localMenuConfigStopsTheFetch() {
        // A local config set before create stops any server call, and the five switches keep their
        // local values.
        NGamesAgent.setPopShowConfig(activity, true, false, true, false, true);
        create();
        SdkHost.settle();

        assertTrue(AccountServer.methods().isEmpty());
        assertTrue(sp.isShowPop());
        assertFalse(sp.isShowRecharge());
        assertTrue(sp.isShowFacebook());
        assertFalse(sp.isShowBahamut());
        assertTrue(sp.isShowForum());
    }

    @Test
    public void networkFailureLeavesTheMenuOff() {
        // The switches are first all stored as on, then the flag is cleared so create fetches.
        // With the server stopped, the failed fetch turns all five off, and no menu can be
        // created.
        NGamesAgent.setPopShowConfig(activity, true, true, true, true, true);
        NGamesAgent.isPopLocalConfig = false;
        AccountServer.stop();
        create();
        SdkHost.settle();

        assertFalse(sp.isShowPop() || sp.isShowRecharge() || sp.isShowFacebook() || sp.isShowBahamut()
                || sp.isShowForum());
        assertNull(PopWindowManager.createPopView(activity));
    }

    @Test
    public void sdkLanguageIsAppliedOnRestartAndConfigChange() {
        NGamesAgent.setConfigLang(activity, NGamesAgent.LANG_TW);
        create();
        // The SDK language is stored at once, but the app's resources stay en until the host
        // restarts.
        assertEquals("zh_tw", NGameDefinition.getNGameLang(activity));
        assertEquals("en", NGameDefinition.getAppLang(activity));

        // restart reaches SdkHost.onRestart, which calls NGamesAgent.restart and applies the
        // stored language to the resources.
        controller.pause().stop().restart();
        assertEquals(Locale.TRADITIONAL_CHINESE, activity.getResources().getConfiguration().locale);
        assertEquals("zh_tw", NGameDefinition.getAppLang(activity.getApplicationContext()));

        // The device's language changes: the SDK puts its own back.
        NGamesAgent.setConfigLang(activity, NGamesAgent.LANG_FR);
        // A configuration with Germany's locale, as if the device language changed;
        // configurationChanged puts the SDK's fr back.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.setLocale(Locale.GERMANY);
        NGamesAgent.configurationChanged(config);
        assertEquals("fr", NGameDefinition.getAppLang(activity));
    }

    @Test
    public void loginSavesTheAccountNewestFirstAndTellsTheGame() {
        create();
        NGameDefinition.onLoginSuccess(activity, "10001", "ann", "ann@mail.example", "", "t1", "1", 1, "secret1");
        NGameDefinition.onLoginSuccess(activity, "10002", "guest_10002", "", "", "t2", "0", 1, "");
        // ann logs in again with token t3 and message type 3. Ids 10001 and 10002 were logged in
        // first.
        NGameDefinition.onLoginSuccess(activity, "10001", "ann", "ann@mail.example", "", "t3", "1", 3, "secret1");
        SdkHost.await(() -> logins.size() == 3);

        UserInfo last = logins.get(2);
        assertEquals("10001 ann 1 t3 ann@mail.example 3", last.getId() + " " + last.getUserName() + " "
                + last.getUserType() + " " + last.getServiceToken() + " " + last.getEmail() + " "
                + last.getMessageType());
        // The menu's account type follows the last login.
        assertEquals("1", PopMenuView.mAccountType);
        assertEquals("10001", NGameDefinition.getLastAccountId(activity));
        // The list runs newest first, and a repeat login replaces the stored row: 10001 appears
        // once, with t3.
        assertEquals("[10001 t3, 10002 t2]", accounts());

        DBTools.deleteAccount(activity, "10001");
        assertEquals("[10002 t2]", accounts());

        // The guest bind status starts unbound and reads as bound after it is set to "1".
        assertFalse(DBTools.isGuestBound(activity));
        DBTools.updateGuestBindStatus(activity, "1");
        assertTrue(DBTools.isGuestBound(activity));
    }

    /**
     * Lists the stored accounts as "id token" pairs in the order the database returns them.
     */
    private String accounts() {
        List<String> list = new ArrayList<String>();
        for (User user : DBTools.getAccounts(activity)) {
            list.add(user.getId() + " " + user.getToken());
        }
        return list.toString();
    }
}
