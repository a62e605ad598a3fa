package com.alravik.android.news.features.base.utils

import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListItem
import com.alravik.android.news.features.base.news.PhoneSectionNewsListAdapter
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListHeaderItem
import javax.inject.Inject

/**
 * Finds section headers left without stories under them (the next item is another header, or the
 * list ends) and removes them.
 */
class ResolveOrphanContentUseCase @Inject constructor() {
    /** Removes them from [list] (a mutable list underneath); returns whether it changed. */
    fun resolveOrphanStories(list: List<NewsListItem>): Boolean {
        val items = list as MutableList<NewsListItem>
        var changed = false
        var i = items.size - 1
        while (i >= 0) {
            val next = items.getOrNull(i + 1)
            if (items[i] is NewsListHeaderItem && (next == null || next is NewsListHeaderItem)) {
                items.removeAt(i)
                changed = true
            }
            i--
        }
        return changed
    }
}

/** Resolves orphan stories again whenever the adapter's items are removed or reset. */
class OrphanContentAdapterObserver(private val adapter: PhoneSectionNewsListAdapter) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() = adapter.resolveOrphanRecords()

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = adapter.resolveOrphanRecords()
}
