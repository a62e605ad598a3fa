/*
 * Composes EEditionComposables.Content straight onto an ActivityOnBoard using hand-built UI
 * states. It checks that the e-newspaper SDK fragment is added only once and taken up again after
 * a recreate, and it exercises the former print reader's modals. show builds a PermissionManager,
 * sets the content and waits for idle. Because show takes the state as a lambda, a test can change
 * a mutable state and have the content recompose. container is lazy because rule.activity exists
 * only once the rule has started.
 */
package com.alravik.android.news.features.e_edition

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.alravik.android.news.features.base.view.SetAsHomeScreenModalViewModel
import com.alravik.android.news.features.e_edition.EEditionViewModel.BuildProps
import com.alravik.android.news.features.e_edition.EEditionViewModel.EEditionUiState
import com.alravik.android.news.features.onboarding.ActivityOnBoard
import com.alravik.android.utils.PermissionManager
import com.alravik.local.library.news.delawareonline.ui.activity.LocalActivity
import com.alravik.stubs.enewspaper.ENewspaperReaderFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The native edition and the former print reader's modals, composed straight on a fragment activity. */
@RunWith(RobolectricTestRunner::class)
class EEditionContentTest {
    @get:Rule
    val rule = createAndroidComposeRule<ActivityOnBoard>()

    /**
     * The same NativeAccess value is reused, so its buildProps pick out the same container view in
     * every check.
     */
    private val native = EEditionUiState.NativeAccess(BuildProps("http://127.0.0.1/e-edition", reloadSdk = false))
    private val container by lazy { ENewspaperSdkContainer(rule.activity) }

    private fun show(
        state: () -> EEditionUiState,
        formerPrintUser: EEditionViewModel.FormerPrintUserState,
        sdkContainer: ENewspaperSdkContainer = container,
    ) {
        // A permission manager registers before its activity starts: this one's activity only gets created.
        val permissionManager = PermissionManager(Robolectric.buildActivity(ActivityOnBoard::class.java).create().get(), "") {}
        rule.activity.setContent {
            EEditionComposables.Content(
                state(), permissionManager, formerPrintUser, {}, {}, {},
                SetAsHomeScreenModalViewModel(rule.activity.application), rule.activity.supportFragmentManager, sdkContainer,
            )
        }
        rule.waitForIdle()
    }

    @Test
    fun theSdkFragmentIsAddedOnceWhenTheNativeEditionShowsAgain() {
        val state = mutableStateOf<EEditionUiState>(native)
        show({ state.value }, EEditionViewModel.FormerPrintUserState(false) {})
        // Going from native to Loading and back to native takes the SDK content out of composition
        // and brings it back.
        for (next in listOf(EEditionUiState.Loading, native)) {
            rule.waitForIdle()
            state.value = next
        }
        rule.waitForIdle()

        // single() fails if the return to native added a second fragment.
        val fragment = rule.activity.supportFragmentManager.fragments.single() as ENewspaperReaderFragment
        // The fragment's view must sit directly inside the container view for these build props.
        assertEquals(container.getContainerView(native.buildProps), fragment.requireView().parent)

        // After a recreate the new screen's container takes up the fragment the fragment manager restored.
        rule.activityRule.scenario.recreate()
        // After the recreate, rule.activity is the new activity, so a fresh container is built for
        // it.
        val again = ENewspaperSdkContainer(rule.activity)
        show({ native }, EEditionViewModel.FormerPrintUserState(false) {}, again)
        val restored = rule.activity.supportFragmentManager.fragments.single() as ENewspaperReaderFragment
        assertEquals(again.getContainerView(native.buildProps), restored.requireView().parent)
    }

    @Test
    fun aFormerPrintReaderIsWelcomedThenOfferedTheAppTour() {
        var welcomed = false
        show({ native }, EEditionViewModel.FormerPrintUserState(true) { welcomed = true })
        // One tap both runs the former-print callback and stores e_edition_home as true in the
        // "home_screen" preferences.
        rule.onNodeWithText("Set as home screen").performClick()
        assertTrue(welcomed)
        val prefs = rule.activity.getSharedPreferences("home_screen", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("e_edition_home", false))

        rule.onNodeWithText("Take the app tour").performClick()
        // Taking the tour starts ActivityOnBoard and finishes the current activity.
        assertEquals(ActivityOnBoard::class.java.name, shadowOf(rule.activity).nextStartedActivity.component!!.className)
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun afterSetAsHomeScreenTheLauncherOpensTheEEdition() {
        show({ native }, EEditionViewModel.FormerPrintUserState(true) {})
        rule.onNodeWithText("Set as home screen").performClick()
        // The preference written by the tap above makes the launcher activity, once set up,
        // forward straight to ActivityEEdition.
        val launcher = Robolectric.buildActivity(LocalActivity::class.java).setup().get()
        assertEquals(ActivityEEdition::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
    }
}
