/*
 * Checks that a headline widget added through the shadow AppWidgetManager is confirmed by its
 * config activity and filled by WorkManager work that loads from a local ContentApiServer. Because
 * JUnit builds a new instance for each test, each test gets its own server, and its URL is set as
 * the API base before anything runs. The @Before step installs a WorkManager whose executors run
 * work on the calling thread, so updates finish while the main looper is idled. Work status is
 * read from the unique work named after the provider class, and @After stops the server.
 */
package com.alravik.android.news.features.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.alravik.android.news.R
import com.alravik.android.news.features.configuration.ApiEnvironmentManager
import com.alravik.local.library.news.delawareonline.ui.widget.USATWidgetConfigActivity
import com.alravik.local.library.news.delawareonline.ui.widget.USATodayWidgetProvider
import com.alravik.stubs.contentapi.ContentApiServer
import java.util.concurrent.Executor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Runs during construction, so the base URL is already set when the config activity or the
     * update work first calls the API.
     */
    private val server = ContentApiServer.start().also { ApiEnvironmentManager.setBaseUrl(context, it.baseUrl) }
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))

    /** A WorkManager of this test's application that runs work at once (androidx.startup does not run here). */
    @Before
    fun workManager() {
        // A same-thread Executor runs each task inside the call that submits it, so no background
        // thread has to be waited on.
        val now = Executor { it.run() }
        val config = Configuration.Builder().setExecutor(now).setTaskExecutor(now).build()
        // After setDelegate, WorkManager.getInstance(context), both in app code and in lastUpdate,
        // returns this instance.
        WorkManagerImpl.setDelegate(TestWorkManagerImpl(context, config, WorkManagerTaskExecutor(now)))
    }

    @After
    fun stop() = server.stop()

    @Test
    fun addedWidgetIsConfirmedAndShowsTheHomeHeadlines() {
        val id = widgets.createWidget(USATodayWidgetProvider::class.java, R.layout.widget_headlines)
        val intent = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        val config = Robolectric.buildActivity(USATWidgetConfigActivity::class.java, intent).create().get()
        // The config activity is expected to confirm during create, with no user action: RESULT_OK
        // and the same widget id. The -1 default makes a missing extra fail the comparison.
        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        assertEquals(id, shadowOf(config).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        // Runs the main-thread work posted so far, such as the widget update, before the view is
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        val view = widgets.getViewFor(id)
        val rows = listOf(R.id.widget_headline_1, R.id.widget_headline_2, R.id.widget_headline_3, R.id.widget_headline_4)
        // The rows, in layout order, must hold these four headlines in this order.
        assertEquals(
            listOf("Storm cuts power to thousands", "Schools open late", "Trees block Route 9", "Road repairs get a bigger share of the budget"),
            rows.map { view.findViewById<TextView>(it).text.toString() }
        )
        assertEquals(View.GONE, view.findViewById<View>(R.id.widget_empty).visibility)
        // The last WorkInfo for the unique work must show that the update finished.
        assertEquals(WorkInfo.State.SUCCEEDED, lastUpdate().state)
    }

    @Test
    fun failedApiLeavesTheWidgetEmptyAndRetriesLater() {
        // With the server stopped, the widget's request fails to connect, as when the API is down.
        server.stop()
        val id = widgets.createWidget(USATodayWidgetProvider::class.java, R.layout.widget_headlines)
        shadowOf(Looper.getMainLooper()).idle()

        // After the failure the work is expected to be queued again, with one attempt counted,
        // rather than marked failed.
        assertEquals(WorkInfo.State.ENQUEUED, lastUpdate().state)
        assertEquals(1, lastUpdate().runAttemptCount)
        val view = widgets.getViewFor(id)
        // The empty-state view shows and the first headline row is hidden.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.widget_empty).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.widget_headline_1).visibility)
    }

    /**
     * Takes the last entry for the unique name. get() blocks on the future, which the same-thread
     * executors have already completed.
     */
    private fun lastUpdate(): WorkInfo =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork(USATodayWidgetProvider::class.java.name).get().last()
}
