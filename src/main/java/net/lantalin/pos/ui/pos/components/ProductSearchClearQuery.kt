/*
 * Clears a search by emptying the held query text, then reporting an empty keyword.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.runtime.MutableState

internal class ProductSearchClearQuery (
    private val onKeyword: (String) -> Unit,
    private val query: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Local state is reset first, so the field is already blank when the callback runs.
        query.value = ""
        onKeyword("")
    }
}
