/*
 * Carries an article's text, provider, date and media URLs, and is Serializable so standard Java
 * serialization can write it whole.
 */
package com.ixviro.model

import java.io.Serializable

data class DeeplinkModel(
    val title: String,
    val author: String,
    val userType: String,
    val timeDate: String,
    val provider: String,
    val description: String,
    val newsThumbUrl: String,
    val coverImageUrl: String,
    val articleAudioUrl: String,
) : Serializable
