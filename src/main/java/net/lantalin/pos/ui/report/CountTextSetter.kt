/*
 * Callback that writes each entered counted-cash string, unchanged, into the shared Compose state
 * it was given.
 */
package net.lantalin.pos.ui.report

import androidx.compose.runtime.MutableState

/** Stores the entered counted-cash text. */
internal class CountTextSetter(private val countText: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        countText.value = it
    }
}
