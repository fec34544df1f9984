/*
 * Holds the string keys used as analytics event parameter names, each a compile-time constant.
 * CURRENT_TIME maps to "current_date", so that constant's name and its key text differ; the two
 * branch keys sit apart from the rest.
 */
package com.ixviro.analytics

object EventParameters {
        const val USER_EMAIL = "user_email"
        const val USER_ID = "user_id"
        const val CONTENT_ID = "content_id"
        const val CONTENT_NAME = "content_name"
        const val SUBSCRIPTION_TYPE = "subscription_type"
        const val REVENUE = "revenue"
        const val CURRENCY = "currency"
        const val PROMOTION_CODE = "promotion_code"
        const val PROMOTION_APPLIED = "promotion_applied"
        const val CURRENT_TIME = "current_date"
        const val BRANCH_LINK_ID = "branch_link_id"
        const val APP_INSTANCE_ID = "app_instance_id"

        const val BRANCH_TOUCH_ID = "branch_touch_id"
        const val BRANCH_URL = "branch_url"
}
