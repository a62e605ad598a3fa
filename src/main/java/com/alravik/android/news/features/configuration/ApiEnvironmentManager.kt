/*
 * Keeps an overriding content API base URL in the app's default-named shared preferences. When
 * none is stored, it falls back to the production URL resource.
 */
package com.alravik.android.news.features.configuration

import android.content.Context
import com.alravik.android.news.R

/**
 * The API environment: the content API's base URL, a setting that defaults to production.
 */
object ApiEnvironmentManager {
    private const val KEY_API_BASE_URL = "api_base_url"

    fun getBaseUrl(context: Context): String =
        prefs(context).getString(KEY_API_BASE_URL, null) ?: context.getString(R.string.api_production_url)

    fun setBaseUrl(context: Context, url: String) {
        prefs(context).edit().putString(KEY_API_BASE_URL, url).apply()
    }

    /**
     * A stored URL equal to the production one also counts as production.
     */
    fun isProduction(context: Context): Boolean = getBaseUrl(context) == context.getString(R.string.api_production_url)

    private fun prefs(context: Context) = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
}
