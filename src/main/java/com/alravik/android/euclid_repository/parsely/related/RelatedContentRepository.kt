package com.alravik.android.euclid_repository.parsely.related

import android.content.Context
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.parseContentFeed
import com.alravik.android.core_networking.ContentRetriever
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Stories of a section (a front or topic front), from the content API's section feeds. Blocking. */
class RelatedContentRepository @Inject constructor(@ApplicationContext private val context: Context) {
    /** The section's stories minus [excludeIds]. */
    fun getRelatedContent(section: String, excludeIds: Collection<String>): List<Content> =
        ContentRetriever(context).fetch("/sections/$section", ContentRetriever.CachePolicy.PREFER_CACHE, ::parseContentFeed)
            .contents.filterNot { it.id in excludeIds }
}
