package com.alravik.android.news.features.base.news

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.common.ui.view.ErrorHandlingView
import com.alravik.android.configuration.entities.AdConfig
import com.alravik.android.configuration.impl.FrontElementType
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.core_networking.ContentRetrievalListener
import com.alravik.android.news.R
import com.alravik.android.news.features.base.front.FrontContentViewModel
import com.alravik.android.news.features.base.front.FrontUtilities
import com.alravik.android.news.features.base.news.SectionNewsListFragment.SectionNewsListClickListener
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListHeaderItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListOembedItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListSuggestedTopicsItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListTopicsItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.SectionNewsListAdItem
import com.alravik.android.news.features.base.news.listitems.NewsListItemFactory
import com.alravik.android.news.features.base.utils.IconStatusUpdateRegistrationListener
import com.alravik.android.news.features.base.utils.NavModuleContentLoader
import com.alravik.android.news.features.base.view.LocalPromoView
import com.alravik.android.news.features.configuration.ApplicationConfiguration
import com.alravik.android.news.features.front.view.FrontCardView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * The adapter of a section front: the list items of its [model], shown by the holders below and
 * by those of the phone and tablet adapters.
 */
abstract class SectionNewsListAdapter(
    val context: Activity,
    var navModuleContentLoader: NavModuleContentLoader,
    var newsListClickListener: SectionNewsListClickListener,
    var paramountAdRequestListener: AdUtility.ParamountAdRequestListener,
    val adInteractionListener: AdUtility.AdInteractionListener,
    var iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
    val emailSubmissionListener: FrontUtilities.EmailSubmissionListener,
    val newsListItemFactory: NewsListItemFactory
) : NewsListAdapter() {
    abstract val model: SectionNewsListViewModel

    /** The one branded content tile of the front. */
    abstract var brandedContentView: ViewGroup

    /** The slide adapters of the inline galleries shown so far. */
    val inlineGalleryAdapters: MutableList<RecyclerView.Adapter<*>?> = mutableListOf()

    /** How many load-more pages were asked for. */
    var loadMorePage = 0

    override fun getItemCount(): Int = model.itemCount

    override fun getItemViewType(position: Int): Int = model.newsListItems[position].viewType

    /** Builds the list items again and redraws the list. */
    open fun rebuildContent() {
        model.rebuild()
        notifyDataSetChanged()
    }

    abstract fun setBrandedContentTile()
    abstract fun removeBrandedContentTile()
    abstract fun updateParamountAd(paramountMode: ParamountLayout.ParamountMode, adCount: Int)
    abstract fun getElementTypePosition(type: FrontElementType): Int
    abstract fun removeLocalPromo()
    abstract fun removeEnhancedFeedback()
    abstract fun removeSavedArticles()
    abstract fun updateLocalItems()
    abstract fun updateYourSections()

    /** Adds a page of load-more stories ([searchCount] pages so far); null or empty ends loading. */
    abstract fun continuousLoadMore(contentList: Array<Content>?, searchCount: Int, isPremium: Boolean)
    abstract fun onViewStateRestored(savedInstanceState: Bundle?)
    abstract fun onSaveInstanceState(outState: Bundle)

    /** The ads ask [presenter] for their display modes from now on; they are redrawn. */
    fun updateAdModules(presenter: SectionNewsListPresenter) {
        paramountAdRequestListener = presenter
        model.newsListItems.forEachIndexed { i, item -> if (item is SectionNewsListAdItem) notifyItemChanged(i) }
    }

    /** Load more runs on story fronts while the config allows searches, except on the premium front. */
    fun isContinuousLoadMoreEnabled(context: Context, navModule: NavModule): Boolean =
        loadMoreSearches(context) > 0 && navModule.navigationType == NavModule.NavType.HEADLINES &&
            !FrontUtilities.isPopularFront(navModule) && !isPremiumModule(context, navModule)

    /** The premium front loads more of its own feed instead. */
    fun isPremiumContinuousLoadMoreEnabled(context: Context, navModule: NavModule): Boolean =
        loadMoreSearches(context) > 0 && isPremiumModule(context, navModule)

    private fun loadMoreSearches(context: Context) =
        ApplicationConfiguration.getAppConfig(context).continuousLoadMoreConfig.searchCount

    private fun isPremiumModule(context: Context, navModule: NavModule) =
        navModule.name == context.getString(R.string.for_subscribers_module_name)

    /** The stories the list shows, which load more leaves out when the config says so. */
    fun getExcludedAssetIds(context: Context): List<String> =
        if (!ApplicationConfiguration.getAppConfig(context).contentApiFeatures.excludeAssetIds) emptyList()
        else model.newsListItems.mapNotNull { (it as? NewsListViewModel.NewsListContentItem)?.content?.id }

    /** The branded content tile: an ad slot in its container, targeted at the section. */
    fun getBrandedContentTile(context: Context, url: String, adConfig: AdConfig, cst: String?, ssts: String?): ViewGroup {
        val ad = AdManagerAdView(context).apply { adUnitId = adConfig.adUnitPath + "/" + (ssts ?: cst ?: url) }
        val container = FrameLayout(context).apply { id = R.id.adViewContainer; addView(ad) }
        return FrameLayout(context).apply { addView(container) }
    }

    private var loadingMore = false

    /** Asks for the next page of stories when the load-more row shows, unless one is on its way. */
    private fun requestMore(isPremium: Boolean) {
        if (loadingMore) return
        loadingMore = true
        val page = ++loadMorePage
        navModuleContentLoader.loadMore(page, getExcludedAssetIds(context), object : ContentRetrievalListener<Array<Content>> {
            override fun onResponse(data: Array<Content>) = done(data)
            override fun onError(e: Exception) = done(null)
            private fun done(data: Array<Content>?) {
                loadingMore = false
                continuousLoadMore(data, page, isPremium)
            }
        })
    }

    class SectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: NewsListHeaderItem) {
            (itemView as TextView).text = item.label
        }
    }

    /** The day in pictures: the front feed's gallery filed under one of the configured day gallery tags. */
    class DayGalleryViewHolder(context: Context, private val adapter: SectionNewsListAdapter) :
        RecyclerView.ViewHolder(FrontCardView(context)) {
        private val card = itemView as FrontCardView

        fun bind(clickListener: SectionNewsListClickListener) {
            val tags = adapter.model.frontConfig?.dayGalleryTags.orEmpty()
            val gallery = adapter.navModuleContentLoader.getSecondaryFeed(FrontElementType.DAY_GALLERY.toSectionType())
                ?.contents?.filterIsInstance<AssetGallery>()
                ?.firstOrNull { g -> g.primaryTag?.let { it.id in tags || it.name in tags } == true }
            card.visibility = if (gallery == null) View.GONE else View.VISIBLE
            gallery ?: return
            val vm = FrontContentViewModel.Mapper.map(gallery, null, null, card.context, FrontContentViewModel.Theme.THEME_LIGHT)
            vm.topInfo = card.context.getString(R.string.day_in_pictures)
            card.bindCard(vm, "16_9", null)
            card.setContentClickListener { clickListener.onDayGalleryClicked(gallery) }
        }
    }

    class LocalPromoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(clickListener: SectionNewsListClickListener) {
            (itemView as LocalPromoView).setLocalPromoViewClickListener(object : LocalPromoView.LocalPromoViewClickListener {
                override fun onSelectPublicationClicked() = clickListener.onNestedFrontEditPublicationsClicked()
                override fun onCloseLocalPromoClicked() = clickListener.onCloseLocalPromoClicked()
            })
        }
    }

    /** The local section failed to load; retry loads it again. */
    class LocalErrorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(clickListener: SectionNewsListClickListener) {
            val res = itemView.resources
            (itemView as ErrorHandlingView).setData(
                res.getString(R.string.local_error_title), res.getString(R.string.connectivity_error_message), true
            ) { clickListener.onNestedFrontPublicationSelected() }
        }
    }

    /**
     * An embedded page. A tap opens the module's deep link: a web address in a custom tab, any
     * other address as an app deep link, and without one the embed itself full screen.
     */
    class FrontOembedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        sealed class OembedViewType(val url: String) {
            class WebView(url: String) : OembedViewType(url)
            class CustomTab(url: String) : OembedViewType(url)
            class DeepLink(url: String) : OembedViewType(url)

            companion object {
                fun of(item: NewsListOembedItem): OembedViewType? {
                    val link = item.url
                    return when {
                        link.isNullOrBlank() -> item.htmlUrl?.let { WebView(it) }
                        link.startsWith("http://") || link.startsWith("https://") -> CustomTab(link)
                        else -> DeepLink(link)
                    }
                }
            }
        }

        fun bind(item: NewsListOembedItem, clickListener: SectionNewsListClickListener) {
            val frame = itemView as ViewGroup
            val web = frame.getChildAt(0) as WebView
            val density = itemView.resources.displayMetrics.density
            val height = if (item.height > 0) (item.height * density).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
            web.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            frame.getChildAt(1).layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            val pad = (item.paddingModifier * density).toInt()
            frame.setPadding(pad, pad, pad, pad)
            frame.elevation = if (item.elevatedBorder) 4 * density else 0f
            item.htmlUrl?.let { if (web.url != it) web.loadUrl(it) }
            val type = OembedViewType.of(item)
            frame.getChildAt(1).setOnClickListener(type?.let { { _: View -> clickListener.onFrontOembedClicked(it) } })
        }
    }

    /** A module row of its own view; a position the targeting config takes over hides it. */
    class SectionNewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(isTargetedContent: Boolean, position: Int) {
            itemView.visibility = if (isTargetedContent) View.GONE else View.VISIBLE
            itemView.tag = position
        }
    }

    /** An ad slot; its size follows the item's display mode. */
    class AdViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(ParamountLayout(parent.context)) {
        val ad = AdManagerAdView(parent.context)

        init {
            (itemView as ParamountLayout).addView(ad)
        }

        fun bind(item: SectionNewsListAdItem, adapter: SectionNewsListAdapter, position: Int) {
            (itemView as ParamountLayout).paramountMode = item.paramountMode
            ad.adUnitId = ApplicationConfiguration.getAdConfig(adapter.context).adUnitPath + "/" +
                (item.internalName ?: "section_front") + "/" + (item.ssts ?: item.cst ?: item.url)
            ad.setAdSizes(
                if (item.paramountMode == ParamountLayout.ParamountMode.PARAMOUNT) AdSize(AdSize.FULL_WIDTH, 250)
                else AdSize.MEDIUM_RECTANGLE
            )
            itemView.tag = position
        }
    }

    /** The load-more row: shown at the end of the list, it asks for the next page of stories. */
    class ContinuousLoadMoreViewHolder(itemView: View, val navModule: NavModule, val excludedIds: List<String>) :
        RecyclerView.ViewHolder(itemView) {
        fun bind() = (bindingAdapter as? SectionNewsListAdapter)?.requestMore(false)
    }

    /** The premium front's load-more row; the loader asks with the module's [feedUrlSuffixPhone]. */
    class PremiumContinuousLoadMoreViewHolder(itemView: View, val feedUrlSuffixPhone: String) :
        RecyclerView.ViewHolder(itemView) {
        fun bind() = (bindingAdapter as? SectionNewsListAdapter)?.requestMore(true)
    }

    class FeaturedTopicsViewHolder(context: Context) : RecyclerView.ViewHolder(FrameLayout(context)) {
        fun bind(item: NewsListTopicsItem) {
            val group = itemView as ViewGroup
            group.removeAllViews()
            group.addView(item.module.createView(bindingAdapterPosition))
        }
    }

    class SuggestedTopicsViewHolder(context: Context) : RecyclerView.ViewHolder(FrameLayout(context)) {
        fun bind(item: NewsListSuggestedTopicsItem) {
            val group = itemView as ViewGroup
            group.removeAllViews()
            group.addView(item.module.createView(bindingAdapterPosition))
        }
    }
}

/**
 * Holders whose item view is built as a view group fill it through the View-typed itemView field,
 * which the compiler does not smart-cast (it belongs to another module).
 */
internal fun View.addView(child: View) = (this as ViewGroup).addView(child)
