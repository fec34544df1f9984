/** Stand-in for the Play Billing listener interface: the answer to queryPurchasesAsync. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
