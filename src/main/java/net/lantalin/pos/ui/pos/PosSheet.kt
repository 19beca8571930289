/*
 * Identifiers of the sheets the POS screen can open, passed to PosViewModel.openSheet.
 */
package net.lantalin.pos.ui.pos

enum class PosSheet { NONE, SEARCH, CUSTOMER, ADD_CUSTOMER,CHECKOUT, DRAFT, UNIT, TABLE, GUEST, CART, VARIANT, QTY,PRICE }
