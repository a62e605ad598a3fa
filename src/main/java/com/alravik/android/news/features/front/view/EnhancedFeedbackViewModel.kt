/*
 * Supplies the prompt's text and two actions to ActionViewTemplate. Both actions go through
 * answer, which sets a flag in a private preferences file and removes the prompt from the current
 * front. show reads that same flag together with the config.
 */
package com.alravik.android.news.features.front.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.alravik.android.configuration.entities.EnhancedFeedbackConfig
import com.alravik.android.extensions.unwrap
import com.alravik.android.news.R
import com.alravik.android.news.features.base.news.SectionNewsListFragment
import com.alravik.android.news.features.front.ActivityNavigation

/**
 * The feedback prompt on a front: the reader may write to the newsroom or decline; either answer
 * removes the prompt for good.
 */
class EnhancedFeedbackViewModel : ActionViewTemplate.ActionViewModel {
    override fun title(context: Context) = context.getString(R.string.feedback_title)

    override fun message(context: Context) = context.getString(R.string.feedback_message)

    override fun actions() = listOf(
        ActionViewTemplate.Action(R.string.feedback_give) { view ->
            answer(view)
            // The address comes from a string resource, and the chooser lets the reader pick the
            // mail app.
            val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + view.context.getString(R.string.feedback_email)))
            view.context.startActivity(Intent.createChooser(mail, null))
        },
        ActionViewTemplate.Action(R.string.feedback_decline) { answer(it) }
    )

    private fun answer(view: View) {
        // The flag is written before the host lookup, so the prompt stays hidden later even when
        // the front cannot be reached now.
        prefs(view.context).edit().putBoolean(ANSWERED, true).apply()
        // Unwrapping the context reaches the hosting activity. Any other host returns here and
        // leaves the row in place.
        val host = view.context.unwrap() as? ActivityNavigation ?: return
        (host.supportFragmentManager.findFragmentById(R.id.fragment_container) as? SectionNewsListFragment)?.removeEnhancedFeedback()
    }

    companion object {
        private const val ANSWERED = "enhanced_feedback_answered"

        private fun prefs(context: Context) = context.getSharedPreferences("enhanced_feedback", Context.MODE_PRIVATE)

        /** The prompt shows while the config enables it and the reader has not answered. */
        @JvmStatic
        fun show(context: Context, config: EnhancedFeedbackConfig): Boolean =
            config.enabled && !prefs(context).getBoolean(ANSWERED, false)
    }
}
