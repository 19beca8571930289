/*
 * Stores the chosen account id, or null, into accIdState for recomposition.
 */
package net.lantalin.pos.ui.cash

internal class AccountIdChangeHandler(
    private val accIdState: androidx.compose.runtime.MutableState<String?>
) : (String?) -> Unit {
    override fun invoke(s: String?) {
        accIdState.value = s
    }
}
