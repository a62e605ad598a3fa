package com.alravik.android.news.features.front.modules.newsletter

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alravik.android.core_networking.ContentRetrievalListener
import com.alravik.android.core_networking.ContentRetriever
import com.alravik.android.news.features.local_storage.PreferencesManager
import org.json.JSONObject

/**
 * A newsletter the fronts offer: its code [newsletter], the front list [position] its sign-up
 * module takes on the [fronts] named (every front when empty).
 */
class NewsLetterConfig(
    val newsletter: String,
    val title: String,
    val description: String,
    val position: Int,
    val fronts: List<String>,
    val businessUnitCode: String?,
    val newsletterListCode: String?
)

/** The newsletters of the content API, loaded once per run. */
object NewsLetterUseCase {
    /** After this many closes of the module, fronts stop offering newsletters. */
    const val MAX_CLOSES = 3
    private val configs = MutableLiveData<List<NewsLetterConfig>>()

    /** Emits the newsletters once loaded; a call before then (re)starts loading them. */
    @JvmStatic
    fun getConfigsLiveData(context: Context? = null): LiveData<List<NewsLetterConfig>> {
        val appContext = context ?: ContentRetriever.lastContext
        if (configs.value == null && appContext != null) {
            ContentRetriever(appContext).retrieve("/newsletters", ContentRetriever.CachePolicy.PREFER_FRESH, ::parse,
                object : ContentRetrievalListener<List<NewsLetterConfig>> {
                    override fun onResponse(data: List<NewsLetterConfig>) {
                        configs.value = data
                    }

                    /** Nothing is emitted; the next call tries again. */
                    override fun onError(e: Exception) = Unit
                })
        }
        return configs
    }

    /**
     * The newsletters to place on the front [moduleName], by position: null until loaded; none
     * after [MAX_CLOSES] closes; never one the reader already subscribed to.
     */
    @JvmStatic
    fun insert(context: Context, moduleName: String): List<NewsLetterConfig>? {
        val all = configs.value ?: return null
        if (PreferencesManager.getUserClosedNewsletterModuleCounter(context) >= MAX_CLOSES) return emptyList()
        return all.filter { (it.fronts.isEmpty() || moduleName in it.fronts) && !NewsLetterViewModel.isSubscribed(context, it.newsletter) }
            .sortedBy { it.position }
    }

    /** {"newsletters": [{"newsletter", "title", "description", "position", "fronts": [], "businessUnitCode", "newsletterListCode"}]} */
    private fun parse(json: JSONObject): List<NewsLetterConfig> {
        val array = json.optJSONArray("newsletters") ?: return emptyList()
        return (0 until array.length()).map { array.getJSONObject(it) }.map {
            val fronts = it.optJSONArray("fronts")
            NewsLetterConfig(
                it.getString("newsletter"), it.optString("title"), it.optString("description"), it.optInt("position"),
                (0 until (fronts?.length() ?: 0)).map { i -> fronts!!.getString(i) },
                it.optString("businessUnitCode").ifEmpty { null }, it.optString("newsletterListCode").ifEmpty { null }
            )
        }
    }
}
