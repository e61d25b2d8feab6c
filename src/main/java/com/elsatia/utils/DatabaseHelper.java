/*
 * Creates the local account store: one User table keyed by the text id. It holds token,
 * registration time, Facebook id and name, device, e-mail, and the integer columns expired and
 * used.
 */
package com.elsatia.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 本機帳號紀錄: User表, 見LocalDataSource */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table User (id text primary key, token text, regtime text, fb_id text, fb_name text,"
                + " device text, email text, expired integer, used integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
