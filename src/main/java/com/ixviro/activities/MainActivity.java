package com.ixviro.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.ixviro.analytics.AppTrackEvents;
import com.ixviro.analytics.BranchTrackEvents;
import com.ixviro.analytics.SubscriptionType;
import com.ixviro.responseAPI.ResponseLogin;
import com.ixviro.utils.AppLogger;
import com.ixviro.utils.CommonDialogs;
import com.ixviro.utils.Commons;
import com.ixviro.utils.CustomSharedPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The main screen of a logged-in user.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /** The subscription products offered in the subscription sheet. */
    private static final String[] SKUS = {"sku_monthly_inapp", "sku_yearly_inapp", "sku_free_inapp"};

    private BillingClient billingClient;
    /** Set once the billing client is connected and has listed an active subscription. */
    private boolean subscribed;
    private List<ProductDetails> productDetails = new ArrayList<>();
    private CommonDialogs commonDialogs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonDialogs = new CommonDialogs(this);
        startBilling();
    }

    @Override
    protected void onDestroy() {
        billingClient.endConnection();
        super.onDestroy();
    }

    /**
     * Connects the billing client, then reads the user's subscriptions and the offered products.
     */
    private void startBilling() {
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS).build(), (result, purchases) -> {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            subscribed = true;
                        }
                    }
                });
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String sku : SKUS) {
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku)
                            .setProductType(BillingClient.ProductType.SUBS).build());
                }
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                        .setProductList(products).build(), (result, list) -> productDetails = list);
            }

            @Override
            public void onBillingServiceDisconnected() {
                AppLogger.putDebugLog("Billing", "disconnected");
            }
        });
    }

    /**
     * Whether the user may play now: true with an active subscription. Otherwise the subscription
     * sheet is shown, and its choice starts the purchase flow of that plan.
     */
    public boolean loadAllSKU() {
        if (subscribed) {
            return true;
        }
        commonDialogs.dialogSubscriptions(productDetails, false, (isSuccess, data, tag) -> {
            if (data instanceof ProductDetails) {
                ProductDetails product = (ProductDetails) data;
                BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product);
                if (product.getSubscriptionOfferDetails() != null && !product.getSubscriptionOfferDetails().isEmpty()) {
                    params.setOfferToken(product.getSubscriptionOfferDetails().get(0).getOfferToken());
                }
                billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(params.build())).build());
            }
        });
        return false;
    }

    /**
     * A completed purchase unlocks playback and is reported to Firebase and Branch.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                subscribed = true;
                subscriptionEventCall(purchase.getProducts().contains("sku_yearly_inapp") ? SubscriptionType.YEARLY
                        : purchase.getProducts().contains("sku_monthly_inapp") ? SubscriptionType.MONTHLY : SubscriptionType.TRIAL);
            }
        }
    }

    private void subscriptionEventCall(SubscriptionType type) {
        String userData = CustomSharedPreference.getInstance(this).getCredentialsDetail();
        if (userData == null) {
            return;
        }
        ResponseLogin data = new Gson().fromJson(userData, ResponseLogin.class);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        String plan = type.toString();
        String amount = Commons.getCurrentPlan(plan);
        String currency = Commons.getCurrencyAccordingToCountry(this);
        Executors.newSingleThreadExecutor().submit(() -> AppTrackEvents.subscriptionSuccessful(this, data.getId().toString(),
                data.getEmail(), amount, currency, firebaseAnalytics.getFirebaseInstanceId(), "", plan, String.valueOf(false), firebaseAnalytics));
        Executors.newSingleThreadExecutor().submit(() -> BranchTrackEvents.subscriptionSuccessfulBranch(this, data.getId().toString(),
                data.getEmail(), amount, currency, firebaseAnalytics.getFirebaseInstanceId(), "", plan, String.valueOf(false)));
    }
}
