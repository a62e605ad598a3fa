package com.alravik.android.news.features.base.news

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.common.ui.DelegateViewHolder
import com.alravik.android.common.ui.view.ComposeViewHolder
import com.alravik.android.common.ui.view.pxToDp
import com.alravik.android.configuration.entities.PersonalizeModuleType
import com.alravik.android.configuration.impl.FrontElementType
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.BodyElement
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.NewsletterPublicationResponse
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.content.news.articles.entities.TaboolaRecommendation
import com.alravik.android.content.news.articles.impl.AbstractArticle
import com.alravik.android.content.news.articles.impl.BodyElementImpl
import com.alravik.android.content.news.articles.populateContent
import com.alravik.android.core_networking.ContentRetrievalListener
import com.alravik.android.core_networking.ContentRetriever
import com.alravik.android.euclid_repository.IPreferencesRepository
import com.alravik.android.euclid_repository.parsely.related.RelatedContentRepository
import com.alravik.android.euclid_repository.tracking.usertracking.RealmDb
import com.alravik.android.features.SubscriptionFeature
import com.alravik.android.news.R
import com.alravik.android.news.core.ui.SizeClass
import com.alravik.android.news.core.ui.getSizeClass
import com.alravik.android.news.features.base.analytics.AnalyticsUtility
import com.alravik.android.news.features.base.front.FrontContentViewModel
import com.alravik.android.news.features.base.front.FrontUtilities
import com.alravik.android.news.features.base.news.NewsListViewModel.LoadMoreNewsListContentItem
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListContentItem
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListItem
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListNewsLetterItem
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListPersonalizedContentItem
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_AD_FREE_INLINE
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_BIG_STORY
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_BRANDED_CONTENT
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CAUGHT_UP
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CONFIGURABLE
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CONTENT
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CONTENT_GLOSS
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CONTENT_GLOSS_PROMOTED
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CONTENT_HERO
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CONTENT_HERO_TALL_STACKED
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CONTENT_LARGER
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CONTENT_POPULAR
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CONTINUOUS_LOAD_MORE
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_DAY_GALLERY
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_DISCOVER
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_EDITORS_PICKS
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_ENHANCED_FEEDBACK_INLINE
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_FOOTER
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_HEADER_MORE_STORIES
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_HEADER_TOP_STORIES
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_HOROSCOPES
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_INLINE_GALLERY
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_LOCAL_ERROR
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_LOCAL_NEWS
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_LOCAL_PROMO
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_NEWSLETTER
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_NEWSLETTER_MODULE
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_OEMBED
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_PERSONALIZATION
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_PREMIUM_CONTENT
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_PREMIUM_CONTINUOUS_LOAD_MORE
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_SCORES
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_SUGGESTED_TOPICS
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_TABOOLA_BOTTOM
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_TABOOLA_MID
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_TOPICS
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_WEATHER
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_YOUR_SECTIONS_CTA
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_YOUR_SECTIONS_FOOTER
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_YOUR_SECTIONS_HEADER
import com.alravik.android.news.features.base.news.SectionNewsListFragment.SectionNewsListClickListener
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.CaughtUpItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.ConfigurableViewItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListBigStoryContentItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListHeaderItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListHeroContentItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListLocalContentItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListOembedItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListPopularContentItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListPremiumContentItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListSuggestedTopicsItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListTopicsItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.SectionNewsListAdItem
import com.alravik.android.news.features.base.news.listitems.NewsListItemFactory
import com.alravik.android.news.features.base.news.modules.data.PersonalizedModuleConfigRepository
import com.alravik.android.news.features.base.news.modules.ui.CaughtUpViewHolder
import com.alravik.android.news.features.base.news.modules.ui.PersonalizedViewHolder
import com.alravik.android.news.features.base.news.modules.ui.SavedArticlesViewHolder
import com.alravik.android.news.features.base.news.modules.ui.ScoresViewHolder
import com.alravik.android.news.features.base.news.ui.ModuleHeaderViewHolder
import com.alravik.android.news.features.base.news.ui.ModuleViewHolderFactory
import com.alravik.android.news.features.base.news.ui.ViewHolderFactory
import com.alravik.android.news.features.base.synchronization.ISynchronizationProcessListener
import com.alravik.android.news.features.base.targeting.TargetingConfiguration
import com.alravik.android.news.features.base.targeting.TargetingConfigurationImpl
import com.alravik.android.news.features.base.utils.IconStatusUpdateRegistrationListener
import com.alravik.android.news.features.base.utils.NavModuleContentLoader
import com.alravik.android.news.features.base.utils.OpinionLabeling
import com.alravik.android.news.features.base.utils.ReaderProfileRepositoryOld
import com.alravik.android.news.features.base.utils.ResolveOrphanContentUseCase
import com.alravik.android.news.features.base.utils.TaboolaUtils
import com.alravik.android.news.features.base.view.AdFreeInlineView
import com.alravik.android.news.features.base.view.ContinuousLoadMoreView
import com.alravik.android.news.features.base.view.FrontGallery
import com.alravik.android.news.features.base.view.FrontGlossArticle
import com.alravik.android.news.features.base.view.FrontStackedHeroArticle
import com.alravik.android.news.features.base.view.FrontStackedHeroArticlePager
import com.alravik.android.news.features.base.view.SlateView
import com.alravik.android.news.features.caught_up.domain.FilterAndFreezeCatchUpIdsUseCase
import com.alravik.android.news.features.caught_up.domain.GetFrozenCatchUpIdsUseCase
import com.alravik.android.news.features.configuration.ApiEnvironmentManager
import com.alravik.android.news.features.configuration.ApplicationConfiguration
import com.alravik.android.news.features.front.ActivityNavigation
import com.alravik.android.news.features.front.modules.newsletter.NewsLetterModule
import com.alravik.android.news.features.front.modules.newsletter.NewsLetterUseCase
import com.alravik.android.news.features.front.modules.newsletter.NewsLetterViewModel
import com.alravik.android.news.features.front.modules.yoursections.FrontCTAYS
import com.alravik.android.news.features.front.modules.yoursections.FrontFooterYS
import com.alravik.android.news.features.front.modules.yoursections.FrontHeaderYS
import com.alravik.android.news.features.front.view.ActionViewTemplate
import com.alravik.android.news.features.front.view.AssetCardLargeView
import com.alravik.android.news.features.front.view.AssetCardLedeView
import com.alravik.android.news.features.front.view.AssetCardTrendingView
import com.alravik.android.news.features.front.view.AssetCardView
import com.alravik.android.news.features.front.view.BigStoryCardView
import com.alravik.android.news.features.front.view.EnhancedFeedbackViewModel
import com.alravik.android.news.features.local_storage.PreferencesManager
import com.alravik.android.news.features.my_topics.ManageFollowTopicsActivity
import com.alravik.android.news.features.popular.GetPopularArticlesUsecase
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.utils.NavigationTransformer
import com.alravik.android.weather.utils.IWeatherUrlProducer
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Phone variant of SectionNewsListAdapter: the superclass receives the context, loader and
 * listeners, while this class supplies the phone view model, the phone view-type table and the row
 * mutations it overrides. Nested holders that need adapter state (stateBundle, navModule,
 * justSubscribed, model) are declared inner; the others receive what they need as bind arguments.
 */
class PhoneSectionNewsListAdapter : SectionNewsListAdapter {
    /**
     * Module this front shows, as passed to the constructor. onCreateViewHolder reads its name and
     * url for the recommendation placements and hands it to the load-more holders, and
     * PremiumContentViewHolder tests it with isForYouFront; most other code reads model.navModule
     * instead.
     */
    val navModule: NavModule
    val preferencesRepository: IPreferencesRepository
    /**
     * Phone view model created in the constructor. Its newsListItems list is the only row store:
     * every position passed to onBindViewHolder and to the notify calls in this class is an index
     * into it.
     */
    override val model: PhoneSectionNewsListViewModel
    /**
     * One view built once by getBrandedContentTile in the constructor and handed to every
     * BrandedContentViewHolder as its itemView. Because a View can have only one parent,
     * setBrandedContentTile takes it out of its current parent before asking for a redraw.
     */
    override var brandedContentView: ViewGroup
    private val resolveOrphanContentUseCase: ResolveOrphanContentUseCase
    /**
     * Module holder factory; onCreateViewHolder asks it first and only uses its own when-table
     * when it returns null for the view type.
     */
    private val viewHolderFactory: ViewHolderFactory<RecyclerView.ViewHolder>

    /**
     * Bundle shared by the stacked hero pagers in StackedHeroContentViewHolder and
     * PremiumContentViewHolder. onViewStateRestored swaps in the restored bundle and
     * onSaveInstanceState copies every entry of it into the outgoing state.
     */
    var stateBundle: Bundle
    /**
     * Adapter position of the newsletter row whose signup just succeeded, or -1 for none.
     * NewsLetterViewHolder sets it from its success callback and compares it with its own
     * bindingAdapterPosition on bind to show the subscribed state.
     */
    var justSubscribed: Int
    /**
     * True until continuousLoadMore adds the more-stories header; nothing but the constructor sets
     * it back, so one adapter shows that header once however many batches load.
     */
    private var needsContinuousHeader: Boolean
    /** The impression listeners still waiting for their holder's view to be half visible. */
    private val impressionListeners = HashMap<RecyclerView.ViewHolder, ViewTreeObserver.OnPreDrawListener>()

    /**
     * Order is significant: the fields are set, the view model is built, its caught-up callback is
     * wired, initComponents appends the load-more stub and the first recommendation rows, orphan
     * records are resolved against that list, and only then is the branded tile built. The
     * Activity must also implement ManageFollowTopicsActivity.OnTopicFollowListener whenever a
     * PersonalizedViewHolder row is bound, since onBindViewHolder casts context to it.
     */
    constructor(
        context: Activity,
        contentFeed: ContentFeed,
        navModule: NavModule,
        navModuleContentLoader: NavModuleContentLoader,
        sectionNewsListClickListener: SectionNewsListClickListener,
        paramountAdRequestListener: AdUtility.ParamountAdRequestListener,
        adInteractionListener: AdUtility.AdInteractionListener,
        iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
        emailSubmissionListener: FrontUtilities.EmailSubmissionListener,
        preferencesRepository: IPreferencesRepository,
        weatherUrlProducer: IWeatherUrlProducer,
        relatedContentRepository: RelatedContentRepository,
        backgroundDispatcher: CoroutineDispatcher,
        mainDispatcher: CoroutineDispatcher,
        filterAndFreezeCatchUpIdsUseCase: FilterAndFreezeCatchUpIdsUseCase,
        getAllFrozenCatchUpIdsUseCase: GetFrozenCatchUpIdsUseCase,
        getPopularArticlesUsecase: GetPopularArticlesUsecase,
        newsListItemFactory: NewsListItemFactory,
        viewHolderFactoryAssistedFactory: ModuleViewHolderFactory.AssistedFactory,
        synchronizationProcessListener: ISynchronizationProcessListener,
        resolveOrphanContentUseCase: ResolveOrphanContentUseCase,
        personalizedModuleConfigRepository: PersonalizedModuleConfigRepository,
    ) : super(
        context,
        navModuleContentLoader,
        sectionNewsListClickListener,
        paramountAdRequestListener,
        adInteractionListener,
        iconStatusUpdateRegistrationListener,
        emailSubmissionListener,
        newsListItemFactory
    ) {
        this.navModule = navModule
        this.preferencesRepository = preferencesRepository
        this.resolveOrphanContentUseCase = resolveOrphanContentUseCase
        // The factory receives this adapter itself along with the preferences repository and
        // weather URL producer; it is only consulted later from onCreateViewHolder.
        viewHolderFactory = viewHolderFactoryAssistedFactory.create(this, preferencesRepository, weatherUrlProducer)
        needsContinuousHeader = true
        // Ad-free access and the wide size class are read once here and passed in as plain
        // booleans, so the model keeps the values from construction; continuousLoadMore checks
        // ad-free access again for each candidate ad row.
        model = PhoneSectionNewsListViewModel(
            context,
            contentFeed,
            navModule,
            navModuleContentLoader,
            sectionNewsListClickListener,
            SubscriptionManager.hasFeatureAccess(context, SubscriptionFeature.AdFree.id),
            context.getSizeClass() == SizeClass.Wide,
            ActivityNavigation.getCurrentModule(),
            relatedContentRepository,
            backgroundDispatcher,
            mainDispatcher,
            filterAndFreezeCatchUpIdsUseCase,
            getAllFrozenCatchUpIdsUseCase,
            getPopularArticlesUsecase,
            newsListItemFactory,
            preferencesRepository,
            weatherUrlProducer,
            synchronizationProcessListener,
            personalizedModuleConfigRepository,
        )
        // Whenever the model invokes onCaughtUpCounted, updateCaughtUpCount runs, which updates
        // the model count and redraws the caught-up row.
        model.onCaughtUpCounted = ::updateCaughtUpCount
        // Must follow model creation: initComponents sizes its recommendation configs from
        // model.newsListItems and appends the load-more stub to it. No notify call is made here,
        // and resolveOrphanRecords only notifies when its use case reports a change.
        initComponents()
        resolveOrphanRecords()
        // Built from the model's url, cst and ssts together with the app's ad config; the result
        // is the single shared tile view used by BrandedContentViewHolder.
        brandedContentView =
            getBrandedContentTile(context, model.navModule.url, ApplicationConfiguration.getAdConfig(context), model.cst, model.ssts)
        stateBundle = Bundle()
        justSubscribed = -1
    }

    /**
     * Appends the rows that belong after the main content. The recommendation configs are computed
     * from the list size before the stub is added and are inserted first, so the load-more stub
     * appended afterwards stays the last row, which continuousLoadMore relies on when it removes
     * the last item. For You fronts get no pre-load-more recommendation rows.
     */
    private fun initComponents() {
        if (!FrontUtilities.isForYouFront(model.navModule)) {
            // Get a list of items at which Taboola modules should be inserted
            val config = TaboolaUtils.createPreLoadMoreNewsListItems(
                context,
                model.navModule.name,
                isContinuousLoadMoreEnabled(
                    context, model.navModule
                ),
                model.newsListItems.size
            )

            // If any modules need to be loaded, request their data
            if (config.isNotEmpty()) {
                // Each config either inserts a row or replaces an adjacent ad row, see
                // addOrReplaceTaboolaItem; rows are added without any notify call, so the caller
                // is responsible for a refresh.
                requestTaboolaRecommendations(config)
            }
        }

        // The continuous stub wins over the premium stub. At most one of them is
        // appended, and always as the last item.
        if (isContinuousLoadMoreEnabled(
                context,
                model.navModule
            )
        ) {
            model.newsListItems.add(NewsListItem(VIEW_TYPE_CONTINUOUS_LOAD_MORE))
        } else if (isPremiumContinuousLoadMoreEnabled(
                context,
                model.navModule
            )
        ) {
            model.newsListItems.add(NewsListItem(VIEW_TYPE_PREMIUM_CONTINUOUS_LOAD_MORE))
        }
    }

    /**
     * Rebuilds the base rows, then re-adds the stub and recommendation rows, and only then the
     * newsletter rows, so configured newsletter positions are counted against a list that already
     * holds everything else.
     */
    override fun rebuildContent() {
        super.rebuildContent()
        initComponents()
        newsLetterConfigsLoaded()
    }

    /**
     * The use case receives the live list and may edit it; it returns true when something changed,
     * and since the changed positions are not known here the whole list is redrawn.
     */
    fun resolveOrphanRecords() {
        if (resolveOrphanContentUseCase.resolveOrphanStories(model.newsListItems)) {
            notifyDataSetChanged()
        }
    }

    // Module name and content used for analytics tracking
    private fun getModuleAndContentForTracking(position: Int): Pair<String?, Content?>? {
        // Null only when the position is outside the list, e.g. a stale position after removals;
        // every in-range row yields a Pair, with (null, null) for view types that are not tracked.
        val item = model.newsListItems.getOrNull(position) ?: return null
        // Casts assume the item class matches its view type: a VIEW_TYPE_CONTENT row that is not a
        // NewsListContentItem throws ClassCastException. Example: a VIEW_TYPE_CONTENT_LARGER row
        // at position 3 gives ("larger card module", its content), and a VIEW_TYPE_SCORES row
        // gives ("Sports scores", null).
        return when (item.viewType) {
            VIEW_TYPE_EDITORS_PICKS, VIEW_TYPE_WEATHER, VIEW_TYPE_PERSONALIZATION, VIEW_TYPE_TOPICS,
            VIEW_TYPE_PREMIUM_CONTENT, VIEW_TYPE_SUGGESTED_TOPICS, VIEW_TYPE_HOROSCOPES, VIEW_TYPE_LOCAL_NEWS -> {
                Pair<String?, Content?>(
                    (item as NewsListPersonalizedContentItem).module.analyticsTag,
                    null
                )
            }

            VIEW_TYPE_CONTENT_HERO -> {
                Pair<String?, Content?>(
                    "lede card module",
                    (item as NewsListHeroContentItem).content
                )
            }

            VIEW_TYPE_CONTENT -> {
                Pair<String?, Content?>(
                    "card module",
                    (item as NewsListContentItem).content
                )
            }

            VIEW_TYPE_CONTENT_LARGER -> {
                Pair<String?, Content?>(
                    "larger card module",
                    (item as NewsListContentItem).content
                )
            }

            VIEW_TYPE_SCORES -> {
                Pair<String?, Content?>("Sports scores", null)
            }

            VIEW_TYPE_DAY_GALLERY -> {
                Pair<String?, Content?>("Day in Pictures", null)
            }

            VIEW_TYPE_BRANDED_CONTENT -> {
                Pair<String?, Content?>("brandedContentModule", null)
            }

            VIEW_TYPE_CAUGHT_UP -> {
                Pair<String?, Content?>("caughtUpModule", null)
            }

            VIEW_TYPE_HEADER_MORE_STORIES -> {
                Pair<String?, Content?>(
                    (item as NewsListHeaderItem).label,
                    null
                )
            }

            VIEW_TYPE_BIG_STORY -> {
                Pair<String?, Content?>(
                    "big story main",
                    (item as NewsListBigStoryContentItem).content
                )
            }

            VIEW_TYPE_NEWSLETTER_MODULE -> {
                Pair<String?, Content?>("Daily Briefing Newsletter signup", null)
            }

            VIEW_TYPE_YOUR_SECTIONS_CTA, VIEW_TYPE_YOUR_SECTIONS_HEADER -> {
                Pair<String?, Content?>("yourSections", null)
            }

            VIEW_TYPE_CONTENT_HERO_TALL_STACKED -> {
                Pair<String?, Content?>("toptablehero", null)
            }

            VIEW_TYPE_DISCOVER -> {
                Pair<String?, Content?>("Discover", null)
            }

            VIEW_TYPE_TABOOLA_MID, VIEW_TYPE_TABOOLA_BOTTOM -> {
                Pair<String?, Content?>("taboolaModule", null)
            }

            else -> {
                Pair(null, null)
            }
        }
    }

    /**
     * Reports a tap with a one-based position, so adapter position 0 is sent as 1, and a null
     * module name becomes the empty string. The position is the one the bind lambda captured, so
     * it is the row's index when it was last bound.
     */
    private fun trackModuleArticleTap(position: Int) {
        val moduleAndContentForTracking = getModuleAndContentForTracking(position)
        if (moduleAndContentForTracking != null) {
            AnalyticsUtility.gaModuleArticleTap(
                context,
                moduleAndContentForTracking.first.orEmpty(), moduleAndContentForTracking.second,
                position + 1
            )
        }
    }

    /**
     * RecyclerView calls this per view type when no recycled holder is available. Each branch
     * builds a fresh view except the branded-content branch, which reuses brandedContentView, and
     * the final else branch, which turns view types listed in model.adViewTypes into ad holders
     * and anything else into a CollapseViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Try to get the view holder from the module factory before falling back to the local view types
        var viewHolder: RecyclerView.ViewHolder? = viewHolderFactory.getViewHolder(parent, viewType)

        if (viewHolder == null) {
            viewHolder = when (viewType) {
                VIEW_TYPE_BIG_STORY -> {
                    val view: BigStoryCardView =
                        BigStoryCardView(parent.context)
                    BigStoryCardViewHolder(view)
                }

                VIEW_TYPE_HEADER_TOP_STORIES -> {
                    val headerView = FrontUtilities.getHeaderView(parent)
                    SectionNewsListAdapter.SectionHeaderViewHolder(headerView)
                }

                // isBigStoryOn is copied into the holder at creation, so a holder keeps that value
                // for its whole life even if the model changes later.
                VIEW_TYPE_CONTENT_HERO -> {
                    val view: AssetCardLedeView =
                        AssetCardLedeView(parent.context)
                    AssetCardLedeViewHolder(view, model.isBigStoryOn)
                }

                VIEW_TYPE_CONTENT_HERO_TALL_STACKED -> {
                    val view: FrontStackedHeroArticlePager =
                        FrontStackedHeroArticlePager(parent.context)
                    StackedHeroContentViewHolder(view)
                }

                VIEW_TYPE_CONTENT -> {
                    val view: AssetCardView =
                        AssetCardView(parent.context)
                    AssetCardViewHolder(view)
                }

                VIEW_TYPE_CONTENT_LARGER -> {
                    val view: AssetCardLargeView =
                        AssetCardLargeView(parent.context)
                    AssetCardLargeViewHolder(view)
                }

                VIEW_TYPE_CONTENT_POPULAR -> {
                    val view: AssetCardTrendingView =
                        AssetCardTrendingView(parent.context)
                    ContentViewHolder(view)
                }

                // Plain and promoted gloss rows share one holder class; GlossContentViewHolder
                // tells them apart at click time from data.viewType.
                VIEW_TYPE_CONTENT_GLOSS -> {
                    val view: FrontGlossArticle =
                        FrontGlossArticle(parent.context)
                    GlossContentViewHolder(view)
                }

                VIEW_TYPE_CONTENT_GLOSS_PROMOTED -> {
                    val view: FrontGlossArticle =
                        FrontGlossArticle(parent.context)
                    GlossContentViewHolder(view)
                }

                VIEW_TYPE_INLINE_GALLERY -> {
                    val view: FrontGallery = FrontGallery(parent.context)
                    GalleryViewHolder(view, this)
                }

                // No new view is inflated: the holder wraps the shared brandedContentView, which
                // BrandedContentViewHolder.bind sizes and styles.
                VIEW_TYPE_BRANDED_CONTENT -> {
                    val view: View = brandedContentView
                    BrandedContentViewHolder(view)
                }

                // All of these personalized module types share one holder built from the adapter's
                // context; the module to show comes from the NewsListPersonalizedContentItem at
                // bind time.
                VIEW_TYPE_EDITORS_PICKS, VIEW_TYPE_WEATHER, VIEW_TYPE_TOPICS, VIEW_TYPE_PREMIUM_CONTENT,
                VIEW_TYPE_SUGGESTED_TOPICS, VIEW_TYPE_HOROSCOPES, VIEW_TYPE_LOCAL_NEWS -> {
                    PersonalizedViewHolder(context, this)
                }

                VIEW_TYPE_NEWSLETTER -> {
                    val view: View =
                        FrontUtilities.getNewsLetterView(parent.context, emailSubmissionListener)
                    NewsListAdapter.SimpleViewHolder(view)
                }

                VIEW_TYPE_DAY_GALLERY -> {
                    SectionNewsListAdapter.DayGalleryViewHolder(parent.context, this)
                }

                VIEW_TYPE_LOCAL_PROMO -> {
                    val view: View = FrontUtilities.getLocalPromoView(parent.context)
                    SectionNewsListAdapter.LocalPromoViewHolder(view)
                }

                VIEW_TYPE_LOCAL_ERROR -> {
                    val view: View = FrontUtilities.getLocalErrorView(parent)
                    SectionNewsListAdapter.LocalErrorViewHolder(view)
                }

                VIEW_TYPE_FOOTER -> {
                    val view: View = FrontUtilities.getFooterView(parent.context)
                    NewsListAdapter.SimpleViewHolder(view)
                }

                VIEW_TYPE_OEMBED -> {
                    val view: View = FrontUtilities.getOembedView(parent.context)
                    SectionNewsListAdapter.FrontOembedViewHolder(view)
                }

                VIEW_TYPE_AD_FREE_INLINE -> {
                    SectionNewsListAdapter.SectionNewsViewHolder(
                        AdFreeInlineView(context)
                    )
                }

                // The template's viewModel is the shared ActionViewTemplate.enhancedViewModel, so
                // every enhanced feedback row shows the same view model instance.
                VIEW_TYPE_ENHANCED_FEEDBACK_INLINE -> {
                    val template = ActionViewTemplate<EnhancedFeedbackViewModel>(parent.context)
                    template.viewModel = ActionViewTemplate.enhancedViewModel
                    SectionNewsListAdapter.SectionNewsViewHolder(template)
                }

                VIEW_TYPE_CONFIGURABLE -> {
                    val view: View = SlateView(
                        context
                    )
                    ConfigurableViewHolder(view)
                }

                // Excluded asset ids are computed once when the holder is created and kept by it
                // for its lifetime.
                VIEW_TYPE_CONTINUOUS_LOAD_MORE -> {
                    ContinuousLoadMoreViewHolder(
                        ContinuousLoadMoreView(context),
                        navModule,
                        getExcludedAssetIds(context)
                    )
                }

                // The premium variant gets the module's phone feed URL suffix instead of excluded
                // ids.
                VIEW_TYPE_PREMIUM_CONTINUOUS_LOAD_MORE -> {
                    PremiumContinuousLoadMoreViewHolder(
                        ContinuousLoadMoreView(context),
                        navModule.attributes.feedUrlSuffixPhone
                    )
                }

                VIEW_TYPE_YOUR_SECTIONS_CTA -> {
                    val frontCTAYS = FrontCTAYS(parent.context)
                    SstsMoreModuleCTAHolder(
                        frontCTAYS,
                        this
                    )
                }

                VIEW_TYPE_YOUR_SECTIONS_HEADER -> {
                    val frontHeaderYS = FrontHeaderYS(parent.context)
                    SstsMoreModuleHeaderHolder(frontHeaderYS)
                }

                VIEW_TYPE_YOUR_SECTIONS_FOOTER -> {
                    val footerView = FrontFooterYS(parent.context)
                    SstsMoreModuleFooterHolder(footerView)
                }

                VIEW_TYPE_NEWSLETTER_MODULE -> {
                    val newsLetterView = NewsLetterModule(context)
                    NewsLetterViewHolder(newsLetterView)
                }

                VIEW_TYPE_TABOOLA_MID -> {
                    val name = navModule.name
                    // The module name is matched case-insensitively: "Home" or "HOME" select the
                    // home placement and page type, any other name the section-front pair.
                    val isHome = name.lowercase() == "home"
                    // Set up Taboola Placements
                    val placementName: String
                    val pageType: String
                    if (isHome) {
                        placementName = "Mid Homepage Thumbnails - Redesign"
                        pageType = "home"
                    } else {
                        placementName = "Mid Section Front Thumbnails - Redesign"
                        pageType = "category"
                    }

                    // The placement view is configured entirely here; TaboolaViewHolder.bind does
                    // nothing, so a recycled holder keeps this setup. The literal
                    // "thumbnails-c-new" and 0 are passed as given.
                    val tabBand = TaboolaUtils.setupPlacement(
                        context,
                        navModule.url,
                        pageType,
                        placementName,
                        "thumbnails-c-new",
                        0,
                        navModule.name
                    )

                    //Set up padding for the Taboola item
                    val margin = context.resources.getDimension(R.dimen.paramount_header_side_padding)
                        .toInt()
                    tabBand.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.standard_background_color
                        )
                    )
                    // Horizontal padding is the full header side padding and vertical padding half
                    // of it with integer division: a 16 px dimension gives 16, 8, 16, 8 and a 15
                    // px one gives 15, 7, 15, 7.
                    tabBand.setPadding(margin, margin / 2, margin, margin / 2)
                    TaboolaViewHolder(tabBand)
                }

                // Same construction as the mid row but with the below-content placement names and
                // a different literal; keep the two branches in step when changing padding or
                // background.
                VIEW_TYPE_TABOOLA_BOTTOM -> {
                    val name = navModule.name
                    val isHome = name.lowercase() == "home"
                    // Set up Taboola Placements
                    val placementNameBelow: String
                    val pageTypeBelow: String
                    if (isHome) {
                        placementNameBelow = "Below Homepage Thumbnails - Redesign"
                        pageTypeBelow = "home"
                    } else {
                        placementNameBelow = "Below Section Front Thumbnails - Redesign"
                        pageTypeBelow = "category"
                    }

                    val tabBandBelow = TaboolaUtils.setupPlacement(
                        context,
                        navModule.url,
                        pageTypeBelow,
                        placementNameBelow,
                        "thumbnails-b",
                        0,
                        navModule.name
                    )

                    //Set up padding for the Taboola item
                    val margin = context.resources.getDimension(R.dimen.paramount_header_side_padding)
                        .toInt()
                    tabBandBelow.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.standard_background_color
                        )
                    )
                    tabBandBelow.setPadding(margin, margin / 2, margin, margin / 2)
                    TaboolaViewHolder(tabBandBelow)
                }

                else -> {
                    // Ad view types are those in model.adViewTypes, to which continuousLoadMore
                    // adds each type it creates; an unknown type that neither the factory nor any
                    // branch handles gets a CollapseViewHolder rather than an exception.
                    if (model.adViewTypes.contains(viewType)) {
                        SectionNewsListAdapter.AdViewHolder(parent)
                    } else {
                        NewsListAdapter.CollapseViewHolder(
                            parent.context
                        )
                    }
                }
            }
        }
        return viewHolder
    }

    /**
     * Configs are applied in list order against the live list, so each insertion shifts the rows
     * after it before the next config is applied.
     */
    private fun requestTaboolaRecommendations(configs: List<TaboolaUtils.SinglePositionTaboolaConfig>) {
        for (config in configs) {
            setRecommendedContentData(config)
        }
    }

    /**
     * Branches are tested top to bottom and only the first matching holder class binds; a holder
     * matching none is left as it was. Each branch casts the row to the item type its holder
     * expects. Whatever branch runs, the AR module impression call at the end fires on every bind,
     * including rebinds caused by notifyItemChanged.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = model.newsListItems[position]
        // SavedArticlesViewHolder needs only the item's itemsSize and this adapter.
        if (holder is SavedArticlesViewHolder) {
            holder.bind(item.itemsSize, this)
        } else if (holder is SectionNewsListAdapter.SectionHeaderViewHolder) {
            holder.bind(item as NewsListHeaderItem)
        } else if (holder is ModuleHeaderViewHolder) {
            holder.bindHeaderItem(item as NewsListHeaderItem)
        } else if (holder is StackedHeroContentViewHolder) {
            holder.bind(item as NewsListHeroContentItem, newsListClickListener)
        } else if (holder is BigStoryCardViewHolder) {
            holder.bind(
                item as NewsListBigStoryContentItem, newsListClickListener
            ) { trackModuleArticleTap(position) }
        } else if (holder is AssetCardLedeViewHolder) {
            holder.bind(
                item as NewsListHeroContentItem,
                iconStatusUpdateRegistrationListener,
                newsListClickListener
            ) { trackModuleArticleTap(position) }
        } else if (holder is ContentViewHolder) {
            holder.bind(
                item as NewsListPopularContentItem,
                iconStatusUpdateRegistrationListener,
                newsListClickListener
            ) { trackModuleArticleTap(position) }
        } else if (holder is AssetCardViewHolder) {
            holder.bind(
                item as NewsListContentItem,
                iconStatusUpdateRegistrationListener,
                newsListClickListener
            ) { trackModuleArticleTap(position) }
        } else if (holder is AssetCardLargeViewHolder) {
            holder.bind(
                item as NewsListContentItem,
                iconStatusUpdateRegistrationListener,
                newsListClickListener
            ) { trackModuleArticleTap(position) }
        } else if (holder is GlossContentViewHolder) {
            holder.bind(
                item as NewsListContentItem,
                iconStatusUpdateRegistrationListener,
                newsListClickListener
            ) { trackModuleArticleTap(position) }
        } else if (holder is GalleryViewHolder) {
            holder.bind(item as NewsListContentItem)
        } else if (holder is BrandedContentViewHolder) {
            holder.bind()
        } else if (holder is SectionNewsListAdapter.AdViewHolder) {
            // Ad holders receive this adapter and the row position; updateParamountAd sets the
            // item's paramountMode before notifying, so this bind sees the new mode.
            holder.bind(item as SectionNewsListAdItem, this, position)
        } else if (holder is ScoresViewHolder) {
            holder.bind()
        } else if (holder is PersonalizedViewHolder) {
            // context is cast to ManageFollowTopicsActivity.OnTopicFollowListener; an Activity
            // that does not implement it makes this bind throw ClassCastException.
            val module = item as NewsListPersonalizedContentItem
            holder.bind(
                module,
                model.getFollowListener(context as ManageFollowTopicsActivity.OnTopicFollowListener)
            )
        } else if (holder is SectionNewsListAdapter.DayGalleryViewHolder) {
            holder.bind(newsListClickListener)
        } else if (holder is SectionNewsListAdapter.LocalPromoViewHolder) {
            holder.bind(newsListClickListener)
        } else if (holder is SectionNewsListAdapter.LocalErrorViewHolder) {
            holder.bind(newsListClickListener)
        } else if (holder is SectionNewsListAdapter.FrontOembedViewHolder) {
            holder.bind(
                item as NewsListOembedItem,
                newsListClickListener
            )
        } else if (holder is SectionNewsListAdapter.SectionNewsViewHolder) {
            // Ad-free inline and enhanced feedback rows are both created as SectionNewsViewHolder;
            // they receive whether this position is listed in the targeting response.
            holder.bind(isPositionTargetedContent(position), position)
        } else if (holder is ConfigurableViewHolder) {
            holder.bind(item as ConfigurableViewItem)
        } else if (holder is CaughtUpViewHolder) {
            holder.bind(
                item as CaughtUpItem,
                newsListClickListener
            ) { trackModuleArticleTap(position) }
        } else if (holder is SectionNewsListAdapter.ContinuousLoadMoreViewHolder) {
            holder.bind()
        } else if (holder is SectionNewsListAdapter.PremiumContinuousLoadMoreViewHolder) {
            holder.bind()
        } else if (holder is SectionNewsListAdapter.FeaturedTopicsViewHolder) {
            val topic = item as NewsListTopicsItem
            holder.bind(topic)
        } else if (holder is SectionNewsListAdapter.SuggestedTopicsViewHolder) {
            val topic = item as NewsListSuggestedTopicsItem
            holder.bind(topic)
        } else if (holder is NewsLetterViewHolder) {
            val newsListItem = item as NewsListNewsLetterItem
            holder.bind(newsListItem)
        } else if (holder is SstsMoreModuleCTAHolder) {
            holder.bind()
        } else if (holder is SstsMoreModuleFooterHolder) {
            holder.bind()
        } else if (holder is SstsMoreModuleHeaderHolder) {
            holder.bind(newsListClickListener)
        } else if (holder is PremiumContentViewHolder) {
            holder.bind(
                item as NewsListPremiumContentItem,
                iconStatusUpdateRegistrationListener,
                newsListClickListener
            ) { trackModuleArticleTap(position) }
        }else if (holder is DelegateViewHolder) {
            // DelegateViewHolder and ComposeViewHolder instances, which this class never creates
            // itself, receive the raw row item.
            holder.bindData(item)
        }else if (holder is ComposeViewHolder) {
            holder.bindData(item)
        }else if (holder is TaboolaViewHolder) {
            holder.bind()
        }

        AnalyticsUtility.gaARModuleImpression(holder.itemView.context, item)
    }

    /**
     * Waits for the first pre-draw after attach so the view is measured and positioned before
     * visibility is judged. A row already half visible is reported at once; otherwise a listener
     * keeps checking on later pre-draws.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The position is read at attach time and reused inside the pre-draw callback; a holder
        // with NO_POSITION, e.g. one whose item is being removed, is not tracked.
        val itemPosition = holder.bindingAdapterPosition

        if (itemPosition == RecyclerView.NO_POSITION) {
            return
        }

        val view = holder.itemView
        view.doOnPreDraw {
            if (isHalfVisible(view)) {
                trackModuleImpression(itemPosition)
            } else {
                trackModuleImpressionWhenViewIsDrawn(holder)
            }
        }
    }

    /**
     * Removes the pending listener for this holder, if any, so a view scrolled off before reaching
     * half visibility stops checking, and drops the map entry so impressionListeners no longer
     * holds the holder. An impression already reported is not affected.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)

        val vto = holder.itemView.viewTreeObserver

        val listener: ViewTreeObserver.OnPreDrawListener? = impressionListeners.remove(holder)
        vto.removeOnPreDrawListener(listener)
    }

    /**
     * Same lookup as trackModuleArticleTap but reported as an impression, again with the one-based
     * position and an empty module name when none maps.
     */
    private fun trackModuleImpression(
        position: Int
    ) {
        val moduleAndContentForTracking = getModuleAndContentForTracking(position)
        if (moduleAndContentForTracking != null) {
            AnalyticsUtility.gaModuleImpressionInformation(
                context,
                moduleAndContentForTracking.first.orEmpty(),
                position + 1,
                moduleAndContentForTracking.second
            )
        }
    }

    /**
     * Ratio of on-screen height to measured height against VIEW_MINIMUM_VISIBLE_RATIO. Example:
     * measured 400 px with 200 visible gives 0.5 and counts; 199 visible gives 0.4975 and does
     * not. With a measured height of 0 the float division gives NaN when nothing is visible, which
     * fails the test, or infinity otherwise, which passes.
     */
    private fun isHalfVisible(view: View): Boolean {
        val visibleRect = Rect()
        // getGlobalVisibleRect returns false when no part of the view is on screen, e.g. fully
        // scrolled off or clipped, so such a view is never half visible.
        val isVisible = view.getGlobalVisibleRect(visibleRect)
        if (!isVisible) {
            return false
        }
        return visibleRect.height().toFloat() / view.measuredHeight >= VIEW_MINIMUM_VISIBLE_RATIO
    }

    /**
     * Only track the module impression if the view is at least half visible
     */
    private fun trackModuleImpressionWhenViewIsDrawn(
        holder: RecyclerView.ViewHolder
    ) {
        // The position is captured when the listener is installed and reused when it fires, so the
        // impression carries that index even if rows move in between.
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val vto = holder.itemView.viewTreeObserver
        // The listener stays installed until the view is half visible once, then removes itself so
        // the impression is tracked only once, or until the view is detached. Returning true never
        // blocks the draw.
        vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (isHalfVisible(holder.itemView)) {
                    trackModuleImpression(position)
                    // as soon as we track the item, remove this listener so we don't track it again
                    vto.removeOnPreDrawListener(this)
                    impressionListeners.remove(holder)
                }
                return true
            }
        }.also { impressionListeners[holder] = it })
    }

    /**
     * False when no targeting response has arrived; otherwise true only if this adapter position
     * is listed, e.g. positions [2, 9] make rows 2 and 9 targeted and all others not.
     */
    private fun isPositionTargetedContent(pos: Int): Boolean {
        if (model.targetingConfigResponse != null) {
            return model.targetingConfigResponse!!.positions
                .contains(pos)
        }
        return false
    }

    /**
     * The model count is updated before the redraw so the caught-up row binds with the new value.
     */
    fun updateCaughtUpCount() {
        model.updateCaughtUpCount()
        // The caught-up item is the one the tracking map labels caughtUpModule. If none is
        // present, only the model count is updated and nothing is redrawn.
        val pos = model.newsListItems.indexOfFirst {
            it.viewType == VIEW_TYPE_CAUGHT_UP
        }
        pos.takeIf { it >= 0 }?.let { notifyItemChanged(it) }

    }

    /**
     * Resizes the shared tile's ad and asks for it to be redrawn. The ad size is full width with
     * the branded_content_height dimension converted by pxToDp. When the model has no tile
     * position (-1) the whole list is redrawn instead of one row.
     */
    override fun setBrandedContentTile() {
        // A View can have only one parent, so the tile is removed from wherever it currently sits
        // before the row is redrawn.
        if (brandedContentView.parent != null) {
            val viewGroup = brandedContentView.parent as ViewGroup
            viewGroup.removeView(brandedContentView)
        }
        val brandedContentHeight = brandedContentView.context.resources.
                getDimension(R.dimen.branded_content_height).toInt()
        // Unlike BrandedContentViewHolder.bind, the first child of adViewContainer is cast without
        // a safe cast, so when the container exists that child must be an AdManagerAdView.
        val layout = brandedContentView.findViewById<ViewGroup>(R.id.adViewContainer)
        if (layout != null) {
            (layout.getChildAt(0) as AdManagerAdView).setAdSizes(
                AdSize(
                    AdSize.FULL_WIDTH,
                    pxToDp(brandedContentView.context, brandedContentHeight)
                )
            )
        }
        if (model.brandedContentTilePosition != -1) {
            notifyItemChanged(model.brandedContentTilePosition)
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * No-op when the model reports -1; otherwise one row is removed and reported at the same
     * index.
     */
    override fun removeBrandedContentTile() {
        val position = model.brandedContentTilePosition
        if (position != -1) {
            model.newsListItems.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * The model maps the ad counter to a row index, -1 meaning no matching ad row. The row found
     * must be a SectionNewsListAdItem, since it is cast directly, and its mode is written before
     * notifyItemChanged so the AdViewHolder rebinds with it.
     */
    override fun updateParamountAd(paramountMode: ParamountLayout.ParamountMode, adCount: Int) {
        val index = model.getPositionFromAdCount(adCount)
        if (index != -1) {
            // Modify the paramount mode for the item before notifying the change.
            val item = model.newsListItems[index] as SectionNewsListAdItem
            item.paramountMode = paramountMode
            notifyItemChanged(index)
        }
    }

    override fun getElementTypePosition(type: FrontElementType): Int {
        return model.getPositionFromFrontElementType(type)
    }

    /**
     * The model's first local section index; removeLocalPromo and updateLocalItems treat -1 as no
     * local section.
     */
    override fun getLocalSectionFirstItemAdapterPosition(): Int {
        return model.firstLocalSectionContentPosition
    }

    /**
     * Removes the row at the first local section position and redraws every row from there to the
     * end, so the tap lambdas and targeting checks that use the bind position are rebound with the
     * shifted positions. Example: with the promo at 5 and model.itemCount at 19 after removal,
     * rows 5 through 18 are redrawn.
     */
    override fun removeLocalPromo() {
        val localPromoPos = model.firstLocalSectionContentPosition
        // Guards both -1 and a stale index at or past the end of the list; either leaves the list
        // untouched.
        if (model.newsListItems.size > localPromoPos && localPromoPos != -1) {
            model.newsListItems.removeAt(localPromoPos)
            notifyItemRemoved(localPromoPos)
            notifyItemRangeChanged(
                localPromoPos, model.itemCount - localPromoPos
            )
        }
    }

    /**
     * There is no -1 check here: callers must only call this when the model has an enhanced
     * feedback row, as removeAt throws for an index outside the list. Later rows are redrawn as in
     * removeLocalPromo.
     */
    override fun removeEnhancedFeedback() {
        val pos = model.enhancedFeedbackPosition
        model.newsListItems.removeAt(pos)
        notifyItemRemoved(pos)
        notifyItemRangeChanged(pos, model.itemCount - pos)
    }

    /**
     * Same contract as removeEnhancedFeedback, with the saved articles position: a valid row index
     * is required.
     */
    override fun removeSavedArticles() {
        val pos = model.savedArticlesPosition
        model.newsListItems.removeAt(pos)
        notifyItemRemoved(pos)
        notifyItemRangeChanged(pos, model.itemCount - pos)
    }

    /**
     * Hides the your-sections cards without removing them: AssetCardViewHolder and
     * AssetCardLargeViewHolder bind a hidden NewsListLocalContentItem as INVISIBLE, so the cards
     * keep their space. Rows of other types in the range are left alone, and indexes past the end
     * of the list are skipped.
     */
    fun fadeYourSectionsItems() {
        val firstPos = model.firstYourSectionsContentPosition
        val lastPos = firstPos + model.yourSectionsLength

        for (pos in firstPos until lastPos) {
            if (pos < model.newsListItems.size) {
                val item = model.newsListItems[pos]
                if (item is NewsListLocalContentItem) {
                    item.visible = false
                }
            }
        }

        // The redraw covers one row more than the loop: with firstPos 10 and yourSectionsLength 3,
        // rows 10 to 12 are hidden and rows 10 to 13 are redrawn.
        notifyItemRangeChanged(
            firstPos, model.yourSectionsLength + 1
        )
    }

    /**
     * Does nothing without a local section. Otherwise the local module is given the secondary
     * local feed's contents; when that feed or its contents are null the module keeps its old
     * content, and the row is redrawn either way.
     */
    override fun updateLocalItems() {
        val firstPos = model.firstLocalSectionContentPosition
        if (firstPos != -1) {
            val item = model.newsListItems[firstPos]
            // A promo or error row gives way to the local module: the list is built again.
            if (item !is NewsListPersonalizedContentItem) return rebuildContent()
            val secondaryFeed = navModuleContentLoader
                .getSecondaryFeed(FrontElementType.SECTION_LOCAL.toSectionType())
            val contentItems = secondaryFeed?.contents?.toTypedArray()
            if (contentItems != null && item is NewsListPersonalizedContentItem) {
                item.module.setContent(contentItems)
            }
            notifyItemRangeChanged(firstPos, 1)
        }
    }

    /**
     * Refills the your-sections slots from the secondary feed, skipping stories the main feed
     * already has or that SectionNewsListFragment.incomingExcludeIds lists. Slots are filled in
     * feed order and the loop stops when the slots are full or the feed runs out. Example: 3 slots
     * and feed [A, B, C, D] with B also in the main feed give A, C, D. Without that feed nothing
     * changes and nothing is redrawn.
     */
    override fun updateYourSections() {
        val mainFeed = navModuleContentLoader.mainFeed
        val stsFeed = navModuleContentLoader
            .getSecondaryFeed(FrontElementType.SECTION_YOUR_SECTIONS.toSectionType())
        val stsItems = stsFeed?.contents
        val firstPos = model.firstYourSectionsContentPosition
        if (stsItems != null && stsFeed != null) {
            var index = 0
            var stsItemPos = 0
            while (index < model.yourSectionsLength && stsItemPos < stsItems.size) {
                val stsItem = stsItems[stsItemPos]
                val contentPos = firstPos + index
                stsItemPos++
                val mainItem = mainFeed?.contents?.find { it.id == stsItem.id }
                // Only an accepted story advances index, so skipped stories leave no gaps; a slot
                // whose row is not a NewsListLocalContentItem still counts as filled.
                if (mainItem == null && !SectionNewsListFragment.incomingExcludeIds.contains(stsItem.id)) {
                    val item = model.newsListItems[contentPos]
                    if (item is NewsListLocalContentItem) {
                        // visible = true undoes fadeYourSectionsItems, and the view type below is
                        // recomputed so the slot's card type follows the new content.
                        item.visible = true
                        item.content = stsItem
                        item.promoImage = stsFeed.contentsPromoImages[item.content.id]
                        item.frontHeadline = stsFeed.contentsFrontHeadlines[item.content.id]

                        item.viewType = model.getContentItemViewType(
                            model.frontConfig,
                            item.content
                        )
                    }
                    index++
                }
            }
            // As in fadeYourSectionsItems, one row past the slots is redrawn.
            notifyItemRangeChanged(
                firstPos, model.yourSectionsLength + 1
            )
        }
    }

    /**
     * Appends one batch of continuous load-more results and assumes the last row is the load-more
     * stub: a null or empty batch removes that last row and ends loading, while a non-empty batch
     * replaces it with an optional header, the new cards, interleaved ad rows and, while the
     * search limit is not reached, a new stub. Recommendation rows for the batch are inserted
     * before the final remove-and-insert notifications.
     */
    override fun continuousLoadMore(contentList: Array<Content>?, searchCount: Int, isPremium: Boolean) {
        if (contentList.isNullOrEmpty()) {
            // no more loading can happen
            if (model.newsListItems.isNotEmpty()) {
                val pos = model.newsListItems.size - 1
                model.newsListItems.removeAt(pos)
                notifyItemRemoved(pos)
            }
        } else {
            // startPos is the size with the stub still in place, so startPos - 1 is the stub's
            // index used by the final notify calls.
            val startPos = model.newsListItems.size
            // When the app config enables excludeAssetIds, cards already in the list are filtered
            // out first; the analytics count below is the filtered size.
            val articles = when (ApplicationConfiguration.getAppConfig(context).contentApiFeatures.excludeAssetIds) {
                true -> filterLoadMoreContent(contentList)
                false -> contentList.toList()
            }
            AnalyticsUtility.trackContinuousLoadMore(context, articles.size)

            // track how many things are injected by continuous load more to adjust paramount intervals
            var injectedAds = model.newsListItems.filterIsInstance<SectionNewsListAdItem>().size

            // remove the continuous load more view
            model.newsListItems.removeAt(model.newsListItems.size - 1)
            // track how many things to inject for taboola context
            val beforeCount = model.newsListItems.size
            // count starts at the list size after the stub is removed and grows by one per card
            // only, so the position given to setLoadMorePosition ignores the header and ad rows:
            // with 29 rows left and a new header, the first card sits at index 30 and is recorded
            // as 29.
            var count = model.newsListItems.size
            // The "more stories" header is added only before the first batch. The flag
            // is set back to true only in the constructor.
            if (needsContinuousHeader) {
                // The header text follows isPremium of the batch that adds it, which is only the
                // first one.
                val title = context.getString(if(isPremium) R.string.more_premium_stories_header else R.string.more_stories_header)
                model.newsListItems.add(
                    NewsListHeaderItem(
                        VIEW_TYPE_HEADER_MORE_STORIES,
                        title
                    )
                )
                needsContinuousHeader = false
            }
            articles.forEachIndexed { index, content ->
                AnalyticsUtility.setLoadMorePosition(content.id, count)
                count++
                model.loadMoreIds.add(content.id)
                model.newsListItems.add(LoadMoreNewsListContentItem(VIEW_TYPE_CONTENT, content))
                // An ad row follows every fourth card of the batch, i.e. after batch indexes 3, 7,
                // 11 and so on, unless the user has ad-free access, which is checked for each
                // candidate. The index restarts with every batch, so a batch of 3 cards gets no
                // ad.
                if (index > 0 && (index + 1) % AD_UNIT_INTERVAL == 0 && !SubscriptionManager.hasFeatureAccess(context, SubscriptionFeature.AdFree.id)) {
                    // Each injected ad gets a distinct view type offset from the running ad count:
                    // with 2 ad rows already in the list the next ones get types 1011 and 1012 and
                    // ad indexes 2 and 3. Adding the type to model.adViewTypes makes
                    // onCreateViewHolder build an AdViewHolder for it.
                    val adViewType = injectedAds + 1009
                    model.newsListItems.add(
                        SectionNewsListAdItem(
                            adViewType,
                            injectedAds,
                            model.cst,
                            model.navModule.url,
                            model.cst,
                            model.isBigStoryOn,
                            SectionNewsListPresenter.getMostRecentParamountState(injectedAds) ?: ParamountLayout.DEFAULT_PARAMOUNT_MODE_SINGLECOLUMN,
                            "section_front_bottom"
                        )
                    )

                    injectedAds++

                    model.adViewTypes.add(adViewType)
                }
            }

            // The stub is re-added only while searchCount is below the configured limit: with a
            // limit of 5, searchCount 4 adds a stub and searchCount 5 leaves the list without one.
            if(searchCount < ApplicationConfiguration.getAppConfig(context).continuousLoadMoreConfig.searchCount) {
                // The re-added stub has the type of this batch, so a premium batch keeps the
                // premium stub.
                val loadMoreItemViewType = if(isPremium) VIEW_TYPE_PREMIUM_CONTINUOUS_LOAD_MORE else VIEW_TYPE_CONTINUOUS_LOAD_MORE
                // add the continuous load more stub back on for the next refresh if still within max
                model.newsListItems.add(NewsListItem(loadMoreItemViewType))
            }

            // compute for continuous load more taboola injected items
            val headerIndex = model.newsListItems.indexOfFirst {
                it.viewType == VIEW_TYPE_HEADER_MORE_STORIES
            }
            // beforeCount marks where this batch's rows begin, with the header at that index when
            // it was added here; headerIndex is the first more-stories header anywhere in the
            // list, -1 if there is none.
            val configs = TaboolaUtils.createPostLoadMoreNewsListItems(
                context,
                model.navModule.name,
                beforeCount,
                model.newsListItems.size,
                headerIndex
            )

            // if any modules need to be loaded, request their data
            if (configs.isNotEmpty()) {
                requestTaboolaRecommendations(configs)
            }
            // The stub at startPos - 1 was replaced by everything from there to the end.
            notifyItemRemoved(startPos - 1)
            // Example: with the stub at 29 (startPos 30), a batch adding a header, 8 cards, 2 ads
            // and a new stub grows the list to 41, giving notifyItemRemoved(29) then
            // notifyItemRangeInserted(29, 12).
            notifyItemRangeInserted(startPos - 1, model.newsListItems.size - startPos + 1)
        }
    }

    /**
     * A null bundle keeps the current one; either way the restored flag is written, so after this
     * call the bundle copied by onSaveInstanceState carries it.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        if(savedInstanceState != null) {
            stateBundle = savedInstanceState
        }
        stateBundle.putBoolean(VIEW_HAS_BEEN_RESTORED, true)
    }

    /**
     * Every entry of stateBundle, including the restored flag, is copied into the outgoing bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putAll(stateBundle)
    }

    /**
     * Filters out assets that have already been loaded
     */
    private fun filterLoadMoreContent(data: Array<Content>): List<Content> {
        // Compares each incoming article with the rows already in the list, by id or by
        // description, and keeps only the unmatched ones in their original order. The batch is not
        // in the list yet, so matches within the batch itself are not checked: two copies of a new
        // article both survive.
        val newArticles = mutableListOf<Content>()

        for (article in data) {
            val exists = model.newsListItems.any {
                (it as? NewsListContentItem)?.content?.id == article.id ||
                // this double check if the description is the same as the one that exists
                (it as? NewsListContentItem)?.content?.description == article.description
            }

            if (!exists) {
                newArticles.add(article)
            }
        }

        return newArticles
    }

    @Synchronized
    private fun setRecommendedContentData(config: TaboolaUtils.SinglePositionTaboolaConfig?) {
        // if there are no items in the list, we do not want to inject any
        if(model.newsListItems.isEmpty()) {
            return
        }

        if (config != null && config.config.enabled) {
            // A mid row goes at the config's adjusted position unless the config is both
            // pre-load-more and in the standard group, in which case a bottom row goes at the end
            // of the list. At the end there is no row after, so a trailing ad row is replaced
            // rather than followed.
            if (!config.isPreLoadMore || !config.isStandardTaboolaGroup) {
                // inject mid module
                addOrReplaceTaboolaItem(
                    config.adjustedPosition,
                    NewsListViewModel.NewsListTaboolaItemMid()
                )
            } else {
                // inject bottom item
                addOrReplaceTaboolaItem(
                    model.newsListItems.size,
                    NewsListViewModel.NewsListTaboolaItemBottom()
                )
            }
        }
    }

    /**
     * Inserts the taboola item at the position, replacing an ad item right before or at that position instead.
     */
    private fun addOrReplaceTaboolaItem(pos: Int, item: NewsListItem) {
        // pos must lie between 0 and the list size. Example: placing at 6 replaces an ad row at 5,
        // else an ad row at 6, else inserts and shifts rows from 6 down; in the replace cases the
        // list size does not change.
        val before = model.newsListItems.getOrNull(pos - 1)
        val after = model.newsListItems.getOrNull(pos)
        if (before is SectionNewsListAdItem) {
            model.newsListItems[pos - 1] = item
        } else if (after is SectionNewsListAdItem) {
            model.newsListItems[pos] = item
        } else {
            model.newsListItems.add(pos, item)
        }
    }

    /**
     * Newsletter rows come from NewsLetterUseCase for this module name, null meaning none; each
     * insertion is reported with notifyItemInserted at its index.
     */
    fun newsLetterConfigsLoaded() {
        val configs = NewsLetterUseCase.insert(context, model.navModule.name)
        if (configs != null) {
            // On the For You front one config is chosen at random and placed directly before the
            // first popular content module; with no such module nothing is added. An empty config
            // list falls to the other branch and adds nothing.
            if (FrontUtilities.isForYouFront(model.navModule) && configs.isNotEmpty()) {
                // on the "for you" front a random newsletter goes right before the popular content module
                val popularPosition = model.newsListItems.indexOfFirst {
                    it is NewsListPersonalizedContentItem && it.module.config.type == PersonalizeModuleType.POPULAR_CONTENT
                }
                if (popularPosition >= 0) {
                    model.newsListItems.add(popularPosition, NewsListNewsLetterItem(configs.random()))
                    notifyItemInserted(popularPosition)
                }
            } else {
                for (config in configs) {
                    // A position equal to the list size appends at the end; larger positions are
                    // skipped. For two configs at the same position, the first inserts a row there
                    // and the second finds it and joins its upsellNewsletters.
                    if (model.newsListItems.size >= config.position) {
                        val existing = model.newsListItems.getOrNull(config.position)
                        if (existing !is NewsListNewsLetterItem) {
                            // Each row is reported as it is inserted, so later positions include it.
                            model.newsListItems.add(config.position, NewsListNewsLetterItem(config))
                            notifyItemInserted(config.position)
                        } else {
                            // a newsletter is already shown there, offer this one as an upsell
                            existing.upsellNewsletters.add(config)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sizes and styles the shared branded tile on each bind: full width, branded_content_height
     * tall, page_gap_half above and below, card background, and a full-width ad size in dp of the
     * same height. Safe casts leave the ad untouched if the container is missing or its first
     * child is not an AdManagerAdView.
     */
    class BrandedContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val brandedContentView: ViewGroup = itemView as ViewGroup

        fun bind() {
            val height = brandedContentView.context.resources.getDimension(R.dimen.branded_content_height)
                .toInt()
            val margins =
                brandedContentView.context.resources.getDimension(R.dimen.page_gap_half).toInt()
            val newLayoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height
            )
            newLayoutParams.setMargins(0, margins, 0, margins)

            brandedContentView.layoutParams = newLayoutParams
            brandedContentView.setBackgroundColor(
                ContextCompat.getColor(brandedContentView.context, R.color.cards_card_bg)
            )

            val layout = brandedContentView.findViewById<ViewGroup>(R.id.adViewContainer)
            layout?.getChildAt(0)?.let {
                (it as? AdManagerAdView)?.setAdSizes(
                    AdSize(
                        AdSize.FULL_WIDTH, pxToDp(brandedContentView.context, height)
                    )
                )
            }
        }

    }

    /**
     * Binds a configurable template and reports a module-in-view event on each bind.
     * TargetingConfiguration.targetingConfiguration must be a TargetingConfigurationImpl, since it
     * is cast directly, and no event is sent when no targeting module is configured for this
     * position.
     */
    class ConfigurableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(data: ConfigurableViewItem) {
            data.template.onBind(itemView)
            val targetingConfiguration =
                TargetingConfiguration.targetingConfiguration as TargetingConfigurationImpl
            val module = targetingConfiguration.getModuleByFrontPosition(bindingAdapterPosition)
            if (module != null) {
                var viewValue = ""
                // The last analytics entry of type "view" with a non-null value wins; with none,
                // viewValue stays empty.
                for (analytics in module.analytics) {
                    if (analytics.type.equals("view") && analytics.value != null) {
                        viewValue = analytics.value!!
                    }
                }
                val moduleName = ActivityNavigation.getCurrentModule().name
                // Example: view value promo, current module Home and position 4 give
                // module|promo|inview|Home|4; with no view value the result is
                // module||inview|Home|4. The same string goes to both trackers.
                val event = "module|" + viewValue + "|inview|" + moduleName + "|" + bindingAdapterPosition
                AnalyticsUtility.trackGenericEvent(event, itemView.context)
                AnalyticsUtility.gaModuleImpressionInformation(itemView.context, event)
            }
        }

    }

    /**
     * Standard card. The crop ratio is 16_9 on wide size classes and 1_1 otherwise, and
     * TaboolaPromo content is flagged to the mapper. A your-sections card hidden by
     * fadeYourSectionsItems is set INVISIBLE rather than GONE so it keeps its space in the list.
     */
    class AssetCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val assetCardView: AssetCardView = itemView as AssetCardView

        fun bind(
            data: NewsListContentItem,
            iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
            clickListener: SectionNewsListClickListener,
            onContentClicked: () -> Unit
        ) {
            val cropRatio = if (assetCardView.context.getSizeClass() == SizeClass.Wide) "16_9" else "1_1"
            val frontContentViewModel = FrontContentViewModel.Mapper.map(
                data.content,
                data.frontHeadline,
                data.promoImage,
                assetCardView.context,
                FrontContentViewModel.Theme.THEME_LIGHT,
                FrontContentViewModel.FrontType.HOME,
                cropRatio,
                data.content is TaboolaPromo
            )
            assetCardView.setData(frontContentViewModel, cropRatio, iconStatusUpdateRegistrationListener)
            setClickListeners(data, clickListener, onContentClicked)
            assetCardView.setVisibility(
                when (data is NewsListLocalContentItem && !data.visible) {
                    true -> View.INVISIBLE
                    false -> View.VISIBLE
                }
            )
        }

        private fun setClickListeners(
            data: NewsListContentItem,
            clickListener: SectionNewsListClickListener,
            onContentClicked: () -> Unit
        ) {
            // On tap the originating context is set first, then the item is opened, then the tap
            // callback tracks it; AssetCardLargeViewHolder calls the tap callback before opening
            // instead.
            assetCardView.setContentClickListener {
                AnalyticsUtility.setOriginatingFrontCardContext(
                    data.content.contentType != Content.ContentType.TEXT,
                    false, false
                )
                // Load-more cards open through onLoadMoreContentClicked with only the content;
                // other cards also pass the view, bindingAdapterPosition and section type.
                if (data is LoadMoreNewsListContentItem){
                    clickListener.onLoadMoreContentClicked(data.content)
                }else{
                    clickListener.onContentClicked(
                        data.content,
                        assetCardView,
                        bindingAdapterPosition,
                        data.sectionType
                    )
                }
                onContentClicked()
            }
            assetCardView.setSaveClickListener { clickListener.onSaveClicked(data.content, it) }
            // Long press passes layoutPosition and returns true so the event is consumed and no
            // click follows it.
            assetCardView.setOnLongClickListener {
                clickListener.onLongClicked(data.content, it, layoutPosition)
                true
            }
        }

    }

    /**
     * Larger card with a fixed 16_9 crop on every size class. Visibility follows the same
     * hidden-local rule as AssetCardViewHolder, written as its negation.
     */
    class AssetCardLargeViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val assetCardLargeView: AssetCardLargeView = itemView as AssetCardLargeView
        fun bind(
            data: NewsListContentItem,
            iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
            clickListener: SectionNewsListClickListener,
            onContentClicked: () -> Unit
        ) {
            val frontContentViewModel = FrontContentViewModel.Mapper.map(data.content,
                data.frontHeadline,
                data.promoImage,
                assetCardLargeView.context, FrontContentViewModel.Theme.THEME_LIGHT,
                FrontContentViewModel.FrontType.HOME,
                "16_9",
                data.content is TaboolaPromo
            )
            assetCardLargeView.setData(frontContentViewModel,
                "16_9",
                iconStatusUpdateRegistrationListener
            )
            setClickListeners(data,
                clickListener,
                onContentClicked)
            assetCardLargeView.setVisibility(
                when (
                    !(data is NewsListLocalContentItem && !data.visible)) {
                    true -> View.VISIBLE
                    false -> View.INVISIBLE
                }
            )
        }

        private fun setClickListeners(
            data: NewsListContentItem,
            clickListener: SectionNewsListClickListener,
            onContentClicked: () -> Unit
        ) {
            assetCardLargeView.setContentClickListener {
                AnalyticsUtility.setOriginatingFrontCardContext(
                    data.content.contentType != Content.ContentType.TEXT,
                    false, false
                )
                onContentClicked()
                if (data is LoadMoreNewsListContentItem){
                    clickListener.onLoadMoreContentClicked(data.content)
                }else{
                    clickListener.onContentClicked(
                        data.content,
                        assetCardLargeView,
                        bindingAdapterPosition,
                        data.sectionType
                    )
                }
            }
            assetCardLargeView.setSaveClickListener { clickListener.onSaveClicked(data.content,
                it) }
            assetCardLargeView.setOnLongClickListener {
                clickListener.onLongClicked(data.content, it, layoutPosition)
                true
            }
        }

    }

    /**
     * Popular card. The mapper receives the item's position field instead of a crop ratio, and the
     * view gets the raw content too. Passing the item to setClickListeners, which takes a
     * NewsListContentItem, means NewsListPopularContentItem is one; the hidden-local visibility
     * rule is not applied here.
     */
    class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val assetCardView: AssetCardTrendingView = itemView as AssetCardTrendingView

        fun bind(
            data: NewsListPopularContentItem,
            iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
            clickListener: SectionNewsListClickListener,
            onContentClicked: () -> Unit
        ) {

            val frontContentViewModel = FrontContentViewModel.Mapper.map(
                data.content,
                data.frontHeadline,
                data.promoImage,
                assetCardView.context,
                FrontContentViewModel.Theme.THEME_LIGHT,
                data.position
            )

            assetCardView.setData(frontContentViewModel,
                data.content,
                iconStatusUpdateRegistrationListener)

            setClickListeners(data, clickListener, onContentClicked)
        }

        private fun setClickListeners(
            data: NewsListContentItem,
            clickListener: SectionNewsListClickListener,
            onContentClicked: () -> Unit
        ) {

            assetCardView.setContentClickListener {
                AnalyticsUtility.setOriginatingFrontCardContext(
                    data.content.contentType != Content.ContentType.TEXT,
                    false, false
                )
                if (data is LoadMoreNewsListContentItem){
                    clickListener.onLoadMoreContentClicked(data.content)
                }else{
                    clickListener.onContentClicked(
                        data.content,
                        assetCardView,
                        bindingAdapterPosition,
                        data.sectionType
                    )
                }
                onContentClicked()
            }
            assetCardView.setSaveClickListener { clickListener.onSaveClicked(data.content, it) }
            assetCardView.setOnLongClickListener {
                clickListener.onLongClicked(data.content, it, layoutPosition)
                true
            }
        }

    }

    /**
     * Inner so it can pass the adapter's shared stateBundle to the pager along with the
     * toptablehero| analytics prefix; onBindViewHolder gives this holder no tap callback.
     */
    inner class StackedHeroContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val view: FrontStackedHeroArticlePager = itemView as FrontStackedHeroArticlePager
        var analyticsModuleName = "toptablehero|"

        fun bind(
            data: NewsListHeroContentItem,
            clickListener: SectionNewsListClickListener,
        ) {
            view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.standard_background_color))
            view.setData(
                data,
                clickListener,
                analyticsModuleName,
                stateBundle
            )
        }
    }

    /**
     * Lede card with a 4_3 crop and hero spikes taken from the item. isBigStoryOn comes from the
     * model when onCreateViewHolder built the holder.
     */
    class AssetCardLedeViewHolder(itemView: View, val isBigStoryOn: Boolean) :
        RecyclerView.ViewHolder(itemView) {
        private var assetCardLede: AssetCardLedeView

        init {
            assetCardLede = itemView as AssetCardLedeView
        }

        fun bind(
            data: NewsListHeroContentItem,
            iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
            clickListener: SectionNewsListClickListener,
            onContentClicked: () -> Unit
        ) {
            val cropRatio = "4_3"

            val frontContentViewModel = FrontContentViewModel.Mapper.map(
                data.content,
                data.frontHeadline,
                data.promoImage,
                assetCardLede.context,
                FrontContentViewModel.Theme.THEME_LIGHT,
                FrontContentViewModel.FrontType.HOME,
                cropRatio
            )

            assetCardLede.setHeroSpikesEnabled(data.heroSpikesEnabled)
            assetCardLede.setData(
                frontContentViewModel,
                clickListener,
                iconStatusUpdateRegistrationListener
            )

            // Big story tracking fires only when big story is on and the content is a video or
            // video playlist, and the originating context is set only for single-column items. The
            // clicked view and layoutPosition are passed on.
            assetCardLede.setContentClickListener { v ->
                if (this.isBigStoryOn && (data.content.getContentType() == Content.ContentType.VIDEO || data.content.getContentType() == Content.ContentType.VIDEO_PLAYLIST)) {
                    AnalyticsUtility.trackBigStoryArticle(assetCardLede.context, 0)
                }
                if (data.isSingleColumn) {
                    AnalyticsUtility.setOriginatingFrontCardContext(
                        data.content.getContentType() != Content.ContentType.TEXT,
                        data.isSingleColumn,
                        false
                    )
                }
                clickListener.onContentClicked(
                    data.content,
                    v,
                    layoutPosition,
                    data.sectionType
                )
                onContentClicked()
            }
            assetCardLede.setSaveClickListener { v ->
                clickListener
                    .onSaveClicked(data.content, v)
            }
            assetCardLede.setOnLongClickListener { v ->
                clickListener
                    .onLongClicked(data.content, v, layoutPosition)
                true
            }
        }
    }

    /**
     * Gloss card; setStyle(0) is applied on every bind and the mapper gets no crop ratio.
     */
    class GlossContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val frontGlossArticle: FrontGlossArticle = itemView as FrontGlossArticle

        fun bind(
            data: NewsListContentItem,
            iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
            clickListener: SectionNewsListClickListener,
            onContentClicked: () -> Unit
        ) {

            frontGlossArticle.setStyle(0)

            val frontContentViewModel = FrontContentViewModel.Mapper.map(
                data.content,
                data.frontHeadline,
                data.promoImage,
                frontGlossArticle.context,
                FrontContentViewModel.Theme.THEME_LIGHT,
                FrontContentViewModel.FrontType.HOME
            )

            frontGlossArticle.setData(frontContentViewModel,
                iconStatusUpdateRegistrationListener)

            setClickListeners(data, clickListener, onContentClicked)
        }

        private fun setClickListeners(
            data: NewsListContentItem,
            clickListener: SectionNewsListClickListener,
            onContentClicked: () -> Unit
        ) {
            frontGlossArticle.setContentClickListener {
                // The third flag is true only for promoted gloss items. Plain gloss items use the
                // same holder with false.
                AnalyticsUtility.setOriginatingFrontCardContext(data.content.contentType != Content.ContentType.TEXT,
                    true,
                    data.viewType == VIEW_TYPE_CONTENT_GLOSS_PROMOTED
                )
                // The gloss view, bindingAdapterPosition and section type are passed, and the tap
                // callback runs after the item is opened.
                clickListener
                    .onContentClicked(
                        data.content,
                        frontGlossArticle,
                        bindingAdapterPosition,
                        data.sectionType
                    )
                onContentClicked()
            }
            frontGlossArticle.setSaveClickListener { clickListener.onSaveClicked(data.content, it) }
            frontGlossArticle.setOnLongClickListener {
                clickListener.onLongClicked(data.content, it, layoutPosition)
                true
            }
        }

    }

    /**
     * Big story card: the main story mapped with its big headline at 4_3, plus child stories each
     * paired with its own mapped view model. A null bigStoryContentItems passes null children to
     * the view.
     */
    class BigStoryCardViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val bigStoryCardView: BigStoryCardView

        init {
            bigStoryCardView = itemView as BigStoryCardView
        }

        fun bind(
            data: NewsListBigStoryContentItem,
            clickListener: SectionNewsListClickListener,
            onContentClicked: () -> Unit
        ) {
            val cropRatio = "4_3"

            val frontContentViewModelMain = FrontContentViewModel.Mapper.map(
                data.content,
                data.bigHeadline,
                data.frontHeadline,
                data.promoImage,
                bigStoryCardView.context,
                FrontContentViewModel.Theme.THEME_LIGHT,
                FrontContentViewModel.FrontType.HOME,
                cropRatio
            )

            val childItemsContent = data.bigStoryContentItems?.map { innerItem ->
                val usePosterCrop16By9 = bigStoryCardView.context.resources.getBoolean(R.bool.big_story_card_content_poster_crop_16_9)
                val cropRatioHeroItems: String = when (usePosterCrop16By9) {
                    true -> "16_9"
                    else -> "1_1"
                }

                val frontContentViewModel = FrontContentViewModel.Mapper.map(
                    innerItem.content,
                    innerItem.frontHeadline,
                    innerItem.promoImage,
                    bigStoryCardView.context,
                    FrontContentViewModel.Theme.THEME_LIGHT,
                    FrontContentViewModel.FrontType.HOME,
                    cropRatioHeroItems,
                    innerItem.content is TaboolaPromo
                )
                Pair(innerItem.content, frontContentViewModel)
            }

            bigStoryCardView.setData(
                frontContentViewModelMain,
                childItemsContent,
                clickListener,
                layoutPosition
            )
            // The tap callback runs first; the video big-story tracking here does not check
            // isBigStoryOn, unlike the lede card.
            bigStoryCardView.setContentClickListener { view ->
                onContentClicked()
                if (data.content.getContentType() == Content.ContentType.VIDEO || data.content
                        .getContentType() == Content.ContentType.VIDEO_PLAYLIST
                ) {
                    AnalyticsUtility.trackBigStoryArticle(
                        bigStoryCardView.context, 0
                    )
                }
                if (data.isSingleColumn) {
                    AnalyticsUtility.setOriginatingFrontCardContext(data.content
                        .getContentType() != Content.ContentType.TEXT,
                        data.isSingleColumn,
                        false
                    )
                }
                clickListener.onContentClicked(
                    data.content,
                    view,
                    layoutPosition,
                    data.sectionType
                )
            }
            bigStoryCardView.setOnLongClickListener { view ->
                clickListener.onLongClicked(
                    data.content, view, layoutPosition
                )
                true
            }
        }

    }

    /**
     * Inline gallery that fills itself only while frontGallery.data is null; a later bind of the
     * same view returns without changes. Headline, viewed colour and top info are set at once, and
     * the slides arrive asynchronously through GallerySlidesRetriever.
     */
    class GalleryViewHolder(itemView: View,
                            private val phoneSectionNewsListAdapter: PhoneSectionNewsListAdapter
    ) : RecyclerView.ViewHolder(itemView) {

        private val frontGallery: FrontGallery = itemView as FrontGallery

        fun bind(data: NewsListContentItem) {
            if (frontGallery.data == null) {
                val viewModel = FrontContentViewModel()
                val topInfo = FrontContentViewModel.Mapper.getTopInfo(
                    itemView.context,
                    data.content,
                    viewModel
                )
                val tvTopInfo: TextView? = frontGallery.findViewById(R.id.top_info)
                // Top info is shown only when the mapper returns text and the layout has a
                // top_info view; opinion labelling then picks the background and the accent colour
                // tints the text.
                if (topInfo != null && tvTopInfo != null) {
                    tvTopInfo.text = topInfo
                    val isOpinionLabelingEnabled =
                        ApplicationConfiguration.getAppConfig(frontGallery.context)
                            .isOpinionLabelingEnabled
                    val hasOpinionColor = OpinionLabeling
                        .show(frontGallery.context, topInfo.toString(), isOpinionLabelingEnabled)
                    if (hasOpinionColor) {
                        tvTopInfo.setBackgroundColor(
                            ContextCompat.getColor(
                                frontGallery.context,
                                R.color.opinion_background
                            )
                        )
                    } else {
                        tvTopInfo.setBackgroundColor(Color.TRANSPARENT)
                    }
                    val textColor: Int = FrontContentViewModel.Mapper.getAccentColor(
                        viewModel.accentColor, viewModel.topInfo, frontGallery.context
                    )
                    tvTopInfo.setTextColor(textColor)
                    tvTopInfo.visibility = View.VISIBLE
                }

                //Set all front gallery data once at instantiation
                frontGallery.title.text = data.frontHeadline ?: data.content.shortHeadline
                // The viewed grey needs both the viewed record and the enabled flag.
                if (RealmDb.isViewed(data.content.id) && RealmDb.identifyViewedContentEnabled) {
                    frontGallery.title.setTextColor(
                        ContextCompat.getColor(
                            frontGallery.context, R.color.viewed_content_grey
                        )
                    )
                } else {
                    //Reset color in case viewholder had been previously set to viewed.
                    frontGallery.title.setTextColor(
                        ContextCompat.getColor(
                            frontGallery.context, R.color.standard_prominent_text_color
                        )
                    )
                }
                frontGallery.findViewById<View>(R.id.bottom_section).visibility = View.VISIBLE

                // Asks for fresh content where possible and hands the result to
                // GallerySlidesRetriever with this holder's layoutPosition at bind time;
                // data.content must be an AssetGallery, as it is cast directly.
                populateContent(
                    ApiEnvironmentManager.isProduction(
                        frontGallery.context
                    ), data.content, null, ContentRetriever.CachePolicy.PREFER_FRESH, 0, false,
                    GallerySlidesRetriever(
                        data.content as AssetGallery,
                        frontGallery,
                        layoutPosition,
                        phoneSectionNewsListAdapter
                    )
                )
            }
        }

        /**
         * Callback for one gallery retrieval. It holds the adapter through a WeakReference, so a
         * pending request does not keep the adapter reachable; if the adapter is collected first,
         * the response is dropped.
         */
        private class GallerySlidesRetriever(val assetGallery: AssetGallery,
                                             val frontGalleryView: FrontGallery,
                                             val pos: Int,
                                             phoneSectionNewsListAdapter: PhoneSectionNewsListAdapter) :
            ContentRetrievalListener<Content> {

            val ref: WeakReference<PhoneSectionNewsListAdapter> =
                WeakReference(
                    phoneSectionNewsListAdapter
                )

            /**
             * The response body is not used: the gallery given at construction, the captured
             * position and the adapter's click listener fill the view, and the view's adapter is
             * recorded in inlineGalleryAdapters.
             */
            override fun onResponse(data: Content) {
                val adapter = ref.get()
                adapter?.let {
                    frontGalleryView.setData(
                        assetGallery, pos, frontGalleryView.context,
                        it.newsListClickListener
                    )
                    it.inlineGalleryAdapters.add(frontGalleryView.adapter)
                }
            }

            /**
             * Errors are ignored and the view keeps what bind already set.
             */
            override fun onError(e: Exception) {}

        }
    }

    /**
     * Newsletter signup row, inner so it can read and write justSubscribed, model and context.
     * Each holder owns one NewsLetterViewModel that is refreshed from the item on every bind.
     */
    private inner class NewsLetterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val module: NewsLetterModule = itemView as NewsLetterModule
        val viewModel: NewsLetterViewModel = NewsLetterViewModel(itemView.context)
        private var listItemPosition:Int = -1

        fun bind(item: NewsListNewsLetterItem) {
            viewModel.updateEmail()
            viewModel.config = item.config
            viewModel.upsell = item.upsellNewsletters
            // True only for the row whose signup just succeeded, compared by current adapter
            // position.
            viewModel.justSubscribed = (justSubscribed == bindingAdapterPosition)
            module.setupUi(viewModel, Listener())
            // The index stored here is what the close action and the success callback use to edit
            // newsListItems, while the removal notice uses the current bindingAdapterPosition.
            // Closing also counts the dismissal in preferences.
            listItemPosition = position
            module.closeAction {
                PreferencesManager.incrementUserClosedNewsletterModuleCounter(
                    context
                )
                model.newsListItems.removeAt(listItemPosition)
                notifyItemRemoved(bindingAdapterPosition)
            }
        }

        private inner class Listener : ContentRetrievalListener<NewsletterPublicationResponse> {
            /**
             * On success the status is saved, the row is replaced with a fresh item built from the
             * current config, justSubscribed is set to this row unless the config is null, and the
             * row is redrawn so bind shows the subscribed state. Example: a signup at row 12 sets
             * justSubscribed to 12, and the rebind of row 12 sees true.
             */
            override fun onResponse(data: NewsletterPublicationResponse) {
                AnalyticsUtility.gaNewsletterSignup(
                    context,
                    viewModel.fullAnalyticsName,
                    viewModel.config?.newsletter ?: "newsletter",
                    "success",
                    null
                )
                viewModel.saveStatus(context)
                model.newsListItems[listItemPosition] =
                    NewsListNewsLetterItem(viewModel.config)
                justSubscribed =
                    if (viewModel.config == null) -1 else bindingAdapterPosition
                notifyItemChanged(bindingAdapterPosition)
            }

            /**
             * Failure is reported with the exception message and the module shows its error state
             * while the row stays in the list; as on success, "newsletter" is sent when the config
             * has no newsletter name.
             */
            override fun onError(e: Exception) {
                AnalyticsUtility.gaNewsletterSignup(
                    context,
                    viewModel.fullAnalyticsName,
                    viewModel.config?.newsletter ?: "newsletter",
                    "fail",
                    e.message
                )
                e.printStackTrace()
                module.error()
            }
        }
    }

    /**
     * The placement view is fully set up in onCreateViewHolder, so binding has nothing to add.
     */
    class TaboolaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            // nothing to bind. no taboola data required
        }
    }

    /**
     * Content wrapper for a recommendation asset so it can flow through the card mappers; the card
     * holders test is TaboolaPromo to flag it. It reports itself as a TEXT promo, discards body
     * elements and always returns empty body lists.
     */
    class TaboolaPromo : AbstractArticle {
        var thumbnailUrl: String = ""
        var frontHeadline: String = ""

        override fun getContentType(): Content.ContentType {
            return Content.ContentType.TEXT
        }

        override fun isPromo(): Boolean {
            return true
        }

        override fun setBodyElements(bodyElements: List<BodyElementImpl>?) {
            //We're intentionally never storing the body elements since we dont use them for ads.
        }

        override fun getBodyElements(): List<BodyElement> {
            return ArrayList()
        }

        override fun getInternalBodyElements(): List<BodyElementImpl> {
            return ArrayList()
        }

        constructor()

        /**
         * Copies the asset's name as front headline, its URL, and the first thumbnail's URL when
         * there is one; a null or empty thumbnail list leaves thumbnailUrl empty. The description
         * is a fixed label.
         */
        constructor(article: TaboolaRecommendation.TaboolaAsset) : this() {
            setAuthoringTypeCode("promo")
            frontHeadline = article.name
            val thumbnails = article.thumbnails
            if (!thumbnails.isNullOrEmpty()) {
                thumbnailUrl = thumbnails[0].url
            }
            id = ""
            url = article.url
            description = "Ad Content"
        }

    }

    /**
     * Your-sections call to action. The recommended section name falls back to sports when the
     * repository has none. Close is ignored for a holder without a position or with a position
     * past the list end; otherwise the dismissal is tracked and the row removed and reported.
     */
    class SstsMoreModuleCTAHolder(itemView: View,
                                  val adapter: SectionNewsListAdapter) : RecyclerView.ViewHolder(itemView) {

        val view: FrontCTAYS = itemView as FrontCTAYS

        fun bind() {

            val context = view.context
            val stsSection = ReaderProfileRepositoryOld.getRecommendedYourSectionsModuleSection(context)
            val stsSectionString = stsSection ?: "sports"

            view.bind(stsSectionString, object : FrontCTAYS.InteractionListener {

                override fun onClose() {

                    val position = bindingAdapterPosition
                    if (RecyclerView.NO_POSITION != position && adapter.model.newsListItems.size > position) {

                        AnalyticsUtility.gaModuleDismiss(
                            itemView.context,
                            "yourSections"
                        )
                        adapter.model.newsListItems.removeAt(position)
                        adapter.notifyItemRemoved(position)
                    }
                }

            })
        }

    }

    class SstsMoreModuleFooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val view: FrontFooterYS = itemView as FrontFooterYS

        fun bind() {
            // An anonymous object with no overrides compiles only if every member of
            // FrontFooterYS.InteractionListener has a default, so the footer gets only default
            // behaviour.
            view.bind(object : FrontFooterYS.InteractionListener {})
        }

    }

    /**
     * Shows the user's selected sections as links. The nav config is read on each bind, and filter
     * keeps the order of allModules rather than the order of the saved selection; tapping a
     * section goes to onViewAllClicked.
     */
    class SstsMoreModuleHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val view: FrontHeaderYS = itemView as FrontHeaderYS

        fun bind(clickListener: SectionNewsListClickListener) {

            val context = itemView.context
            val modules = PreferencesManager.getSelectedSections(context)
            val allModules = NewsContent.getNavigation(context, R.raw.nav_config).allModules
            val filterModules = allModules.filter { modules.contains(it.name) }

            view.bind(filterModules, object : FrontHeaderYS.InteractionListener {
                override fun onSectionClicked(navModule: NavModule) {
                    clickListener.onViewAllClicked(navModule)
                }
            })

        }

    }

    /**
     * Subscriber module built in code on a vertical LinearLayout; inner so it can read navModule
     * and stateBundle. Colors are chosen once in init from access at creation, while bind
     * refreshes hasPremiumAccess, which decides the layout. Clicks pass
     * forceOpenInStandaloneModule, equal to NO_POSITION, as the position.
     */
    inner class PremiumContentViewHolder(val context: Context, val adapter: SectionNewsListAdapter) :
        RecyclerView.ViewHolder(LinearLayout(context)) {
        val forceOpenInStandaloneModule = RecyclerView.NO_POSITION
        var headerTextColor = R.color.premium_content_module_header_color
        var backgroundColor = R.color.standard_offwhite_background_color
        var textColor = R.color.standard_prominent_text_color
        var hasPremiumAccess = SubscriptionManager.hasSubscriptionAccess(context)
        var isForYou = FrontUtilities.isForYouFront(this@PhoneSectionNewsListAdapter.navModule)
        var analyticsModuleName : String = "Subscriber Exclusives|"

        init {
            (itemView as LinearLayout).orientation = LinearLayout.VERTICAL
            if (!hasPremiumAccess && !isForYou) {
                headerTextColor = R.color.premium_content_module_header_color_nonsub
                backgroundColor = R.color.premium_module_content_background_nonsub
                textColor = R.color.white
            }
        }

        fun bind(data: NewsListPremiumContentItem,
                 iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
                 newsListClickListener: SectionNewsListClickListener,
                 onContentClicked: () -> Unit
        ) {
            // Access is re-read on every bind, while the colors keep the values chosen in init;
            // all child views are cleared first so a rebind starts empty.
            hasPremiumAccess = SubscriptionManager.hasSubscriptionAccess(context)

            (itemView as LinearLayout).removeAllViews()
            val premiumVerticalModule = NewsContent.getNavigation(
                context,
                R.raw.nav_config,
                NavigationTransformer()
            )
                .getModuleByName(context.getString(R.string.for_subscribers_module_name))
            // If the item has no content id yet or the subscribers module is not in the nav
            // config, the row stays empty and the item gets an updateView callback that redraws
            // this row when called.
            if (data.content.id.isEmpty() || premiumVerticalModule == null) {
                data.updateView = {
                    adapter.notifyItemChanged(bindingAdapterPosition)
                }
                return
            }
            if (!isForYou) {
                itemView.addView(header(newsListClickListener, premiumVerticalModule, onContentClicked))
            }
            // Non-subscribers outside For You get header, hero, extra cards and footer; everyone
            // else gets a stacked hero pager sharing stateBundle, with the header only outside For
            // You.
            if (!hasPremiumAccess && !isForYou) {//hero
                if (data.content.id.isNotEmpty()) {
                    itemView.addView(hero(data.content, newsListClickListener))
                }
                data.extraHeroContent?.forEachIndexed { index, content ->
                    itemView.addView(
                        contentView(
                            content,
                            iconStatusUpdateRegistrationListener,
                            newsListClickListener,
                            index
                        )
                    )
                }
            } else {
                val frontStackedHeroArticlePager = FrontStackedHeroArticlePager(context)
                frontStackedHeroArticlePager.setBackgroundColor(
                    ContextCompat.getColor(frontStackedHeroArticlePager.context, R.color.standard_background_color)
                )
                frontStackedHeroArticlePager.setData(
                    data,
                    newsListClickListener,
                    analyticsModuleName,
                    stateBundle
                )
                itemView.addView(frontStackedHeroArticlePager)
            }
            if (!hasPremiumAccess && !isForYou) {
                itemView.addView(footer(newsListClickListener, premiumVerticalModule))
            }
        }

        /**
         * Without access the header uses the navy gradient and the init colors and hides view all.
         * With access, view all opens the module and runs the tap callback, but when the nav
         * lookup succeeds the second setOnClickListener replaces that listener, since a View keeps
         * only one, and a tap then only opens the looked-up module.
         */
        fun header(clickListener: SectionNewsListClickListener, navModule: NavModule, onContentClicked: () -> Unit): View {
            val inflater = LayoutInflater.from(context)
            val headerView = inflater.inflate(R.layout.premium_content_header, itemView as LinearLayout, false)

            if (!hasPremiumAccess) {
                headerView.findViewById<ConstraintLayout>(R.id.container).background = (ContextCompat.getDrawable(headerView.context, R.drawable.gradient_bottom_up_navy))
                headerView.findViewById<TextView>(R.id.premium_content_header_title).setTextColor(ContextCompat.getColor(headerView.context, headerTextColor))
                headerView.findViewById<TextView>(R.id.premium_content_view_all_text).setTextColor(ContextCompat.getColor(headerView.context, headerTextColor))
                headerView.findViewById<TextView>(R.id.premium_content_view_all_text).visibility = (View.GONE)
            } else {
                headerView.findViewById<TextView>(R.id.premium_content_view_all_text).setOnClickListener {
                    clickListener.onViewAllClicked(navModule)
                    onContentClicked()
                }

                val premiumVerticalModule = NewsContent.getNavigation(
                    headerView.context,
                    R.raw.nav_config,
                    NavigationTransformer()
                )
                    .getModuleByName(headerView.context.getString(R.string.for_subscribers_module_name))
                premiumVerticalModule?.let {
                    headerView.findViewById<TextView>(R.id.premium_content_view_all_text).setOnClickListener {
                        clickListener.onViewAllClicked(premiumVerticalModule)
                    }
                }
            }
            return headerView
        }

        /**
         * Hero card for non-subscribers. Taps report position 1 under Subscriber Exclusives and
         * open the content in the premium section with NO_POSITION; the viewed flag comes from
         * RealmDb.
         */
        fun hero(content: Content, clickListener: SectionNewsListClickListener): View {
            val heroView = FrontStackedHeroArticle(context)
            heroView.setBackgroundColor(
                ContextCompat.getColor(heroView.context, R.color.standard_background_color)
            )
            heroView.setData(
                FrontContentViewModel.Mapper.map(
                    content,
                    content.headline,
                    content.promoImage,
                    heroView.context,
                    FrontContentViewModel.Theme.THEME_LIGHT,
                    FrontContentViewModel.FrontType.HOME
                ),
                clickListener,
                RealmDb.isViewed(content.id),
                0
            )
            heroView.setContentClickListener { v ->
                AnalyticsUtility.setOriginatingFrontCardContext(
                    content.contentType != Content.ContentType.TEXT,
                    true, false
                )
                //Premium Module (From Front)
                AnalyticsUtility.gaModuleArticleTap(v.context, "Subscriber Exclusives", content, 1)
                clickListener.onContentClicked(
                    content,
                    v,
                    forceOpenInStandaloneModule,
                    SectionType.PREMIUM_CONTENT
                )
            }
            heroView.setOnLongClickListener { view ->
                clickListener.onLongClicked(
                    content,
                    view, forceOpenInStandaloneModule
                )
                true
            }
            return heroView
        }

        /**
         * Dark-theme card for each extra hero story, cropped like AssetCardViewHolder. Its
         * analytics position is index + 1, so the first extra card also reports 1, the same as the
         * hero.
         */
        fun contentView(content: Content, iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
                        clickListener: SectionNewsListClickListener, index: Int): View {
            val cardView = AssetCardView(context)
            val cropRatio = if (cardView.context.getSizeClass() == SizeClass.Wide) "16_9" else "1_1"
            cardView.setData(
                FrontContentViewModel.Mapper.map(
                    content,
                    content.headline,
                    content.promoImage,
                    cardView.context,
                    FrontContentViewModel.Theme.THEME_DARK,
                    FrontContentViewModel.FrontType.HOME,
                    cropRatio
                ),
                cropRatio,
                iconStatusUpdateRegistrationListener
                )
            cardView.visibility = View.VISIBLE
            cardView.setContentClickListener { v ->
                AnalyticsUtility.setOriginatingFrontCardContext(
                    content.contentType != Content.ContentType.TEXT,
                    false, false
                )
                AnalyticsUtility.gaModuleArticleTap(v.context, "Subscriber Exclusives", content, index + 1)
                clickListener.onContentClicked(content, cardView, forceOpenInStandaloneModule, SectionType.PREMIUM_CONTENT)
            }
            cardView.setSaveClickListener { clickListener.onSaveClicked(content, it) }
            cardView.setOnLongClickListener { view ->
                clickListener.onLongClicked(
                    content, view,
                    forceOpenInStandaloneModule
                )
                true
            }
            return cardView
        }

        /**
         * The whole footer opens the module; its background and title colors are the ones chosen
         * in init.
         */
        fun footer(clickListener: SectionNewsListClickListener, navModule: NavModule): View {
            val inflater = LayoutInflater.from(context)
            val footerView = inflater.inflate(R.layout.premium_content_footer, itemView as LinearLayout, false)
            footerView.findViewById<ViewGroup>(R.id.container).setBackgroundColor(
                ContextCompat.getColor(context, backgroundColor)
            )
            footerView.findViewById<TextView>(R.id.premium_content_footer_title).setTextColor(
                ContextCompat.getColor(context, textColor)
            )
            footerView.setOnClickListener {
                clickListener.onViewAllClicked(navModule)
            }
            return footerView
        }
    }

    private companion object {
        /**
         * Cards per ad row in continuousLoadMore: with 4, ads follow batch indexes 3, 7, 11 and so
         * on.
         */
        const val AD_UNIT_INTERVAL = 4
        /**
         * Bundle key written by onViewStateRestored and saved along with the rest of stateBundle.
         */
        const val VIEW_HAS_BEEN_RESTORED = "hasRestored"
        const val VIEW_MINIMUM_VISIBLE_RATIO = 0.5f // 50% of the view has to be visible
    }
}
