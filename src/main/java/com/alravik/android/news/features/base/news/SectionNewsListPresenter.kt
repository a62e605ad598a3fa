package com.alravik.android.news.features.base.news

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.core_networking.ContentRetrievalListener
import com.alravik.android.core_networking.ContentRetriever
import com.alravik.android.news.features.base.front.FrontUtilities
import com.alravik.android.news.features.base.utils.NavModuleContentLoader
import com.alravik.android.news.features.base.view.LocalPromoView
import com.alravik.android.news.features.configuration.ApplicationConfiguration
import com.alravik.android.news.features.front.modules.newsletter.NewsLetterUseCase
import com.alravik.android.news.features.popular.GetPopularArticlesUsecase
import com.alravik.android.news.settings.home_selection.DefaultHomeServiceImpl

/**
 * Loads a section front's feeds for its fragment and tells the fragment what to show: the
 * spinner, the stories, or the error view. A front older than its refresh time reloads when
 * it comes back on screen.
 */
class SectionNewsListPresenter(val getPopularArticlesUsecase: GetPopularArticlesUsecase) :
    SwipeRefreshLayout.OnRefreshListener,
    AdUtility.ParamountAdRequestListener,
    FrontUtilities.EmailSubmissionListener,
    LocalPromoView.LocalPromoViewClickListener {

    private var view: SectionNewsListFragment? = null
    lateinit var navModule: NavModule
        private set
    lateinit var contentLoader: NavModuleContentLoader
        private set
    private var propertyId: String? = null
    var isLoading = false
        private set
    /** The front shown is older than the section's refresh time. */
    var isStale = false
        private set
    /** Counts the loads; an answer to any but the latest is dropped. */
    private var loadCount = 0

    fun setView(view: SectionNewsListFragment?) {
        this.view = view
    }

    /** A new loader for [navModule], asking for the secondary feeds its front's modules show. */
    fun rebuildContentLoader(navModule: NavModule) {
        this.navModule = navModule
        val context = view?.requireContext() ?: return
        val types = ApplicationConfiguration.getAppConfig(context).getFrontConfig(navModule.name)
            ?.moduleConfigs?.map { it.type.toSectionType() }?.toSet().orEmpty()
        contentLoader = NavModuleContentLoader(context.applicationContext, navModule, types)
    }

    /**
     * Loads the front of [navModule] (for the local publication [propertyId]) and shows it. A
     * [forceRefresh] asks the API first rather than the cache; [keepScrollPosition] keeps the
     * list where it is, otherwise it starts from the top.
     */
    @JvmOverloads
    fun loadNavModule(navModule: NavModule, forceRefresh: Boolean, keepScrollPosition: Boolean = true, propertyId: String? = null) {
        val fragment = view ?: return
        if (!::contentLoader.isInitialized || contentLoader.navModule.name != navModule.name) rebuildContentLoader(navModule)
        this.navModule = navModule
        this.propertyId = propertyId
        contentLoader.propertyId = propertyId
        isLoading = true
        fragment.showLoading()
        val scrollState = if (keepScrollPosition) fragment.saveScrollState() else null
        val loader = contentLoader
        val load = ++loadCount
        val policy = if (forceRefresh) ContentRetriever.CachePolicy.PREFER_FRESH else ContentRetriever.CachePolicy.PREFER_CACHE
        loader.load(policy, object : ContentRetrievalListener<ContentFeed> {
            override fun onResponse(data: ContentFeed) {
                if (load != loadCount) return
                isLoading = false
                isStale = false
                view?.hideLoading()
                view?.setData(data, loader, scrollState)
            }

            override fun onError(e: Exception) {
                if (load != loadCount) return
                isLoading = false
                view?.hideLoading()
                view?.showErrorView()
            }
        })
    }

    fun refreshContent(keepScrollPosition: Boolean) = loadNavModule(navModule, true, keepScrollPosition, propertyId)

    override fun onRefresh() = refreshContent(true)

    fun setLastModuleUpdateTime(moduleName: String, time: Long) {
        lastModuleUpdateTimes[moduleName] = time
    }

    fun onStart() {
        val fragment = view ?: return
        if (!::navModule.isInitialized) return
        val updated = lastModuleUpdateTimes[navModule.name] ?: return
        isStale = System.currentTimeMillis() - updated > fragment.getSectionRefreshTime() * 60_000L
    }

    /** A stale front reloads; a publication chosen since the last load (the reader was away choosing it) reloads the local feeds. */
    fun onResume() {
        if (isStale && !isLoading) refreshContent(true)
        else if (!isLoading && ::contentLoader.isInitialized && contentLoader.loadedPropertyId != contentLoader.property()) loadNewLocalNestedContent()
    }

    /** Loads finishing while the front is away still land; nothing to stop here. */
    fun onPause() = Unit

    fun onStop() = Unit

    /**
     * The For You front offers itself as home to a reader who has another home, on the visit
     * that reaches the prompt cadence.
     */
    fun showForYouRecommendation(navModule: NavModule, cadence: Int, maxCadence: Int, isForYouDefault: Boolean): Boolean =
        navModule.name == DefaultHomeServiceImpl.FOR_YOU && !isForYouDefault && cadence == maxCadence

    /** Reloads the feeds and refills the local section. */
    fun loadNewLocalNestedContent() = reloadNested { it.updateLocalItemsView() }

    /** Reloads the feeds and refills the Your Sections slots. */
    fun loadYourSectionsNestedContent() = reloadNested { it.updateYourSectionsView() }

    private fun reloadNested(update: (SectionNewsListFragment) -> Unit) {
        contentLoader.load(ContentRetriever.CachePolicy.PREFER_FRESH, object : ContentRetrievalListener<ContentFeed> {
            override fun onResponse(data: ContentFeed) {
                view?.let(update)
            }

            override fun onError(e: Exception) {
                view?.let(update)
            }
        })
    }

    override fun onParamountModeRequested(paramountMode: ParamountLayout.ParamountMode, adCount: Int) {
        paramountStates[adCount] = paramountMode
        view?.updateParamountMode(paramountMode, adCount)
    }

    /** A sign-up from the front's newsletter row: the newsletter the API offers for this front. */
    override fun onEmailSubmitted(email: String) {
        val newsletter = NewsLetterUseCase.getConfigsLiveData().value?.firstOrNull { it.fronts.isEmpty() || navModule.name in it.fronts }
        view?.getNewsListClickListener()?.signUpForNewsLetter(email, newsletter?.businessUnitCode, newsletter?.newsletterListCode, NEWSLETTER_SIGNUP_PATH)
    }

    override fun onSelectPublicationClicked() {
        view?.launchActivityPublicationSelection()
    }

    override fun onCloseLocalPromoClicked() {
        view?.removeLocalNestedFront()
    }

    companion object {
        const val NEWSLETTER_SIGNUP_PATH = "/newsletters/signup"
        private val lastModuleUpdateTimes = HashMap<String, Long>()
        private val paramountStates = HashMap<Int, ParamountLayout.ParamountMode>()

        /** The display mode last asked for by the ad with this index, or null. */
        @JvmStatic
        fun getMostRecentParamountState(adIndex: Int): ParamountLayout.ParamountMode? = paramountStates[adIndex]
    }
}
