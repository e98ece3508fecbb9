/*
 * Creates a fresh Compose state holding a nullable string that starts as null on each call.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TrackerScreenChoice: () -> MutableState<String?> {

    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
