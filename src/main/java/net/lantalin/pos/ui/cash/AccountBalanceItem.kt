/*
 * Draws an account balance card for the row at the index the list passes in, looking that row up
 * in items.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.Composable
import net.lantalin.pos.data.db.AccountBalanceRow

internal class AccountBalanceItem(
    val items: List<AccountBalanceRow>,
) {
    @Composable
    operator fun invoke(index: Int) {
        AccountBalanceCard(items[index])
    }
}
