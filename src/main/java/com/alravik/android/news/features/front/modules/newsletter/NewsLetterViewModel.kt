package com.alravik.android.news.features.front.modules.newsletter

import android.content.Context
import com.alravik.android.content.news.articles.entities.NewsletterPublicationResponse
import com.alravik.android.content.news.articles.parseNewsletterResponse
import com.alravik.android.core_networking.ContentRetrievalListener
import com.alravik.android.core_networking.ContentRetriever

/** The state of one newsletter sign-up module and its sign-up at the content API. */
class NewsLetterViewModel(private val context: Context) {
    var config: NewsLetterConfig? = null
    /** Further newsletters offered once this one is subscribed. */
    var upsell: List<NewsLetterConfig> = emptyList()
    /** Shows the subscribed state. */
    var justSubscribed = false
    /** The address last signed up with, prefilled. */
    var email: String? = null
        private set

    val fullAnalyticsName: String get() = "newsletter module|" + (config?.newsletter ?: "")

    fun updateEmail() {
        email = prefs(context).getString(EMAIL, null)
    }

    /** Signs [address] up for [config]'s newsletter; [listener] hears the outcome on the main thread. */
    fun signUp(address: String, listener: ContentRetrievalListener<NewsletterPublicationResponse>) {
        val config = config ?: return
        email = address
        val form = mapOf("email" to address, "newsletter" to config.newsletter) +
            listOfNotNull(config.businessUnitCode?.let { "businessUnitCode" to it }, config.newsletterListCode?.let { "newsletterListCode" to it })
        ContentRetriever.runAsync(listener) {
            ContentRetriever(context).post("/newsletters/signup", form, ::parseNewsletterResponse)
        }
    }

    /** Remembers the subscription (and the address) so fronts stop offering this newsletter. */
    fun saveStatus(context: Context) {
        val newsletter = config?.newsletter ?: return
        val subscribed = prefs(context).getStringSet(SUBSCRIBED, emptySet())!! + newsletter
        prefs(context).edit().putStringSet(SUBSCRIBED, subscribed).putString(EMAIL, email).apply()
    }

    companion object {
        private const val SUBSCRIBED = "subscribed"
        private const val EMAIL = "email"

        fun isSubscribed(context: Context, newsletter: String): Boolean =
            newsletter in prefs(context).getStringSet(SUBSCRIBED, emptySet())!!

        private fun prefs(context: Context) = context.getSharedPreferences("newsletters", Context.MODE_PRIVATE)
    }
}
