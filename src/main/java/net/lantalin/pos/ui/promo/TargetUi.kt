package net.lantalin.pos.ui.promo

/**
 * Read-only target item with value equality across all four fields.
 */
internal data class TargetUi(
    val sku: String, val name: String, val unit: String, val price: Long,
)
