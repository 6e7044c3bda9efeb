/*
 * Tests NGamesAgent's Facebook helpers: link and photo sharing, game invitations whose recipients
 * are stored on the AccountServer, and app-event logging. setUp resets the server, the Facebook
 * session and the static userInfo, hosts the SDK in an SdkHost, and registers share and invitation
 * callbacks that each append a fixed string to events. Each test calls a helper, then waits with
 * SdkHost.await until the expected event or server call has appeared. It then checks what
 * ShareDialog, the server's method log or ShadowLog recorded.
 */
package com.weldavel.game321sdk.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.game321.server.AccountServer;
import com.weldavel.game321sdk.SdkHost;
import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.NGamesAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** NGamesAgent's Facebook helpers over the Facebook stand-in, invitations stored on the account server. */
@RunWith(RobolectricTestRunner.class)
public class FacebookHelpersTest {

    /**
     * Holds the photo file; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SdkHost activity;
    /**
     * Synchronized because callbacks append to it while the test thread polls and counts it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        AccountServer.reset();
        // Both are static, so clearing them stops an earlier test's sign-in or login from leaking
        // in.
        NGamesAgent.clearFacebookSession();
        NGamesAgent.userInfo = null;
        activity = Robolectric.buildActivity(SdkHost.class).setup().get();
        NGamesAgent.createFacebook(activity, new FBShareHelper.ShareCallBack() {
            public void onSuccess() {
                events.add("shared");
            }

            public void onFailure() {
                events.add("share failed");
            }
        }, new FBShareHelper.InvitationCallBack() {
            public void onSuccess() {
                events.add("invited");
            }

            public void onFailure() {
                events.add("invite failed");
            }

            // The count arrives as a String and is recorded as-is, so a reply of 2 is logged as
            // "invite count 2".
            public void ReturnUserInvite(String count) {
                events.add("invite count " + count);
            }

            public void ReturnFanCount(String count) {
                events.add("fans " + count);
            }
        });
    }

    @After
    public void tearDown() {
        NGamesAgent.destroy();
    }

    /**
     * Counts exact matches only, so "shared" and "share failed" are counted apart.
     */
    private int count(String event) {
        return Collections.frequency(events, event);
    }

    @Test
    public void shareSignsInThenPostsTheLink() {
        NGamesAgent.facebookShare(activity, "Dynasty Warlords", "Join the battle",
                "https://social.example/officialpage", "https://social.example/banner.png");
        SdkHost.await(() -> count("shared") == 1);

        ShareLinkContent link = (ShareLinkContent) ShareDialog.lastShared();
        // The four arguments of facebookShare show up in this order as title, description, content
        // URL and image URL.
        assertEquals("Dynasty Warlords|Join the battle|https://social.example/officialpage|https://social.example/banner.png",
                link.getContentTitle() + "|" + link.getContentDescription() + "|" + link.getContentUrl() + "|"
                        + link.getImageUrl());
        assertNotNull(AccessToken.getCurrentAccessToken());

        NGamesAgent.clearFacebookSession();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void sharePhotosFromBitmapFileAndUriAndFailsWithoutThePhoto() throws Exception {
        // Writes a real 8x8 PNG, so the path and Uri variants below have a file to read. The
        // stream is closed before any share reads it.
        File photo = tmp.newFile("photo.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        NGamesAgent.facebookSharePhotos(activity, bitmap);
        // Each variant waits for the count to grow by one before the next call, so every success
        // is tied to its own input.
        SdkHost.await(() -> count("shared") == 1);
        assertTrue(ShareDialog.lastShared() instanceof SharePhotoContent);
        NGamesAgent.facebookSharePhotos(activity, photo.getPath());
        SdkHost.await(() -> count("shared") == 2);
        NGamesAgent.facebookSharePhotos(activity, Uri.fromFile(photo));
        SdkHost.await(() -> count("shared") == 3);
        // The Uri share built content with a single photo.
        assertEquals(1, ((SharePhotoContent) ShareDialog.lastShared()).getPhotos().size());

        // No file exists under none.png, so both calls fail. No event is awaited, so settle just
        // gives the failures time to arrive.
        NGamesAgent.facebookSharePhotos(activity, new File(tmp.getRoot(), "none.png").getPath());
        NGamesAgent.facebookSharePhotos(activity, Uri.fromFile(new File(tmp.getRoot(), "none.png")));
        SdkHost.settle();
        // The full list proves that each call produced exactly one event, in call order.
        assertEquals("[shared, shared, shared, share failed, share failed]", events.toString());
    }

    /** Logs the device's guest in on the account server, as the login screen does. */
    private void logIn() {
        // No game callback is needed here; completion is detected through NGamesAgent.userInfo
        // instead.
        NGamesAgent.create(activity, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("guestId", NGameDefinition.getGuestID(activity));
        NetWork net = new NetWork();
        net.asyncHttp(activity, "guestLogin", params);
        net.setNetCallBack(new NetCallBack() {
            @Override
            public void onResult(int code, String msg, String content) {
                try {
                    // Reads id, name and token from the reply's data object and hands them to
                    // onLoginSuccess, as the login screen would.
                    JSONObject data = new JSONObject(content).getJSONObject("data");
                    NGameDefinition.onLoginSuccess(activity, data.getString("id"), data.getString("name"), "", "",
                            data.getString("token"), "0", 1, "");
                } catch (JSONException e) {
                    // A malformed reply fails the test with the reply text as the message.
                    throw new AssertionError(content, e);
                }
            }
        });
        SdkHost.await(() -> NGamesAgent.userInfo != null);
    }

    private int rsCalls() {
        // Counts every "rs" entry in the server's method log since the reset. The invitation waits
        // use this because sending gives them no event to wait on.
        return Collections.frequency(AccountServer.methods(), "rs");
    }

    @Test
    public void invitationsStoreTheRecipientsMergedWithThoseStored() {
        // With no user logged in, the invite is refused with a toast and nothing is sent.
        NGamesAgent.SendFaceBookInvute(activity, "Join me", "Dynasty Warlords", "5");
        assertEquals("請先登入", ShadowToast.getTextOfLatestToast());

        logIn();
        NGamesAgent.getfacebookInvitation(activity, "5");
        SdkHost.await(() -> events.contains("invite count 0"));

        // Sets the recipients the next game request dialog returns.
        GameRequestDialog.pickRecipients("ann", "bob");
        NGamesAgent.SendFaceBookInvute(activity, "Join me", "Dynasty Warlords", "5");
        SdkHost.await(() -> rsCalls() == 3);
        NGamesAgent.getfacebookInvitation(activity, "5");
        // The count is 2 after ann and bob are stored for server 5.
        SdkHost.await(() -> events.contains("invite count 2"));

        // bob is already stored, so merging gives {ann, bob, cid} and the count becomes 3, not 4.
        GameRequestDialog.pickRecipients("bob", "cid");
        NGamesAgent.SendFaceBookInvute(activity, "Join me", "Dynasty Warlords", "5");
        SdkHost.await(() -> rsCalls() == 7);
        NGamesAgent.getfacebookInvitation(activity, "5");
        SdkHost.await(() -> events.contains("invite count 3"));
        // Each of the two sends reported success once.
        assertEquals(2, count("invited"));

        // Server 51 keeps its own count; two requests in a row both count; a late reply is dropped.
        NGamesAgent.getfacebookInvitation(activity, "51");
        // The first "invite count 0" came from server 5, so a second one means server 51 answered
        // 0.
        SdkHost.await(() -> count("invite count 0") == 2);
        GameRequestDialog.pickRecipients("ann", "bob");
        NGamesAgent.SendFaceBookInvute(activity, "Join me", "Dynasty Warlords", "51");
        SdkHost.await(() -> rsCalls() == 11);
        GameRequestDialog.pickRecipients("cid");
        NGamesAgent.SendFaceBookInvute(activity, "Join me", "Dynasty Warlords", "51");
        SdkHost.await(() -> rsCalls() == 14);
        NGamesAgent.getfacebookInvitation(activity, "51");
        // Server 51 now holds ann, bob and cid. The first "invite count 3" came from server 5, so
        // two in total means 51 also reports 3.
        SdkHost.await(() -> count("invite count 3") == 2);
        NGamesAgent.getfacebookInvitation(activity, "51");
        // The agent is destroyed before the query reaches the server. Waiting for its rs call and
        // then settling lets that reply arrive after the agent is gone.
        NGamesAgent.destroy();
        SdkHost.await(() -> rsCalls() == 16);
        SdkHost.settle();
    }

    @Test
    public void purchaseRegistrationAndLevelEventsReachFacebook() {
        // The three events are logged under the AppEventsLogger tag, and ShadowLog keeps them in
        // call order.
        NGamesAgent.facebookLogPurchase(activity, 4.99, "USD");
        NGamesAgent.facebookCompletedRegistration(activity);
        NGamesAgent.facebookLevel(activity, 12);

        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            logged.add(item.msg);
        }
        // The level 12 is logged as the double 12.0.
        assertEquals("[logPurchase: 4.99 USD, logEvent: fb_mobile_complete_registration,"
                + " logEvent: fb_mobile_level_achieved = 12.0]", logged.toString());
    }
}
