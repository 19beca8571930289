/*
 * Room DAO for customer debt: it finds DONE orders whose paidAmount is below grandTotal, sums what
 * each customer still owes less the repayments, and records repayments. commitPayment writes a payment and its outbox row
 * together.
 */
package net.lantalin.pos.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

// ========================================================
// ==============  RECEIVABLES (HUTANG PIUTANG)  ==========
// ========================================================

@Dao
interface ReceivableDao {
    /** Unpaid DONE orders of one customer, oldest first. */
    @Query("SELECT * FROM orders WHERE customerId = :cid AND status = 'DONE' AND grandTotal > paidAmount ORDER BY createdAt")
    suspend fun unpaidOrders(cid: String): List<OrderEntity>

    @Query("SELECT * FROM receivable_payments WHERE customerId = :cid ORDER BY createdAt DESC")
    suspend fun paymentsByCustomer(cid: String): List<ReceivablePaymentEntity>

    @Insert
    suspend fun insertPayment(row: ReceivablePaymentEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOutbox(row: OutboxEntity)

    /**
     * Room runs this in one transaction, so a failing outbox insert also rolls back the payment.
     */
    @Transaction
    suspend fun commitPayment(payment: ReceivablePaymentEntity, outbox: OutboxEntity) {
        insertPayment(payment)
        insertOutbox(outbox)
    }

    // Daftar customer yang masih punya sisa hutang (SUM grandTotal dikurangi paidAmount, dikurangi setoran), urut terbesar
    @Query("SELECT o.customerId AS customerId, o.customerName AS customerName, SUM(o.grandTotal - o.paidAmount) - COALESCE((SELECT SUM(r.amount) FROM receivable_payments r WHERE r.customerId = o.customerId), 0) AS outstanding FROM orders o WHERE o.status = 'DONE' AND o.customerId IS NOT NULL AND o.customerId != 'umum' AND o.grandTotal > o.paidAmount GROUP BY o.customerId, o.customerName HAVING outstanding > 0 ORDER BY outstanding DESC")
    fun customersWithDebtFlow(): Flow<List<CustomerDebtRow>>

    /**
     * Unpaid DONE orders less the customer's repayments; 0 when nothing is owed.
     */
    @Query("SELECT COALESCE((SELECT SUM(grandTotal - paidAmount) FROM orders WHERE customerId = :cid AND status = 'DONE' AND grandTotal > paidAmount), 0) - COALESCE((SELECT SUM(amount) FROM receivable_payments WHERE customerId = :cid), 0)")
    suspend fun outstandingOf(cid: String): Long
}
