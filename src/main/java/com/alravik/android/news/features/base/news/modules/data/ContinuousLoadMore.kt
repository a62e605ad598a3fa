package com.alravik.android.news.features.base.news.modules.data

import android.content.Context
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.parseContentFeed
import com.alravik.android.core_networking.ContentRetrievalListener
import com.alravik.android.core_networking.ContentRetriever

/** The next batch of stories for a front's continuous load more, from the content API's search. */
object ContinuousLoadMore {
    /**
     * Loads page [page] (from 1) of the front's search, leaving out [excludedIds]; a premium
     * front passes its [premiumFeedSuffix] and gets subscriber stories only. [callback] gets the stories (null on failure) on the
     * main thread.
     */
    @JvmStatic
    fun load(
        context: Context,
        navModule: NavModule,
        excludedIds: Collection<String>,
        page: Int,
        premiumFeedSuffix: String?,
        callback: (Array<Content>?) -> Unit
    ) {
        val query = mutableMapOf("section" to navModule.name, "page" to page.toString())
        if (excludedIds.isNotEmpty()) query["exclude"] = excludedIds.joinToString(",")
        if (premiumFeedSuffix != null) query["premium"] = "true"
        ContentRetriever(context).retrieve("/search", ContentRetriever.CachePolicy.PREFER_FRESH,
            { parseContentFeed(it).contents.toTypedArray() },
            object : ContentRetrievalListener<Array<Content>> {
                override fun onResponse(data: Array<Content>) = callback(data)

                override fun onError(e: Exception) = callback(null)
            }, query)
    }
}
