/*
 * Base class for Robolectric tests that drive the SDK's screens against the local AccountServer.
 * Before each test it starts and resets the server, logs Facebook out, builds a plain Activity to
 * act as the game, and creates NGamesAgent with a callback that appends every UserInfo it receives
 * to logins; after each test it destroys the agent. Subclasses open screens from intents, type and
 * click by view id, and then call await or its wrappers. Those wrappers idle the main looper in
 * real time until a reply has arrived. signUp creates an account through the SDK's own NetWork
 * request, so a test can log in with it.
 */
package com.weldavel.game321sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.game321.server.AccountServer;
import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.weldavel.game321sdk.util.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** The SDK screens against the account stand-in, with the game's NGamesAgent callback listening. */
public abstract class ScreenTest {
    /** What reached the game's NGamesAgent callback. */
    protected final List<UserInfo> logins = new ArrayList<UserInfo>();
    /**
     * The host activity for the SDK, rebuilt for every test and handed to NGamesAgent.create.
     */
    protected Activity game;

    @Before
    public void startServer() throws Exception {
        // Reset comes after start, so each test begins from the server's reset state even when an
        // earlier test already started it.
        AccountServer.start();
        AccountServer.reset();
        // Drops any Facebook session left by an earlier test, so Facebook login paths start signed
        // out.
        LoginManager.getInstance().logOut();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        NGamesAgent.create(game, new NGamesAgent.NGamesAgentCallBack() {
            @Override
            public void onLogin(UserInfo userInfo) {
                logins.add(userInfo);
            }
        });
    }

    @After
    public void destroyAgent() {
        NGamesAgent.destroy();
    }

    /** Runs the main looper until done (replies come from the server's thread). */
    protected static void await(Callable<Boolean> done) throws Exception {
        // At most 1000 rounds with a 5 ms real sleep, so the wait gives up after about five
        // seconds plus idle time. It does not throw on timeout, so the caller's assertions must
        // catch a missed condition.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle runs work posted by the last reply even when the loop stopped because done
        // was already true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void awaitLogins(final int n) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Uses >= rather than ==, so logins from earlier in the same test count toward n.
                return logins.size() >= n;
            }
        });
    }

    protected static void awaitText(final TextView view) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A non-empty text is taken as the sign that the reply has filled the view.
                return view.getText().length() > 0;
            }
        });
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views exist when this
        // returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen the activity started last. */
    @SuppressWarnings("unchecked")
    protected static Activity openNext(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so a second call returns the
        // next one. If nothing was started, next is null and the following line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The screen's class is loaded by name from the intent's component, and the intent itself
        // is passed on so its extras reach the new screen.
        return open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /**
     * Throws ClassCastException if the view with this id is not an EditText.
     */
    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static String hint(Activity screen) {
        return ((TextView) screen.findViewById(R.id.hint_tv)).getText().toString();
    }

    /** A 321 account made on the server through the SDK's own request. */
    protected static void signUp(String name, String password) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", name);
        params.put("password", password);
        // -1 marks that no reply has come yet. The one-element array lets the anonymous callback
        // write the code.
        final int[] code = {-1};
        NetWork netWork = new NetWork();
        netWork.asyncHttp(Robolectric.setupActivity(Activity.class), "game321Sign", params);
        // The callback keeps only the code, so the message and data of the sign-up reply are
        // ignored.
        netWork.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int c, String msg, String data) {
                code[0] = c;
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Only code 0 ends the wait, so a failed sign-up runs to the full timeout without
                // throwing here.
                return code[0] == 0;
            }
        });
    }
}
