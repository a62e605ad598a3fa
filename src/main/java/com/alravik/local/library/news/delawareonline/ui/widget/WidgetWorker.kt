package com.alravik.local.library.news.delawareonline.ui.widget

import android.content.Context
import androidx.work.WorkerParameters

/**
 * Supplies [USATodayWidgetProvider] as the widget provider for this app.
 */
internal class WidgetWorker(context: Context, params: WorkerParameters) :
    com.alravik.android.news.features.widget.WidgetWorker(context, params) {

    /**
     * Hands this app's provider class to the shared worker. It is the same class WidgetJobService
     * returns.
     */
    override fun getWidgetProviderClass(): Class<*> {
        return USATodayWidgetProvider::class.java
    }
}
