/*
 * Gives access to the database file path and the SQLiteDatabase instance to work with.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.database;

import android.database.sqlite.SQLiteDatabase;

public interface DBHelper {

    String getDatabasePath();
    SQLiteDatabase getDatabase();
}
