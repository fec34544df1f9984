/*
 * Holds a user's login details, membership dates and code, all nullable.
 */
package com.ixviro.model

data class SpecialUser(
    val email: String?,
    val name: String?,
    val password: String?,
    val membershipStartDate: String?,
    val membershipEndDate: String?,
    val membershipCode: String?
)
