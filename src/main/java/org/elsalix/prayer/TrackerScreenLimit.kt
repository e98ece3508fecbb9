/*
 * Creates a new Compose integer state starting at 30 on every invocation.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TrackerScreenLimit: () -> MutableState<Int> {

    override fun invoke(): MutableState<Int> = mutableStateOf(30)
}
