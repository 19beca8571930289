package net.lantalin.pos.data.db

/** Agregat hutang PER SUPPLIER (pembelian yang belum lunas — sisi keluar, kebalikan
 *  CustomerDebtRow/piutang pelanggan). supplierId bisa null. */
data class SupplierDebtRow(val supplierId: String?, val supplierName: String, val outstanding: Long)
