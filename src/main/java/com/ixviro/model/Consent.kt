/*
 * Holds one consent record: an email, a date string and an on/off status.
 */
package com.ixviro.model

data class Consent(
    val email: String,
    val date: String,
    val status: Boolean
)
