/*
 * Turns a front module slot into a one-line weather card by reusing PersonalizeModule's load path
 * while replacing what fetch reads and what createView draws. The base load runs fetch on the
 * background dispatcher. fetch builds the weather URL from the place kept in the preferences
 * repository, reads that URL's JSON and stores a formatted summary. createView then shows that
 * summary, and taps go to the click listener's onWeatherClicked.
 */
package com.alravik.android.news.features.front.modules.weather

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.euclid_repository.IPreferencesRepository
import com.alravik.android.euclid_repository.parsely.related.RelatedContentRepository
import com.alravik.android.news.R
import com.alravik.android.news.features.base.news.SectionNewsListFragment
import com.alravik.android.news.features.base.news.modules.data.PersonalizeModuleConfig
import com.alravik.android.news.features.front.modules.PersonalizeModule
import com.alravik.android.news.features.popular.GetPopularArticlesUsecase
import com.alravik.android.weather.utils.IWeatherUrlProducer
import java.net.URL
import kotlinx.coroutines.CoroutineDispatcher
import org.json.JSONObject

/**
 * The weather of the reader's place (the one kept under [LOCATION_KEY], else the app's default),
 * read from the weather URL; a tap opens the weather screen.
 */
class WeatherModule(
    context: Context,
    config: PersonalizeModuleConfig,
    clickListener: SectionNewsListFragment.SectionNewsListClickListener,
    visibleContentIds: Collection<String>,
    isWideScreen: Boolean,
    excludeVisibleContent: Boolean,
    sectionName: String,
    relatedContentRepository: RelatedContentRepository,
    backgroundDispatcher: CoroutineDispatcher,
    mainDispatcher: CoroutineDispatcher,
    getPopularArticlesUsecase: GetPopularArticlesUsecase,
    cst: String?,
    preferencesRepository: IPreferencesRepository,
    private val weatherUrlProducer: IWeatherUrlProducer
) : PersonalizeModule(
    context, config, clickListener, visibleContentIds, isWideScreen, excludeVisibleContent, sectionName,
    relatedContentRepository, backgroundDispatcher, mainDispatcher, getPopularArticlesUsecase, cst, preferencesRepository
) {
    /** "Place: temperature°, conditions" once loaded. */
    var summary: String? = null
        /**
         * Written only by fetch, so it stays null until a fetch succeeds.
         */
        private set

    override fun fetch(): List<Content> {
        val url = weatherUrlProducer.getWeatherUrl(context, preferencesRepository.getString(LOCATION_KEY))
        // This is a blocking read of the whole response. A network error, bad JSON or a missing
        // key throws here; the base load logs the failure and marks the module loaded with no
        // content.
        val json = JSONObject(URL(url).readText())
        summary = context.getString(
            R.string.weather_summary, json.getString("location"), json.getInt("temperature"), json.getString("conditions")
        )
        // The weather lives in summary rather than in stories, so the base pick receives an empty
        // list and content stays empty.
        return emptyList()
    }

    override fun createView(position: Int): View = TextView(context).apply {
        val pad = resources.getDimensionPixelSize(R.dimen.module_padding)
        setPadding(pad, pad, pad, pad)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        // Before a successful load, or after a failed one, the card shows only the plain weather
        // title.
        text = summary ?: context.getString(R.string.weather_title)
        setOnClickListener { clickListener.onWeatherClicked() }
    }

    companion object {
        /**
         * The preferences key whose value is passed to the URL producer as the reader's place.
         */
        const val LOCATION_KEY = "weather_location"
    }
}
