/*
 * Opens the writable database in the constructor and keeps that one handle for the object's life,
 * so every query, insert and delete runs on it. closedb closes the helper and must be the last
 * call. Inserts store a BCity's name and pinyin in their columns, and SQLite assigns the row id.
 */
package com.dalvinia.travel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvinia.travel.builder.BCity;

/**
 * The local copy of the city list: one table "city" with the columns _id, name and pinyin.
 */
public class CityDBManager {
	private static final String DB_NAME = "city.db";
	/**
	 * Raising this version makes SQLiteOpenHelper call onUpgrade on databases that already exist.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE = "city";
	private DBHelper helper;
	private SQLiteDatabase db;

	public CityDBManager(Context context) {
		helper = new DBHelper(context);
		// getWritableDatabase may create the file and run onCreate, so the constructor does disk
		// work and throws if the database cannot be opened.
		db = helper.getWritableDatabase();
	}

	public Cursor query(boolean distinct, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return db.query(distinct, TABLE, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
	}

	public long insert(BCity city, String nullColumnHack) {
		ContentValues values = new ContentValues();
		values.put("name", city.getName());
		values.put("pinyin", city.getPinyi());
		// Returns the new row id, or -1 on failure, as SQLiteDatabase.insert does.
		return db.insert(TABLE, nullColumnHack, values);
	}

	public int delete(String whereClause, String[] whereArgs) {
		return db.delete(TABLE, whereClause, whereArgs);
	}

	/**
	 * Null-safe close for cursors returned by query; each cursor must be closed by the caller.
	 */
	public void clscursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	public void closedb() {
		helper.close();
	}

	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT stops ids of deleted rows from being reused.
			db.execSQL("CREATE TABLE " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pinyin TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
