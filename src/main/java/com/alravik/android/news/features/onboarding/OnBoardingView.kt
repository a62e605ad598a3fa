package com.alravik.android.news.features.onboarding

import android.content.Context

/** Whether the reader has gone through (acknowledged) the onboarding. */
object OnBoardingView {
    private const val KEY = "onboarding_acknowledged"

    @JvmStatic
    fun isOnBoardingAcknowledged(context: Context): Boolean = prefs(context).getBoolean(KEY, false)

    private fun prefs(context: Context) = context.getSharedPreferences("onboarding", Context.MODE_PRIVATE)
}
