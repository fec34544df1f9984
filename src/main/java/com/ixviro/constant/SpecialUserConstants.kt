/*
 * Groups string keys: three share one prefix, and three are camelCase field names for active
 * status, membership end date and code.
 */
package com.ixviro.constant

object SpecialUserConstants {
    const val TELEKOM = "telekom"
    const val TELEKOM_USERS = "telekom_users"
    const val TELEKOM_ACTIVATION_CODES = "telekom_activation_codes"

    const val IS_ACTIVE = "isActive"
    const val MEMBERSHIP_END_DATE = "membershipEndDate"
    const val MEMBERSHIP_CODE = "membershipCode"
}
