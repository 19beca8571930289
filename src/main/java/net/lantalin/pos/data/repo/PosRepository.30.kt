/*
 * Declares plain data carriers nested in PosRepository for product forms, purchase drafts and
 * results, product edits, payment splits and stock opname counts; the class holds no state or
 * methods, so these types only carry values.
 */
package net.lantalin.pos.data.repo

import net.lantalin.pos.data.db.ProductEntity
import net.lantalin.pos.data.db.ProductVariantEntity
import net.lantalin.pos.data.db.PurchaseEntity
import net.lantalin.pos.data.db.PurchaseItemEntity
import net.lantalin.pos.data.db.StockEntity

/**
 * Every nested type is a data class, so equality, hashCode and copy use all constructor
 * properties.
 */
class PosRepository {

    /**
     * Only minStock, image, trackStock and variants have defaults; id may be null, and trackStock
     * starts true.
     */
    data class ProductForm(
        val id: String?,
        val name: String,
        val category: String,
        val baseQty: Double,
        val minStock: Double = 0.0, // batas stok minimum
        val units: List<UnitLine>,
        val image: String? = null,
        val trackStock: Boolean = true,
        /** Product variants; empty by default. */
        val variants: List<VariantDraft> = emptyList(),
    )

    /**
     * isi and qty are Double while cost is Long, so quantities may be fractional but cost may not.
     */
    data class PurchaseItemDraft(
        val sku: String,
        val name: String,
        val unit: String,
        val isi: Double,
        val qty: Double,
        val cost: Long,
    )

    /**
     * The purchase and its items are returned together.
     */
    data class PurchaseResult(
        val purchase: PurchaseEntity,
        val items: List<PurchaseItemEntity>,
    )

    /** Produk beserta unit stok dan variannya. */
    data class ProductEdit(
        val product: ProductEntity,
        val units: List<StockEntity>,
        val variants: List<ProductVariantEntity> = emptyList(),
    )

    /** Satu bagian pembayaran: metode, jumlah, serta [bankId] dan [label] opsional. */
    data class PaymentSplit(
        val method: String,
        val amount: Long,
        val bankId: String? = null,
        val label: String? = null,
    )

    /** Opname: hitungan sistem vs hasil hitung per produk. */
    data class OpnameCount(
        val productId: String,
        val sku: String,
        val name: String,
        val systemQty: Double,
        val countedQty: Double,
        val price: Long,
    )

}
