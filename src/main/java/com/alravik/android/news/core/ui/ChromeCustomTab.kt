package com.alravik.android.news.core.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Opens links in a browser's custom tab. [toolbarColor] tints the tab; [browserPackage] prefers
 * that browser when it offers custom tabs.
 */
class ChromeCustomTab(private val context: Context, private val toolbarColor: Int?, private val browserPackage: String?) {

    /** Returns false when no installed browser offers custom tabs; nothing is opened then. */
    fun show(url: String): Boolean {
        val browsers = context.packageManager.queryIntentServices(Intent(ACTION_CUSTOM_TABS_SERVICE), 0)
            .map { it.serviceInfo.packageName }
        val browser = browserPackage?.takeIf { it in browsers } ?: browsers.firstOrNull() ?: return false
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(browser)
            .putExtra(EXTRA_SESSION, null as Bundle?)
        toolbarColor?.let { intent.putExtra(EXTRA_TOOLBAR_COLOR, it) }
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }

    private companion object {
        const val ACTION_CUSTOM_TABS_SERVICE = "android.support.customtabs.action.CustomTabsService"
        const val EXTRA_SESSION = "android.support.customtabs.extra.SESSION"
        const val EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR"
    }
}
