/** Stand-in for a Play Billing purchase: one bought product; made only by BillingClient.addTestPurchase. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    private final String productType;
    private final List<String> products;

    Purchase(String productType, String productId) {
        this.productType = productType;
        this.products = Collections.singletonList(productId);
    }

    String getProductType() {
        return productType;
    }

    public List<String> getProducts() {
        return products;
    }

    /**
     * Always PURCHASED in this stub, whereas Play Billing can also report a pending purchase.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
