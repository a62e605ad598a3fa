/*
 * Builds the newsletter sign-up card as a vertical list of plain views and fills it from a
 * NewsLetterViewModel. The views are created once and added in init, so later calls only change
 * their text, visibility and click handlers. A tap on sign-up does nothing until setupUi wires it
 * to check the address and pass it to the view model's signUp with the caller's listener.
 * closeAction and error are left for the caller to wire and call.
 */
package com.alravik.android.news.features.front.modules.newsletter

import android.content.Context
import android.text.InputType
import android.util.TypedValue
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.alravik.android.content.news.articles.entities.NewsletterPublicationResponse
import com.alravik.android.core_networking.ContentRetrievalListener
import com.alravik.android.news.R

/** The newsletter sign-up module: title, description, address field and sign-up, or the subscribed state. */
class NewsLetterModule(context: Context) : LinearLayout(context) {
    private val title = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f) }
    private val description = TextView(context)
    private val emailField = EditText(context).apply {
        inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        setHint(R.string.newsletter_email_hint)
    }
    private val signUp = Button(context).apply { setText(R.string.newsletter_sign_up) }
    private val message = TextView(context)
    private val close = TextView(context).apply { setText(R.string.newsletter_close) }

    init {
        orientation = VERTICAL
        val pad = resources.getDimensionPixelSize(R.dimen.module_padding)
        setPadding(pad, pad, pad, pad)
        // The order of addition is the order on screen: the close control sits above the title,
        // and the message ends the card.
        listOf(close, title, description, emailField, signUp, message).forEach(::addView)
    }

    fun setupUi(viewModel: NewsLetterViewModel, listener: ContentRetrievalListener<NewsletterPublicationResponse>) {
        val config = viewModel.config
        title.text = config?.title
        description.text = config?.description
        emailField.setText(viewModel.email)
        // False shows the address field and the button with the message hidden; true hides both
        // and shows the subscribed text naming the config title.
        val subscribed = viewModel.justSubscribed
        emailField.isVisible = !subscribed
        signUp.isVisible = !subscribed
        message.isVisible = subscribed
        message.text = if (subscribed) context.getString(R.string.newsletter_subscribed, config?.title) else ""
        // The click handler is replaced on each setupUi call, so a rebound card signs up with the
        // latest view model and listener.
        signUp.setOnClickListener {
            val address = emailField.text.toString().trim()
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                message.isVisible = false
                viewModel.signUp(address, listener)
            } else {
                showMessage(R.string.newsletter_invalid_email)
            }
        }
    }

    fun closeAction(action: () -> Unit) {
        close.setOnClickListener { action() }
    }

    /** Shows that the sign-up failed; the form stays for another try. */
    fun error() = showMessage(R.string.newsletter_error)

    private fun showMessage(text: Int) {
        message.setText(text)
        message.isVisible = true
    }
}
