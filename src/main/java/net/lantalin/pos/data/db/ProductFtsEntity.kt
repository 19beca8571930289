/*
 * Backs an FTS4 table that indexes searchText with the Porter stemmer, so searches also match word
 * variants and return the row's sku.
 */
package net.lantalin.pos.data.db

import androidx.room.Entity
import androidx.room.Fts4
import androidx.room.FtsOptions

/** Row for FTS4 virtual table `products_fts`. */
@Fts4(
    tokenizer = FtsOptions.TOKENIZER_PORTER,
)
@Entity(tableName = "products_fts")
data class ProductFtsEntity(
    val sku: String,
    val searchText: String,
)
