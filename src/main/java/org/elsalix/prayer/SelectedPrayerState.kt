/*
 * Creates the nullable state that holds a selected prayer's name, starting empty.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

fun selectedPrayerState(): MutableState<String?> = mutableStateOf(null)
