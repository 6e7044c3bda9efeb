/*
 * Runs the two starts the way a user would and prints, for each screen, an indented tree of its
 * visible views with their resource ids and texts. The game test resolves the launcher activity
 * from the manifest, opens it, lets three seconds pass, opens whatever activity it started, and
 * prints that too. The SDK demo test answers the language dialog, opens the login screen, taps
 * guest login, and waits until the demo's text shows an id. Nothing is asserted, so a test fails
 * only when a call throws. Each test first starts AccountServer, and tearDown releases NGamesAgent
 * afterwards.
 */
package org.quavovio.dynastywarlords;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game321.server.AccountServer;
import com.privolin.game.main.Q2;
import com.privolin.game.utils.QLocationTool;
import com.weldavel.game321sdk.MainActivity;
import com.weldavel.game321sdk.util.NGamesAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The README's starts: the game from the manifest's launcher, and the SDK demo screen, each run as
 * a user would with the account stand-in running, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Starts {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Runs after each test, whether it passed or threw.
        NGamesAgent.destroy();
    }

    private static void print(String screen, View view) {
        System.out.println("== " + screen);
        print(view, "  ");
    }

    private static void print(View view, String indent) {
        // A view that is GONE or INVISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are looked up by name, so views without an id print with no "#" part.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // Buttons are TextViews, so their labels are printed as well; a line looks like Button
        // #btn_login "Login".
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static Activity open(Intent intent) throws Exception {
        // The class is loaded from the intent's component name, and asSubclass throws if it is not
        // an Activity. The intent is handed to buildActivity so that the activity sees its extras.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void game() throws Exception {
        AccountServer.start();
        // The user allows what the launch screen and the game ask for.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        // Setting the package limits resolution to this app's own launcher entry.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        // The component is set explicitly so that open can load the resolved class by name.
        main.setClassName(launcher.packageName, launcher.name);
        Activity logo = open(main);
        print(launcher.name, logo.findViewById(android.R.id.content));

        // The launch screen starts the game only after this three-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity q2 = open(shadowOf(app).getNextStartedActivity());
        idle();
        print(q2.getClass().getName() + " (the engine draws no GL surface here)", q2.getWindow().getDecorView());
        System.out.println("  window flags 0x" + Integer.toHexString(q2.getWindow().getAttributes().flags)
                + ", in front " + Q2.isActivityVisible() + ", location " + QLocationTool.getCurrentCoord());
    }

    @Test
    public void sdkDemo() throws Exception {
        AccountServer.start();
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The language dialog is the one shown during the demo's setup.
        Dialog lang = ShadowDialog.getLatestDialog();
        print("language dialog", lang.getWindow().getDecorView());
        lang.findViewById(com.weldavel.game321sdk.R.id.tv_lang_en).performClick();
        print(demo.getClass().getName(), demo.findViewById(android.R.id.content));

        demo.findViewById(com.weldavel.game321sdk.R.id.btn_login).performClick();
        // The login screen is the activity that the demo started when the button was clicked.
        Activity login = open(shadowOf(demo).getNextStartedActivity());
        print(login.getClass().getName(), login.findViewById(android.R.id.content));
        login.findViewById(com.weldavel.game321sdk.R.id.btn_guest_login).performClick();
        TextView info = (TextView) demo.findViewById(com.weldavel.game321sdk.R.id.text);
        // Polls up to 250 rounds, each sleeping at least 20 ms, so it gives up after at least five
        // seconds. The screen is printed whether or not an id appeared.
        for (int i = 0; i < 250 && !info.getText().toString().startsWith("id:"); i++) {
            idle();
        }
        print(demo.getClass().getName() + " after the guest login", demo.findViewById(android.R.id.content));
    }
}
