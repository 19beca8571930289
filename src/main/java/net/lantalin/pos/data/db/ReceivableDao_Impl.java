/*
 * Stores customer debt repayments and outbox rows, and reads how much each customer still owes, on
 * top of a shared RoomDatabase. Writes go through two insertion adapters built once in the
 * constructor. Each write runs inside its own transaction on Room's coroutine executor.
 * commitPayment runs the interface's default commitPayment inside one enclosing transaction, so
 * the writes it makes commit or roll back together. Outstanding debt is worked out in SQL as the
 * unpaid remainder of DONE orders minus all repayments, either as a live Flow over every customer
 * or once for a single customer. Read methods bind the customer id, run off the caller's thread
 * with a cancellation signal, and release the pooled statement when they finish.
 */
package net.lantalin.pos.data.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReceivableDao_Impl implements ReceivableDao {
  // Shared by every method: transactions, insertion adapters and queries all run against this one
  // database.
  private final RoomDatabase db;

  // Compiles its INSERT once and reuses the statement on every insertPayment call.
  private final EntityInsertionAdapter<ReceivablePaymentEntity> __insertionAdapterOfReceivablePaymentEntity;

  // Same reuse as the payment adapter, but for outbox rows; its conflict rule differs, see
  // createQuery below.
  private final EntityInsertionAdapter<OutboxEntity> __insertionAdapterOfOutboxEntity;

  public ReceivableDao_Impl(@NonNull final RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfReceivablePaymentEntity = new EntityInsertionAdapter<ReceivablePaymentEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a second payment with an existing id fail with a constraint exception
        // instead of overwriting the first. Inside insertPayment that exception skips
        // setTransactionSuccessful, so the insert is rolled back. The column order here fixes the
        // bind indices 1 to 7 used below.
        return "INSERT OR ABORT INTO `receivable_payments` (`id`,`customerId`,`customerName`,`amount`,`note`,`createdAt`,`syncedAt`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ReceivablePaymentEntity entity) {
        // Bind indices are 1-based and follow the column list in createQuery. Every field except
        // syncedAt is bound straight as text or integer.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getCustomerId());
        statement.bindString(3, entity.getCustomerName());
        statement.bindLong(4, entity.getAmount());
        statement.bindString(5, entity.getNote());
        statement.bindString(6, entity.getCreatedAt());
        // bindString does not take null, so a missing syncedAt is written as SQL NULL through
        // bindNull.
        if (entity.getSyncedAt() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSyncedAt());
        }
      }
    };
    this.__insertionAdapterOfOutboxEntity = new EntityInsertionAdapter<OutboxEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE deletes any outbox row with the same id and writes this one in its place.
        // Inserting an entry again with a new status, attempts or error therefore updates it
        // rather than failing, unlike payments.
        return "INSERT OR REPLACE INTO `outbox` (`id`,`entity`,`entityId`,`payload`,`status`,`attempts`,`lastError`,`nextRetryAt`,`createdAt`,`sentAt`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final OutboxEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getEntity());
        statement.bindString(3, entity.getEntityId());
        statement.bindString(4, entity.getPayload());
        statement.bindString(5, entity.getStatus());
        // attempts is stored as an integer column. lastError, nextRetryAt and sentAt below may be
        // null and each gets bindNull in that case.
        statement.bindLong(6, entity.getAttempts());
        if (entity.getLastError() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLastError());
        }
        if (entity.getNextRetryAt() == null) {
          statement.bindNull(8);
        } else {
          // nextRetryAt is a nullable number, so it is bound as an integer, not as text like the
          // timestamps.
          statement.bindLong(8, entity.getNextRetryAt());
        }
        statement.bindString(9, entity.getCreatedAt());
        if (entity.getSentAt() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getSentAt());
        }
      }
    };
  }

  // Suspends the caller and runs the insert on Room's transaction executor (second argument true),
  // so it never blocks the calling thread.
  @Override
  public Object insertPayment(final ReceivablePaymentEntity row,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          __insertionAdapterOfReceivablePaymentEntity.insert(row);
          // Marked successful only after insert returned. If insert throws, this line is skipped
          // and endTransaction rolls the insert back.
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // In finally so the transaction is always closed, whether the insert succeeded or threw.
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertOutbox(final OutboxEntity row,
      final Continuation<? super Unit> $completion) {
    // Same pattern as insertPayment: one insert, one transaction, rollback if the adapter throws.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          __insertionAdapterOfOutboxEntity.insert(row);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object commitPayment(final ReceivablePaymentEntity payment, final OutboxEntity outbox,
      final Continuation<? super Unit> $completion) {
    // withTransaction opens one transaction that lasts across the whole suspend call and passes
    // this DAO into the interface's default body. Inserts it makes through insertPayment or
    // insertOutbox then nest inside that transaction. Their own begin/end pairs do not commit on
    // their own, so a failure anywhere rolls back every write in the call.
    return RoomDatabaseKt.withTransaction(db, (__cont) -> ReceivableDao.DefaultImpls.commitPayment(ReceivableDao_Impl.this, payment, outbox, __cont), $completion);
  }

  @Override
  public Flow<List<CustomerDebtRow>> customersWithDebtFlow() {
    // For each customer, sums grandTotal minus paidAmount over their DONE, underpaid orders, then
    // subtracts all their repayments. COALESCE makes a customer with no repayments subtract 0.
    // Example: orders of 100000 paid 40000 and 50000 paid 0 give 110000; repayments of 30000 leave
    // 80000. HAVING drops customers at zero or below, and the largest debt comes first.
    final String _sql = "SELECT o.customerId AS customerId, o.customerName AS customerName, SUM(o.grandTotal - o.paidAmount) - COALESCE((SELECT SUM(r.amount) FROM receivable_payments r WHERE r.customerId = o.customerId), 0) AS outstanding FROM orders o WHERE o.status = 'DONE' AND o.customerId IS NOT NULL AND o.grandTotal > o.paidAmount GROUP BY o.customerId, o.customerName HAVING outstanding > 0 ORDER BY outstanding DESC";
    // No placeholders, so the statement is acquired with zero arguments and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createFlow runs the query again whenever receivable_payments or orders changes. A new
    // payment or order therefore emits a fresh list without polling.
    return CoroutinesRoom.createFlow(db, false, new String[] {"receivable_payments","orders"}, new Callable<List<CustomerDebtRow>>() {
      @Override
      @NonNull
      public List<CustomerDebtRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Columns are read by position because the SELECT fixes their order: customerId,
          // customerName, outstanding.
          final List<CustomerDebtRow> _result = new ArrayList<CustomerDebtRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CustomerDebtRow _item;
            final String _tmpCustomerId;
            _tmpCustomerId = _cursor.getString(0);
            final String _tmpCustomerName;
            _tmpCustomerName = _cursor.getString(1);
            final long _tmpOutstanding;
            // outstanding is read as a long to match the integer money columns it is computed
            // from.
            _tmpOutstanding = _cursor.getLong(2);
            _item = new CustomerDebtRow(_tmpCustomerId,_tmpCustomerName,_tmpOutstanding);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The same statement is reused every time the flow runs again, so it is released only when
      // this callable is collected, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object outstandingOf(final String cid, final Continuation<? super Long> $completion) {
    // Same formula as the flow, for one customer. Both sides are wrapped in COALESCE, and there is
    // no HAVING, so zero and negative results come back as they are. Example: no DONE orders but
    // 20000 repaid gives -20000; no orders and no payments give 0.
    final String _sql = "SELECT COALESCE((SELECT SUM(grandTotal - paidAmount) FROM orders WHERE customerId = ? AND status = 'DONE' AND grandTotal > paidAmount), 0) - COALESCE((SELECT SUM(amount) FROM receivable_payments WHERE customerId = ?), 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The customer id fills both placeholders: the orders subquery and the payments subquery.
    _statement.bindString(_argIndex, cid);
    _argIndex = 2;
    _statement.bindString(_argIndex, cid);
    // Lets cancelling the calling coroutine interrupt the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Long _result;
          // An aggregate SELECT with no FROM or GROUP BY yields exactly one row. The else branch
          // returning 0 only covers an empty cursor.
          if (_cursor.moveToFirst()) {
            final long _tmp;
            _tmp = _cursor.getLong(0);
            _result = _tmp;
          } else {
            _result = 0L;
          }
          return _result;
        } finally {
          _cursor.close();
          // A one-shot query releases its pooled statement as soon as the cursor is done, unlike
          // the flow above.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object unpaidOrders(final String cid, final Continuation<? super List<OrderEntity>> $completion) {
    // Only DONE orders still short of grandTotal are returned, oldest first by the text order of
    // createdAt.
    final String _sql = "SELECT * FROM orders WHERE customerId = ? AND status = 'DONE' AND grandTotal > paidAmount ORDER BY createdAt";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cid);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<OrderEntity>>() {
      @Override
      @NonNull
      public List<OrderEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // With SELECT * the column order comes from the table, so each index is looked up by
          // name. A missing column throws here before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfInvoiceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "invoiceNo");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerName");
          final int _cursorIndexOfTeamId = CursorUtil.getColumnIndexOrThrow(_cursor, "teamId");
          final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
          final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "tableId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfSubTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "subTotal");
          final int _cursorIndexOfDiskonItem = CursorUtil.getColumnIndexOrThrow(_cursor, "diskonItem");
          final int _cursorIndexOfDiscountTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "discountTotal");
          final int _cursorIndexOfVoucherTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherTotal");
          final int _cursorIndexOfVoucherCode = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherCode");
          final int _cursorIndexOfOrderCostTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "orderCostTotal");
          final int _cursorIndexOfShippingCost = CursorUtil.getColumnIndexOrThrow(_cursor, "shippingCost");
          final int _cursorIndexOfTax = CursorUtil.getColumnIndexOrThrow(_cursor, "tax");
          final int _cursorIndexOfTaxType = CursorUtil.getColumnIndexOrThrow(_cursor, "taxType");
          final int _cursorIndexOfGrandTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "grandTotal");
          final int _cursorIndexOfPaidAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "paidAmount");
          final int _cursorIndexOfChangeAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "changeAmount");
          final int _cursorIndexOfDebtBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "debtBefore");
          final int _cursorIndexOfDebtAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "debtAfter");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfKasir = CursorUtil.getColumnIndexOrThrow(_cursor, "kasir");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final List<OrderEntity> _result = new ArrayList<OrderEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OrderEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpInvoiceNo;
            _tmpInvoiceNo = _cursor.getString(_cursorIndexOfInvoiceNo);
            final String _tmpDeviceId;
            _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            final String _tmpCustomerId;
            // Nullable columns are checked with isNull and mapped to Java null. Columns not
            // checked are treated as always present.
            if (_cursor.isNull(_cursorIndexOfCustomerId)) {
              _tmpCustomerId = null;
            } else {
              _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
            }
            final String _tmpCustomerName;
            _tmpCustomerName = _cursor.getString(_cursorIndexOfCustomerName);
            final String _tmpTeamId;
            if (_cursor.isNull(_cursorIndexOfTeamId)) {
              _tmpTeamId = null;
            } else {
              _tmpTeamId = _cursor.getString(_cursorIndexOfTeamId);
            }
            final String _tmpOrderType;
            if (_cursor.isNull(_cursorIndexOfOrderType)) {
              _tmpOrderType = null;
            } else {
              _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
            }
            final String _tmpTableId;
            if (_cursor.isNull(_cursorIndexOfTableId)) {
              _tmpTableId = null;
            } else {
              _tmpTableId = _cursor.getString(_cursorIndexOfTableId);
            }
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final long _tmpSubTotal;
            _tmpSubTotal = _cursor.getLong(_cursorIndexOfSubTotal);
            final long _tmpDiskonItem;
            _tmpDiskonItem = _cursor.getLong(_cursorIndexOfDiskonItem);
            final long _tmpDiscountTotal;
            _tmpDiscountTotal = _cursor.getLong(_cursorIndexOfDiscountTotal);
            final long _tmpVoucherTotal;
            _tmpVoucherTotal = _cursor.getLong(_cursorIndexOfVoucherTotal);
            final String _tmpVoucherCode;
            if (_cursor.isNull(_cursorIndexOfVoucherCode)) {
              _tmpVoucherCode = null;
            } else {
              _tmpVoucherCode = _cursor.getString(_cursorIndexOfVoucherCode);
            }
            final long _tmpOrderCostTotal;
            _tmpOrderCostTotal = _cursor.getLong(_cursorIndexOfOrderCostTotal);
            final long _tmpShippingCost;
            _tmpShippingCost = _cursor.getLong(_cursorIndexOfShippingCost);
            final long _tmpTax;
            _tmpTax = _cursor.getLong(_cursorIndexOfTax);
            final String _tmpTaxType;
            if (_cursor.isNull(_cursorIndexOfTaxType)) {
              _tmpTaxType = null;
            } else {
              _tmpTaxType = _cursor.getString(_cursorIndexOfTaxType);
            }
            final long _tmpGrandTotal;
            _tmpGrandTotal = _cursor.getLong(_cursorIndexOfGrandTotal);
            final long _tmpPaidAmount;
            _tmpPaidAmount = _cursor.getLong(_cursorIndexOfPaidAmount);
            final long _tmpChangeAmount;
            _tmpChangeAmount = _cursor.getLong(_cursorIndexOfChangeAmount);
            final long _tmpDebtBefore;
            _tmpDebtBefore = _cursor.getLong(_cursorIndexOfDebtBefore);
            final long _tmpDebtAfter;
            _tmpDebtAfter = _cursor.getLong(_cursorIndexOfDebtAfter);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpKasir;
            if (_cursor.isNull(_cursorIndexOfKasir)) {
              _tmpKasir = null;
            } else {
              _tmpKasir = _cursor.getString(_cursorIndexOfKasir);
            }
            final String _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getString(_cursorIndexOfSyncedAt);
            }
            final String _tmpServerId;
            if (_cursor.isNull(_cursorIndexOfServerId)) {
              _tmpServerId = null;
            } else {
              _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
            }
            // The arguments must follow the OrderEntity constructor's order. Swapping two long
            // fields such as grandTotal and paidAmount would compile but fill the wrong values.
            _item = new OrderEntity(_tmpId,_tmpInvoiceNo,_tmpDeviceId,_tmpCustomerId,_tmpCustomerName,_tmpTeamId,_tmpOrderType,_tmpTableId,_tmpCreatedAt,_tmpSubTotal,_tmpDiskonItem,_tmpDiscountTotal,_tmpVoucherTotal,_tmpVoucherCode,_tmpOrderCostTotal,_tmpShippingCost,_tmpTax,_tmpTaxType,_tmpGrandTotal,_tmpPaidAmount,_tmpChangeAmount,_tmpDebtBefore,_tmpDebtAfter,_tmpStatus,_tmpKasir,_tmpSyncedAt,_tmpServerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object paymentsByCustomer(final String cid,
      final Continuation<? super List<ReceivablePaymentEntity>> $completion) {
    // All of one customer's repayments, newest first, with no filter on sync state.
    final String _sql = "SELECT * FROM receivable_payments WHERE customerId = ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cid);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<ReceivablePaymentEntity>>() {
      @Override
      @NonNull
      public List<ReceivablePaymentEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerName");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final List<ReceivablePaymentEntity> _result = new ArrayList<ReceivablePaymentEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ReceivablePaymentEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCustomerId;
            _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
            final String _tmpCustomerName;
            _tmpCustomerName = _cursor.getString(_cursorIndexOfCustomerName);
            final long _tmpAmount;
            _tmpAmount = _cursor.getLong(_cursorIndexOfAmount);
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final String _tmpSyncedAt;
            // syncedAt is the only nullable payment column, matching the bindNull case in the
            // insertion adapter.
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getString(_cursorIndexOfSyncedAt);
            }
            _item = new ReceivablePaymentEntity(_tmpId,_tmpCustomerId,_tmpCustomerName,_tmpAmount,_tmpNote,_tmpCreatedAt,_tmpSyncedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Empty because every column here maps directly to a String or long, so no type converters are
  // needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
