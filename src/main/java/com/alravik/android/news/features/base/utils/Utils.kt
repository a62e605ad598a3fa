package com.alravik.android.news.features.base.utils

import android.content.Context
import com.alravik.android.subscriptions.SubscriptionManager

object Utils {
    /** The front shows the paywall on taps of non-free sections while the reader has no subscription. */
    @JvmStatic
    fun isFrontPaywallEnabled(context: Context): Boolean = !SubscriptionManager.hasSubscriptionAccess(context)

    /** The selected local property, else the first one the app offers; null when it offers none. */
    @JvmStatic
    fun getCurrentlySelectedLocalProperty(context: Context?): LocalProperty? {
        context ?: return null
        val properties = LocalPropertiesUtil.getLocalProperties(context)
        val selected = LocalPropertiesUtil.getSelectedAppId(context)
        return properties.firstOrNull { it.appId == selected } ?: properties.firstOrNull()
    }

    @JvmStatic
    fun getCurrentlySelectedPublicationName(context: Context?): String? =
        getCurrentlySelectedLocalProperty(context)?.publicationName
}
