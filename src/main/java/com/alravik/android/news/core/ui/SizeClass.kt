package com.alravik.android.news.core.ui

import android.content.Context

/** The screen's width class: [Wide] from 600dp of screen width (tablets, landscape), else [Compact]. */
enum class SizeClass { Compact, Wide }

private const val WIDE_MIN_WIDTH_DP = 600

fun Context.getSizeClass(): SizeClass =
    if (resources.configuration.screenWidthDp >= WIDE_MIN_WIDTH_DP) SizeClass.Wide else SizeClass.Compact

/** The size class of [context]'s screen; [SizeClass.Compact] without a context. */
@JvmName("getSizeClassOf")
fun getSizeClass(context: Context?): SizeClass = context?.getSizeClass() ?: SizeClass.Compact
