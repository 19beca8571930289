/*
 * Defines the app's Room database. The entity list fixes its tables, and the abstract getters hand
 * out the DAOs Room generates. One lazily built singleton per process owns the open database.
 * get() builds it on first call, with migrations that step from version 19 up to
 * DB_SCHEMA_VERSION, and closeInstance() lets the next get() open a fresh one.
 */
package net.lantalin.pos.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Room checks each migrated schema against these entities. An entity change therefore needs a
 * DB_SCHEMA_VERSION bump and a Migration whose SQL yields identical columns, defaults and index
 * names. exportSchema writes the schema JSON at build time.
 */
@Database(
    entities = [
        ProductEntity::class, ProductVariantEntity::class, StockEntity::class, ProductFtsEntity::class,
        CategoryEntity::class, UnitEntity::class,
        DiscountEntity::class, DiscountSkuEntity::class, DiscountItemEntity::class, DiscountValueEntity::class,
        DiscountGroupEntity::class, TeamEntity::class, PriceGroupEntity::class, PaymentMethodEntity::class,
        UserEntity::class, DraftEntity::class, CartLineEntity::class, TableEntity::class,
        OrderEntity::class, OrderItemEntity::class, OrderPaymentEntity::class, ReturnEntity::class, ReturnItemEntity::class,
        ShiftEntity::class, CashMovementEntity::class, AccountEntity::class, VoucherEntity::class,
        OutboxEntity::class, SettingEntity::class, DeviceEntity::class,
        SupplierEntity::class, PurchaseEntity::class, PurchaseItemEntity::class,
        StockMovementEntity::class, StockOpnameEntity::class, StockOpnameItemEntity::class,
        CustomerEntity::class, ReceivablePaymentEntity::class, LedgerEntity::class,
    ],
    version = DB_SCHEMA_VERSION,
    exportSchema = true,
)
abstract class PosDatabase : RoomDatabase() {
    abstract fun productDao(): ProductDao
    abstract fun discountDao(): DiscountDao
    abstract fun customerDao(): CustomerDao
    abstract fun cartDao(): CartDao
    abstract fun salesDao(): SalesDao
    abstract fun receivableDao(): ReceivableDao
    abstract fun sessionDao(): SessionDao
    abstract fun ledgerDao(): LedgerDao
    abstract fun settingDao(): SettingDao
    abstract fun returnDao(): ReturnDao
    abstract fun purchaseDao(): PurchaseDao
    abstract fun supplierDao(): SupplierDao
    abstract fun stockDao(): StockDao
    abstract fun catalogDao(): CatalogDao

    companion object {
        const val DB_NAME = "lantalin-pos.db"

        /**
         * Volatile so a thread taking the unlocked path in get() sees an instance fully published
         * by another thread.
         */
        @Volatile private var instance: PosDatabase? = null

        /**
         * Double-checked locking: the second null check inside the lock stops two threads that
         * both saw null from building two databases. applicationContext keeps the singleton from
         * holding an Activity.
         */
        fun get(context: Context): PosDatabase = instance ?: synchronized(this) {
            // Room chains these in order, so a version 21 file runs 21→22, 22→23, 23→24 and 24→25
            // in turn. A version 18 file has no path and falls to the destructive fallback.
            instance ?: Room.databaseBuilder(context.applicationContext, PosDatabase::class.java, DB_NAME)
                .addMigrations(MIGRATION_19_20, MIGRATION_20_21, MIGRATION_21_22, MIGRATION_22_23, MIGRATION_23_24, MIGRATION_24_25)
                // Versions without a migration path are dropped and recreated.
                .fallbackToDestructiveMigration()
                .build()
                .also { instance = it }
        }

        /** Closes the database and forgets the singleton. */
        @Throws(java.io.IOException::class)
        fun closeInstance() {
            // Takes the same lock as get(), so a build cannot interleave with the close.
            synchronized(this) {
                instance?.close()
                instance = null
            }
        }

        // v20 — kolom trackStock pada produk.
        private val MIGRATION_19_20 = object : Migration(19, 20) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite accepts a NOT NULL column in ALTER TABLE only with a default; every
                // existing product gets trackStock = 1.
                db.execSQL("ALTER TABLE products ADD COLUMN trackStock INTEGER NOT NULL DEFAULT 1")
            }
        }

        // Tabel varian produk — entitas baru, aditif.
        private val MIGRATION_20_21 = object : Migration(20, 21) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // IF NOT EXISTS keeps the step harmless if the table already exists.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS product_variants (" +
                        "id TEXT NOT NULL PRIMARY KEY, " +
                        "productId TEXT NOT NULL, " +
                        "name TEXT NOT NULL, " +
                        "priceDelta INTEGER NOT NULL DEFAULT 0, " +
                        "sort INTEGER NOT NULL DEFAULT 0)",
                )
                // The index on productId backs the per-product reads and deletes in ProductDao
                // (variantsOf, clearVariants).
                db.execSQL("CREATE INDEX IF NOT EXISTS index_product_variants_productId ON product_variants(productId)")
            }
        }

        // v22 — metode pembayaran terhubung ke rekening (accountId).
        private val MIGRATION_21_22 = object : Migration(21, 22) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Nullable with no default, so existing payment methods start with a null
                // accountId.
                db.execSQL("ALTER TABLE payment_methods ADD COLUMN accountId TEXT")
            }
        }

        // v23 — pengguna punya kolom kode.
        private val MIGRATION_22_23 = object : Migration(22, 23) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // NOT NULL again needs a default for ALTER TABLE; all existing users receive the
                // same code value.
                db.execSQL("ALTER TABLE users ADD COLUMN code TEXT NOT NULL DEFAULT ''")
            }
        }

        // v24 — tabel FTS4 `product_fts` (sku, searchText) dibuat lalu diisi dari
        // `stocks` yang belum dihapus. Tanpa trigger; indeks dijaga oleh pemanggil
        // lewat unindexProduct()/indexProduct().
        private val MIGRATION_23_24 = object : Migration(23, 24) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE VIRTUAL TABLE IF NOT EXISTS `product_fts` USING FTS4(" +
                        "`sku`, `searchText`)",
                )
                // One-time backfill from stocks that are not soft-deleted. After this, rows enter
                // product_fts only through ProductDao.indexProduct.
                db.execSQL(
                    "INSERT INTO `product_fts`(`sku`, `searchText`) " +
                        "SELECT sku, searchText FROM stocks WHERE deletedAt IS NULL",
                )
            }
        }

        // v25 — tabel buku besar pelanggan `customer_ledgers`.
        private val MIGRATION_24_25 = object : Migration(24, 25) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Room compares this table with the mapped entity after migrating and throws on
                // any difference in columns, nullability, defaults or primary key.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `customer_ledgers` (" +
                        "`id` TEXT NOT NULL, " +
                        "`customerId` TEXT NOT NULL, " +
                        "`customerName` TEXT NOT NULL DEFAULT '', " +
                        "`kind` TEXT NOT NULL, " +
                        "`type` TEXT NOT NULL, " +
                        "`amount` INTEGER NOT NULL, " +
                        "`balanceAfter` INTEGER NOT NULL, " +
                        "`refType` TEXT, " +
                        "`refId` TEXT, " +
                        "`invoiceNo` TEXT, " +
                        "`note` TEXT, " +
                        "`createdAt` TEXT NOT NULL, " +
                        "PRIMARY KEY(`id`)" +
                        ")",
                )
                // The index names must equal the ones Room derives for the entity, or validation
                // fails.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_ledgers_kind` ON `customer_ledgers`(`kind`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_ledgers_createdAt` ON `customer_ledgers`(`createdAt`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_ledgers_customerId` ON `customer_ledgers`(`customerId`)")
            }
        }
    }
}
