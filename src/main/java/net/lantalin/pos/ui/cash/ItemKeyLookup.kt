package net.lantalin.pos.ui.cash

import net.lantalin.pos.data.db.AccountBalanceRow

// Maps a list index to the key of the account at that position
private fun ItemKeyLookup(
    key: (AccountBalanceRow) -> Any,
    accounts: List<AccountBalanceRow>
): (Int) -> Any = { i ->
                    key(accounts[i])
                }
