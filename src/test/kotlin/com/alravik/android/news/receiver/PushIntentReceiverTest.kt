/*
 * Delivers messages through the PushService stub, then checks the notification posted on
 * PushIntentReceiver.CHANNEL_ID and the activity a tap starts. A message whose data carries
 * EXTRA_STORY_ID must open ActivityArticle with that id. A message without one must open
 * LocalActivity. Notifications are read from the shadow NotificationManager after the main looper
 * is idled.
 */
package com.alravik.android.news.receiver

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.alravik.android.news.features.article.ActivityArticle
import com.alravik.local.library.news.delawareonline.ui.activity.LocalActivity
import com.alravik.stubs.push.PushMessage
import com.alravik.stubs.push.PushService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushIntentReceiverTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun messageIsShownAndOpensItsStory() {
        // deliver is expected to return true for this message.
        assertTrue(PushService.deliver(PushMessage("Bridge reopens tonight", mapOf(PushIntentReceiver.EXTRA_STORY_ID to "12345"))))
        val posted = postedNotification()
        assertEquals("Bridge reopens tonight", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(PushIntentReceiver.CHANNEL_ID, posted.channelId)

        // Sending the PendingIntent records the started activity on the application's shadow,
        // where nextStartedActivity reads it.
        posted.contentIntent.send()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ActivityArticle::class.java.name, started.component!!.className)
        assertEquals("12345", started.getStringExtra(ActivityArticle.EXTRA_ARTICLE_ID))
    }

    @Test
    fun messageNamingNoStoryOpensTheAppStart() {
        PushService.deliver(PushMessage("Storm warning for the county"))
        // savedIntent reads the tap's intent without sending it.
        val tap = shadowOf(postedNotification().contentIntent).savedIntent
        assertEquals(LocalActivity::class.java.name, tap.component!!.className)

        // The open path of PushService, run by idling the looper, must also land on LocalActivity.
        PushService.open(PushMessage("Storm warning for the county"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LocalActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    private fun postedNotification(): Notification {
        shadowOf(Looper.getMainLooper()).idle()
        // single() throws if zero or more than one notification was posted, so each test expects
        // exactly one.
        return shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
    }
}
