package net.lantalin.pos.data.db

/** Item bonus: id berawalan "bonus:". */
val OrderItemEntity.isBonus: Boolean get() = id.startsWith("bonus:")

/** Produk 'tebus': id berawalan "tebus:". */
val OrderItemEntity.isTebus: Boolean get() = id.startsWith("tebus:")
