/*
 * Drives the navigation screen's tab ribbon through the Compose test rule under Robolectric. It
 * checks that a tab tap updates the ribbon view model's state and replaces the fragment in
 * fragment_container. It also checks that the tap sets the screen title and the section name
 * handed to the article screen. Each test calls launch first, which points the API at this test's
 * local content server and starts ActivityNavigation; stop closes the scenario and then the
 * server. Fronts load off the main thread, so loaded content is read through SectionFrontTest's
 * await, which idles the main looper until its check gives a value.
 */
package com.alravik.android.news.features.base.news

import android.view.View
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.R
import com.alravik.android.news.features.article.ActivityArticle
import com.alravik.android.news.features.base.SectionPagerFragment
import com.alravik.android.news.features.base.news.SectionFrontTest.Companion.await
import com.alravik.android.news.features.base.view.RibbonViewModel
import com.alravik.android.news.features.configuration.ApiEnvironmentManager
import com.alravik.android.news.features.front.ActivityNavigation
import com.alravik.stubs.contentapi.ContentApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RibbonTest {
    /**
     * createEmptyComposeRule launches no activity of its own; it finds the Compose content of
     * whatever activity the scenario starts.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * JUnit builds a new instance for every test, so each test starts its own server with its own
     * base URL.
     */
    private val server = ContentApiServer.start()
    private lateinit var scenario: ActivityScenario<ActivityNavigation>

    private fun launch(): ActivityNavigation {
        // The base URL must be set before the launch so that the activity's first front load
        // already goes to this server.
        ApiEnvironmentManager.setBaseUrl(ApplicationProvider.getApplicationContext(), server.baseUrl)
        // The view model factory keeps the first application of the JVM, with an earlier test's API setting.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        scenario = ActivityScenario.launch(ActivityNavigation::class.java)
        lateinit var activity: ActivityNavigation
        // onActivity runs its block on the main thread before it returns, so activity is assigned
        // by the time it is returned.
        scenario.onActivity { activity = it }
        return activity
    }

    @After
    fun stop() {
        scenario.close()
        server.stop()
    }

    @Test
    fun tappingATabSelectsItsModuleAndTheFrontLoadsIt() {
        val activity = launch()
        val state = ViewModelProvider(activity)[RibbonViewModel::class.java].ribbonState
        rule.onNodeWithText("Home").assertExists()
        // Right after launch no tab has been chosen, so selectedTab is still null.
        assertNull(state.value.selectedTab)

        // The ribbon scrolls, so performScrollTo brings the tab into view before the click lands
        // on it.
        rule.onNodeWithText("Sports").performScrollTo().performClick()
        rule.onNodeWithText("Sports").assertIsSelected()
        assertEquals("sports", state.value.selectedTab!!.module!!.name)
        // The index is the tapped tab's position in the ribbon, and Sports sits at index 4.
        assertEquals(4, state.value.selectedIndex)

        // The front takes the tab's module and shows its stories from the stand-in.
        val module = SectionNewsListFragment::class.java.getDeclaredField("navModule").apply { isAccessible = true }
        // The fragment swap happens after the click, so await retries until the fragment in the
        // container holds the sports module; a front still holding another module gives null and
        // another round.
        assertEquals("sports", (await { (module.get(front(activity)) as NavModule).takeIf { it.name == "sports" } }).name)
        // The refresh spinner stopping marks the end of the load, so visibility and cards are only
        // checked after that.
        await { front(activity).takeIf { !it.swipeRefreshLayout.isRefreshing } }
        assertEquals(View.VISIBLE, front(activity).swipeRefreshLayout.visibility)
        assertTrue(SectionFrontTest.cards(front(activity).recyclerView).isNotEmpty())
    }

    @Test
    fun aPromoTabShowsThePromoViewInsteadOfTheList() {
        val activity = launch()
        // The reader taps the tab once the home front shows.
        await { SectionFrontTest.cards(front(activity).recyclerView).takeIf { it.isNotEmpty() } }
        rule.onNodeWithText("Subscribe").performScrollTo().performClick()
        rule.waitForIdle()
        val view = front(activity).requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.promo_article_view).visibility)
        // A promo tab puts the promo view in place of the list, so the refresh layout that wraps
        // the list is GONE.
        assertEquals(View.GONE, front(activity).swipeRefreshLayout.visibility)
    }

    @Test
    fun aTabTapSetsTheScreensSectionAndLaterNavigationWinsOverTheTab() {
        val activity = launch()
        rule.onNodeWithText("Sports").performScrollTo().performClick()
        rule.waitForIdle()
        // The action bar title comes from the tapped tab's label.
        assertEquals("Sports", activity.supportActionBar!!.title)
        val sports = await { SectionFrontTest.cards(front(activity).recyclerView).firstOrNull { it.viewModel!!.contentId == "a105" } }
        sports.performClick()
        // The started article intent carries the tab's module name, not home, as its section name.
        assertEquals("sports", shadowOf(activity).nextStartedActivity.getStringExtra(ActivityArticle.EXTRA_SECTION_NAME))

        val nav = NewsContent.getNavigation(activity, R.raw.nav_config)
        // This navigates without the ribbon; the next checks show that the title and the ribbon's
        // selected tab follow this later choice rather than the earlier tab tap.
        activity.onSectionClicked(nav.getModuleByName("news_videos")!!, null)
        rule.waitForIdle()
        assertEquals("Videos", activity.supportActionBar!!.title)
        rule.onNodeWithText("Photos & Videos").assertIsSelected()
        val videos = await { SectionFrontTest.cards(front(activity).recyclerView).takeIf { it.isNotEmpty() } }
        // The videos front shows exactly these three stories, in any order, because the ids are
        // compared as sets.
        assertEquals(setOf("a103", "a109", "a114"), videos.map { it.viewModel!!.contentId }.toSet())
    }

    @Test
    fun aParentModuleOpensAsPagesOfItsChildren() {
        val activity = launch()
        activity.onSectionClicked(NewsContent.getNavigation(activity, R.raw.nav_config).getModuleByName("multimedia")!!, null)
        rule.waitForIdle()
        val pager = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as SectionPagerFragment
        // Moving the pager to page 1 puts the videos child on screen and leaves the photos child
        // off it.
        pager.pager.currentItem = 1
        rule.waitForIdle()
        val pages = pager.childFragmentManager.fragments.filterIsInstance<SectionNewsListFragment>()
        // Labels take the form seen below, so
        // "SectionNewsListFragment_news_photos".substringAfter('_') gives "news_photos", the key
        // checked here.
        assertEquals(mapOf("news_photos" to false, "news_videos" to true), pages.associate { it.fragmentLabel.substringAfter('_') to it.isOnScreen })

        // A tab tap replaces the pages with the tab's front.
        rule.onNodeWithText("Sports").performScrollTo().performClick()
        rule.waitForIdle()
        // After the tap the container holds a SectionNewsListFragment again, so the cast in front
        // succeeds where it would fail on the pager.
        assertEquals("SectionNewsListFragment_sports", front(activity).fragmentLabel)
    }

    /**
     * The cast throws if the container holds any other fragment, such as SectionPagerFragment.
     */
    private fun front(activity: ActivityNavigation) =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as SectionNewsListFragment
}
