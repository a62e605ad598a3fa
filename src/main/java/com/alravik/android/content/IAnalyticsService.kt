/*
 * Declares the app's screen and front tracking calls, with one implementation that only logs them
 * through Timber under the "Analytics" tag. Every front event it logs starts with the last screen
 * name set, so setScreenName should come before the trackFront calls it belongs to.
 */
package com.alravik.android.content

import android.content.Context
import com.alravik.android.content.nav.entities.NavModule
import timber.log.Timber
import javax.inject.Inject

/** Screen and front tracking of the app. */
interface IAnalyticsService {
    fun setScreenName(name: String)
    fun trackFront(name: String, containsVideo: Boolean, context: Context, cst: String?)
    fun trackFront(navModule: NavModule, referrer: String?, containsVideo: Boolean, context: Context, cst: String?)
    fun gaModuleDownload(context: Context, module: String)
}

/** Records the events through Timber; the analytics back ends are not part of this app. */
class AnalyticsService @Inject constructor() : IAnalyticsService {
    /**
     * A getter, because Timber.tag applies only to the next log call and must be set again each
     * time.
     */
    private val tracker get() = Timber.tag("Analytics")
    /**
     * Null until setScreenName is first called, and logged as "null" until then.
     */
    var screenName: String? = null
        private set

    override fun setScreenName(name: String) {
        screenName = name
    }

    override fun trackFront(name: String, containsVideo: Boolean, context: Context, cst: String?) =
        tracker.i("front|%s|%s|video=%b|%s", screenName, name, containsVideo, cst)

    /**
     * Logs the module's name, not its title; a null referrer prints as "null".
     */
    override fun trackFront(navModule: NavModule, referrer: String?, containsVideo: Boolean, context: Context, cst: String?) =
        tracker.i("front|%s|%s|%s|video=%b|%s", screenName, navModule.name, referrer, containsVideo, cst)

    override fun gaModuleDownload(context: Context, module: String) = tracker.i("module download|%s", module)
}
