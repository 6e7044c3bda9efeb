/*
 * Tests the SDK's demo MainActivity from start to finish. Covered are the language dialog shown at
 * start, guest login reported in the demo's text view, the Facebook share and its toast, and
 * showing and removing the pop window. It also checks that the login screen's labels follow the
 * language picked in that dialog. Waits go through the inherited await, because login, share and
 * the pop flag finish later.
 */
package com.weldavel.game321sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.weldavel.game321sdk.pop.PopWindowManager;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.tools.SPTools;
import com.weldavel.game321sdk.util.NGamesAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ScreenTest {

    @Test
    public void demoScreenLanguageLoginShareAndMenu() throws Exception {
        // The demo screen makes the SDK's agent itself.
        NGamesAgent.destroy();
        final MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The newest dialog right after setup is the language picker.
        Dialog lang = ShadowDialog.getLatestDialog();
        assertTrue(lang.isShowing());
        // Picking a language closes the picker and stores its code.
        lang.findViewById(R.id.tv_lang_th).performClick();
        assertFalse(lang.isShowing());
        assertEquals("th", NGameDefinition.getNGameLang(demo));

        click(demo, R.id.btn_login);
        Activity login = openNext(demo);
        click(login, R.id.btn_guest_login);
        final TextView info = (TextView) demo.findViewById(R.id.text);
        // The demo writes the login result into its text view beginning with "id:"; the test waits
        // for that before checking.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return info.getText().toString().startsWith("id:");
            }
        });
        assertTrue(info.getText().toString(), info.getText().toString().contains("username = guest_10001, userType = 0"));

        // Facebook signs in, the share dialog posts, and the demo's success toast shows.
        click(demo, R.id.btn_share);
        // The demo signals that sharing has finished with a toast, so the test waits for it before
        // reading the shared content.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        ShareLinkContent shared = (ShareLinkContent) ShareDialog.lastShared();
        assertEquals("Demo Studio", shared.getContentTitle());
        assertEquals("description", shared.getContentDescription());
        assertEquals("https://social.example/officialpage", shared.getContentUrl().toString());

        // The pop window can be shown only once this flag is set after login.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SPTools.getInstance(demo).isShowPop();
            }
        });
        click(demo, R.id.btn_showpop);
        // Show and remove are checked through the manager's static state.
        assertTrue(PopWindowManager.isWindowShowing());
        click(demo, R.id.btn_removepop);
        assertFalse(PopWindowManager.isWindowShowing());
    }

    @Test
    public void loginScreenShowsTheLanguagePicked() throws Exception {
        // Each string joins, with spaces, the title and the four button labels of the login screen
        // in the picked language.
        assertEquals("Connexion Entrer dans le jeu Jouer en invité Se connecter avec un compte 321 Se connecter avec Facebook",
                loginScreenAfterPicking(R.id.tv_lang_fr));
        assertEquals("登入 進入遊戲 遊客登入 使用 321 帳號登入 使用 Facebook 登入", loginScreenAfterPicking(R.id.tv_lang_tw));
    }

    /** The login screen's title and buttons, opened from a fresh demo screen after a language is picked. */
    private static String loginScreenAfterPicking(int language) throws Exception {
        // Destroying the agent first means each demo screen makes its own agent, as in the first
        // test.
        NGamesAgent.destroy();
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(language).performClick();
        click(demo, R.id.btn_login);
        Activity login = openNext(demo);
        String shown = "";
        // The order of the ids sets the order of the words; each label gets a leading space, which
        // trim removes from the first.
        for (int id : new int[] {R.id.tv_topbar_title, R.id.btn_enter_game, R.id.btn_guest_login, R.id.btn_ngames_login, R.id.btn_facebook_login}) {
            shown += " " + ((TextView) login.findViewById(id)).getText();
        }
        return shown.trim();
    }
}
