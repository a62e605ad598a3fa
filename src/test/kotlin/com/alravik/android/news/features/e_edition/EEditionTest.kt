/*
 * Runs ActivityEEdition with a Compose rule against the local content server and switches
 * subscription access on and off. It checks the blocker, the web edition's WebView, the storage
 * permission dialogs, and the pop-up windows the page opens. grantAccess sets the base URL and
 * grants the EEdition feature, after which the UI state must be WebViewAccess. tearDown clears the
 * access granted in a test and stops the server. openWindow calls the chrome client's
 * onCreateWindow with a Message that carries a WebViewTransport, the same path a page uses to open
 * a window.
 */
package com.alravik.android.news.features.e_edition

import android.Manifest
import android.app.DownloadManager
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.webkit.WebView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.alravik.android.common.ui.view.DarkeningWebView
import com.alravik.android.features.SubscriptionFeature
import com.alravik.android.news.features.configuration.ApiEnvironmentManager
import com.alravik.android.news.features.e_edition.EEditionViewModel.EEditionUiState
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.utils.PermissionStatus
import com.alravik.stubs.contentapi.ContentApiServer
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EEditionTest {
    @get:Rule
    val rule = createAndroidComposeRule<ActivityEEdition>()

    private val server = ContentApiServer.start()

    /**
     * The getter looks the view model up on each use; ViewModelProvider hands back the same
     * instance for the same activity.
     */
    private val viewModel get() = ViewModelProvider(rule.activity)[EEditionViewModel::class.java]

    @After
    fun tearDown() {
        SubscriptionManager.setAccessForTest(emptySet())
        server.stop()
    }

    private fun grantAccess(): WebView {
        ApiEnvironmentManager.setBaseUrl(rule.activity, server.baseUrl)
        SubscriptionManager.setAccessForTest(setOf(SubscriptionFeature.EEdition))
        rule.waitForIdle()
        // The cast fails the test if granting access did not switch the state to WebViewAccess.
        return (viewModel.uiState.value as EEditionUiState.WebViewAccess).webView
    }

    @Test
    fun blockerWithoutAccessThenTheWebEditionWithIt() {
        rule.onNodeWithText("See offers").assertIsDisplayed()
        rule.onNodeWithText("Sign in", substring = true).assertIsDisplayed()

        val webView = grantAccess()
        val url = shadowOf(webView).lastLoadedUrl
        // The WebView loads the server's base URL with /e-edition appended.
        assertEquals(server.baseUrl + "/e-edition", url)
        // Fetching the same URL directly confirms that the server serves the edition page there.
        assertTrue(URL(url).readText().contains("Today's e-Edition"))
        assertTrue(webView.isAttachedToWindow)
        rule.onNodeWithText("See offers").assertDoesNotExist()
    }

    @Test
    fun storagePermissionDialogsFollowTheSystemsAnswers() {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // The helper sets whether Android would show a rationale and then answers the last request
        // with a denial.
        fun answerDenied(rationale: Boolean) {
            shadowOf(rule.activity.packageManager).setShouldShowRequestPermissionRationale(permission, rationale)
            val request = shadowOf(rule.activity).lastRequestedPermission
            assertEquals(listOf(permission), request.requestedPermissions.toList())
            @Suppress("DEPRECATION")
            rule.activity.onRequestPermissionsResult(request.requestCode, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_DENIED))
            rule.waitForIdle()
        }

        val webView = grantAccess()
        // Setting the status to Request makes the screen ask the system for the storage
        // permission.
        viewModel.updatePermissionStatus(PermissionStatus.Request)
        rule.waitForIdle()
        // The screen redrawn while the status stays Request asks no second time.
        val asked = shadowOf(rule.activity).lastRequestedPermission
        val popUp = openWindow(webView)
        shadowOf(popUp).webChromeClient.onCloseWindow(popUp)
        rule.waitForIdle()
        // Opening and closing a pop-up redraws the screen, yet the last request is the very same
        // object, so no second request was made.
        assertSame(asked, shadowOf(rule.activity).lastRequestedPermission)
        answerDenied(rationale = true)
        // A denial for which Android would show a rationale brings up the retry dialog, and its
        // button asks again.
        rule.onNodeWithText("retry the download", substring = true).assertIsDisplayed()
        rule.onNodeWithText("Request Permission").performClick()

        // A denial with no rationale brings up the Go To Settings dialog instead.
        answerDenied(rationale = false)
        rule.onNodeWithText("Go To Settings").performClick()
        val settings = shadowOf(rule.activity).nextStartedActivity
        // Go To Settings opens the app-details settings for this package, built from the
        // "package:" URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + rule.activity.packageName, settings.dataString)
        // After leaving for settings, the status goes back to Undecided and the dialog closes.
        assertEquals(PermissionStatus.Undecided, (viewModel.uiState.value as EEditionUiState.WebViewAccess).externalStoragePermissionStatus)
        rule.onNodeWithText("Go To Settings").assertDoesNotExist()
    }

    private fun openWindow(webView: WebView): DarkeningWebView {
        var delivered: WebView? = null
        val transport = webView.WebViewTransport()
        // The handler on the main looper receives the message once the client sends the transport
        // back, and records the WebView the transport carries.
        val message = Message.obtain(Handler(Looper.getMainLooper()) { delivered = transport.webView; true }, 0, transport)
        shadowOf(webView).webChromeClient.onCreateWindow(webView, false, true, message)
        rule.waitForIdle()
        // Each pop-up is given the page's JavaScript interface under the name TaWebView.
        assertTrue(shadowOf(delivered!!).getJavascriptInterface("TaWebView") is ENewspaperWebViewJsInterface)
        return delivered as DarkeningWebView
    }

    private fun newWindow() = (viewModel.uiState.value as EEditionUiState.WebViewAccess).newWindow

    @Test
    fun aNewWindowOpensInAPopUpThatADownloadOrThePageCloses() {
        val webView = grantAccess()
        val popUp = openWindow(webView)
        assertTrue(newWindow() is EEditionViewModel.NewWindow.Show)
        // A download started from the pop-up is queued with DownloadManager, and its title is
        // taken from the filename in the content disposition.
        shadowOf(popUp).downloadListener.onDownloadStart(
            server.baseUrl + "/e-edition/page1", null, "attachment; filename=page1.pdf", "application/pdf", 10
        )
        rule.waitForIdle()
        rule.activity.getSystemService(DownloadManager::class.java).query(DownloadManager.Query()).use {
            assertTrue(it.moveToFirst())
            assertEquals(server.baseUrl + "/e-edition/page1", it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)))
            assertEquals("page1.pdf", it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)))
        }
        // The download also closes the pop-up, so the state goes back to NewWindow.None.
        assertEquals(EEditionViewModel.NewWindow.None, newWindow())

        val second = openWindow(webView)
        // A pop-up closed by the page itself also resets the state to NewWindow.None.
        shadowOf(second).webChromeClient.onCloseWindow(second)
        rule.waitForIdle()
        assertEquals(EEditionViewModel.NewWindow.None, newWindow())
    }
}
