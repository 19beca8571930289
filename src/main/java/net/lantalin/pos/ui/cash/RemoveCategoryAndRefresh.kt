/*
 * Removes a category under the current type, stores the returned list, and moves the selection off
 * the removed name.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.repo.PosRepository

internal suspend fun removeCategoryAndRefresh(
    repo: PosRepository,
    name: String,
    type: MutableState<String>,
    cats: MutableState<List<String>>,
    category: MutableState<String>,
) {
    cats.value = repo.removeCashCategory(type.value, name)
    // The match ignores case; if no categories remain, the selection becomes "Lainnya".
    if (category.value.equals(name, ignoreCase = true)) {
        category.value = cats.value.firstOrNull() ?: "Lainnya"
    }
}
