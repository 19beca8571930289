/*
 * Keys lazy list rows by account id, keeping item identity stable.
 */
package net.lantalin.pos.ui.cash

import net.lantalin.pos.data.db.AccountBalanceRow

internal object AccountIdKey : (AccountBalanceRow) -> Any {
    override fun invoke(row: AccountBalanceRow) = row.id
}
