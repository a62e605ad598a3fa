package com.alravik.android.configuration.impl

import com.alravik.android.content.news.articles.entities.SectionType

/**
 * The kinds of module a front config can place among a front's stories. The app config and deep
 * links name them by their enum name in any case, e.g. "weather" or "section_local".
 */
enum class FrontElementType {
    AD,
    WEATHER,
    SCORES,
    PERSONALIZE,
    PREMIUMCONTENT,
    NEWSLETTER,
    DAY_GALLERY,
    PROMO_MODULE,
    OEMBED,
    BRANDED_CONTENT,
    AD_FREE_INLINE,
    ENHANCED_FEEDBACK,
    TOPICS,
    SUGGESTED_TOPICS,
    SAVED_ARTICLES,
    HOROSCOPES,
    DISCOVER,
    SECTION_LOCAL,
    SECTION_POPULAR,
    SECTION_YOUR_SECTIONS,
    SECTION_EDITORS_PICKS,
    SECTION_CAUGHT_UP,
    /** A name this app does not know; it shows nothing. */
    UNKNOWN;

    /** The feed this module's content comes from; modules without a feed of their own use the front's. */
    fun toSectionType(): SectionType = when (this) {
        SECTION_LOCAL -> SectionType.LOCAL
        SECTION_POPULAR -> SectionType.POPULAR
        SECTION_YOUR_SECTIONS -> SectionType.YOUR_SECTIONS
        SECTION_EDITORS_PICKS -> SectionType.EDITORS_PICKS
        PREMIUMCONTENT -> SectionType.PREMIUM_CONTENT
        else -> SectionType.FRONT
    }

    companion object {
        /** The type named [name] (case ignored), or [UNKNOWN]. */
        @JvmStatic
        fun fromString(name: String?): FrontElementType =
            entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: UNKNOWN
    }
}
