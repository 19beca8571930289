/*
 * Builds a callback that stores each Boolean it receives into resto.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.runtime.MutableState

internal fun setRestoEnabled(resto: MutableState<Boolean>): (Boolean) -> Unit = { resto.value = it }
