/* Stand-in for the Play Billing library (com.android.billingclient): a client of a store that is
   reachable and answers unpaid. Every listener call arrives later, through the main looper.
   - startConnection: setup reports OK and the client is ready; endConnection closes it. Calls on a
     client that is not ready answer SERVICE_DISCONNECTED.
   - The store (one per process) has an empty catalogue and pays no purchase until a test's own call:
       BillingClient.addProduct(sku, price, currency)  adds an in-app product to the catalogue;
       BillingClient.payNextPurchase()                 the next purchase flow that reaches the
                                                       user is paid;
       BillingClient.clearStore()                      empties the catalogue and the purchases and
                                                       takes back an unused payNextPurchase;
       BillingClient.getStorePublicKey()               the store's RSA public key (Base64, X.509),
                                                       which verifies the purchases' signatures.
   - querySkuDetailsAsync: OK with the catalogue's products among those asked, in the order asked
     (an empty list when none).
   - launchBillingFlow: a product not in the catalogue gives ITEM_UNAVAILABLE, a product bought and
     not consumed ITEM_ALREADY_OWNED; otherwise the user sees the flow and does not pay
     (USER_CANCELED, no purchases) unless payNextPurchase was called: then OK with the new purchase
     (its JSON signed SHA1withRSA by the store's own key).
   - queryPurchasesAsync: OK with the paid, unconsumed purchases of that product type.
   - consumeAsync: removes the purchase with that token (OK), ITEM_NOT_OWNED when none has it. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    // The store: products by id, and the paid purchases not yet consumed.
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean payNext = false;
    private static KeyPair storeKeys;
    private static final SecureRandom random = new SecureRandom();

    public static void addProduct(String sku, String price, String currency) {
        catalogue.put(sku, new SkuDetails(sku, SkuType.INAPP, price, currency));
    }

    public static void payNextPurchase() {
        payNext = true;
    }

    public static void clearStore() {
        catalogue.clear();
        owned.clear();
        payNext = false;
    }

    public static String getStorePublicKey() {
        return Base64.encodeToString(storeKeys().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private static KeyPair storeKeys() {
        if (storeKeys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048, random);
                storeKeys = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return storeKeys;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;
    private boolean ended = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here; the library needs it to bind to the Play Store service.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Accepted; this store makes no pending purchases. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // No check here; the library's build() throws without a listener or without
            // enablePendingPurchases().
            return new BillingClient(listener);
        }
    }

    private static void onMainLooper(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static BillingResult result(int code, String debugMessage) {
        return new BillingResult(code, debugMessage);
    }

    private static BillingResult notReady() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected to the store.");
    }

    /**
     * This store never drops the connection, so onBillingServiceDisconnected is never called; the
     * library calls it when the service disconnects.
     */
    public void startConnection(final BillingClientStateListener listener) {
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    return;
                }
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        ended = true;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult answer;
        final List<SkuDetails> found = new ArrayList<>();
        if (!ready) {
            answer = notReady();
        } else {
            for (String sku : params.getSkusList()) {
                SkuDetails product = catalogue.get(sku);
                if (product != null && product.getType().equals(params.getSkuType()) && !found.contains(product)) {
                    found.add(product);
                }
            }
            answer = result(BillingResponseCode.OK, "");
        }
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(answer, found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult answer;
        List<Purchase> purchases = null;
        SkuDetails product = params.getSkuDetails() == null ? null : catalogue.get(params.getSkuDetails().getSku());
        if (!ready) {
            answer = notReady();
        } else if (product == null) {
            answer = result(BillingResponseCode.ITEM_UNAVAILABLE, "The item is not in the store's catalogue.");
        } else if (findOwned(product.getSku()) != null) {
            answer = result(BillingResponseCode.ITEM_ALREADY_OWNED, "The item is owned and not consumed.");
        } else if (!payNext) {
            answer = result(BillingResponseCode.USER_CANCELED, "The user did not pay.");
        } else {
            payNext = false;
            Purchase purchase = newPurchase(activity.getPackageName(), product, params.getObfuscatedAccountId());
            owned.add(purchase);
            purchases = new ArrayList<>();
            purchases.add(purchase);
            answer = result(BillingResponseCode.OK, "");
        }
        final List<Purchase> delivered = purchases;
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(answer, delivered);
            }
        });
        // The flow itself was shown to the user unless the store refused it up front.
        int code = answer.getResponseCode();
        if (code == BillingResponseCode.USER_CANCELED) {
            return result(BillingResponseCode.OK, "");
        }
        return answer;
    }

    private static Purchase findOwned(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSkus().contains(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private static Purchase newPurchase(String packageName, SkuDetails product, String obfuscatedAccountId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                    random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)));
            json.put("packageName", packageName);
            json.put("productId", product.getSku());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString() + "." + UUID.randomUUID().toString());
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            json.put("quantity", 1);
            json.put("acknowledged", false);
            String text = json.toString();

            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(storeKeys().getPrivate());
            signer.update(text.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            return new Purchase(text, signature);
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final BillingResult answer;
        final List<Purchase> found = new ArrayList<>();
        if (!ready) {
            answer = notReady();
        } else {
            for (Purchase purchase : owned) {
                SkuDetails product = catalogue.get(purchase.getSkus().get(0));
                if (product != null && product.getType().equals(skuType)) {
                    found.add(purchase);
                }
            }
            answer = result(BillingResponseCode.OK, "");
        }
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(answer, found);
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        BillingResult answer = result(BillingResponseCode.ITEM_NOT_OWNED, "No unconsumed purchase has this token.");
        if (!ready) {
            answer = notReady();
        } else {
            Iterator<Purchase> it = owned.iterator();
            while (it.hasNext()) {
                if (it.next().getPurchaseToken().equals(token)) {
                    it.remove();
                    answer = result(BillingResponseCode.OK, "");
                    break;
                }
            }
        }
        final BillingResult delivered = answer;
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(delivered, token);
            }
        });
    }
}
