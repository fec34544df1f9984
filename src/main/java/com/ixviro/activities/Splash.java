/*
 * An entry screen that waits for the Branch deep-link session, then routes to the main screen or
 * the welcome screen and closes itself. On each start it first asks Branch for the last attributed
 * touch and reports its campaign fields to Firebase Analytics, storing the touch id, link id and
 * URL in preferences. It then starts a Branch session whose callback decides the route. Article
 * links are copied into the instance fields, packed into a DeeplinkModel and forwarded. Otherwise
 * the stored Branch ids are cleared and routing depends only on whether credentials are saved. No
 * layout is set, and every step runs inside Branch callbacks.
 */
package com.ixviro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import com.ixviro.analytics.FirebaseEvents;
import com.ixviro.model.DeeplinkModel;
import com.ixviro.utils.AppLogger;
import com.ixviro.utils.CustomSharedPreference;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    private static final String BRANCH_TAG = "Splash Page BranchSDK";
    /**
     * These article fields are filled by handleDeeplink and live on the instance, so a key missing
     * from a later link keeps whatever value an earlier callback stored.
     */
    private String title;
    private String description;
    private String dateTime;
    private String coverImageUrl;
    private String newsThumbUrl;
    private String provider;
    private String author;
    private String userType;
    private String audioUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both requests are issued on every onStart, not only on first launch. The order only
        // fixes which request goes out first, since each answers through its own callback.
        branchDataToFirebase();
        branchSessionBuilder();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the withData in branchSessionBuilder, see
        // the new link instead of the one that first opened the activity.
        this.setIntent(intent);
        AppLogger.putErrorLog(BRANCH_TAG, " onNewIntent()");
        // The re-initialised session's callback only logs; it does not route anywhere.
        Branch.sessionBuilder(this).withCallback((referringParams, error) -> {
            if (error != null) {
                AppLogger.putInfoLog(BRANCH_TAG, error.getMessage());
            } else if (referringParams != null) {
                AppLogger.putInfoLog(BRANCH_TAG, referringParams.toString());
            } else {
                AppLogger.putInfoLog(BRANCH_TAG, " Something went wrong");
            }
        }).reInit();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install lets the activity load classes from secondary dex files on platforms
        // without native multidex support.
        MultiDex.install(this);
    }

    private void branchSessionBuilder() {
        // On error the callback only logs, so in that case the splash neither navigates nor
        // finishes.
        Branch.sessionBuilder(this).withCallback((branchUniversalObject, linkProperties, error) -> {
            if (error != null) {
                AppLogger.putInfoLog(BRANCH_TAG, "branch init failed. Caused by " + error.getMessage());
            } else {
                if (branchUniversalObject != null) {
                    // Only objects whose custom metadata lacks the "$android_deeplink_path" key
                    // are treated as article links. Objects that have that key, and a null object,
                    // take the plain continueFurther route.
                    if (!containsDeeplink(branchUniversalObject)) {
                        AppLogger.putInfoLog(BRANCH_TAG, "title " + branchUniversalObject.getTitle());
                        AppLogger.putInfoLog(BRANCH_TAG, "CanonicalIdentifier " + branchUniversalObject.getCanonicalIdentifier());
                        AppLogger.putInfoLog(BRANCH_TAG, "metadata " + branchUniversalObject.getContentMetadata().convertToJson());
                        handleDeeplink(branchUniversalObject);
                    } else {
                        continueFurther();
                    }
                } else {
                    continueFurther();
                }
                if (linkProperties != null) {
                    AppLogger.putInfoLog(BRANCH_TAG, "Channel " + linkProperties.getChannel());
                    AppLogger.putInfoLog(BRANCH_TAG, "control params " + linkProperties.getControlParams());
                }
            }
        }).withData(getIntent().getData()).init();
    }

    private boolean containsDeeplink(BranchUniversalObject branchUniversalObject) {
        return branchUniversalObject.getContentMetadata().getCustomMetadata().containsKey("$android_deeplink_path");
    }

    private void handleDeeplink(BranchUniversalObject branchUniversalObject) {
        // Each known key is copied to its field only when present. Note that "article_url" is
        // stored in audioUrl.
        HashMap<String, String> params = branchUniversalObject.getContentMetadata().getCustomMetadata();
        if (params.containsKey("article_description")) {
            AppLogger.putInfoLog(BRANCH_TAG, "Article Description: " + params.get("article_description"));
            description = params.get("article_description");
        }
        if (params.containsKey("article_title")) {
            AppLogger.putInfoLog(BRANCH_TAG, "Article Title: " + params.get("article_title"));
            title = params.get("article_title");
        }
        if (params.containsKey("cover_image")) {
            AppLogger.putInfoLog(BRANCH_TAG, "Cover Image: " + params.get("cover_image"));
            coverImageUrl = params.get("cover_image");
        }

        if (params.containsKey("article_url")) {
            AppLogger.putInfoLog(BRANCH_TAG, "Article Url: " + params.get("article_url"));
            audioUrl = params.get("article_url");
        }
        if (params.containsKey("thumb_image")) {
            AppLogger.putInfoLog(BRANCH_TAG, "Thumb Image" + params.get("thumb_image"));
            newsThumbUrl = params.get("thumb_image");
        }
        if (params.containsKey("article_date")) {
            AppLogger.putInfoLog(BRANCH_TAG, "Article Date: " + params.get("article_date"));
            dateTime = params.get("article_date");
        }
        if (params.containsKey("article_provider")) {
            AppLogger.putInfoLog(BRANCH_TAG, "Article Provider: " + params.get("article_provider"));
            provider = params.get("article_provider");
        }
        if (params.containsKey("article_author")) {
            AppLogger.putInfoLog(BRANCH_TAG, "Article Author: " + params.get("article_author"));
            author = params.get("article_author");
        }
        if (params.containsKey("user_type")) {
            AppLogger.putInfoLog(BRANCH_TAG, "User Type: " + params.get("user_type"));
            userType = params.get("user_type");
        }

        // Null fields become empty strings so the model never holds null. For example, a first
        // link with only article_title "News" gives a model whose title is "News" and whose other
        // values are all "".
        DeeplinkModel deeplinkModel = new DeeplinkModel(title != null ? title : "", author != null ? author : "",
                userType != null ? userType : "", dateTime != null ? dateTime : "",
                provider != null ? provider : "", description != null ? description : "",
                newsThumbUrl != null ? newsThumbUrl : "", coverImageUrl != null ? coverImageUrl : "",
                audioUrl != null ? audioUrl : "");
        continueFurtherWithDeepLink(deeplinkModel);

    }

    /**
     * This is the plain launch path. It resets the stored Branch ids, then opens MainActivity when
     * credentials are saved, or otherwise the welcome screen marked "articly". It finishes so that
     * Back does not return to the splash.
     */
    private void continueFurther() {
        clearDeepLinkParams();
        if (CustomSharedPreference.getInstance(this).getCredentialsDetail() != null) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        } else {
            goToWelcomeActivity("");
        }
        finish();
    }

    private void goToWelcomeActivity(String checkEmpty) {

        Intent intentMain = new Intent(this, WelcomeActivity.class);

        // a non-empty user type from a deep link marks a "telekom" user
        if (!checkEmpty.isEmpty()) {
            CustomSharedPreference.getInstance(this).setUserType("telekom");
        } else {
            CustomSharedPreference.getInstance(this).setUserType("articly");
        }
        startActivity(intentMain);
    }

    /**
     * This is the article-link path. Unlike continueFurther, it does not clear the stored Branch
     * ids.
     */
    private void continueFurtherWithDeepLink(DeeplinkModel deeplinkModel) {
        Intent intent;

        // A "telekom" link wipes preferences first and only then sets the user type inside
        // goToWelcomeActivity, so the new type survives the wipe. For example, user type "telekom"
        // gives clearPref, then setUserType("telekom"), then WelcomeActivity.
        if (!deeplinkModel.getUserType().isEmpty() && deeplinkModel.getUserType().equals("telekom")) {
            CustomSharedPreference.getInstance(this).clearPref();
            goToWelcomeActivity(deeplinkModel.getUserType());
        } else if (CustomSharedPreference.getInstance(this).getCredentialsDetail() != null) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("contains_deeplink", true);
            intent.putExtra("deeplink_data", deeplinkModel);
            startActivity(intent);
        } else {
            goToWelcomeActivity("");
        }
        // finish runs after all three branches, so the splash is removed from the back stack
        // whichever route was taken.
        finish();
    }

    /**
     * Sends the Branch campaign data for the last attributed touch to Firebase as one event. A
     * Branch error or null touch data sends nothing.
     */
    private void branchDataToFirebase() {
        Branch branch = Branch.getInstance();
        branch.getLastAttributedTouchData((touchData, branchError) -> {
            if (branchError == null) {
                if (touchData != null) {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                    Bundle params = new Bundle();
                    try {
                        // A missing "last_attributed_touch_data" or "data" object throws a
                        // JSONException, which is caught below, so no event is logged.
                        JSONObject last_attributed_touch_data = touchData.getJSONObject("last_attributed_touch_data");
                        JSONObject dataJson = last_attributed_touch_data.getJSONObject("data");
                        AppLogger.putDebugLog(BRANCH_TAG, dataJson.toString());

                        String utm_medium = "";
                        String channel = "";
                        String campaign = "";
                        String touch_id = "";
                        String link_id = "";
                        String url = "";

                        // Each value defaults to "" and is overwritten only when its key holds
                        // non-empty text, so the bundle always carries all six keys. Branch's
                        // "~feature" becomes utm_medium and "~channel" becomes utm_source.
                        if (dataJson.has("~feature") && !dataJson.getString("~feature").isEmpty())
                            utm_medium = dataJson.getString("~feature");
                        if (dataJson.has("~channel") && !dataJson.getString("~channel").isEmpty())
                            channel = dataJson.getString("~channel");
                        if (dataJson.has("~campaign") && !dataJson.getString("~campaign").isEmpty())
                            campaign = dataJson.getString("~campaign");
                        // Only the touch id, link id and URL are saved to preferences, and only
                        // when non-empty, so an absent value leaves an earlier stored one in
                        // place.
                        if (dataJson.has("+touch_id") && !dataJson.getString("+touch_id").isEmpty()) {
                            touch_id = dataJson.getString("+touch_id");
                            CustomSharedPreference.getInstance(getApplicationContext()).setBranchTouchId(touch_id);
                        }
                        if (dataJson.has("link_id") && !dataJson.getString("link_id").isEmpty()) {
                            link_id = dataJson.getString("link_id");
                            CustomSharedPreference.getInstance(getApplicationContext()).setBranchLinkId(link_id);
                        }
                        if (dataJson.has("+url") && !dataJson.getString("+url").isEmpty()) {
                            url = dataJson.getString("+url");
                            CustomSharedPreference.getInstance(getApplicationContext()).setBranchUrl(url);
                        }

                        AppLogger.putDebugLog("firebase_to_branch",utm_medium);
                        AppLogger.putDebugLog("firebase_to_branch",channel);
                        AppLogger.putDebugLog("firebase_to_branch",campaign);
                        AppLogger.putDebugLog("firebase_to_branch",touch_id);
                        AppLogger.putDebugLog("firebase_to_branch",link_id);
                        AppLogger.putDebugLog("firebase_to_branch",url);

                        params.putString("utm_medium", utm_medium);
                        params.putString("utm_source", channel);
                        params.putString("utm_campaign", campaign);
                        params.putString("branch_touch_id", touch_id);
                        params.putString("branch_link_id", link_id);
                        params.putString("branch_url", url);

                        firebaseAnalytics.logEvent(FirebaseEvents.INSTANCE.getBRANCH_SDK_EVENT(), params);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppLogger.putDebugLog(BRANCH_TAG, "exception " + e.getMessage());
                    }
                }
            }
        }, 30);
    }

    /**
     * Writes empty strings rather than removing the keys.
     */
    private void clearDeepLinkParams() {
        CustomSharedPreference.getInstance(getApplicationContext()).setBranchTouchId("");
        CustomSharedPreference.getInstance(getApplicationContext()).setBranchLinkId("");
        CustomSharedPreference.getInstance(getApplicationContext()).setBranchUrl("");
    }
}
