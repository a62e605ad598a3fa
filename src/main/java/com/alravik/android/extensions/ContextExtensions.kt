package com.alravik.android.extensions

import android.content.Context

/** The installed version name of this app ("" when the package manager has none). */
fun Context.getAppVersion(): String =
    packageManager.getPackageInfo(packageName, 0).versionName ?: ""
