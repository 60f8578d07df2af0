/*
 * Stores orders in a local SQLite database and offers queries, a binary backup and restore,
 * deletion by date range, and schema creation or upgrade. Each order is kept as a serialized blob
 * in the `order` table, keyed by id, create time, waiter and terminal, with the table id and
 * closed flag copied into columns so queries can filter on them. A second table,
 * `order_lastEditTime`, holds one edit time per order key and is what the terminal-based "changed
 * since" queries read. Every public data method takes the same static lock, opens the database,
 * does its work and closes the database before releasing the lock.
 */
package net.norbedor.waiter2.pda.android.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import gr.cyralix.ktel.common.android.MyAndroidLogger;
import gr.cyralix.ktel.common.dataobjects.duty.MyDate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderBaseKey;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "waiter2";
    private static final int DB_VERSION = 2;

    /**
     * Static, so every DataBaseHelper instance shares it. Each public data method opens and closes
     * the database inside this lock, which means two helpers never use or close the connection at
     * the same time.
     */
    private static final Object lock = new Object();

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Replaces the stored copy of the order: each table is cleared of the four-part key and then
     * given a new row, all in one transaction. A null create time or last edit time fails with
     * NullPointerException before anything is committed. Returns the row id of the new `order`
     * row.
     */
    public long insert(Order order) throws SQLException {
        SQLiteDatabase db = null;
        synchronized (lock) {
            try {
                db = getWritableDatabase();
                db.beginTransaction();
                {
                    // Deleting first lets an order that is already stored be saved again without a
                    // primary-key clash. Dates are stored as epoch milliseconds.
                    db.delete("`order_lastEditTime`", "order_id=? AND createTime=? AND createWaiterId=? AND createTerminalId=?", new String[]{String.valueOf(order.getId()), String.valueOf(order.getCreateTime().getTime()), String.valueOf(order.getCreateWaiterId()), String.valueOf(order.getCreateTerminalId())});
                    ContentValues values = new ContentValues();
                    values.put("order_id", order.getId());
                    values.put("createTime", order.getCreateTime().getTime());
                    values.put("createWaiterId", order.getCreateWaiterId());
                    values.put("createTerminalId", order.getCreateTerminalId());
                    values.put("lastEditTime", order.getLastEditTime().getTime());
                    // The edit-time row is written before the order row, in the same transaction,
                    // so if the order insert fails neither change is kept.
                    db.insertOrThrow("`order_lastEditTime`", "0", values);
                }
                {
                    db.delete("`order`", "id=? AND createTime=? AND createWaiterId=? AND createTerminalId=?", new String[]{String.valueOf(order.getId()), String.valueOf(order.getCreateTime().getTime()), String.valueOf(order.getCreateWaiterId()), String.valueOf(order.getCreateTerminalId())});
                    ContentValues values = new ContentValues();
                    values.put("id", order.getId());
                    values.put("createTime", order.getCreateTime().getTime());
                    values.put("createWaiterId", order.getCreateWaiterId());
                    values.put("createTerminalId", order.getCreateTerminalId());
                    values.put("tableId", order.getTableId());
                    // The boolean is stored as 1 or 0 because getOrders filters on closed=0.
                    values.put("closed", order.isClosed() ? 1 : 0);
                    // toByteArray may throw MySerializatorException, which ends the transaction
                    // without committing, so the edit-time row written above is discarded too.
                    values.put("data", order.toByteArray());
                    long orderLinesInserted = db.insertOrThrow("`order`", "0", values);
                    if (orderLinesInserted < 0) {
                        throw new SQLException("insert returned wrong id: " + orderLinesInserted);
                    }
                    // Must come after both inserts. The finally block ends the transaction and
                    // commits only if this line was reached.
                    db.setTransactionSuccessful();
                    return orderLinesInserted;
                }
            } catch (SQLiteException e) {
                throw new SQLException("Error openning db: " + e.getMessage());
            } catch (MySerializatorException e) {
                throw new SQLException("Error storing MySerializable: " + e.getClass().getName() + ":" + e.getMessage());
            } finally {
                if (db != null) {
                    // On the success path and on every failure after beginTransaction, the
                    // transaction is still open here. Ending it rolls back unless it was marked
                    // successful.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.close();
                }
            }
        }
    }

    /**
     * Returns the deserialized orders created between from and to, with both ends included by
     * BETWEEN. A null waiter means orders from every waiter. With openOrdersOnly set, only rows
     * whose closed column is 0 are returned. If nothing matches, the list is empty.
     */
    public List<Order> getOrders(Waiter waiter, Date from, Date to, boolean openOrdersOnly) throws SQLException {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                db = getWritableDatabase();
                // The waiter id is written straight into the SQL text, while the two dates are
                // passed as bound arguments.
                cursor = db.query("`order`", new String[]{"data"}, "createTime BETWEEN ? AND ?" + (waiter != null ? " AND createWaiterId=" + waiter.getId() : "") + (openOrdersOnly ? " AND closed=0" : ""), new String[]{String.valueOf(from.getTime()), String.valueOf(to.getTime())}, null, null, null);
                List<Order> orders = new ArrayList<Order>();
                if (cursor.moveToFirst()) {
                    do {
                        orders.add(Order.fromByteArray(cursor.getBlob(0)));
                    } while (cursor.moveToNext());
                }
                return orders;
            } catch (SQLiteException e) {
                throw new SQLException("Error openning db: " + e.getMessage());
            } catch (MySerializatorException e) {
                throw new SQLException("Error restoring MySerializable: " + e.getClass().getName() + ":" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    public Order getOrder(Order order) throws SQLException {
        return getOrder(order.getKey());
    }

    /**
     * Looks up one order by its full four-part key. Returns null when no row matches, and
     * deserializes the first row otherwise. The primary key allows at most one match.
     */
    public Order getOrder(OrderBaseKey key) throws SQLException {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                db = getWritableDatabase();
                cursor = db.query("`order`", new String[]{"data"}, "id=? AND createTime=? AND createWaiterId=? AND createTerminalId=?", new String[]{String.valueOf(key.getOrderId()), String.valueOf(key.getCreateTime().getTime()), String.valueOf(key.getCreateWaiterId()), String.valueOf(key.getCreateTerminalId())}, null, null, null);
                Order order;
                if (cursor.moveToFirst()) {
                    order = Order.fromByteArray(cursor.getBlob(0));
                } else {
                    order = null;
                }
                return order;
            } catch (SQLiteException e) {
                throw new SQLException("Error openning db: " + e.getMessage());
            } catch (MySerializatorException e) {
                throw new SQLException("Error restoring MySerializable: " + e.getClass().getName() + ":" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Lists the keys of orders from the given terminal whose last edit time is strictly later than
     * the given time, oldest edit first. This lets a caller process changes in order and then
     * resume from the last edit time it saw.
     */
    public List<OrderBaseKey> getOrdersAfterGivenLastEditTime(long givenCreateTerminalId, Date givenLastEditTime) throws SQLException {
        SQLiteDatabase db = null;
        synchronized (lock) {
            try {
                db = getWritableDatabase();
                Cursor cursor = db.query("`order_lastEditTime`", new String[]{"order_id", "createTime", "createWaiterId", "createTerminalId"}, "lastEditTime>? AND createTerminalId=" + givenCreateTerminalId, new String[]{String.valueOf(givenLastEditTime.getTime())}, null, null, "lastEditTime ASC");
                List<OrderBaseKey> orders = new ArrayList<OrderBaseKey>();
                if (cursor.moveToFirst()) {
                    do {
                        // Columns are read by position in the projection above: order id, create
                        // time as epoch ms, waiter id as int, terminal id.
                        orders.add(new OrderBaseKey(cursor.getLong(0), new Date(cursor.getLong(1)), cursor.getInt(2), cursor.getLong(3)));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return orders;
            } catch (SQLiteException e) {
                throw new SQLException("Error openning db: " + e.getMessage());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Returns the newest edit time recorded for the terminal. The query sorts by lastEditTime
     * descending and is limited to one row.
     */
    public Date getLatestLastEditTime(long givenCreateTerminalId) throws SQLException {
        SQLiteDatabase db = null;
        synchronized (lock) {
            try {
                db = getWritableDatabase();
                Cursor cursor = db.query("`order_lastEditTime`", new String[]{"lastEditTime"}, "createTerminalId=" + givenCreateTerminalId, null, null, null, "lastEditTime DESC", "1");
                Date latestLastEditTime;
                if (cursor.moveToFirst()) {
                    latestLastEditTime = new Date(cursor.getLong(0));
                } else {
                    // When the terminal has no rows, a fixed early MyDate is returned instead of
                    // null. Passing it to getOrdersAfterGivenLastEditTime then matches that
                    // terminal's rows.
                    latestLastEditTime = new MyDate(1900, 1, 1);
                }
                cursor.close();
                return latestLastEditTime;

            } catch (SQLiteException e) {
                throw new SQLException("Error openning db: " + e.getMessage());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Returns one {MyDate, Integer count} pair for each run of consecutive rows, with rows sorted
     * by createTime, whose MyDate built from createTime compares equal. For example, rows giving
     * dates A, A, B yield [A,2] and [B,1]. An empty table yields an empty list.
     */
    public List<Object[]> getOrderStats() throws SQLException {
        SQLiteDatabase db = null;
        synchronized (lock) {
            try {
                db = getWritableDatabase();
                Cursor cursor = db.query("`order`", new String[]{"createTime"}, null, null, null, null, "createTime");
                MyDate date = null;
                int count = 0;
                List<Object[]> orderStats = new ArrayList<Object[]>();
                if (cursor.moveToFirst()) {
                    do {
                        MyDate d = new MyDate(cursor.getLong(0));
                        if (date == null) {
                            date = d;
                            count = 1;
                        } else if (d.equals(date)) {
                            count++;
                        } else {
                            orderStats.add(new Object[]{date, Integer.valueOf(count)});
                            date = d;
                            count = 1;
                        }
                    } while (cursor.moveToNext());
                    // The last run is only closed when the cursor is exhausted, so it is added
                    // after the loop. This is guarded by moveToFirst, so an empty result adds
                    // nothing.
                    orderStats.add(new Object[]{date, Integer.valueOf(count)});
                }
                cursor.close();
                return orderStats;
            } catch (SQLiteException e) {
                throw new SQLException("Error openning db: " + e.getMessage());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Writes a stream made of two ints (the backup type, then the format version) followed by the
     * raw serialized blob of each order created in the date range, in createTime order.
     * restoreOrders expects exactly this layout.
     */
    public void backupOrders(MyDate fromDate, MyDate toDate, OutputStream out) throws IOException {
        // The lower bound is fromDate at 00:00. The upper bound is the MyDate made from toDate and
        // 1, also at 00:00. BETWEEN includes both bounds.
        Date from = fromDate.getDateWithTime(0, 0);
        Date to = new MyDate(toDate, 1).getDateWithTime(0, 0);
        DataOutputStream compressor = new DataOutputStream(out);
        compressor.writeInt(BACKUP_TYPE_ORDERS);
        compressor.writeInt(BACKUP_TYPE_ORDERS_VERSION);
        // The header is flushed to out before the blobs are written straight to out, so the header
        // bytes come first in the stream.
        compressor.flush();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                db = getWritableDatabase();
                cursor = db.query("`order`", new String[]{"data"}, "createTime BETWEEN ? AND ?", new String[]{String.valueOf(from.getTime()), String.valueOf(to.getTime())}, null, null, "createTime");
                if (cursor.moveToFirst()) {
                    do {
                        byte[] orderBytes = cursor.getBlob(0);
                        out.write(orderBytes);
                    } while (cursor.moveToNext());
                }
                out.flush();
            } catch (SQLiteException e) {
                throw new SQLException("Error openning db: " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Reads the header written by backupOrders and rejects any other type or version with
     * IOException. It then deserializes orders one after another and stores each through insert,
     * which replaces any existing copy. Returns how many orders were read.
     */
    public int restoreOrders(InputStream in) throws IOException, MySerializatorException {
        DataInputStream decompressor = new DataInputStream(in);
        int type = decompressor.readInt();
        if (type != BACKUP_TYPE_ORDERS) {
            throw new IOException("Wrong type of file: " + type);
        }
        int version = decompressor.readInt();
        if (version != BACKUP_TYPE_ORDERS_VERSION) {
            throw new IOException("Wrong version of file: " + version);
        }
        // insert takes the same lock again. Java monitors are reentrant, so the calling thread
        // holds it for the whole restore.
        synchronized (lock) {
            int ordersRestored = 0;
            try {
                do {
                    Order order = Order.fromInputStream(decompressor);
                    // The counter is raised before insert runs. If insert throws SQLException,
                    // that exception propagates and the count is never returned.
                    ordersRestored++;
                    insert(order);
                } while (true);
            } catch (MySerializatorException e) {
                // end of stream is reported as a serialization error caused by EOFException
                Throwable cause = e.getCause();
                // Any other serialization failure is rethrown, so a corrupt order stops the
                // restore. Orders stored before it remain in the database.
                if (cause != null && cause instanceof EOFException) {
                    return ordersRestored;
                }
                throw e;
            }
        }
    }

    /**
     * Deletes orders created in the same day-based range that backupOrders uses and returns how
     * many `order` rows were removed. Only the `order` table is touched.
     */
    public int deleteOrders(MyDate fromDate, MyDate toDate) {
        Date from = fromDate.getDateWithTime(0, 0);
        Date to = new MyDate(toDate, 1).getDateWithTime(0, 0);
        SQLiteDatabase db = null;
        synchronized (lock) {
            try {
                db = getWritableDatabase();
                int result = db.delete("`order`", "createTime BETWEEN ? AND ?", new String[]{String.valueOf(from.getTime()), String.valueOf(to.getTime())});
                return result;
            } catch (SQLiteException e) {
                throw new SQLException("Error openning db: " + e.getMessage());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MyAndroidLogger.getDefaultLogger().debug("onCreate(" + db.getPath() + ")");
        try {
            db.execSQL("CREATE TABLE `order` (id INTEGER, createTime DATETIME, createWaiterId INTEGER, createTerminalId INTEGER, tableId INTEGER, closed BOOLEAN, data BLOB, PRIMARY KEY (id, createTime, createWaiterId, createTerminalId));");
            db.execSQL("CREATE INDEX order_createTime ON `order` (createTime);");
            createVersion2NewTables(db);
        } catch (Throwable t) {
            MyAndroidLogger.getDefaultLogger().error("Error creating db.", t);
        }
    }

    /**
     * Creates the edit-time table and its index, which are used by both onCreate and the upgrade
     * from version 1. Errors are logged here, so callers never see them.
     */
    private void createVersion2NewTables(SQLiteDatabase db) throws android.database.SQLException {
        try {
            db.execSQL("CREATE TABLE `order_lastEditTime` (order_id INTEGER, createTime DATETIME, createWaiterId INTEGER, createTerminalId INTEGER, lastEditTime DATETIME, PRIMARY KEY (order_id, createTime, createWaiterId, createTerminalId));");
            db.execSQL("CREATE INDEX order_lastEditTime_lastEditTime ON `order_lastEditTime` (lastEditTime);");
        } catch (Throwable t) {
            MyAndroidLogger.getDefaultLogger().error("Error creating db.", t);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MyAndroidLogger.getDefaultLogger().debug("onUpgrade(" + db.getPath() + "," + oldVersion + "," + newVersion + ")");
        try {
            if (oldVersion < 1) {
                db.execSQL("DROP TABLE IF EXISTS `order`");
                onCreate(db);
            } else if (oldVersion == 1) {
                createVersion2NewTables(db);
            }
        } catch (Throwable t) {
            MyAndroidLogger.getDefaultLogger().error("Error upgrading db.", t);
        }
    }

    /**
     * These header values are written by backupOrders and checked by restoreOrders.
     */
    private static int BACKUP_TYPE_ORDERS = 1;
    private static int BACKUP_TYPE_ORDERS_VERSION = 1;
}
