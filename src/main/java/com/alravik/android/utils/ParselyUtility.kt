package com.alravik.android.utils

import com.alravik.android.content.nav.entities.NavModule
import timber.log.Timber

/** Page-view tracking for the recommendation engine; recorded through Timber. */
object ParselyUtility {
    @JvmStatic
    fun trackFront(navModule: NavModule) = Timber.tag("Parsely").i("front|%s|%s", navModule.name, navModule.url)
}
