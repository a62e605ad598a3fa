package com.alravik.android.news.features.e_edition

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.alravik.android.news.features.base.view.SetAsHomeScreenModalViewModel
import com.alravik.android.news.features.e_edition.EEditionViewModel.BuildProps
import com.alravik.android.news.features.e_edition.EEditionViewModel.EEditionUiState
import com.alravik.android.news.features.onboarding.ActivityOnBoard
import com.alravik.android.utils.PermissionManager
import com.alravik.stubs.enewspaper.ENewspaperReaderFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The native edition, composed straight on a fragment activity (the app's bool picks the web one). */
@RunWith(RobolectricTestRunner::class)
class EEditionNativeTest {
    @get:Rule
    val rule = createAndroidComposeRule<ActivityOnBoard>()

    @Test
    fun theSdkFragmentIsAddedOnceWhenTheNativeEditionShowsAgain() {
        // A permission manager registers before its activity starts: this one's activity only gets created.
        val permissionManager = PermissionManager(Robolectric.buildActivity(ActivityOnBoard::class.java).create().get(), "") {}
        val container = ENewspaperSdkContainer(rule.activity)
        val native = EEditionUiState.NativeAccess(BuildProps("http://127.0.0.1:8089/e-edition", reloadSdk = false))
        val state = mutableStateOf<EEditionUiState>(native)
        rule.setContent {
            EEditionComposables.Content(
                state.value, permissionManager, EEditionViewModel.FormerPrintUserState(false) {}, {}, {}, {},
                SetAsHomeScreenModalViewModel(rule.activity.application), rule.activity.supportFragmentManager, container,
            )
        }
        for (next in listOf(EEditionUiState.Loading, native)) {
            rule.waitForIdle()
            state.value = next
        }
        rule.waitForIdle()

        val fragment = rule.activity.supportFragmentManager.fragments.single() as ENewspaperReaderFragment
        assertEquals(container.getContainerView(native.buildProps), fragment.requireView().parent)
    }
}
