package com.ixviro.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixviro.R;
import com.ixviro.analytics.AppTrackEvents;
import com.ixviro.analytics.BranchTrackEvents;
import com.ixviro.analytics.ConsentForm;
import com.ixviro.analytics.SubscriptionType;
import com.ixviro.fragments.ArticlleDownloadsFragment;
import com.ixviro.fragments.CategoryMediumContainerFragment;
import com.ixviro.fragments.DiscoverFragment;
import com.ixviro.fragments.HomeFragment;
import com.ixviro.modalClasses.DownloadFileModel;
import com.ixviro.modalClasses.DownloadModel;
import com.ixviro.model.DeeplinkModel;
import com.ixviro.responseAPI.ResponseLogin;
import com.ixviro.responseAPI.ResponseNews;
import com.ixviro.utils.AppLogger;
import com.ixviro.utils.BookMarkPlayer;
import com.ixviro.utils.CommonDataBase;
import com.ixviro.utils.CommonDialogs;
import com.ixviro.utils.CommonFunctions;
import com.ixviro.utils.Commons;
import com.ixviro.utils.CustomNewsPlayer;
import com.ixviro.utils.CustomSharedPreference;
import com.ixviro.utils.DeeplinkPlayer;
import com.ixviro.utils.DiscoveryPlayer;
import com.ixviro.utils.DownloadMarkPlayer;
import com.ixviro.utils.GlobalClass;
import com.ixviro.utils.MPlayer;
import com.ixviro.utils.NewListPlayer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The main screen of a logged-in user: the tabs home feed, Discover, Explore and library, whose
 * fragments live in flMain, the account actions as the last tab, and the players, each with its
 * own mini-player bar above the tab bar.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener {

    /**
     * Four tab fragments but five tab views: the fifth index of TAB_IDS is the account pane, which
     * has no fragment.
     */
    private static final String[] TAB_TAGS = {"homeTab", "discoverTab", "exploreTab", "libraryTab"};
    private static final int[] TAB_IDS = {R.id.tvTabHome, R.id.tvTabDiscover, R.id.tvTabExplore, R.id.tvTabLibrary, R.id.tvTabAccount};
    private final Fragment[] tabFragments = new Fragment[TAB_TAGS.length];
    /**
     * Ranges from 0 to TAB_TAGS.length; the last value is the account pane. It is saved in
     * onSaveInstanceState and restored in onCreate.
     */
    private int currentTab;
    private View svAccount;
    private MPlayer mPlayer;
    private NewListPlayer newListPlayer;
    private CustomNewsPlayer customNewsPlayer;
    private BookMarkPlayer bookMarkPlayer;
    private DownloadMarkPlayer downloadMarkPlayer;
    private DiscoveryPlayer discoveryPlayer;
    private DeeplinkPlayer deeplinkPlayer;
    /** The subscription products offered in the subscription sheet. */
    private static final String[] SKUS = {"sku_monthly_inapp", "sku_yearly_inapp", "sku_free_inapp"};
    private BillingClient billingClient;
    /** Whether the last purchase query listed an active subscription; loadAllSKU answers from it. */
    private boolean subscribed;
    private List<ProductDetails> productDetails = new ArrayList<>();
    private CommonDialogs subscriptionDialogs;
    /** The download waiting for the storage permission (request code 21). */
    private DownloadFileModel pendingDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new CommonFunctions(this).setTheme(this);
        setContentView(R.layout.activity_main);
        svAccount = findViewById(R.id.svAccount);

        // Each miniPlayer call appends one bar, so the players' bars sit in llMiniPlayer in this
        // order. handleIntent and only index the bars in the same order, so all three lists must
        // change together.
        LinearLayout llMiniPlayer = findViewById(R.id.llMiniPlayer);
        mPlayer = new MPlayer(this, miniPlayer(llMiniPlayer));
        newListPlayer = new NewListPlayer(this, miniPlayer(llMiniPlayer));
        customNewsPlayer = new CustomNewsPlayer(this, miniPlayer(llMiniPlayer));
        bookMarkPlayer = new BookMarkPlayer(this, miniPlayer(llMiniPlayer));
        downloadMarkPlayer = new DownloadMarkPlayer(this, miniPlayer(llMiniPlayer));
        discoveryPlayer = new DiscoveryPlayer(this, miniPlayer(llMiniPlayer));
        deeplinkPlayer = new DeeplinkPlayer(this, miniPlayer(llMiniPlayer));
        // A player keeps a media player only from its first item on: the service's broadcasts
        // reach every player, and an unused one would start its empty media player.
        mPlayer.stopPlayer();
        newListPlayer.stopPlayer();
        customNewsPlayer.stopPlayer();
        bookMarkPlayer.stopPlayer();
        downloadMarkPlayer.stopPlayer();
        discoveryPlayer.stopPlayer();
        deeplinkPlayer.stopPlayer();
        subscriptionDialogs = new CommonDialogs(this);
        // The billing results arrive later. Until then subscribed is false and productDetails is
        // empty, so an early loadAllSKU shows the sheet without products.
        startBilling();

        // The tab fragments stay added and are shown or hidden; after a recreation (night mode)
        // they come back by tag.
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            tabFragments[i] = fm.findFragmentByTag(TAB_TAGS[i]);
        }
        // All four fragments are added in one transaction, so either all come back by tag or none
        // do; checking the first is enough.
        if (tabFragments[0] == null) {
            Fragment[] created = {new HomeFragment(), new DiscoverFragment(), new CategoryMediumContainerFragment(), new ArticlleDownloadsFragment()};
            FragmentTransaction transaction = fm.beginTransaction();
            for (int i = 0; i < TAB_TAGS.length; i++) {
                tabFragments[i] = created[i];
                transaction.add(R.id.flMain, created[i], TAB_TAGS[i]);
            }
            // commitNow attaches the fragments at once, before selectTab's show/hide transaction
            // and before any click reaches tabFragments[1].
            transaction.commitNow();
        }
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        for (int id : new int[]{R.id.tvMyAccount, R.id.tvContactUs, R.id.tvPrivacyPolicy, R.id.tvTerms, R.id.tvLogout}) {
            findViewById(id).setOnClickListener(this);
        }
        SwitchCompat swNightMode = findViewById(R.id.swNightMode);
        // The switch is checked before its listener is set, so restoring it does not apply the
        // mode again and recreate the activity.
        swNightMode.setChecked(CustomSharedPreference.getInstance(this).isNightModeEnabled());
        // Applying the mode recreates the activity in the new theme.
        swNightMode.setOnCheckedChangeListener((button, checked) -> {
            CustomSharedPreference.getInstance(this).setIsNightModeEnabled(checked);
            CommonFunctions.isNightModeEnabled(this);
        });
        // getInt returns 0, the home tab, when "tab" is missing.
        selectTab(savedInstanceState != null ? savedInstanceState.getInt("tab") : 0);

        // Only on a first start: a recreation neither repeats the session events nor handles the
        // launching intent again.
        if (savedInstanceState == null) {
            sessionStart();
            handleIntent(getIntent());
        }
    }

    /**
     * The notifications open this screen again with FLAG_ACTIVITY_SINGLE_TOP.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * What the screen was opened for: an article link from Splash plays in the deep-link player;
     * a tapped push message clears the pending count and history and shows its post (a summary
     * carries none); the media notification brings up the sheet of the player whose mini-player
     * bar shows.
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("contains_deeplink", false)) {
            // only stops any other player whose bar shows before the deep-link player takes over.
            only(deeplinkPlayer).showPlayerScreen((DeeplinkModel) intent.getSerializableExtra("deeplink_data"));
        } else if ("notificationsSelected".equals(intent.getStringExtra("intent"))) {
            if (intent.hasExtra("intentShowMPScreen")) {
                // The bars in llMiniPlayer are in the order the players were built in onCreate.
                Runnable[] sheets = {mPlayer::showPlayerScreen, newListPlayer::showPlayerScreen, customNewsPlayer::showPlayerScreen,
                        bookMarkPlayer::showPlayerScreen, downloadMarkPlayer::showPlayerScreen, discoveryPlayer::showPlayerScreen,
                        () -> deeplinkPlayer.showPlayerScreen(null)};
                LinearLayout bars = findViewById(R.id.llMiniPlayer);
                // The first visible bar wins. With no bar visible, no sheet opens.
                for (int i = 0; i < sheets.length; i++) {
                    if (bars.getChildAt(i).getVisibility() == View.VISIBLE) {
                        sheets[i].run();
                        break;
                    }
                }
                // This return also leaves the pending count and history as they were.
                return;
            }
            CustomSharedPreference.getInstance(this).clearNotificationPendingCount();
            CustomSharedPreference.getInstance(this).clearNotificationPendingHistory();
            String post = intent.getStringExtra("intentBundle");
            if (post != null) {
                try {
                    ResponseNews news = new Gson().fromJson(post, ResponseNews.class);
                    post = news.getTitle() + "\n\n" + news.getDescription();
                } catch (JsonParseException e) {
                    AppLogger.putDebugLog("MainActivity", "post not readable: " + e.getMessage());
                }
                new CommonDialogs(this).dialogNotification(post);
            }
        }
    }

    /**
     * A mini-player bar of its own for one player, so that its taps reach that player.
     */
    private View miniPlayer(LinearLayout parent) {
        // The view is inflated without attaching and then added, so it takes the parent's layout
        // params and lands last in the parent.
        View view = getLayoutInflater().inflate(R.layout.mini_player, parent, false);
        parent.addView(view);
        return view;
    }

    /**
     * Consent form, then the session-start events of the logged-in user.
     */
    private void sessionStart() {
        ConsentForm.INSTANCE.showConsentForm(this);
        ResponseLogin user = GlobalClass.getInstance().getLoginCredentials();
        if (user != null) {
            ConsentForm.INSTANCE.checkUserConsent(this, user);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Each event runs on its own single-thread executor, off the main thread.
            Executors.newSingleThreadExecutor().submit(() -> AppTrackEvents.sessionStartEvent(this, user.getId().toString(),
                    user.getEmail(), firebaseAnalytics.getFirebaseInstanceId(), firebaseAnalytics));
            Executors.newSingleThreadExecutor().submit(() -> BranchTrackEvents.sessionStartEventBranch(this, user.getId().toString(),
                    user.getEmail(), firebaseAnalytics.getFirebaseInstanceId()));
        }
    }

    /**
     * Shows the tab; the last index is the account actions. Screens opened over flMain are closed
     * first, and the shown tab becomes the primary navigation fragment, so back pops its own stack
     * (the item lists of Explore) first.
     */
    private void selectTab(int index) {
        currentTab = index;
        // The pop is queued before the show/hide transaction below, so screens over flMain close
        // first.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.length; i++) {
            if (i == index) {
                transaction.show(tabFragments[i]);
            } else {
                transaction.hide(tabFragments[i]);
            }
        }
        // For the account pane (index 4), every fragment was hidden above and no primary
        // navigation fragment is set.
        transaction.setPrimaryNavigationFragment(index < tabFragments.length ? tabFragments[index] : null).commit();
        svAccount.setVisibility(index == tabFragments.length ? View.VISIBLE : View.GONE);
        // Tab views are marked by the same index, including the account view at the last position.
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                selectTab(i);
                return;
            }
        }
        switch (v.getId()) {
            case R.id.tvMyAccount:
                new CommonDialogs(this).dialogMyAccount();
                break;
            case R.id.tvContactUs:
                startActivity(new Intent(this, CommonActivity.class).putExtra("intentAction", "contactUsFragment"));
                break;
            case R.id.tvPrivacyPolicy:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("intentAction", "privacyPolicy"));
                break;
            case R.id.tvTerms:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("intentAction", "termsConditions"));
                break;
            case R.id.tvLogout:
                // Discover sends user/logout with the current login; its reply calls loggedOut.
                ((DiscoverFragment) tabFragments[1]).response(true, null, "actionLogout");
                break;
        }
    }

    /**
     * The end of the logout: the saved login is cleared and the welcome screen opens.
     */
    public void loggedOut() {
        CustomSharedPreference.getInstance(this).clearPref();
        GlobalClass.getInstance().setLoginCredentials(null);
        startActivity(new Intent(this, WelcomeActivity.class));
        // finishAffinity closes this activity and the ones below it in the task, so back from the
        // welcome screen cannot return to a logged-out main screen.
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        // With nothing left to close, back leads to the home feed before it leaves the app.
        if (currentTab != 0 && getSupportFragmentManager().getBackStackEntryCount() == 0
                && tabFragments[2].getChildFragmentManager().getBackStackEntryCount() == 0) {
            selectTab(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", currentTab);
    }

    /**
     * Stores an article's audio for offline listening: CommonDataBase queues the system download
     * to Downloads/articily/<audio>, and the item goes into Realm for the downloads list. Without
     * the storage permission the request (code 21) comes first, and its grant starts this again.
     */
    public void downloadAudio(DownloadFileModel model) {
        // The model is kept before the check, so the permission result can start the download
        // again.
        pendingDownload = model;
        CommonFunctions commonFunctions = new CommonFunctions(this);
        new CommonDataBase(this).checkPermissionRequest(this, this, model, commonFunctions);
        // Up to API 32 CommonDataBase asks for READ_EXTERNAL_STORAGE and downloads only once
        // it is granted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Cleared so that a later grant does not record the same download twice.
        pendingDownload = null;
        DownloadModel download = new DownloadModel();
        download.setId(model.getId());
        download.setTitle(model.getTitle());
        download.setAuthor(model.getAuthor());
        download.setDescription(model.getDescription());
        download.setCreated_at(model.getCreated_at());
        download.setUpdatedAt(model.getUpdatedAt());
        download.setModified_date(model.getModified_date());
        download.setExternalLink(model.getExternalLink());
        download.setBookmark(model.isBookmark());
        download.setNewsThumb(model.getNewsThumb());
        download.setNews_seen(model.getNews_seen());
        download.setWhiteThumbnail(model.getWhiteThumnail());
        download.setProviderName(model.getProviderName());
        download.setFormattedTime(model.getFormatedTime());
        // The stored path mirrors the download target. For example, audio "a.mp3" gives <public
        // Downloads>/articily/a.mp3.
        download.setUrlLink(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "articily/" + model.getAudio()).getPath());
        Realm.getDefaultInstance().executeTransaction(realm -> realm.insertOrUpdate(download));
        commonFunctions.HideProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The download is retried only for request code 21, a granted first result, and a download
        // still waiting.
        if (requestCode == 21 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingDownload != null) {
            downloadAudio(pendingDownload);
        }
    }

    /**
     * Connects the billing client, then reads the user's subscriptions and the offered products.
     */
    private void startBilling() {
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // On a failed setup nothing is retried, and onBillingServiceDisconnected does
                // nothing. subscribed stays false and productDetails stays empty.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                // false: subscriptions found at startup send no subscription events.
                queryPurchases(false);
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
            }
        });
    }

    /**
     * Reads the active subscriptions. A subscription that appears after a purchase flow is
     * reported to Firebase and Branch.
     */
    private void queryPurchases(boolean afterPurchase) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build(), (result, purchases) -> {
            boolean active = false;
            for (Purchase purchase : purchases) {
                // Only PURCHASED counts; pending purchases neither grant access nor send events.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Events are sent only after a purchase flow and only while the user was not
                    // yet subscribed, so an existing subscription is not reported again.
                    if (afterPurchase && !subscribed) {
                        // Yearly is checked before monthly. Any other product, such as
                        // sku_free_inapp, reports TRIAL.
                        subscriptionEventCall(purchase.getProducts().contains("sku_yearly_inapp") ? SubscriptionType.YEARLY
                                : purchase.getProducts().contains("sku_monthly_inapp") ? SubscriptionType.MONTHLY : SubscriptionType.TRIAL);
                    }
                    active = true;
                }
            }
            // Reset on every query, so an expired subscription turns subscribed back to false.
            subscribed = active;
        });
    }

    /**
     * Whether the user may play now: true with an active subscription. Otherwise the subscription
     * sheet is shown, and its choice starts the purchase flow of that plan.
     */
    public boolean loadAllSKU() {
        // This answers from the last query, not from a live check with the billing service.
        if (subscribed) {
            return true;
        }
        subscriptionDialogs.dialogSubscriptions(productDetails, false, (isSuccess, data, tag) -> {
            if (data instanceof ProductDetails) {
                ProductDetails product = (ProductDetails) data;
                BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product);
                // The first offer's token is used. A product without offers launches with no
                // token.
                if (product.getSubscriptionOfferDetails() != null && !product.getSubscriptionOfferDetails().isEmpty()) {
                    params.setOfferToken(product.getSubscriptionOfferDetails().get(0).getOfferToken());
                }
                billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(params.build())).build());
            }
        });
        // Also false when the purchase flow starts. A successful purchase sets subscribed through
        // onPurchasesUpdated, so only a later call returns true.
        return false;
    }

    /**
     * The end of a purchase flow, paid or not: the subscriptions are read again.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Called for cancelled and failed flows too; the query only re-reads the state, and events
        // depend on the subscribed flag.
        queryPurchases(true);
    }

    private void subscriptionEventCall(SubscriptionType type) {
        String userData = CustomSharedPreference.getInstance(this).getCredentialsDetail();
        // Without stored credentials no event is sent.
        if (userData == null) {
            return;
        }
        ResponseLogin data = new Gson().fromJson(userData, ResponseLogin.class);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        String plan = type.toString();
        // The amount is looked up by the plan name, e.g. "YEARLY" from SubscriptionType.YEARLY.
        String amount = Commons.getCurrentPlan(plan);
        String currency = Commons.getCurrencyAccordingToCountry(this);
        Executors.newSingleThreadExecutor().submit(() -> AppTrackEvents.subscriptionSuccessful(this, data.getId().toString(),
                data.getEmail(), amount, currency, firebaseAnalytics.getFirebaseInstanceId(), "", plan, String.valueOf(false), firebaseAnalytics));
        Executors.newSingleThreadExecutor().submit(() -> BranchTrackEvents.subscriptionSuccessfulBranch(this, data.getId().toString(),
                data.getEmail(), amount, currency, firebaseAnalytics.getFirebaseInstanceId(), "", plan, String.valueOf(false)));
    }

    /**
     * The player asked for, after any other player whose mini-player bar shows is stopped: the
     * service's broadcasts reach every player, so only one may keep a media player.
     */
    private <T> T only(T player) {
        // Both arrays must follow the bar order in llMiniPlayer, which is the construction order
        // in onCreate.
        Object[] players = {mPlayer, newListPlayer, customNewsPlayer, bookMarkPlayer, downloadMarkPlayer, discoveryPlayer, deeplinkPlayer};
        Runnable[] stops = {mPlayer::stopPlayer, newListPlayer::stopPlayer, customNewsPlayer::stopPlayer, bookMarkPlayer::stopPlayer,
                downloadMarkPlayer::stopPlayer, discoveryPlayer::stopPlayer, deeplinkPlayer::stopPlayer};
        LinearLayout bars = findViewById(R.id.llMiniPlayer);
        for (int i = 0; i < players.length; i++) {
            // Identity comparison. Players whose bar is hidden are left alone, and the asked-for
            // player is never stopped.
            if (players[i] != player && bars.getChildAt(i).getVisibility() == View.VISIBLE) {
                stops[i].run();
            }
        }
        return player;
    }

    /**
     * Each getter stops the other visible players before returning its own. The deep-link player
     * is reached only through handleIntent.
     */
    public MPlayer getPlayer() {
        return only(mPlayer);
    }

    public NewListPlayer getNewPlayer() {
        return only(newListPlayer);
    }

    public CustomNewsPlayer getCustomNewsPlayer() {
        return only(customNewsPlayer);
    }

    public DiscoveryPlayer getDiscoveryPlayer() {
        return only(discoveryPlayer);
    }

    public DownloadMarkPlayer getDownloadMarkPlayer() {
        return only(downloadMarkPlayer);
    }

    public BookMarkPlayer getBookMarkPlayer() {
        return only(bookMarkPlayer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so every player's receiver must be registered by now.
        unregisterReceiver(mPlayer.mReceiver);
        unregisterReceiver(newListPlayer.mReceiver);
        unregisterReceiver(customNewsPlayer.mReceiver);
        unregisterReceiver(bookMarkPlayer.mReceiver);
        unregisterReceiver(downloadMarkPlayer.mReceiver);
        unregisterReceiver(discoveryPlayer.mReceiver);
        unregisterReceiver(deeplinkPlayer.mReceiver);
    }
}
