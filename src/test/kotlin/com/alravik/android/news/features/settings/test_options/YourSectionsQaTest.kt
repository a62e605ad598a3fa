/*
 * Drives the Compose UI of YourSectionsQaActivity under Robolectric. pick opens the section
 * chooser, selects a section and confirms or cancels it. Each test then checks the on-screen label
 * and the value that ReaderProfileRepositoryOld reads back through the activity.
 */
package com.alravik.android.news.features.settings.test_options

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.alravik.android.news.features.base.utils.ReaderProfileRepositoryOld
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YourSectionsQaTest {
    @get:Rule
    val rule = createAndroidComposeRule<YourSectionsQaActivity>()

    private fun pick(section: String, button: String) {
        rule.onNodeWithText("Pick a section").performClick()
        // Scrolling before each click brings a section or button that may sit below the visible
        // part of the list into view.
        rule.onNodeWithText(section).performScrollTo().performClick()
        rule.onNodeWithText(button).performScrollTo().performClick()
        // The CANCEL node being gone shows the chooser has closed, so a second pick starts again
        // from the screen.
        rule.onNodeWithText("CANCEL").assertDoesNotExist()
    }

    @Test
    fun okKeepsThePickedSection() {
        pick("news_videos", "OK")
        rule.onNodeWithText("Recommended section: news_videos").assertExists()
        assertEquals("news_videos", ReaderProfileRepositoryOld.getRecommendedYourSectionsModuleSection(rule.activity))
        rule.onNodeWithText("Back").performClick()
        // Back is expected to finish the activity, not just close a dialog.
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun cancelKeepsThePreviousChoice() {
        pick("sports", "OK")
        // Cancelling the local pick must leave the earlier confirmed sports choice in place, both
        // on screen and in the repository.
        pick("local", "CANCEL")
        rule.onNodeWithText("Recommended section: sports").assertExists()
        assertEquals("sports", ReaderProfileRepositoryOld.getRecommendedYourSectionsModuleSection(rule.activity))
    }
}
