package com.alravik.android.news.features.widget

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import timber.log.Timber

/**
 * Puts the latest top headlines into the widgets of the provider its subclass names: those in
 * the input's [KEY_WIDGET_IDS], or all of them. Retried later when the headlines cannot be had.
 */
abstract class WidgetWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    protected abstract fun getWidgetProviderClass(): Class<*>

    override fun doWork(): Result = try {
        WidgetHeadlines.update(applicationContext, getWidgetProviderClass(), inputData.getIntArray(KEY_WIDGET_IDS))
        Result.success()
    } catch (e: Exception) {
        Timber.w(e, "Widget headlines not updated")
        Result.retry()
    }

    companion object {
        const val KEY_WIDGET_IDS = "appWidgetIds"
    }
}
