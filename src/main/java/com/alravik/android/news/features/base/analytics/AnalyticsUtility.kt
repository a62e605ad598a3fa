package com.alravik.android.news.features.base.analytics

import android.content.Context
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListItem
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes
import timber.log.Timber

/** The front's analytics events; they are recorded through Timber (no analytics back end here). */
object AnalyticsUtility {
    private val tracker get() = Timber.tag("Analytics")

    @JvmStatic
    fun gaModuleArticleTap(context: Context, module: String, content: Content?, position: Int) =
        tracker.i("module tap|%s|%s|%d", module, content?.id, position)

    @JvmStatic
    fun gaModuleImpressionInformation(context: Context, module: String, position: Int, content: Content?) =
        tracker.i("module impression|%s|%d|%s", module, position, content?.id)

    @JvmStatic
    fun gaModuleImpressionInformation(context: Context, event: String) = tracker.i("module impression|%s", event)

    /** Only the Discover (AR) module records an impression here. */
    @JvmStatic
    fun gaARModuleImpression(context: Context, item: NewsListItem) {
        if (item.viewType == ViewTypes.VIEW_TYPE_DISCOVER) tracker.i("ar module impression")
    }

    @JvmStatic
    fun gaModuleDismiss(context: Context, module: String) = tracker.i("module dismiss|%s", module)

    @JvmStatic
    fun gaNewsletterSignup(context: Context, name: String?, newsletter: String, status: String, message: String?) =
        tracker.i("newsletter signup|%s|%s|%s|%s", name, newsletter, status, message)

    @JvmStatic
    fun trackGenericEvent(event: String, context: Context) = tracker.i("event|%s", event)

    /** Where the next article open came from: a media card, single column, a promoted gloss card. */
    @JvmStatic
    fun setOriginatingFrontCardContext(isMedia: Boolean, isSingleColumn: Boolean, isPromotedGloss: Boolean) =
        tracker.i("card context|media=%b|single=%b|gloss=%b", isMedia, isSingleColumn, isPromotedGloss)

    @JvmStatic
    fun trackBigStoryArticle(context: Context, position: Int) = tracker.i("big story|%d", position)

    @JvmStatic
    fun trackContinuousLoadMore(context: Context, count: Int) = tracker.i("continuous load more|%d", count)

    /** The list position of a story continuous load more added. */
    @JvmStatic
    fun setLoadMorePosition(id: String, position: Int) = tracker.i("load more position|%s|%d", id, position)
}
