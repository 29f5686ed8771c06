/*
 * Creates and versions the local SQLite database that DBManager reads and writes: one table of
 * print mission rows with an autoincrement id and every other column stored as text.
 */
package com.fenbevel.print.printmanager.print.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "sqlite_db";// 数据库名
    public static final String DB_TABLE_NAME = "print";    //表名
    public static String mLogName = "[DBHelper]";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated call harmless, which DBManager relies on when it calls
        // onCreate itself; flag and sort are VARCHAR, so they are stored as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "pid VARCHAR, msgid VARCHAR, flag VARCHAR,time VARCHAR,sort VARCHAR)");
        System.out.println(mLogName + "create table");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 数据库版本升级
        Log.i("WIRELESSQA", "update sqlite " + oldVersion + "---->" + newVersion);
    }
}
