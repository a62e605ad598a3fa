package com.alravik.android.content.news.articles.entities

/**
 * The feed a piece of content was taken from: the section's own front feed, or one of the
 * secondary feeds that front modules show (see FrontElementType.toSectionType).
 */
enum class SectionType {
    /** The section front's own main feed. */
    FRONT,
    LOCAL,
    POPULAR,
    PREMIUM_CONTENT,
    YOUR_SECTIONS,
    EDITORS_PICKS
}
