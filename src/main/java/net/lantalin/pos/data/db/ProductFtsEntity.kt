/*
 * Backs an FTS4 table that indexes searchText and returns the row's sku. Plain tokenizer, as
 * migration 23→24 creates it.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.Fts4
import androidx.room.FtsOptions

/** Row for FTS4 virtual table `product_fts`. */
@Fts4(
    tokenizer = FtsOptions.TOKENIZER_SIMPLE,
)
@Entity(tableName = "product_fts")
data class ProductFtsEntity(
    val sku: String,
    val searchText: String,
)
