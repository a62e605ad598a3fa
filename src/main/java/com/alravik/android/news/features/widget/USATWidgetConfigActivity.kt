package com.alravik.android.news.features.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle

/**
 * Opens when a widget is added: confirms it at once, asking the subclass's provider for its first
 * update. Without a widget id it cancels.
 */
abstract class USATWidgetConfigActivity : Activity() {

    protected abstract fun getWidgetProviderClass(): Class<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        setResult(RESULT_CANCELED)
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            sendBroadcast(
                Intent(this, getWidgetProviderClass())
                    .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId))
            )
            setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        }
        finish()
    }
}
