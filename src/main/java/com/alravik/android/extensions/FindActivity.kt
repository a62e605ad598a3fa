package com.alravik.android.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** The activity this context is or wraps; throws when there is none (an application context). */
fun Context.findActivity(): Activity {
    var context = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    throw IllegalStateException("No activity behind $this")
}
