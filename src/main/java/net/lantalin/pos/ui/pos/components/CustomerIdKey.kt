/*
 * Keys a customer by its id, ignoring the index it appears at.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.CustomerEntity

internal object CustomerIdKey : (Int, CustomerEntity) -> Any {
    override fun invoke(index: Int, customer: CustomerEntity): Any = customer.id
}
