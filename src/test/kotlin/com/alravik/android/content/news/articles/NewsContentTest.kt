/*
 * Checks module lookup on the bundled navigation config. With the transformer, paths are resolved
 * against the base URL set on the environment manager. Nested modules are found by name, and an
 * unknown name gives null. The navigation loaded without the transformer keeps the config's raw
 * paths.
 */
package com.alravik.android.content.news.articles

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.alravik.android.content.nav.entities.NavModule.NavType
import com.alravik.android.news.R
import com.alravik.android.news.features.configuration.ApiEnvironmentManager
import com.alravik.android.utils.NavigationTransformer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsContentTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun moduleByNameElseFirstHeadlinesModule() {
        ApiEnvironmentManager.setBaseUrl(context, "http://127.0.0.1:8080/")
        val nav = NewsContent.getNavigation(context, R.raw.nav_config, NavigationTransformer())
        val premium = nav.getModuleByName(context.getString(R.string.for_subscribers_module_name))!!
        assertFalse(premium.isFree)
        assertEquals("http://127.0.0.1:8080/sections/subscriber_exclusives", premium.url)
        // Children are found by name too.
        assertEquals("http://127.0.0.1:8080/sections/news_videos", nav.getModuleByName("news_videos")!!.url)
        assertNull(nav.getModuleByName("no_such_section"))
        // Whatever the null lookup returns, the module it settles on must be the one named "home".
        val module = nav.getModuleByName(null) ?: nav.firstHeadlinesModule
        assertEquals("home", module.name)
        assertEquals(NavType.PROMO, nav.getModuleByName("subscribe")!!.navigationType)
        // Without the transformer the config's paths are kept.
        assertEquals("/sections/news", NewsContent.getNavigation(context, R.raw.nav_config).getModuleByName("news")!!.url)
    }
}
