package com.alravik.android.news.features.popular

import android.content.Context
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.parseContentFeed
import com.alravik.android.core_networking.ContentRetriever
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** The most read stories of the content API, most read first. Blocking: call it off the main thread. */
class GetPopularArticlesUsecase @Inject constructor(@ApplicationContext private val context: Context) {
    operator fun invoke(count: Int = 10): List<Content> =
        ContentRetriever(context).fetch(
            "/popular", ContentRetriever.CachePolicy.PREFER_FRESH, ::parseContentFeed, mapOf("limit" to count.toString())
        ).contents
}
