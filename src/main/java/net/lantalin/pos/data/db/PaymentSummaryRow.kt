package net.lantalin.pos.data.db

/** Ringkasan per metode bayar: total dan jumlah transaksi. */
data class PaymentSummaryRow(val paymentMethod: String, val totalForMethod: Long, val nOrdersForMethod: Int)
