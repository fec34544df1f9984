/*
 * Builds Firebase Analytics events for five user milestones: session start, listening start,
 * account creation, subscription intent and successful subscription. Each method takes the current
 * date from Commons and blanks the email unless the stored userConsent flag is set. It then packs
 * the caller's values, plus three Branch attribution values read from CustomSharedPreference, into
 * a Bundle and passes it to the given FirebaseAnalytics instance. The methods keep no state of
 * their own, so they can be called in any order; what they send depends only on their arguments
 * and on the preferences at call time.
 */
package com.ixviro.analytics

import android.content.Context
import android.os.Bundle

import com.ixviro.utils.Commons
import com.ixviro.utils.CustomSharedPreference
import com.google.firebase.analytics.FirebaseAnalytics

object AppTrackEvents {

    @JvmStatic
    fun sessionStartEvent(ctx: Context, userId: String, userEmail: String, appInstanceId: String, firebaseAnalytics: FirebaseAnalytics) {
        // The date is taken when the event is built, so it reflects when the event was logged.
        val currentDate = Commons.getCurrentDate()
        // This local shadows the parameter, so every later use in the Bundle gets the masked
        // value. With userConsent false, an empty string is sent under user_email; with it true,
        // the caller's email passes through unchanged. Every method in this object uses the same
        // pattern.
        val userEmail:String = if(!CustomSharedPreference.getInstance(ctx).userConsent){""} else {userEmail}

        val params = Bundle().apply {
          putString("user_id", userId)
          putString("user_email", userEmail)
          putString("current_date", currentDate)
          putString("app_instance_id", appInstanceId)
          // The three attribution values are read again from the preferences on every call, so
          // each event carries whatever the preferences return at that moment.
          putString("branch_link_id", CustomSharedPreference.getInstance(ctx).branchLinkId)
          putString("branch_touch_id", CustomSharedPreference.getInstance(ctx).branchTouchId)
          putString("branch_url", CustomSharedPreference.getInstance(ctx).branchUrl)
        }
        firebaseAnalytics.logEvent(FirebaseEvents.SESSION_START, params)
    }

    @JvmStatic
    fun listenStartEvent(ctx: Context, userId: String, userEmail: String, contentId: String, contentTitle: String, appInstanceId: String, firebaseAnalytics: FirebaseAnalytics) {
        val currentDate = Commons.getCurrentDate()
        val userEmail:String = if(!CustomSharedPreference.getInstance(ctx).userConsent){""} else {userEmail}

        val params = Bundle().apply {
          putString("user_id", userId)
          putString("user_email", userEmail)
          // The standard ITEM_ID and ITEM_NAME keys hold the content id and title, so the
          // SELECT_CONTENT event below uses Firebase's own parameter names.
          putString(FirebaseAnalytics.Param.ITEM_ID, contentId)
          putString("current_date", currentDate)
          putString(FirebaseAnalytics.Param.ITEM_NAME, contentTitle)
          putString("app_instance_id", appInstanceId)
          putString("branch_link_id", CustomSharedPreference.getInstance(ctx).branchLinkId)
          putString("branch_touch_id", CustomSharedPreference.getInstance(ctx).branchTouchId)
          putString("branch_url", CustomSharedPreference.getInstance(ctx).branchUrl)
        }

        // One Bundle feeds two events: the standard SELECT_CONTENT and the app's LISTEN_STARTED.
        // Each listen start is therefore counted under both names with identical parameters.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
        firebaseAnalytics.logEvent(FirebaseEvents.LISTEN_STARTED, params)
    }

    @JvmStatic
    fun accountCreatedEvent(ctx: Context, userId: String, userEmail: String, appInstanceId: String, firebaseAnalytics: FirebaseAnalytics) {
        val currentDate = Commons.getCurrentDate()
        val userEmail:String = if(!CustomSharedPreference.getInstance(ctx).userConsent){""} else {userEmail}

        val params = Bundle().apply {
          putString("user_id", userId)
          putString("user_email", userEmail)
          putString("current_date", currentDate)
          putString("app_instance_id", appInstanceId)
          putString("branch_link_id", CustomSharedPreference.getInstance(ctx).branchLinkId)
          putString("branch_touch_id", CustomSharedPreference.getInstance(ctx).branchTouchId)
          putString("branch_url", CustomSharedPreference.getInstance(ctx).branchUrl)
        }
        firebaseAnalytics.logEvent(FirebaseEvents.ACCOUNT_CREATED, params)
    }

    /**
     * Logged under SUBSCRIPTION_INTENT. promotionApplied arrives as a String and is passed through
     * as text, like every value in this object.
     */
    @JvmStatic
    fun subscriptionStarted(ctx: Context, userId: String, userEmail: String, appInstanceId: String, promotionCode: String, subscriptionType: String, promotionApplied: String, firebaseAnalytics: FirebaseAnalytics) {
        val currentDate = Commons.getCurrentDate()
        val userEmail:String = if(!CustomSharedPreference.getInstance(ctx).userConsent){""} else {userEmail}

        val params = Bundle().apply {
          putString("user_id", userId)
          putString("user_email", userEmail)
          putString("current_date", currentDate)
          putString("promotion_code", promotionCode)
          putString("app_instance_id", appInstanceId)
          putString("subscription_type", subscriptionType)
          putString("promotion_applied", promotionApplied)
          putString("branch_link_id", CustomSharedPreference.getInstance(ctx).branchLinkId)
          putString("branch_touch_id", CustomSharedPreference.getInstance(ctx).branchTouchId)
          putString("branch_url", CustomSharedPreference.getInstance(ctx).branchUrl)
        }
        firebaseAnalytics.logEvent(FirebaseEvents.SUBSCRIPTION_INTENT, params)
    }

    @JvmStatic
    fun subscriptionSuccessful(ctx: Context, userId: String, userEmail: String, amountPaid: String, currency: String, appInstanceId: String, promotionCode: String, subscriptionType: String, promotionApplied: String, firebaseAnalytics: FirebaseAnalytics) {
        val currentDate = Commons.getCurrentDate()
        val userEmail:String = if(!CustomSharedPreference.getInstance(ctx).userConsent){""} else {userEmail}

        val params = Bundle().apply {
          putString("user_id", userId)
          // Currency goes under Firebase's standard CURRENCY key, while the amount is stored under
          // the custom key revenue as a string, exactly as the caller formatted it.
          putString(FirebaseAnalytics.Param.CURRENCY, currency)
          putString("revenue", amountPaid)
          putString("user_email", userEmail)
          putString("current_date", currentDate)
          putString("promotion_code", promotionCode)
          putString("app_instance_id", appInstanceId)
          putString("subscription_type", subscriptionType)
          putString("promotion_applied", promotionApplied)
          putString("branch_link_id", CustomSharedPreference.getInstance(ctx).branchLinkId)
          putString("branch_touch_id", CustomSharedPreference.getInstance(ctx).branchTouchId)
          putString("branch_url", CustomSharedPreference.getInstance(ctx).branchUrl)
        }
        firebaseAnalytics.logEvent(FirebaseEvents.SUBSCRIBED, params)
    }
}
