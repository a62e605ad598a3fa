/*
 * Converts pixels to dp, dividing by screen density and truncating toward zero.
 */
package com.alravik.android.common.ui.view

import android.content.Context

fun pxToDp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density).toInt()
