/*
 * Connects the game to Google Play Billing through static state shared by every method. init
 * builds a BillingClient and starts the connection; stateListener then sets iap_is_ok, reports
 * IAP_INITED to QSDKObserver, and calls init again after a disconnect. getDetails caches
 * SkuDetails in skuDetailMap, and purchase needs that cache before it can launch a billing flow.
 * Purchases from purchasesUpdatedListener or queryInventory pass through dealPurchaseList, which
 * stores them in purchaseList and reports each PURCHASED one. consume finds a purchase in that
 * list, consumes it, reports CONSUME_OK and queries again.
 */
package com.privolin.game.utils.sdk;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.util.Log;

import com.android.billing.util.IabBroadcastReceiver;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.privolin.game.main.Q2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.quavovio.dynastywarlords.R;

public class GoogleStore {

    static final String TAG = "cocos2d";

    // The helper object
    private static BillingClient billingClient;
    static final int RC_REQUEST = 10001; // arbitrary code

    /**
     * Error codes for the observer callbacks; in this class getDetails reports its failures with
     * RESPONSE_ERR.
     */
    static final int REMOTE_ERR = 1;
    static final int RESPONSE_ERR = 2;
    static final int RESPONSE_PARAM_ERR = 3;
    static final int SEND_INTENT_ERR = 4;
    static final int INTENT_RESULT_ERR = 5;

    /**
     * RESPONSE_OK serves both purchase reports and price results; IAP_INITED follows a successful
     * setup and CONSUME_OK a successful consume.
     */
    static final int RESPONSE_OK = 0;
    static final int IAP_INITED = 100;
    static final int CONSUME_OK = 101;

    /**
     * Registered at most once by init and unregistered by destroy.
     */
    private static BroadcastReceiver mBroadcastReceiver = null;
    /**
     * Set from outside; onResume clears it and runs one queryInventory.
     */
    private static boolean hasRedemption = false;

    static String base64EncodedPublicKey = Cocos2dxHelper.getProperty("GOOGLE_PUBLIC_KEY");
    /**
     * Becomes true only when setup returns OK, and is cleared again on disconnect.
     */
    private static boolean iap_is_ok = false;
    /**
     * Replaced as a whole by dealPurchaseList; consume searches it for the purchase to consume.
     */
    private static List<Purchase> purchaseList = new ArrayList<>();
    /**
     * Keyed by sku and filled by getDetails, with later results for the same sku overwriting
     * earlier ones; purchase reads it.
     */
    private static final Map<String, SkuDetails> skuDetailMap = new HashMap<>();

    private static void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Show an alert message
     *
     * @param message
     */
    private static void alert(final String message) {

        // The dialog is built inside runOnUiThread so that alert can be called from any thread.
        Q2.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder bld = new AlertDialog.Builder(Q2.getContext());
                bld.setMessage(message);
                bld.setNeutralButton("OK", null);
                Log.d(TAG, "Showing alert dialog: " + message);
                bld.create().show();
            }
        });

    }

    private static void showMessage(final String title, final String msg) {
        Q2.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(Q2.instance)
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(Q2.instance.getString(R.string.store_confirm),null)
                        .show();
            }
        });
    }

    /**
     * Disconnect the billing client
     */
    public static void destroy() {
        Log.d(TAG, "Destroying helper.");
        // If the client exists but is not ready, endConnection is not called and the reference is
        // kept.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
        if (mBroadcastReceiver != null) {
            Q2.instance.unregisterReceiver(mBroadcastReceiver);
        }
        mBroadcastReceiver = null;
    }

    public static void setHasRedemption(boolean has) {
        hasRedemption = has;
    }

    public static void onResume() {
        if (hasRedemption) {
            hasRedemption = false;
            queryInventory();
        }
    }

    /**
     * All three conditions must hold: setup returned OK, a client exists, and that client reports
     * ready.
     */
    public static boolean isIapOK(){
        if(!iap_is_ok || billingClient == null || !billingClient.isReady()){
            return false;
        }
        return true;
    }

    public static void init() {
        Log.d(TAG, "Creating IAB helper.");
        // The guard checks only iap_is_ok, so a call made while a connection is still being set up
        // builds a new client and replaces the previous reference.
        if (iap_is_ok) return;

        // Registration happens only once, even when onBillingServiceDisconnected calls init again.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new IabBroadcastReceiver();
            Q2.instance.registerReceiver(mBroadcastReceiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
        }
        // Pass in the purchases listener to be notified of updates.
        billingClient = BillingClient.newBuilder(Q2.instance).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        // The setup result arrives asynchronously in stateListener.onBillingSetupFinished.
        billingClient.startConnection(stateListener);
    }

    private static final BillingClientStateListener stateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {

            Log.d(TAG,"onBillingSetupFinished"+billingResult.getDebugMessage());
            iap_is_ok = (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
            if (iap_is_ok) {
                // The observer is notified through runOnGLThread rather than on the billing
                // callback's thread.
                Q2.instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onBillingSetupFinished");
                        QSDKObserver.sharedQSDKObserver().onGoogleNotify(IAP_INITED, "", "");
                    }
                });
            } else {
                complain("Problem setting up in-app billing: " + billingResult.getResponseCode());
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // State is cleared first, so the init call that follows passes its iap_is_ok guard and
            // builds a fresh client.
            iap_is_ok = false;
            billingClient = null;
            GoogleStore.init();
        }
    };

    private static final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            int responseCode = result.getResponseCode();
            // Purchases are dealt with only when the code is OK and the list is non-null; any
            // other result, a user cancel included, shows the error dialog.
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                Log.d(TAG, "Purchase successful." + purchases);
                // Grant item to the user.
                dealPurchaseList(purchases);
            } else {
                // Handle any other error codes.
                complain("Error purchasing: ");
                Log.e(TAG, "purchase error:" + result.getDebugMessage());
            }
        }
    };

    public static void consume(final String orderId, final String productId) {
        Log.i(TAG, "call consume. orderId: " + orderId);
        if(!isIapOK()){
            return;
        }
        Purchase targetPurchase = null;
        for (int i = 0; i < purchaseList.size(); i++) {
            Purchase purchase = purchaseList.get(i);
            String accountId = purchase.getAccountIdentifiers() == null ? "" : purchase.getAccountIdentifiers().getObfuscatedAccountId();
            // Because && binds tighter than ||, a purchase matches either when orderId is empty
            // and its skus contain productId, or when orderId equals its account id; for example
            // orderId "" with productId "gem_100" picks the first purchase whose skus include
            // gem_100.
            if (orderId.equals("") && purchase.getSkus().contains(productId) || orderId.equals(accountId)) {
                targetPurchase = purchase;
                break;
            }
        }
        // When nothing matches, the method returns without notifying the observer.
        if (targetPurchase == null) {
            Log.d(TAG, "purchaseList empty,consume finished");
            return;
        }
        Log.i(TAG, "start consume");
        final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(targetPurchase.getPurchaseToken()).build();
        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // The result is handled through runOnGLThread; queryInventory runs whether or not
                // the consume succeeded, so purchaseList is refreshed either way.
                Q2.instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "consume success,send to lua");
                            QSDKObserver.sharedQSDKObserver().onGoogleNotify(CONSUME_OK, productId, "");

                        }
                        queryInventory();
                    }
                });
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    public static void dealPurchaseList(final List<Purchase> purchases) {
        // An empty or null list returns early, so purchaseList keeps its previous contents when a
        // query finds no purchases.
        if(!iap_is_ok || purchases == null || purchases.size() < 1) return;
        Q2.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The list is stored inside the runnable, so purchaseList is written on the thread
                // that runOnGLThread uses.
                purchaseList = purchases;
                for (Purchase p : purchases) {
                    // Only PURCHASED entries reach the observer; pending purchases are stored in
                    // purchaseList but not reported.
                    if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Log.i(TAG, "dealing purchase: " + p.toString());
                        // The observer receives the purchase's original JSON and its signature.
                        QSDKObserver.sharedQSDKObserver().onGoogleNotify(RESPONSE_OK, p.getOriginalJson(), p.getSignature());
                    }
                }
            }
        });
    }

    public static void queryInventory() {
        Log.d(TAG,"queryInventory");
        if(!isIapOK()) return;

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // Results are dropped when Q2.isActivityVisible() returns false;
                        // setHasRedemption with onResume gives a later chance to query.
                        if(!Q2.isActivityVisible()) return;
                        dealPurchaseList(purchases);
                    }
                }
        );

    }

    /**
     * productIds is a comma-separated list of skus; results come back joined with ';'.
     */
    public static void getDetails(String productIds) {
        if (!isIapOK()){
            showMessage(Q2.instance.getString(R.string.store_tip_tile),Q2.instance.getString(R.string.store_failed_content));
            return;
        }

        // For example "gem_100,gem_500" becomes the list [gem_100, gem_500].
        List<String> skuList = new ArrayList<>(Arrays.asList(productIds.split(",")));
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                // Process the result.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList.size() > 0) {
                    Log.d(TAG,"get details:"+skuDetailsList.toString());
                    // The first entry seeds each builder and every later entry is added after a
                    // ';', in the order billing returns them: two skus at 0.99 and 4.99 USD give
                    // ids "gem_100;gem_500", prices "0.99;4.99" with their formatting, and
                    // currencies "USD;USD".
                    final StringBuilder ids = new StringBuilder(skuDetailsList.get(0).getSku());
                    final StringBuilder prices = new StringBuilder(skuDetailsList.get(0).getPrice());
                    final StringBuilder currencys = new StringBuilder(skuDetailsList.get(0).getPriceCurrencyCode());
                    // Each detail is cached so that purchase can later build its flow parameters.
                    skuDetailMap.put(skuDetailsList.get(0).getSku(), skuDetailsList.get(0));
                    for (int i = 1; i < skuDetailsList.size(); i++) {
                        ids.append(";");
                        ids.append(skuDetailsList.get(i).getSku());
                        prices.append(";");
                        prices.append(skuDetailsList.get(i).getPrice());
                        currencys.append(";");
                        currencys.append(skuDetailsList.get(i).getPriceCurrencyCode());

                        skuDetailMap.put(skuDetailsList.get(i).getSku(), skuDetailsList.get(i));
                    }
                    Q2.instance.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "shit ok?");
                            QSDKObserver.sharedQSDKObserver().returnProductPrice(RESPONSE_OK, ids.toString(), prices.toString(),currencys.toString());
                        }
                    });
                } else {
                    Log.e(TAG, "getDetails error:" + billingResult.getDebugMessage());
                    Q2.instance.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            QSDKObserver.sharedQSDKObserver().returnProductPrice(RESPONSE_ERR, "", "", "");
                        }
                    });
                }
            }
        };

        billingClient.querySkuDetailsAsync(params.build(), listener);
    }

    public static void purchase(final String productId, final String devPayload) {
        Log.d(TAG,"productId:"+productId+" devPayload:"+devPayload);
        // The whole check-and-launch sequence runs inside runOnUiThread.
        Q2.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isIapOK()){
                    showMessage(Q2.instance.getString(R.string.store_tip_tile),Q2.instance.getString(R.string.store_failed_content));
                    return;
                }

                // getDetails must have cached this productId first; otherwise the failure dialog
                // is shown and no flow starts.
                SkuDetails skuDetail = skuDetailMap.get(productId);
                if(skuDetail != null){
                    Log.d(TAG, "start purchase");
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetail).setObfuscatedAccountId(devPayload).build();
                    // The outcome arrives in purchasesUpdatedListener rather than as a return
                    // value.
                    billingClient.launchBillingFlow(Q2.instance, flowParams);
                }else{
                    showMessage(Q2.instance.getString(R.string.store_tip_tile),Q2.instance.getString(R.string.store_failed_content));
                }
            }
        });
    }
}
