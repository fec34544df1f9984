/**
 * Stand-in for Play Billing product details. With no store catalogue, the product id is also its
 * name, title and description; a subscription has one offer, an in-app product none (null).
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {

    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return productId;
    }

    public String getTitle() {
        return productId;
    }

    public String getDescription() {
        return productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(productType)) {
            return null;
        }
        // One made-up offer per subscription; Play Billing gives the offers from the store.
        return Collections.singletonList(new SubscriptionOfferDetails(productId + ":offer"));
    }

    public static class SubscriptionOfferDetails {

        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
