package com.dalralia.android.common.errors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * A generic SQLite database queue for persistent storage of {@link String}
 * objects. Newer entries can be enqueued into it and removed in first in first
 * out (FIFO) order. It also places limits on maximum number of entries and
 * maximum age of entries, and will throw away old first if limits are reached.
 */
public final class DataQueue {

  /** The columns in SQLite that we return in a query. */
  private static final String[] columns = new String[] {
    QueueDatabaseHelper.columnId, QueueDatabaseHelper.columnTime,
    QueueDatabaseHelper.columnData
  };

  private Context context;
  private String dbName;
  private int maxEntries;
  private long maxAgeMillis;

  /**
   * Creates a new {@link DataQueue} with given name.
   * 
   * @param context
   *          a {@link Context} instance for DB operations
   * @param dbName
   *          the name of the database to use to implement this queue
   */
  public DataQueue(Context context, String dbName) {
    this.context = context;
    this.dbName = dbName;

    // enable limit on max entries by default
    this.maxEntries = 1000;
    // entries older than 30 days are dropped by default
    this.maxAgeMillis = 30L * 24 * 60 * 60 * 1000;
  }

  /**
   * Enqueue (add) an object to this queue's persistent storage.
   */
  public synchronized void enqueue(String data) {
    if (data == null) throw new NullPointerException(
        "data parameter is null");

    // A new helper and database handle are opened and closed on every call, so no connection is
    // held between calls.
    final QueueDatabaseHelper dbHlp = new QueueDatabaseHelper(this.context,
        this.dbName);
    try {
      final SQLiteDatabase db = dbHlp.getWritableDatabase();
      try {
        // check if we may hit the max entries limit, and then remove oldest
        // ones
        if (this.maxEntries > 0) {
          // The count is taken before the insert: with the limit of 1000 and 1005 rows present,
          // the 6 oldest rows are evicted here to make room for the new one.
          long numEntries = DatabaseUtils.queryNumEntries(db, "queue");
          if (numEntries >= this.maxEntries) {
            evictOldest(db, (int)(numEntries - this.maxEntries + 1));
          }
        }

        // now insert the data
        final ContentValues values = new ContentValues();
        values.put(QueueDatabaseHelper.columnTime, System.currentTimeMillis());
        values.put(QueueDatabaseHelper.columnData, data);
        db.insert("queue", null, values);
      } finally {
        db.close();
      }
    } finally {
      dbHlp.close();
    }
  }

  /**
   * Peek into the queue to get the oldest object and return it, without
   * removing it from the queue.
   * 
   * @return first the first object in the queue
   */
  public synchronized String peek() {
    return readFirst(false);
  }

  /**
   * Poll the queue to get the oldest object, removing it from the queue in the
   * process.
   * 
   * @return first the first object in the queue (removed from the queue as
   *         well)
   */
  public synchronized String poll() {
    return readFirst(true);
  }

  /**
   * Return the first object in the queue and if "remove" param is true then
   * remove it from the queue as well.
   */
  private String readFirst(boolean remove) {
    final QueueDatabaseHelper dbHlp = new QueueDatabaseHelper(this.context,
        this.dbName);
    try {
      final SQLiteDatabase db = dbHlp.getWritableDatabase();
      try {
        long firstId = 0;
        // enqueue rejects null data, so firstData is still null here only when the queue had no
        // row.
        String firstData = null;
        // first check and remove entries that are more than maximum acceptable
        // age old
        if (maxAgeMillis > 0) {
          // Expired rows are purged before the read, so peek and poll never return an entry older
          // than maxAgeMillis at the time of the call.
          db.delete("queue", "time<?", new String[] { Long
              .toString(System.currentTimeMillis() - this.maxAgeMillis) });
        }
        final Cursor cursor = queryAll(db);
        try {
          if (cursor.moveToFirst()) {
            firstId = cursor.getLong(0);
            firstData = cursor.getString(2);
          }
        } finally {
          cursor.close();
        }
        // An empty queue deletes nothing, so the default firstId of 0 is never used.
        if (remove && firstData != null) {
          deleteRow(db, firstId);
        }
        return firstData;
      } finally {
        db.close();
      }
    } finally {
      dbHlp.close();
    }
  }

  /**
   * Deletes up to max rows in id order, oldest first, and returns how many were actually deleted.
   * Ids are gathered and the cursor closed before any delete, so rows are not removed while the
   * cursor is still reading them.
   */
  private static int evictOldest(SQLiteDatabase db, int max) {
    final List<Long> deleteIds = new LinkedList<Long>();
    Cursor cursor = queryAll(db);
    try {
      int entryNum = 0;
      while (entryNum < max && cursor.moveToNext()) {
        final long firstId = cursor.getLong(0);
        deleteIds.add(Long.valueOf(firstId));
        entryNum++;
      }
    } finally {
      cursor.close();
    }
    int deleteCount = 0;
    for (Long deleteId : deleteIds) {
      deleteCount += deleteRow(db, deleteId.longValue());
    }
    return deleteCount;
  }

  private static int deleteRow(SQLiteDatabase db, long id) {
    return db.delete("queue", "id=?", new String[] { Long.toString(id) });
  }

  private static Cursor queryAll(SQLiteDatabase db) {
    // Ascending id is insertion order because ids come from AUTOINCREMENT. Callers read column 0
    // as id and column 2 as data, matching the columns array.
    return db.query("queue", columns, null, new String[0], null, null,
        "id ASC", null);
  }
}
