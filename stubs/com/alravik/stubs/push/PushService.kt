// Stand-in for the push-messaging service SDK (not available here): it keeps the receiver class the
// app hands it at start-up and delivers messages to it as explicit broadcasts, as the real service does.
package com.alravik.stubs.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** A push message: the alert text and the message's extra fields (for example the story id). */
class PushMessage(val alert: String, val fields: Map<String, String> = emptyMap())

object PushService {
    const val ACTION_MESSAGE_RECEIVED = "com.alravik.push.MESSAGE_RECEIVED"
    const val ACTION_MESSAGE_OPENED = "com.alravik.push.MESSAGE_OPENED"
    const val EXTRA_ALERT = "com.alravik.push.ALERT"

    private var context: Context? = null
    private var receiver: Class<out BroadcastReceiver>? = null

    /** Called by the app at start-up with the receiver its messages go to. */
    fun start(context: Context, receiver: Class<out BroadcastReceiver>) {
        this.context = context.applicationContext
        this.receiver = receiver
    }

    /** A message arrived for the app. Returns false when the app has handed no receiver. */
    fun deliver(message: PushMessage): Boolean = send(ACTION_MESSAGE_RECEIVED, message)

    /** The user opened the message from the service's own surface. */
    fun open(message: PushMessage): Boolean = send(ACTION_MESSAGE_OPENED, message)

    private fun send(action: String, message: PushMessage): Boolean {
        val context = context ?: return false
        val receiver = receiver ?: return false
        val intent = Intent(action).setClass(context, receiver).putExtra(EXTRA_ALERT, message.alert)
        message.fields.forEach { (key, value) -> intent.putExtra(key, value) }
        context.sendBroadcast(intent)
        return true
    }
}
