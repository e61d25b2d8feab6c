/*
 * Stores signed-in accounts in a local SQLite table named User through one shared instance.
 * saveAccount makes the saved row the only one with used=1, and getCurAccount reads that row back.
 * getAllAccounts and deleteAccount work on rows regardless of that flag. Each method opens its own
 * database handle and closes it before returning, so no connection is held between calls.
 */
package com.elsatia.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elsatia.data.Account;
import com.elsatia.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalDataSource {

    /**
     * Volatile so that the double-checked locking in getInstance cannot hand out a partly
     * constructed instance.
     */
    private static volatile LocalDataSource INSTANCE;

    private DatabaseHelper databaseHelper;

    /**
     * Builds the instance on the first call only; later calls return it unchanged and ignore their
     * context argument.
     */
    public static LocalDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (LocalDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LocalDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    // Prevent direct instantiation.
    private LocalDataSource(Context context) {
        // Database file User.db at schema version 1; every method below gets a readable or
        // writable handle from this helper.
        databaseHelper = new DatabaseHelper(context, "User.db", null, 1);
    }

    /**
     * Returns the account whose used column is 1, or null when no row is marked, for example after
     * the current account was deleted.
     */
    public Account getCurAccount() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query("User", null, "used=?", new String[] { "1" }, null, null, null);
        // On an empty result isAfterLast reports true, so account stays null and the method
        // returns null.
        cursor.moveToFirst();

        Account account = null;
        if (!cursor.isAfterLast()) {
            account = new Account();
            account.setId(cursor.getString(cursor.getColumnIndex("id")));
            account.setRegTime(cursor.getString(cursor.getColumnIndex("regtime")));
            account.setToken(cursor.getString(cursor.getColumnIndex("token")));
            account.setFbId(cursor.getString(cursor.getColumnIndex("fb_id")));
            account.setFbName(cursor.getString(cursor.getColumnIndex("fb_name")));
            account.setDeviceId(cursor.getString(cursor.getColumnIndex("device")));
            account.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            account.setExpiredTime(cursor.getLong(cursor.getColumnIndex("expired")));
        }

        cursor.close();
        db.close();

        return account;
    }

    /**
     * Returns every stored account in query order, current or not; an empty table yields an empty
     * list rather than null.
     */
    public List<Account> getAllAccounts() {
        List<Account> accounts = new ArrayList<Account>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from User", new String[] {});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Account account = new Account();
            account.setId(cursor.getString(cursor.getColumnIndex("id")));
            account.setRegTime(cursor.getString(cursor.getColumnIndex("regtime")));
            account.setToken(cursor.getString(cursor.getColumnIndex("token")));
            account.setFbId(cursor.getString(cursor.getColumnIndex("fb_id")));
            account.setFbName(cursor.getString(cursor.getColumnIndex("fb_name")));
            account.setDeviceId(cursor.getString(cursor.getColumnIndex("device")));
            account.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            account.setExpiredTime(cursor.getLong(cursor.getColumnIndex("expired")));

            accounts.add(account);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return accounts;
    }

    /**
     * Removes the row with this id, and an unknown id deletes nothing. Deleting the current
     * account leaves no row marked, so getCurAccount then returns null.
     */
    public void deleteAccount(String uid) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        db.delete("User", "id=?", new String[] { uid });
        db.close();
    }

    /**
     * Makes the given account the current one in three steps: clear the used flag on every row,
     * remove any row with the same id, then insert a fresh row with used=1. In this order, once
     * the insert succeeds, the new row is the only marked one and its id appears once.
     */
    public void saveAccount(Account account) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        // set all to unused
        values.put("used", 0);
        db.update("User", values, "", new String[] {});

        // delete if already exist
        db.delete("User", "id=?", new String[] {account.getId()});

        // insert new one
        values.clear();
        values.put("id", account.getId());
        values.put("token", account.getToken());
        values.put("regtime", account.getRegTime());
        values.put("fb_id", account.getFbId());
        values.put("fb_name", account.getFbName());
        values.put("device", account.getDeviceId());
        values.put("email", account.getEmail());
        values.put("expired", account.getExpiredTime());
        values.put("used", 1);
        db.insert("User", null, values);
        db.close();
    }

}
