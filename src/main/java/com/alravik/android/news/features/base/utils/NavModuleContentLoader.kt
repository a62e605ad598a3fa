package com.alravik.android.news.features.base.utils

import android.content.Context
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.content.news.articles.parseContentFeed
import com.alravik.android.core_networking.ContentRetrievalListener
import com.alravik.android.core_networking.ContentRetriever
import timber.log.Timber

/**
 * Loads a module's front: its main feed (the module's URL) and the secondary feeds its front
 * modules show ([secondaryTypes]), and pages of further stories for load more. Feeds loaded last
 * are kept here for the front to read. The feeds are asked for a local publication: [propertyId],
 * else the reader's chosen one.
 */
class NavModuleContentLoader(
    context: Context,
    val navModule: NavModule,
    private val secondaryTypes: Collection<SectionType> = emptyList()
) {
    private val retriever = ContentRetriever(context)
    private val appContext = context.applicationContext

    var propertyId: String? = null

    /** The publication the last load asked for. */
    @Volatile
    var loadedPropertyId: String? = null
        private set

    /** The publication the next load asks for. */
    fun property(): String? = propertyId ?: LocalPropertiesUtil.getSelectedAppId(appContext)

    /** The main feed of the last successful load, or null before one. */
    var mainFeed: ContentFeed? = null
        private set

    private var secondaryFeeds: Map<SectionType, ContentFeed> = emptyMap()

    /**
     * The feed of that type from the last load; [SectionType.FRONT] is the main feed. Null when it
     * was not asked for or failed to load.
     */
    fun getSecondaryFeed(type: SectionType): ContentFeed? =
        if (type == SectionType.FRONT) mainFeed else secondaryFeeds[type]

    /**
     * Loads the main feed and then the secondary feeds in the background, keeps them and answers
     * [listener] with the main feed on the main thread. Only a failed main feed is an error; a
     * failed secondary feed is left out.
     */
    fun load(cachePolicy: ContentRetriever.CachePolicy, listener: ContentRetrievalListener<ContentFeed>) {
        ContentRetriever.runAsync(object : ContentRetrievalListener<Pair<ContentFeed, Map<SectionType, ContentFeed>>> {
            override fun onResponse(data: Pair<ContentFeed, Map<SectionType, ContentFeed>>) {
                mainFeed = data.first
                secondaryFeeds = data.second
                listener.onResponse(data.first)
            }

            override fun onError(e: Exception) = listener.onError(e)
        }) { fetchAll(cachePolicy) }
    }

    /** [load] for callers already on a background thread: blocking, throws when the main feed fails. */
    @Throws(Exception::class)
    fun loadNow(cachePolicy: ContentRetriever.CachePolicy): ContentFeed {
        val (main, secondary) = fetchAll(cachePolicy)
        mainFeed = main
        secondaryFeeds = secondary
        return main
    }

    /**
     * Page [page] (from 1) of further stories of this module for load more, leaving out
     * [excludeIds]; an empty array when there are no more. Phones add the module's
     * feedUrlSuffixPhone to the request.
     */
    fun loadMore(page: Int, excludeIds: Collection<String>, listener: ContentRetrievalListener<Array<Content>>) {
        val query = mapOf("section" to navModule.name, "page" to page.toString(), "exclude" to excludeIds.joinToString(",")) +
            property()?.let { mapOf("property" to it) }.orEmpty()
        val suffix = navModule.attributes.feedUrlSuffixPhone
        val path = "/search" + if (suffix.isEmpty()) "" else "?" + suffix.trimStart('&', '?')
        ContentRetriever.runAsync(listener) {
            retriever.fetch(path, ContentRetriever.CachePolicy.PREFER_FRESH, { parseContentFeed(it).contents.toTypedArray() }, query)
        }
    }

    private fun fetchAll(cachePolicy: ContentRetriever.CachePolicy): Pair<ContentFeed, Map<SectionType, ContentFeed>> {
        val property = property()
        val query = property?.let { mapOf("property" to it) }.orEmpty()
        val main = retriever.fetch(feedPath(), cachePolicy, ::parseContentFeed, query)
        val secondary = HashMap<SectionType, ContentFeed>()
        for (type in secondaryTypes.filter { it != SectionType.FRONT }) {
            try {
                secondary[type] = retriever.fetch(
                    "/feeds/" + type.name.lowercase(), cachePolicy, ::parseContentFeed, mapOf("section" to navModule.name) + query
                )
            } catch (e: Exception) {
                Timber.w(e, "Secondary feed %s of %s failed", type, navModule.name)
            }
        }
        loadedPropertyId = property
        return main to secondary
    }

    /** The module's URL: a path on the API, or a full address; a module without one uses its section's feed. */
    private fun feedPath(): String = navModule.url.ifEmpty { "/sections/" + navModule.name }
}
