/*
 * SQLite helper for "Milelix.db", which holds one table, "Funserverlist", of text columns
 * describing servers plus an autoincrement key "no". getDatabase caches a single writable
 * connection in a static field and reopens it whenever it has been closed. isTableColumn checks a
 * name against the nine data-column constants.
 */
package com.milelix.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DBHandle extends SQLiteOpenHelper {
	public static final int VERSION = 1;
	private static SQLiteDatabase database;
	public static String DATABASE_NAME = "Milelix.db";
	public static String S_TABLE_NAME = "Funserverlist";
	// 儲值
	public static String Recharge = "Recharge";
	public static String sid = "sid";
	public static String server_index = "server_index";
	public static String ser_name = "ser_name";
	public static String protect = "protect";
	public static String rank = "rank";
	public static String first_login = "first_login";
	public static String is_recommend = "is_recommend";
	public static String first_login_rank = "first_login_rank";
	public static String last_login = "last_login";
	public static String Id_ = "no";
	private String CREATE_TABLE_S = "CREATE TABLE IF NOT EXISTS "
			+ S_TABLE_NAME + " (" 
			+ Id_ + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ sid + " TEXT , " 
			+ server_index + " TEXT , " 
			+ ser_name + " TEXT , "
			+ protect + " TEXT , " 
			+ rank + " TEXT , " 
			+ first_login + " TEXT , "
			+ is_recommend + " TEXT , " 
			+ first_login_rank + " TEXT , "
			+ last_login + " TEXT  )";

	public DBHandle(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	// Handle資料表物件
	public static SQLiteDatabase getDatabase(Context context) {
		// A closed cached handle is replaced rather than returned.
		if (database == null || !database.isOpen()) {
			database = new DBHandle(context, DATABASE_NAME, null, VERSION)
					.getWritableDatabase();
		}
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_S);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it, which discards all stored rows.
		db.execSQL("DROP TABLE IF EXISTS " + S_TABLE_NAME);
		onCreate(db);
	}

	/**
	 * "rank" returns true, while the key "no" and "Recharge" return false; a null value throws
	 * NullPointerException.
	 */
	public static boolean isTableColumn(String value) {
		return value.equals(sid) || value.equals(server_index)
				|| value.equals(ser_name) || value.equals(protect)
				|| value.equals(rank) || value.equals(first_login)
				|| value.equals(is_recommend) || value.equals(first_login_rank)
				|| value.equals(last_login);
	}
}
