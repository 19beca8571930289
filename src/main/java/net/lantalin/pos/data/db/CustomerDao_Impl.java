/*
 * Implements the customer data-access interface on a Room database, turning CustomerEntity objects
 * into rows of the customers table and back. Writes go through one insert adapter and four update
 * statements that the constructor builds once and each call borrows with acquire and returns with
 * release. Reads take a pooled query for each call, bind the keyword or id, and map every cursor
 * row into a CustomerEntity. Each suspend method wraps its work in a Callable that
 * CoroutinesRoom.execute runs with the caller's Continuation, so the caller resumes with the
 * result or the exception. customersFlow instead returns a Flow that runs its query again after
 * each change to the customers table.
 */
package net.lantalin.pos.data.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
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

/**
 * All methods share the one RoomDatabase given to the constructor, so every write and read here
 * goes to the same database.
 */
public final class CustomerDao_Impl implements CustomerDao {
    private final RoomDatabase __db;
    /**
     * Builds and binds the INSERT for single rows and for lists; both upsert and upsertAll use it.
     */
    private final EntityInsertionAdapter<CustomerEntity> __insertionAdapterOfCustomerEntity;
    /**
     * These four update statements are compiled from their SQL on first use and reused; a call
     * must acquire one, bind every placeholder, run it, and release it in a finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfAddPoints;
    private final SharedSQLiteStatement __preparedStmtOfAddSaldo;
    private final SharedSQLiteStatement __preparedStmtOfSetBalances;
    private final SharedSQLiteStatement __preparedStmtOfSoftDelete;

    public CustomerDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        // The insert adapter and the four statements only hold their SQL here; nothing touches the
        // database until a method runs.
        this.__insertionAdapterOfCustomerEntity = new EntityInsertionAdapter<CustomerEntity>(__db) {
            @Override
            protected String createQuery() {
                // On a clash with a uniqueness constraint, SQLite's OR REPLACE deletes the old row
                // and inserts this one, so an upsert overwrites all ten columns, points and saldo
                // included, with the entity's values.
                return "INSERT OR REPLACE INTO `customers` (`id`,`name`,`phone`,`email`,`teamId`,`points`,`saldo`,`updatedAt`,`deletedAt`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement supportSQLiteStatement, CustomerEntity customerEntity) {
                // Placeholder numbers follow the column order of the INSERT above, so adding a
                // column means changing both the query and these indices; id, name and updatedAt
                // get no null check.
                supportSQLiteStatement.bindString(1, customerEntity.getId());
                supportSQLiteStatement.bindString(2, customerEntity.getName());
                // phone, email, teamId and deletedAt may be null and are bound as SQL NULL, which
                // the read methods turn back into null through isNull.
                if (customerEntity.getPhone() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, customerEntity.getPhone());
                }
                if (customerEntity.getEmail() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, customerEntity.getEmail());
                }
                if (customerEntity.getTeamId() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, customerEntity.getTeamId());
                }
                supportSQLiteStatement.bindLong(6, customerEntity.getPoints());
                supportSQLiteStatement.bindLong(7, customerEntity.getSaldo());
                supportSQLiteStatement.bindString(8, customerEntity.getUpdatedAt());
                if (customerEntity.getDeletedAt() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, customerEntity.getDeletedAt());
                }
                // dirty is stored as the integer 1 or 0, and the readers map any non-zero value
                // back to true.
                supportSQLiteStatement.bindLong(10, customerEntity.getDirty() ? 1 : 0);
            }
        };
        this.__preparedStmtOfSoftDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Marks the row deleted by storing a timestamp instead of removing it; search and
                // customersFlow skip rows whose deletedAt is set, while byId and count still see
                // them.
                return "UPDATE customers SET deletedAt = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfAddPoints = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The sum is worked out inside SQLite, so the caller never reads the old value
                // first; with points at 120, pts of 30 gives 150 and pts of -30 gives 90.
                return "UPDATE customers SET points = points + ?, updatedAt = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfAddSaldo = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Same relative update for saldo: a saldo of 50000 with amt -20000 becomes 30000;
                // the value is not checked against zero here.
                return "UPDATE customers SET saldo = saldo + ?, updatedAt = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfSetBalances = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Overwrites both balances with absolute values instead of adding to them, and
                // stamps updatedAt with the given time.
                return "UPDATE customers SET points = ?, saldo = ?, updatedAt = ? WHERE id = ?";
            }
        };
    }

    @Override
    public Object upsert(final CustomerEntity row, Continuation<? super Unit> continuation) {
        // The true flag asks Room to run the Callable inside a transaction, which the code also
        // opens itself.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                CustomerDao_Impl
                        .this.__db
                        .beginTransaction();
                try {
                    CustomerDao_Impl
                            .this.__insertionAdapterOfCustomerEntity
                            .insert(row);
                    // Marking success only after the insert means an exception skips this line and
                    // endTransaction rolls the insert back.
                    CustomerDao_Impl
                            .this.__db
                            .setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CustomerDao_Impl
                            .this.__db
                            .endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object upsertAll(final List<CustomerEntity> rows, Continuation<? super Unit> continuation) {
        // The whole list goes in under one transaction: if any row fails, none of the list is
        // kept; an empty list inserts nothing and commits nothing.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                CustomerDao_Impl
                        .this.__db
                        .beginTransaction();
                try {
                    CustomerDao_Impl
                            .this.__insertionAdapterOfCustomerEntity
                            .insert(rows);
                    CustomerDao_Impl
                            .this.__db
                            .setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CustomerDao_Impl
                            .this.__db
                            .endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object softDelete(final String id, final String now, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                // The statement is acquired and bound before the transaction opens; the outer
                // finally returns it even when the update or the transaction throws.
                SupportSQLiteStatement statement = CustomerDao_Impl
                        .this.__preparedStmtOfSoftDelete
                        .acquire();
                // now fills the first placeholder (deletedAt) and id the second (the WHERE
                // clause), matching the order in the SQL.
                statement.bindString(1, now);
                statement.bindString(2, id);
                try {
                    CustomerDao_Impl
                            .this.__db
                            .beginTransaction();
                    try {
                        // The number of changed rows is ignored, so an unknown id is a silent
                        // no-op rather than an error.
                        statement.executeUpdateDelete();
                        CustomerDao_Impl
                                .this.__db
                                .setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        CustomerDao_Impl
                                .this.__db
                                .endTransaction();
                    }
                } finally {
                    // Releasing puts the statement back for the next acquire; skipping it would
                    // leave it borrowed.
                    CustomerDao_Impl
                            .this.__preparedStmtOfSoftDelete
                            .release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object addPoints(final String id, final long pts, final String now, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                SupportSQLiteStatement statement = CustomerDao_Impl
                        .this.__preparedStmtOfAddPoints
                        .acquire();
                // Binding order pts, now, id follows the three placeholders of the points update.
                statement.bindLong(1, pts);
                statement.bindString(2, now);
                statement.bindString(3, id);
                try {
                    CustomerDao_Impl
                            .this.__db
                            .beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        CustomerDao_Impl
                                .this.__db
                                .setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        CustomerDao_Impl
                                .this.__db
                                .endTransaction();
                    }
                } finally {
                    CustomerDao_Impl
                            .this.__preparedStmtOfAddPoints
                            .release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object addSaldo(final String id, final long amt, final String now, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                SupportSQLiteStatement statement = CustomerDao_Impl
                        .this.__preparedStmtOfAddSaldo
                        .acquire();
                // Binding order amt, now, id follows the three placeholders of the saldo update.
                statement.bindLong(1, amt);
                statement.bindString(2, now);
                statement.bindString(3, id);
                try {
                    CustomerDao_Impl
                            .this.__db
                            .beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        CustomerDao_Impl
                                .this.__db
                                .setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        CustomerDao_Impl
                                .this.__db
                                .endTransaction();
                    }
                } finally {
                    CustomerDao_Impl
                            .this.__preparedStmtOfAddSaldo
                            .release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object setBalances(final String id, final long points, final long saldo, final String now, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                SupportSQLiteStatement statement = CustomerDao_Impl
                        .this.__preparedStmtOfSetBalances
                        .acquire();
                // points, saldo, now and id fill the four placeholders in order; the same acquire,
                // transaction and release pattern as the other updates follows.
                statement.bindLong(1, points);
                statement.bindLong(2, saldo);
                statement.bindString(3, now);
                statement.bindString(4, id);
                try {
                    CustomerDao_Impl
                            .this.__db
                            .beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        CustomerDao_Impl
                                .this.__db
                                .setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        CustomerDao_Impl
                                .this.__db
                                .endTransaction();
                    }
                } finally {
                    CustomerDao_Impl
                            .this.__preparedStmtOfSetBalances
                            .release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object search(final String keyword, Continuation<? super List<CustomerEntity>> continuation) {
        // The keyword fills all three placeholders: the first lets an empty keyword match every
        // live row, the others match it anywhere in name or phone, so "08" finds a phone
        // "0812..."; a row whose phone is NULL can still match on name. At most 50 rows come back,
        // sorted by name.
        final RoomSQLiteQuery statement = RoomSQLiteQuery
                .acquire("SELECT * FROM customers WHERE deletedAt IS NULL AND (? = '' OR name LIKE '%' || ? || '%' OR phone LIKE '%' || ? || '%') ORDER BY name LIMIT 50", 3);
        statement.bindString(1, keyword);
        statement.bindString(2, keyword);
        statement.bindString(3, keyword);
        // false means no transaction for this read; the cancellation signal lets a cancelled
        // coroutine stop the running query.
        return CoroutinesRoom.execute(
                this.__db,
                false,
                DBUtil.createCancellationSignal(),
                new Callable<List<CustomerEntity>>() {
                    public List<CustomerEntity> call() throws Exception {
                        Cursor cursor = DBUtil
                                .query(
                                        CustomerDao_Impl
                                                .this.__db,
                                        statement,
                                        false,
                                        null);
                        try {
                            // Columns are looked up by name, so the column order of SELECT * does
                            // not matter; a missing column throws rather than reading the wrong
                            // field.
                            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "phone");
                            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "email");
                            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "teamId");
                            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "points");
                            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "saldo");
                            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
                            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "deletedAt");
                            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
                            // getCount sizes the list up front, and the loop adds one entity per
                            // row until moveToNext returns false.
                            ArrayList<CustomerEntity> arrayList = new ArrayList<>(cursor.getCount());
                            while (cursor.moveToNext()) {
                                // Arguments go in the CustomerEntity constructor order: id, name,
                                // phone, email, teamId, points, saldo, updatedAt, deletedAt,
                                // dirty.
                                CustomerEntity customerEntity = new CustomerEntity(
                                        cursor.getString(columnIndexOrThrow),
                                        cursor.getString(columnIndexOrThrow2),
                                        cursor.isNull(columnIndexOrThrow3) ? null : cursor.getString(columnIndexOrThrow3),
                                        cursor.isNull(columnIndexOrThrow4) ? null : cursor.getString(columnIndexOrThrow4),
                                        cursor.isNull(columnIndexOrThrow5) ? null : cursor.getString(columnIndexOrThrow5),
                                        cursor.getLong(columnIndexOrThrow6),
                                        cursor.getLong(columnIndexOrThrow7),
                                        cursor.getString(columnIndexOrThrow8),
                                        cursor.isNull(columnIndexOrThrow9) ? null : cursor.getString(columnIndexOrThrow9),
                                        cursor.getInt(columnIndexOrThrow10) != 0);
                                arrayList.add(customerEntity);
                            }
                            return arrayList;
                        } finally {
                            // Closing the cursor and then releasing the query returns both even
                            // when mapping throws; the query is acquired anew on each call, so
                            // releasing it here is final.
                            cursor.close();
                            statement.release();
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object byId(final String id, Continuation<? super CustomerEntity> continuation) {
        // Unlike search, no deletedAt filter is applied, so a soft-deleted customer is still
        // returned by id.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM customers WHERE id = ?", 1);
        statement.bindString(1, id);
        return CoroutinesRoom.execute(
                this.__db,
                false,
                DBUtil.createCancellationSignal(),
                new Callable<CustomerEntity>() {
                    public CustomerEntity call() throws Exception {
                        Cursor cursor = DBUtil
                                .query(
                                        CustomerDao_Impl
                                                .this.__db,
                                        statement,
                                        false,
                                        null);
                        try {
                            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "phone");
                            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "email");
                            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "teamId");
                            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "points");
                            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "saldo");
                            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
                            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "deletedAt");
                            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
                            // Stays null when no row has this id, so the caller receives null
                            // rather than an exception.
                            CustomerEntity customerEntity = null;
                            // moveToFirst reads only the first row of the cursor.
                            if (cursor.moveToFirst()) {
                                customerEntity = new CustomerEntity(
                                        cursor.getString(columnIndexOrThrow),
                                        cursor.getString(columnIndexOrThrow2),
                                        cursor.isNull(columnIndexOrThrow3) ? null : cursor.getString(columnIndexOrThrow3),
                                        cursor.isNull(columnIndexOrThrow4) ? null : cursor.getString(columnIndexOrThrow4),
                                        cursor.isNull(columnIndexOrThrow5) ? null : cursor.getString(columnIndexOrThrow5),
                                        cursor.getLong(columnIndexOrThrow6),
                                        cursor.getLong(columnIndexOrThrow7),
                                        cursor.getString(columnIndexOrThrow8),
                                        cursor.isNull(columnIndexOrThrow9) ? null : cursor.getString(columnIndexOrThrow9),
                                        cursor.getInt(columnIndexOrThrow10) != 0);
                            }
                            return customerEntity;
                        } finally {
                            cursor.close();
                            statement.release();
                        }
                    }
                },
                continuation);
    }

    @Override
    public Flow<List<CustomerEntity>> customersFlow(final String kw) {
        // The same filter as search but with no LIMIT, so every matching live customer is emitted.
        final RoomSQLiteQuery statement = RoomSQLiteQuery
                .acquire("SELECT * FROM customers WHERE deletedAt IS NULL AND (? = '' OR name LIKE '%' || ? || '%' OR phone LIKE '%' || ? || '%') ORDER BY name", 3);
        statement.bindString(1, kw);
        statement.bindString(2, kw);
        statement.bindString(3, kw);
        // Listing "customers" as the watched table makes any write there, including upsert,
        // softDelete and the balance updates, run the Callable again and emit a fresh list.
        return CoroutinesRoom.createFlow(
                this.__db,
                false,
                new String[]{"customers"},
                new Callable<List<CustomerEntity>>() {
                    public List<CustomerEntity> call() throws Exception {
                        Cursor cursor = DBUtil
                                .query(
                                        CustomerDao_Impl
                                                .this.__db,
                                        statement,
                                        false,
                                        null);
                        try {
                            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "phone");
                            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "email");
                            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "teamId");
                            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "points");
                            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "saldo");
                            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
                            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "deletedAt");
                            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
                            // Each run builds a new list, so the list emitted before it is never
                            // changed.
                            ArrayList<CustomerEntity> arrayList = new ArrayList<>(cursor.getCount());
                            while (cursor.moveToNext()) {
                                CustomerEntity customerEntity = new CustomerEntity(
                                        cursor.getString(columnIndexOrThrow),
                                        cursor.getString(columnIndexOrThrow2),
                                        cursor.isNull(columnIndexOrThrow3) ? null : cursor.getString(columnIndexOrThrow3),
                                        cursor.isNull(columnIndexOrThrow4) ? null : cursor.getString(columnIndexOrThrow4),
                                        cursor.isNull(columnIndexOrThrow5) ? null : cursor.getString(columnIndexOrThrow5),
                                        cursor.getLong(columnIndexOrThrow6),
                                        cursor.getLong(columnIndexOrThrow7),
                                        cursor.getString(columnIndexOrThrow8),
                                        cursor.isNull(columnIndexOrThrow9) ? null : cursor.getString(columnIndexOrThrow9),
                                        cursor.getInt(columnIndexOrThrow10) != 0);
                                arrayList.add(customerEntity);
                            }
                            return arrayList;
                        } finally {
                            // Only the cursor is closed after each run; the bound statement is
                            // kept for the next run.
                            cursor.close();
                        }
                    }

                    // The flow re-runs the query, so the statement is released only when the callable is collected.
                    @Override
                    protected void finalize() {
                        statement.release();
                    }
                });
    }

    @Override
    public Object count(Continuation<? super Integer> continuation) {
        // Counts every row, soft-deleted ones included, since there is no deletedAt filter.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM customers", 0);
        return CoroutinesRoom.execute(
                this.__db,
                false,
                DBUtil.createCancellationSignal(),
                new Callable<Integer>() {
                    public Integer call() throws Exception {
                        Cursor cursor = DBUtil
                                .query(
                                        CustomerDao_Impl
                                                .this.__db,
                                        statement,
                                        false,
                                        null);
                        try {
                            // Starts at 0 so an empty cursor still yields a number; COUNT(*)
                            // itself returns one row, giving 0 for an empty table.
                            int i = 0;
                            if (cursor.moveToFirst()) {
                                i = cursor.getInt(0);
                            }
                            Integer valueOf = Integer.valueOf(i);
                            return valueOf;
                        } finally {
                            cursor.close();
                            statement.release();
                        }
                    }
                },
                continuation);
    }

    /**
     * Returns an empty list because every column maps to a String, long or boolean, so no type
     * converter is needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
