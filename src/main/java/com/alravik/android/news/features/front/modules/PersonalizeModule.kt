package com.alravik.android.news.features.front.modules

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alravik.android.configuration.entities.FollowableTopicConfig
import com.alravik.android.configuration.entities.PersonalizeModuleType
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.euclid_repository.IPreferencesRepository
import com.alravik.android.euclid_repository.parsely.related.RelatedContentRepository
import com.alravik.android.news.R
import com.alravik.android.news.features.base.news.SectionNewsListFragment
import com.alravik.android.news.features.base.news.modules.data.PersonalizeModuleConfig
import com.alravik.android.news.features.base.synchronization.ISynchronizationProcessListener
import com.alravik.android.news.features.popular.GetPopularArticlesUsecase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * A front module of stories picked for the reader: given by the front (local, editors' picks) or
 * loaded by type (most read, a topic's headlines, a feed of its own). With [excludeVisibleContent]
 * it leaves out the stories the front already shows ([visibleContentIds]).
 */
open class PersonalizeModule(
    val context: Context,
    val config: PersonalizeModuleConfig,
    val clickListener: SectionNewsListFragment.SectionNewsListClickListener,
    private val visibleContentIds: Collection<String>,
    val isWideScreen: Boolean,
    private val excludeVisibleContent: Boolean,
    val sectionName: String,
    private val relatedContentRepository: RelatedContentRepository,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher,
    private val getPopularArticlesUsecase: GetPopularArticlesUsecase,
    val cst: String?,
    val preferencesRepository: IPreferencesRepository,
    private val synchronizationProcessListener: ISynchronizationProcessListener? = null
) {
    /** Copied now: the front reuses one config for the headline modules of several topics. */
    val headlineId: String? = config.headlineId
    var followableTopicConfig: FollowableTopicConfig? = null
        private set
    var content: List<Content> = emptyList()
        private set
    /** True once content was given or a load finished (even empty). */
    var isLoaded = false
        private set
    private var loading = false

    val analyticsTag: String get() = config.analyticsTag

    open val title: String
        get() = followableTopicConfig?.name ?: context.getString(
            when (config.type) {
                PersonalizeModuleType.LOCAL -> R.string.module_title_local
                PersonalizeModuleType.EDITORS_PICKS -> R.string.module_title_editors_picks
                PersonalizeModuleType.TOPICS -> R.string.module_title_topics
                PersonalizeModuleType.SUGGESTED_TOPICS -> R.string.module_title_suggested_topics
                PersonalizeModuleType.PREMIUM_CONTENT -> R.string.module_title_premium
                PersonalizeModuleType.POPULAR_CONTENT -> R.string.module_title_popular
                PersonalizeModuleType.NEWS_NEAR_YOU -> R.string.module_title_news_near_you
                else -> R.string.module_title_headlines
            }
        )

    private val sectionType: SectionType?
        get() = when (config.type) {
            PersonalizeModuleType.LOCAL -> SectionType.LOCAL
            PersonalizeModuleType.EDITORS_PICKS -> SectionType.EDITORS_PICKS
            PersonalizeModuleType.PREMIUM_CONTENT -> SectionType.PREMIUM_CONTENT
            PersonalizeModuleType.POPULAR_CONTENT -> SectionType.POPULAR
            else -> null
        }

    fun setContent(items: Array<Content>) {
        content = pick(items.toList())
        isLoaded = true
    }

    fun setFollowableTopicsConfig(topic: FollowableTopicConfig) {
        followableTopicConfig = topic
    }

    private fun pick(items: List<Content>): List<Content> {
        val shown = if (excludeVisibleContent) items.filterNot { it.id in visibleContentIds } else items
        return config.count?.let { shown.take(it) } ?: shown
    }

    /** Loads the stories unless loaded already, then calls [onLoaded] on the main dispatcher. */
    open fun load(onLoaded: () -> Unit) {
        if (isLoaded || loading) return
        loading = true
        CoroutineScope(mainDispatcher).launch {
            val items = withContext(backgroundDispatcher) {
                runCatching { fetch() }.onFailure { Timber.w(it, "module %s", analyticsTag) }.getOrDefault(emptyList())
            }
            content = pick(items)
            isLoaded = true
            loading = false
            onLoaded()
        }
    }

    /**
     * Blocking; runs on the background dispatcher. A headline or topic module reads its topic's
     * front; the others the front of their kind, the news front when there is none.
     */
    protected open fun fetch(): List<Content> {
        if (config.type == PersonalizeModuleType.POPULAR_CONTENT) return getPopularArticlesUsecase()
        val section = headlineId ?: followableTopicConfig?.front ?: when (config.type) {
            PersonalizeModuleType.PREMIUM_CONTENT -> "subscriber_exclusives"
            PersonalizeModuleType.LOCAL, PersonalizeModuleType.NEWS_NEAR_YOU -> "local"
            else -> "news"
        }
        return relatedContentRepository.getRelatedContent(section, emptyList())
    }

    /**
     * The module's view: its title and one row per story, a tap opening the story; the local
     * module ends with a footer to the local front.
     */
    open fun createView(position: Int): View {
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val pad = context.resources.getDimensionPixelSize(R.dimen.module_padding)
        layout.setPadding(pad, pad, pad, pad)
        layout.addView(TextView(context).apply {
            text = title
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setTextColor(ContextCompat.getColor(context, R.color.module_title_color))
        })
        content.forEachIndexed { index, story ->
            layout.addView(TextView(context).apply {
                text = story.shortHeadline.ifEmpty { story.headline }
                setPadding(0, pad / 2, 0, pad / 2)
                setOnClickListener { clickListener.onContentClicked(story, it, position, sectionType) }
                tag = index
            })
        }
        if (config.type == PersonalizeModuleType.LOCAL) {
            layout.addView(TextView(context).apply {
                setText(R.string.local_module_footer)
                setOnClickListener { clickListener.onLocalFooterClicked() }
            })
        }
        return layout
    }
}
