/*
 * Covers the home and section front modules that depend on the reader: picked and topic stories,
 * the local promo and local module, feedback, the ad-free upsell, and the for-you home prompt and
 * tips. Reader state is set before a front is opened: the chosen local publication through
 * LocalPropertiesUtil, access through SubscriptionManager, and visit counts through
 * PreferencesManager. Each test then acts on bound rows or on the screens their taps start, and it
 * checks the rebuilt list, the stored preferences or the started intent. The base class resets
 * access and saved stories after each test, while the chosen publication is set explicitly by the
 * tests that rely on it.
 */
package com.alravik.android.news.features.base.news

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.alravik.android.common.ui.view.ErrorHandlingView
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.features.SubscriptionFeature
import com.alravik.android.news.R
import com.alravik.android.news.features.article.ActivityArticle
import com.alravik.android.news.features.base.LocalSectionPagerFragment
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListContentItem
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListItem
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListPersonalizedContentItem
import com.alravik.android.news.features.base.news.SectionFrontTest.Companion.await
import com.alravik.android.news.features.base.news.SectionFrontTest.Companion.forward
import com.alravik.android.news.features.base.utils.LocalPropertiesUtil
import com.alravik.android.news.features.base.view.LocalPromoView
import com.alravik.android.news.features.base.view.RootView
import com.alravik.android.news.features.front.ActivityNavigation
import com.alravik.android.news.features.local_storage.PreferencesManager
import com.alravik.android.news.features.manage_publications.ActivityPublicationSelection
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.stubs.contentapi.ContentApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The personal modules of the home front: picked stories, local, feedback, ad-free, and the prompts. */
@RunWith(RobolectricTestRunner::class)
class PersonalModulesTest : FrontModuleTestBase() {
    @Test
    fun personalizedModulesShowTheirStoriesAndATapOpensTheStory() {
        // One suggested-topics module has an item count and one does not; the two personalize
        // modules close the list.
        val (activity, adapter) = openHome("""[{"type": "section_editors_picks", "position": 1}, {"type": "topics", "position": 3},
            {"type": "suggested_topics", "position": 5, "itemCount": 2}, {"type": "suggested_topics", "position": 6},
            {"type": "personalize", "position": 7}, {"type": "personalize", "position": 9}]""")
        val items = adapter.model.newsListItems
        val modules = items.filterIsInstance<NewsListPersonalizedContentItem>()
        // Suggested topics without an item count show nothing; the headline slot gives one module per fallback topic.
        assertEquals(listOf(4, 36, 51, 27, 27, 27), modules.map { it.viewType })
        // Waits for each row to show its title and at least one story.
        val rows = modules.map { module ->
            await { holder(adapter, items.indexOf(module))?.itemView?.let { v -> texts(v).takeIf { it.size >= 2 } } }
        }
        assertEquals(listOf("Editors' Picks", "Your Topics", "Suggested Topics", "Sports", "News", "Most Popular"), rows.map { it[0].text.toString() })
        // Editors' picks leave out the front's own stories; the headline modules show three of their topic's.
        assertEquals(listOf("Rising water at the beaches"), rows[0].drop(1).map { it.text.toString() })
        // Story counts for rows 3, 2 and 4: the suggested-topics row keeps to its itemCount of 2.
        assertEquals(listOf(3, 2, 3), listOf(3, 2, 4).map { rows[it].size - 1 })
        // The first story of every row opens the article screen.
        rows.forEach {
            it[1].performClick()
            assertEquals(ActivityArticle::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }

        // With fewer than six picks the slot holds an empty item.
        val picks = adapter.navModuleContentLoader.getSecondaryFeed(SectionType.EDITORS_PICKS)!!.contents
        picks.removeAt(0)
        adapter.model.rebuild()
        assertEquals(0, adapter.model.newsListItems[items.indexOf(modules[0])].viewType)
    }

    @Test
    fun localPromoClosesOrPicksAPublicationWhoseLocalStoriesTakeItsPlaceAndTheFooterOpensItsLocalFrontOrTheDownloadOffer() {
        // A promo at 2 and a four-story local module at 4.
        val promos = """[{"type": "promo_module", "position": 2}, {"type": "section_local", "position": 4, "itemCount": 4}]"""
        val closed = open("sports", promos).second
        (holder(closed, closed.model.newsListItems.indexOfFirst { it.viewType == 18 })!!.itemView as LocalPromoView).closeButton.performClick()
        // Closing the promo removes its row.
        assertFalse(closed.model.newsListItems.any { it.viewType == 18 })

        // Each publication picked in the promo: back on the front, its own local stories stand in the promo's place.
        val newsjournal = listOf("a107", "a111", "a115")
        val (activity, adapter) = listOf("delawareonline" to DELAWARE, "newsjournal" to newsjournal).map { (name, ids) ->
            LocalPropertiesUtil.setSelectedAppId(context, null)
            val (activity, adapter) = open("sports", promos)
            (holder(adapter, adapter.model.newsListItems.indexOfFirst { it.viewType == 18 })!!.itemView as LocalPromoView).selectButton.performClick()
            // The selection screen is built from the intent that the promo's button started.
            val selection = Robolectric.buildActivity(ActivityPublicationSelection::class.java, shadowOf(activity).nextStartedActivity).setup()
            texts(selection.get().findViewById(android.R.id.content)).first { it.text == name }.performClick()
            // Picking a publication finishes the selection screen.
            assertTrue(selection.get().isFinishing)
            selection.pause().stop().destroy()
            // Resuming the front lets it rebuild with the chosen publication.
            screens.last().pause().resume()
            // Waits until the promo row is gone and the local module is listed.
            val local = await { adapter.model.newsListItems.takeIf { items -> items.none { it.viewType == 18 } }
                ?.firstOrNull { it.viewType == 57 } as NewsListPersonalizedContentItem? }
            assertEquals(ids, local.module.content.map { it.id })
            activity to adapter
        }.last()

        // The footer offers the publication's app to a reader without network access, else opens its local front.
        val footer = await { holder(adapter, adapter.model.newsListItems.indexOfFirst { it.viewType == 57 })?.itemView?.let { v ->
            texts(v).firstOrNull { it.text == context.getString(R.string.local_module_footer) } } }
        footer.performClick()
        // Without network access, the footer offers the publication's app in the store.
        assertEquals("market://details?id=newsjournal", shadowOf(activity).nextStartedActivity.dataString)
        // With network access, the same tap switches to the local front.
        SubscriptionManager.setAccessForTest(setOf(SubscriptionFeature.NetworkAccess))
        footer.performClick()
        assertEquals("local", ActivityNavigation.getCurrentModule().name)
        // Waits for the fragment's adapter to belong to the local front.
        val front = await { (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as SectionNewsListFragment)
            .getFrontAdapter()?.takeIf { it.model.navModule.name == "local" } }
        assertEquals(newsjournal, front.model.newsListItems.filterIsInstance<NewsListContentItem>().map { it.content.id }.take(3))
    }

    @Test
    fun theLocalModuleWithoutAChosenPublicationPagesThroughThePublicationsEachShowingItsOwnStories() {
        LocalPropertiesUtil.setSelectedAppId(context, null)
        // With no publication chosen, the local section is paged by publication.
        val activity = open("sports", "[]").first
        activity.onSectionClicked(NewsContent.getNavigation(context, R.raw.nav_config).getModuleByName("local")!!, null)
        val pages = await { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? LocalSectionPagerFragment }
        val pager = pages.pager
        // single throws unless exactly one page fragment is on screen; stories come back once that
        // page's list has any.
        fun stories() = await { pages.childFragmentManager.fragments.filterIsInstance<SectionNewsListFragment>().single { it.isOnScreen }
            .getFrontAdapter()?.model?.newsListItems?.filterIsInstance<NewsListContentItem>()?.map { it.content.id }?.takeIf { it.isNotEmpty() } }
        assertEquals(DELAWARE, stories())
        // A reader's swipe to the next page.
        pager.beginFakeDrag()
        // A drag of 60% of the width to the left, as a swipe to the next page.
        pager.fakeDragBy(-pager.width * 0.6f)
        pager.endFakeDrag()
        // Lets the pager settle before the page is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        assertEquals(listOf("a107", "a111", "a115"), stories())
    }

    @Test
    fun aSelectedPublicationWhoseLocalFeedFailsShowsTheErrorAndRetryLoadsItAgain() {
        // The first open, with the server up, caches this front.
        LocalPropertiesUtil.setSelectedAppId(context, "delawareonline")
        open("sports", "[]")
        // Keeps the old port; the app's base URL still names it.
        val port = server.baseUrl.substringAfterLast(':').toInt()
        server.stop()
        // The front comes from the cache; its local feed was never loaded.
        val adapter = open("sports", """[{"type": "section_local", "position": 2, "itemCount": 4}]""").second
        val error = holder(adapter, adapter.model.newsListItems.indexOfFirst { it.viewType == 19 })!!.itemView as ErrorHandlingView
        assertEquals(context.getString(R.string.local_error_title), error.title.text.toString())
        val api = ContentApiServer.start()
        // forward() gets the old port and the new server's URL; its return is stopped in the
        // finally block.
        val back = forward(port, api.baseUrl)
        try {
            // Retry loads the local feed again.
            error.retryButton.performClick()
            // The local module stands in the error row's place.
            val local = await { adapter.model.newsListItems.takeIf { items -> items.none { it.viewType == 19 } }
                ?.firstOrNull { it.viewType == 57 } as NewsListPersonalizedContentItem? }
            assertEquals(DELAWARE, local.module.content.map { it.id })
        } finally {
            back.stop(0)
            api.stop()
        }
    }

    @Test
    fun feedbackAndAdFreeRowsActAndKeepTheirSlotsOnceHidden() {
        // Feedback at 2, the ad-free upsell at 4 and weather at 6.
        val (activity, adapter) = openHome("""[{"type": "enhanced_feedback", "position": 2}, {"type": "ad_free_inline", "position": 4},
            {"type": "weather", "position": 6}]""")
        // Counts the stories above the weather row, to show whether hidden rows still keep their
        // slots.
        fun storiesBeforeWeather(items: List<NewsListItem>) = items.takeWhile { it.viewType != 13 }.count { it is NewsListContentItem }
        val stories = storiesBeforeWeather(adapter.model.newsListItems)
        val adFree = holder(adapter, adapter.model.newsListItems.indexOfFirst { it.viewType == 28 })!!.itemView
        // The upsell row shows its title and takes taps.
        assertTrue(texts(adFree).any { it.text == context.getString(R.string.ad_free_title) } && adFree.hasOnClickListeners())

        val feedback = holder(adapter, adapter.model.enhancedFeedbackPosition)!!.itemView
        // Giving feedback starts a chooser whose wrapped intent is a mail to the feedback address.
        texts(feedback).first { it.text == context.getString(R.string.feedback_give) }.performClick()
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:" + context.getString(R.string.feedback_email), mail.dataString)
        assertFalse(adapter.model.newsListItems.any { it.viewType == 29 })

        // An ad-free reader's front reloads without the upsell; hidden rows keep their slots.
        SubscriptionManager.setAccessForTest(setOf(SubscriptionFeature.AdFree))
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as SectionNewsListFragment
        val reloaded = await { (fragment.getFrontAdapter() as PhoneSectionNewsListAdapter).takeIf { it !== adapter } }
        val items = reloaded.model.newsListItems
        assertFalse(items.any { it.viewType == 28 || it.viewType == 29 })
        // The same number of stories sits above the weather row as before.
        assertEquals(stories, storiesBeforeWeather(items))
    }

    @Test
    fun forYouOffersItselfAsHomeOnTheThirdVisitAndTheTipsShowOnce() {
        // One counted visit beforehand, so the two opens below are the second and third.
        PreferencesManager.incrementForYouCounterAllTime(context)
        val first = open("foryou", "[]").first
        // On the first of the two opens, there is no prompt yet.
        assertNull(first.findViewById<RootView>(R.id.root_view).prompt)
        // The first front shows the alerts tip and then the sign-in tip, each once.
        assertTrue(PreferencesManager.hasCoachMarkInHomeSeen(context))
        val tip = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertEquals(context.getString(R.string.sign_in_tooltip), (tip.contentView as TextView).text.toString())

        val root = open("foryou", "[]").first.findViewById<RootView>(R.id.root_view)
        // The second open shows no new popup, so each tip shows once.
        assertSame(tip, shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
        val prompt = root.prompt as TextView
        assertEquals(context.getString(R.string.for_you_home_prompt), prompt.text.toString())
        // Tapping the prompt makes for-you the default home and removes the prompt.
        prompt.performClick()
        assertEquals("foryou", PreferencesManager.getDefaultHomeSelection(context))
        assertNull(root.prompt)
    }

    private companion object {
        /** The stored local stories of delawareonline, newest first. */
        val DELAWARE = listOf("a101", "a102", "a103", "a106")
    }
}
