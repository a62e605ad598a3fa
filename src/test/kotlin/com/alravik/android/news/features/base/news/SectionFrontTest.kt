/*
 * Tests SectionNewsListFragment against the local content API. It covers card contents and taps,
 * pull to refresh, the error view and retry, the paywall, refresh times, exclude-id rotation and
 * the choice of phone or tablet adapter. open sets the base URL, launches ActivityNavigation,
 * optionally moves to a module, and waits until the fragment reports its data displayed and shows
 * cards. The companion's cards, await and forward are used by RibbonTest as well. context, server
 * and screens come from FrontModuleTestBase.
 */
package com.alravik.android.news.features.base.news

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.common.ui.view.ErrorHandlingView
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.features.SubscriptionFeature
import com.alravik.android.news.R
import com.alravik.android.news.features.article.ActivityArticle
import com.alravik.android.news.features.configuration.ApiEnvironmentManager
import com.alravik.android.news.features.front.ActivityNavigation
import com.alravik.android.news.features.gallery_pager.ActivityGallery
import com.alravik.android.news.features.front.view.FrontCardView
import com.alravik.android.subscriptions.SubscriptionManager
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SectionFrontTest : FrontModuleTestBase() {
    @Test
    fun homeFrontListsTheFeedsStoriesAndATapOpensTheStory() {
        val (activity, fragment) = open()
        val list = fragment.recyclerView
        val cards = cards(list)
        // Requiring two or more cards also makes sure that cards[1] below exists.
        assertTrue(cards.size >= 2)
        val headlines = homeHeadlines()
        // A card may show any of four headline variants, so each card's text is checked for
        // membership in the list homeHeadlines builds for its id.
        cards.forEach { assertTrue(it.title.text.toString() in headlines.getValue(it.viewModel!!.contentId)) }

        cards[1].performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityArticle::class.java.name, intent.component!!.className)
        assertEquals(cards[1].viewModel!!.contentId, intent.getStringExtra(ActivityArticle.EXTRA_ARTICLE_ID))
        assertEquals("home", intent.getStringExtra(ActivityArticle.EXTRA_NAV_MODULE_NAME))
    }

    @Test
    fun pullToRefreshLoadsTheFrontAgain() {
        val (_, fragment) = open()
        val before = fragment.getFrontAdapter()
        // This calls the listener that a swipe gesture would call; the spinner turns on at once,
        // and the reload later installs a new adapter.
        refreshListener(fragment).onRefresh()
        assertTrue(fragment.swipeRefreshLayout.isRefreshing)
        // The load counts as finished once the fragment holds a different adapter object, which is
        // why the identity check uses !==.
        await { fragment.getFrontAdapter()?.takeIf { it !== before } }
        assertFalse(fragment.swipeRefreshLayout.isRefreshing)
        assertNotSame(before, fragment.getFrontAdapter())
        assertTrue(cards(fragment.recyclerView).isNotEmpty())
    }

    @Test
    fun withTheApiDownTheErrorViewShowsAndRetryLoadsOnceItIsBack() {
        // Binding port 0 and closing the socket at once yields a free local port with nothing
        // listening, so every API call fails to connect.
        val port = ServerSocket(0).use { it.localPort }
        ApiEnvironmentManager.setBaseUrl(context, "http://127.0.0.1:$port")
        val activity = launch()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as SectionNewsListFragment
        val error = await { fragment.errorHandlingView.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(context.getString(R.string.connectivity_title), error.title.text.toString())
        assertEquals(View.GONE, fragment.swipeRefreshLayout.visibility)

        // forward listens on that same port and relays to the working server, so the base URL set
        // above becomes reachable without being changed.
        val back = forward(port, server.baseUrl)
        try {
            (error as ErrorHandlingView).retryButton.performClick()
            await { fragment.recyclerView.takeIf { cards(it).isNotEmpty() } }
            assertEquals(View.GONE, error.visibility)
            assertEquals(View.VISIBLE, fragment.swipeRefreshLayout.visibility)
        } finally {
            // stop(0) releases the port with no grace period, and running it in finally frees the
            // port even when an assertion fails.
            back.stop(0)
        }
    }

    @Test
    fun aNonFreeFrontShowsThePaywallUntilTheReaderSubscribes() {
        val (activity, fragment) = open("subscriber_exclusives")
        val card = cards(fragment.recyclerView).first()
        card.performClick()
        // The locked card starts no activity; the paywall dialog opens instead.
        assertNull(shadowOf(activity).nextStartedActivity)
        val paywall = ShadowDialog.getLatestDialog()
        assertTrue(paywall.isShowing)
        paywall.dismiss()

        // With AdFree access granted, the same card now opens the article with its own id.
        SubscriptionManager.setAccessForTest(setOf(SubscriptionFeature.AdFree))
        card.performClick()
        assertEquals(card.viewModel!!.contentId, shadowOf(activity).nextStartedActivity.getStringExtra(ActivityArticle.EXTRA_ARTICLE_ID))
    }

    @Test
    fun sectionRefreshTimeIsTheSectionsOwnElseTheDefault() {
        val (activity, home) = open()
        // Home has its own refresh entry of 5, and sports has none, so it gets the configured
        // default of 15.
        assertEquals(5, home.getSectionRefreshTime())
        activity.onSectionClicked(module("sports"), null)
        shadowOf(Looper.getMainLooper()).idle()
        // The tap builds a new fragment, so it is looked up again only after the looper has idled.
        val sports = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as SectionNewsListFragment
        assertEquals(15, sports.getSectionRefreshTime())
        // With the private autoRefreshConfig cleared, the fragment falls back to 5, the value it
        // uses when no config is present at all.
        SectionNewsListFragment::class.java.getDeclaredField("autoRefreshConfig").apply { isAccessible = true }.set(sports, null)
        assertEquals(5, sports.getSectionRefreshTime())
    }

    @Test
    fun excludeIdsRotateOnlyWhenTheModuleChanges() {
        val news = module("news")
        // The exclusion sets live in the companion, so they carry over between calls; this first
        // call starts from whatever state they hold.
        SectionNewsListFragment.updateExclusions(news)
        SectionNewsListFragment.outgoingExcludeIds.add("a102")
        // A repeat call with the same module leaves outgoing alone, so "a102" survives it.
        SectionNewsListFragment.updateExclusions(news)
        assertEquals(setOf("a102"), SectionNewsListFragment.outgoingExcludeIds)
        // A call with a different module moves outgoing into incoming and empties outgoing:
        // {"a102"} becomes the incoming set.
        SectionNewsListFragment.updateExclusions(module("sports"))
        assertEquals(setOf("a102"), SectionNewsListFragment.incomingExcludeIds)
        assertTrue(SectionNewsListFragment.outgoingExcludeIds.isEmpty())
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun aWideScreenShowsThePhotosFrontWithTheTabletAdapter() {
        val (activity, fragment) = open("news_photos")
        assertTrue(fragment.getFrontAdapter() is TabletSectionNewsListAdapter)
        // The expected order is read from the server's own feed, so the test does not depend on a
        // fixed list of ids.
        val feed = JSONObject(URL(server.baseUrl + "/sections/news_photos").readText()).getJSONArray("contents")
        val ids = (0 until feed.length()).map { feed.getJSONObject(it).getJSONObject("asset").getString("id") }
        val cards = cards(fragment.recyclerView)
        // The cards must appear in feed order, one card for each content item.
        assertEquals(ids, cards.map { it.viewModel!!.contentId })
        cards[0].performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // A photos card opens the gallery screen rather than the article screen.
        assertEquals(ActivityGallery::class.java.name, intent.component!!.className)
    }

    @Test
    fun aPhoneShowsThePhotosFrontWithThePhoneAdapter() {
        val (_, fragment) = open("news_photos")
        // Robolectric's default screen counts as a phone, so the same front uses the phone
        // adapter.
        assertTrue(fragment.getFrontAdapter() is PhoneSectionNewsListAdapter)
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private fun launch() = Robolectric.buildActivity(ActivityNavigation::class.java).setup().also { screens.add(it) }.get()

    private fun module(name: String): NavModule = NewsContent.getNavigation(context, R.raw.nav_config).getModuleByName(name)!!

    /** The main screen on [name]'s front, once its stories show. */
    private fun open(name: String? = null): Pair<ActivityNavigation, SectionNewsListFragment> {
        ApiEnvironmentManager.setBaseUrl(context, server.baseUrl)
        val activity = launch()
        // With no name the activity stays on the front it opens on first, which is home in the
        // tests above.
        name?.let { activity.onSectionClicked(module(it), null) }
        val fragment = await {
            (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? SectionNewsListFragment)
                ?.takeIf { it.isDataDisplayed && cards(it.recyclerView).isNotEmpty() }
        }
        return activity to fragment
    }

    /** The texts a home card may show per story id: its front, short, full or big headline. */
    private fun homeHeadlines(): Map<String, List<String>> {
        val feed = JSONObject(URL(server.baseUrl + "/sections/home").readText())
        // The stories in both the contents array and the bigStory array can become cards, so both
        // arrays are gathered; getJSONArray throws if either key is missing.
        return listOf("contents", "bigStory").flatMap { key -> feed.getJSONArray(key).let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }
            .associate { item ->
                val a = item.getJSONObject("asset")
                a.getString("id") to listOf(item.optString("frontHeadline"), a.optString("shortHeadline"), a.getString("headline"), a.optString("bigHeadline"))
            }
    }

    private fun refreshListener(fragment: SectionNewsListFragment) =
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(fragment.swipeRefreshLayout)
            as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener

    companion object {
        fun cards(list: RecyclerView): List<FrontCardView> {
            // Measuring and laying out at an exact 1080 by 4000 px makes the RecyclerView bind
            // cards for that area, so only cards that fit within those 4000 px are found.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            val found = mutableListOf<FrontCardView>()
            fun walk(v: View) {
                // A card is collected and its own children are not searched; cards that are not
                // VISIBLE are skipped.
                if (v is FrontCardView && v.visibility == View.VISIBLE) found.add(v)
                else if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
            }
            walk(list)
            return found
        }

        /** Idles the main looper until [check] gives a value (the front loads on other threads). */
        fun <T : Any> await(check: () -> T?): T {
            // The check runs up to 3000 rounds, each an idle plus a 10 ms sleep, so at least 30 s
            // pass before the timeout.
            repeat(3000) {
                shadowOf(Looper.getMainLooper()).idle()
                // The return leaves await itself, not just the lambda, with the first non-null
                // value.
                check()?.let { return it }
                Thread.sleep(10)
            }
            throw AssertionError("timed out")
        }

        /** A server at [port] passing every GET on to [target]: the API coming back at its address. */
        fun forward(port: Int, target: String): HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { ex ->
                val conn = URL(target + ex.requestURI).openConnection() as HttpURLConnection
                // For status 400 and above HttpURLConnection throws on inputStream, so the error
                // body is read from errorStream.
                val body = (if (conn.responseCode < 400) conn.inputStream else conn.errorStream).readBytes()
                // The exact body length is sent up front, so the relayed response is not chunked.
                ex.sendResponseHeaders(conn.responseCode, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
    }
}
