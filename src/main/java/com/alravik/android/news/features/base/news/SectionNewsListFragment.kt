/*
 * Shows a news front for one navigation module, either as a RecyclerView list or, for promo
 * modules, as a promo web view. onCreate resolves the module from saved state, then the arguments,
 * then the first headlines module. createNewView (or instantiateFromOldView for a reused view)
 * binds the views and calls loadContent, which hands the fragment to SectionNewsListPresenter and
 * asks it to load. setData receives a feed, builds a phone or tablet adapter and installs it.
 * navModule, ribbonPropertyId and a pending scroll state are shared by these paths, and the
 * companion object keeps exclude-id sets that every instance in the process shares.
 */
package com.alravik.android.news.features.base.news

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.common.ui.view.ErrorHandlingView
import com.alravik.android.configuration.ILocalPropertiesConfiguration
import com.alravik.android.configuration.entities.FrontAutoRefreshConfig
import com.alravik.android.configuration.impl.FrontElementType
import com.alravik.android.content.IAnalyticsService
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.nav.entities.NavModule.NavType
import com.alravik.android.content.nav.entities.NavModule.NavType.PROMO
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.BreakingNewsArticle
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.euclid_repository.IPreferencesRepository
import com.alravik.android.euclid_repository.parsely.related.RelatedContentRepository
import com.alravik.android.extensions.unwrap
import com.alravik.android.features.SubscriptionFeature
import com.alravik.android.news.R
import com.alravik.android.news.core.ui.ChromeCustomTab
import com.alravik.android.news.core.ui.SizeClass
import com.alravik.android.news.core.ui.getSizeClass
import com.alravik.android.news.features.article.ActivityArticle
import com.alravik.android.news.features.base.LocalSectionPagerFragment
import com.alravik.android.news.features.base.PromoViewContainer
import com.alravik.android.news.features.base.SectionPagerFragment
import com.alravik.android.news.features.base.front.FrontUtils
import com.alravik.android.news.features.base.news.SectionNewsListAdapter.FrontOembedViewHolder
import com.alravik.android.news.features.base.news.listitems.NewsListItemFactory
import com.alravik.android.news.features.base.news.modules.data.PersonalizedModuleConfigRepository
import com.alravik.android.news.features.base.news.modules.ui.PersonalizedViewHolder
import com.alravik.android.news.features.base.news.ui.ModuleViewHolderFactory
import com.alravik.android.news.features.base.synchronization.ISynchronizationProcessListener
import com.alravik.android.news.features.base.tool_tip.SimpleTooltipUtils
import com.alravik.android.news.features.base.utils.AccessibilityUtil
import com.alravik.android.news.features.base.utils.LocalPropertiesUtil
import com.alravik.android.news.features.base.utils.NavModuleContentLoader
import com.alravik.android.news.features.base.utils.OrphanContentAdapterObserver
import com.alravik.android.news.features.base.utils.ResolveOrphanContentUseCase
import com.alravik.android.news.features.base.utils.Utils
import com.alravik.android.news.features.base.view.LocalPromoView
import com.alravik.android.news.features.base.view.NpaLinearLayoutManager
import com.alravik.android.news.features.base.view.RibbonRepository.RibbonState
import com.alravik.android.news.features.base.view.RibbonViewModel
import com.alravik.android.news.features.base.view.RootView
import com.alravik.android.news.features.base.view.SavedArticleIcon
import com.alravik.android.news.features.caught_up.domain.FilterAndFreezeCatchUpIdsUseCase
import com.alravik.android.news.features.caught_up.domain.GetFrozenCatchUpIdsUseCase
import com.alravik.android.news.features.configuration.ApplicationConfiguration
import com.alravik.android.news.features.deeplinks.DeepLinkUtilities
import com.alravik.android.news.features.front.ActivityNavigation
import com.alravik.android.news.features.front.FrontItemAnimator
import com.alravik.android.news.features.front.modules.newsletter.NewsLetterUseCase
import com.alravik.android.news.features.gallery_pager.ActivityGallery
import com.alravik.android.news.features.gallery_vertical.ActivityVerticalGallery
import com.alravik.android.news.features.local_storage.PreferencesManager
import com.alravik.android.news.features.manage_publications.ActivityPublicationSelection
import com.alravik.android.news.features.my_topics.ManageFollowTopicsActivity
import com.alravik.android.news.features.onboarding.OnBoardingView
import com.alravik.android.news.features.popular.GetPopularArticlesUsecase
import com.alravik.android.news.features.promo_detail.ActivityPromo
import com.alravik.android.news.features.sports_scores.ActivityScores
import com.alravik.android.news.features.standalone.ActivityStandaloneNews
import com.alravik.android.news.settings.home_selection.DefaultHomeServiceImpl
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.utils.NavigationTransformer
import com.alravik.android.utils.ParselyUtility
import com.alravik.android.weather.ActivityWeather
import com.alravik.android.weather.utils.IWeatherUrlProducer

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@AndroidEntryPoint(NewsListFragment::class)
class SectionNewsListFragment : Hilt_SectionNewsListFragment() {

    /**
     * Views carrying this tag get no bottom spacing from VerticalSpaceItemDecoration. That check
     * compares references (!==), so the tag has to be this same string instance.
     */
    val NO_DECORATION_TAG = "NO_DECORATION_TAG"

    @Inject
    lateinit var analytics: IAnalyticsService

    @Inject
    lateinit var preferencesRepository: IPreferencesRepository

    @Inject
    lateinit var relatedContentRepository: RelatedContentRepository

    @Inject
    lateinit var newsListItemAssistedFactory: NewsListItemFactory.HiltFactory

    @Inject
    lateinit var viewHolderFactoryAssistedFactory: ModuleViewHolderFactory.AssistedFactory

    @Inject
    lateinit var weatherUrlProducer: IWeatherUrlProducer

    @Inject
    lateinit var synchronizationProcessListener: ISynchronizationProcessListener

    @Inject
    lateinit var localPropertiesConfiguration: ILocalPropertiesConfiguration

    @Inject
    lateinit var filterAndFreezeCatchUpIdsUseCase: FilterAndFreezeCatchUpIdsUseCase

    @Inject
    lateinit var getFrozenCatchUpIdsUseCase: GetFrozenCatchUpIdsUseCase

    @Inject
    lateinit var getPopularArticlesUsecase: GetPopularArticlesUsecase

    @Inject
    lateinit var resolveOrphanContentUseCase: ResolveOrphanContentUseCase

    @Inject
    lateinit var personalizedModuleConfigRepository: PersonalizedModuleConfigRepository

    /**
     * Both dispatchers are only passed through to the adapters built in setData.
     */
    @Inject
    lateinit var backgroundDispatcher: CoroutineDispatcher

    @Inject
    lateinit var mainCoroutineDispatcher: MainCoroutineDispatcher

    /**
     * Stays null until setData builds an adapter or instantiateFromOldView adopts the one already
     * on the RecyclerView. Most methods below use ?. on it, so before data arrives they do
     * nothing.
     */
    private var frontAdapter: SectionNewsListAdapter? = null

    /**
     * One instance is shared by the item factory and every adapter built in setData, so clicks
     * reach the inner listener class with access to this fragment's state.
     */
    private val newsListClickListener = SectionNewsListClickListener()
    /**
     * Set by setData when no scroll state is supplied. The layout manager's onLayoutCompleted
     * reads it once, scrolls to the top and clears it.
     */
    private var resetScrollPosition: Boolean = false
    private lateinit var customTab: ChromeCustomTab

    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var presenter: SectionNewsListPresenter

    lateinit var errorHandlingView: ErrorHandlingView

    /**
     * Pending scroll state from setData. It is restored after the next completed layout and then
     * cleared, so it takes effect only once.
     */
    private var scrollState: Parcelable? = null

    /**
     * Read once in onCreate from the app configuration; getSectionRefreshTime uses it.
     */
    private var autoRefreshConfig: FrontAutoRefreshConfig? = null
    /**
     * Holds the whole saved-instance bundle, which also carries the promo web view state written
     * in onSaveInstanceState. loadContent hands it to the promo container.
     */
    private var webviewState: Bundle? = null
    /**
     * Comes from the hosting ActivityNavigation. After each new adapter is installed, the list
     * scrolls to the first element of this type if present. It is not cleared, so every later feed
     * jumps there again.
     */
    private var frontTarget: String? = null
    /**
     * Assigned in onCreate and replaced when a ribbon tab selects another module.
     * onSaveInstanceState stores its name so the same module comes back after recreation.
     */
    private lateinit var navModule: NavModule
    private lateinit var promoArticleView: View
    var promoViewContainer: PromoViewContainer? = null
    private var landingPageContainer: NestedScrollView? = null
    /**
     * Restored only from saved state or set from the selected ribbon tab. Wherever a property id
     * is passed on, it wins over localPropertyAppId.
     */
    var ribbonPropertyId: String? = null
    /**
     * Scoped to the activity, so every front fragment in the same activity observes the same
     * ribbon selection.
     */
    private val ribbonViewModel: RibbonViewModel by activityViewModels()

    /**
     * Read from the fragment arguments set by newInstance. It is used when no ribbon property id
     * exists.
     */
    var localPropertyAppId: String? = null
    /**
     * Recomputed in setData for each feed and reported by trackFront.
     */
    var dataContainsVideo = false

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so it is null while the
     * fragment is detached.
     */
    var listener: SectionNewsListFragmentInteractionListener? = null

    override fun getFrontAdapter(): SectionNewsListAdapter? {
        return frontAdapter
    }

    fun setFrontAdapter(frontAdapter: SectionNewsListAdapter?) {
        this.frontAdapter = frontAdapter
    }

    override fun getNewsListClickListener(): SectionNewsListClickListener {
        return newsListClickListener
    }

    /**
     * Reads of context in this class, including the ActivityNavigation casts, go through this
     * override and so receive the unwrapped result.
     */
    override fun getContext(): Context? {
        return super.getContext()?.unwrap()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu and onPrepareOptionsMenu would not run for this
        // fragment.
        this.setHasOptionsMenu(true)

        val context: Context = requireContext()
        customTab = ChromeCustomTab(context, null, null)
        // The presenter must exist before createNewView or instantiateFromOldView, because both
        // register it as the swipe-refresh listener.
        presenter = SectionNewsListPresenter(getPopularArticlesUsecase)
        context.let {
            autoRefreshConfig =
                ApplicationConfiguration.getAppConfig(context.applicationContext).frontAutoRefreshConfig
            // frontTarget stays null when the host is not an ActivityNavigation, and then setData
            // skips the jump to a target element.
            val activityNavigation = context as? ActivityNavigation
            frontTarget = activityNavigation?.frontTarget
            // The module tree is parsed from the raw nav_config resource, and the module name is
            // then looked up in it.
            val nav = NewsContent.getNavigation(context, R.raw.nav_config, NavigationTransformer())

            // Saved state takes precedence over the fragment arguments.
            var navModuleName = savedInstanceState?.getString(NAV_MODULE_ARG)
            navModuleName = navModuleName ?: arguments?.getString(NAV_MODULE_ARG)

            // Unlike the module name, the ribbon property id is never read from the arguments, so
            // a fresh fragment starts with null here.
            ribbonPropertyId = savedInstanceState?.getString(NAV_LOCAL_PROPERTY_ARG)

            // The bundle is kept whole because onSaveInstanceState lets the promo web view write
            // its own state into it.
            if (savedInstanceState != null) {
                webviewState = savedInstanceState
            }

            // A null or unknown name falls back to the first headlines module. For example, with
            // no saved state and no arguments, the fragment shows firstHeadlinesModule.
            navModule = nav.getModuleByName(navModuleName) ?: nav.firstHeadlinesModule
            // Rotates the shared exclude-id sets if this module differs from the one recorded last
            // (see updateExclusions).
            updateExclusions(navModule)
            localPropertyAppId = arguments?.getString(LOCAL_PROPERTY_ARG)
            // Counts every creation of the "foryou" front. onViewCreated reads this counter as the
            // cadence for the default-home recommendation.
            if (navModule.name == "foryou") {
                PreferencesManager.incrementForYouCounterAllTime(context)
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The view returned by the base class is registered in ActivityNavigation's static map
        // under fragmentLabel. The label is built from navModule, so onCreate must already have
        // set it.
        val v = super.onCreateView(inflater, container, savedInstanceState)
        v?.let {
            ActivityNavigation.labelToViewModelMap.put(fragmentLabel, SectionFragmentViewModel(it))
        }
        return v
    }

    override fun onStart() {
        super.onStart()
        // Lifecycle calls are forwarded to the presenter: onStart, onResume, onPause and onStop.
        presenter.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // cadence is the all-time "foryou" open count from onCreate. The last argument to
        // showForYouRecommendation is true when the current default home is anything other than
        // "home".
        val cadence: Int = PreferencesManager.getForYouCounterAllTime(context)
        val maxCadence: Int = DefaultHomeServiceImpl.forYouPromptCadence()
        val isHomeDefault: Boolean =
            DefaultHomeServiceImpl.getCurrentDefaultHome(PreferencesManager.getDefaultHomeSelection(context)) == "home"

        if (presenter.showForYouRecommendation(
                this.navModule,
                cadence,
                maxCadence,
                !isHomeDefault
            )
        ) {
            // The lookup starts at the window's root view, so root_view lies outside this
            // fragment's own layout.
            val rootView: RootView = view.rootView.findViewById(R.id.root_view)
            FrontUtils.showDefaultHomeRecommendationModule(view.context, rootView)
        }

        // The LiveData may be null, and then nothing is observed. Each time ad-free access is
        // reported true, the module is loaded again with the same arguments loadContent uses.
        SubscriptionManager.getFeatureAccessLiveData(SubscriptionFeature.AdFree.id)
            ?.observe(this.viewLifecycleOwner) { hasFeatureAccess: Boolean ->
                if (hasFeatureAccess) {
                    presenter.loadNavModule(navModule, false, true, ribbonPropertyId ?: localPropertyAppId)
                }
            }

        // distinctUntilChanged drops repeated equal ribbon states. For the selected tab, the first
        // child of its module is used when the module has children, and otherwise the module
        // itself.
        ribbonViewModel.ribbonState.asLiveData()
            .distinctUntilChanged()
            .observe(this.viewLifecycleOwner) { ribbonState: RibbonState? ->
                ribbonState?.selectedTab?.let { selectedTab ->
                    selectedTab.module?.let { selectNavModule ->
                        val childrenNavModule =
                            selectNavModule.children?.get(0) ?: selectNavModule
                        // For a non-promo target the promo view is hidden and the list shown. A
                        // different module or property loads with (true, false); re-selecting the
                        // same pair loads with (false, true). For example, moving from one tab's
                        // module to another takes the first branch.
                        if (childrenNavModule.navigationType !== PROMO) {
                            promoArticleView.visibility = View.GONE
                            showRecyclerView()
                            if (navModule.name != childrenNavModule.name || ribbonPropertyId != selectedTab.property?.appId) {
                                navModule = childrenNavModule
                                ribbonPropertyId = selectedTab.property?.appId
                                presenter.loadNavModule(
                                    navModule,
                                    true,
                                    false,
                                    selectedTab.property?.appId
                                )
                            } else {
                                presenter.loadNavModule(
                                    navModule,
                                    false,
                                    true,
                                    selectedTab.property?.appId
                                )
                            }
                        } else {
                            // A promo target replaces the list with the promo web view and loads
                            // the module's URL. The presenter is not called in this case.
                            hideReyclerView()
                            promoArticleView.visibility = View.VISIBLE
                            navModule = childrenNavModule
                            promoViewContainer?.setData(navModule.url)
                        }
                    } ?: run {
                        selectedTab.property
                    }
                }
            }
    }

    override fun onResume() {
        super.onResume()
        val adapter = frontAdapter
        // Tracking waits for an adapter, a finished and fresh load, and the page being visible in
        // its pager. Otherwise setData does the tracking when the data arrives.
        if (adapter != null && !presenter.isStale && !presenter.isLoading && isOnScreen) {
            trackFront(adapter.model.cst)
        }
        // Called again on resume because the exclude-id state is static and another front may have
        // changed the recorded module while this one was paused.
        updateExclusions(this.navModule)
        presenter.onResume()
        (frontAdapter as? PhoneSectionNewsListAdapter)?.updateCaughtUpCount()
        ParselyUtility.trackFront(ActivityNavigation.getCurrentModule())
    }

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Detaching the view from the presenter means later presenter callbacks no longer reach
        // this destroyed fragment.
        presenter.setView(null)
        super.onDestroy()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The adapter restores its own state from the same bundle it wrote in onSaveInstanceState.
        frontAdapter?.onViewStateRestored(savedInstanceState)
        // The cast requires the host to be an ActivityNavigation. The promo container gets the
        // action bar only when the activity has a toolbar view.
        if ((context as ActivityNavigation).findViewById<View>(R.id.toolbar) != null) {
            promoViewContainer?.setToolbar((context as ActivityNavigation).supportActionBar)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // onCreate reads the module name and ribbon property id back. The promo web view and the
        // adapter add their own entries to the same bundle.
        outState.putParcelable("Scroll State", saveScrollState())
        outState.putString(NAV_MODULE_ARG, navModule.name)
        outState.putString(NAV_LOCAL_PROPERTY_ARG, ribbonPropertyId)

        promoViewContainer?.let { container: PromoViewContainer ->
            if (container.promoWebview != null) {
                // The web view writes into outState, which is why onCreate keeps the entire
                // restored bundle as webviewState.
                container.promoWebview.saveState(outState)
            }
        }
        frontAdapter?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.top_stories_fragment_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Search visibility follows the search configuration every time the menu is prepared. The
        // icon is then swapped for the night or day drawable based on the stored night-mode
        // setting.
        val searchConfig = ApplicationConfiguration.getAppConfig(context).searchConfig
        val isSearchEnabled = searchConfig.searchEnabled()

        menu.findItem(R.id.search_the_app)?.run {
            isVisible = isSearchEnabled
        }
        context?.let {
            val isNightModeEnabled = PreferencesManager.getNightModeEnabled(it)

            menu.findItem(R.id.search_the_app)?.run {
                icon = ContextCompat.getDrawable(
                    it, if (isNightModeEnabled) {
                        R.drawable.ic_search_night
                    } else {
                        R.drawable.ic_search_day
                    }
                )
            }
        }

        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The search item is consumed here and reported to the host listener. Any other item goes
        // to the base class.
        if (item.itemId == R.id.search_the_app) {
            listener?.onSearchIconClicked()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds a fresh view: binds the refresh layout, error view and promo views, installs the
     * layout manager and decorations, then starts loading. promoArticleView and promoViewContainer
     * must be bound before loadContent, because a promo module uses them immediately.
     */
    override fun createNewView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.headlines_front_view, container, false)
        recyclerView = findRecyclerView(view)
        swipeRefreshLayout = view.findViewById(R.id.swipeContainer)
        errorHandlingView = view.findViewById(R.id.failure_view)
        swipeRefreshLayout.setOnRefreshListener(presenter)
        promoArticleView = view.findViewById(R.id.promo_article_view)
        promoViewContainer = view.findViewById(R.id.promo_webview_container)
        recyclerView.layoutManager = object : NpaLinearLayoutManager(recyclerView.context) {
            // After each completed layout, a pending scrollState takes priority over the reset to
            // the top. Both flags are then cleared. For example, setData(feed, loader) with no
            // state scrolls to position 0 once the new items are laid out.
            override fun onLayoutCompleted(state: RecyclerView.State) {
                super.onLayoutCompleted(state)
                if (scrollState != null) {
                    restoreScrollState(scrollState)
                } else if (resetScrollPosition) {
                    recyclerView.scrollToPosition(0)
                }
                resetScrollPosition = false
                scrollState = null
            }
        }
        recyclerView.itemAnimator = FrontItemAnimator()
        var hasRoundedContentCards = false
        // When the context or its resources are missing, the flag stays false and spacing is
        // applied.
        context?.let {
            it.resources?.let {
                hasRoundedContentCards = it.getBoolean(R.bool.hasRoundedContentCards)
            }
        }
        if (!hasRoundedContentCards) {
            // Only apply spacing if rounded content cards are not used.
            recyclerView.addItemDecoration(
                VerticalSpaceItemDecoration(
                    resources.getDimensionPixelOffset(
                        R.dimen.card_spacing
                    )
                )
            )
        }
        // Same action-bar handoff as in onViewStateRestored, done when the view is first created.
        if ((context as ActivityNavigation).findViewById<View>(R.id.toolbar) != null) {
            promoViewContainer?.setToolbar((context as ActivityNavigation).supportActionBar)
        }
        loadContent()
        return view
    }

    /**
     * Reuses an existing view: binds the same views again, reconnects the presenter and rebuilds
     * its content loader. It loads content only when the list has no adapter yet, and a promo
     * module reloads its URL.
     */
    override fun instantiateFromOldView(view: View) {
        super.instantiateFromOldView(view)
        swipeRefreshLayout = view.findViewById(R.id.swipeContainer)
        errorHandlingView = view.findViewById(R.id.failure_view)
        swipeRefreshLayout.setOnRefreshListener(presenter)
        landingPageContainer = view.findViewById(R.id.local_front_landing_page_scroll_view)
        promoArticleView = view.findViewById(R.id.promo_article_view)
        promoViewContainer = view.findViewById(R.id.promo_webview_container)

        presenter.setView(this)
        // The loader is rebuilt before the existing adapter is adopted below, so the adapter
        // receives the new presenter.contentLoader.
        presenter.rebuildContentLoader(this.navModule)
        if (navModule.navigationType === PROMO) {
            hideReyclerView()
            promoArticleView.visibility = View.VISIBLE
            promoViewContainer?.setData(navModule.url)
        } else if (recyclerView.adapter == null) {
            loadContent()
        }

        val adapter = recyclerView.adapter
        // An adapter kept with the old view is adopted as frontAdapter. Its listeners and loader
        // are replaced and it is fully rebound so items reflect the current presenter.
        if (adapter != null && adapter is SectionNewsListAdapter) {
            frontAdapter = adapter
            frontAdapter.let {
                frontAdapter?.updateAdModules(presenter)
            }
            adapter.newsListClickListener = SectionNewsListClickListener()
            adapter.iconStatusUpdateRegistrationListener = this
            adapter.navModuleContentLoader = presenter.contentLoader
            adapter.notifyDataSetChanged()
        }
        // landingPageContainer is non-null here only if that id is already present in the reused
        // view. Its promo view gets the current presenter as click listener.
        landingPageContainer?.let {
            val promoView = it.findViewById<View>(R.id.local_front_landing_page) as LocalPromoView
            promoView.setLocalPromoViewClickListener(presenter)
        }
    }

    override fun findRecyclerView(view: View): RecyclerView {
        return view.findViewById(R.id.list)
    }

    /**
     * Asks the parent pager whether this module (or, in a local pager, this property) is the
     * visible page. Without such a parent, the fragment counts as on screen.
     */
    val isOnScreen: Boolean
        get() {
            val parent = parentFragment
            return if (parent is SectionPagerFragment) {
                parent.isNavModuleOnScreen(navModule)
            } else if (parent is LocalSectionPagerFragment) {
                parent.isPropertyOnScreen(localPropertyAppId)
            } else {
                true
            }
        }

    val isDataDisplayed: Boolean
        get() = frontAdapter != null

    /**
     * Records the scroll state first; resetScrollPosition becomes true exactly when no state is
     * given. When data or context is null, nothing else happens and the current adapter stays.
     */
    fun setData(data: ContentFeed?, contentLoader: NavModuleContentLoader, scrollState: Parcelable? = null) {
        this.scrollState = scrollState
        resetScrollPosition = (scrollState == null)

        val adInteractionListener = SetDataAdInteractionListener(presenter)

        val context: Context? = context
        if (data != null && context != null) {
            // While onboarding has not been acknowledged, accessibility is enabled from here. This
            // needs the context to be an Activity.
            if (!OnBoardingView.isOnBoardingAcknowledged(context)) {
                AccessibilityUtil.enableAccessibilityPostOnboarding(context as Activity)
            }

            if (this.navModule.name == "foryou") {
                data.updateCstNames(this.navModule.name)
            }
            dataContainsVideo = dataContainsVideo(data)
            // The originating-section CST stored here is passed on by the article and gallery
            // launches in the click listener.
            setCstOriginatingSection(data.cstOriginatingSection)
            // Tracking happens only if the page is resumed and visible; otherwise onResume tracks
            // once the page is shown.
            if (isResumed && isOnScreen) {
                trackFront(data.sectionCst)
            }

            val factory = newsListItemAssistedFactory.create(newsListClickListener)

            // Flag indicating if the front should be displayed using an adapter
            // dedicated to display the content on tablet.
            var useTabletNewsListAdapter = false
            // The tablet adapter is used only for the Wide size class on the photos or videos
            // modules. For example, a Wide screen on "news_photos" gets
            // TabletSectionNewsListAdapter, while "home" on the same screen gets the phone
            // adapter.
            if (getSizeClass(context) == SizeClass.Wide) {
                if (this.navModule.name == "news_photos" || this.navModule.name == "news_videos") {
                    useTabletNewsListAdapter = true
                }
            }

            // With no activity attached, no adapter is built and frontAdapter keeps its old value.
            activity?.let { activity ->
                val newAdapter = if (!useTabletNewsListAdapter) {
                    PhoneSectionNewsListAdapter(
                        activity,
                        data,
                        this.navModule,
                        contentLoader,
                        newsListClickListener,
                        presenter,
                        adInteractionListener,
                        this,
                        presenter,
                        preferencesRepository,
                        weatherUrlProducer,
                        relatedContentRepository,
                        backgroundDispatcher,
                        mainCoroutineDispatcher,
                        filterAndFreezeCatchUpIdsUseCase,
                        getFrozenCatchUpIdsUseCase,
                        getPopularArticlesUsecase,
                        factory,
                        viewHolderFactoryAssistedFactory,
                        synchronizationProcessListener,
                        resolveOrphanContentUseCase,
                        personalizedModuleConfigRepository
                    ).apply {
                        // waiting for letter configs service.
                        val newsLetterConfigs = NewsLetterUseCase.getConfigsLiveData()
                        // The first emission marks newsletter configs as loaded on this adapter.
                        // It then removes every observer this lifecycle owner has on that
                        // LiveData, so the callback runs once. The context must be a
                        // LifecycleOwner.
                        newsLetterConfigs.observe(context as LifecycleOwner) {
                            this.newsLetterConfigsLoaded()
                            newsLetterConfigs.removeObservers(context)
                        }
                        // Only the phone adapter gets the orphan-content observer.
                        this.registerAdapterDataObserver(
                            OrphanContentAdapterObserver(
                                this
                            )
                        )
                    }
                } else {
                    TabletSectionNewsListAdapter(
                        activity,
                        data,
                        navModule,
                        contentLoader,
                        newsListClickListener,
                        presenter,
                        adInteractionListener,
                        this,
                        presenter,
                        preferencesRepository,
                        weatherUrlProducer,
                        factory,
                        viewHolderFactoryAssistedFactory,
                        relatedContentRepository,
                        backgroundDispatcher,
                        mainCoroutineDispatcher,
                        getPopularArticlesUsecase,
                        personalizedModuleConfigRepository
                    )
                }

                // The update time is recorded and the content state shown before the adapter is
                // installed. The frontTarget jump then uses the new adapter's positions.
                presenter.setLastModuleUpdateTime(navModule.name, System.currentTimeMillis())
                showContent()
                recyclerView.adapter = newAdapter
                this.frontTarget?.let {
                    val elementType = FrontElementType.fromString(it)
                    val position = newAdapter.getElementTypePosition(elementType)
                    // A negative position means the target element type is absent from this feed,
                    // and no scroll happens.
                    if (position >= 0) {
                        scrollToPosition(position)
                    }
                }

                this.frontAdapter = newAdapter
            }

            // Both tooltips need an ActivityNavigation host. The alerts tooltip appears until its
            // coach mark is marked seen.
            if (context is ActivityNavigation &&
                !PreferencesManager.hasCoachMarkInHomeSeen(context)
            ) {
                context.showAlertsTabToolTip()
            }
            if (context is ActivityNavigation) {
                if (FrontUtils.isSignInCoachMarkSession(context)) {
                    context.showSignInToolTip()
                }
            }
        }
    }

    /**
     * Returns true at the first VIDEO, VRVIDEO or VIDEO_PLAYLIST item. A null or empty feed gives
     * false.
     */
    private fun dataContainsVideo(data: ContentFeed?): Boolean {
        if (data != null) {
            for (c in data.contents) {
                if (c.contentType === Content.ContentType.VIDEO
                    || c.contentType === Content.ContentType.VRVIDEO
                    || c.contentType === Content.ContentType.VIDEO_PLAYLIST
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Module names map to analytics labels: "home" is tracked as "top stories", "popular" as
     * "discover", and any other module as a section front. A section front gets the source
     * "appindexing" when it was opened from a deep link.
     */
    fun trackFront(cst: String?) {
        if (context == null) return

        if (navModule.name == "home") {
            analytics.setScreenName("topstories")
            analytics.trackFront("top stories", dataContainsVideo, requireContext().applicationContext, cst)
        } else if (navModule.name == "popular") {
            analytics.setScreenName("popular")
            analytics.trackFront("discover", dataContainsVideo, requireContext().applicationContext, cst)
        } else {
            analytics.setScreenName("sectionfront")
            analytics.trackFront(
                navModule,
                if (DeepLinkUtilities.isFromDeepLink()) "appindexing" else null,
                dataContainsVideo,
                requireContext().applicationContext,
                cst
            )
        }
    }

    fun loadContent() {
        // The presenter must point at this fragment before loading, so its callbacks reach this
        // view.
        presenter.setView(this)
        if (navModule.navigationType == NavType.PROMO) {
            hideReyclerView()
            promoArticleView.visibility = View.VISIBLE
            // The saved web view state is applied before the URL is set, so a recreated promo page
            // can resume from it.
            promoViewContainer?.setState(webviewState)
            promoViewContainer?.setData(navModule.url)
        } else {
            // The ribbon property id wins over the argument property id, and both may be null.
            presenter.loadNavModule(navModule, false, true, ribbonPropertyId ?: localPropertyAppId)
        }
    }

    fun showContent() {
        showRecyclerView()
        hideLocalLandingPage()
        hideLoadingError()
    }

    fun showPublicatonSelection() {
        hideReyclerView()
        showLocalLandingPage()
        hideLoadingError()
    }

    fun showErrorView() {
        hideReyclerView()
        hideLocalLandingPage()
        showLoadingError()
    }

    fun showLoading() {
        // Loading keeps the list visible and turns on the pull-to-refresh spinner over it.
        showContent()
        swipeRefreshLayout.isRefreshing = true
    }

    fun refreshContent(keepScrollPosition: Boolean) {
        presenter.refreshContent(keepScrollPosition)
    }

    fun hideLoading() {
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * The list is shown and hidden by toggling swipeRefreshLayout, not the RecyclerView itself.
     */
    private fun showRecyclerView() {
        swipeRefreshLayout.visibility = View.VISIBLE
    }

    private fun hideReyclerView() {
        swipeRefreshLayout.visibility = View.GONE
    }

    /**
     * The landing page is inflated from its ViewStub on the first call and cached. Later calls
     * only change visibility. If the stub is not found, the container stays null and nothing is
     * shown.
     */
    fun showLocalLandingPage() {
        if (landingPageContainer == null) {
            landingPageContainer = (view?.findViewById<View>(R.id.local_front_landing_page_container) as? ViewStub)?.inflate() as NestedScrollView?
            landingPageContainer?.let {
                it.isFillViewport = true
                val promoView = it.findViewById<View>(R.id.local_front_landing_page) as LocalPromoView
                promoView.hideCloseButton()
                promoView.setLocalPromoViewClickListener(presenter)
            }
        }
        landingPageContainer?.visibility = View.VISIBLE
    }

    private fun hideLocalLandingPage() {
        landingPageContainer?.visibility = View.GONE
    }

    private fun showLoadingError() {
        // Skipped while detached, because the strings come from resources. The error view's retry
        // action calls presenter.onRefresh.
        if (context == null) return
        errorHandlingView.visibility = View.VISIBLE
        swipeRefreshLayout.visibility = View.GONE
        errorHandlingView.setData(
            resources.getString(R.string.connectivity_title),
            resources.getString(R.string.connectivity_error_message),
            true
        ) { presenter.onRefresh() }
    }

    private fun hideLoadingError() {
        errorHandlingView.visibility = View.GONE
        swipeRefreshLayout.visibility = View.VISIBLE
    }

    /**
     * A shimmer starts only if the holder at the local section's first position is currently bound
     * and is a PersonalizedViewHolder. When it is off screen, the lookup returns null and nothing
     * happens. The adapter must be a SectionNewsListAdapter.
     */
    private fun startShimmerLocalItems() {
        recyclerView.adapter?.let {
            val localSectionFirstPosition = (it as SectionNewsListAdapter).localSectionFirstItemAdapterPosition
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(localSectionFirstPosition)
            if (viewHolder is PersonalizedViewHolder) {
                viewHolder.starShimmer()
            }
        }
    }

    fun updateLocalItemsView() {
        this.frontAdapter?.updateLocalItems()
    }

    fun updateYourSectionsView() {
        this.frontAdapter?.updateYourSections()
    }

    fun removeLocalNestedFront() {
        this.frontAdapter?.removeLocalPromo()
    }

    fun loadNewLocalNestedContent() {
        // The shimmer starts before the presenter request, so the local items show activity while
        // new content loads.
        startShimmerLocalItems()
        presenter.loadNewLocalNestedContent()
    }

    fun loadNewYourSectionsNestedContent() {
        fadeOutYourSectionsItems()
        presenter.loadYourSectionsNestedContent()
    }

    private fun fadeOutYourSectionsItems() {
        // Only the phone adapter can fade the "your sections" items, so other adapters skip the
        // fade but still reload.
        if (frontAdapter is PhoneSectionNewsListAdapter) {
            (frontAdapter as PhoneSectionNewsListAdapter).fadeYourSectionsItems()
        }
    }

    fun updateParamountMode(paramountMode: ParamountLayout.ParamountMode, adCount: Int) {
        this.frontAdapter?.updateParamountAd(paramountMode, adCount)
    }

    fun getActivityIntent(): Intent? {
        val activity = context as? Activity
        return activity?.intent
    }

    fun getContentLoader(): NavModuleContentLoader {
        return presenter.contentLoader
    }

    fun loadNewLocalData() {
        presenter.loadNavModule(navModule, true)
    }

    fun launchActivityPublicationSelection() {
        val context: Context? = context
        context?.startActivity(ActivityPublicationSelection.getActivityPublicationSelectionIntent(context))
    }

    fun removeEnhancedFeedback() {
        this.frontAdapter?.removeEnhancedFeedback()
    }

    /**
     * Picks a per-section refresh time when auto refresh is enabled. For example, with sections
     * [home→10] and default 7, the "home" module returns 10 and "sports" returns 7. A disabled or
     * missing config returns FIVE_MINUTES (5).
     */
    fun getSectionRefreshTime(): Int {
        autoRefreshConfig?.let {
            if (it.enabled) {
                val sections = it.sections

                val name = this.navModule.name
                if (sections != null) {
                    for (sectionRefresh in sections) {
                        if (name == sectionRefresh.section) {
                            return sectionRefresh.refreshTime
                        }
                    }
                }
                return it.defaultRefreshTime
            }
            return FIVE_MINUTES
        }
        return FIVE_MINUTES
    }

    override fun createFragmentLabel(): String {
        // The label is the base label plus "_" and the module name. LOCAL modules also get
        // "_propertyId:" and the property id, so a null id appears as "null". onCreateView uses
        // this label as the map key.
        return super.createFragmentLabel() + "_" + (this.navModule.name) +
            if (this.navModule.navigationType == NavType.LOCAL)
                "_propertyId:" + (this.localPropertyAppId) else ""
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement SectionNewsListFragmentInteractionListener, otherwise
        // attaching throws a RuntimeException.
        when (context) {
            is SectionNewsListFragmentInteractionListener -> {
                listener = context
            }

            else -> {
                throw RuntimeException(
                    "$context must implement SearchFragmentInteractionListener"
                )
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun scrollToTop() {
        // -1 stands for "no adapter or model", and then nothing scrolls.
        val position = frontAdapter?.model?.scrollTopPosition ?: -1
        if (position != -1) {
            recyclerView.smoothScrollToPosition(position)
        }
    }

    /**
     * Wraps the fragment's root view for the activity's label-to-view-model map filled in
     * onCreateView.
     */
    class SectionFragmentViewModel(v: View) :
        ActivityNavigation.FragmentViewModel(v) {
        var navModule: NavModule? = null
    }

    /**
     * Implemented by the host activity, which onAttach enforces; menu search and the caught-up
     * view call into it.
     */
    interface SectionNewsListFragmentInteractionListener {
        fun onSearchIconClicked()
        fun onSettingsIconClicked()
        fun onCaughtUpViewClicked()
        fun onSectionClicked(navModule: NavModule, location: String?)
    }

    /**
     * Inner, so each click handler reads live fragment state such as presenter, navModule, the
     * property ids and context.
     */
    inner class SectionNewsListClickListener : NewsListFragment.NewsListClickListener() {

        override fun onContentClicked(
            content: Content,
            view: View?,
            position: Int,
            sectionType: SectionType?,
            sectionName: String?
        ) {
            val context = context
            // The paywall applies when the presenter's current module is not free and the front
            // paywall is enabled. Otherwise the click goes to the base handler with the
            // presenter's module name in place of the sectionName argument.
            if (context != null && !presenter.navModule.isFree &&
                Utils.isFrontPaywallEnabled(context)
            ) {
                showPaywall(content, position)
            } else {
                super.onContentClicked(content, view, position, sectionType, presenter.navModule.name)
            }
        }

        override fun onSaveClicked(content: Content, view: View?) {
            val context: Context? = context
            // This check uses the fragment's navModule, unlike onContentClicked. On the paywall
            // path there is no list position, so -1 is passed, and the icon is remembered so its
            // state can be updated later.
            if (context != null && !navModule.isFree && Utils.isFrontPaywallEnabled(context)) {
                showPaywall(content, -1)
                setIconToUpdate(view as SavedArticleIcon)
            } else {
                context?.run {
                    val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig()
                    val tooltipText = appConfig.getSavedRegistrationTooltipText(this)
                    // Logged-out users see a create-account tooltip above the icon when tooltip
                    // text is configured. Logged-in users, or an empty text, go straight to the
                    // base save.
                    if (!SubscriptionManager.isLoggedIn(this) && !tooltipText.isBlank()) {
                        if (view != null) {
                            SimpleTooltipUtils.showCreateAccountToolTip(
                                this, tooltipText, view,
                                SaveLoginStatusCheckListener(this@SectionNewsListClickListener, content, view),
                                4, Gravity.TOP
                            )
                        }
                    } else {
                        super.onSaveClicked(content, view)
                    }
                }
            }
        }

        fun onDayGalleryClicked(dayGallery: Content) {
            launchDayGallery(dayGallery as AssetGallery)
        }

        fun onWeatherClicked() {
            launchWeather()
        }

        fun onScoresClicked(leagueName: String) {
            launchScores(leagueName)
        }

        fun onBoxScoreClicked(eventLink: String?, leagueName: String?) {
            launchBoxScore(eventLink, leagueName)
        }

        fun onLocalFooterClicked() {
            val nextSelectedProperty = Utils.getCurrentlySelectedLocalProperty(context)
            // With network access, the app navigates to the selected local front only when both
            // the property and its appId exist. Without access, a module download is tracked and
            // the property's app is offered for download.
            if (SubscriptionManager.hasFeatureAccess(SubscriptionFeature.NetworkAccess.id)) {
                if (nextSelectedProperty != null) {
                    val propertyId = nextSelectedProperty.appId

                    if (propertyId != null) {
                        val activityNavigation = context as ActivityNavigation
                        activityNavigation.navigateToLocalFront(propertyId, nextSelectedProperty.publicationName)
                    }
                }
            } else {
                context?.run {
                    analytics.gaModuleDownload(requireContext(), "localnews")
                }
                LocalPropertiesUtil.downloadApp(nextSelectedProperty, requireContext())
            }
        }

        fun signUpForNewsLetter(
            emailAddress: String,
            businessUnitCode: String?,
            newsletterListCode: String?,
            signupUrl: String
        ) {
            // Nothing is sent while detached. The call runs on a new MainScope rather than a scope
            // bound to the fragment's lifecycle.
            context?.run {
                MainScope().launch {
                    signUpForNewsLetterBody(
                        context = this@run,
                        signupUrl = signupUrl,
                        emailAddress = emailAddress,
                        businessUnitCode = businessUnitCode,
                        newsletterListCode = newsletterListCode
                    )
                }
            }
        }

        fun onNestedFrontPublicationSelected() {
            loadNewLocalNestedContent()
        }

        fun onNestedFrontEditPublicationsClicked() {
            context?.run {
                startActivity(ActivityPublicationSelection.getActivityPublicationSelectionIntent(this))
            }
        }

        fun onNestedFrontYourSectionSelected() {
            loadNewYourSectionsNestedContent()
        }

        fun onCloseLocalPromoClicked() {
            removeLocalNestedFront()
        }

        fun launchOembedIntent(intent: Intent?, url: String?, sectionName: String?) {
            // Create an intent when none was given, otherwise update the given one.
            val oembedIntent = if (intent == null) ActivityPromo.getOembedIntent(context, url, sectionName)
            else ActivityPromo.updateOembedIntent(intent, sectionName)
            // Nothing is started while the fragment is detached.
            context?.run { startActivity(oembedIntent) }
        }

        fun onFrontOembedClicked(oembedViewType: SectionNewsListAdapter.FrontOembedViewHolder.OembedViewType) {
            // A WebView embed opens in ActivityPromo, and a CustomTab embed also falls back to
            // ActivityPromo when the tab cannot be shown. A DeepLink embed is resolved by
            // DeepLinkUtilities, which reports to the given listener.
            if (oembedViewType is FrontOembedViewHolder.OembedViewType.WebView) {
                launchOembedIntent(
                    null,
                    oembedViewType.url,
                    ActivityNavigation.getCurrentSection().name
                )
            } else if (oembedViewType is FrontOembedViewHolder.OembedViewType.CustomTab) {

                if (!customTab.show(oembedViewType.url.toString())) {
                    val launchIntent =
                        ActivityPromo.getOembedIntent(
                            context,
                            oembedViewType.url.toString(),
                            ActivityNavigation.getCurrentSection().name
                        )
                    context?.run { startActivity(launchIntent) }
                }
            } else if (oembedViewType is FrontOembedViewHolder.OembedViewType.DeepLink) {
                DeepLinkUtilities.determineIntent(
                    context,
                    oembedViewType.url.toString(),
                    DeepLinkResponseListener(this@SectionNewsListFragment, this, oembedViewType)
                )
            }
        }

        fun onHoroscopesClicked(url: String) {
            context?.run {
                startActivity(ActivityPromo.getHoroscopesIntent(this@run, url))
            }
        }

        fun onBreakingNewsClicked(breakingNewsArticle: BreakingNewsArticle) {
            launchBreakingNewsArticle(breakingNewsArticle)
        }

        fun onInineGalleryClicked(gallery: AssetGallery, assetId: String) {
            launchInlineGallery(gallery, assetId)
        }

        override fun launchArticle(article: Article, sectionType: SectionType?) {
            // Article launches carry the shared incomingExcludeIds and the ribbon property id,
            // falling back to the argument property id.
            val intent = ActivityArticle.getLaunchIntent(
                requireContext(),
                article.id,
                ActivityNavigation.getCurrentSection().name,
                navModule.name,
                sectionType,
                cstOriginatingSection,
                incomingExcludeIds,
                ribbonPropertyId ?: localPropertyAppId
            )
            context?.run { startActivity(intent) }
        }

        override fun launchGallery(gallery: AssetGallery, position: Int, sectionType: SectionType?) {
            context?.run {
                val intent: Intent
                // Tablets open the asset gallery directly, with a publication name only in LOCAL
                // modules. Other devices open the gallery through the article screen, with no
                // exclude ids.
                if (resources.getBoolean(R.bool.isTablet)) {
                    intent =
                        ActivityGallery.getLaunchIntentForFrontAssetGallery(
                            getContext(),
                            gallery,
                            position,
                            getPublicationNameIfInLocalContext(position),
                            cstOriginatingSection
                        )
                } else {
                    intent =
                        ActivityArticle.getLaunchIntent(
                            getContext(), gallery.id, ActivityNavigation.getCurrentSection().name, navModule.name, sectionType,
                            cstOriginatingSection, null, ribbonPropertyId ?: localPropertyAppId
                        )
                }
                startActivity(intent)
            }
        }

        private fun launchDayGallery(gallery: AssetGallery) {
            context?.run {
                // Day galleries open in ActivityGallery on tablets and in the vertical gallery
                // elsewhere.
                startActivity(
                    if (resources.getBoolean(R.bool.isTablet)
                    ) ActivityGallery.getLaunchIntentForDayGallery(this, gallery)
                    else ActivityVerticalGallery.createIntent(this, gallery)
                )
            }
        }

        override fun launchPromo(promo: Article, sectionType: SectionType?) {
            context?.run {
                // A promo with an id opens as an article. One with an empty id opens as a URL
                // promo page instead.
                if (promo.id.isNotEmpty()) {
                    val intent = ActivityArticle.getLaunchIntent(
                        this@run, promo.id, ActivityNavigation.getCurrentSection().name, navModule.name, sectionType, ribbonPropertyId ?: localPropertyAppId
                    )
                    startActivity(intent)
                } else {
                    val intent = ActivityPromo.getPromoURLIntent(this@run, promo, "", true)
                    startActivity(intent)
                }
            }
        }

        override fun getPublicationNameIfInLocalContext(position: Int): String? {
            // The position is ignored; only LOCAL modules return the currently selected
            // publication name.
            return if (navModule.navigationType === NavType.LOCAL) {
                Utils.getCurrentlySelectedPublicationName(context)
            } else {
                null
            }
        }

        fun onFrontRefreshRequested() {
            // Refreshes while keeping the current scroll position.
            refreshContent(true)
        }

        fun onCaughtUpViewClicked() {
            listener?.onCaughtUpViewClicked()
        }

        private fun launchWeather() {
            context?.run {
                startActivity(Intent(this, ActivityWeather::class.java))
            }
        }

        private fun launchScores(leagueName: String?) {
            activity?.run {
                // The intent is started from the application context, and Android requires
                // FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity context.
                val intent = Intent(applicationContext, ActivityScores::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("CURRENT_LEAGUE_NAME", leagueName)
                }
                startActivity(intent)
            }
        }

        private fun launchBoxScore(eventLink: String?, leagueName: String?) {
            context?.run {
                val intent = Intent(applicationContext, ActivityScores::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("CURRENT_LEAGUE_NAME", leagueName)
                    putExtra("BOX_SCORE", eventLink)
                }
                context?.startActivity(intent)
            }
        }

        private fun launchBreakingNewsArticle(breakingNewsArticle: BreakingNewsArticle) {
            context?.run {
                val intent = ActivityStandaloneNews.getBreakingNewsIntent(
                    this, breakingNewsArticle.associatedAssetId, ActivityNavigation.getCurrentSection().analyticsTrackingName
                )
                startActivity(intent)
            }
        }

        private fun launchInlineGallery(gallery: AssetGallery, assetId: String) {
            context?.run {

                // The vertical gallery intent is the default, and tablets replace it with an
                // ActivityGallery intent.
                var intent: Intent = ActivityVerticalGallery.createInlineGalleryIntent(
                    this,
                    gallery,
                    this@SectionNewsListFragment.cstOriginatingSection,
                    assetId
                )

                if (this.resources.getBoolean(R.bool.isTablet)) {
                    intent = ActivityGallery.getLaunchIntentForInlineGallery(
                        context,
                        gallery,
                        assetId,
                        ActivityNavigation.getCurrentSection().name,
                        null
                    )
                }

                context?.startActivity(intent)
            }
        }

        fun onViewAllClicked(navModule: NavModule) {
            // These navigation calls cast the context directly, so they require an
            // ActivityNavigation host and a non-null context.
            val activity = context as ActivityNavigation
            activity.onSectionClicked(navModule, "sections-module")
        }

        fun onViewAllTopicsClicked() {
            val activity = (context as ActivityNavigation)
            activity.navigateToMyTopics()
        }

        fun onManageTopicsClicked() {
            context?.let {
                val intent = Intent(context, ManageFollowTopicsActivity::class.java)
                it.startActivity(intent)
            }
        }

        fun onLoadMoreContentClicked(content: Content) {
            // Nothing happens without an adapter. The model cast assumes the phone adapter's view
            // model, which supplies the load-more ids.
            val adapter = frontAdapter ?: return
            val intent = ActivityArticle.getAssetListLaunchIntent(
                requireContext(),
                content.id,
                (adapter.model as PhoneSectionNewsListViewModel).loadMoreIds,
                cstOriginatingSection
            )
            context?.startActivity(intent)
        }
    }

    /**
     * Adds a fixed bottom gap under every item except views tagged NO_DECORATION_TAG.
     * createNewView installs it only when rounded content cards are off.
     */
    private inner class VerticalSpaceItemDecoration(private val mVerticalSpaceHeight: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            if (view.tag !== NO_DECORATION_TAG) {
                outRect.bottom = mVerticalSpaceHeight
            }
        }
    }

    /**
     * The fields below are static, so every instance in the process shares the recorded module and
     * both exclude-id sets.
     */
    companion object {
        const val NAV_MODULE_ARG = "NAV_MODULE_ARG"
        const val NAV_LOCAL_PROPERTY_ARG = "NAV_LOCAL_PROPERTY_ARG"
        const val LOCAL_PROPERTY_ARG = "LOCAL_PROPERTY_ARG"
        var previousNavModule: NavModule? = null
        /**
         * Passed to article launches from launchArticle. updateExclusions replaces it whenever the
         * module changes.
         */
        var incomingExcludeIds: MutableSet<String> = mutableSetOf()
        /**
         * updateExclusions promotes this set to incomingExcludeIds and starts a new empty one.
         */
        var outgoingExcludeIds: MutableSet<String> = mutableSetOf()

        /**
         * Returns a new instance of [SectionNewsListFragment].
         */
        @JvmStatic
        fun newInstance(navModuleName: String, localPropertyAppId: String? = null): SectionNewsListFragment {
            val frag = SectionNewsListFragment()
            val args = Bundle()
            args.putString(NAV_MODULE_ARG, navModuleName)
            // A null property id is stored as well, and localPropertyAppId then reads back as null
            // in onCreate.
            args.putString(LOCAL_PROPERTY_ARG, localPropertyAppId)
            frag.arguments = args
            return frag
        }

        /**
         * If two successive nav modules differ, set the exclude ids for the
         * article activity launches to be the outgoing exclude ids. Otherwise, use the
         * ones we already have.
         */
        @JvmStatic
        fun updateExclusions(navModule: NavModule?) {
            // Rotates only on a module change. For example, with "home" recorded, calling with
            // "sports" makes the old outgoing set the incoming one, starts an empty outgoing set
            // and records "sports". Calling again with "sports" changes nothing.
            if (previousNavModule != navModule) {
                incomingExcludeIds = outgoingExcludeIds
                outgoingExcludeIds = mutableSetOf()
                previousNavModule = navModule
            }
        }
    }

    /**
     * Fallback returned by getSectionRefreshTime when auto refresh is missing or disabled.
     */
    private val FIVE_MINUTES = 5
}
