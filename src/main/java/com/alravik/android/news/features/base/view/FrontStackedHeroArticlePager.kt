/*
 * Builds the stacked hero row. setData clears the pages and adds one FrontStackedHeroArticle per
 * story, the hero first and then its spikes, and then restores the saved scroll offset.
 * onScrollChanged writes each new offset back into the same bundle. Only the first page gets the
 * item's front headline and promo image.
 */
package com.alravik.android.news.features.base.view

import android.content.Context
import android.os.Bundle
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.alravik.android.news.features.base.analytics.AnalyticsUtility
import com.alravik.android.news.features.base.front.FrontContentViewModel
import com.alravik.android.news.features.base.news.SectionNewsListFragment.SectionNewsListClickListener
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListHeroContentItem

/**
 * The stacked hero: the hero story and its spikes as pages side by side, scrolled sideways. The
 * scroll offset is kept in the adapter's state bundle under the module name, so it survives
 * rebinding and recreation.
 */
class FrontStackedHeroArticlePager(context: Context) : HorizontalScrollView(context) {
    private val pages = LinearLayout(context)
    private var stateKey: String? = null
    private var state: Bundle? = null

    init {
        addView(pages)
        isHorizontalScrollBarEnabled = false
    }

    fun setData(item: NewsListHeroContentItem, clickListener: SectionNewsListClickListener, analyticsModuleName: String, stateBundle: Bundle) {
        pages.removeAllViews()
        // Pages are 85% of the screen width, so the next page peeks in: a 1080px screen gives
        // 918px pages.
        val pageWidth = (resources.displayMetrics.widthPixels * 0.85f).toInt()
        val contents = listOf(item.content) + item.heroSpikes.orEmpty()
        contents.forEachIndexed { index, content ->
            val page = FrontStackedHeroArticle(context)
            val vm = FrontContentViewModel.Mapper.map(
                content,
                if (index == 0) item.frontHeadline else null,
                if (index == 0) item.promoImage else null,
                context,
                FrontContentViewModel.Theme.THEME_LIGHT
            )
            page.setData(vm, clickListener, vm.isViewed, index)
            page.setContentClickListener {
                // Analytics gets the module name with a 1-based position appended, while the click
                // listener gets the zero-based index. A tap on the second page reports module "X2"
                // and position 2, but index 1.
                AnalyticsUtility.gaModuleArticleTap(context, analyticsModuleName + (index + 1), content, index + 1)
                clickListener.onContentClicked(content, it, index, item.sectionType)
            }
            page.setSaveClickListener { clickListener.onSaveClicked(content, it) }
            pages.addView(page, LinearLayout.LayoutParams(pageWidth, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        // The key is built per module, so several pagers can share one bundle without overwriting
        // each other's offsets.
        stateKey = analyticsModuleName + "scrollX"
        state = stateBundle
        val x = stateBundle.getInt(stateKey, 0)
        // The scroll is posted so it runs after the new pages are laid out. Before that there is
        // no content width to scroll into.
        post { scrollTo(x, 0) }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Nothing is stored before setData has set the key and bundle.
        stateKey?.let { state?.putInt(it, l) }
    }
}
