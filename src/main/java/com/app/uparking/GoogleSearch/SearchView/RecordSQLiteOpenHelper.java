/*
 * Creates and opens the SQLite file that holds the search-history table.
 */
package com.app.uparking.GoogleSearch.SearchView;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local search history of SearchViewFragment: table records(id, name).
 */
public class RecordSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "search_record.db";
    /**
     * onUpgrade does nothing, so raising this number would leave the existing table as it is.
     */
    private static final int DB_VERSION = 1;

    public RecordSQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is first created. The id numbers itself, and SQLite does not
        // enforce the 200 limit on name.
        db.execSQL("create table records(id integer primary key autoincrement, name varchar(200))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
