/*
 * Shows the empty-list row with a message picked from the query.
 */
package net.lantalin.pos.ui.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class EmptyStateItem(
    private val queryState: MutableState<String>
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // A whitespace-only query such as "  " counts as blank and gives "Belum ada produk".
        EmptyRow(if (queryState.value.isBlank()) "Belum ada produk" else "Tidak ditemukan")
    }
}
