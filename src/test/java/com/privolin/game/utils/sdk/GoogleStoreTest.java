/*
 * Tests GoogleStore against a BillingClient whose products each test sets up, covering fetching
 * prices, buying, consuming and picking up purchases made outside the game. What reaches the
 * engine is read from EngineShadow's list, and each purchase's JSON is checked against its RSA
 * signature with the store's key. Failures shown to the user are read from the latest alert
 * dialog.
 */
package com.privolin.game.utils.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.privolin.game.main.Q2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class GoogleStoreTest {

    /**
     * Text of the alert expected for each failed store step below.
     */
    private static final String FAILED = "The purchase could not be completed. Please try again later.";
    private final List<String> engine = EngineShadow.calls;
    private ActivityController<Q2> game;

    @Before
    public void setUp() {
        EngineShadow.reset();
        // Empties the BillingClient's product list and offers two priced products, so each test
        // starts from the same catalogue.
        BillingClient.clearStore();
        BillingClient.addProduct("gems_100", "$0.99", "USD");
        BillingClient.addProduct("gems_500", "$4.99", "USD");
        // As in a new game process: billing not set up yet.
        ReflectionHelpers.setStaticField(GoogleStore.class, "iap_is_ok", false);
        game = Robolectric.buildActivity(Q2.class).setup();
    }

    @After
    public void tearDown() {
        // Takes the activity through the rest of its lifecycle so that each test ends with it
        // destroyed.
        game.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The purchase JSON in an onGoogleNotify(0, json, signature) call, checked against the store's key. */
    private static JSONObject signedPurchase(String call) throws Exception {
        // Splits at the last ", ", the one with no comma after it, so commas inside the JSON stay
        // in parts[0]: "{"a":1, "b":2}, c2ln" gives the JSON and "c2ln".
        String[] parts = call.substring("onGoogleNotify 0, ".length()).split(", (?=[^,]*$)");
        Signature verifier = Signature.getInstance("SHA1withRSA");
        // SHA1withRSA over the JSON's UTF-8 bytes, using the store's X.509 public key decoded from
        // Base64.
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(BillingClient.getStorePublicKey(), Base64.DEFAULT))));
        verifier.update(parts[0].getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.decode(parts[1], Base64.DEFAULT)));
        return new JSONObject(parts[0]);
    }

    /** A code redeemed in the Play Store app: a paid purchase the game did not make itself. */
    private void redeem(final String sku) {
        // A second client on the same activity, with a listener that ignores results, so the
        // purchase is made by it and not through GoogleStore.
        final BillingClient playStore = BillingClient.newBuilder(game.get()).setListener((result, purchases) -> { }).build();
        playStore.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                playStore.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku))
                        .setType(BillingClient.SkuType.INAPP).build(), (r, details) -> {
                    // Marks the next purchase as paid before the flow starts.
                    BillingClient.payNextPurchase();
                    playStore.launchBillingFlow(game.get(), BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        idle();
        // The game learns of the outside purchase through this broadcast, handled on the main
        // looper, hence the idle after it.
        game.get().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
    }

    @Test
    public void paidPurchaseReachesTheEngineAndConsumeDeliversWhatIsLeft() throws Exception {
        // The purchase is redeemed before init, yet the engine's only call after init is code 100
        // with empty data and signature; the redeemed item shows up later.
        redeem("gems_500");
        GoogleStore.init();
        idle();
        assertEquals(List.of("onGoogleNotify 100, , "), engine);

        GoogleStore.getDetails("gems_100,gems_500");
        idle();
        // Ids, prices and currencies each come as one ";"-joined list in the same order, with
        // result 0.
        assertEquals("returnProductPrice 0, gems_100;gems_500, $0.99;$4.99, USD;USD", engine.get(1));

        // Without this the purchase fails, as the last steps of storeFailuresReachTheUser show.
        BillingClient.payNextPurchase();
        GoogleStore.purchase("gems_100", "role-7");
        idle();
        assertEquals(3, engine.size());
        JSONObject bought = signedPurchase(engine.get(2));
        assertEquals("gems_100", bought.getString("productId"));
        // The account id given to purchase comes back inside the signed purchase.
        assertEquals("role-7", bought.getString("obfuscatedAccountId"));

        GoogleStore.consume("role-7", "gems_100");
        idle();
        // After consuming, the engine hears code 101 with the product id and an empty signature,
        // and then the result of querying what is left.
        assertEquals("onGoogleNotify 101, gems_100, ", engine.get(3));
        // The inventory, queried again, still holds the redeemed gems_500.
        assertEquals(5, engine.size());
        assertEquals("gems_500", signedPurchase(engine.get(4)).getString("productId"));
    }

    @Test
    public void storeFailuresReachTheUser() {
        // Before init, the failure alert shows at once, with no idle needed.
        GoogleStore.getDetails("gems_100");
        assertEquals(FAILED, alert());
        GoogleStore.purchase("gems_100", "role-7");
        idle();
        assertEquals(FAILED, alert());

        GoogleStore.init();
        idle();
        GoogleStore.getDetails("gems_900");
        idle();
        // An unknown product gives result 2 with three empty lists.
        assertEquals("returnProductPrice 2, , , ", engine.get(1));
        // In the store but not fetched by getDetails, so unknown to the game.
        BillingClient.addProduct("vip_pass", "$9.99", "USD");
        // vip_pass is for sale, but getDetails never fetched it.
        GoogleStore.purchase("vip_pass", "role-7");
        idle();
        assertEquals(FAILED, alert());

        GoogleStore.getDetails("gems_100");
        idle();
        GoogleStore.purchase("gems_100", "role-7");
        idle();
        // Without payNextPurchase the purchase fails with this message and nothing reaches the
        // engine: its three calls are the init reply and the two price replies.
        assertEquals("Error: Error purchasing: ", alert());
        assertEquals(3, engine.size());
    }

    @Test
    public void redemptionIsQueriedNowInFrontElseOnResume() throws Exception {
        GoogleStore.init();
        idle();

        redeem("gems_100");
        // Redeemed while the game is in front, the purchase reaches the engine right after the
        // broadcast.
        assertEquals(2, engine.size());
        assertEquals("gems_100", signedPurchase(engine.get(1)).getString("productId"));

        game.pause();
        redeem("gems_500");
        // While paused, the broadcast brings nothing; resuming queries the purchases and brings
        // two calls, the second carrying gems_500.
        assertEquals(2, engine.size());
        game.resume();
        idle();
        assertEquals(4, engine.size());
        assertEquals("gems_500", signedPurchase(engine.get(3)).getString("productId"));
    }
}
