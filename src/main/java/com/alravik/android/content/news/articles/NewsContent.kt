/*
 * Reads the app's navigation from a raw JSON resource into NavModule trees. Each resource is
 * parsed once and the resulting Navigation is kept for the life of the process, keyed by resource
 * id. A NavigationTransformer, when given, is applied on every call.
 */
package com.alravik.android.content.news.articles

import android.content.Context
import androidx.annotation.RawRes
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.nav.entities.Navigation
import com.alravik.android.utils.NavigationTransformer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Entry to the app's content definitions.
 */
object NewsContent {
    /**
     * Guarded by synchronizing on the map itself.
     */
    private val parsed = HashMap<Int, Navigation>()

    /**
     * The navigation read from the raw JSON resource [resId] (parsed once per resource), passed through
     * [transformer] when one is given.
     */
    fun getNavigation(context: Context, @RawRes resId: Int, transformer: NavigationTransformer? = null): Navigation {
        // The lock spans reading and parsing, so concurrent first calls parse a resource only
        // once; if parsing throws, nothing is cached and the next call tries again.
        val navigation = synchronized(parsed) {
            parsed.getOrPut(resId) {
                val json = context.resources.openRawResource(resId).bufferedReader().use { it.readText() }
                Navigation(parseModules(JSONObject(json).getJSONArray("modules")))
            }
        }
        // The transformed result is not cached, so the transform runs again on each call.
        return transformer?.transform(context, navigation) ?: navigation
    }

    /**
     * Recurses into children. A missing "type" becomes HEADLINES, but an unknown type name makes
     * valueOf throw; "free" defaults to true.
     */
    private fun parseModules(array: JSONArray): List<NavModule> = (0 until array.length()).map { i ->
        val o = array.getJSONObject(i)
        NavModule(
            name = o.getString("name"),
            title = o.getString("title"),
            url = o.optString("url"),
            navigationType = NavModule.NavType.valueOf(o.optString("type", NavModule.NavType.HEADLINES.name)),
            isFree = o.optBoolean("free", true),
            attributes = NavModule.Attributes(o.optJSONObject("attributes")?.optString("feedUrlSuffixPhone") ?: ""),
            children = o.optJSONArray("children")?.let { parseModules(it) }
        )
    }
}
