/*
 * Creates the SQLite database holding the db_user table and shares it through a single lazily made
 * instance. The schema pairs an auto-increment id with text columns for user id, nickname and
 * avatar, and a fresh install builds it in onCreate at version 3.
 */
package com.beltavel.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbUserOpenHelper extends SQLiteOpenHelper {
    public static final String DB_USER_TABLE_CREATE =
            "CREATE TABLE "
                    + DbUserDao.TABLE_NAME + " ("
                    + DbUserDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DbUserDao.COLUMN_NAME_USER_ID + " TEXT, "
                    + DbUserDao.COLUMN_NAME_NICK + " TEXT, "
                    + DbUserDao.COLUMN_NAME_AVATAR + " TEXT)";
    public static final int DATA_VERSION = 3;
    public static DbUserOpenHelper instance;

    private DbUserOpenHelper(Context context) {
        super(context, String.valueOf(9), null, DATA_VERSION);
    }

    public static DbUserOpenHelper getInstance(Context context) {
        // The first caller's context is the one kept for all later calls.
        if (instance == null) {
            instance = new DbUserOpenHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_USER_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
