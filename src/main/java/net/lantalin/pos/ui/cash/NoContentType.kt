/*
 * Content-type selector that gives every account row null, so all rows share one type.
 */
package net.lantalin.pos.ui.cash

import net.lantalin.pos.data.db.AccountBalanceRow

private val NoContentType: (AccountBalanceRow) -> Nothing? = { null }
