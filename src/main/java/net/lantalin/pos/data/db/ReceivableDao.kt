/*
 * Room DAO for customer debt: it finds orders whose paidAmount is below total, sums what each
 * customer still owes, and records repayments. commitPayment writes a payment and its outbox row
 * together.
 */
package net.lantalin.pos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

// ========================================================
// ==============  RECEIVABLES (HUTANG PIUTANG)  ==========
// ========================================================

@Dao
interface ReceivableDao {
    /**
     * Matches a customer by id or by the name stored for that id, so orders saved with only a name
     * still count; newest first.
     */
    @Query("SELECT * FROM orders WHERE paidAmount < total AND (customerId = :cid OR customerName = (SELECT name FROM customers WHERE id = :cid)) ORDER BY createdAt DESC")
    suspend fun unpaidOrders(cid: String): List<OrderEntity>

    @Query("SELECT * FROM receivable_payments WHERE customerId = :cid ORDER BY createdAt DESC")
    suspend fun paymentsByCustomer(cid: String): List<ReceivablePaymentEntity>

    @Insert
    suspend fun insertPayment(row: ReceivablePaymentEntity)

    @Insert
    suspend fun insertOutbox(row: OutboxEntity)

    /**
     * Room runs this in one transaction, so a failing outbox insert also rolls back the payment.
     */
    @Transaction
    suspend fun commitPayment(payment: ReceivablePaymentEntity, outbox: OutboxEntity) {
        insertPayment(payment)
        insertOutbox(outbox)
    }

    // Daftar customer yang masih punya sisa hutang (SUM total dikurangi paidAmount), urut terbesar
    @Query("SELECT customerId, customerName, phone, SUM(total - paidAmount) AS outstanding, COUNT(*) AS invoiceCount FROM orders WHERE paidAmount < total AND (customerId != 'UMUM' OR customerName != 'UMUM') GROUP BY COALESCE(NULLIF(customerId, ''), customerName) ORDER BY outstanding DESC")
    fun customersWithDebtFlow(): Flow<List<CustomerDebtRow>>

    /**
     * Uses the same customer match as unpaidOrders; SUM yields null when no order is unpaid, hence
     * Long?.
     */
    @Query("SELECT SUM(total - paidAmount) FROM orders WHERE paidAmount < total AND (customerId = :cid OR customerName = (SELECT name FROM customers WHERE id = :cid))")
    suspend fun outstandingOf(cid: String): Long?
}
