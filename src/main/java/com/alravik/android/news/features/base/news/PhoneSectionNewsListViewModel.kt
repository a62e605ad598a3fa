package com.alravik.android.news.features.base.news

import android.app.Activity
import android.content.Context

import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.configuration.entities.FallbackTopic
import com.alravik.android.configuration.entities.FollowableTopicConfig
import com.alravik.android.configuration.entities.FrontConfig
import com.alravik.android.configuration.entities.PersonalizeModuleType
import com.alravik.android.configuration.impl.FollowableTopicConfigImpl
import com.alravik.android.configuration.impl.FrontElementType
import com.alravik.android.configuration.impl.FrontElementType.*
import com.alravik.android.configuration.impl.LargerUiCardContent
import com.alravik.android.content.gup.entities.GupSportsPlusTopicPrefs
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.euclid_repository.IPreferencesRepository
import com.alravik.android.euclid_repository.parsely.related.RelatedContentRepository
import com.alravik.android.euclid_repository.tracking.usertracking.RealmDb
import com.alravik.android.news.core.ui.SizeClass
import com.alravik.android.news.core.ui.getSizeClass
import com.alravik.android.news.features.base.front.FrontLayout
import com.alravik.android.news.features.base.front.FrontUtilities
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_AD
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_AD_FREE_INLINE
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_BIG_STORY
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_BRANDED_CONTENT
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CAUGHT_UP
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CONTENT
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CONTENT_GLOSS_PROMOTED
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CONTENT_HERO
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CONTENT_HERO_TALL_STACKED
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CONTENT_LARGER
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_CONTENT_POPULAR
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_DAY_GALLERY
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_EDITORS_PICKS
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_ENHANCED_FEEDBACK_INLINE
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_FOOTER
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_HOROSCOPES
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_INLINE_GALLERY
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_LOCAL_ERROR
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_LOCAL_NEWS
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_LOCAL_PROMO
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_NEWSLETTER
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_NONE
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_OEMBED
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_PERSONALIZATION
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_POPULAR
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_PREMIUM_CONTENT
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_SAVED_ARTICLES
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_SCORES
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_SUGGESTED_TOPICS
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_TOPICS
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_WEATHER
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_YOUR_SECTIONS_CTA
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_YOUR_SECTIONS_FOOTER
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes.Companion.VIEW_TYPE_YOUR_SECTIONS_HEADER
import com.alravik.android.news.features.base.news.listitems.DiscoverNewsListItemArgs
import com.alravik.android.news.features.base.news.listitems.NewsListItemFactory
import com.alravik.android.news.features.base.news.modules.data.PersonalizedModuleConfigRepository
import com.alravik.android.news.features.base.synchronization.ISynchronizationProcessListener
import com.alravik.android.news.features.base.targeting.TargetingConfiguration
import com.alravik.android.news.features.base.utils.LocalPropertiesUtil
import com.alravik.android.news.features.base.utils.NavModuleContentLoader
import com.alravik.android.news.features.base.utils.SportsPlusGupTopicUtils
import com.alravik.android.news.features.base.utils.supports
import com.alravik.android.news.features.caught_up.domain.FilterAndFreezeCatchUpIdsUseCase
import com.alravik.android.news.features.caught_up.domain.GetFrozenCatchUpIdsUseCase
import com.alravik.android.news.features.configuration.ApiEnvironmentManager
import com.alravik.android.news.features.configuration.ApplicationConfiguration
import com.alravik.android.news.features.front.modules.PersonalizeModule
import com.alravik.android.news.features.front.modules.personalization.isAdFreeInlineModuleActive
import com.alravik.android.news.features.front.modules.weather.WeatherModule
import com.alravik.android.news.features.front.view.EnhancedFeedbackViewModel
import com.alravik.android.news.features.local_storage.PreferencesManager
import com.alravik.android.news.features.popular.GetPopularArticlesUsecase
import com.alravik.android.news.features.saved.SavedContent
import com.alravik.android.weather.utils.IWeatherUrlProducer

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Builds the news list items of a section front, mixing feed content with configured modules and ads.
 *
 * @param context Context
 * @param contentFeed ContentFeed
 * @param isWideScreen Boolean
 */
class PhoneSectionNewsListViewModel(
    context: Activity,
    val contentFeed: ContentFeed,
    navModule: NavModule,
    val navModuleContentLoader: NavModuleContentLoader,
    private val sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
    val isAdFree: Boolean,
    isWideScreen: Boolean,
    currentModule: NavModule?,
    private val relatedContentRepository: RelatedContentRepository,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher,
    private val filterAndFreezeCatchUpIdsUseCase: FilterAndFreezeCatchUpIdsUseCase,
    private val getFrozenCatchUpIdsUseCase: GetFrozenCatchUpIdsUseCase,
    private val getPopularArticlesUsecase: GetPopularArticlesUsecase,
    private val newsListItemFactory: NewsListItemFactory,
    private val preferencesRepository: IPreferencesRepository,
    private val weatherUrlProducer: IWeatherUrlProducer,
    private val synchronizationProcessListener: ISynchronizationProcessListener,
    personalizedModuleConfigRepository: PersonalizedModuleConfigRepository
) : SectionNewsListViewModel(context, contentFeed, navModule, isWideScreen, currentModule, personalizedModuleConfigRepository) {

    /**
     * Set on every build from the final list with ads included. It is null when no targeting
     * config is available.
     */
    internal var targetingConfigResponse: TargetingConfiguration.IncludeInlinesResponse? = null
    var yourSectionsLength = 0
    private val TAG = PhoneSectionNewsListViewModel::class.java.canonicalName
    private val appConfig = ApplicationConfiguration.getAppConfig(context)
    private val inlineGalleryEnabled = appConfig.isInlineGalleryEnabled
    /**
     * The constructor flag goes to the superclass, while this class recomputes the value from the
     * window size class.
     */
    private val isWideScreen: Boolean = getSizeClass(context) == SizeClass.Wide
    /**
     * A missing config or a missing flag both count as enabled; only an explicit false disables
     * it.
     */
    private var isPackagedContentEnabled: Boolean = frontConfig?.isPackagedContentEnabled != false
    /** Null until the coroutine of the init block has them. */
    private var caughtUpIds: List<String>? = null
    /** Counts the caught-up stories once their ids are known; the adapter makes it redraw the row too. */
    var onCaughtUpCounted: () -> Unit = ::updateCaughtUpCount
    internal val loadMoreIds: MutableList<String> = ArrayList()
    /**
     * Holds the offset view type of each ad inserted by addAdItemsToNewList, in insertion order.
     * This class only appends to it, once per ad on every build.
     */
    val adViewTypes: MutableList<Int> = ArrayList()
    /**
     * This must stay declared after every property that assembleNewsListItems reads (appConfig,
     * inlineGalleryEnabled, isWideScreen, isPackagedContentEnabled, adViewTypes). Kotlin runs
     * property initializers in declaration order, so a property declared later would still be
     * unset here. The init block also relies on this list already existing when it calls
     * updateCaughtUpCount.
     */
    override var newsListItems: List<NewsListItem> =
        assembleNewsListItems(contentFeed, navModuleContentLoader, context, frontConfig, isAdFree)

    /**
     * This is re-read on each access and picks the tablet or phone variant by size class. It is
     * null when the app config has no larger UI card entry.
     */
    private val largerUiCardConfig: LargerUiCardContent?
        get() {
            return appConfig.largerUiCard?.let { largerUiCard ->
               if (isWideScreen) largerUiCard.tablet
               else largerUiCard.phone
            }
        }

    init {
        if (frontConfig?.isCaughtUpConfigured == true) {
            // isCaughtUpConfigured must imply a SECTION_CAUGHT_UP module config, because first
            // throws NoSuchElementException if none exists.
            val frontCaughtUpConfig = frontConfig.moduleConfigs.first { it.type == FrontElementType.SECTION_CAUGHT_UP }
            // itemCount is passed as the number of ids to filter and freeze.
            val caughtUpItemCount = frontCaughtUpConfig.itemCount

            val caughtUpFrozenTime = PreferencesManager.getCaughtUpFrozenTime(context)
            // Frozen period in milliseconds.
            val frozenMillis = frontCaughtUpConfig.frozenMinutes * 60_000

            suspend fun filterAndFreezeNewAssetList(count: Int) {
                val contentIds = getVisibleContentIds(navModuleContentLoader).toList()
                caughtUpIds = filterAndFreezeCatchUpIdsUseCase(count, contentIds)
            }

            suspend fun retrieveFrozenAssetList() {
                caughtUpIds = getFrozenCatchUpIdsUseCase().current
            }

            val caughtUpExceptionHandler = CoroutineExceptionHandler { _, throwable ->
                Timber.e(throwable)
            }

            // The work runs on the main dispatcher, so caughtUpIds and the item's count are
            // updated on the main thread. Failures are only logged, and caughtUpIds then keeps its
            // previous value.
            CoroutineScope(Dispatchers.Main).launch(caughtUpExceptionHandler) {
                // Freeze a new list once the frozen period is over, otherwise reuse the frozen one.
                if (System.currentTimeMillis() - caughtUpFrozenTime > frozenMillis) {
                    filterAndFreezeNewAssetList(caughtUpItemCount)
                } else {
                    retrieveFrozenAssetList()
                }
                // This counts against whatever list is current when the ids arrive, which may
                // already have been rebuilt.
                onCaughtUpCounted()
            }
        }
    }

    /**
     * The whole list is reassembled, which also appends new ad view types and replaces
     * targetingConfigResponse. The new CaughtUpItem starts at -1, so the count is reapplied from
     * the current caughtUpIds once they are known.
     */
    override fun rebuild() {
        newsListItems = assembleNewsListItems(contentFeed, navModuleContentLoader, context, frontConfig, isAdFree)
        updateCaughtUpCount()
    }

    /**
     * Builds the list items, mixing inline modules into the content stream.
     */
    private fun assembleNewsListItems(
        contentFeed: ContentFeed,
        navModuleContentLoader: NavModuleContentLoader,
        context: Context,
        frontConfig: FrontConfig?,
        isAdFreeFront: Boolean
    ): List<NewsListItem> {
        val hasLengthLimit = !FrontUtilities.isForYouFront(navModule)
        // The limit defaults to 23 when frontConfig is null or its contentLength is 0. For You
        // fronts pass 0 to createContentQueue instead of a limit.
        val contentLength = if (hasLengthLimit && frontConfig != null && frontConfig.contentLength != 0) frontConfig.contentLength else 23
        val contentQueue = FrontUtilities.createContentQueue(
            contentFeed.contents,
            if (hasLengthLimit) contentLength else 0,
            FrontUtilities.isBrandedContentTilePresent(frontConfig)
        )
        val sortedModuleConfigs = frontConfig?.moduleConfigs ?: mutableListOf()
        // The result is not used, so sortByPosition must reorder in place. When frontConfig is
        // present, that is the config's own moduleConfigs list.
        FrontUtilities.sortByPosition(sortedModuleConfigs)

        // Save final list of content items.
        val updatedNewsListItems: MutableList<NewsListItem> = ArrayList()
        var personalizeModuleConfigsIndex = 0

        var contentIndex = 0
        // Popular fronts get no hero, so their first item goes through the main loop as a ranked
        // popular item.
        if (!FrontUtilities.isPopularFront(navModule)) {
            if (!contentQueue.isEmpty()) {
                val frontLayoutType =
                    FrontLayout.FrontLayoutType.getByNameInRemoteConfigForOneColumn(contentFeed.layout)
                // Polling removes the hero from the queue, so it is not repeated in the stream.
                val heroContent = contentQueue.poll()

                if(heroContent != null) {
                    if (frontConfig?.isTallStackedHeroFirstElementEnabled == true) {
                        var heroSpikeContent: ArrayList<Content> = ArrayList()
                        // Spikes taken from the hero's own heroSpikes do not consume any queue
                        // items.
                        if (frontConfig.isTallStackedHeroHeroSpikesEnabled) {
                            if (heroContent.heroSpikes != null) heroSpikeContent =
                                heroContent.heroSpikes as ArrayList<Content>
                        } else {
                            // When spikes do not come from the hero, the next cards - 1 queue
                            // items become spikes and count as consumed content. With 4 cards, up
                            // to 3 items are polled, and fewer if the queue runs dry.
                            for (i in 1 until frontConfig.tallStackedHeroFirstElementCards){
                                contentQueue.poll()?.let {
                                    heroSpikeContent.add(it)
                                    contentIndex++
                                }
                            }
                        }

                        // The list is trimmed when there are as many spikes as cards or more, and
                        // the trimmed list keeps the first cards - 1 entries. With 4 cards, 4 or
                        // more spikes are cut to the first 3.
                        if (heroSpikeContent.size >= frontConfig.tallStackedHeroFirstElementCards) {
                            val trimmedHeroSpikeContent: ArrayList<Content> =
                                ArrayList(frontConfig.tallStackedHeroFirstElementCards)
                            for (i in 1 until frontConfig.tallStackedHeroFirstElementCards) {
                                trimmedHeroSpikeContent.add(heroSpikeContent[i - 1])
                            }
                            heroSpikeContent = trimmedHeroSpikeContent
                        }

                        val img = contentFeed.contentsPromoImages[heroContent.id]

                        updatedNewsListItems.add(
                            NewsListHeroContentItem(
                                VIEW_TYPE_CONTENT_HERO_TALL_STACKED,
                                heroContent,
                                contentFeed.contentsFrontHeadlines[heroContent.id],
                                img,
                                false,
                                true,
                                true,
                                heroSpikeContent
                            )
                        )
                        // The hero counts as one consumed content item, so the popular ranks that
                        // follow continue from this count.
                        contentIndex++

                    } else {
                        val shouldShowAuthorsAndBylines = isPackagedContentEnabled
                        val isLargeHeroImage =
                            frontLayoutType == FrontLayout.FrontLayoutType.TALL_HERO
                        updatedNewsListItems.add(
                            NewsListHeroContentItem(
                                VIEW_TYPE_CONTENT_HERO,
                                heroContent,
                                contentFeed.contentsFrontHeadlines[heroContent.id],
                                contentFeed.contentsPromoImages[heroContent.id],
                                shouldShowAuthorsAndBylines,
                                isLargeHeroImage,
                                true,
                                null
                            )
                        )
                        contentIndex++
                    }
                }
            }
        }

        // Interleave feed content with the configured modules.
        var adCount = 0
        var moduleIndex = 0
        val adsItems = ArrayList<AdItem>()
        // Each pass either adds one content item or handles one module, and the loop ends when
        // every module config has been handled. Content still queued after the last module is
        // never added. A front with no module configs therefore shows only the hero.
        while (moduleIndex < sortedModuleConfigs.size) {
            // The position a module is checked against is the list size plus adCount, because ad
            // placeholders are inserted only after the whole list is built but must still occupy
            // their configured slots. Hidden enhanced feedback, branded content and ad-free inline
            // modules also bump adCount, so they keep their slot and later modules stay at their
            // configured positions. For example, with an ad at 3 and weather at 6, the list holds
            // five items when the count reaches 6, and inserting the ad at 3 later moves weather
            // to index 6.
            val currentIndex = updatedNewsListItems.size + adCount
            var moduleConfig = sortedModuleConfigs[moduleIndex]
            if (moduleConfig.type == DAY_GALLERY && frontConfig?.dayGalleryTags == null) {
                Timber.tag(TAG).i("Skipping Module: " + moduleConfig.type)
                moduleIndex++
                continue
            }
            // A module is placed once the count reaches its position, or when the queue is empty.
            // A position already passed, such as one shared with the module before, is placed
            // at once. Once the queue is empty, all remaining modules are placed back to back
            // whatever their positions.
            if (currentIndex < moduleConfig.position && !contentQueue.isEmpty()) {
                // Include feed content until we reach the next module position.
                val queuedContent = contentQueue.poll()

                if(queuedContent != null) {
                    val item: NewsListItem
                    // contentIndex is the item's rank, so it must advance for every content item
                    // added.
                    if (FrontUtilities.isPopularFront(navModule)) {
                        item = NewsListPopularContentItem(
                            VIEW_TYPE_CONTENT_POPULAR,
                            queuedContent,
                            SectionType.POPULAR,
                            contentIndex
                        )
                    } else if (FrontUtilities.isLocalFront(navModule)) {
                        // The local-front check comes first, so local content is never turned into
                        // a larger card here.
                        val viewType = getContentItemViewType(frontConfig, queuedContent)
                        val img = contentFeed.contentsPromoImages[queuedContent.id]
                        item = NewsListContentItem(
                            viewType,
                            queuedContent,
                            null,
                            contentFeed.contentsFrontHeadlines[queuedContent.id],
                            img,
                            SectionType.LOCAL
                        )
                    } else if (isLargerUiCard(queuedContent)) {
                        val img = contentFeed.contentsPromoImages[queuedContent.id]
                        item = NewsListContentItem(
                            VIEW_TYPE_CONTENT_LARGER,
                            queuedContent,
                            null,
                            contentFeed.contentsFrontHeadlines[queuedContent.id],
                            img
                        )
                    } else {
                        val viewType = getContentItemViewType(frontConfig, queuedContent)
                        val img = contentFeed.contentsPromoImages[queuedContent.id]
                        item = NewsListContentItem(
                            viewType,
                            queuedContent,
                            null,
                            contentFeed.contentsFrontHeadlines[queuedContent.id],
                            img
                        )
                    }
                    updatedNewsListItems.add(item)
                    contentIndex++
                }

            } else {
                //Module type represents a specific type of news list item
                val moduleType = moduleConfig.type

                if (moduleType == FrontElementType.SECTION_LOCAL) {
                    val localSectionState = FrontUtilities.getLocalSectionState(context, navModuleContentLoader)
                    if (localSectionState == FrontUtilities.LocalSectionState.ERROR) {
                        // Show a placeholder for local module errors.
                        updatedNewsListItems.add(NewsListItem(VIEW_TYPE_LOCAL_ERROR))
                    } else {
                        // Local module containing local content
                        val feed = navModuleContentLoader.getSecondaryFeed(moduleConfig.type.toSectionType())
                        // A missing secondary feed gives an empty module instead of skipping it.
                        val content = feed?.contents ?: emptyList()
                        val moduleContent = content.toTypedArray()

                        val personalizeModuleConfig = personalizedModuleConfigRepository.getConfig(
                            navModule.name,
                            moduleConfig,
                            contentFeed
                        )

                        val personalizeModule = PersonalizeModule(
                            context,
                            personalizeModuleConfig,
                            sectionNewsListClickListener,
                            getVisibleContentIds(navModuleContentLoader),
                            false,
                            true,
                            navModule.name,
                            relatedContentRepository,
                            backgroundDispatcher,
                            mainDispatcher,
                            getPopularArticlesUsecase,
                            getCst(),
                            preferencesRepository
                        )

                        personalizeModule.setContent(moduleContent)

                        updatedNewsListItems.add(NewsListPersonalizedContentItem(VIEW_TYPE_LOCAL_NEWS, personalizeModule))
                        // The local module advances contentIndex as if it were one content item.
                        contentIndex++
                    }

                    moduleIndex++
                    continue
                }

                // Your Sections modules take no slot and add nothing to this list.
                if (moduleType == FrontElementType.SECTION_YOUR_SECTIONS) {
                    moduleIndex++
                    continue
                }

                if (moduleType == FrontElementType.TOPICS) {
                    val personalizeModuleConfig = personalizedModuleConfigRepository.getConfig(
                        navModule.name,
                        moduleConfig,
                        contentFeed
                    )

                    val personalizeModule = PersonalizeModule(
                        context,
                        personalizeModuleConfig,
                        sectionNewsListClickListener,
                        getVisibleContentIds(navModuleContentLoader),
                        false,
                        true,
                        navModule.name,
                        relatedContentRepository,
                        backgroundDispatcher,
                        mainDispatcher,
                        getPopularArticlesUsecase,
                        getCst(),
                        preferencesRepository
                    )
                    updatedNewsListItems.add(NewsListPersonalizedContentItem(VIEW_TYPE_TOPICS, personalizeModule))
                    moduleIndex++
                    continue
                }

                if (moduleType == FrontElementType.SECTION_EDITORS_PICKS) {
                    // This is true when the secondary feed is missing or has no contents. When the
                    // module is not rendered here, getViewType maps SECTION_EDITORS_PICKS to
                    // VIEW_TYPE_NONE, and an empty VIEW_TYPE_NONE item takes its slot.
                    val isSecondaryFeedEmpty = navModuleContentLoader.getSecondaryFeed(moduleType.toSectionType())?.contents?.isEmpty() != false
                    val numberOfItems = navModuleContentLoader.getSecondaryFeed(moduleType.toSectionType())?.contents?.size ?: 0
                    // The module needs at least 6 items.
                    if (!isSecondaryFeedEmpty && numberOfItems >= 6) {
                        // If the Editors' picks module has items then render the module
                        val feed = navModuleContentLoader.getSecondaryFeed(moduleConfig.type.toSectionType())
                        val moduleContent = feed?.contents?.toTypedArray()
                        val personalizeModuleConfig = personalizedModuleConfigRepository.getConfig(
                            navModule.name,
                            moduleConfig,
                            contentFeed
                        )
                        val personalizeModule = PersonalizeModule(
                            context,
                            personalizeModuleConfig,
                            sectionNewsListClickListener,
                            getVisibleContentIds(navModuleContentLoader),
                            false,
                            true,
                            navModule.name,
                            relatedContentRepository,
                            backgroundDispatcher,
                            mainDispatcher,
                            getPopularArticlesUsecase,
                            getCst(),
                            preferencesRepository
                        )
                        if (moduleContent != null) {
                            personalizeModule.setContent(moduleContent)
                        }
                        updatedNewsListItems.add(
                            NewsListPersonalizedContentItem(
                                VIEW_TYPE_EDITORS_PICKS,
                                personalizeModule
                            )
                        )

                        moduleIndex++
                        continue
                    }
                    // Otherwise the module falls through to the generic handling below.
                }

                val viewType = getViewType(moduleType)
                when (viewType) {
                    VIEW_TYPE_AD -> {
                        // Ad placeholder, inserted once the list is built.
                        // The slot is counted even on ad-free fronts, where no ad is recorded, so
                        // that position stays empty rather than being filled with content.
                        if (!isAdFreeFront) {
                            adsItems.add(AdItem(viewType, moduleConfig.position, moduleConfig.internalPositionName))
                        }
                        adCount++
                    }
                    VIEW_TYPE_OEMBED -> {
                        // When the requirements are unsupported, nothing is added and adCount is
                        // unchanged, so content fills the slot.
                        if (moduleConfig.requirements.supports()) {
                            val itemId = moduleConfig.contentId
                            val url = moduleConfig.deepLinkUrl
                            val height = moduleConfig.height
                            val htmlUrl = moduleConfig.htmlUrl
                            val paddingModifier = moduleConfig.padding
                            val elevatedBorder = moduleConfig.elevatedBorder
                            updatedNewsListItems.add(
                                NewsListOembedItem(
                                    viewType,
                                    null,
                                    itemId,
                                    url,
                                    height,
                                    htmlUrl,
                                    paddingModifier = paddingModifier,
                                    elevatedBorder = elevatedBorder
                                )
                            )
                        }
                    }
                    VIEW_TYPE_CAUGHT_UP -> {
                        // A count of -1 marks the item as not yet counted. updateCaughtUpCount
                        // fills in the real value.
                        updatedNewsListItems.add(CaughtUpItem(VIEW_TYPE_CAUGHT_UP, -1))
                    }
                    VIEW_TYPE_HOROSCOPES -> {
                        val personalizeModuleConfig = personalizedModuleConfigRepository.getConfig(
                            navModule.name,
                            moduleConfig,
                            contentFeed
                        )

                        val personalizeModule = PersonalizeModule(
                            context,
                            personalizeModuleConfig,
                            sectionNewsListClickListener,
                            getVisibleContentIds(navModuleContentLoader),
                            false,
                            true,
                            navModule.name,
                            relatedContentRepository,
                            backgroundDispatcher,
                            mainDispatcher,
                            getPopularArticlesUsecase,
                            getCst(),
                            preferencesRepository
                        )
                        updatedNewsListItems.add(NewsListPersonalizedContentItem(viewType, personalizeModule))
                    }
                    VIEW_TYPE_WEATHER -> {
                        val personalizeModuleConfig = personalizedModuleConfigRepository.getConfig(
                            navModule.name,
                            moduleConfig,
                            contentFeed
                        )

                        val weatherModule = WeatherModule(
                            context,
                            personalizeModuleConfig,
                            sectionNewsListClickListener,
                            getVisibleContentIds(navModuleContentLoader),
                            false,
                            true,
                            navModule.name,
                            relatedContentRepository,
                            backgroundDispatcher,
                            mainDispatcher,
                            getPopularArticlesUsecase,
                            getCst(),
                            preferencesRepository,
                            weatherUrlProducer
                        )
                        updatedNewsListItems.add(NewsListPersonalizedContentItem(viewType, weatherModule))
                    }
                    VIEW_TYPE_PREMIUM_CONTENT -> {
                        val personalizeModuleConfig = personalizedModuleConfigRepository.getConfig(
                            navModule.name,
                            moduleConfig,
                            contentFeed
                        )

                        val personalizeModule = PersonalizeModule(
                            context,
                            personalizeModuleConfig,
                            sectionNewsListClickListener,
                            getVisibleContentIds(navModuleContentLoader),
                            false,
                            true,
                            navModule.name,
                            relatedContentRepository,
                            backgroundDispatcher,
                            mainDispatcher,
                            getPopularArticlesUsecase,
                            getCst(),
                            preferencesRepository
                        )
                        updatedNewsListItems.add(NewsListPersonalizedContentItem(viewType, personalizeModule))
                    }
                    VIEW_TYPE_PERSONALIZATION -> {
                        // Personalization configs are used in order, one per PERSONALIZE slot.
                        // Slots beyond personalizeModuleConfigs.size add nothing and do not bump
                        // adCount.
                        if (personalizeModuleConfigsIndex < personalizeModuleConfigs.size) {
                            //Checking to see if the personalize module config is a headline module
                            val personalizeModuleConfig = personalizeModuleConfigs[personalizeModuleConfigsIndex]
                            personalizeModuleConfigsIndex++
                            if (personalizeModuleConfig.headlineModule) {
                                //Headline module
                                val alravikChoiceConfig = mutableListOf<FollowableTopicConfig>()
                                //Getting a list of the sports plus GUP topic prefs
                                val currentGupTopicPrefs = SportsPlusGupTopicUtils.getCurrentUserGupTopicPrefs()
                                //Adding the complete list to alravikChoice config, up to the desired count
                                for (gupTopicPref: GupSportsPlusTopicPrefs in currentGupTopicPrefs) {
                                    alravikChoiceConfig.add(appConfig.getFollowableTopicsConfigById(gupTopicPref.frontId))
                                    // A null count never equals the size, so every topic pref is
                                    // added. With a count of 3, the loop stops after three.
                                    if(alravikChoiceConfig.size == personalizeModuleConfig.count?.toInt()) break
                                }

                                //If the list was empty because the user does not have any pref set Adding all the fallback config to the alravikChoice config
                                if (alravikChoiceConfig.isEmpty()) {
                                    val fallbackTopics = personalizeModuleConfig.fallbackTopics

                                    if(fallbackTopics != null) {
                                        for (topic: FallbackTopic in fallbackTopics) {
                                            val followableTopicsConfig = FollowableTopicConfigImpl()
                                            followableTopicsConfig.front = topic.front

                                            followableTopicsConfig.name = topic.name
                                            alravikChoiceConfig.add(followableTopicsConfig)
                                            if(alravikChoiceConfig.size == personalizeModuleConfig.count?.toInt()) break
                                        }
                                    }

                                }

                                // A single PERSONALIZE slot can add one item per topic, which
                                // pushes later content and modules further down. Topics whose
                                // front is null or blank are skipped.
                                for (followableTopicConfig: FollowableTopicConfig in alravikChoiceConfig) {
                                    val headlineId: String? = followableTopicConfig.front
                                    if (headlineId.isNullOrBlank()) continue

                                    //Adding the headline id
                                    personalizeModuleConfig.headlineId = headlineId

                                    val personalizeModule = PersonalizeModule(
                                        context,
                                        personalizeModuleConfig,
                                        sectionNewsListClickListener,
                                        getVisibleContentIds(navModuleContentLoader),
                                        false,
                                        false,
                                        navModule.name,
                                        relatedContentRepository,
                                        backgroundDispatcher,
                                        mainDispatcher,
                                        getPopularArticlesUsecase,
                                        getCst(),
                                        preferencesRepository,
                                        synchronizationProcessListener
                                    )

                                    //Adding the follow topics config to the PersonalizeModule
                                    personalizeModule.setFollowableTopicsConfig(followableTopicConfig)
                                    updatedNewsListItems.add(NewsListPersonalizedContentItem(viewType, personalizeModule))
                                }

                            } else {
                                //Non headline module

                                /**
                                 * [PersonalizeModuleType.NEWS_NEAR_YOU] will not be rendered
                                 * if the module does not have any Site codes, as this indicates that there
                                 * are no more available local markets for the user.
                                 */
                                val noMarketsAvailable = personalizeModuleConfig.type == PersonalizeModuleType.NEWS_NEAR_YOU &&
                                        personalizeModuleConfig.searchParameters?.siteCodes?.isEmpty() == true

                                if (!noMarketsAvailable) {
                                    val personalizeModule = PersonalizeModule(
                                        context,
                                        personalizeModuleConfig,
                                        sectionNewsListClickListener,
                                        getVisibleContentIds(navModuleContentLoader),
                                        false,
                                        true,
                                        navModule.name,
                                        relatedContentRepository,
                                        backgroundDispatcher,
                                        mainDispatcher,
                                        getPopularArticlesUsecase,
                                        getCst(),
                                        preferencesRepository,
                                        synchronizationProcessListener
                                    )
                                    updatedNewsListItems.add(NewsListPersonalizedContentItem(viewType, personalizeModule))
                                }
                            }
                        }
                    }
                    // When feedback is not shown, adCount is bumped so that the slot stays
                    // reserved.
                    VIEW_TYPE_ENHANCED_FEEDBACK_INLINE -> if (EnhancedFeedbackViewModel.show(context, appConfig.enhancedFeedbackConfig)) {
                        updatedNewsListItems.add(NewsListItem(VIEW_TYPE_ENHANCED_FEEDBACK_INLINE))
                    } else adCount++
                    VIEW_TYPE_BRANDED_CONTENT -> if (!isAdFreeFront && AdUtility.isBcTileEnabled(
                            context
                        )
                    ) {
                        updatedNewsListItems.add(NewsListItem(viewType))
                    } else {
                        adCount++
                    }
                    VIEW_TYPE_AD_FREE_INLINE -> if (isAdFreeInlineModuleActive(context)) updatedNewsListItems.add(
                        NewsListItem(viewType)
                    ) else {
                        Timber.tag(TAG).i("Skipping Ad - AdFreeInlineModuleActive")
                        adCount++
                    }
                    // The promo offers a publication only while none is chosen.
                    VIEW_TYPE_LOCAL_PROMO -> if (LocalPropertiesUtil.getSelectedAppId(context) == null) {
                        updatedNewsListItems.add(NewsListItem(viewType))
                    }
                    // When follow topics are disabled or itemCount is 0, nothing is added and no
                    // slot is reserved.
                    VIEW_TYPE_SUGGESTED_TOPICS -> if (ApplicationConfiguration.getAppConfig().isFollowTopicsEnabled &&
                        moduleConfig.itemCount > 0
                    ) {
                        val personalizeModuleConfig = personalizedModuleConfigRepository.getConfig(
                            navModule.name,
                            moduleConfig,
                            contentFeed
                        )

                        val personalizeModule = PersonalizeModule(
                            context,
                            personalizeModuleConfig,
                            sectionNewsListClickListener,
                            getVisibleContentIds(navModuleContentLoader),
                            false,
                            false,
                            navModule.name,
                            relatedContentRepository,
                            backgroundDispatcher,
                            mainDispatcher,
                            getPopularArticlesUsecase,
                            getCst(),
                            preferencesRepository,
                            synchronizationProcessListener
                        )
                        updatedNewsListItems.add(NewsListPersonalizedContentItem(viewType, personalizeModule))
                    }
                    VIEW_TYPE_SAVED_ARTICLES -> {
                        // These branches advance moduleIndex themselves, because continue bypasses
                        // the shared increment at the end of the loop.
                        if (SavedContent.size() < 1) {
                            moduleIndex++
                            Timber.tag(TAG).i("Skipping Module: savedArticles")
                            continue
                        } else {
                            val item = NewsListItem(viewType)
                            item.itemsSize = moduleConfig.itemCount
                            updatedNewsListItems.add(item)
                        }
                    }
                    // Popular modules are never rendered in this list.
                    VIEW_TYPE_POPULAR -> {
                        moduleIndex++
                        Timber.tag(TAG).i("Skipping Module: savedArticles")
                        continue
                    }
                    else -> {
                        // A missing CST is passed as an empty string.
                        if (moduleType == FrontElementType.DISCOVER) {
                            updatedNewsListItems.add(
                                newsListItemFactory.create(
                                    DiscoverNewsListItemArgs(
                                        moduleConfig,
                                        ApiEnvironmentManager.isProduction(context),
                                        "AR".supports(),
                                        getSizeClass(context),
                                        getCst() ?: ""
                                    )
                                )
                            )
                        } else {
                            // Unmapped module types, including the Editors' Picks fallthrough, add
                            // a bare VIEW_TYPE_NONE item.
                            updatedNewsListItems.add(NewsListItem(viewType))
                        }
                    }
                }
                moduleIndex++
            }
        }
        // The footer goes after the modules but before the Big Story items are prepended and the
        // ads are inserted.
        if (FrontUtilities.isEligibleForFooter(navModule)) {
            updatedNewsListItems.add(NewsListItem(VIEW_TYPE_FOOTER))
        }

        // Show bigStoryCollection if applicable.
        val hasBigStory = !FrontUtilities.isPopularFront(navModule) && !FrontUtilities.isForYouFront(navModule)
        if (hasBigStory && !contentFeed.bigStoryCollection.isNullOrEmpty() && contentFeed.bigStoryCollection.size > 0) {
            val topStoryItems: MutableList<NewsListItem> = ArrayList()

            // The remaining big stories are shown below the big story hero.
            val bigStoryContentItems = if (!contentFeed.bigStoryCollection.isNullOrEmpty()) {
                // The first Big Story becomes the hero, and the rest are nested inside the hero
                // item rather than added to the list.
                contentFeed.bigStoryCollection.drop(1).map { content ->
                    NewsListContentItem(
                        VIEW_TYPE_CONTENT,
                        content,
                        null,
                        contentFeed.contentsFrontHeadlines[content.id],
                        contentFeed.contentsPromoImages[content.id]
                    )
                }
            } else {
                null
            }

            val topStoryHero = contentFeed.bigStoryCollection?.firstOrNull()
            if (topStoryHero !== null) {
                // The headline falls back from the story's bigHeadline to the feed's Big Story
                // headline, then to an empty string.
                var storyBigHeadline = topStoryHero.bigHeadline ?: ""

                if (storyBigHeadline.isEmpty()) {
                    storyBigHeadline = contentFeed.bigStoryFrontHeadlines[topStoryHero.id] ?: ""
                }

                // An empty shortHeadline falls back to the full headline.
                val storyHeadline = topStoryHero.shortHeadline.ifEmpty { topStoryHero.headline }

                // The big headline is shown only when it is not blank and differs from the main
                // headline, ignoring case. Otherwise it is null.
                val storyHeadlineShort =
                    if (!storyBigHeadline.equals(storyHeadline, ignoreCase = true) &&
                        !storyBigHeadline.isBlank()
                    ) {
                        storyBigHeadline
                    } else {
                        null
                    }

                val storyImg = contentFeed.bigStoryPromoImages[topStoryHero.id]
                val heroTopPadding = true
                val heroItem: NewsListItem = NewsListBigStoryContentItem(
                    VIEW_TYPE_BIG_STORY,
                    topStoryHero,
                    storyHeadlineShort,
                    storyHeadline,
                    storyImg,
                    heroTopPadding,
                    bigStoryContentItems
                )
                topStoryItems.add(heroItem)
            }
            if (!isAdFreeFront) {
                // This ad is placed right after the Big Story item rather than at position 0, see
                // addAdItemsToNewList.
                adsItems.add(AdItem(VIEW_TYPE_BIG_STORY, 0, "section_front_top"))
            }
            // Big Story items are prepended after module positions were resolved. Every configured
            // position therefore ends up shifted by the number of Big Story items, which is one
            // hero item.
            topStoryItems.addAll(updatedNewsListItems)
            return addAdItemsAddTargetedContent(adsItems, topStoryItems)
        }
        return addAdItemsAddTargetedContent(adsItems, updatedNewsListItems)
    }

    /**
     * Adds ad items, maps the targeted inline modules and returns the updated list.
     *
     * @param adsItems List<AdItem>
     * @param updatedNewsListItems MutableList<NewsListItem>
     * @return List<NewsListItem>
     */
    private fun addAdItemsAddTargetedContent(
        adsItems: List<AdItem>,
        updatedNewsListItems: MutableList<NewsListItem>
    ): List<NewsListItem> {
        // Ads are inserted before targeting and larger-card validation so that both see final list
        // indices with ads included. largerCardValidation runs last because its configured
        // positions index the finished list.
        val newListItems = addAdItemsToNewList(adsItems, updatedNewsListItems)
        targetingConfigResponse = TargetingConfiguration.getTargetingConfig(context)?.let { targetingConfig ->
            val targetingInput = TargetingConfiguration.IncludeInlinesRequest()
            targetingInput.listItems = newListItems
            targetingInput.module = navModule
            targetingConfig.mapInlineModules(context, targetingInput)
        }

        return largerCardValidation(newListItems)
    }

    /**
     * Adds ad items to new NewsListItem list and returns the updated list.
     *
     * @param adsItems List<AdItem>
     * @param listItems MutableList<NewsListItem>
     * @return MutableList<NewsListItem>
     */
    private fun addAdItemsToNewList(
        adsItems: List<AdItem>,
        listItems: MutableList<NewsListItem>
    ): MutableList<NewsListItem> {
        // The list passed in is changed in place and returned.
        // One counter is shared by every ad, and it also advances for the first ad skipped under
        // Big Story, so ad numbering never repeats. Positional ads get view type 1009, 1010, 1011
        // and so on (VIEW_TYPE_AD + 1000 + index). The Big Story ad is added to adsItems last, so
        // it is always handled after the positional ads.
        var index = 0

        adsItems.forEach { adItem ->
            when (adItem.viewType) {
                VIEW_TYPE_BIG_STORY -> {
                    var bigStoryIndex = -1
                    // If no Big Story item is found the index stays -1, so the ad goes to index 0.
                    // The Big Story ad view type is 38 + 2000 = 2038.
                    for (i in listItems.indices) {
                        if (listItems[i].viewType == VIEW_TYPE_BIG_STORY) {
                            bigStoryIndex = i
                            break
                        }
                    }
                    listItems.add(
                        bigStoryIndex + 1,
                        sectionNewsListAdItem(VIEW_TYPE_BIG_STORY + 2000, index, adItem.internalName)
                    )
                    index++
                    adViewTypes.add(VIEW_TYPE_BIG_STORY + 2000)
                }
                VIEW_TYPE_YOUR_SECTIONS_FOOTER -> {
                    var yourSectionsFooterIndex = -1
                    for (i in listItems.indices) {
                        if (listItems[i].viewType == VIEW_TYPE_YOUR_SECTIONS_FOOTER) {
                            yourSectionsFooterIndex = i
                            break
                        }
                    }
                    listItems.add(
                        yourSectionsFooterIndex + 1,
                        sectionNewsListAdItem(VIEW_TYPE_YOUR_SECTIONS_FOOTER + 2000, index, adItem.internalName)
                    )
                    index++
                    adViewTypes.add(VIEW_TYPE_YOUR_SECTIONS_FOOTER + 2000)
                }
                else -> {
                    // Ad at its configured position.
                    if (listItems.getOrNull(adItem.position - 1) !is SectionNewsListAdItem &&
                        listItems.size >= adItem.position
                    ) {
                        // Don't show first ad if Big Story is on
                        if (isBigStoryOn && index == 0) {
                            Timber.tag(TAG).i("Skipping first Ad when BigStory is enabled")
                        } else {
                            listItems.add(
                                adItem.position,
                                sectionNewsListAdItem(VIEW_TYPE_AD + 1000 + index, index, adItem.internalName)
                            )
                            adViewTypes.add(VIEW_TYPE_AD + 1000 + index)
                        }
                        index++
                    }
                }
            }
        }
        return listItems
    }

    /**
     * Returns the updated NewsListItems list.
     * Iterates through the NewsListItems list, searching for the items in the Larger UI positions,
     * if a Content Item with a promo image is found it's viewType is replaced.
     *
     * @param listItems List<NewsListItem>
     * @return List<NewsListItem>
     */
    private fun largerCardValidation(listItems: List<NewsListItem>): List<NewsListItem> {
        // Only plain content items with a promo image are upgraded, and their view type is changed
        // in place. Positions past the end of the list are ignored.
        val config = largerUiCardConfig
        if (config != null) {
            val positions = config.positions
            if (positions != null) {
                for (position in positions) {
                    val item = listItems.getOrNull(position)
                    if (item is NewsListContentItem) {
                        if (item.viewType == VIEW_TYPE_CONTENT) {
                            if (item.promoImage != null) {
                                item.viewType = VIEW_TYPE_CONTENT_LARGER
                            }
                        }
                    }
                }
            }
        }
        return listItems
    }

    private fun sectionNewsListAdItem(
        adStartingViewType: Int,
        index: Int,
        internalName: String?
    ): SectionNewsListAdItem {
        // The ad's display mode comes from the most recent paramount state for its index, or
        // single column when none is stored.
        return SectionNewsListAdItem(
            adStartingViewType,
            index,
            getCst(),
            navModule.url,
            contentFeed.ssts,
            isBigStoryOn,
            SectionNewsListPresenter.getMostRecentParamountState(
                index
            ) ?: ParamountLayout.DEFAULT_PARAMOUNT_MODE_SINGLECOLUMN,
            internalName
        )
    }

    /**
     * Types not listed here, such as SECTION_EDITORS_PICKS, SECTION_LOCAL and DISCOVER, map to
     * VIEW_TYPE_NONE.
     */
    fun getViewType(type: FrontElementType): Int {
        return when (type) {
            AD -> VIEW_TYPE_AD
            WEATHER -> VIEW_TYPE_WEATHER
            SCORES -> VIEW_TYPE_SCORES
            PERSONALIZE -> VIEW_TYPE_PERSONALIZATION
            PREMIUMCONTENT -> VIEW_TYPE_PREMIUM_CONTENT
            NEWSLETTER -> VIEW_TYPE_NEWSLETTER
            DAY_GALLERY -> VIEW_TYPE_DAY_GALLERY
            PROMO_MODULE -> VIEW_TYPE_LOCAL_PROMO
            SECTION_POPULAR -> VIEW_TYPE_POPULAR
            OEMBED -> VIEW_TYPE_OEMBED
            BRANDED_CONTENT -> VIEW_TYPE_BRANDED_CONTENT
            AD_FREE_INLINE -> VIEW_TYPE_AD_FREE_INLINE
            ENHANCED_FEEDBACK -> VIEW_TYPE_ENHANCED_FEEDBACK_INLINE
            SECTION_CAUGHT_UP -> VIEW_TYPE_CAUGHT_UP
            TOPICS -> VIEW_TYPE_TOPICS
            SUGGESTED_TOPICS -> VIEW_TYPE_SUGGESTED_TOPICS
            SAVED_ARTICLES -> VIEW_TYPE_SAVED_ARTICLES
            HOROSCOPES -> VIEW_TYPE_HOROSCOPES
            else -> VIEW_TYPE_NONE
        }
    }

    /**
     * The inline gallery check runs after the gloss check, so a matching photo gallery always
     * wins. The gallery requires an exact match of the primary tag id with the fixed id.
     */
    fun getContentItemViewType(frontConfig: FrontConfig?, content: Content, vType: Int = VIEW_TYPE_CONTENT): Int {
        var viewType = vType
        if (FrontUtilities.isPromotedToGloss(frontConfig, content, false)) {
            viewType = VIEW_TYPE_CONTENT_GLOSS_PROMOTED
        }
        // Inline galleries.
        if (content.contentType == Content.ContentType.PHOTOS &&
            inlineGalleryEnabled &&
            content.primaryTag != null &&
            content.primaryTag?.id == "9f8721ed-77eb-480d-ae88-411150b73400"
        ) {
            viewType = VIEW_TYPE_INLINE_GALLERY
        }
        return viewType
    }

    override val brandedContentTilePosition: Int
        get() {
            for (i in 0 until newsListItems.size) {
                if (newsListItems[i].viewType == VIEW_TYPE_BRANDED_CONTENT) {
                    return i
                }
            }
            return -1
        }

    /**
     * Returns the view type targeted by a deep link to the given front element.
     *
     * @param frontElementType The front element the deep link points to
     * @return The targeted view type
     */
    private fun getDeepLinkFrontTargetViewType(frontElementType: FrontElementType): Int {
        when (frontElementType) {
            WEATHER -> return VIEW_TYPE_WEATHER
            NEWSLETTER -> return VIEW_TYPE_NEWSLETTER
            DAY_GALLERY -> return VIEW_TYPE_DAY_GALLERY
            SECTION_CAUGHT_UP -> return VIEW_TYPE_CAUGHT_UP
            SECTION_EDITORS_PICKS -> return VIEW_TYPE_EDITORS_PICKS
            SECTION_LOCAL -> {
                // The local state here is computed without the content loader, unlike during list
                // assembly.
                val localSectionState = FrontUtilities.getLocalSectionState(context, null)
                when (localSectionState) {
                    FrontUtilities.LocalSectionState.NONE -> return VIEW_TYPE_NONE
                    FrontUtilities.LocalSectionState.PROMO -> return VIEW_TYPE_LOCAL_PROMO
                    else -> return VIEW_TYPE_LOCAL_NEWS
                }
            }
            else -> return VIEW_TYPE_NONE
        }
    }

    /**
     * Get the position of a the [FrontElementType] passed in.
     *
     * @param type An item for which to search
     * @return Position of the item in the list
     */
    override fun getPositionFromFrontElementType(type: FrontElementType): Int {
        // Types that map to VIEW_TYPE_NONE match the first VIEW_TYPE_NONE placeholder in the list,
        // if there is one. Otherwise the result is -1.
        val viewType: Int = getDeepLinkFrontTargetViewType(type)
        for (i in 0 until newsListItems.size) {
            if (newsListItems[i].viewType == viewType) {
                return i
            }
        }
        return -1
    }

    override val enhancedFeedbackPosition: Int
        get() {
            for (i in 0 until newsListItems.size) {
                if (newsListItems[i].viewType == VIEW_TYPE_ENHANCED_FEEDBACK_INLINE) {
                    return i
                }
            }
            return -1
        }

    val firstYourSectionsContentPosition: Int
        get() {
            for (i in 0 until newsListItems.size) {
                val viewType: Int = newsListItems[i].viewType
                // After a header, content starts at the next item, while a CTA is itself the first
                // position.
                if (viewType == VIEW_TYPE_YOUR_SECTIONS_HEADER) {
                    return i + 1
                } else if (viewType == VIEW_TYPE_YOUR_SECTIONS_CTA) {
                    return i
                }
            }
            return -1
        }

    val firstLocalSectionContentPosition: Int
        get() {
            for (i in 0 until newsListItems.size) {
                val viewType: Int = newsListItems[i].viewType
                if (viewType == VIEW_TYPE_LOCAL_NEWS
                    || viewType == VIEW_TYPE_LOCAL_PROMO || viewType == VIEW_TYPE_LOCAL_ERROR
                ) {
                    return i
                }
            }
            return -1
        }
    override val savedArticlesPosition: Int
        get() {
            for (i in 0 until newsListItems.size) {
                if (newsListItems[i].viewType == VIEW_TYPE_SAVED_ARTICLES) {
                    return i
                }
            }
            return -1
        }

    override val scrollTopPosition: Int
        get() {
            for (i in 0 until newsListItems.size) {
                val viewType: Int = newsListItems[i].viewType
                // Placeholder, Editors' Picks and local news items are skipped. The result is -1
                // when the list is empty or holds only those.
                if (viewType == VIEW_TYPE_NONE || viewType == VIEW_TYPE_EDITORS_PICKS ||
                    viewType == VIEW_TYPE_LOCAL_NEWS
                ) {
                    continue
                }

                return i
            }
            return -1
        }

    /**
     * Only the first caught-up item is updated, and a list without one is left as it is, as is the
     * item before the ids are known. An id counts as unread when RealmDb does not report it as consumed.
     */
    fun updateCaughtUpCount() {
        val unreadCount = caughtUpIds?.count { !RealmDb.isConsumed(it) } ?: return

        (newsListItems.firstOrNull { it.viewType == VIEW_TYPE_CAUGHT_UP } as CaughtUpItem?)?.caughtUpCount = unreadCount
    }

    /**
     * Content without a promo image never qualifies. Otherwise a match on the content type's
     * canonical name or on any related topic id is enough.
     */
    private fun isLargerUiCard(queuedContent: Content): Boolean {
        val config = largerUiCardConfig ?: return false
        if (queuedContent.promoImage == null) return false
        return config.types.contains(queuedContent.contentType.canonicalName) || config.tagIds.intersect(queuedContent.relatedTopics.map { it.id }.toSet())
            .isNotEmpty()
    }

    override fun containsVideo(): Boolean {
        // Only top-level NewsListContentItem entries are checked, not the Big Story items nested
        // inside the hero.
        for (item: NewsListItem in newsListItems) {
            if (item is NewsListContentItem &&
                (item.content.contentType == Content.ContentType.VIDEO ||
                        item.content.contentType == Content.ContentType.VRVIDEO)) {
                return true
            }
        }
        return false
    }


    /**
     * These values must stay distinct and below 1000, because ad items use the 1000 + index and
     * 2000 + view type ranges.
     */
    class ViewTypes {
        companion object {
            const val VIEW_TYPE_NONE                                            = 0
            const val VIEW_TYPE_CONTENT                                         = 6
            const val VIEW_TYPE_TOPICS                                          = 36
            const val VIEW_TYPE_DISCOVER                                        = 53

            const val VIEW_TYPE_POPULAR                                         = 21
            const val VIEW_TYPE_CONTENT_POPULAR                                 = 8
            const val VIEW_TYPE_CONTENT_LARGER                                  = 58
            const val VIEW_TYPE_CONTENT_HERO                                    = 5
            const val VIEW_TYPE_CONTENT_HERO_TALL_STACKED                       = 47
            const val VIEW_TYPE_CONTINUOUS_LOAD_MORE                            = 39
            const val VIEW_TYPE_LOCAL_PROMO                                     = 18
            const val VIEW_TYPE_OEMBED                                          = 23
            const val VIEW_TYPE_LOCAL_ERROR                                     = 19
            const val VIEW_TYPE_SCORES                                          = 14
            const val VIEW_TYPE_FOOTER                                          = 17
            const val VIEW_TYPE_EDITORS_PICKS                                   = 4
            const val VIEW_TYPE_LOCAL_NEWS                                      = 57
            const val VIEW_TYPE_INLINE_GALLERY                                  = 26
            const val VIEW_TYPE_DAY_GALLERY                                     = 16
            const val VIEW_TYPE_PERSONALIZATION                                 = 27
            const val VIEW_TYPE_AD                                              = 9
            const val VIEW_TYPE_CONTENT_GLOSS                                   = 7
            const val VIEW_TYPE_CONTENT_GLOSS_PROMOTED                          = 25
            const val VIEW_TYPE_BRANDED_CONTENT                                 = 24
            const val VIEW_TYPE_WEATHER                                         = 13
            const val VIEW_TYPE_NEWSLETTER                                      = 15
            const val VIEW_TYPE_NEWSLETTER_MODULE                               = 41
            const val VIEW_TYPE_SAVED_ARTICLES                                  = 50
            const val VIEW_TYPE_YOUR_SECTIONS_CTA                               = 43
            const val VIEW_TYPE_YOUR_SECTIONS_HEADER                            = 44
            const val VIEW_TYPE_YOUR_SECTIONS_FOOTER                            = 45
            const val VIEW_TYPE_ENHANCED_FEEDBACK_INLINE                        = 29
            const val VIEW_TYPE_PREMIUM_CONTENT                                 = 48
            const val VIEW_TYPE_PREMIUM_CONTINUOUS_LOAD_MORE                    = 49
            const val VIEW_TYPE_AD_FREE_INLINE                                  = 28
            const val VIEW_TYPE_CAUGHT_UP                                       = 30
            const val VIEW_TYPE_HOROSCOPES                                      = 56
            const val VIEW_TYPE_SUGGESTED_TOPICS                                = 51
            const val VIEW_TYPE_HEADER_TOP_STORIES                              = 37
            const val VIEW_TYPE_HEADER_MORE_STORIES                             = 33
            const val VIEW_TYPE_TABOOLA_MID                                     = 54
            const val VIEW_TYPE_TABOOLA_BOTTOM                                  = 55
            const val VIEW_TYPE_CONFIGURABLE                                    = 31
            const val VIEW_TYPE_BIG_STORY                                       = 38
        }
    }
}
