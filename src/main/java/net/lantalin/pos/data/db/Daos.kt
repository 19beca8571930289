package net.lantalin.pos.data.db

// Diskon item: MAX diskon dari diskon tab item bertipe value yang aktif hari ini
// dan berlaku untuk tim aktif (lewat EXISTS ke discount_groups); 0 bila tidak ada.
internal const val DISKON_EXPR =
    """COALESCE((SELECT MAX(ds.diskon) FROM discount_skus ds JOIN discounts d ON d.id = ds.discountId WHERE ds.sku = s.sku AND d.status = 1 AND d.tab = 'item' AND d.jenisPotongan = 'value' AND d.start <= :today AND (d.end IS NULL OR d.end >= :today) AND EXISTS (SELECT 1 FROM discount_groups dg WHERE dg.discountId = d.id AND dg.teamId = :teamId)), 0) AS diskon """

// Harga efektif: harga tim dari price_groups, fallback harga master sku.
internal const val PRICE_EXPR = """COALESCE((SELECT pg.price FROM price_groups pg WHERE pg.sku = s.sku AND pg.teamId = :teamId), s.price) AS price """
