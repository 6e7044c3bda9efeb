/* Stand-in for the Play Billing library (com.android.billingclient): told how each purchase flow
   ended (the purchases are null unless the result is OK). */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
