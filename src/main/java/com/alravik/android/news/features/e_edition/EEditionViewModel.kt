package com.alravik.android.news.features.e_edition

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Message
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.alravik.android.common.ui.view.DarkeningWebView
import com.alravik.android.features.SubscriptionFeature
import com.alravik.android.news.R
import com.alravik.android.news.features.configuration.ApiEnvironmentManager
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.utils.PermissionStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import timber.log.Timber

/**
 * The e-edition screen's state. Without e-edition access the blocker shows; with it, the edition the app is
 * configured for (R.bool.e_edition_native): the web edition from the content API's `/e-edition` page, or the
 * e-newspaper SDK's native one. A former print reader (the [EXTRA_FORMER_PRINT_USER] extra) is welcomed once.
 */
class EEditionViewModel(application: Application, savedState: SavedStateHandle) : AndroidViewModel(application) {

    sealed interface EEditionUiState {
        data class Blocked(
            val backgroundGradient: Brush,
            val title: String,
            val text: String,
            val offerButton: EEditionComposables.EEditionUiTextModel,
            val footer: EEditionComposables.EEditionUiTextModel,
        ) : EEditionUiState

        data object Loading : EEditionUiState

        data class WebViewAccess(
            val webView: WebView,
            val newWindow: NewWindow,
            val externalStoragePermissionStatus: PermissionStatus,
            val updatePermissionStatus: (PermissionStatus) -> Unit,
        ) : EEditionUiState

        data class NativeAccess(val buildProps: BuildProps) : EEditionUiState
    }

    /** What the SDK's fragment is built for; [reloadSdk]: the edition URL changed since the last native state. */
    data class BuildProps(val editionUrl: String, val reloadSdk: Boolean)

    sealed interface NewWindow {
        data object None : NewWindow

        /** A page opened a window: [message] carries the transport its WebView goes back in. */
        class Show(val dismiss: () -> Unit, val message: Message) : NewWindow
    }

    /**
     * The welcome (offering the e-edition as home screen), then the app setup's offer. Compose state: the screen
     * follows it.
     */
    class FormerPrintUserState(welcome: Boolean, private val onWelcomed: () -> Unit) {
        var showWelcome by mutableStateOf(welcome)
            private set
        var showAppSetup by mutableStateOf(false)
            private set

        /** The welcome is answered: it is not shown again, and the app setup's offer follows. */
        val onShowSetup: () -> Unit = {
            showWelcome = false
            onWelcomed()
            showAppSetup = true
        }

        val onRemind: () -> Unit = { showAppSetup = false }
    }

    private val app: Application get() = getApplication()
    private val prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val nativeEdition = application.resources.getBoolean(R.bool.e_edition_native)
    private val newWindow = MutableStateFlow<NewWindow>(NewWindow.None)
    private val permissionStatus = MutableStateFlow<PermissionStatus>(PermissionStatus.Undecided)
    private var webView: WebView? = null
    private var lastSdkUrl: String? = null

    val formerPrintUserState = FormerPrintUserState(
        savedState.get<Boolean>(EXTRA_FORMER_PRINT_USER) == true && !prefs.getBoolean(KEY_WELCOMED, false)
    ) { prefs.edit().putBoolean(KEY_WELCOMED, true).apply() }

    val uiState: StateFlow<EEditionUiState> = combine(
        SubscriptionManager.getFeatureAccessLiveData(SubscriptionFeature.EEdition.id)!!.asFlow(),
        newWindow,
        permissionStatus,
    ) { access, window, permission ->
        when {
            !access -> blocked()
            nativeEdition -> nativeAccess()
            else -> EEditionUiState.WebViewAccess(webView(), window, permission, ::updatePermissionStatus)
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, EEditionUiState.Loading)

    fun updatePermissionStatus(status: PermissionStatus) {
        permissionStatus.value = status
    }

    fun screenOnBlocked() = Timber.i("e-edition: blocker shown")

    fun screenOnSignIn() = SubscriptionManager.startSignIn(app)

    private fun editionUrl() = ApiEnvironmentManager.getBaseUrl(app) + "/e-edition"

    private fun blocked() = EEditionUiState.Blocked(
        Brush.verticalGradient(listOf(Color(0xFF0B4F8A), Color(0xFF04213A))),
        app.getString(R.string.e_edition_blocker_title),
        app.getString(R.string.e_edition_blocker_text),
        EEditionComposables.EEditionUiTextModel.offerButton(app.getString(R.string.e_edition_offer)),
        EEditionComposables.EEditionUiTextModel.signInFooter(
            app.getString(R.string.e_edition_sign_in_prompt), app.getString(R.string.e_edition_sign_in)
        ),
    )

    private fun nativeAccess(): EEditionUiState.NativeAccess {
        val url = editionUrl()
        val reload = lastSdkUrl != null && lastSdkUrl != url
        lastSdkUrl = url
        return EEditionUiState.NativeAccess(BuildProps(url, reload))
    }

    /** The web edition's view, built and loaded on first access; a page's new window becomes [NewWindow.Show]. */
    @SuppressLint("SetJavaScriptEnabled")
    private fun webView(): WebView = webView ?: DarkeningWebView(app).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setSupportMultipleWindows(true)
        settings.userAgentString = "${settings.userAgentString} ${app.getString(R.string.app_user_agent)}"
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        ENewspaperDownloadListener(app, {}, { updatePermissionStatus(PermissionStatus.Request) }).let {
            addJavascriptInterface(ENewspaperWebViewJsInterface(it), "TaWebView")
            setDownloadListener(it)
        }
        webViewClient = WebViewClient()
        webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                newWindow.value = NewWindow.Show({ newWindow.value = NewWindow.None }, resultMsg)
                return true
            }
        }
        loadUrl(editionUrl())
    }.also { webView = it }

    override fun onCleared() {
        webView?.destroy()
    }

    companion object {
        /** Boolean extra: the reader comes from the print edition and gets the welcome. */
        const val EXTRA_FORMER_PRINT_USER = "former_print_user"
        private const val PREFS = "e_edition"
        private const val KEY_WELCOMED = "former_print_user_welcomed"
    }
}
