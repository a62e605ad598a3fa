package com.alravik.android.news.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * The shared receiver of push messages; each app build gives it a subclass in its own package.
 */
open class PushIntentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }
}
