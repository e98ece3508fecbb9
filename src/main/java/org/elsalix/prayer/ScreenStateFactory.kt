/*
 * Supplies the starting screen state, and every call returns a new, separate state holder set to
 * prayers.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial screen state for the scaffold: the prayers screen
internal object ScreenStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("prayers")
}
