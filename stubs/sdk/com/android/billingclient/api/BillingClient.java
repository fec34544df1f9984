/**
 * Stand-in for the Play Billing client: there is no store here, and it answers unpaid. It connects
 * (OK), returns product details for the product ids asked for, lists no purchases, and every
 * purchase flow ends with USER_CANCELED and no purchases. Before startConnection has finished,
 * queries answer SERVICE_DISCONNECTED. Answers come on the main looper.
 * Test hooks: only a test's own BillingClient.addTestPurchase(productType, productId) gives it
 * a purchase (listed by queryPurchasesAsync for that type); BillingClient.clearTestPurchases()
 * takes them away.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    private static final List<Purchase> TEST_PURCHASES = Collections.synchronizedList(new ArrayList<>());

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Test hook: records a bought product of the given type (ProductType.SUBS or INAPP). */
    public static Purchase addTestPurchase(String productType, String productId) {
        Purchase purchase = new Purchase(productType, productId);
        TEST_PURCHASES.add(purchase);
        return purchase;
    }

    /** Test hook: removes every purchase given by addTestPurchase. */
    public static void clearTestPurchases() {
        TEST_PURCHASES.clear();
    }

    /**
     * The context is ignored here, while the Play Billing library's build() throws when it is
     * null.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        onMainLooper(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        onMainLooper(() -> {
            List<Purchase> purchases = new ArrayList<>();
            if (ready) {
                synchronized (TEST_PURCHASES) {
                    for (Purchase purchase : TEST_PURCHASES) {
                        if (purchase.getProductType().equals(params.getProductType())) {
                            purchases.add(purchase);
                        }
                    }
                }
            }
            listener.onQueryPurchasesResponse(result(), purchases);
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        onMainLooper(() -> {
            List<ProductDetails> details = new ArrayList<>();
            if (ready) {
                for (QueryProductDetailsParams.Product product : params.getProductList()) {
                    details.add(new ProductDetails(product.getProductId(), product.getProductType()));
                }
            }
            listener.onProductDetailsResponse(result(), details);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result();
        }
        onMainLooper(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    private BillingResult result() {
        return new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static void onMainLooper(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class ProductType {
        public static final String SUBS = "subs";
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike the Play Billing library, this build() does not throw when
         * enablePendingPurchases() was never called, and that method does nothing here.
         */
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
