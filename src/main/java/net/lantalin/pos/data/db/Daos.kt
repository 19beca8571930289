package net.lantalin.pos.data.db

// Diskon item: MAX diskon dari diskon tab item bertipe value yang aktif hari ini
// dan berlaku untuk tim aktif (lewat EXISTS ke discount_groups); 0 bila tidak ada.
private const val DISKON_EXPR =
    """COALESCE((SELECT MAX(ds.diskon) FROM discount_skus ds JOIN discounts d ON d.id = ds.discountId WHERE ds.sku = s.sku AND d.status = 1 AND d.tab = 'item' AND d.jenisPotongan = 'value' AND d.start <= :today AND (d.end IS NULL OR d.end >= :today) AND EXISTS (SELECT 1 FROM discount_groups dg WHERE dg.discountId = d.id AND dg.teamId = :teamId)), 0) AS diskon """

// Harga efektif: harga tim dari price_groups, fallback harga master sku.
private const val PRICE_EXPR = """COALESCE((SELECT pg.price FROM price_groups pg WHERE pg.sku = s.sku AND pg.teamId = :teamId), s.price) AS price """

// Satu baris jual per sku hidup (CatalogDao): harga tim, diskon item aktif hari ini, stok dalam satuan itu.
internal const val PRODUCT_ROWS =
    "SELECT s.sku AS sku, s.productId AS productId, s.fullName AS fullName, s.category AS category, " +
        "COALESCE(s.image, p.image) AS image, s.unit AS unit, s.isi AS isi, " + PRICE_EXPR + ", p.baseQty / s.isi AS qty, " +
        DISKON_EXPR + ", p.baseQty AS baseStock, p.baseUnit AS baseUnit " +
        "FROM stocks s JOIN products p ON p.id = s.productId WHERE s.deletedAt IS NULL AND p.deletedAt IS NULL"
