/*
 * Maps an adapter view type to a new view holder for six module types and returns null for any
 * other type. The adapter, preferences repository and weather URL producer are all passed in
 * through the assisted factory. Of these, only the adapter is handed on, to the scores and
 * personalization holders. The Discover type gets a ComposeViewHolder whose content draws
 * DiscoverModule for the bound item.
 */
package com.alravik.android.news.features.base.news.ui

import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.common.ui.view.ComposeViewHolder
import com.alravik.android.euclid_repository.IPreferencesRepository
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes
import com.alravik.android.news.features.base.news.SectionNewsListAdapter
import com.alravik.android.news.features.base.news.listitems.DiscoverModule
import com.alravik.android.news.features.base.news.listitems.DiscoverNewsListItem
import com.alravik.android.news.features.base.news.modules.ui.CaughtUpViewHolder
import com.alravik.android.news.features.base.news.modules.ui.PersonalizedViewHolder
import com.alravik.android.news.features.base.news.modules.ui.SavedArticlesViewHolder
import com.alravik.android.news.features.base.news.modules.ui.ScoresViewHolder
import com.alravik.android.weather.utils.IWeatherUrlProducer
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/**
 * The holders of the module view types the adapter does not make itself: scores, caught up, the
 * personalization modules, the "more stories" header, saved articles and Discover. Made once per adapter; it never reads the
 * adapter's model while being made.
 */
class ModuleViewHolderFactory @AssistedInject constructor(
    @Assisted private val adapter: SectionNewsListAdapter,
    @Assisted private val preferencesRepository: IPreferencesRepository,
    @Assisted private val weatherUrlProducer: IWeatherUrlProducer
) : ViewHolderFactory<RecyclerView.ViewHolder> {

    /**
     * Every call builds a new holder; parent is used only for its context, and no view is attached
     * to it here.
     */
    override fun getViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? = when (viewType) {
        ViewTypes.VIEW_TYPE_SCORES -> ScoresViewHolder(parent.context, adapter)
        ViewTypes.VIEW_TYPE_CAUGHT_UP -> CaughtUpViewHolder(parent.context)
        ViewTypes.VIEW_TYPE_PERSONALIZATION -> PersonalizedViewHolder(parent.context, adapter)
        ViewTypes.VIEW_TYPE_HEADER_MORE_STORIES -> ModuleHeaderViewHolder(parent.context)
        ViewTypes.VIEW_TYPE_SAVED_ARTICLES -> SavedArticlesViewHolder(parent.context)
        // If the bound item is not a DiscoverNewsListItem, the as? cast gives null and the content
        // draws nothing.
        ViewTypes.VIEW_TYPE_DISCOVER -> ComposeViewHolder(ComposeView(parent.context)) { item ->
            (item as? DiscoverNewsListItem)?.let { DiscoverModule(it) }
        }
        else -> null
    }

    @dagger.assisted.AssistedFactory
    interface AssistedFactory {
        fun create(
            adapter: SectionNewsListAdapter,
            preferencesRepository: IPreferencesRepository,
            weatherUrlProducer: IWeatherUrlProducer
        ): ModuleViewHolderFactory
    }
}
