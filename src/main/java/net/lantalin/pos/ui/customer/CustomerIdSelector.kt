/*
 * Maps a debt row to its customerId string.
 */
package net.lantalin.pos.ui.customer

import net.lantalin.pos.data.db.CustomerDebtRow

internal object CustomerIdSelector : (CustomerDebtRow) -> String {
    override fun invoke(it: CustomerDebtRow): String = it.customerId
}
