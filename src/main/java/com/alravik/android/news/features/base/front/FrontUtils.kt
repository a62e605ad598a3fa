package com.alravik.android.news.features.base.front

import android.content.Context
import android.widget.TextView
import com.alravik.android.news.R
import com.alravik.android.news.features.base.view.RootView
import com.alravik.android.news.features.local_storage.PreferencesManager
import com.alravik.android.subscriptions.SubscriptionManager

/**
 * Prompts the main screen shows over the fronts.
 */
object FrontUtils {
    private const val PREFS = "front_utils"
    private const val SIGN_IN_COACH_MARK_SHOWN = "sign_in_coach_mark_shown"

    /**
     * True once for a signed-out reader: the first time a front is shown, the sign-in coach mark
     * is due; it is recorded as shown.
     */
    @JvmStatic
    fun isSignInCoachMarkSession(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (SubscriptionManager.isLoggedIn(context) || prefs.getBoolean(SIGN_IN_COACH_MARK_SHOWN, false)) return false
        prefs.edit().putBoolean(SIGN_IN_COACH_MARK_SHOWN, true).apply()
        return true
    }

    /** Offers For You as the home front; a tap makes it so and closes the prompt. */
    @JvmStatic
    fun showDefaultHomeRecommendationModule(context: Context, rootView: RootView) {
        val prompt = TextView(context).apply {
            setText(R.string.for_you_home_prompt)
            val pad = resources.getDimensionPixelSize(R.dimen.card_padding)
            setPadding(pad, pad, pad, pad)
            setBackgroundResource(R.color.standard_offwhite_background_color)
        }
        prompt.setOnClickListener {
            PreferencesManager.setDefaultHomeSelection(context, "foryou")
            rootView.dismissPrompt()
        }
        rootView.showPrompt(prompt)
    }
}
