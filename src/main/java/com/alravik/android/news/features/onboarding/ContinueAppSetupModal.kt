/*
 * Shows an alert while show is true and nothing otherwise. The caller owns that flag and must set
 * it false in onRemind or onContinue, or the dialog stays up.
 */
package com.alravik.android.news.features.onboarding

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alravik.android.news.R

/** Offers the rest of the app's setup while [show]: [onContinue] (labelled [continueText]) or later ([onRemind]). */
@Composable
fun ContinueAppSetupModal(show: Boolean, onRemind: () -> Unit, continueText: String, onContinue: () -> Unit) {
    if (!show) return
    // Back or an outside tap calls onRemind, the same as the later button.
    AlertDialog(
        onDismissRequest = onRemind,
        title = { Text(stringResource(R.string.continue_app_setup_title)) },
        text = { Text(stringResource(R.string.continue_app_setup_text)) },
        confirmButton = { TextButton(onClick = onContinue) { Text(continueText) } },
        dismissButton = { TextButton(onClick = onRemind) { Text(stringResource(R.string.remind_me_later)) } },
    )
}
