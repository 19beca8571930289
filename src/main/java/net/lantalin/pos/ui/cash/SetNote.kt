/*
 * Callback that copies edited note text into shared note state.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class SetNote(private val note: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        note.value = value
    }
}
