package com.alravik.local.library.news.delawareonline.ui.widget

/**
 * Supplies [USATodayWidgetProvider] as the widget provider for this app.
 */
internal class WidgetJobService : com.alravik.android.news.features.widget.WidgetJobService() {
    /**
     * Hands this app's provider class to the shared job service.
     */
    override fun getWidgetProviderClass(): Class<*> {
        return USATodayWidgetProvider::class.java
    }
}
