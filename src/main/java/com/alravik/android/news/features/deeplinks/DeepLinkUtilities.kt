package com.alravik.android.news.features.deeplinks

import android.content.Context
import android.content.Intent
import android.net.Uri

object DeepLinkUtilities {

    /** Hears which in-app screen a link opens; null when no screen of the app handles it. */
    fun interface DeepLinkListener {
        fun onIntentDetermined(intent: Intent?)
    }

    /** Set while the current front was opened from a deep link. */
    @JvmStatic
    var fromDeepLink = false

    @JvmStatic
    fun isFromDeepLink(): Boolean = fromDeepLink

    /** Finds the app's own screen for [url] and hands its intent (or null) to [listener]. */
    @JvmStatic
    fun determineIntent(context: Context?, url: String, listener: DeepLinkListener) {
        context ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.packageName)
        listener.onIntentDetermined(intent.takeIf { context.packageManager.queryIntentActivities(it, 0).isNotEmpty() })
    }
}
