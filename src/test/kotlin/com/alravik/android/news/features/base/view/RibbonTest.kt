package com.alravik.android.news.features.base.view

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.alravik.android.news.features.front.ActivityNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RibbonTest {
    @get:Rule
    val rule = createAndroidComposeRule<ActivityNavigation>()

    @Test
    fun tappingATabSelectsItsModule() {
        val state = ViewModelProvider(rule.activity)[RibbonViewModel::class.java].ribbonState
        rule.onNodeWithText("Home").assertExists()
        assertNull(state.value.selectedTab)

        rule.onNodeWithText("Sports").performScrollTo().performClick()
        rule.onNodeWithText("Sports").assertIsSelected()
        assertEquals("sports", state.value.selectedTab!!.module!!.name)
        assertEquals(4, state.value.selectedIndex)

        rule.onNodeWithText("Subscribe").performScrollTo().performClick()
        assertEquals("subscribe", state.value.selectedTab!!.module!!.name)
    }
}
