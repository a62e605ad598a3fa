package com.alravik.android.news.features.base.news.modules.data

import com.alravik.android.configuration.entities.FallbackTopic
import com.alravik.android.configuration.entities.FrontModuleConfig
import com.alravik.android.configuration.entities.PersonalizeModuleType
import com.alravik.android.configuration.impl.FrontElementType
import com.alravik.android.content.news.articles.entities.ContentFeed
import javax.inject.Inject
import javax.inject.Singleton

/** Where a personalized module's sites come from (NEWS_NEAR_YOU); empty when no market is left. */
class SearchParameters(val siteCodes: List<String>?)

/**
 * What one personalized module shows. [count] caps its stories (null: all); a [headlineModule]
 * shows the headlines of one topic front, [headlineId], set per topic when the module is placed.
 */
class PersonalizeModuleConfig(
    val type: PersonalizeModuleType,
    val count: Int? = null,
    val headlineModule: Boolean = false,
    val fallbackTopics: List<FallbackTopic>? = null,
    val searchParameters: SearchParameters? = null,
    val analyticsTag: String = type.name.lowercase()
) {
    var headlineId: String? = null
}

@Singleton
class PersonalizedModuleConfigRepository @Inject constructor() {

    /**
     * The configs of a front's PERSONALIZE slots, one per slot in order: the headlines of the
     * reader's topics (the fallback topics while none is followed), then the most read stories.
     */
    fun getPersonalizeModuleConfigs(frontName: String): List<PersonalizeModuleConfig> = listOf(
        PersonalizeModuleConfig(
            PersonalizeModuleType.HEADLINES, count = 3, headlineModule = true,
            fallbackTopics = listOf(FallbackTopic("Sports", "sports"), FallbackTopic("News", "news"))
        ),
        PersonalizeModuleConfig(PersonalizeModuleType.POPULAR_CONTENT, count = 5)
    )

    /** The config of a module the front config places itself; [contentFeed] is the front's feed. */
    fun getConfig(frontName: String, moduleConfig: FrontModuleConfig, contentFeed: ContentFeed): PersonalizeModuleConfig {
        val type = when (moduleConfig.type) {
            FrontElementType.SECTION_LOCAL -> PersonalizeModuleType.LOCAL
            FrontElementType.TOPICS -> PersonalizeModuleType.TOPICS
            FrontElementType.SUGGESTED_TOPICS -> PersonalizeModuleType.SUGGESTED_TOPICS
            FrontElementType.SECTION_EDITORS_PICKS -> PersonalizeModuleType.EDITORS_PICKS
            FrontElementType.PREMIUMCONTENT -> PersonalizeModuleType.PREMIUM_CONTENT
            FrontElementType.WEATHER -> PersonalizeModuleType.WEATHER
            FrontElementType.HOROSCOPES -> PersonalizeModuleType.HOROSCOPES
            else -> PersonalizeModuleType.HEADLINES
        }
        return PersonalizeModuleConfig(type, moduleConfig.itemCount.takeIf { it > 0 })
    }
}
