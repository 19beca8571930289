/*
 * Shows a row of action chips for the cash drawer accounts, reading the account list state to
 * decide whether a transfer chip appears. Tapping transfer only sets the shared showTransfer flag
 * to true, so whoever owns that state must open the transfer dialog and later reset the flag.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.lantalin.pos.data.db.AccountBalanceRow

@Composable
internal fun LazyItemScope.CashDrawerAccountActions(
    accounts: State<List<AccountBalanceRow>>,
    onManageAccounts: () -> Unit,
    showTransfer: MutableState<Boolean>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Transfers need at least a source and a target account.
        if (accounts.value.size >= 2) {
            // Both chips take equal weight, so with fewer than two accounts the manage chip fills
            // the row.
            ActionChip(
                "Transfer Saldo", Icons.Filled.SwapHoriz,
                Modifier.weight(1f),
            ) { showTransfer.value = true }
        }
        ActionChip(
            "Kelola Akun", Icons.Filled.AccountBalance,
            Modifier.weight(1f), onClick = onManageAccounts,
        )
    }
}
