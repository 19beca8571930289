/*
 * Builds the starting rows for a new store: groups, a fixed unit list, sample customers, twelve
 * tables and a product catalogue chosen by mode. catalog() picks the resto or retail seed list,
 * and buildCatalog turns each seed into one product, one stock row per unit, optional group
 * prices, and the distinct category and unit names. Every function reads Fmt.now() when it is
 * called, and most ids come from Fmt.uuid(), so two calls never return identical rows.
 */
package net.lantalin.pos.data.repo

import net.lantalin.pos.data.db.CategoryEntity
import net.lantalin.pos.data.db.CustomerEntity
import net.lantalin.pos.data.db.PriceGroupEntity
import net.lantalin.pos.data.db.ProductEntity
import net.lantalin.pos.data.db.StockEntity
import net.lantalin.pos.data.db.TableEntity
import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.data.db.UnitEntity
import net.lantalin.pos.domain.Fmt

/**
 * Data awal: tim, satuan, pelanggan, meja, dan katalog produk contoh.
 * Katalog tersedia untuk mode TOKO (sembako) dan RESTO. Selain produk/satuan/harga
 * grup, setiap produk juga membawa KATEGORI dan satuannya.
 */
object SeedData {

    /**
     * These ids are the same strings used as group keys in customers() and in the price rows
     * written by buildCatalog.
     */
    val teams: List<TeamEntity> = listOf(
        TeamEntity("umum", "Umum", true),
        TeamEntity("grosir", "Grosir"),
        TeamEntity("ecer", "Ecer"),
    )

    /**
     * Ids come from the lower-cased name, for example "unit-kg", so they stay the same on every
     * call. The catalog's own unit rows get random ids instead.
     */
    fun defaultUnits(): List<UnitEntity> {
        val now = Fmt.now()
        return listOf(
            "PCS", "PAK", "LUSIN", "DUS", "KARTON", "RENTENG", "BOX", "SLOP",
            "KG", "GRAM", "LITER", "ML", "BOTOL", "SACHET", "BUNGKUS", "PORSI",
        ).map { UnitEntity("unit-${it.lowercase()}", it, now) }
    }

    /**
     * Only the walk-in customer "umum" has a fixed id. The others get a new uuid on each call, and
     * the fifth argument ties each one to a group id from teams.
     */
    fun customers(): List<CustomerEntity> {
        val now = Fmt.now()
        return listOf(
            CustomerEntity("umum", "Umum", null, null, "umum", 0L, 0L, now),
            CustomerEntity(Fmt.uuid(), "ANDI SAPUTRA", "080000000001", null, "umum", 0L, 0L, now),
            CustomerEntity(Fmt.uuid(), "ANDI LESTARI", "080000000002", null, "umum", 0L, 0L, now),
            CustomerEntity(Fmt.uuid(), "LESTARI", "080000000003", null, "umum", 0L, 0L, now),
            CustomerEntity(Fmt.uuid(), "PAK JOKO", "080000000004", null, "grosir", 0L, 0L, now),
            CustomerEntity(Fmt.uuid(), "WARUNG BU TINI", "080000000005", null, "grosir", 0L, 0L, now),
        )
    }

    /**
     * Produces ids T1 to T12. Tables 1–6 are placed "Indoor" and tables 7–12 "Outdoor".
     */
    fun tables(): List<TableEntity> = (1..12).map {
        TableEntity("T$it", "Meja $it", if (it <= 6) "Indoor" else "Outdoor")
    }

    data class Catalog(
        val products: List<ProductEntity>,
        val stocks: List<StockEntity>,
        val prices: List<PriceGroupEntity>,
        val categories: List<CategoryEntity>,
        val units: List<UnitEntity>,
    )

    /**
     * One entry describes one product. Its first unit with the smallest contents becomes the
     * product's base unit.
     */
    private data class Seed(
        val product: String,
        val category: String,
        /** (satuan, isi per satuan, harga) */
        val units: List<Triple<String, Double, Long>>,
        val qty: Double = 100.0,
        val grosirDiskon: Long = 0L,   // potongan PER pcs untuk grup Grosir
        val ecerDiskon: Long = 0L,     // potongan PER pcs untuk grup Ecer
    )

    /**
     * Only the exact, case-sensitive string "resto" selects the restaurant list. Any other mode,
     * including an empty one, gets the retail list.
     */
    fun catalog(mode: String): Catalog =
        buildCatalog(if (mode == "resto") resto else retail)

    /**
     * List order matters: a seed's position gives its product id, so the first entry becomes
     * P0001.
     */
    private val retail = listOf(
        Seed("INDOMIE AYAM BAWANG", "Mie Instan", listOf(Triple("PCS", 1.0, 3000L), Triple("DUS", 40.0, 113000L)), grosirDiskon = 200L, ecerDiskon = 100L),
        Seed("INDOMIE GORENG", "Mie Instan", listOf(Triple("PCS", 1.0, 3500L), Triple("DUS", 40.0, 133000L)), grosirDiskon = 250L),
        Seed("INDOMIE ACEH", "Mie Instan", listOf(Triple("PCS", 1.0, 3500L), Triple("DUS", 40.0, 117000L))),
        Seed("AQUA BOTOL 600ML", "Minuman", listOf(Triple("PCS", 1.0, 4000L), Triple("DUS", 24.0, 88000L)), grosirDiskon = 300L),
        Seed("TEH PUCUK 350ML", "Minuman", listOf(Triple("PCS", 1.0, 4500L), Triple("DUS", 24.0, 99000L))),
        Seed("GULA PASIR 1KG", "Sembako", listOf(Triple("KG", 1.0, 17000L)), qty = 60.0, grosirDiskon = 500L),
        Seed("MINYAK GORENG 2L", "Sembako", listOf(Triple("PCS", 1.0, 38000L), Triple("DUS", 6.0, 222000L)), qty = 40.0, grosirDiskon = 1000L),
        Seed("BERAS PREMIUM 5KG", "Sembako", listOf(Triple("SAK", 1.0, 72000L)), qty = 25.0, grosirDiskon = 2000L),
        Seed("ROKOK SAMPOERNA 16", "Rokok", listOf(Triple("BKS", 1.0, 32500L), Triple("SLOP", 10.0, 322000L)), qty = 50.0),
        Seed("SABUN LIFEBUOY 70G", "Perawatan", listOf(Triple("PCS", 1.0, 4500L), Triple("LUSIN", 12.0, 51000L))),
        Seed("SHAMPO CLEAR 170ML", "Perawatan", listOf(Triple("PCS", 1.0, 26000L)), qty = 30.0),
        Seed("KOPI KAPAL API 165G", "Minuman", listOf(Triple("PCS", 1.0, 14500L), Triple("DUS", 12.0, 168000L))),
    )

    private val resto = listOf(
        Seed("PKT AYAM PENYET KOMPLIT", "Paket", listOf(Triple("PORSI", 1.0, 17000L)), qty = 999.0),
        Seed("PKT AYAM SERUNDENG KOMPLIT", "Paket", listOf(Triple("PORSI", 1.0, 17000L)), qty = 999.0),
        Seed("PKT HEMAT AYAM SAUS CELUP", "Paket", listOf(Triple("PORSI", 1.0, 14000L)), qty = 999.0),
        Seed("PKT HMT AYAM GEPREK", "Paket", listOf(Triple("PORSI", 1.0, 14000L)), qty = 999.0),
        Seed("PKT HMT AYAM PENYET", "Paket", listOf(Triple("PORSI", 1.0, 15000L)), qty = 999.0),
        Seed("PKT HMT AYAM SERUNDENG", "Paket", listOf(Triple("PORSI", 1.0, 15000L)), qty = 999.0),
        Seed("NASI PUTIH", "Satuan", listOf(Triple("PORSI", 1.0, 5000L)), qty = 999.0),
        Seed("AYAM GEPREK", "Satuan", listOf(Triple("POTONG", 1.0, 11000L)), qty = 999.0),
        Seed("AYAM PENYET", "Satuan", listOf(Triple("POTONG", 1.0, 12000L)), qty = 999.0),
        Seed("TAHU TEMPE", "Satuan", listOf(Triple("PORSI", 1.0, 4000L)), qty = 999.0),
        Seed("ES TEH MANIS", "Extra", listOf(Triple("GELAS", 1.0, 5000L)), qty = 999.0),
        Seed("ES JERUK", "Extra", listOf(Triple("GELAS", 1.0, 7000L)), qty = 999.0),
        Seed("SAMBAL EXTRA", "Extra", listOf(Triple("PORSI", 1.0, 2000L)), qty = 999.0),
        Seed("KERUPUK", "Extra", listOf(Triple("BUNGKUS", 1.0, 2500L)), qty = 999.0),
    )

    /**
     * Harga grup Grosir/Ecer = harga dikurangi potongan per-pcs (× isi),
     * tidak kurang dari 0.
     */
    private fun buildCatalog(seeds: List<Seed>): Catalog {
        val now = Fmt.now()
        val products = mutableListOf<ProductEntity>()
        val stocks = mutableListOf<StockEntity>()
        val prices = mutableListOf<PriceGroupEntity>()
        // Linked sets drop repeated names but keep the order in which they were first seen, so
        // "Mie Instan" appears once, ahead of "Minuman".
        val categories = linkedSetOf<String>()
        val units = linkedSetOf<String>()
        seeds.forEachIndexed { i, seed ->
            val pid = "P" + (i + 1).toString().padStart(4, '0')
            categories.add(seed.category)
            // Satuan dasar = satuan dengan isi terkecil (default PCS)
            val baseUnit = seed.units.minByOrNull { it.second }?.first ?: "PCS"
            products.add(
                ProductEntity(pid, seed.product, null, seed.category, null, baseUnit, seed.qty, 0.0, false, now)
            )
            seed.units.forEachIndexed { ui, (unit, per, price) ->
                units.add(unit)
                // The stock id is the product id plus a 1-based unit position, so the DUS of the
                // first product becomes "P0001-2".
                val sid = "$pid-${ui + 1}"
                // The cost is 78% of the price, truncated: 3000 gives 2340. The flag is true only
                // for units holding exactly one base item. ui keeps the seed order, and the
                // upper-cased text reads, for example, "P0001-1 INDOMIE AYAM BAWANG".
                stocks.add(
                    StockEntity(sid, pid, seed.product, seed.category, null, unit, per, price,
                        (price * 0.78).toLong(), per == 1.0, ui, (sid + " " + seed.product).uppercase(), now)
                )
                // The discount per piece is multiplied by the unit's contents, with the contents
                // truncated to a whole number. For AYAM BAWANG by the DUS this gives 113000 −
                // 200×40 = 105000, and by the PCS 3000 − 200 = 2800. Seeds with a zero discount
                // get no row.
                if (seed.grosirDiskon > 0)
                    prices.add(PriceGroupEntity(sid, "grosir", (price - seed.grosirDiskon * per.toLong()).coerceAtLeast(0L)))
                // Same rule for the Ecer group: AYAM BAWANG by the DUS gives 113000 − 100×40 =
                // 109000.
                if (seed.ecerDiskon > 0)
                    prices.add(PriceGroupEntity(sid, "ecer", (price - seed.ecerDiskon * per.toLong()).coerceAtLeast(0L)))
            }
        }
        // Category and unit rows get fresh uuids here, while products and stocks carry the
        // category and unit by name.
        return Catalog(
            products, stocks, prices,
            categories.map { CategoryEntity(Fmt.uuid(), it, now) },
            units.map { UnitEntity(Fmt.uuid(), it, now) },
        )
    }
}
