/*
 * Compose UI for the e-edition screen. It turns the view model's UI state into one of four views:
 * a small spinner, a gradient blocker with sign-in and offer actions, an embedded WebView, or a
 * FragmentContainerView that hosts an SDK fragment. In the WebView branch, a PermissionStatus
 * drives storage-permission dialogs, and the user's choices go back through
 * updatePermissionStatus. When the page opens a new window, a pop-up dialog with its own web view
 * is shown. Both access branches also draw the set-as-home-screen modal and the continue-setup
 * modal, whose action starts the onboarding activity and finishes the current one.
 */
package com.alravik.android.news.features.e_edition

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.alravik.android.common.ui.view.DarkeningWebView
import com.alravik.android.extensions.findActivity
import com.alravik.android.news.R
import com.alravik.android.news.core.ui.design.localEuclidColors
import com.alravik.android.news.features.base.view.SetAsHomeScreenModal
import com.alravik.android.news.features.base.view.SetAsHomeScreenModalViewModel
import com.alravik.android.news.features.onboarding.ActivityOnBoard
import com.alravik.android.news.features.onboarding.ContinueAppSetupModal
import com.alravik.android.utils.PermissionManager
import com.alravik.android.utils.PermissionStatus

/**
 * Groups the screen's composables with the unifySans font family that DisplayText and
 * SpannableFooter share.
 */
object EEditionComposables {
    @Composable
    fun EEditionScreen(
        viewModel: EEditionViewModel,
        setAsHomeScreenModalViewModel: SetAsHomeScreenModalViewModel,
        permissionManager: PermissionManager,
        onAcceptOffer: () -> Unit,
        fragmentManager: FragmentManager,
        sdkContainer: ENewspaperSdkContainer
    ) {
        // Loading is the initial value, so the spinner shows until the flow's first emission; each
        // later emission recomposes the screen.
        val uiState by viewModel.uiState.collectAsState(EEditionViewModel.EEditionUiState.Loading)
        // Passes method references instead of the view model, so Content only sees plain values
        // and callbacks; formerPrintUserState is read as an ordinary property here, not collected.
        Content(
            uiState,
            permissionManager,
            viewModel.formerPrintUserState,
            viewModel::screenOnBlocked,
            viewModel::screenOnSignIn,
            onAcceptOffer,
            setAsHomeScreenModalViewModel,
            fragmentManager,
            sdkContainer,
        )
    }

    @Composable
    fun Content(
        state: EEditionViewModel.EEditionUiState,
        permissionManager: PermissionManager,
        formerPrintUserState: EEditionViewModel.FormerPrintUserState,
        onBlocked: () -> Unit,
        onSignIn: () -> Unit,
        onAcceptOffer: () -> Unit,
        setAsHomeScreenModalViewModel: SetAsHomeScreenModalViewModel,
        fragmentManager: FragmentManager,
        sdkContainer: ENewspaperSdkContainer
    ) {
        // Each state maps to exactly one view. For NativeAccess, the container view comes from
        // sdkContainer for the current buildProps, and addFragment dereferences
        // sdkContainer.taFragment with !!, so that fragment must exist when the transaction runs
        // or it throws.
        when (state) {
            is EEditionViewModel.EEditionUiState.Blocked -> Blocker(
                state,
                onBlocked,
                onSignIn,
                onAcceptOffer
            )

            is EEditionViewModel.EEditionUiState.Loading -> ProgressIndicator()

            is EEditionViewModel.EEditionUiState.WebViewAccess ->
                EEditionWebView(
                    state.webView,
                    permissionManager,
                    state.newWindow,
                    state.externalStoragePermissionStatus,
                    state.updatePermissionStatus,
                    formerPrintUserState,
                    setAsHomeScreenModalViewModel
                )

            is EEditionViewModel.EEditionUiState.NativeAccess ->
                FragmentContainer(
                    modifier = Modifier.fillMaxSize(),
                    containerView = sdkContainer.getContainerView(state.buildProps),
                    fragmentAdded = sdkContainer.fragmentAdded,
                    setSdkFragmentAdded = { sdkContainer.fragmentAdded = it },
                    fragmentManager = fragmentManager,
                    addFragment = { transaction, containerId -> transaction.add(containerId, sdkContainer.taFragment!!) },
                    formerPrintUserState,
                    setAsHomeScreenModalViewModel,
                    state.buildProps.reloadSdk,
                )
        }
    }

    val unifySans = FontFamily(
        Font(R.font.unify_sans, FontWeight.Normal),
        Font(R.font.unify_sans_bold, FontWeight.Bold),
        Font(R.font.unify_sans_semibold, FontWeight.SemiBold),
    )

    @Composable
    fun ProgressIndicator() {
        // The box is a fixed 100dp square with the spinner centred in it; it does not fill the
        // screen.
        Box(modifier = Modifier.size(100.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = localEuclidColors.current.text)
        }
    }

    @Composable
    fun Blocker(
        state: EEditionViewModel.EEditionUiState.Blocked,
        onBlocked: () -> Unit,
        onSignIn: () -> Unit,
        onAcceptOffer: () -> Unit
    ) = Background(state.backgroundGradient) {
        // The gradient comes from the Blocked state, so each blocked state can bring its own
        // background.
        BlockerContent(
            onBlocked,
            state,
            onAcceptOffer,
            onSignIn
        )
    }

    /**
     * Hosts a fragment inside Compose and, like EEditionWebView, draws the two onboarding modals
     * over it.
     */
    @Composable
    fun FragmentContainer(
        modifier: Modifier = Modifier,
        containerView: FragmentContainerView,
        fragmentAdded: Boolean,
        setSdkFragmentAdded: (Boolean) -> Unit,
        fragmentManager: FragmentManager,
        addFragment: (FragmentTransaction, Int) -> Unit,
        formerPrintUserState: EEditionViewModel.FormerPrintUserState,
        setAsHomeScreenModalViewModel: SetAsHomeScreenModalViewModel,
        reloadSdk: Boolean
    ) {
        val context = LocalContext.current

        // The factory returns the container passed in rather than building one, so the same view
        // instance is reused; the update block runs after creation and again whenever its captured
        // inputs change.
        AndroidView(factory = { _ -> containerView }, modifier = modifier) { view ->
            if ((!fragmentAdded || reloadSdk) && !fragmentManager.isStateSaved) {
                // The container's id is the view id the fragment is added into, so the view must
                // carry that id.
                fragmentManager.beginTransaction().also { addFragment(it, view.id) }.commit()
                setSdkFragmentAdded(true)
            }
        }
        // Shown over the SDK view, driven by showWelcome; onShowSetup is passed through for the
        // modal to call.
        SetAsHomeScreenModal(
            setAsHomeScreenModalViewModel,
            formerPrintUserState.showWelcome,
            formerPrintUserState.onShowSetup
        )

        ContinueAppSetupModal(
            formerPrintUserState.showAppSetup,
            formerPrintUserState.onRemind,
            stringResource(R.string.take_app_tour),
            {
                // The onboarding activity is started before the host activity is finished, so the
                // app moves straight into the tour.
                context.startActivity(
                    Intent(context, ActivityOnBoard::class.java)
                )

                context.findActivity().finish()
            }
        )
    }

    /**
     * The constructor is private, so instances come only from the two factories. text is a
     * CharSequence so it can hold a plain String for the button or an AnnotatedString for the
     * footer; SpannableFooter casts to AnnotatedString, so only signInFooter models suit it.
     */
    data class EEditionUiTextModel private constructor(
        val text: CharSequence,
        val color: Color,
    ) {
        companion object {
            /** The offer button's label, dark on the white button. */
            fun offerButton(text: String) = EEditionUiTextModel(text, Color(0xFF0B4F8A))

            /** The blocker's footer: [prompt], then [signIn] as the link tagged "Sign in". */
            fun signInFooter(prompt: String, signIn: String) = EEditionUiTextModel(
                buildAnnotatedString {
                    // The trailing space keeps the prompt and the link apart and shifts the link's
                    // start offset by one.
                    append("$prompt ")
                    // The annotation covers exactly the characters of signIn. For example, prompt
                    // "Have an account?" (16 chars) plus the space puts signIn "Log in" at offsets
                    // 17 until 23, and only taps in that range carry the tag.
                    pushStringAnnotation(tag = "Sign in", annotation = signIn)
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline)) {
                        append(signIn)
                    }
                    // Closes the annotation so that nothing appended later would be tagged;
                    // withStyle pops its own style itself.
                    pop()
                },
                Color.White,
            )
        }
    }

    @Composable
    fun EEditionWebView(
        webView: WebView,
        permissionManager: PermissionManager,
        newWindowState: EEditionViewModel.NewWindow,
        externalStoragePermissionState: PermissionStatus,
        updatePermissionStatus: (PermissionStatus) -> Unit,
        formerPrintUserState: EEditionViewModel.FormerPrintUserState,
        setAsHomeScreenModalViewModel: SetAsHomeScreenModalViewModel
    ) {
        // Back presses are intercepted whenever this view is shown; with history the web view
        // steps back, and without it the press is consumed and nothing happens.
        BackHandler {
            if (webView.canGoBack()) {
                webView.goBack()
            }
        }
        // The web view comes from the state and has no update block, so its page and history
        // persist across recompositions.
        AndroidView(factory = { webView }, modifier = Modifier.fillMaxSize())
        val context = LocalContext.current

        // Forms a small loop with the view model: ShowRationale's confirm sets Request, which
        // launches the system request; every dismissal resets to Undecided so the dialog closes;
        // any other status shows nothing.
        when (externalStoragePermissionState) {
            is PermissionStatus.Request -> {
                // Made once each time the status turns to Request, not on every recomposition.
                LaunchedEffect(Unit) { permissionManager.requestPermission() }
            }
            is PermissionStatus.ShowRationale -> {
                PermissionDialog(
                    contentText = "In order to save this file locally, the app needs permission first. After allowing the permission, retry the download.",
                    confirmButtonText = "Request Permission",
                    confirmButtonOnClick = { updatePermissionStatus(PermissionStatus.Request) },
                    dismissOnClick = { updatePermissionStatus(PermissionStatus.Undecided) }
                )
            }
            is PermissionStatus.Denied -> {
                // Denied can't be requested again in-app, so its confirm sends the user to the
                // app's settings page instead.
                PermissionDialog(
                    contentText = "In order to save this file locally, the app needs permission first. Allow the File and Media permission in Settings then retry the download.",
                    confirmButtonText = "Go To Settings",
                    confirmButtonOnClick = {
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            // A "package" URI with this app's name opens the details page of this
                            // app rather than a general list.
                            data = Uri.fromParts("package", context.packageName, null)
                            context.startActivity(this)
                        }
                        updatePermissionStatus(PermissionStatus.Undecided)
                    },
                    dismissOnClick = { updatePermissionStatus(PermissionStatus.Undecided) }
                )
            }
            else -> Unit
        }

        // The pop-up exists only while the state is Show; leaving Show removes it and triggers its
        // dispose step.
        if (newWindowState is EEditionViewModel.NewWindow.Show) {
            WebViewPopUp(newWindowState, permissionManager)
        }

        SetAsHomeScreenModal(
            setAsHomeScreenModalViewModel,
            formerPrintUserState.showWelcome,
            formerPrintUserState.onShowSetup
        )

        // The same modal as in FragmentContainer; its action starts the onboarding activity and
        // then finishes the host activity.
        ContinueAppSetupModal(
            formerPrintUserState.showAppSetup,
            formerPrintUserState.onRemind,
            stringResource(R.string.take_app_tour),
            {
                context.startActivity(
                    Intent(context, ActivityOnBoard::class.java)
                )

                context.findActivity().finish()
            }
        )
    }

    @Composable
    fun PermissionDialog(
        contentText: String,
        confirmButtonText: String,
        confirmButtonOnClick: () -> Unit,
        dismissOnClick: () -> Unit
    ) {
        // Tapping outside, pressing back, and pressing the dismiss button all call the same
        // dismissOnClick; the title slot is left empty.
        AlertDialog(
            onDismissRequest = {
                dismissOnClick()
            },
            confirmButton = {
                permissionDialogConfirm(confirmButtonOnClick, confirmButtonText)
            },
            dismissButton = {
                permissionDialogDismiss(dismissOnClick)
            },
            title = {},
            text = {
                permissionDialogText(contentText)
            },
            contentColor = Color.Black
        )
    }

    @Composable
    fun WebViewPopUp(newWindowState: EEditionViewModel.NewWindow, permissionManager: PermissionManager) {
        // One flag shared by the web view client and the pop-up content, so the client can control
        // what the content shows.
        val showContent = remember { mutableStateOf(false) }
        val context = LocalContext.current

        // The else branch yields nulls, so every call on dismiss uses ?.invoke and message is
        // null-checked before use.
        val (dismiss, message) = when (newWindowState) {
            is EEditionViewModel.NewWindow.Show -> newWindowState.dismiss to newWindowState.message
            else -> null to null
        }

        // remember has no keys, so the view is built once while the pop-up stays composed, and
        // later dismiss or message values are not captured by it.
        val view = remember {
            DarkeningWebView(context).apply {
                settings.domStorageEnabled = true
                settings.allowContentAccess = true
                settings.allowFileAccess = true
                settings.databaseEnabled = true
                settings.cacheMode = WebSettings.LOAD_DEFAULT
                // Appends the app's agent string and a TaForcePdfChunk token to the default agent
                // rather than replacing it.
                settings.userAgentString =
                    "${settings.userAgentString} ${context.getString(R.string.app_user_agent)} TaForcePdfChunk"
                // CookieManager is process-wide, so accepting cookies here applies to every web
                // view; the third-party setting applies to this view only.
                CookieManager.getInstance().also {
                    it.setAcceptCookie(true)
                    it.setAcceptThirdPartyCookies(this, true)
                }
                settings.javaScriptEnabled = true
                // The listener gets two callbacks: the first only dismisses the pop-up, while the
                // second requests the permission and then dismisses.
                ENewspaperDownloadListener(
                    context,
                    { dismiss?.invoke() },
                    {
                        permissionManager.requestPermission()
                        dismiss?.invoke()
                    }
                ).let {
                    // The same listener object serves as both the JavaScript interface named
                    // TaWebView and the download listener, so page scripts and native downloads
                    // reach the same handler.
                    addJavascriptInterface(ENewspaperWebViewJsInterface(it), "TaWebView")
                    setDownloadListener(it)
                }
                webViewClient = newWebViewClient(dismiss, showContent)
                webChromeClient = newWebChromeClient(dismiss)
                // Hands this web view to the page that opened the new window
                if (message != null && message.obj is WebView.WebViewTransport) {
                    (message.obj as WebView.WebViewTransport).webView = this
                    // Sent only after the settings, clients, and interface are set, so the
                    // opener's first load into this view already goes through them.
                    message.sendToTarget()
                }
            }
        }
        // When the pop-up leaves the composition, it calls dismiss and destroys its web view;
        // dismiss can then run after an earlier onDismissRequest call, so it must tolerate a
        // second call.
        DisposableEffect(dismiss, view) {
            onDispose {
                dismiss?.invoke()
                view.destroy()
            }
        }

        // usePlatformDefaultWidth=false lets the content size itself instead of using the
        // platform's dialog width.
        Dialog(
            onDismissRequest = { dismiss?.invoke() },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            WebViewPopUpContent(showContent, view)
        }
    }

    /**
     * The caller's modifier is applied before fillMaxWidth, so the text always spans the full
     * width and is centred in unifySans.
     */
    @Composable
    fun DisplayText(
        text: String,
        color: Color,
        modifier: Modifier = Modifier,
        fontSize: TextUnit,
        fontWeight: FontWeight,
        lineHeight: TextUnit
    ) = Text(
        text = text,
        modifier = modifier.fillMaxWidth(),
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontFamily = unifySans,
        textAlign = TextAlign.Center,
        lineHeight = lineHeight
    )

    /**
     * Fills the screen with the brush and pins the content to the top-start corner.
     */
    @Composable
    private fun Background(
        brush: Brush,
        content: @Composable () -> Unit
    ) = Box(
        modifier = Modifier
            .fillMaxSize()
            .background(brush),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }

    /**
     * Padding is applied before the size modifiers, so the button gets the available width minus
     * 60dp, capped at 260dp. For example, 360dp available gives 260dp, and 300dp gives 240dp. The
     * 20dp radius is half the 40dp height, which gives a pill shape.
     */
    @Composable
    internal fun OffersButton(model: EEditionUiTextModel, onClick: () -> Unit) = Button(
        onClick = onClick,
        modifier = Modifier
            .padding(start = 30.dp, top = 16.dp, end = 30.dp)
            .height(40.dp)
            .widthIn(max = 260.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = ButtonDefaults.buttonColors(backgroundColor = Color.White)
    ) {
        OffersButtonContent(model)
    }

    @Composable
    internal fun SpannableFooter(model: EEditionUiTextModel, onClick: () -> Unit) {
        // Throws ClassCastException for a model whose text is a plain String, such as one from
        // offerButton.
        val text = model.text as AnnotatedString

        ClickableText(
            text = text,
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth(),
            style = TextStyle(
                color = model.color,
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                fontFamily = unifySans,
                textAlign = TextAlign.Center,
                lineHeight = 16.sp
            ),
        ) { offset ->
            text.getStringAnnotations(offset, offset).firstOrNull()?.let {
                // Only the tag set by signInFooter triggers the callback; taps on the prompt find
                // no annotation at that offset and do nothing.
                if (it.tag == "Sign in") {
                    onClick()
                }
            }
        }
    }
}
