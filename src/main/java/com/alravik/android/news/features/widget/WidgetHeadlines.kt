package com.alravik.android.news.features.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.core_networking.ContentRetriever
import com.alravik.android.news.R
import com.alravik.android.news.features.base.utils.NavModuleContentLoader

/**
 * The widget's update, shared by [WidgetWorker] and [WidgetJobService]: loads the home front the
 * way the section front does and shows its top headlines in a provider's widgets.
 */
internal object WidgetHeadlines {
    private val rows = intArrayOf(R.id.widget_headline_1, R.id.widget_headline_2, R.id.widget_headline_3, R.id.widget_headline_4)

    /**
     * Updates [widgetIds] of [providerClass], or all its widgets when null. Blocking; throws when
     * the feed cannot be had, leaving the widgets as they were.
     */
    fun update(context: Context, providerClass: Class<*>, widgetIds: IntArray?) {
        val manager = AppWidgetManager.getInstance(context)
        val ids = widgetIds ?: manager.getAppWidgetIds(ComponentName(context, providerClass))
        if (ids.isEmpty()) return
        val home = NewsContent.getNavigation(context, R.raw.nav_config).firstHeadlinesModule
        val feed = NavModuleContentLoader(context, home).loadNow(ContentRetriever.CachePolicy.PREFER_FRESH)
        manager.updateAppWidget(ids, views(context, topHeadlines(feed)))
    }

    /** The Big Story items, then the stories, each under its front headline when it has a non-blank one. */
    fun topHeadlines(feed: ContentFeed): List<String> {
        val big = feed.bigStoryCollection.map { headline(it, feed.bigStoryFrontHeadlines[it.id]) }
        val rest = feed.contents.map { headline(it, feed.contentsFrontHeadlines[it.id]) }
        return (big + rest).take(4)
    }

    private fun headline(content: Content, frontHeadline: String?) =
        frontHeadline?.takeIf { it.isNotBlank() } ?: content.shortHeadline.ifEmpty { content.headline }

    private fun views(context: Context, headlines: List<String>): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.widget_headlines)
        rows.forEachIndexed { i, row ->
            val headline = headlines.getOrNull(i)
            views.setTextViewText(row, headline.orEmpty())
            views.setViewVisibility(row, if (headline == null) View.GONE else View.VISIBLE)
        }
        views.setViewVisibility(R.id.widget_empty, if (headlines.isEmpty()) View.VISIBLE else View.GONE)
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { launch ->
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, 0, launch, flags))
        }
        return views
    }
}
