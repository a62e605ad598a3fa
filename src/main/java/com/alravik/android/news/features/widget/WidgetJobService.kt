/*
 * Runs the widget headline update on its own thread and tells the scheduler whether to try again.
 * The companion finds the app's subclass among the package's declared services, schedules one
 * periodic job under a fixed id, and cancels it by that id. The provider calls schedule when the
 * first widget is added and cancel when the last one is removed.
 */
package com.alravik.android.news.features.widget

import android.Manifest
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import timber.log.Timber

/**
 * Refreshes the widgets of the provider its subclass names when the system runs the periodic job
 * that [schedule] sets up.
 */
abstract class WidgetJobService : JobService() {

    protected abstract fun getWidgetProviderClass(): Class<*>

    /**
     * Returning true keeps the job running while the thread works. The thread then calls
     * jobFinished and asks for a reschedule only when the update threw.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        thread(name = "widget-job") {
            // Null ids make the update use every widget of the provider. With no widgets it
            // returns before loading the feed, and that counts as success.
            val updated = runCatching { WidgetHeadlines.update(applicationContext, getWidgetProviderClass(), null) }
                .onFailure { Timber.w(it, "Widget headlines not updated") }
                .isSuccess
            jobFinished(params, !updated)
        }
        return true
    }

    /**
     * True asks for the job to be rescheduled when the system stops it early. The worker thread is
     * not interrupted and may still call jobFinished.
     */
    override fun onStopJob(params: JobParameters) = true

    companion object {
        private const val JOB_ID = 5101
        private val PERIOD_MILLIS = TimeUnit.MINUTES.toMillis(30)

        /** Schedules the refresh for the app's job service (the manifest's subclass of this one). */
        fun schedule(context: Context) {
            // If no matching service is declared, nothing is scheduled and no error is raised.
            val service = findService(context) ?: return
            val job = JobInfo.Builder(JOB_ID, service)
                .setPeriodic(PERIOD_MILLIS)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build()
            // Scheduling again with the same JOB_ID replaces the earlier job, so repeated enabling
            // leaves a single periodic job.
            context.getSystemService(JobScheduler::class.java).schedule(job)
        }

        fun cancel(context: Context) = context.getSystemService(JobScheduler::class.java).cancel(JOB_ID)

        private fun findService(context: Context): ComponentName? {
            // services is null when the package declares none. A class that fails to load counts
            // as no match, and the first service guarded by BIND_JOB_SERVICE that extends this
            // class is taken.
            val services = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SERVICES).services
            val info = services?.firstOrNull {
                it.permission == Manifest.permission.BIND_JOB_SERVICE &&
                    runCatching { WidgetJobService::class.java.isAssignableFrom(Class.forName(it.name)) }.getOrDefault(false)
            }
            return info?.let { ComponentName(context, it.name) }
        }
    }
}
