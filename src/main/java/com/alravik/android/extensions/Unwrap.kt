package com.alravik.android.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** The activity behind wrapping contexts (such as a fragment's), else the innermost context. */
fun Context.unwrap(): Context {
    var context = this
    while (context !is Activity && context is ContextWrapper && context.baseContext != null) context = context.baseContext
    return context
}
