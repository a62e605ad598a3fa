/*
 * Checks, against a stub content API, that the modules named in a front's config land in the list
 * in config order and act when tapped or fed. Each test opens a front through the base class with
 * a JSON module list, reads adapter.model.newsListItems, binds rows with holder(), and then checks
 * the started intent, the server's recorded sign-ups, a toast or the rebuilt list. Some tests
 * restart the server on a temporary copy of the stub data edited by string replacement, keeping
 * the server field and the app's base URL in step so that teardown stops the right server. Timing
 * goes through await, whose result is used as a value that is not null.
 */
package com.alravik.android.news.features.base.news

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.features.SubscriptionFeature
import com.alravik.android.news.R
import com.alravik.android.news.features.article.ActivityArticle
import com.alravik.android.news.features.promo_detail.ActivityPromo
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListContentItem
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListItem
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListNewsLetterItem
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListTaboolaItemMid
import com.alravik.android.news.features.base.news.SectionFrontTest.Companion.await
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListHeaderItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListLocalContentItem
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.SectionNewsListAdItem
import com.alravik.android.news.features.configuration.ApiEnvironmentManager
import com.alravik.android.news.features.front.modules.newsletter.NewsLetterModule
import com.alravik.android.news.features.front.modules.newsletter.NewsLetterUseCase
import com.alravik.android.news.features.local_storage.PreferencesManager
import com.alravik.android.news.features.saved.SavedContent
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.weather.ActivityWeather
import com.alravik.stubs.contentapi.ContentApiServer
import java.io.File
import java.net.ServerSocket
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import timber.log.Timber

/** The front modules, as the home front's config places them. */
@RunWith(RobolectricTestRunner::class)
class FrontModulesTest : FrontModuleTestBase() {
    @Test
    fun modulesShowInConfigOrderAndTheirTapsReachTheirTargets() {
        // Modules at positions 1, 3, 5, 7 and 9, in the order their view types are listed below.
        val (activity, adapter) = openHome("""[{"type": "weather", "position": 1}, {"type": "scores", "position": 3},
            {"type": "section_caught_up", "position": 5, "itemCount": 3, "frozenMinutes": 60}, {"type": "horoscopes", "position": 7},
            {"type": "section_local", "position": 9, "itemCount": 2}]""")
        val types = adapter.model.newsListItems.map { it.viewType }
        // indexOf gives -1 for a missing type, and such a -1 sorts before the first index.
        val order = listOf(13, 14, 30, 56, 57).map { types.indexOf(it) }
        // A first index of at least 0 plus a sorted list means every type is present and in config
        // order. For example, [-1, 4, …] fails the first check, and [2, -1, …] fails the sort.
        assertTrue(order.toString(), order.first() >= 0 && order == order.sorted())

        // The row has a text with a colon only once the weather has loaded, so this waits for the
        // loaded reading.
        val weather = await { holder(adapter, order[0])?.itemView?.let { texts(it).firstOrNull { t -> ":" in t.text } } }
        assertEquals("Wilmington, DE: 54°, Cloudy", weather.text.toString())
        weather.performClick()
        assertEquals(ActivityWeather::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val scores = holder(adapter, order[1])!!.itemView
        // The league label passes its name to the started activity.
        texts(scores).first { it.text == "NFL" }.performClick()
        assertEquals("NFL", shadowOf(activity).nextStartedActivity.getStringExtra("CURRENT_LEAGUE_NAME"))
        // Game rows come after the scores load; a tap passes the box score link.
        await { texts(scores).firstOrNull { it.text.startsWith("Eagles") } }!!.performClick()
        assertEquals("https://scores.example/nfl/eagles-giants", shadowOf(activity).nextStartedActivity.getStringExtra("BOX_SCORE"))

        // The caught-up count: the frozen stories not read yet, shown once counted; a story opened is read.
        fun caughtUp() = (holder(adapter, order[2])!!.itemView as TextView).text.toString()
        // The module's itemCount is 3, so the full count appears once all frozen stories are
        // counted.
        await { caughtUp().takeIf { it == "3 stories to catch up on" } }
        val frozen = PreferencesManager.getCaughtUpFrozenIds(context)
        // Taps the first list row that shows one of the frozen stories, which starts the article
        // screen.
        holder(adapter, adapter.model.newsListItems.indexOfFirst { it is NewsListContentItem && it.content.id in frozen })!!.itemView.performClick()
        // Runs the started article intent through a full lifecycle, so the story is marked read.
        Robolectric.buildActivity(ActivityArticle::class.java, shadowOf(activity).nextStartedActivity).setup().pause().stop().destroy()
        // Pausing and resuming the front makes the caught-up row count again, now one lower.
        screens[0].pause().resume()
        assertEquals("2 stories to catch up on", caughtUp())

        // The horoscopes button opens the horoscopes page.
        tapCompose((holder(adapter, order[3])!!.itemView as ViewGroup).getChildAt(0) as ViewGroup)
        val horoscopes = shadowOf(activity).nextStartedActivity
        assertEquals(context.getString(R.string.section_horoscopes_url), horoscopes.getStringExtra(ActivityPromo.EXTRA_URL))

        // The local module shows the local feed's stories; a tap opens the story.
        val local = await { holder(adapter, order[4])?.itemView?.let { v -> texts(v).takeIf { it.size >= 2 } } }
        assertEquals("Local News", local[0].text.toString())
        local[1].performClick()
        assertEquals(ActivityArticle::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun savedArticlesAreSkippedWhileNothingIsSavedAndShowTheSavedStoriesOtherwise() {
        val modules = """[{"type": "saved_articles", "position": 2, "itemCount": 3}]"""
        // With nothing saved, the front has no saved row at all.
        assertFalse(openHome(modules).second.model.newsListItems.any { it.viewType == 50 })
        // The row is decided when the front is built, so the test saves a story and then opens the
        // front again.
        SavedContent.toggle(story("s1"))
        val adapter = openHome(modules).second
        val position = adapter.model.newsListItems.indexOfFirst { it.viewType == 50 }
        assertTrue(texts(holder(adapter, position)!!.itemView).any { it.text == "Headline s1" })
    }

    @Test
    fun newsletterSignUpShowsTheErrorOnFailureAndTheSubscribedStateOnSuccess() {
        val adapter = openHome(ALL_STORIES).second
        // The newsletter item appears only once the newsletter configs have loaded.
        val position = await { adapter.model.newsListItems.indexOfFirst { it is NewsListNewsLetterItem }.takeIf { it >= 0 } }
        val module = holder(adapter, position)!!.itemView as NewsLetterModule
        module.find<EditText>().setText("reader@example.com")
        // ServerSocket(0) takes a free port and use closes it again, so nothing listens at this
        // URL and the sign-up request fails.
        ApiEnvironmentManager.setBaseUrl(context, "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        module.find<Button>().performClick()
        await { texts(module).firstOrNull { it.text == context.getString(R.string.newsletter_error) && it.visibility == View.VISIBLE } }

        ApiEnvironmentManager.setBaseUrl(context, server.baseUrl)
        module.find<Button>().performClick()
        // The stub records each sign-up as the address and list joined by a bar.
        await { server.signUps.takeIf { "reader@example.com|daily-briefing" in it } }
        // The row is looked up again, since binding it afresh shows the subscribed state.
        await { texts(holder(adapter, position)!!.itemView).firstOrNull { it.text == "You're subscribed to Daily Briefing." } }
    }

    @Test
    fun newslettersLoadedAfterTheFrontIsShownAreEachReportedToTheList() {
        val adapter = openHome(ALL_STORIES).second
        // The API now offers the sports newsletter on the home front too, at 6 before the home one at 8.
        val data = File.createTempFile("content", ".json").apply { deleteOnExit() }
        // Widens the sports newsletter to the home front in the copied data.
        data.writeText(File(ContentApiServer.DATA_FILE).readText().replace("\"fronts\": [\"sports\"]", "\"fronts\": [\"home\"]"))
        // The field is reassigned so that stop() in the base class stops the new server.
        server.stop()
        server = ContentApiServer.start(data)
        ApiEnvironmentManager.setBaseUrl(context, server.baseUrl)
        @Suppress("UNCHECKED_CAST")
        val configs = NewsLetterUseCase::class.java.getDeclaredField("configs").apply { isAccessible = true }.get(null) as MutableLiveData<Any?>
        configs.value = null
        // Waits until two loaded configs name the home front.
        await { NewsLetterUseCase.getConfigsLiveData(context).value?.takeIf { it.count { c -> "home" in c.fronts } == 2 } }
        // Starts the tally before the reload, so it counts only what newsLetterConfigsLoaded()
        // notifies.
        val notified = notifiedCount(adapter)
        adapter.newsLetterConfigsLoaded()
        assertEquals(listOf(6, 8), adapter.model.newsListItems.indices.filter { adapter.model.newsListItems[it] is NewsListNewsLetterItem }.take(2))
        // The tally equals itemCount only if each inserted row was notified.
        assertEquals(adapter.itemCount, notified())
        // Clears the cache again so that later tests do not see this test's configs.
        configs.value = null
    }

    @Test
    fun theNewsletterRowSignsUpForTheFrontsNewsletterAndFailsForAListTheApiDoesNotHave() {
        val adapter = openHome("""[{"type": "newsletter", "position": 2}]""").second
        val row = holder(adapter, adapter.model.newsListItems.indexOfFirst { it.viewType == 15 })!!.itemView as ViewGroup
        // The sign-up needs the loaded configs to know the front's list.
        await { NewsLetterUseCase.getConfigsLiveData().value }
        row.find<EditText>().setText("row@example.com")
        row.find<Button>().performClick()
        await { server.signUps.takeIf { "row@example.com|daily-briefing" in it } }
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == context.getString(R.string.newsletter_signed_up) } }

        // The API's newsletters no longer have the front's list: the sign-up fails.
        val data = File.createTempFile("content", ".json").apply { deleteOnExit() }
        // Renames the list in the copied data, so the API no longer has the list that the front's
        // newsletter asks for.
        data.writeText(File(ContentApiServer.DATA_FILE).readText().replace("\"daily\"", "\"daily-2\""))
        // Kept apart from server, so this test stops it itself.
        val api = ContentApiServer.start(data)
        ApiEnvironmentManager.setBaseUrl(context, api.baseUrl)
        row.find<Button>().performClick()
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == context.getString(R.string.newsletter_error) } }
        api.stop()
    }

    @Test
    fun updateYourSectionsFillsTheSlotsWithStoriesTheFrontDoesNotShow() {
        val adapter = openHome("""[{"type": "section_your_sections", "position": 2}]""").second
        val items = adapter.model.newsListItems
        // Three hidden slots with placeholder stories, put after a type 44 header at index 1, so
        // the slots sit at indices 2 to 4.
        val slots = (1..3).map { NewsListLocalContentItem(6, story("slot$it"), null, null).apply { visible = false } }
        items.add(1, NewsListItem(44))
        slots.forEachIndexed { i, slot -> items.add(2 + i, slot) }
        // Tells updateYourSections how many slots follow the header.
        adapter.model.yourSectionsLength = 3
        adapter.updateYourSections()
        // The ids of the stories in the front's main feed, which no slot may repeat.
        val shown = adapter.navModuleContentLoader.mainFeed!!.contents.map { it.id }
        // Every story of the Your Sections feed is on the home front but the Big Story one.
        assertEquals("a101", slots[0].content.id)
        assertTrue(slots[0].visible)
        assertTrue(slots.none { it.content.id in shown })
    }

    @Test
    fun loadMoreAddsStoriesWithAnAdAfterEveryFourthAndDropsTheStubAtTheEnd() {
        val adapter = openHome("[]").second
        val items = adapter.model.newsListItems
        val onFront = items.filterIsInstance<NewsListContentItem>().first().content
        val twin = story("twin").apply { description = onFront.description }
        // The index of the trailing stub; the new header takes its place.
        val start = items.size - 1
        assertEquals(39, items.last().viewType)
        val notified = notifiedCount(adapter)

        // Stories already on the front (same id or description) are left out.
        adapter.continuousLoadMore((listOf(onFront, twin) + (1..10).map { story("b$it") }).toTypedArray(), 1, false)
        assertEquals("More Stories", (items[start] as NewsListHeaderItem).label)
        assertEquals(listOf("b1", "b2", "b3", "b4"), (1..4).map { (items[start + it] as NewsListContentItem).content.id })
        // After every fourth story comes an ad, so the fifth new row is an ad.
        assertTrue(items[start + 5] is SectionNewsListAdItem)
        assertEquals((1..10).map { "b$it" }, items.filterIsInstance<NewsListContentItem>().map { it.content.id }.filter { it.startsWith("b") })
        assertTrue(items.subList(start, items.size).any { it is NewsListTaboolaItemMid })
        assertEquals(39, items.last().viewType)
        // The notifications added up to the new size, so the list was told of each insert and of
        // the stub's move.
        assertEquals(items.size, notified())

        // An empty batch drops the stub.
        val size = items.size
        // Page 2 with an empty batch removes the stub and adds nothing.
        adapter.continuousLoadMore(emptyArray(), 2, false)
        assertEquals(size - 1, items.size)
        assertTrue(items.last() is NewsListContentItem)

        // At the configured search count no stub follows; ad-free readers get no ads.
        SubscriptionManager.setAccessForTest(setOf(SubscriptionFeature.AdFree))
        val ads = items.count { it is SectionNewsListAdItem }
        adapter.continuousLoadMore((11..14).map { story("b$it") }.toTypedArray(), 3, false)
        assertEquals("b14", (items.last() as NewsListContentItem).content.id)
        assertEquals(ads, items.count { it is SectionNewsListAdItem })
    }

    @Test
    fun scrollingToTheEndBringsEachUnseenStoryOnceUntilAnEmptyBatch() {
        // 40 news stories, newest first: the front shows 23, load more the next 10, then the last 7, then none.
        val stories = (1..40).map {
            JSONObject().put("id", "s$it").put("type", "text").put("published", "2026-01-01T00:%02d:00Z".format(it))
                .put("sections", JSONArray().put("news")).put("headline", "Story $it").put("description", "About $it").put("image", "s$it")
        }
        // The stub data holds only these two sections and the 40 stories.
        val sections = JSONArray().put(JSONObject().put("name", "home")).put(JSONObject().put("name", "news"))
        val data = File.createTempFile("content_api", ".json").apply { deleteOnExit() }
        data.writeText(JSONObject().put("sections", sections).put("articles", JSONArray(stories)).toString())
        server.stop()
        server = ContentApiServer.start(data)
        // A newsletter at position 99 sits past the stories, so they run uninterrupted up to the
        // stub.
        val adapter = open("news", """[{"type": "newsletter", "position": 99}]""").second
        val items = adapter.model.newsListItems
        // Three rounds: binding the last row triggers a load, then the size changes. The front
        // shows 23, which grow by 10, then by 7, and then an empty batch drops the stub.
        repeat(3) {
            val size = items.size
            holder(adapter, size - 1)
            await<Int> { items.size.takeIf { it != size } }
        }
        // The last row is a story, so the stub is gone.
        assertTrue(items.last() is NewsListContentItem)
        // All 40 appear, newest first, and none of them twice.
        assertEquals((40 downTo 1).map { "s$it" }, items.filterIsInstance<NewsListContentItem>().map { it.content.id })
    }

    @Test
    fun aModuleSharingThePositionOfTheOneBeforeFollowsIt() {
        // Both modules have position 3.
        val types = openHome("""[{"type": "weather", "position": 3}, {"type": "scores", "position": 3}]""")
            .second.model.newsListItems.map { it.viewType }
        // The second module lands directly after the first.
        assertEquals(types.indexOf(13) + 1, types.indexOf(14))
    }

    @Test
    fun aCardScrolledAwayBeforeItIsHalfShownRecordsNoImpression() {
        val impressions = mutableListOf<String>()
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                // Keeps only the impression log lines, so other logging cannot fail the check.
                if (message.startsWith("module impression")) impressions.add(message)
            }
        }
        val list = openHome(ALL_STORIES).first.findViewById<RecyclerView>(R.id.list)
        shadowOf(Looper.getMainLooper()).idle()
        // Planted after the first idle, so the impressions of the cards shown at launch are not
        // recorded.
        Timber.plant(tree)
        // The second card comes in by a sliver and goes again.
        val step = list.getChildAt(0).bottom - list.height + 40
        list.scrollBy(0, step)
        shadowOf(Looper.getMainLooper()).idle()
        // Scrolls back before the second card is half shown.
        list.scrollBy(0, -step)
        shadowOf(Looper.getMainLooper()).idle()
        Timber.uproot(tree)
        assertEquals(emptyList<String>(), impressions)
    }

    @Test
    fun theMidRecommendationSlotReplacesTheAdNextToIt() {
        // An ad is configured at position 8 on the news front.
        val adapter = open("news", """[{"type": "ad", "position": 8}, {"type": "newsletter", "position": 99}]""").second
        val items = adapter.model.newsListItems
        // Index 8 holds the mid recommendation instead, and no ad is listed anywhere.
        assertTrue(items[8] is NewsListTaboolaItemMid)
        assertFalse(items.any { it is SectionNewsListAdItem })
    }

    private companion object {
        /** A module past the stories, so that every story of the feed is listed before it. */
        const val ALL_STORIES = """[{"type": "saved_articles", "position": 99}]"""
    }
}
