/*
 * Opens the named SQLite database at schema version 1 and creates the queue table on first open.
 * Its column names are shared with DataQueue.
 */
package com.dalralia.android.common.errors;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Used by {@link DataQueue} a helper for its own SQLiteDatabase instance.
 */
final class QueueDatabaseHelper extends SQLiteOpenHelper {

  static final String columnId = "id";
  static final String columnTime = "time";
  static final String columnData = "data";

  public QueueDatabaseHelper(Context context, String name) {
    super(context, name, null, 1);
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    // AUTOINCREMENT ids rise with each insert, so ordering by id ASC returns the oldest entries
    // first.
    db.execSQL("CREATE TABLE queue (" + columnId
        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + columnTime
        + " INTEGER, " + columnData + " TEXT)");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // nothing as of now
  }
}
