/*
 * Draws an account balance card for the row at the index the list passes in, looking that row up
 * in items.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import net.lantalin.pos.data.db.AccountBalanceRow

private class AccountBalanceItem(
    val items: List<AccountBalanceRow>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override operator fun invoke(p1: LazyItemScope, index: Int) {
        val it = items[index]
        AccountBalanceCard(it)
    }
}
