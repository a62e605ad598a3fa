/*
 * Provides a shared harness for the Robolectric front tests. open() patches the bundled app config
 * so that one front carries the test's module list, points the API at a local stub server,
 * launches the navigation activity and waits for that front's adapter. Each launched controller is
 * recorded in screens so that stop() can tear down every screen after the test, then stop the
 * server and reset saved stories, subscription access and the config singleton. The helpers below
 * drive the list: holder() forces a layout so that a row is bound, notifiedCount() tallies change
 * notifications, and the view and Compose walkers find text and taps inside a row.
 */
package com.alravik.android.news.features.base.news

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.ArticleImpl
import com.alravik.android.news.R
import com.alravik.android.news.features.base.news.SectionFrontTest.Companion.await
import com.alravik.android.news.features.configuration.ApiEnvironmentManager
import com.alravik.android.news.features.configuration.ApplicationConfiguration
import com.alravik.android.news.features.front.ActivityNavigation
import com.alravik.android.news.features.saved.SavedContent
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.stubs.contentapi.ContentApiServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The main screen on a front whose config the test writes; undone after each test. */
abstract class FrontModuleTestBase {
    protected val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A var so that a test can swap in a server started on other data; stop() then stops whichever
     * server is current.
     */
    protected var server = ContentApiServer.start()
    protected val screens = mutableListOf<ActivityController<ActivityNavigation>>()

    @After
    fun stop() {
        screens.forEach { it.pause().stop().destroy() }
        // Lets the destroyed windows' recomposers end: a later test's looper reset would strand them busy.
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
        // Toggling a saved story unsaves it, so after this loop the next test starts with nothing
        // saved.
        SavedContent.getAll().forEach { SavedContent.toggle(it) }
        SubscriptionManager.setAccessForTest(emptySet())
        // Nulling the static instance means this test's patched fronts do not outlive it.
        configField().set(null, null)
    }

    protected fun openHome(modules: String) = open("home", modules)

    /** The main screen on the front [name], its config placing [modules] (a JSON array) and naming the [dayGalleryTags]. */
    protected fun open(name: String, modules: String, dayGalleryTags: List<String>? = null): Pair<ActivityNavigation, PhoneSectionNewsListAdapter> {
        // The raw resource is parsed fresh on each call, so the only front patched is the one from
        // this call, not one from an earlier open().
        val json = JSONObject(context.resources.openRawResource(R.raw.app_config).bufferedReader().use { it.readText() })
        // Adds or replaces the front entry with just modules and, when given, dayGalleryTags;
        // putOpt leaves the key out when the list is null.
        json.getJSONObject("fronts").put(name, JSONObject().put("modules", JSONArray(modules)).putOpt("dayGalleryTags", dayGalleryTags?.let { JSONArray(it) }))
        // Installed before the activity is built so that its setup reads the patched config.
        configField().set(null, ApplicationConfiguration(json))
        ApiEnvironmentManager.setBaseUrl(context, server.baseUrl)
        val activity = Robolectric.buildActivity(ActivityNavigation::class.java).setup().also { screens.add(it) }.get()
        // Home is shown on launch; any other front is reached the way a reader's section tap
        // reaches it, and !! fails the test if the navigation config has no module by that name.
        if (name != "home") activity.onSectionClicked(NewsContent.getNavigation(context, R.raw.nav_config).getModuleByName(name)!!, null)
        // Waits until the container holds a SectionNewsListFragment whose front adapter is a
        // PhoneSectionNewsListAdapter.
        val adapter = await {
            (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? SectionNewsListFragment)
                ?.getFrontAdapter() as? PhoneSectionNewsListAdapter
        }
        return activity to adapter
    }

    protected fun configField() = ApplicationConfiguration::class.java.getDeclaredField("instance").apply { isAccessible = true }

    /** The bound holder at [position], scrolled to the top of the laid-out list. */
    protected fun holder(adapter: PhoneSectionNewsListAdapter, position: Int): RecyclerView.ViewHolder? {
        val list = (adapter.context as ActivityNavigation).findViewById<RecyclerView>(R.id.list)
        // Runs posted main-thread work first, so the adapter's latest changes are applied before
        // layout.
        shadowOf(Looper.getMainLooper()).idle()
        // scrollToPosition only requests a scroll; the measure and layout at the list's current
        // size below run the pass now, so the holder is bound, or null if the position is still
        // off screen.
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        return list.findViewHolderForAdapterPosition(position)
    }

    /** The item count that [adapter]'s change notifications add up to from now on; the list keeps to it. */
    protected fun notifiedCount(adapter: RecyclerView.Adapter<*>): () -> Int {
        // The tally starts at the current count, then follows notifications only. With 30 items,
        // an insert of 5 and a removal of 1 give 34, which matches itemCount only if the list's
        // every change was notified.
        var count = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // A full change has no delta, so the tally resets to the real count.
            override fun onChanged() { count = adapter.itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { count += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { count -= itemCount }
        })
        return { count }
    }

    /** Every semantics node of the Compose content in [view] (the ComposeView), root first. */
    protected fun composeNodes(view: ViewGroup): List<SemanticsNode> {
        fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }
        // The ComposeView's first child is taken as the Compose root; the unmerged tree keeps
        // child nodes apart rather than folding them into their parents.
        return nodes((view.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
    }

    /** Taps the first clickable node of the Compose content in [view]. */
    protected fun tapCompose(view: ViewGroup) =
        composeNodes(view).first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()

    /**
     * Depth-first and in child order; buttons and edit fields count too, being TextViews.
     */
    protected fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Looks at direct children only, not deeper; first throws when none is of type T.
     */
    protected inline fun <reified T : View> ViewGroup.find(): T =
        (0 until childCount).map { getChildAt(it) }.first { it is T } as T

    /**
     * A TEXT article whose text follows its id, so story("s1") has the headline "Headline s1",
     * which the tests look for; the short headline is left empty.
     */
    protected fun story(id: String) = ArticleImpl(Content.ContentType.TEXT).apply {
        this.id = id
        headline = "Headline $id"
        shortHeadline = ""
        description = "Description $id"
    }
}
