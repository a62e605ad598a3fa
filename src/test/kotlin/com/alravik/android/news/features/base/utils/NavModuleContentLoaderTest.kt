/*
 * Checks NavModuleContentLoader against the local content API. It covers how a module's feed is
 * read into ContentFeed, secondary feeds, filling in a gallery, loadMore, and the fallback to a
 * cached feed when the API is down. The loader answers through a callback, so outcome wraps each
 * call in a ContentRetrievalListener and idles the main looper until one of the two callbacks
 * fires. await unwraps a success and throws a failure, while awaitError returns the exception.
 */
package com.alravik.android.news.features.base.utils

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.content.news.articles.populateContent
import com.alravik.android.core_networking.ContentRetrievalListener
import com.alravik.android.core_networking.ContentRetriever.CachePolicy
import com.alravik.android.news.R
import com.alravik.android.news.features.configuration.ApiEnvironmentManager
import com.alravik.stubs.contentapi.ContentApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavModuleContentLoaderTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The base URL is set as the instance is built, before any loader is created.
     */
    private val server = ContentApiServer.start().also { ApiEnvironmentManager.setBaseUrl(context, it.baseUrl) }

    @After
    fun stop() = server.stop()

    private fun loader(module: String, vararg types: SectionType) =
        NavModuleContentLoader(context, NewsContent.getNavigation(context, R.raw.nav_config).getModuleByName(module)!!, types.toList())

    @Test
    fun homeFeedIsReadIntoTheContentModel() {
        val home = loader("home", SectionType.EDITORS_PICKS)
        val feed = await<ContentFeed> { home.load(CachePolicy.PREFER_CACHE, it) }
        assertEquals("a101", feed.bigStoryCollection.single().id)
        assertEquals("Power outages spread overnight", feed.bigStoryCollection[0].bigHeadline)
        // The hero spikes hang off the big story, not the main contents list.
        assertEquals(listOf("a102", "a103"), feed.bigStoryCollection[0].heroSpikes.map { it.id })
        val ids = feed.contents.map { it.id }
        assertEquals("a102", ids.first())
        assertTrue("premium stories stay off the free front", "a110" !in ids)
        assertEquals("Road repairs get a bigger share of the budget", feed.contentsFrontHeadlines["a104"])
        assertEquals(Content.ContentType.VIDEO, feed.contents[1].contentType)
        // The loader was given EDITORS_PICKS, so that secondary feed is loaded with 6 items; LOCAL
        // was never requested and gives null.
        assertEquals(6, home.getSecondaryFeed(SectionType.EDITORS_PICKS)!!.contents.size)
        assertNull(home.getSecondaryFeed(SectionType.LOCAL))

        val gallery = feed.contents.first { it.id == "a106" } as AssetGallery
        // The gallery's images stay empty until populateContent fetches the full asset.
        assertTrue(gallery.images.isEmpty())
        await<Content> { populateContent(false, gallery, null, CachePolicy.PREFER_FRESH, 0, false, it) }
        assertEquals("Crews on Kirkwood Highway", gallery.images[1].caption)

        // Excluding the first ten ids and the big story's a101 makes loadMore return just the rest
        // of the feed, in order: ids.drop(10).
        val more = await<Array<Content>> { home.loadMore(1, ids.take(10) + "a101", it) }
        assertEquals(ids.drop(10), more.map { it.id })
    }

    @Test
    fun failedApiIsAnErrorUnlessACachedFeedCanStandIn() {
        val news = loader("news")
        // The first successful load fills the cache that the later load falls back on.
        await<ContentFeed> { news.load(CachePolicy.PREFER_FRESH, it) }
        server.stop()
        // With the server stopped, the same module still returns its cached feed even under
        // PREFER_FRESH.
        val cached = await<ContentFeed> { news.load(CachePolicy.PREFER_FRESH, it) }
        assertEquals("a101", cached.contents.first().id)

        val sports = loader("sports")
        // Sports was never loaded, so there is no cache; the failure reaches onError as an
        // IOException and mainFeed stays null.
        val error = awaitError { sports.load(CachePolicy.PREFER_FRESH, it) }
        assertTrue(error is java.io.IOException)
        assertNull(sports.mainFeed)
    }

    private fun <T> await(call: (ContentRetrievalListener<T>) -> Unit): T {
        val result = outcome(call)
        return result.getOrThrow()
    }

    private fun awaitError(call: (ContentRetrievalListener<ContentFeed>) -> Unit) =
        outcome(call).exceptionOrNull()

    private fun <T> outcome(call: (ContentRetrievalListener<T>) -> Unit): Result<T> {
        var result: Result<T>? = null
        call(object : ContentRetrievalListener<T> {
            override fun onResponse(data: T) { result = Result.success(data) }
            override fun onError(e: Exception) { result = Result.failure(e) }
        })
        // The wait is capped at 10 s of wall time, and the looper is idled on each pass so
        // main-thread callbacks can run.
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // If neither callback fires before the deadline, !! ends the test with a
        // NullPointerException.
        return result!!
    }
}
