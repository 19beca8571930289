/*
 * Writes each new name into nameState, so composables reading it recompose.
 */
package net.lantalin.pos.ui.cash

internal class NameChangeHandler(
    private val nameState: androidx.compose.runtime.MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        nameState.value = it
    }
}
