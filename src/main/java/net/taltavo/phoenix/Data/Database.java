/*
 * SQLite helper for the cart database. ReadDatabase.ReadCart reads its single Cart table's columns
 * by position.
 */
package net.taltavo.phoenix.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

    public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a new database file. The empty onUpgrade leaves an existing table
        // unchanged when the version rises.
        db.execSQL("Create Table Cart(store_cat TEXT,id INTEGER,rowid INTEGER PRIMARY KEY AUTOINCREMENT,code TEXT,title TEXT,quantity INTEGER, price TEXT,totalPrice REAL,image TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
