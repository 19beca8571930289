package net.lantalin.pos.ui.cash

import net.lantalin.pos.data.db.AccountBalanceRow

// Maps a list index to the content type of the account at that position
private fun ItemContentTypeLookup(
    contentType: (AccountBalanceRow) -> Any?,
    accounts: List<AccountBalanceRow>
): (Int) -> Any? = { i ->
                    contentType(accounts[i])
                }
