/*
 * Loads fronts with given module configs through the base class's open and openHome. Each test
 * then finds list items by view type, binds their holders and taps views, checking the intent the
 * activity starts next. Ids such as "a106" and "a110" and the headlines all come from the content
 * the base's server serves, and URLs are checked against that server's base URL.
 */
package com.alravik.android.news.features.base.news

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.R
import com.alravik.android.news.features.article.ActivityArticle
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListContentItem
import com.alravik.android.news.features.base.news.SectionFrontTest.Companion.await
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListOembedItem
import com.alravik.android.news.features.base.view.FrontGallery
import com.alravik.android.news.features.front.view.FrontCardView
import com.alravik.android.news.features.gallery_pager.ActivityGallery
import com.alravik.android.news.features.gallery_vertical.ActivityVerticalGallery
import com.alravik.android.news.features.promo_detail.ActivityPromo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The gallery, embed, subscriber exclusives and Discover modules and the footer, as the home front's config places them. */
@RunWith(RobolectricTestRunner::class)
class ContentModulesTest : FrontModuleTestBase() {
    @Test
    fun theDayGalleryAndAnInlineGalleryShowTheGalleryAndOpenTheGalleryScreen() {
        // GALLERY_TAGS gives the front gallery tags; the embeds test shows the day gallery is left
        // out without them.
        val (activity, adapter) = open("home", """[{"type": "day_gallery", "position": 2}, $ALL_STORIES]""", GALLERY_TAGS)
        val items = adapter.model.newsListItems
        // indexOfFirst on the model's list is also the adapter position that holder binds.
        val day = holder(adapter, items.indexOfFirst { it.viewType == 16 })!!.itemView as FrontCardView
        assertEquals(context.getString(R.string.day_in_pictures), day.topInfo.text.toString())
        assertEquals("Photos: storm damage", day.title.text.toString())
        day.performClick()
        // Under the default configuration the tap opens the vertical gallery; the sw600dp test
        // expects the paged gallery instead.
        assertGallery(shadowOf(activity).nextStartedActivity, ActivityVerticalGallery::class.java)

        // The gallery story in the feed shows inline with its slides; a slide's tap opens the gallery.
        val position = items.indexOfFirst { it.viewType == 26 }
        assertEquals("a106", (items[position] as NewsListContentItem).content.id)
        val gallery = holder(adapter, position)!!.itemView as FrontGallery
        // await reruns the block until it returns non-null, because the slide list only gets its
        // adapter once the gallery has loaded.
        val slides = await { gallery.find<RecyclerView>().takeIf { it.adapter != null } }
        assertEquals("3 photos", gallery.findViewById<TextView>(R.id.bottom_section).text.toString())
        // Measuring and laying out by hand makes the RecyclerView create its rows; without it
        // getChildAt(0) would return null.
        slides.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        slides.layout(0, 0, 1000, 400)
        val slide = slides.getChildAt(0) as TextView
        assertEquals("A tree on a house in Newark", slide.text.toString())
        slide.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertGallery(intent, ActivityVerticalGallery::class.java)
        // A slide's tap carries the story's id under the vertical gallery's asset extra, as well
        // as the gallery id.
        assertEquals("a106", intent.getStringExtra(ActivityVerticalGallery.EXTRA_ASSET_ID))
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun onATabletTheDayGalleryOpensThePagedGallery() {
        // The sw600dp qualifier reports a smallest width of 600dp. The same tap then opens
        // ActivityGallery, flagged as the day gallery.
        val (activity, adapter) = open("home", """[{"type": "day_gallery", "position": 2}]""", GALLERY_TAGS)
        holder(adapter, adapter.model.newsListItems.indexOfFirst { it.viewType == 16 })!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertGallery(intent, ActivityGallery::class.java)
        assertTrue(intent.getBooleanExtra(ActivityGallery.EXTRA_DAY_GALLERY, false))
    }

    @Test
    fun embedsShowWhenTheDeviceMeetsTheirNeedsAndOpenAsTheirLinkSays() {
        // Embeds at positions 2, 4, 6 and 8: one with only a height, one with a web link, one with
        // an alravik: link, and one needing AR. The day gallery is at position 10.
        val (activity, adapter) = openHome("""[{"type": "oembed", "position": 2, "htmlUrl": "https://embed.example/poll", "height": 300},
            {"type": "oembed", "position": 4, "htmlUrl": "https://embed.example/map", "deepLinkUrl": "https://maps.example/flood"},
            {"type": "oembed", "position": 6, "htmlUrl": "https://embed.example/quiz", "deepLinkUrl": "alravik://quiz"},
            {"type": "oembed", "position": 8, "htmlUrl": "https://embed.example/ar", "requirements": "AR"},
            {"type": "day_gallery", "position": 10}]""")
        val items = adapter.model.newsListItems
        val embeds = items.filterIsInstance<NewsListOembedItem>()
        // The AR embed is missing, so the test device does not meet "AR". The others keep their
        // config order.
        assertEquals(listOf("poll", "map", "quiz"), embeds.map { it.htmlUrl!!.substringAfterLast('/') })
        // Without day gallery tags the day gallery is left out.
        assertFalse(items.any { it.viewType == 16 })

        // Taps child 1 of the embed's frame and returns the intent the activity started.
        fun tap(embed: Int): Intent {
            val frame = holder(adapter, items.indexOf(embeds[embed]))!!.itemView as ViewGroup
            frame.getChildAt(1).performClick()
            return shadowOf(activity).nextStartedActivity
        }
        // Gives the URL extra only when the intent opens ActivityPromo's oembed page for the home
        // section, and null otherwise, so any other target fails the comparison.
        fun webScreen(intent: Intent) = intent.takeIf { it.component?.className == ActivityPromo::class.java.name &&
            it.getStringExtra(ActivityPromo.EXTRA_PAGE) == ActivityPromo.PAGE_OEMBED && it.getStringExtra(ActivityPromo.EXTRA_SECTION_NAME) == "home" }
            ?.getStringExtra(ActivityPromo.EXTRA_URL)

        // Without a link the embed opens full screen, at its height on the front.
        val poll = holder(adapter, items.indexOf(embeds[0]))!!.itemView as ViewGroup
        // The config height is in dp, converted by density: 300 gives 300 px at density 1.0 and
        // 600 px at 2.0, with toInt truncating.
        assertEquals((300 * context.resources.displayMetrics.density).toInt(), poll.getChildAt(0).layoutParams.height)
        assertEquals("https://embed.example/poll", webScreen(tap(0)))
        // A web link opens in a custom tab, in the app's web screen while no browser offers one.
        assertEquals("https://maps.example/flood", webScreen(tap(1)))
        // Registering a service that answers the custom tabs action makes a tab provider present.
        // The same embed's next tap then goes to that browser's package, with the link as data.
        val browser = ComponentName("com.example.browser", "com.example.browser.TabService")
        val packages = shadowOf(context.packageManager)
        packages.addServiceIfNotPresent(browser)
        packages.addIntentFilterForService(browser, IntentFilter("android.support.customtabs.action.CustomTabsService"))
        val tab = tap(1)
        assertEquals("com.example.browser" to "https://maps.example/flood", tab.`package` to tab.dataString)
        // An app link opens the app's screen for it, the web screen when none handles it.
        assertEquals("alravik://quiz", webScreen(tap(2)))
        val promo = ComponentName(context, ActivityPromo::class.java)
        // A VIEW filter for the alravik scheme gives the link a handler. The tap then starts a
        // VIEW intent for it, still marked as an oembed page.
        packages.addIntentFilterForActivity(promo, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("alravik") })
        val link = tap(2)
        assertEquals(Intent.ACTION_VIEW to "alravik://quiz", link.action to link.dataString)
        assertEquals(ActivityPromo.PAGE_OEMBED, link.getStringExtra(ActivityPromo.EXTRA_PAGE))
    }

    @Test
    fun subscriberExclusivesAndDiscoverOpenTheirTargetsAndTheFooterEndsTheFront() {
        val (activity, adapter) = openHome("""[{"type": "premiumcontent", "position": 2, "itemCount": 2}, {"type": "discover", "position": 4}, $ALL_STORIES]""")
        val items = adapter.model.newsListItems
        // Subscriber exclusives: the premium feed's stories; a tap opens the story.
        val premium = await { holder(adapter, items.indexOfFirst { it.viewType == 48 })?.itemView?.let { v -> texts(v).takeIf { it.size == 3 } } }
        assertEquals(listOf("Subscriber Exclusives", "The port's future", "Rising water at the beaches"), premium.map { it.text.toString() })
        premium[1].performClick()
        // Index 1 is the first story after the header, and its tap opens article a110.
        assertEquals("a110", shadowOf(activity).nextStartedActivity.getStringExtra(ActivityArticle.EXTRA_ARTICLE_ID))

        // Discover: its card opens the Discover page for the front's CST, without AR here.
        val discover = holder(adapter, items.indexOfFirst { it.viewType == 53 })!!.itemView as ViewGroup
        // The Discover card is Compose content, so its texts are read from semantics nodes, not
        // TextViews.
        val shown = composeNodes(discover).flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text }
        assertEquals(listOf("Discover", context.getString(R.string.discover_detail)), shown)
        tapCompose(discover)
        val page = shadowOf(activity).nextStartedActivity
        // cst is the front's name, "home", and ar=false follows from the device lacking AR, as the
        // embeds test shows.
        assertEquals(server.baseUrl + "/discover?cst=home&ar=false", page.getStringExtra(ActivityPromo.EXTRA_URL))

        // The footer closes the front's own items, before the load-more row.
        assertEquals(listOf(17, 39), items.takeLast(2).map { it.viewType })
        // items.size - 2 is the position of the first of the last two items, checked above to be
        // view types 17 and 39.
        val footer = holder(adapter, items.size - 2)!!.itemView as TextView
        assertEquals(context.getString(R.string.front_footer), footer.text.toString())
    }

    /**
     * Both gallery screens are expected to get the gallery id under ActivityGallery's extra name.
     */
    private fun assertGallery(intent: Intent, screen: Class<*>) {
        assertEquals(screen.name, intent.component!!.className)
        assertEquals("a106", intent.getStringExtra(ActivityGallery.EXTRA_GALLERY_ID))
    }

    private companion object {
        /** A module past the stories, so that every story of the feed is listed before it. */
        const val ALL_STORIES = """{"type": "saved_articles", "position": 99}"""
        /**
         * Passed to open as the front's tags, which the day gallery needs in order to be shown.
         */
        val GALLERY_TAGS = listOf("Photo galleries")
    }
}
