/*
 * Tests the login screens opened by NGamesAgent.toLogin. Covered are guest login and the guest
 * file on external storage, login to the SDK's own account after a server refusal, Facebook login
 * and the saved-account one-tap login, and deleting saved accounts. Also covered are the screen
 * chosen when the NGamesLogin config is not "true", and the forum page. Each login arrives in
 * logins as a UserInfo; assertLogin expects messageType 1, which plain logins report.
 */
package com.weldavel.game321sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.weldavel.game321sdk.util.UserInfo;
import com.weldavel.game321sdk.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends ScreenTest {

    /** The SDK config with NGamesLogin other than "true". */
    @Implements(NGameDefinition.class)
    public static class ShadowNoNGamesLogin {
        @Implementation
        protected static String getNGamesLogin(android.content.Context context) {
            return "false";
        }
    }

    /**
     * Each call asks the agent for the login screen again and returns the screen it started from
     * the game.
     */
    private Activity loginScreen() throws Exception {
        NGamesAgent.toLogin(game);
        return openNext(game);
    }

    private static void assertLogin(UserInfo info, String userType, String name) {
        assertEquals(userType, info.getUserType());
        assertEquals(name, info.getUserName());
        assertEquals(1, info.getMessageType());
    }

    @Test
    public void guestLoginWritesTheGuestFileThatAReinstallTakesBack() throws Exception {
        // Grants storage permission and mounts external storage so the guest file can be written.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NGamesAgent.create(game, logins::add); // again: still one login callback per login
        Activity screen = loginScreen();
        assertTrue(screen instanceof LoginActivity);
        click(screen, R.id.btn_guest_login);
        awaitLogins(1);
        // The first guest in a test is numbered 10001; a second guest login gets 10002.
        assertLogin(logins.get(0), "0", "guest_10001");
        assertTrue(screen.isFinishing());
        assertFalse(DBTools.isGuestBound(screen));
        // Builds the path from the game path and the file name "guest", under external storage.
        String gamePath = "/" + Util.getGamePath(screen) + "/guest";
        File written = new File(Environment.getExternalStorageDirectory() + gamePath);
        assertEquals(NGameDefinition.getGuestID(screen), // the token stays out of shared storage
                new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));

        // A reinstall forgets the preferences; the guest file left on storage gives the guest back.
        File left = new File(Util.SD_ROOT_PATH + gamePath);
        // The file holds an ID line and a token line.
        left.getParentFile().mkdirs();
        Files.write(left.toPath(), "guest-from-file\nold-token".getBytes(StandardCharsets.UTF_8));
        // With the stored guest ID reset, the next guest login reads the ID from the file's first
        // line.
        NGameDefinition.setGuestID(screen, "");
        screen = loginScreen();
        click(screen, R.id.btn_guest_login);
        awaitLogins(2);
        assertEquals("guest-from-file", NGameDefinition.getGuestID(screen));
        // The user name still comes from the login's own numbering, not from the file.
        assertEquals("guest_10002", logins.get(1).getUserName());
    }

    @Test
    public void ngamesLoginShowsTheServersRefusalThenLogsIn() throws Exception {
        // Creates the account before the login screen opens, so that the correct password succeeds
        // later.
        signUp("alice", "secret1");
        Activity screen = loginScreen();
        click(screen, R.id.btn_ngames_login);
        screen = openNext(screen);
        // Empty fields give hints in order, the account first and then the password, before any
        // request is sent.
        click(screen, R.id.login_button);
        assertEquals(screen.getString(R.string.com_weldavel_hint_input_account), hint(screen));
        type(screen, R.id.input_account_edt, "alice");
        click(screen, R.id.login_button);
        assertEquals(screen.getString(R.string.com_weldavel_hint_input_password), hint(screen));
        type(screen, R.id.input_password_edt, "wrong1");
        click(screen, R.id.login_button);
        // Waits for the server's reply to appear in the hint; a wrong password adds no login and
        // leaves the screen open.
        awaitText((TextView) screen.findViewById(R.id.hint_tv));
        assertEquals("Wrong password", hint(screen));
        assertTrue(logins.isEmpty());

        type(screen, R.id.input_password_edt, "secret1");
        click(screen, R.id.login_button);
        awaitLogins(1);
        assertLogin(logins.get(0), "1", "alice");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facebookLoginThenAgainAsTheSavedAccount() throws Exception {
        Activity screen = loginScreen();
        // No saved account yet, so the saved-account area is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.account_auto_view).getVisibility());
        click(screen, R.id.btn_facebook_login);
        awaitLogins(1);
        assertLogin(logins.get(0), "2", "facebook_10001");

        // The saved account is shown and logs in again with one tap.
        screen = loginScreen();
        assertEquals("facebook_10001", ((TextView) screen.findViewById(R.id.tv_account_name)).getText().toString());
        click(screen, R.id.btn_enter_game);
        awaitLogins(2);
        assertLogin(logins.get(1), "2", "facebook_10001");
        // The same account comes back with the same ID but a new service token for each login.
        assertEquals(logins.get(0).getId(), logins.get(1).getId());
        assertNotEquals(logins.get(0).getServiceToken(), logins.get(1).getServiceToken());
    }

    @Test
    public void deletingSavedAccountsDownToNone() throws Exception {
        // The guest logs in first and the account second, which leaves two saved accounts, the
        // last one current.
        signUp("bobby", "secret2");
        Activity screen = loginScreen();
        click(screen, R.id.btn_guest_login);
        awaitLogins(1);
        screen = loginScreen();
        click(screen, R.id.btn_ngames_login);
        screen = openNext(screen);
        type(screen, R.id.input_account_edt, "bobby");
        type(screen, R.id.input_password_edt, "secret2");
        click(screen, R.id.login_button);
        awaitLogins(2);

        screen = loginScreen();
        TextView current = (TextView) screen.findViewById(R.id.tv_account_name);
        assertEquals("bobby", current.getText().toString());
        click(screen, R.id.btn_account_more);
        ListView list = (ListView) screen.findViewById(R.id.lv_account);
        assertEquals(View.VISIBLE, list.getVisibility());
        shadowOf(list).populateItems();
        // Deleting the first row, the current account, makes the guest current and leaves one
        // saved account.
        list.getChildAt(0).findViewById(R.id.item_account_delete).performClick();
        assertEquals(screen.getString(R.string.com_weldavel_guest), current.getText().toString());
        assertEquals(1, DBTools.getAccounts(screen).size());

        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.item_account_delete).performClick();
        // Deleting the last account hides both the saved-account area and the enter-game button.
        assertTrue(DBTools.getAccounts(screen).isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.account_auto_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_enter_game).getVisibility());
    }

    @Test
    @Config(shadows = ShadowNoNGamesLogin.class)
    public void withoutNGamesLoginTheLoginScreenHasNo321Account() throws Exception {
        Activity screen = loginScreen();
        // With the shadow, toLogin opens NoGamesLoginActivity instead of LoginActivity.
        assertTrue(screen instanceof NoGamesLoginActivity);
        assertEquals(View.GONE, screen.findViewById(R.id.btn_ngames_login).getVisibility());
        click(screen, R.id.btn_guest_login);
        awaitLogins(1);
        assertLogin(logins.get(0), "0", "guest_10001");
    }

    @Test
    public void forumPageShowsTheConfiguredForum() throws Exception {
        NGamesAgent.toForum(game);
        Activity screen = openNext(game);
        ShadowWebView web = shadowOf((android.webkit.WebView) screen.findViewById(R.id.support_web_view));
        // The forum screen loads the configured forum URL into its WebView and shows the forum
        // title.
        assertEquals("https://www.game-portal.example/forum", web.getLastLoadedUrl());
        assertEquals(screen.getString(R.string.com_weldavel_forum),
                ((TextView) screen.findViewById(R.id.tv_topbar_title)).getText().toString());
    }
}
