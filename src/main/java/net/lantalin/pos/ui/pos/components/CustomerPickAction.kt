/*
 * Binds one customer to onPick, giving a zero-argument action that selects it.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.CustomerEntity

internal class CustomerPickAction(
    private val onPick: (CustomerEntity) -> Unit,
    private val customer: CustomerEntity,
) : () -> Unit {
    override fun invoke() = onPick(customer)
}
