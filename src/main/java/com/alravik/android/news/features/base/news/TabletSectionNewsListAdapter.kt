/*
 * Turns a section feed into a wide-screen list and draws it. TabletModel builds the items once
 * from the feed: a hero item for the first distinct story, then RowItems of up to COLUMNS stories
 * each. The adapter makes a lede holder for the hero view type and a horizontal row holder for
 * anything else; the row holder rebuilds its cards on every bind. Later pages are appended as more
 * rows. The module hooks inherited from the phone adapter do nothing here.
 */
package com.alravik.android.news.features.base.news

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.configuration.impl.FrontElementType
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.euclid_repository.IPreferencesRepository
import com.alravik.android.euclid_repository.parsely.related.RelatedContentRepository
import com.alravik.android.news.features.base.front.FrontContentViewModel
import com.alravik.android.news.features.base.front.FrontUtilities
import com.alravik.android.news.features.base.news.SectionNewsListFragment.SectionNewsListClickListener
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListHeroContentItem
import com.alravik.android.news.features.base.news.listitems.NewsListItemFactory
import com.alravik.android.news.features.base.news.modules.data.PersonalizedModuleConfigRepository
import com.alravik.android.news.features.base.news.ui.ModuleViewHolderFactory
import com.alravik.android.news.features.base.utils.IconStatusUpdateRegistrationListener
import com.alravik.android.news.features.base.utils.NavModuleContentLoader
import com.alravik.android.news.features.configuration.ApplicationConfiguration
import com.alravik.android.news.features.front.ActivityNavigation
import com.alravik.android.news.features.front.view.AssetCardLedeView
import com.alravik.android.news.features.front.view.AssetCardView
import com.alravik.android.news.features.popular.GetPopularArticlesUsecase
import com.alravik.android.weather.utils.IWeatherUrlProducer
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The photos and videos fronts on a wide screen: the lead story as a hero, then the other stories
 * in rows of [COLUMNS] cards. It shows no modules; taps go to the click listener as on phones.
 */
class TabletSectionNewsListAdapter(
    context: Activity,
    contentFeed: ContentFeed,
    navModule: NavModule,
    navModuleContentLoader: NavModuleContentLoader,
    sectionNewsListClickListener: SectionNewsListClickListener,
    paramountAdRequestListener: AdUtility.ParamountAdRequestListener,
    adInteractionListener: AdUtility.AdInteractionListener,
    iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
    emailSubmissionListener: FrontUtilities.EmailSubmissionListener,
    val preferencesRepository: IPreferencesRepository,
    val weatherUrlProducer: IWeatherUrlProducer,
    newsListItemFactory: NewsListItemFactory,
    val viewHolderFactoryAssistedFactory: ModuleViewHolderFactory.AssistedFactory,
    val relatedContentRepository: RelatedContentRepository,
    val backgroundDispatcher: CoroutineDispatcher,
    val mainDispatcher: CoroutineDispatcher,
    val getPopularArticlesUsecase: GetPopularArticlesUsecase,
    personalizedModuleConfigRepository: PersonalizedModuleConfigRepository
) : SectionNewsListAdapter(
    context, navModuleContentLoader, sectionNewsListClickListener, paramountAdRequestListener, adInteractionListener,
    iconStatusUpdateRegistrationListener, emailSubmissionListener, newsListItemFactory
) {
    /**
     * Properties initialize in declaration order, so the model must come first: the branded tile
     * below reads its cst and ssts.
     */
    override val model = TabletModel(context, contentFeed, navModule, personalizedModuleConfigRepository)
    override var brandedContentView: ViewGroup = getBrandedContentTile(
        context, navModule.url, ApplicationConfiguration.getAdConfig(context), model.cst, model.ssts
    )
    /**
     * Starts empty, so saving before any restore adds no keys; a restored bundle replaces it and
     * is written back unchanged on save.
     */
    private var stateBundle = Bundle()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_TYPE_HERO) PhoneSectionNewsListAdapter.AssetCardLedeViewHolder(AssetCardLedeView(parent.context), false)
        else RowViewHolder(LinearLayout(parent.context))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts below rely on the holder matching the item at this position: a lede holder
        // needs a NewsListHeroContentItem and a row holder a RowItem. Any other pairing throws
        // ClassCastException.
        val item = model.newsListItems[position]
        if (holder is PhoneSectionNewsListAdapter.AssetCardLedeViewHolder) {
            holder.bind(item as NewsListHeroContentItem, iconStatusUpdateRegistrationListener, newsListClickListener) {}
        } else if (holder is RowViewHolder) {
            holder.bind(item as RowItem)
        }
    }

    inner class RowViewHolder(private val row: LinearLayout) : RecyclerView.ViewHolder(row) {
        fun bind(item: RowItem) {
            // Holders are recycled, so the previous row's cards must be cleared first, or cards
            // from earlier binds would pile up.
            row.removeAllViews()
            item.contents.forEach { content ->
                val card = AssetCardView(row.context)
                // Headlines and promo images come from the feed the model was built with, so a
                // story appended later that has no entry there gets none.
                val vm = FrontContentViewModel.Mapper.map(
                    content, model.contentFeed.contentsFrontHeadlines[content.id], model.contentFeed.contentsPromoImages[content.id],
                    row.context, FrontContentViewModel.Theme.THEME_LIGHT
                )
                card.setData(vm, "16_9", iconStatusUpdateRegistrationListener)
                // The position is read at click time and is the row's position, shared by every
                // card in the row.
                card.setContentClickListener { newsListClickListener.onContentClicked(content, it, bindingAdapterPosition, null) }
                card.setSaveClickListener { newsListClickListener.onSaveClicked(content, it) }
                // Zero width with weight 1 splits the row evenly. A row of one story, such as the
                // last of [2,2,1], has a single weighted child, so that card fills the full width.
                row.addView(card, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
    }

    /** The tablet front has no branded tile, local or Your Sections modules, feedback or saved stories row. */
    override fun setBrandedContentTile() = Unit
    override fun removeBrandedContentTile() = Unit
    override fun removeLocalPromo() = Unit
    override fun removeEnhancedFeedback() = Unit
    override fun removeSavedArticles() = Unit
    override fun updateLocalItems() = Unit
    override fun updateYourSections() = Unit

    override fun updateParamountAd(paramountMode: ParamountLayout.ParamountMode, adCount: Int) {
        // Returns -1 when no SectionNewsListAdItem carries this index; then nothing changes.
        val index = model.getPositionFromAdCount(adCount)
        if (index == -1) return
        (model.newsListItems[index] as SectionNewsListViewModel.SectionNewsListAdItem).paramountMode = paramountMode
        // The mode is stored on the item, so every later rebind shows it too.
        notifyItemChanged(index)
    }

    /**
     * TabletModel answers -1 for every type.
     */
    override fun getElementTypePosition(type: FrontElementType): Int = model.getPositionFromFrontElementType(type)

    /** Loaded stories join the end in rows; the tablet front shows no load-more row itself. */
    override fun continuousLoadMore(contentList: Array<Content>?, searchCount: Int, isPremium: Boolean) {
        // A null or empty page adds no rows and sends no notification.
        if (contentList.isNullOrEmpty()) return
        // Captured before appending. With 3 items and 5 new stories, the rows are [2,2,1] at
        // positions 3 to 5, so notifyItemRangeInserted(3, 3).
        val start = model.newsListItems.size
        contentList.toList().chunked(COLUMNS).forEach { model.newsListItems.add(RowItem(it)) }
        notifyItemRangeInserted(start, model.newsListItems.size - start)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        // A null state leaves the current bundle as it is.
        if (savedInstanceState != null) stateBundle = savedInstanceState
    }

    override fun onSaveInstanceState(outState: Bundle) = outState.putAll(stateBundle)

    /**
     * Every row uses VIEW_TYPE_ROW, which routes it to the row holder.
     */
    class RowItem(val contents: List<Content>) : NewsListViewModel.NewsListItem(VIEW_TYPE_ROW)

    class TabletModel(
        context: Activity,
        val contentFeed: ContentFeed,
        navModule: NavModule,
        personalizedModuleConfigRepository: PersonalizedModuleConfigRepository
    ) : SectionNewsListViewModel(context, contentFeed, navModule, true, ActivityNavigation.getCurrentModule(), personalizedModuleConfigRepository) {
        // Built during construction from contentFeed, which as a constructor property is already
        // set.
        override var newsListItems: List<NewsListItem> = build()
        override val brandedContentTilePosition = -1
        override val enhancedFeedbackPosition = -1
        override val savedArticlesPosition = -1
        // Computed on each read because the list grows and can be rebuilt.
        override val scrollTopPosition: Int get() = if (newsListItems.isEmpty()) -1 else 0

        private fun build(): List<NewsListItem> {
            // distinctBy keeps the first story with each id, so no story is shown twice. For
            // example, ids [a,b,a,c] become [a,b,c]: a as the hero and [b,c] as one row.
            val contents = contentFeed.contents.distinctBy { it.id }
            val items = mutableListOf<NewsListItem>()
            // An empty feed yields an empty list, so scrollTopPosition is -1.
            contents.firstOrNull()?.let {
                // Bylines shown, large image, single column; null spikes make heroSpikesEnabled
                // false.
                items.add(NewsListHeroContentItem(VIEW_TYPE_HERO, it, contentFeed.contentsFrontHeadlines[it.id],
                    contentFeed.contentsPromoImages[it.id], true, true, true, null))
            }
            // Everything after the hero goes into rows: four remaining stories make two full rows,
            // three make a full row and a row of one.
            contents.drop(1).chunked(COLUMNS).forEach { items.add(RowItem(it)) }
            return items
        }

        override fun getPositionFromFrontElementType(type: FrontElementType) = -1

        override fun rebuild() {
            // Builds from the original feed only, so any rows added by continuousLoadMore are
            // dropped.
            newsListItems = build()
        }

        // Looks only at the original feed, not at appended stories.
        override fun containsVideo() = contentFeed.contents.any {
            it.contentType == Content.ContentType.VIDEO || it.contentType == Content.ContentType.VRVIDEO
        }
    }

    companion object {
        /**
         * The cards per row. It sets both the chunk size in build and continuousLoadMore and,
         * through the equal weights, each card's share of the width.
         */
        const val COLUMNS = 2
        const val VIEW_TYPE_HERO = 5
        const val VIEW_TYPE_ROW = 60
    }
}
