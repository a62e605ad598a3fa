package com.alravik.android.news.features.e_edition

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import com.alravik.android.news.core.ui.design.unifySans
import com.alravik.stubs.enewspaper.ENewspaperReaderFragment

/**
 * Holds the native edition: the e-newspaper SDK's fragment and the one view it is added to. [fragmentAdded] is
 * set by the screen once the fragment is committed. After a recreate it takes up the SDK fragment [activity]'s
 * fragment manager restored, which found no container then: its view is built again in this one.
 */
class ENewspaperSdkContainer(private val activity: FragmentActivity) {
    private val restored = activity.supportFragmentManager.fragments.firstOrNull { it is ENewspaperReaderFragment }
    var fragmentAdded = restored != null
    var taFragment: Fragment? = restored
        private set
    private var editionUrl: String? = null
    private var containerView: FragmentContainerView? = null

    /**
     * The view the SDK's fragment goes in (it carries an id, the add's target). Builds the fragment for
     * [buildProps] first when there is none yet, or, on reloadSdk, anew for another edition URL (the earlier
     * fragment is removed).
     */
    fun getContainerView(buildProps: EEditionViewModel.BuildProps): FragmentContainerView {
        val old = taFragment
        if (old == null || buildProps.reloadSdk && buildProps.editionUrl != editionUrl) {
            if (old != null && old.isAdded) old.parentFragmentManager.beginTransaction().remove(old).commit()
            taFragment = ENewspaperReaderFragment.newInstance(buildProps.editionUrl)
            editionUrl = buildProps.editionUrl
        }
        return containerView ?: FragmentContainerView(activity).apply { id = restored?.id ?: View.generateViewId() }
            .also {
                containerView = it
                if (taFragment === restored && restored != null) with(activity.supportFragmentManager) {
                    beginTransaction().detach(restored).commit()
                    beginTransaction().attach(restored).commit()
                }
            }
    }
}

/**
 * Saves the e-edition's files (PDF pages) to Downloads with the system's download manager. [onDownloadStarted]
 * runs once one is queued; [onPermissionNeeded] instead when storage may not be written yet (up to API 28 the
 * public Downloads folder needs the storage permission).
 */
class ENewspaperDownloadListener(
    private val context: Context,
    private val onDownloadStarted: () -> Unit,
    private val onPermissionNeeded: () -> Unit,
) : DownloadListener {
    override fun onDownloadStart(
        url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long
    ) = download(url, URLUtil.guessFileName(url, contentDisposition, mimetype), mimetype, userAgent)

    fun download(url: String, fileName: String, mimeType: String?, userAgent: String?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            onPermissionNeeded()
            return
        }
        val request = DownloadManager.Request(Uri.parse(url))
            .setMimeType(mimeType)
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        // The edition's files are behind the reader's session: the download carries the page's cookies.
        CookieManager.getInstance().getCookie(url)?.let { request.addRequestHeader("Cookie", it) }
        userAgent?.let { request.addRequestHeader("User-Agent", it) }
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        onDownloadStarted()
    }
}

/** What the e-edition's page scripts reach as `TaWebView`: a file download through [listener]. */
class ENewspaperWebViewJsInterface(private val listener: ENewspaperDownloadListener) {
    @JavascriptInterface
    fun download(url: String, fileName: String, mimeType: String) = listener.download(url, fileName, mimeType, null)
}

/** The pop-up's client: its content shows once the page has loaded; a page that fails to load closes it. */
fun newWebViewClient(dismiss: (() -> Unit)?, showContent: MutableState<Boolean>) = object : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        showContent.value = true
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request?.isForMainFrame == true) dismiss?.invoke()
    }
}

/** The pop-up's chrome client: the page closing its window closes the pop-up. */
fun newWebChromeClient(dismiss: (() -> Unit)?) = object : WebChromeClient() {
    override fun onCloseWindow(window: WebView?) {
        dismiss?.invoke()
    }
}

/** The pop-up's WebView over the whole dialog, with a spinner until its page has loaded. */
@Composable
fun WebViewPopUpContent(showContent: MutableState<Boolean>, view: WebView) =
    Box(Modifier.fillMaxSize().background(Color.White), contentAlignment = Alignment.Center) {
        AndroidView(factory = { view }, modifier = Modifier.fillMaxSize())
        if (!showContent.value) CircularProgressIndicator()
    }

/** The blocker: why, the offer button and the sign-in link. [onBlocked] runs once when it shows. */
@Composable
fun BlockerContent(
    onBlocked: () -> Unit,
    state: EEditionViewModel.EEditionUiState.Blocked,
    onAcceptOffer: () -> Unit,
    onSignIn: () -> Unit,
) {
    LaunchedEffect(Unit) { onBlocked() }
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        EEditionComposables.DisplayText(state.title, Color.White, Modifier, 28.sp, FontWeight.Bold, 32.sp)
        EEditionComposables.DisplayText(state.text, Color.White, Modifier.padding(top = 12.dp), 16.sp, FontWeight.Normal, 20.sp)
        EEditionComposables.OffersButton(state.offerButton, onAcceptOffer)
        EEditionComposables.SpannableFooter(state.footer, onSignIn)
    }
}

@Composable
fun OffersButtonContent(model: EEditionComposables.EEditionUiTextModel) = Text(
    text = model.text as? AnnotatedString ?: AnnotatedString(model.text.toString()),
    color = model.color,
    fontFamily = unifySans,
    fontWeight = FontWeight.SemiBold,
    fontSize = 14.sp,
)

@Composable
fun permissionDialogConfirm(onClick: () -> Unit, text: String) = TextButton(onClick = onClick) { Text(text) }

@Composable
fun permissionDialogDismiss(onClick: () -> Unit) = TextButton(onClick = onClick) { Text("Cancel") }

@Composable
fun permissionDialogText(text: String) = Text(text, fontFamily = unifySans, fontSize = 16.sp)
