package com.alravik.android.news

import android.app.Application
import android.content.BroadcastReceiver
import com.alravik.stubs.push.PushService
import dagger.hilt.android.HiltAndroidApp
import timber.log.Timber

/**
 * The app's Hilt application. Each app build subclasses it and hands it its own push receiver.
 */
@HiltAndroidApp(Application::class)
open class EuclidApp : Hilt_EuclidApp() {

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        getIntentReceiver()?.let { PushService.start(this, it) }
    }

    /**
     * The receiver the push service delivers this app's messages to.
     */
    protected open fun getIntentReceiver(): Class<out BroadcastReceiver>? = null
}
