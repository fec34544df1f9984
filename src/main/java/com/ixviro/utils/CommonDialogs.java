/*
 * Builds and shows the app's bottom-sheet dialogs: a playback-speed picker, an account menu, a
 * subscription plan chooser and a plain notification message. Every dialog method first checks the
 * shared bottom_dialog field and does nothing while a sheet is already showing, so one instance
 * puts at most one of its sheets on screen at a time. Each close handler dismisses whatever that
 * field holds at that moment. Choices leave through CallBackResponse callbacks tagged with a
 * string, or through activity launches, never through return values. The subscription sheet also
 * keeps the picked plan in the type field and sends analytics events, built from stored login
 * data, on background threads.
 */
package com.ixviro.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.ixviro.R;
import com.ixviro.activities.CommonActivity;
import com.ixviro.analytics.AppTrackEvents;
import com.ixviro.analytics.BranchTrackEvents;
import com.ixviro.analytics.SubscriptionType;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.customAdapters.BenefitsListAdapter;
import com.ixviro.customClasses.CustomTextViewExtraBold;
import com.ixviro.customClasses.CustomTextViewSemiBold;
import com.ixviro.responseAPI.ResponseLogin;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * The Context given to the constructor must be an AppCompatActivity. Every dialog method casts it
 * to one to get a layout inflater, and the subscription sheet calls isFinishing on it, so any
 * other Context throws ClassCastException as soon as a dialog is opened.
 */
public class CommonDialogs {

    /**
     * Holds the most recently built sheet, replaced on each successful open. onSelected and every
     * dismiss handler close whatever this holds. It is null until the first dialog is created.
     */
    private BottomSheetDialog bottom_dialog;
    private final Context mContext;
    /**
     * Plan picked in the subscription sheet, either yearly or monthly, read when the trial button
     * is pressed. It starts as yearly and only the rlMonthly and rlYearly click handlers change
     * it. Nothing resets it when the sheet is reopened, so a monthly pick carries over to later
     * sheets from the same instance.
     */
    String type = "yearly";
    /**
     * Fetched once here and reused by firebaseEventCall, both as the source of the instance id and
     * as the logger passed to AppTrackEvents.
     */
    private final FirebaseAnalytics mFirebaseAnalytics;

    public CommonDialogs(Context mContext) {
        this.mContext = mContext;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    /**
     * Shows the playback-speed sheet with the current speed highlighted and reports a tap through
     * callbackPlaybackSpeed. speed must not be null, because a switch on a null String throws
     * NullPointerException. A value that matches no label, such as 1.0x, leaves every entry in its
     * default color.
     */
    public void dialogSelectSpeed(CallBackResponse callbackPlaybackSpeed, String speed) {
        // A new sheet is built only when none exists yet or the previous one is no longer showing,
        // so a quick double tap cannot stack two sheets. The same guard opens every dialog method
        // below.
        if (bottom_dialog == null || !bottom_dialog.isShowing()) {
            View view = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.dialog_playback_speed, null);
            bottom_dialog = new BottomSheetDialog(mContext);
            if (bottom_dialog.getWindow() != null) {
                // A transparent window background lets the inflated layout's own background show
                // instead of the window's default one.
                bottom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Called before setContentView, because Android accepts window features only before
            // content is added to the window.
            bottom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            bottom_dialog.setContentView(view);
            bottom_dialog.setCancelable(true);
            // Only the entry whose label equals speed turns blue. For example, 1.5x colors
            // tvOneFive and leaves the other ten entries unchanged.
            switch (speed) {
                case "1x" -> {
                    TextView textView = bottom_dialog.findViewById(R.id.tvNormal);
                    if (textView != null) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
                    }
                }
                case "0.3x" -> {
                    TextView textView = bottom_dialog.findViewById(R.id.tvZeroThree);
                    if (textView != null) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
                    }
                }
                case "0.5x" -> {
                    TextView textView = bottom_dialog.findViewById(R.id.tvZeroFive);
                    if (textView != null) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
                    }
                }
                case "0.8x" -> {
                    TextView textView = bottom_dialog.findViewById(R.id.tvZeroEight);
                    if (textView != null) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
                    }
                }
                case "0.9x" -> {
                    TextView textView = bottom_dialog.findViewById(R.id.tvZeroNine);
                    if (textView != null) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
                    }
                }
                case "1.1x" -> {
                    TextView textView = bottom_dialog.findViewById(R.id.tvOneOne);
                    if (textView != null) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
                    }
                }
                case "1.2x" -> {
                    TextView textView = bottom_dialog.findViewById(R.id.tvOneTwo);
                    if (textView != null) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
                    }
                }
                case "1.3x" -> {
                    TextView textView = bottom_dialog.findViewById(R.id.tvOneThree);
                    if (textView != null) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
                    }
                }
                case "1.4x" -> {
                    TextView textView = bottom_dialog.findViewById(R.id.tvOneFour);
                    if (textView != null) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
                    }
                }
                case "1.5x" -> {
                    TextView textView = bottom_dialog.findViewById(R.id.tvOneFive);
                    if (textView != null) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
                    }
                }
                case "2x" -> {
                    TextView textView = bottom_dialog.findViewById(R.id.tvTwo);
                    if (textView != null) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
                    }
                }
            }
            // Each entry reports a fixed label, the same strings the switch above matches. A value
            // received through the callback can therefore be passed back in as speed and gets
            // highlighted next time.
            bottom_dialog.findViewById(R.id.tvZeroThree).setOnClickListener(v -> onSelected(callbackPlaybackSpeed, "0.3x"));
            bottom_dialog.findViewById(R.id.tvZeroFive).setOnClickListener(v -> onSelected(callbackPlaybackSpeed, "0.5x"));
            bottom_dialog.findViewById(R.id.tvZeroEight).setOnClickListener(v -> onSelected(callbackPlaybackSpeed, "0.8x"));
            bottom_dialog.findViewById(R.id.tvZeroNine).setOnClickListener(v -> onSelected(callbackPlaybackSpeed, "0.9x"));
            bottom_dialog.findViewById(R.id.tvNormal).setOnClickListener(v -> onSelected(callbackPlaybackSpeed, "1x"));
            bottom_dialog.findViewById(R.id.tvOneOne).setOnClickListener(v -> onSelected(callbackPlaybackSpeed, "1.1x"));
            bottom_dialog.findViewById(R.id.tvOneTwo).setOnClickListener(v -> onSelected(callbackPlaybackSpeed, "1.2x"));
            bottom_dialog.findViewById(R.id.tvOneThree).setOnClickListener(v -> onSelected(callbackPlaybackSpeed, "1.3x"));
            bottom_dialog.findViewById(R.id.tvOneFour).setOnClickListener(v -> onSelected(callbackPlaybackSpeed, "1.4x"));
            bottom_dialog.findViewById(R.id.tvOneFive).setOnClickListener(v -> onSelected(callbackPlaybackSpeed, "1.5x"));
            bottom_dialog.findViewById(R.id.tvTwo).setOnClickListener(v -> onSelected(callbackPlaybackSpeed, "2x"));
            bottom_dialog.show();
        }
    }

    /**
     * Sends the chosen label with success true and the tag actionPlaybackSpeed, then closes the
     * sheet held in bottom_dialog. A null callback just closes it.
     */
    void onSelected(CallBackResponse callbackPlaybackSpeed, String speed) {
        if (callbackPlaybackSpeed != null) {
            callbackPlaybackSpeed.response(true, speed, "actionPlaybackSpeed");
        }
        bottom_dialog.dismiss();
    }

    /**
     * Shows the account menu. Both options close the sheet before launching CommonActivity, so the
     * sheet is not left open behind the new screen. The back icon only closes it.
     */
    public void dialogMyAccount() {
        if (bottom_dialog == null || !bottom_dialog.isShowing()) {
            View view = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.dialog_my_account, null);
            bottom_dialog = new BottomSheetDialog(mContext);
            if (bottom_dialog.getWindow() != null) {
                bottom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            bottom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            bottom_dialog.setContentView(view);
            bottom_dialog.setCancelable(true);

            //change password
            TextView tvChangePassword = bottom_dialog.findViewById(R.id.tvChangePassword);
            if (tvChangePassword != null) {
                tvChangePassword.setOnClickListener(v->{
                    bottom_dialog.dismiss();
                    Intent changePassword = new Intent(mContext, CommonActivity.class);
                    // CommonActivity is started with the intentAction extra set to
                    // changePasswordFragment. The delete option below uses the same key with
                    // deleteAccountFragment.
                    changePassword.putExtra("intentAction","changePasswordFragment");
                    mContext.startActivity(changePassword);
                });
            }

            //delete account
            TextView tvDeleteAccount = bottom_dialog.findViewById(R.id.tvDeleteAccount);
            if (tvDeleteAccount != null) {
                tvDeleteAccount.setOnClickListener(v->{
                    bottom_dialog.dismiss();
                    Intent deleteAccount = new Intent(mContext, CommonActivity.class);
                    deleteAccount.putExtra("intentAction","deleteAccountFragment");
                    mContext.startActivity(deleteAccount);
                });
            }

            //back btn
            ImageView ivBack = bottom_dialog.findViewById(R.id.ivBack);
            if (ivBack != null) {
                ivBack.setOnClickListener(v->bottom_dialog.dismiss());
            }

            bottom_dialog.show();
        }
    }

    /**
     * Shows the plan chooser built from the billing products in productDetails. isCompleted swaps
     * the free plan's description and price for completion texts. Choices go to
     * callbackSubscription as the matching ProductDetails plus a tag: redeem for the redeem
     * button, 2 for a yearly trial start and 1 for a monthly one.
     */
    public void dialogSubscriptions(List<ProductDetails> productDetails, boolean isCompleted, CallBackResponse callbackSubscription) {
        if (bottom_dialog == null || !bottom_dialog.isShowing()) {
            View view = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.bottom_dialog_subscription, null);
            bottom_dialog = new BottomSheetDialog(mContext);
            if (bottom_dialog.getWindow() != null) {
                bottom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            bottom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            bottom_dialog.setContentView(view);
            bottom_dialog.setCancelable(true);
            BottomSheetBehavior<FrameLayout> behavior = bottom_dialog.getBehavior();
            // Flips the sheet state. A sheet that is neither hidden nor collapsed is set to
            // collapsed; otherwise it is set to expanded.
            if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN && behavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            //linear layout
            LinearLayout rlMonthly = bottom_dialog.findViewById(R.id.rlMonthly);
            LinearLayout rlYearly = bottom_dialog.findViewById(R.id.rlYearly);

            //fill cost
            TextView tvYearly = bottom_dialog.findViewById(R.id.tvYearlyPrice);
            TextView tvMonthlyPrice = bottom_dialog.findViewById(R.id.tvMonthlyPrice);
            TextView tvFreePrice = bottom_dialog.findViewById(R.id.tvFreePrice);

            //description
            TextView tvMonthlyDescriptions = bottom_dialog.findViewById(R.id.tvMonthlyDescriptions);
            TextView tvFreeDescriptions = bottom_dialog.findViewById(R.id.tvFreelyDescriptions);
            TextView tvYearlyDescriptions = bottom_dialog.findViewById(R.id.tvYearlyDescriptions);

            //check products
            if (productDetails != null) {
                for (ProductDetails product : productDetails) {
                    String productId = product.getProductId();
                    // Product ids other than these three are skipped. If an id appears twice, the
                    // later product overwrites the texts set by the earlier one.
                    switch (productId) {
                        case "sku_monthly_inapp" -> {
                            // The price shown comes from a string resource, not from the offer.
                            // The offer details only have to be non-null for the text to be set.
                            if (product.getSubscriptionOfferDetails() != null && tvMonthlyPrice != null) {
                                tvMonthlyPrice.setText(mContext.getString(R.string.monthly_cost));
                            }
                            if (tvMonthlyDescriptions != null) {
                                // Trims the description and drops every line break, so a
                                // description of ab\ncd with a trailing space shows as abcd.
                                tvMonthlyDescriptions.setText(product.getDescription().trim().replace("\n", ""));
                            }
                            // Four benefit lines for the monthly plan. The free and yearly cases
                            // build their own four-line lists the same way and share only the
                            // middle two strings.
                            List<String> listDataFreely = new ArrayList<>();
                            listDataFreely.add(mContext.getString(R.string.great_flexibility));
                            listDataFreely.add(mContext.getString(R.string.unlimited_access_audio));
                            listDataFreely.add(mContext.getString(R.string.no_restrictions));
                            listDataFreely.add(mContext.getString(R.string.cancel_possible_every_month));
                            RecyclerView listBenefitsMonthly = bottom_dialog.findViewById(R.id.listBenefitsMonthly);
                            if (listBenefitsMonthly != null) {
                                setRecyclerView(listBenefitsMonthly,listDataFreely);
                            }
                        }
                        case "sku_free_inapp" -> {
                            //show completed text instead of the description when isCompleted is set
                            if (tvFreeDescriptions != null) {
                                // When isCompleted is true, the completion message replaces the
                                // product description and the completed label replaces the free
                                // price text.
                                tvFreeDescriptions.setText(isCompleted ? mContext.getString(R.string.we_hope_enjoyed) : product.getDescription().trim().replace("\n", ""));
                            }
                            if (tvFreePrice != null) {
                                tvFreePrice.setText(isCompleted ? mContext.getString(R.string.completed) : mContext.getString(R.string.free));
                            }

                            List<String> listDataFreely = new ArrayList<>();
                            listDataFreely.add(mContext.getString(R.string.great_to_try));
                            listDataFreely.add(mContext.getString(R.string.unlimited_access_audio));
                            listDataFreely.add(mContext.getString(R.string.no_restrictions));
                            listDataFreely.add(mContext.getString(R.string.cancel_within_thirty_days));
                            RecyclerView listBenefitsFreely = bottom_dialog.findViewById(R.id.listBenefitsFreely);
                            if (listBenefitsFreely != null) {
                                setRecyclerView(listBenefitsFreely,listDataFreely);
                            }
                        }
                        case "sku_yearly_inapp" -> {
                            if (product.getSubscriptionOfferDetails() != null && tvYearly != null) {
                                tvYearly.setText(mContext.getString(R.string.yearly_cost));
                            }

                            if (tvYearlyDescriptions != null) {
                                tvYearlyDescriptions.setText(product.getDescription().trim().replace("\n", ""));
                            }
                            List<String> listDataFreely = new ArrayList<>();
                            listDataFreely.add(mContext.getString(R.string.save_every_month));
                            listDataFreely.add(mContext.getString(R.string.unlimited_access_audio));
                            listDataFreely.add(mContext.getString(R.string.no_restrictions));
                            listDataFreely.add(mContext.getString(R.string.cancel_possible_every_tweleve_months));

                            RecyclerView listBenefitsYearly = bottom_dialog.findViewById(R.id.listBenefitsYearly);
                            if (listBenefitsYearly != null) {
                                setRecyclerView(listBenefitsYearly,listDataFreely);
                            }
                        }
                    }
                }
            }
            //redeem btn
            CustomTextViewExtraBold redeemCode = bottom_dialog.findViewById(R.id.redeemcode);
            if (redeemCode != null) {
                redeemCode.setOnClickListener(view1 -> {
                    if (productDetails != null) {
                        Object monthlyPackage = getPackage(productDetails, "sku_monthly_inapp");
                        callbackSubscription.response(true, monthlyPackage, "redeem");
                    }
                });
            }

            //expandable free benefits
            ImageView ivBenefitsFreely = bottom_dialog.findViewById(R.id.ivBenefitsFreely);
            if (ivBenefitsFreely != null) {
                ivBenefitsFreely.setOnClickListener(v -> {
                    ExpandableLayout mExpandLayout = bottom_dialog.findViewById(R.id.elFreelyBenefits);
                    if (mExpandLayout != null) {
                        // The animation is chosen from the state before the toggle. An expanded
                        // section plays rotateanticlockup and then collapses; a collapsed one
                        // plays rotateclockdown and then expands. The monthly and yearly sections
                        // below work the same way.
                        ivBenefitsFreely.startAnimation(AnimationUtils.loadAnimation(mContext.getApplicationContext(), mExpandLayout.isExpanded() ? R.anim.rotateanticlockup : R.anim.rotateclockdown));
                        mExpandLayout.setExpanded(!mExpandLayout.isExpanded());
                    }
                });
            }

            //expandable monthly benefits
            ImageView ivBenefitsMonthly = bottom_dialog.findViewById(R.id.ivBenefitsMonthly);
            if (ivBenefitsMonthly != null) {
                ivBenefitsMonthly.setOnClickListener(v -> {
                    ExpandableLayout mExpandLayout = bottom_dialog.findViewById(R.id.elMonthlyBenefits);
                    if (mExpandLayout != null) {
                        ivBenefitsMonthly.startAnimation(AnimationUtils.loadAnimation(mContext.getApplicationContext(), mExpandLayout.isExpanded() ? R.anim.rotateanticlockup : R.anim.rotateclockdown));
                        mExpandLayout.setExpanded(!mExpandLayout.isExpanded());
                    }
                });
            }
            //expandable yearly benefits
            ImageView ivBenefitsYearly = bottom_dialog.findViewById(R.id.ivBenefitsYearly);
            if (ivBenefitsYearly != null) {
                ivBenefitsYearly.setOnClickListener(v -> {
                    ExpandableLayout mExpandLayout = bottom_dialog.findViewById(R.id.elYearlyBenefits);
                    if (mExpandLayout != null) {
                        ivBenefitsYearly.startAnimation(AnimationUtils.loadAnimation(mContext.getApplicationContext(), mExpandLayout.isExpanded() ? R.anim.rotateanticlockup : R.anim.rotateclockdown));
                        mExpandLayout.setExpanded(!mExpandLayout.isExpanded());
                    }
                });
            }

            //dismiss btn
            ImageView ivBack = bottom_dialog.findViewById(R.id.ivBack);
            if (ivBack != null) {
                ivBack.setOnClickListener(v ->bottom_dialog.dismiss());
            }

            //start the trial with the selected plan
            CustomTextViewSemiBold rlFreely = bottom_dialog.findViewById(R.id.rlFreely);
            if (rlFreely != null) {
                // Logs a trial event, closes the sheet, then requests the plan held in type.
                // yearly sends the yearly product with tag 2; any other value sends the monthly
                // product with tag 1. With a null callback nothing happens, not even the dismiss.
                rlFreely.setOnClickListener(v -> {
                    if (callbackSubscription != null) {
                        // The event is sent before the plan branch, so it fires even when
                        // productDetails is null and no product is passed back.
                        firebaseEventCall(mContext, SubscriptionType.TRIAL.toString());
                        if (type.equals("yearly")) {
                            bottom_dialog.dismiss();
                            if (productDetails != null) {
                                Object responsePackage = getPackage(productDetails, "sku_yearly_inapp");
                                callbackSubscription.response(true, responsePackage, "2");
                            }
                        } else {
                            bottom_dialog.dismiss();
                            if (productDetails != null) {
                                Object responsePackage = getPackage(productDetails, "sku_monthly_inapp");
                                callbackSubscription.response(true, responsePackage, "1");
                            }
                        }
                    }
                });
            }

            if (rlMonthly != null) {
                rlMonthly.setOnClickListener(v->{
                    // Tapping a row sets type, outlines that row with the yellow stroke drawable
                    // and greys the other row. After a tap, the outlined row therefore matches the
                    // plan the trial button will request.
                    type = "monthly";
                    rlMonthly.setBackground(ContextCompat.getDrawable(mContext, R.drawable.stroke_yellow));
                    firebaseEventCall(mContext, SubscriptionType.MONTHLY.toString());
                    if (rlYearly != null) {
                        rlYearly.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_grey));
                    }
                });
            }

            if (rlYearly != null) {
                rlYearly.setOnClickListener(v->{
                    type = "yearly";
                    firebaseEventCall(mContext, SubscriptionType.YEARLY.toString());
                    rlYearly.setBackground(ContextCompat.getDrawable(mContext, R.drawable.stroke_yellow));
                    if (rlMonthly != null) {
                        rlMonthly.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_grey));
                    }
                });
            }

            // Showing a dialog on an activity that is finishing can fail with a window token
            // error, so the sheet is shown only while the activity is still active.
            if (!((AppCompatActivity) mContext).isFinishing()) {
                bottom_dialog.show();
            }
        }
    }

    /**
     * Gives the list a vertical, non-reversed LinearLayoutManager and a BenefitsListAdapter over
     * the given strings. All three plan lists go through here.
     */
    private void setRecyclerView(RecyclerView listBenefitsMonthly, List<String> listDataFreely) {

        listBenefitsMonthly.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL,false));
        BenefitsListAdapter adapter = new BenefitsListAdapter(listDataFreely, mContext);
        listBenefitsMonthly.setAdapter(adapter);
    }

    /**
     * Linear search that returns the first product whose id equals product, or null when none
     * matches. products must be non-null. For a list holding the free and yearly products, a
     * search for sku_yearly_inapp stops at the second element.
     */
    private Object getPackage(List<ProductDetails> products, String product) {
        Object monthlyPackage = null;
        for (ProductDetails productDetails : products) {
            if (product.equals(productDetails.getProductId())) {
                monthlyPackage = productDetails;
                break;
            }
        }
        return monthlyPackage;
    }

    /**
     * Shows a sheet whose notification view displays value, with a back icon that closes it.
     */
    public void dialogNotification(String value) {
        if (bottom_dialog == null || !bottom_dialog.isShowing()) {
            View view = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.notification_bottom, null);
            bottom_dialog = new BottomSheetDialog(mContext);
            if (bottom_dialog.getWindow() != null) {
                bottom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            bottom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            bottom_dialog.setContentView(view);
            bottom_dialog.setCancelable(true);
            // requireNonNull makes a layout without the notification view fail at once with
            // NullPointerException rather than skipping the text.
            Objects.requireNonNull((TextView) bottom_dialog.findViewById(R.id.notification)).setText(value);

            //back btn
            ImageView ivBack = bottom_dialog.findViewById(R.id.ivBack);
            if (ivBack != null) {
                ivBack.setOnClickListener(v->bottom_dialog.dismiss());
            }
            bottom_dialog.show();
        }
    }

    /**
     * Logs a subscription start, labelled by value, to both analytics services for the signed-in
     * user. The user is read from the credentials JSON in CustomSharedPreference and parsed into
     * ResponseLogin with Gson. When nothing is stored, no event is sent.
     */
    private void firebaseEventCall(Context context, String value) {
        //user values
        String userData = CustomSharedPreference.getInstance(context).getCredentialsDetail();
        if (userData != null) {
            Gson gson = new Gson();
            ResponseLogin data = gson.fromJson(userData, ResponseLogin.class);
            //firebase events
            Executors.newSingleThreadExecutor().submit(() -> AppTrackEvents.subscriptionStarted(context, data.getId().toString(), data.getEmail(), mFirebaseAnalytics.getFirebaseInstanceId(), "", value, String.valueOf(false), mFirebaseAnalytics));
            //branch events
            Executors.newSingleThreadExecutor().submit(() -> BranchTrackEvents.subscriptionStartedBranch(context, data.getId().toString(), data.getEmail(), mFirebaseAnalytics.getFirebaseInstanceId(), "", value, String.valueOf(false)));
        }
    }
}
