package com.alravik.android.utils

import android.content.Context
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.nav.entities.Navigation
import com.alravik.android.news.features.configuration.ApiEnvironmentManager

/**
 * Makes the navigation ready for loading: module URLs given as paths ("/sections/news") are resolved
 * against the current API environment's base URL; absolute URLs stay as they are.
 */
class NavigationTransformer {

    fun transform(context: Context, navigation: Navigation): Navigation {
        val base = ApiEnvironmentManager.getBaseUrl(context).trimEnd('/')
        return Navigation(navigation.modules.map { resolve(it, base) })
    }

    private fun resolve(module: NavModule, base: String): NavModule = module.copy(
        url = if (module.url.startsWith("/")) base + module.url else module.url,
        children = module.children?.map { resolve(it, base) }
    )
}
