package com.alravik.android.news.features.base.utils

import android.app.Activity
import android.view.View

object AccessibilityUtil {
    /** Gives the screen back to accessibility services once the onboarding no longer covers it. */
    @JvmStatic
    fun enableAccessibilityPostOnboarding(activity: Activity) {
        activity.window.decorView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
    }
}
