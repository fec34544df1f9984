/**
 * Stand-in for the Play Billing listener interface: called when a purchase flow ends (purchases
 * may be null).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
