/*
 * Validates a product form and persists the product with one stock row per unit, its variants and
 * its per-team group prices. Checks run first (name, free-tier limit, units, unit sizes, SKU
 * ownership), and every failure returns before anything is written. Saving then follows a fixed
 * order: the product with its stock rows, then variants, then group prices, which are deleted and
 * re-inserted.
 */
package net.lantalin.pos.data.repo

import net.lantalin.pos.data.db.CatalogDao
import net.lantalin.pos.data.db.PriceGroupEntity
import net.lantalin.pos.data.db.ProductDao
import net.lantalin.pos.data.db.ProductEntity
import net.lantalin.pos.data.db.ProductVariantEntity
import net.lantalin.pos.data.db.StockEntity
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.license.LicenseController

/**
 * Product, stock and variant rows go through productDao, while group-price rows go through
 * catalog.
 */
class PosRepository(
    private val catalog: CatalogDao,
    private val productDao: ProductDao,
) {

    /**
     * Simpan produk (tambah/edit) beserta satuan, varian, dan harga grup.
     * Satuan dengan isi terkecil menjadi satuan dasar.
     */
    suspend fun saveProduct(form: ProductForm): Result<Unit> {
        // Failures come back as Result.failure carrying a user-facing message instead of being
        // thrown.
        if (form.name.isBlank()) {
            return Result.failure(IllegalArgumentException("Nama produk wajib diisi"))
        }

        // Batasi produk baru untuk versi gratis; edit tetap diizinkan.
        if (form.id == null && !LicenseController.isFull() && productCount() >= 15) {
            // The limit applies only to new products (null id). With 14 products saved, a new one
            // is accepted; with 15, it is refused.
            return Result.failure(IllegalStateException("Versi gratis maksimal 15 produk. Aktifkan lisensi (Akun \u2192 Lisensi) untuk produk tak terbatas."))
        }

        // Produk non-stok: hanya satuan pertama dipakai, tanpa nama satuan dan dengan isi 1.
        val lines = if (form.trackStock) {
            // Unit rows with blank names are dropped and order is kept, and that order later
            // becomes sort_key.
            form.units.filter { it.unit.isNotBlank() }
        } else {
            // Only the first row is kept, so its price is the product's only price. An empty units
            // list leaves lines empty.
            form.units.take(1).map { it.copy(unit = "", isi = 1.0) }
        }
        // The empty case gets a message that depends on the mode, since a non-stock form has no
        // unit names to miss.
        if (lines.isEmpty()) {
            val msg = if (form.trackStock) "Minimal satu satuan" else "Produk wajib punya harga"
            return Result.failure(IllegalArgumentException(msg))
        }

        if (form.trackStock) {
            // forEach is inline, so the return inside the lambda exits saveProduct itself.
            lines.forEach { line ->
                if (line.isi <= 0) {
                    return Result.failure(IllegalArgumentException("Isi satuan harus lebih dari 0"))
                }
            }
        }

        val productId = form.id ?: Fmt.uuid()
        val now = Fmt.now()
        // For unit sizes 1, 12 and 12, base is 1, and the size-1 row becomes the base unit.
        val base = lines.minOf { it.isi }

        // Satuan dasar = satuan dengan isi terkecil.
        val baseLine = lines.firstOrNull { it.isi == base } ?: lines.first()

        // ---- cek SKU yang sudah dipakai produk lain ----
        lines.forEach { line ->
            val skuStr = line.sku?.trim() ?: ""
            // Blank SKUs are skipped here because they get generated later. When editing, SKUs
            // owned by this same productId pass.
            if (skuStr.isNotBlank()) {
                val existingOwner = productDao.skuProductId(skuStr)
                if (existingOwner != null && existingOwner != productId) {
                    return Result.failure(IllegalStateException("SKU \"$skuStr\" sudah dipakai produk lain"))
                }
            }
        }

        val categories = categoriesOnce()
        // Category matching ignores case. With no match, category_id is null, but the category
        // text is still stored.
        val catId = categories.find { it.name.equals(form.category, ignoreCase = true) }?.id

        // ---- tim default; harga grupnya tidak disimpan ----
        val defaultTeamId = teams().find { it.isDefault }?.id ?: "umum"

        // SKU lama dari produk yang diedit, untuk membersihkan harga grup.
        val existingSkus = form.id?.let { productDao.unitsForProduct(it).map { u -> u.sku } } ?: emptyList()

        val productEntity = ProductEntity(
            id = productId,
            name = form.name.trim(),
            category_id = catId,
            category = form.category.ifBlank { "Lainnya" },
            image_path = form.image,
            base_unit = baseLine.unit,
            base_qty = form.baseQty,
            min_stock = form.minStock.coerceAtLeast(0.0),
            track_stock = form.trackStock,
            created_at = now,
        )

        // Satu baris [StockEntity] per satuan; SKU kosong dibuat otomatis.
        val stockEntities = lines.mapIndexed { i, u ->
            val finalSku = u.sku?.trim()?.ifBlank { null } ?: generateSku()
            // Every row whose isi equals base is flagged is_base, so equal smallest sizes yield
            // more than one base row. search_key joins the SKU and the untrimmed name in upper
            // case.
            StockEntity(
                sku = finalSku,
                product_id = productId,
                product_name = form.name.trim(),
                category = form.category.ifBlank { "Lainnya" },
                unit = u.unit.trim().uppercase(),
                isi = u.isi,
                price = u.price.coerceAtLeast(0),
                cost = u.cost.coerceAtLeast(0),
                is_base = u.isi == base,
                sort_key = i,
                search_key = "$finalSku ${form.name}".uppercase(),
                updated_at = now,
            )
        }

        productDao.saveProduct(productEntity, stockEntities)

        // ---- Varian Produk ----
        val validVariants = form.variants.filter { it.name.isNotBlank() }
        val variantEntities = validVariants.mapIndexed { i, v ->
            ProductVariantEntity(
                id = Fmt.uuid(),
                product_id = productId,
                name = v.name.trim(),
                price_delta = v.priceDelta,
                sort_key = i
            )
        }
        // The productId and the full list, possibly empty, are passed on every save.
        productDao.saveVariants(productId, variantEntities)

        // ---- harga grup ----
        // Hapus harga grup untuk SKU lama dan baru, lalu simpan ulang.
        val skusToClean = (existingSkus + stockEntities.map { it.sku })
            .distinct()

        // Old and new SKUs are both cleaned. For an edit changing SKUs A,B to B,C, prices for A, B
        // and C are deleted.
        catalog.deletePriceGroups(skusToClean)
        // lines[idx] lines up with stock because stockEntities was built by mapIndexed over lines.
        val priceGroups = stockEntities.flatMapIndexed { idx, stock ->
            val uSch = lines[idx]
            // Tim default dan harga <= 0 dilewati.
            val filtered = uSch.groupPrices.filterNot { (tid, v) -> tid == defaultTeamId || v <= 0 }
            filtered.map { (tid, v) ->
                PriceGroupEntity(
                    sku = stock.sku,
                    team = tid,
                    price = v,
                )
            }
        }
        // The upsert is skipped when every group price was filtered out.
        if (priceGroups.isNotEmpty()) {
            catalog.upsertPriceGroups(priceGroups)
        }

        return Result.success(Unit)
    }

}
