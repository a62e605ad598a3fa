package com.alravik.android.news.features.base.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alravik.android.news.features.configuration.ApplicationConfiguration

/** A local publication; its [appId] is also its app's package on the store. */
data class LocalProperty(val appId: String?, val publicationName: String?)

object LocalPropertiesUtil {
    private const val SELECTED = "selected_local_property"

    /** The local properties of the app config; the config names them by app id. */
    @JvmStatic
    fun getLocalProperties(context: Context): List<LocalProperty> =
        ApplicationConfiguration.getAppConfig(context).localPropertyAppIds.map { LocalProperty(it, it) }

    @JvmStatic
    fun getSelectedAppId(context: Context): String? = prefs(context).getString(SELECTED, null)

    @JvmStatic
    fun setSelectedAppId(context: Context, appId: String?) = prefs(context).edit().putString(SELECTED, appId).apply()

    /** Opens the store page of the property's own app; nothing happens without a property. */
    @JvmStatic
    fun downloadApp(property: LocalProperty?, context: Context) {
        val appId = property?.appId ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appId"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun prefs(context: Context) = context.getSharedPreferences("local_properties", Context.MODE_PRIVATE)
}
