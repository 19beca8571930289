/*
 * Adds a category under the current type and replaces cats with the list the repository returns.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.repo.PosRepository

internal suspend fun addCategoryAndRefresh(
    repo: PosRepository,
    name: String,
    type: MutableState<String>,
    cats: MutableState<List<String>>,
) {
    cats.value = repo.addCashCategory(type.value, name)
}
