package net.lantalin.pos.data.db

import kotlinx.coroutines.runBlocking
import net.lantalin.pos.testing.DbTest
import net.lantalin.pos.testing.openTestDb
import org.junit.Assert.assertEquals
import org.junit.Test

class PosDatabaseTest : DbTest() {
    @Test
    fun aVersion19FileIsMigratedAndValidatesKeepingItsRows() = runBlocking {
        db.seedCatalog()
        // take the file back to version 19: before trackStock, variants, payment method accounts,
        // user codes, product_fts and customer_ledgers
        db.openHelper.writableDatabase.apply {
            execSQL("ALTER TABLE products DROP COLUMN trackStock")
            execSQL("DROP TABLE product_variants")
            execSQL("ALTER TABLE payment_methods DROP COLUMN accountId")
            execSQL("ALTER TABLE users DROP COLUMN code")
            execSQL("DROP TABLE product_fts")
            execSQL("DROP TABLE customer_ledgers")
            version = 19
        }
        PosDatabase.closeInstance()

        // Room checks every table against the entities after migrating, and throws on a mismatch
        val again = openTestDb()
        assertEquals(listOf(100.0, 5.0), listOf("P1", "P2").map { again.stockDao().currentQty(it) })
        assertEquals(listOf("K1-DUS"), again.catalogDao().searchFts("dus*", "dus", null, DAY).map { it.sku })
        again.ledgerDao().insert(LedgerEntity("l1", "c1", kind = "SALDO", type = "IN", amount = 1, balanceAfter = 1, createdAt = NOW))
    }
}
