package net.lantalin.pos.sync

/** Poin, saldo, dan utang pelanggan dari server. */
data class RemoteCustomer(val points: Long, val saldo: Long, val debt: Long)
