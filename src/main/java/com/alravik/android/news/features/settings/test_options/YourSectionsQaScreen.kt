package com.alravik.android.news.features.settings.test_options

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.alravik.android.content.nav.entities.NavModule.NavType
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.R
import com.alravik.android.news.features.base.utils.ReaderProfileRepositoryOld

/** The theme of the test-options screens. */
@Composable
fun FeatureThemePreview(content: @Composable () -> Unit) {
    MaterialTheme {
        Surface(content = content)
    }
}

/**
 * QA screen for the Your Sections module: shows the recommended section and lets the tester pick another
 * in the section picker popup. OK stores the pick where the front's Your Sections call to action reads it.
 */
@Composable
fun YourSectionsQaScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    // Sections a reader can be sent to: leaf modules, no promo pages.
    val sections = remember {
        NewsContent.getNavigation(context, R.raw.nav_config).allModules
            .filter { it.children == null && it.navigationType != NavType.PROMO }
    }
    var chosen by remember { mutableStateOf(ReaderProfileRepositoryOld.getRecommendedYourSectionsModuleSection(context)) }
    var picked by remember { mutableStateOf<String?>(null) }
    var showPicker by remember { mutableStateOf(false) }

    Column {
        TopAppBar(
            title = { Text("Your Sections QA") },
            navigationIcon = { TextButton(onClick = onBackClick) { Text("Back") } }
        )
        Text("Recommended section: ${chosen ?: "none"}", Modifier.padding(16.dp))
        Button(
            onClick = {
                // OK needs a selection, so the popup opens on the stored section or the first one.
                picked = chosen ?: sections.first().name
                showPicker = true
            },
            modifier = Modifier.padding(horizontal = 16.dp)
        ) { Text("Pick a section") }
    }
    if (showPicker) {
        Dialog(onDismissRequest = { showPicker = false }) {
            // Scrolls when the list is taller than the screen, keeping the buttons reachable.
            Surface(Modifier.verticalScroll(rememberScrollState())) {
                SectionPickerContent(
                    data = sections,
                    selectedOption = picked,
                    onOptionSelected = { picked = it },
                    onDismiss = { showPicker = false },
                    onConfirm = {
                        ReaderProfileRepositoryOld.setRecommendedYourSectionsModuleSection(context, it)
                        chosen = it
                        showPicker = false
                    }
                )
            }
        }
    }
}
