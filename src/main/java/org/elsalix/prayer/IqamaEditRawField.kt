/*
 * Renders a single-line text field bound to raw. Its placeholder follows the current mode from
 * useClock, and its error styling follows invalid.
 */
package org.elsalix.prayer

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class IqamaEditRawField(
    private val raw: MutableState<String>,
    private val invalid: MutableState<Boolean>,
    private val useClock: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        OutlinedTextField(
            value = raw.value,
            onValueChange = { raw.value = it.take(8); invalid.value = false },
            placeholder = { Text(if (useClock.value) "18:45" else "15") },
            isError = invalid.value,
            singleLine = true,
        )
    }
}
