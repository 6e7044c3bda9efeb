/*
 * Tests the screens that register accounts and bind a guest to an account. Covered are
 * RegisterActivity's inline hints, registering and a taken name, register-and-bind through
 * SelectBindActivity, binding to an existing account through AccountBindingActivity, the
 * forgot-password page per language, and SelectBindActivity's Facebook bind and its other routes.
 * Flows start from NGamesAgent calls on the inherited game activity. Each successful login or bind
 * arrives in logins as a UserInfo, whose userType and messageType the tests check. Binding tests
 * run guestLogin first, so a guest exists to bind.
 */
package com.weldavel.game321sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.weldavel.game321sdk.util.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BindingScreensTest extends ScreenTest {

    /**
     * registerType 0 is the plain register screen; SelectBindActivity sends 1 instead. The from
     * extra makes back return to the account login screen.
     */
    private static Intent from(int registerType) {
        return new Intent().putExtra("registerType", registerType)
                .putExtra(RegisterActivity.INTENT_KEY_FROM, RegisterActivity.ACTIVITY_GAME321_LOGIN);
    }

    /**
     * Waits for one more login than already received, so it works whether or not the test logged
     * in earlier.
     */
    private void guestLogin() throws Exception {
        NGamesAgent.toLogin(game);
        Activity screen = openNext(game);
        click(screen, R.id.btn_guest_login);
        awaitLogins(logins.size() + 1);
    }

    /**
     * Values seen in these tests: userType "0" guest, "1" the SDK's own account, "2" Facebook.
     * messageType 1 login, 2 bind to an existing account or Facebook, 3 register, 4 register and
     * bind.
     */
    private static void assertMessage(UserInfo info, String userType, int messageType) {
        assertEquals(userType, info.getUserType());
        assertEquals(messageType, info.getMessageType());
    }

    /**
     * Polls until the newest alert dialog is showing with exactly this text, then asserts once
     * more so a failure prints the text actually shown.
     */
    private static void awaitDialog(final String message) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing()
                        && message.equals(shadowOf(dialog).getMessage().toString());
            }
        });
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static void confirmDialog() {
        // Idling after the click lets the dialog's handler run before the caller checks
        // isFinishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerHintsFollowTheNameAndPasswordRules() {
        RegisterActivity screen = open(RegisterActivity.class, from(0));
        assertEquals(screen.getString(R.string.com_weldavel_register_account),
                ((TextView) screen.findViewById(R.id.tv_topbar_title)).getText().toString());
        // Hints follow typing, before any click: "9abc" starts with a digit and is refused, "ab"
        // is too short, "abcd" clears the hint. A five-character password is too short; six clears
        // it.
        type(screen, R.id.input_account_edt, "9abc");
        assertEquals(screen.getString(R.string.com_weldavel_register_fault_account), hint(screen));
        type(screen, R.id.input_account_edt, "ab");
        assertEquals(screen.getString(R.string.com_weldavel_register_account_rules), hint(screen));
        type(screen, R.id.input_account_edt, "abcd");
        assertEquals("", hint(screen));
        type(screen, R.id.input_password_edt, "12345");
        assertEquals(screen.getString(R.string.com_weldavel_register_fault_password_length), hint(screen));
        type(screen, R.id.input_password_edt, "123456");
        assertEquals("", hint(screen));

        // An empty confirm field is caught only when submitting.
        click(screen, R.id.register_button);
        assertEquals(screen.getString(R.string.com_weldavel_hint_input_confirm_password), hint(screen));
        type(screen, R.id.input_confirm_password_edt, "123457");
        click(screen, R.id.register_button);
        assertEquals(screen.getString(R.string.com_weldavel_hint_input_confirm_password_fault), hint(screen));
        // The confirm field still mismatches, yet the account error is shown, so on submit the
        // account is checked before the confirm match; a leading capital is refused.
        type(screen, R.id.input_account_edt, "Abcd");
        click(screen, R.id.register_button);
        assertEquals(screen.getString(R.string.com_weldavel_register_fault_account), hint(screen));

        // Back returns to the 321 account login it came from.
        click(screen, R.id.btn_topbar_back);
        assertEquals(NGamesLoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerThenATakenName() throws Exception {
        // A complete registration returns a login with messageType 3 and the email entered, and
        // the screen closes.
        RegisterActivity screen = open(RegisterActivity.class, from(0));
        type(screen, R.id.input_account_edt, "carol");
        type(screen, R.id.input_password_edt, "secret3");
        type(screen, R.id.input_confirm_password_edt, "secret3");
        type(screen, R.id.input_email_edt, "carol@mail.example");
        click(screen, R.id.register_button);
        awaitLogins(1);
        assertMessage(logins.get(0), "1", 3);
        assertEquals("carol@mail.example", logins.get(0).getEmail());
        assertTrue(screen.isFinishing());

        // Registering the same name again shows the refusal text in the hint and adds no login.
        screen = open(RegisterActivity.class, from(0));
        type(screen, R.id.input_account_edt, "carol");
        type(screen, R.id.input_password_edt, "secret4");
        type(screen, R.id.input_confirm_password_edt, "secret4");
        click(screen, R.id.register_button);
        awaitText((TextView) screen.findViewById(R.id.hint_tv));
        assertEquals("The account name is taken", hint(screen));
        assertEquals(1, logins.size());
    }

    @Test
    public void registerAndBindTheGuest() throws Exception {
        guestLogin();
        NGamesAgent.toBind(game);
        Activity select = openNext(game);
        click(select, R.id.register_btn);
        Activity screen = openNext(select);
        // Reached from the bind screen, the register button carries the bind-register label.
        assertEquals(screen.getString(R.string.com_weldavel_bind_register),
                ((TextView) screen.findViewById(R.id.register_button)).getText().toString());
        type(screen, R.id.input_account_edt, "dave");
        type(screen, R.id.input_password_edt, "secret5");
        type(screen, R.id.input_confirm_password_edt, "secret5");
        click(screen, R.id.register_button);
        // Two logins: the guest, then the register-and-bind result with messageType 4.
        awaitLogins(2);
        assertMessage(logins.get(1), "1", 4);
        assertTrue(DBTools.isGuestBound(screen));
        awaitDialog(screen.getString(R.string.com_weldavel_bind_success));
        confirmDialog();
        assertTrue(screen.isFinishing());

        // The guest is bound now: the select bind screen says so and closes.
        select = open(SelectBindActivity.class, new Intent());
        awaitDialog(select.getString(R.string.com_weldavel_guest_is_bind));
        confirmDialog();
        assertTrue(select.isFinishing());
    }

    @Test
    public void bindTheGuestToAnAccount() throws Exception {
        // The account must exist before the guest logs in, so that the bind has a target.
        signUp("erin", "secret6");
        guestLogin();
        NGamesAgent.toBind(game);
        Activity select = openNext(game);
        click(select, R.id.layout_game321_bind);
        Activity screen = openNext(select);
        assertTrue(screen instanceof AccountBindingActivity);
        // With empty fields the hints come in order: the account first, then the password.
        click(screen, R.id.right_button);
        assertEquals(screen.getString(R.string.com_weldavel_hint_input_account), hint(screen));
        type(screen, R.id.input_account_edt, "erin");
        click(screen, R.id.right_button);
        assertEquals(screen.getString(R.string.com_weldavel_hint_input_password), hint(screen));
        type(screen, R.id.input_password_edt, "secret6");
        click(screen, R.id.right_button);
        awaitLogins(2);
        // Binding to an existing account reports userType 1, messageType 2 and that account's
        // name.
        assertMessage(logins.get(1), "1", 2);
        assertEquals("erin", logins.get(1).getUserName());
        assertTrue(DBTools.isGuestBound(screen));
        awaitDialog(screen.getString(R.string.com_weldavel_bind_success));
    }

    @Test
    public void forgotPasswordOpensThePageOfTheSdkLanguage() {
        // Each pair maps the configured language to the page's path segment; unlisted languages
        // such as fr and ko fall back to "en".
        String[][] pages = {{"zh_tw", "tw"}, {"zh_cn", "zh"}, {"th", "th"}, {"fr", "en"}, {"ko", "en"}};
        for (String[] page : pages) {
            NGamesAgent.setConfigLang(game, page[0]);
            Activity screen = open(AccountBindingActivity.class, new Intent());
            click(screen, R.id.forgot_password);
            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://www.game-portal.example/" + page[1] + "/forget", view.getDataString());
        }
    }

    @Test
    public void selectBindWithFacebookAndItsWaysToThe321Screens() throws Exception {
        guestLogin();
        SelectBindActivity select = open(SelectBindActivity.class, new Intent());
        click(select, R.id.layout_facebook_bind);
        awaitLogins(2);
        // A Facebook bind reports userType 2 and messageType 2 and marks the guest bound.
        assertMessage(logins.get(1), "2", 2);
        assertTrue(DBTools.isGuestBound(select));
        awaitDialog(select.getString(R.string.com_weldavel_bind_success));

        // The guest is bound by now, yet with this extra the register and account buttons still
        // start their screens.
        select = open(SelectBindActivity.class, new Intent().putExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, true));
        click(select, R.id.register_btn);
        Intent register = shadowOf(select).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // registerType 1 marks register-and-bind, unlike the 0 from from().
        assertEquals(1, register.getIntExtra("registerType", 0));
        select = open(SelectBindActivity.class, new Intent().putExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, true));
        click(select, R.id.layout_game321_bind);
        assertEquals(AccountBindingActivity.class.getName(),
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = LoginScreensTest.ShadowNoNGamesLogin.class)
    public void selectBindWithoutNGamesLoginHasNo321Ways() {
        SelectBindActivity select = open(SelectBindActivity.class,
                new Intent().putExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, true));
        // With NGamesLogin turned off by the shadow, only the Facebook route stays visible.
        assertEquals(View.GONE, select.findViewById(R.id.layout_game321_bind).getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.register_btn).getVisibility());
        assertEquals(View.VISIBLE, select.findViewById(R.id.layout_facebook_bind).getVisibility());
    }
}
