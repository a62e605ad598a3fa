package com.alravik.android.news.features.base.news

import android.app.Activity
import android.view.View
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.configuration.entities.FrontConfig
import com.alravik.android.configuration.impl.FrontElementType
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.features.base.news.modules.data.PersonalizedModuleConfigRepository
import com.alravik.android.news.features.base.utils.NavModuleContentLoader
import com.alravik.android.news.features.configuration.ApplicationConfiguration
import com.alravik.android.news.features.front.modules.PersonalizeModule
import com.alravik.android.news.features.my_topics.ManageFollowTopicsActivity

/**
 * The model of a section front: the section's feed, the front's configuration and the list items
 * built from them, with the positions the fragment and adapter look up.
 */
abstract class SectionNewsListViewModel(
    context: Activity,
    contentFeed: ContentFeed,
    val navModule: NavModule,
    /** Whether the front was opened on a wide screen. */
    val wideScreen: Boolean,
    /** The module the host shows, which differs from [navModule] for a front nested in another. */
    val currentModule: NavModule?,
    protected val personalizedModuleConfigRepository: PersonalizedModuleConfigRepository
) : NewsListViewModel(context, contentFeed.sectionCst) {

    /** The configured layout of this front, or null when the config has none. */
    val frontConfig: FrontConfig? = ApplicationConfiguration.getAppConfig(context).getFrontConfig(navModule.name)

    /** The personalization modules' configs, used in order, one per PERSONALIZE slot. */
    val personalizeModuleConfigs = personalizedModuleConfigRepository.getPersonalizeModuleConfigs(navModule.name)

    val isBigStoryOn: Boolean = contentFeed.bigStoryCollection.isNotEmpty()

    val ssts: String? = contentFeed.ssts

    /** Built as a mutable list; the adapter edits it in place through the extensions below. */
    abstract var newsListItems: List<NewsListItem>
    abstract val brandedContentTilePosition: Int
    abstract val enhancedFeedbackPosition: Int
    abstract val savedArticlesPosition: Int
    abstract val scrollTopPosition: Int

    abstract fun getPositionFromFrontElementType(type: FrontElementType): Int

    override fun getItemCount(): Int = newsListItems.size

    /** The ids of the main feed's stories, which modules leave out. */
    fun getVisibleContentIds(loader: NavModuleContentLoader): List<String> =
        loader.mainFeed?.contents?.map { it.id }.orEmpty()

    /** The list position of the ad with this index on the front, or -1. */
    fun getPositionFromAdCount(adCount: Int): Int =
        newsListItems.indexOfFirst { it is SectionNewsListAdItem && it.index == adCount }

    /** The listener the personalized modules' follow controls report to: the host. */
    fun getFollowListener(host: ManageFollowTopicsActivity.OnTopicFollowListener) = host

    class NewsListHeaderItem(viewType: Int, val label: String) : NewsListItem(viewType)

    open class NewsListHeroContentItem(
        viewType: Int,
        content: Content,
        frontHeadline: String?,
        promoImage: Image?,
        val showAuthorsAndBylines: Boolean,
        val isLargeHeroImage: Boolean,
        val isSingleColumn: Boolean,
        /** Stories shown under or beside the hero; null when it has none. */
        val heroSpikes: List<Content>?
    ) : NewsListContentItem(viewType, content, null, frontHeadline, promoImage) {
        val heroSpikesEnabled: Boolean get() = !heroSpikes.isNullOrEmpty()
    }

    /** The subscriber exclusives module: its lead story and the further ones. */
    class NewsListPremiumContentItem(viewType: Int, content: Content, extraHeroContent: List<Content>?) :
        NewsListHeroContentItem(viewType, content, null, null, false, false, true, extraHeroContent) {
        val extraHeroContent: List<Content>? get() = heroSpikes
        /** Set by a holder that had nothing to show, to be told when the data arrives. */
        var updateView: (() -> Unit)? = null
    }

    class NewsListBigStoryContentItem(
        viewType: Int,
        content: Content,
        /** Shown instead of the headline; null when it would repeat it. */
        val bigHeadline: String?,
        frontHeadline: String?,
        promoImage: Image?,
        val heroTopPadding: Boolean,
        val bigStoryContentItems: List<NewsListContentItem>?
    ) : NewsListContentItem(viewType, content, null, frontHeadline, promoImage) {
        val isSingleColumn = true
    }

    /** A story slot of the local or Your Sections modules; a hidden slot keeps its space. */
    class NewsListLocalContentItem(viewType: Int, content: Content, frontHeadline: String?, promoImage: Image?) :
        NewsListContentItem(viewType, content, null, frontHeadline, promoImage, SectionType.LOCAL) {
        var visible = true
    }

    /** A story of a popular front, with its rank from 0. */
    class NewsListPopularContentItem(viewType: Int, content: Content, sectionType: SectionType?, val position: Int) :
        NewsListContentItem(viewType, content, null, null, null, sectionType)

    class NewsListOembedItem(
        viewType: Int,
        val content: Content?,
        val itemId: String?,
        val url: String?,
        /** In dp; 0 lets the embed size itself. */
        val height: Int,
        val htmlUrl: String?,
        val paddingModifier: Int = 0,
        val elevatedBorder: Boolean = false
    ) : NewsListItem(viewType)

    class NewsListTopicsItem(viewType: Int, val module: PersonalizeModule) : NewsListItem(viewType)

    class NewsListSuggestedTopicsItem(viewType: Int, val module: PersonalizeModule) : NewsListItem(viewType)

    class SectionNewsListAdItem(
        viewType: Int,
        /** The ad's index among the front's ads. */
        val index: Int,
        val cst: String?,
        val url: String?,
        val ssts: String?,
        val isBigStoryOn: Boolean,
        var paramountMode: ParamountLayout.ParamountMode,
        val internalName: String?
    ) : NewsListItem(viewType)

    /** The caught-up module; -1 until the unread count is known. */
    class CaughtUpItem(viewType: Int, var caughtUpCount: Int) : NewsListItem(viewType)

    /** A targeted module drawn by its template. */
    class ConfigurableViewItem(viewType: Int, val template: Template) : NewsListItem(viewType) {
        fun interface Template {
            fun onBind(view: View)
        }
    }

    /** An ad slot waiting to be put into the list once the rest of it is built. */
    class AdItem(val viewType: Int, val position: Int, val internalName: String?)
}

/*
 * The models type their items as a read-only List, while the adapter adds, removes and replaces
 * items in place; the list is always built as a MutableList.
 */
fun List<NewsListViewModel.NewsListItem>.add(item: NewsListViewModel.NewsListItem) =
    (this as MutableList).add(item)

fun List<NewsListViewModel.NewsListItem>.add(index: Int, item: NewsListViewModel.NewsListItem) =
    (this as MutableList).add(index, item)

fun List<NewsListViewModel.NewsListItem>.removeAt(index: Int) = (this as MutableList).removeAt(index)

operator fun List<NewsListViewModel.NewsListItem>.set(index: Int, item: NewsListViewModel.NewsListItem) =
    (this as MutableList).set(index, item)
