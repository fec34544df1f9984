/*
 * Sends the same five milestones as AppTrackEvents to Branch instead of Firebase, each as a
 * BranchEvent built with a fluent chain and sent by logEvent(ctx). Four methods use Branch
 * standard event types (LOGIN, INITIATE_STREAM, COMPLETE_REGISTRATION, INITIATE_PURCHASE). The
 * successful-subscription method uses a custom event named by the FirebaseEvents.SUBSCRIBED
 * constant. Each method masks the email by consent, sets the masked email as the customer event
 * alias and the app instance id as the transaction id, and adds its values and the stored Branch
 * attribution values as custom data properties.
 */
package com.ixviro.analytics

import android.content.Context

import com.ixviro.utils.Commons
import com.ixviro.utils.CustomSharedPreference

import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent

/**
 * Keeps no state; unlike AppTrackEvents, no analytics instance is passed in, because
 * BranchEvent.logEvent needs only a Context.
 */
object BranchTrackEvents {

    @JvmStatic
    fun sessionStartEventBranch(ctx: Context, userId: String, userEmail: String, appInstanceId: String) {
        val currentDate = Commons.getCurrentDate()
         // Shadowing the parameter means both the alias and the user_email property below get the
         // masked value. With userConsent false, Branch receives an empty alias and an empty
         // email.
         val userEmail:String = if(!CustomSharedPreference.getInstance(ctx).userConsent){""} else {userEmail}

        // The chain fills Branch's event slots: the masked email becomes the customer event alias
        // and appInstanceId the transaction id. Each remaining value is added as a string custom
        // data property, and logEvent(ctx) ends the chain and sends the event.
        BranchEvent(BRANCH_STANDARD_EVENT.LOGIN)
          .setCustomerEventAlias(userEmail)
          .setTransactionID(appInstanceId)
          .setDescription("Session started")
          .addCustomDataProperty("user_id", userId)
          .addCustomDataProperty("user_email", userEmail)
          .addCustomDataProperty("current_date", currentDate)
          .addCustomDataProperty("branch_url", CustomSharedPreference.getInstance(ctx).branchUrl)
          .addCustomDataProperty("branch_touch_id", CustomSharedPreference.getInstance(ctx).branchTouchId)
          .addCustomDataProperty("branch_link_id", CustomSharedPreference.getInstance(ctx).branchLinkId)
          .logEvent(ctx)
    }
    @JvmStatic
    fun listenStartEventBranch(ctx: Context, userId: String, userEmail: String, contentId: String, contentTitle: String, appInstanceId: String) {
        val currentDate = Commons.getCurrentDate()
         val userEmail:String = if(!CustomSharedPreference.getInstance(ctx).userConsent){""} else {userEmail}

        // Content id and title go under content_id and content_name, whereas the Firebase
        // counterpart uses ITEM_ID and ITEM_NAME. The same values therefore appear under different
        // key names on the two platforms.
        BranchEvent(BRANCH_STANDARD_EVENT.INITIATE_STREAM)
          .setTransactionID(appInstanceId)
          .setCustomerEventAlias(userEmail)
          .setDescription("Listening started")
          .addCustomDataProperty("user_id", userId)
          .addCustomDataProperty("user_email", userEmail)
          .addCustomDataProperty("current_date", currentDate)
          .addCustomDataProperty("content_id", contentId)
          .addCustomDataProperty("content_name", contentTitle)
          .addCustomDataProperty("branch_url", CustomSharedPreference.getInstance(ctx).branchUrl)
          .addCustomDataProperty("branch_touch_id", CustomSharedPreference.getInstance(ctx).branchTouchId)
          .addCustomDataProperty("branch_link_id", CustomSharedPreference.getInstance(ctx).branchLinkId)
          .logEvent(ctx)

    }

    @JvmStatic
    fun accountCreatedEventBranch(ctx: Context, userId: String, userEmail: String, appInstanceId: String) {
        val currentDate = Commons.getCurrentDate()
         val userEmail:String = if(!CustomSharedPreference.getInstance(ctx).userConsent){""} else {userEmail}

        // The properties are added in a different order than in the other methods, which has no
        // effect because each one is keyed by name.
        BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION)
          .setCustomerEventAlias(userEmail)
          .setTransactionID(appInstanceId)
          .setDescription("Account created")
          .addCustomDataProperty("user_id", userId)
          .addCustomDataProperty("user_email", userEmail)
          .addCustomDataProperty("current_date", currentDate)
          .addCustomDataProperty("branch_link_id", CustomSharedPreference.getInstance(ctx).branchLinkId)
          .addCustomDataProperty("branch_touch_id", CustomSharedPreference.getInstance(ctx).branchTouchId)
          .addCustomDataProperty("branch_url", CustomSharedPreference.getInstance(ctx).branchUrl)
          .logEvent(ctx)
    }

    @JvmStatic
    fun subscriptionStartedBranch(ctx: Context, userId: String, userEmail: String, appInstanceId: String, promotionCode: String, subscriptionType: String, promotionApplied: String) {
        val currentDate = Commons.getCurrentDate()
         val userEmail:String = if(!CustomSharedPreference.getInstance(ctx).userConsent){""} else {userEmail}

        // Pairs with the Firebase SUBSCRIPTION_INTENT event and carries the same promotion and
        // subscription-type strings.
        BranchEvent(BRANCH_STANDARD_EVENT.INITIATE_PURCHASE)
          .setCustomerEventAlias(userEmail)
          .setTransactionID(appInstanceId)
          .setDescription("Subscription intent")
          .addCustomDataProperty("user_id", userId)
          .addCustomDataProperty("user_email", userEmail)
          .addCustomDataProperty("current_date", currentDate)
          .addCustomDataProperty("promotion_code", promotionCode)
          .addCustomDataProperty("subscription_type", subscriptionType)
          .addCustomDataProperty("promotion_applied", promotionApplied)
          .addCustomDataProperty("branch_link_id", CustomSharedPreference.getInstance(ctx).branchLinkId)
          .addCustomDataProperty("branch_touch_id", CustomSharedPreference.getInstance(ctx).branchTouchId)
          .addCustomDataProperty("branch_url", CustomSharedPreference.getInstance(ctx).branchUrl)
          .logEvent(ctx)
    }

    @JvmStatic
    fun subscriptionSuccessfulBranch(ctx: Context, userId: String, userEmail: String, amountPaid: String, currency: String, appInstanceId: String, promotionCode: String, subscriptionType: String, promotionApplied: String) {
        val currentDate = Commons.getCurrentDate()
        val userEmail:String = if(!CustomSharedPreference.getInstance(ctx).userConsent){""} else {userEmail}

        // Built from the name string in FirebaseEvents.SUBSCRIBED rather than a standard type, so
        // Branch records it as a custom event with the same name as the Firebase event. Currency
        // and revenue travel only as custom string properties, with the amount exactly as the
        // caller gave it.
        BranchEvent(FirebaseEvents.SUBSCRIBED)
          .setCustomerEventAlias(userEmail)
          .setTransactionID(appInstanceId)
          .setDescription("Subscription success")
          .addCustomDataProperty("user_id", userId)
          .addCustomDataProperty("user_email", userEmail)
          .addCustomDataProperty("currency", currency)
          .addCustomDataProperty("revenue", amountPaid)
          .addCustomDataProperty("current_date", currentDate)
          .addCustomDataProperty("promotion_code", promotionCode)
          .addCustomDataProperty("subscription_type", subscriptionType)
          .addCustomDataProperty("promotion_applied", promotionApplied)
          .addCustomDataProperty("branch_link_id", CustomSharedPreference.getInstance(ctx).branchLinkId)
          .addCustomDataProperty("branch_touch_id", CustomSharedPreference.getInstance(ctx).branchTouchId)
          .addCustomDataProperty("branch_url", CustomSharedPreference.getInstance(ctx).branchUrl)
          .logEvent(ctx)
    }
}
