package com.alravik.android.configuration.entities

/** What a personalized front module shows. */
enum class PersonalizeModuleType {
    HEADLINES,
    LOCAL,
    TOPICS,
    SUGGESTED_TOPICS,
    EDITORS_PICKS,
    PREMIUM_CONTENT,
    POPULAR_CONTENT,
    /** Stories from nearby local markets, chosen by site code. */
    NEWS_NEAR_YOU,
    WEATHER,
    HOROSCOPES
}
