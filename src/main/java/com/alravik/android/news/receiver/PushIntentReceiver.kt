package com.alravik.android.news.receiver

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.alravik.android.news.R
import com.alravik.android.news.features.article.ActivityArticle
import com.alravik.stubs.push.PushService

/**
 * The shared receiver of push messages; each app build gives it a subclass in its own package.
 * A received message is posted as a notification whose tap opens the story it names (or the app's
 * start when it names none); a message opened from the push service opens the same.
 */
open class PushIntentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val storyId = intent.getStringExtra(EXTRA_STORY_ID)?.takeIf { it.isNotBlank() }
        when (intent.action) {
            PushService.ACTION_MESSAGE_RECEIVED -> notify(context, intent.getStringExtra(PushService.EXTRA_ALERT).orEmpty(), storyId)
            PushService.ACTION_MESSAGE_OPENED -> openIntent(context, storyId)?.let { context.startActivity(it) }
        }
    }

    private fun notify(context: Context, alert: String, storyId: String?) {
        val manager = NotificationManagerCompat.from(context)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName(context.getString(R.string.push_channel_name))
                .build()
        )
        val id = (storyId ?: alert).hashCode()
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_push)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(alert)
            .setStyle(NotificationCompat.BigTextStyle().bigText(alert))
            .setAutoCancel(true)
        openIntent(context, storyId)?.let {
            builder.setContentIntent(
                PendingIntent.getActivity(context, id, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            )
        }
        manager.notify(id, builder.build())
    }

    /** The story the message names, or the app's launcher screen when it names none. */
    private fun openIntent(context: Context, storyId: String?): Intent? =
        (if (storyId != null) ActivityArticle.getLaunchIntent(context, storyId, null, null, null, null)
        else context.packageManager.getLaunchIntentForPackage(context.packageName))
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    companion object {
        /** The message field holding the id of the story it announces. */
        const val EXTRA_STORY_ID = "story_id"
        const val CHANNEL_ID = "breaking_news"
    }
}
