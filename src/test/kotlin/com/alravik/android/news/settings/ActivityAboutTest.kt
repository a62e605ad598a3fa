package com.alravik.android.news.settings

import android.os.Looper
import android.view.MotionEvent
import android.widget.TextView
import com.alravik.android.news.R
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The settings package is instrumented so that its System.currentTimeMillis() follows Robolectric's clock. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.alravik.android.news.settings"])
class ActivityAboutTest {
    @Test
    fun showsInstalledVersionAndThisYear() {
        val about = Robolectric.buildActivity(ActivityAbout::class.java).setup().get()
        assertEquals("Version 8.4.0", about.findViewById<TextView>(R.id.textViewVersion).text.toString())
        // The year is computed when the test runs, so the expected text does not go stale.
        val year = Calendar.getInstance().get(Calendar.YEAR).toString()
        assertEquals(
            "Copyright © $year Local News. All rights reserved.",
            about.findViewById<TextView>(R.id.textViewCopyright).text.toString()
        )
        assertEquals("About", about.supportActionBar!!.title)
    }

    @Test
    fun secondFingerHeldFiveSecondsEnablesDebugSettings() {
        val about = Robolectric.buildActivity(ActivityAbout::class.java).setup().get()
        // 4999 ms is one millisecond short: no setting is stored and no toast is shown.
        hold(about, 4999)
        assertFalse(about.preferences.isDebugSettingsEnabled())
        assertNull(ShadowToast.getTextOfLatestToast())

        // A fresh down and up pair held for exactly 5000 ms reaches the threshold.
        hold(about, 5000)
        // Reading through a new SettingsPreferences shows the flag was stored, not only held by
        // the activity's instance.
        assertTrue(SettingsPreferences(about).isDebugSettingsEnabled())
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Congrats!"))
    }

    private fun hold(about: ActivityAbout, millis: Long) {
        about.onTouchEvent(pointer(MotionEvent.ACTION_POINTER_DOWN))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        about.onTouchEvent(pointer(MotionEvent.ACTION_POINTER_UP))
    }

    private fun pointer(action: Int): MotionEvent =
        MotionEvent.obtain(0, 0, action or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0f, 0f, 0)
}
