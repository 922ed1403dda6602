/*
 * Defines main.db at version 1 and creates its one config table, which holds named string values
 * with creation and update times.
 */
package com.prideza.doulaizu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.prideza.libs.database.BaseSqliteHelper;

class DbMainHelper extends BaseSqliteHelper {

	static String name = "main.db";
	static int current_version = 1;
	static SQLiteDatabase.CursorFactory factory = null;

	public DbMainHelper(Context context) {
		super(context, name, factory, current_version);
	}

	/**
	 * DbMainManager uses this both as the table name and as the lock its Table_Config methods
	 * synchronize on. It must match the table name created in onCreate.
	 */
	static String Table_Config = "config";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE 'config' ('Id' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,"
				+ " 'Name' VARCHAR, 'Value' VARCHAR, 'CreationTime' DATE, 'UpdateTime' DATE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
