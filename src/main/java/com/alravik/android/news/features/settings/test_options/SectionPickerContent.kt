package com.alravik.android.news.features.settings.test_options

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alravik.android.content.nav.entities.NavModule

/**
 * Content of the section picker popup.
 *
 * Lists the sections as radio buttons and offers a cancel and a confirm button.
 *
 * @param data The NavModules to be presented as options.
 * @param selectedOption The name of the currently selected module.
 * @param onOptionSelected Called with the name of the module that was clicked.
 * @param onDismiss Called when the cancel button is clicked.
 * @param onConfirm Called with the selected option when the confirm button is clicked.
 */
@Composable
internal fun SectionPickerContent(
    data: List<NavModule>,
    selectedOption: String?,
    onOptionSelected: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            "Choose Section",
            modifier = Modifier.padding(vertical = 16.dp)
        )

        // Selection is matched by name, so modules sharing a name show as selected together. If
        // the list is empty, only the title and the buttons appear.
        data.forEach { module ->
            val isSelected = module.name == selectedOption
            // The whole row is selectable, so a tap on the label also reports the module. Nothing
            // here changes the selection: the row only shows as selected once the caller passes
            // the reported name back as selectedOption.
            Row(
                Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = isSelected,
                        onClick = { onOptionSelected(module.name) }
                    )
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The button reports the same name as the row, so a tap gives one callback
                // whichever of the two handles it.
                RadioButton(
                    selected = isSelected,
                    onClick = { onOptionSelected(module.name) }
                )
                Text(module.name)
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.padding(8.dp)
            ) {
                Text("CANCEL")
            }
            TextButton(
                onClick = { selectedOption?.let(onConfirm) },
                modifier = Modifier.padding(8.dp)
            ) {
                Text("OK")
            }
        }
    }
}
