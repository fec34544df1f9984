/*
 * Holds the custom analytics event names, all sharing one prefix; these are plain vals, not
 * compile-time constants.
 */
package com.ixviro.analytics

object FirebaseEvents {
    val SESSION_START: String = "articly_session_start"
    val ACCOUNT_CREATED = "articly_account_created"
    val LISTEN_STARTED = "articly_listen_started"
    val SUBSCRIPTION_INTENT = "articly_subscription_intent"
    val SUBSCRIBED = "articly_subscription_success"
    val BRANCH_SDK_EVENT = "articly_branch_data"

}
