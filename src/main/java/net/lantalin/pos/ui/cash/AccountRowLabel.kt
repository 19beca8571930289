/*
 * Composable label that renders one AccountBalanceRow as its name and type separated by a middle
 * dot.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import net.lantalin.pos.data.db.AccountBalanceRow

private class AccountRowLabel(private val row: AccountBalanceRow) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("${row.name} · ${row.type}")
    }
}
