package com.alravik.android.news.features.base.view

import android.app.Application
import android.content.Context
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.AndroidViewModel
import com.alravik.android.news.R

/** Keeps the reader's choice of the e-edition as the screen the app opens on. */
class SetAsHomeScreenModalViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun setEEditionAsHomeScreen() {
        prefs.edit().putBoolean(KEY_E_EDITION_HOME, true).apply()
    }

    companion object {
        private const val PREFS = "home_screen"
        private const val KEY_E_EDITION_HOME = "e_edition_home"

        /** Whether the reader set the e-edition as the screen the app opens on. */
        fun isEEditionHomeScreen(context: Context) =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_E_EDITION_HOME, false)
    }
}

/**
 * The welcome to a former print reader, offering the e-edition as the home screen. Shown while [show]; either
 * answer ends it through [onShowSetup], which moves on to the rest of the setup.
 */
@Composable
fun SetAsHomeScreenModal(viewModel: SetAsHomeScreenModalViewModel, show: Boolean, onShowSetup: () -> Unit) {
    if (!show) return
    AlertDialog(
        onDismissRequest = onShowSetup,
        title = { Text(stringResource(R.string.e_edition_welcome_title)) },
        text = { Text(stringResource(R.string.e_edition_welcome_text)) },
        confirmButton = {
            TextButton(onClick = {
                viewModel.setEEditionAsHomeScreen()
                onShowSetup()
            }) { Text(stringResource(R.string.e_edition_set_as_home)) }
        },
        dismissButton = { TextButton(onClick = onShowSetup) { Text(stringResource(R.string.e_edition_not_now)) } },
    )
}
