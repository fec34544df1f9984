/*
 * Groups fixed strings: keys that name article fields such as author, title, date, images,
 * provider and URL, plus fixed feature, channel, campaign and stage labels.
 */
package com.ixviro.speciallogin

object DeeplinkConstants {
    const val ARTICLE_AUTHOR_KEY = "article_author"
    const val ARTICLE_TITLE_KEY = "article_title"
    const val ARTICLE_DATE_KEY = "article_date"
    const val ARTICLE_DESCRIPTION_KEY = "article_description"
    const val ARTICLE_THUMB_IMAGE_KEY = "thumb_image"
    const val ARTICLE_COVER_IMAGE_KEY = "cover_image"
    const val ARTICLE_PROVIDER_KEY = "article_provider"
    /**
     * These four values are labels rather than keys; none of their names end in _KEY.
     */
    const val DEEPLINK_FEATURE = "sharing"
    const val DEEPLINK_CHANNEL = "Display"
    const val ARTICLE_URL_KEY = "article_url"
    const val DEEPLINK_CAMPAIGN = "Article Sharing"
    const val DEEPLINK_STAGE = "user"
}
