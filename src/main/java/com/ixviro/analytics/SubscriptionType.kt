/*
 * Lists the three subscription kinds: trial, monthly and yearly.
 */
package com.ixviro.analytics

enum class SubscriptionType {
    TRIAL,
    MONTHLY,
    YEARLY
}
