/* Stand-in for the Play Billing library (com.android.billingclient): the answer to
   BillingClient.consumeAsync, with the token that was asked for. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
