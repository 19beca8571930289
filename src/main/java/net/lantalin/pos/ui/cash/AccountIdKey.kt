/*
 * Selects an account row's id to use as its identity key.
 */
package net.lantalin.pos.ui.cash

import net.lantalin.pos.data.db.AccountBalanceRow

private val accountIdKey: (AccountBalanceRow) -> Any? = { it.id }
