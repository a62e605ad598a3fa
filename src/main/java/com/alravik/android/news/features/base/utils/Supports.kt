package com.alravik.android.news.features.base.utils

/** The device features this app can serve a module with; AR needs a runtime the app does not ship. */
private val SUPPORTED_REQUIREMENTS = setOf("WEBVIEW", "CUSTOM_TAB", "DEEPLINK")

/** Whether the app meets this requirement; an empty requirement is always met. */
fun String.supports(): Boolean = isEmpty() || uppercase() in SUPPORTED_REQUIREMENTS
