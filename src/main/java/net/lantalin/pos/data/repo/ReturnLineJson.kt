/*
 * Serializes one return line to JSON with sku, qty, price and diskon.
 */
package net.lantalin.pos.data.repo

internal val ReturnLineJson: (PosRepository.ReturnLineInput) -> String = {
    """{"sku":"${it.sku}","qty":${it.qty},"price":${it.price},"diskon":${it.diskon}}"""
}
