package com.alravik.android.news.features.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf

/**
 * The headlines widget: each update runs the subclass's worker for the widgets concerned; while
 * any widget exists, the job service also refreshes them periodically.
 */
abstract class USATodayWidgetProvider : AppWidgetProvider() {

    protected abstract fun getWidgetProviderClass(): Class<*>

    protected abstract fun getWidgetWorkerClass(): Class<out WidgetWorker>

    /** Updates run one after another under the provider's name, so none replaces another. */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val request = OneTimeWorkRequest.Builder(getWidgetWorkerClass())
            .setInputData(workDataOf(WidgetWorker.KEY_WIDGET_IDS to appWidgetIds))
            .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork(getWidgetProviderClass().name, ExistingWorkPolicy.APPEND_OR_REPLACE, request)
    }

    override fun onEnabled(context: Context) = WidgetJobService.schedule(context)

    override fun onDisabled(context: Context) = WidgetJobService.cancel(context)
}
