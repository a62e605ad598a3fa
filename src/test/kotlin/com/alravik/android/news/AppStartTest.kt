/*
 * Drives a cold start under Robolectric. The launcher activity must start the navigation screen
 * and finish. That screen is then created and shown, and given time for its loads, with the main
 * looper drained. Its visible texts are gathered from both Views and Compose semantics, and the
 * window is drawn to a PNG. Teardown destroys both activities before the server stops.
 */
package com.alravik.android.news

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.alravik.android.news.features.configuration.ApiEnvironmentManager
import com.alravik.stubs.contentapi.ContentApiServer
import com.alravik.android.news.features.front.ActivityNavigation
import com.alravik.local.library.news.delawareonline.ui.activity.LocalActivity
import com.alravik.local.library.news.delawareonline.ui.activity.LocalApplication
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, as a launcher runs it, on the content API stand-in: also the README's start command, which
 * prints the main screen's texts and saves its screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun launcherHandsOnToTheMainScreen() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The test application must be the app's own Application subclass, so the app's startup
        // code runs before the screens.
        assertTrue(app is LocalApplication)
        val server = ContentApiServer.start()
        // Set before the launcher activity starts, so every request the screens make goes to this
        // server.
        ApiEnvironmentManager.setBaseUrl(app, server.baseUrl)
        val splashScreen = Robolectric.buildActivity(LocalActivity::class.java).setup()
        val splash = splashScreen.get()
        // This is the intent the launcher activity passed to startActivity. The main screen is
        // built from it, so it gets whatever extras were put on it.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(ActivityNavigation::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // visible() attaches the window, which gives the decor view a size it can be drawn at.
        val mainScreen = Robolectric.buildActivity(ActivityNavigation::class.java, next).setup().visible()
        val main = mainScreen.get()
        // Up to 20 × 100 ms = 2 s of real time: sleeping lets background loads finish, and idling
        // delivers their results on the main thread.
        repeat(20) {
            Thread.sleep(100)
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        val root = main.window.decorView
        println("Main screen texts: " + texts(root))
        // coerceAtLeast(1) keeps createBitmap from throwing when the view reports a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The activities are torn down and the looper drained while the server still answers; the
        // server is stopped last.
        mainScreen.pause().stop().destroy()
        splashScreen.pause().stop().destroy()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        server.stop()
    }

    /**
     * INVISIBLE and GONE subtrees add nothing, and a TextView adds only non-blank text. A Compose
     * host switches to its semantics tree, and any other group is searched child by child, in
     * order.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewRootForTest -> texts(view.semanticsOwner.unmergedRootSemanticsNode)
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The unmerged tree gives each node's own Text, collected parent first and then depth-first
     * through the children.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
