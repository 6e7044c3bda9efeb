/*
 * Tests the SDK's floating menu, which PopWindowManager adds to the activity's window as a
 * PopView, and the RechargeDialog that its recharge button, NGamesAgent.toRecharge and
 * TopupParamActivity open. setUp resets the static account type and recharge user info and turns
 * on all five menu switches. tearDown removes the menu and clears the menu callback, because both
 * persist across tests. Taps are sent as touch events at the logo's centre, since tapping the logo
 * opens or closes the menu. Recharge tests read the URL last loaded into the dialog's WebView.
 */
package com.weldavel.game321sdk.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.SelectBindActivity;
import com.weldavel.game321sdk.SupportActivity;
import com.weldavel.game321sdk.TopupParamActivity;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.weldavel.game321sdk.view.RechargeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The floating menu and the recharge page it, NGamesAgent.toRecharge and the topup form open. */
@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest {

    /**
     * Prefix shared by every expected recharge URL; the query built from the user info follows it.
     */
    private static final String PAGE = "https://www.pay-portal.example/charge/mobile?";

    private Activity activity;

    @Before
    public void setUp() {
        // Both are static, so values from another test would otherwise change the bind button and
        // the recharge query.
        PopMenuView.mAccountType = "0";
        PopMenuView.setRechargeUserInfo("", "", "", "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Argument order, as the tests bear out: main switch, recharge, Facebook (the bbs button),
        // bahamut, forum.
        NGamesAgent.setPopShowConfig(activity, true, true, true, true, true);
    }

    @After
    public void tearDown() {
        PopWindowManager.removePopView(activity);
        PopMenuView.setNGamesMenuCallBack(null);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is 0, which is enough for the
        // view's touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps the menu's logo (with the menu open, the buttons lie beside it). */
    private static void tap(View pop) {
        View logo = pop.findViewById(R.id.iv_pop_menu_logo);
        float x = logo.getLeft() + logo.getWidth() / 2f;
        float y = logo.getTop() + logo.getHeight() / 2f;
        // Down and up at the same point, with no move between them, count as a tap rather than a
        // drag.
        touch(pop, MotionEvent.ACTION_DOWN, x, y);
        touch(pop, MotionEvent.ACTION_UP, x, y);
    }

    private PopView showMenu() {
        // Returns null when the main switch is off, in which case the tap would throw.
        PopView pop = PopWindowManager.createPopView(activity);
        tap(pop);
        return pop;
    }

    private static int visibility(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    private static String rechargeUrl(Dialog dialog) {
        WebView page = (WebView) dialog.findViewById(R.id.recharge_web_view);
        return shadowOf(page).getLastLoadedUrl();
    }

    private static RechargeDialog shownRecharge() {
        // Returns the first RechargeDialog that is still showing, or null. Dismissed dialogs are
        // skipped, so callers dismiss the old one before opening another.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof RechargeDialog && dialog.isShowing()) {
                return (RechargeDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void menuShowsOnlyWhenItsMainSwitchIsOn() {
        NGamesAgent.setPopShowConfig(activity, false, true, true, true, true);
        // With the main switch off, no view is created and no window is added.
        assertNull(PopWindowManager.createPopView(activity));
        assertFalse(PopWindowManager.isWindowShowing());
    }

    @Test
    public void tapOpensTheButtonsTheSwitchesAndAccountAllow() {
        // Recharge and bahamut on, Facebook and forum off. The bind and hide buttons do not depend
        // on these switches.
        NGamesAgent.setPopShowConfig(activity, true, true, false, true, false);
        PopView pop = showMenu();

        // A parent means the view is attached to the window.
        assertNotNull(pop.getParent());
        assertTrue(pop.isMenuShow());
        assertEquals(View.VISIBLE, visibility(pop, R.id.pop_menu_bind_btn));
        assertEquals(View.VISIBLE, visibility(pop, R.id.pop_menu_recharge_btn));
        assertEquals(View.GONE, visibility(pop, R.id.pop_menu_bbs_btn));
        assertEquals(View.VISIBLE, visibility(pop, R.id.pop_menu_bahamut_btn));
        assertEquals(View.GONE, visibility(pop, R.id.pop_menu_forum_btn));
        assertEquals(View.VISIBLE, visibility(pop, R.id.pop_menu_hide_btn));

        // A 321 account logs in: it has nothing to bind.
        NGamesAgent.create(activity, null);
        // The idle lets the menu update that follows the login run before the check.
        NGameDefinition.onLoginSuccess(activity, "10001", "ann", "", "", "t", "1", 1, "secret1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(pop, R.id.pop_menu_bind_btn));
        NGamesAgent.destroy();

        // A second tap on the logo closes the open menu.
        tap(pop);
        assertFalse(pop.isMenuShow());
    }

    @Test
    public void buttonsOpenBindingAndTheConfiguredPages() {
        PopView pop = showMenu();

        // Each click queues one started intent, and getNextStartedActivity removes it, so each
        // assertion reads the intent from the click just before it.
        pop.findViewById(R.id.pop_menu_bind_btn).performClick();
        assertEquals(SelectBindActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        pop.findViewById(R.id.pop_menu_bbs_btn).performClick();
        Intent fans = shadowOf(activity).getNextStartedActivity();
        // The bbs button, controlled by the Facebook switch, opens a VIEW intent on the configured
        // fan page.
        assertEquals(Intent.ACTION_VIEW + " https://social.example/officialpage", fans.getAction() + " " + fans.getData());
        pop.findViewById(R.id.pop_menu_bahamut_btn).performClick();
        assertEquals("https://forum.bahamut.example/dynastywarlords",
                shadowOf(activity).getNextStartedActivity().getDataString());
        pop.findViewById(R.id.pop_menu_forum_btn).performClick();
        assertEquals(SupportActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hideAsksThenRemovesTheMenu() {
        PopView pop = showMenu();

        pop.findViewById(R.id.pop_menu_hide_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.com_weldavel_hide_pop), shadowOf(ask).getMessage().toString());
        // Cancelling leaves the menu's window in place; the idle lets the dialog's click handling
        // finish first.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PopWindowManager.isWindowShowing());

        pop.findViewById(R.id.pop_menu_hide_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PopWindowManager.isWindowShowing());
        assertNull(pop.getParent());

        // After being hidden, the menu can be created again, and removePopView detaches it.
        pop = PopWindowManager.createPopView(activity);
        assertNotNull(pop.getParent());
        PopWindowManager.removePopView(activity);
        assertNull(pop.getParent());
    }

    @Test
    public void menuOpensAwayFromItsEdgeDragsToTheNearerEdgeAndCollapses() {
        PopView pop = PopWindowManager.createPopView(activity);
        View logo = pop.findViewById(R.id.iv_pop_menu_logo);
        // It starts on the right edge: the menu opens to the logo's left.
        tap(pop);
        // The PopMenuView comes before the logo in their shared parent, which is what puts the
        // menu on the logo's left.
        assertTrue(((android.view.ViewGroup) logo.getParent()).getChildAt(0) instanceof PopMenuView);
        // Closes the menu so the following touches act as a drag.
        tap(pop);

        // Released at x=60, nearer the left edge, the window snaps to x=0 even though it started
        // on the right.
        touch(pop, MotionEvent.ACTION_DOWN, 10, 10);
        touch(pop, MotionEvent.ACTION_MOVE, 60, 200);
        touch(pop, MotionEvent.ACTION_UP, 60, 200);
        assertEquals(0, ((WindowManager.LayoutParams) pop.getLayoutParams()).x);

        // Advancing Robolectric's clock by one second runs the delayed collapse, which swaps the
        // logo for the narrow view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, logo.getVisibility());
        assertEquals(View.VISIBLE, visibility(pop, R.id.iv_pop_menu_narrow));

        // The tap expands the logo again and opens the menu. On the left edge, the logo is now the
        // first child, so the menu lies to its right.
        tap(pop);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertSame(logo, ((android.view.ViewGroup) logo.getParent()).getChildAt(0));
        assertTrue(pop.isMenuShow());
    }

    @Test
    public void rechargeButtonOpensThePageOfTheStoredUserAndTellsTheGame() {
        // As the game hands them over: id, type, server id, character name.
        NGamesAgent.setRechargeUserInfo("10001", "ngames", "3", "hero");
        // A one-element array so the callback can hand back the dialog it was given.
        final RechargeDialog[] told = new RechargeDialog[1];
        PopMenuView.setNGamesMenuCallBack(new PopMenuView.NGamesMenuCallBack() {
            @Override
            public void onRechargeMenuShow(RechargeDialog dialog) {
                told[0] = dialog;
            }
        });
        showMenu().findViewById(R.id.pop_menu_recharge_btn).performClick();

        // The game is given the very dialog that is shown.
        assertSame(shownRecharge(), told[0]);
        // app_id is 1, taken from the configuration, and the other fields are the stored info.
        // lang is en because no SDK language was set.
        assertEquals(PAGE + "app_id=1&userid=10001&sid=3&username=hero&user_type=ngames&lang=en",
                rechargeUrl(told[0]));
    }

    @Test
    public void toRechargeOpensThePageOfTheStoredUser() {
        // Setting the SDK language to Thai turns lang into th; the empty server id yields an empty
        // sid= parameter.
        NGameDefinition.setNGameLang(activity, NGamesAgent.LANG_TH);
        NGamesAgent.setRechargeUserInfo("10002", "facebook", "", "zoe");
        NGamesAgent.toRecharge(activity);

        assertEquals(PAGE + "app_id=1&userid=10002&sid=&username=zoe&user_type=facebook&lang=th",
                rechargeUrl(shownRecharge()));
    }

    @Test
    public void topupFormSubmitsItsInputAndAnEmptyAppIdTakesTheConfiguredOne() {
        TopupParamActivity form = Robolectric.buildActivity(TopupParamActivity.class).setup().get();
        EditText appId = (EditText) form.findViewById(R.id.edt_topup_param_appid);
        // The form prefills the configured app id.
        assertEquals("1", appId.getText().toString());

        appId.setText("7");
        ((Spinner) form.findViewById(R.id.spinner_topup_param_usertype)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btn_submit).performClick();
        // userid, sid and username come from the form's prefilled fields, because only the app id
        // and user type were changed.
        assertEquals(PAGE + "app_id=7&userid=53865&sid=1&username=demo_user&user_type=facebook&lang=en",
                rechargeUrl(shownRecharge()));
        // Dismissing it lets shownRecharge find the dialog from the next submit.
        shownRecharge().dismiss();

        // An empty app id falls back to the configured 1, while the new sid of 9 is used as typed.
        appId.setText("");
        ((EditText) form.findViewById(R.id.edt_topup_param_sid)).setText("9");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(PAGE + "app_id=1&userid=53865&sid=9&username=demo_user&user_type=facebook&lang=en",
                rechargeUrl(shownRecharge()));
    }
}
