/*
 * Stores and reads named string settings in the config table of main.db. TableConfig() hands out
 * one lazily created Table_Config per manager. Each of its methods opens the database, runs one
 * statement and closes it again. All of them synchronize on the static table-name string, so they
 * run one at a time across every manager.
 */
package com.prideza.doulaizu.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prideza.doulaizu.model.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DbMainManager extends DbMainHelper {

	/**
	 * Gives the inner table classes access to the helper's database getters.
	 */
	private final DbMainManager manager_this = this;

	public Table_Config TableConfig() {
		if (tableConfig == null) {
			tableConfig = new Table_Config();
		}
		return tableConfig;
	}

	private Table_Config tableConfig;

	public DbMainManager(Context context) {
		super(context);
	}

	public class Table_User {

		public boolean insert() {
			return false;
		}

	}

	public class Table_Config {

		/**
		 * Returns null when no row has the name. Because set inserts without checking for an
		 * existing row, a name can repeat; the loop then keeps the last row the cursor returns.
		 */
		public Config get(String name) {
			synchronized (Table_Config) {
				SQLiteDatabase db = manager_this.getReadableDatabase();
				Cursor c = db.query(Table_Config, new String[] {"Id","Name","Value","CreationTime","UpdateTime"}, "Name=?", new String[] {name}, null, null, null);
				Config config = null;
				c.moveToFirst();
				while (!c.isAfterLast()) {
					int id = c.getInt(0);
					String value = c.getString(2);
					Date createTime = StringToDateTime(c.getString(3));
					Date updateTime = StringToDateTime(c.getString(4));
					config = new Config();
					config.setCreationTime(createTime);
					config.setId(id);
					config.setName(name);
					config.setValue(value);
					config.setUpdateTime(updateTime);
					c.moveToNext();
				}
				c.close();
				db.close();
				return config;
			}
		}

		/**
		 * Inserts a new row on each call and fills only CreationTime, leaving UpdateTime empty
		 * until update runs. It returns false in every case.
		 */
		public boolean set(String name, String value) {
			synchronized (Table_Config) {
				ContentValues values = new ContentValues();
				values.put("Name", name);
				values.put("Value", value);
				values.put("CreationTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				SQLiteDatabase db = manager_this.getWritableDatabase();
				db.insert(Table_Config, "Id", values);
				db.close();
				return false;
			}
		}

		/**
		 * Rewrites the name and value of the row with the config's Id and stamps UpdateTime. The
		 * result is true only if at least one row changed; an Id no longer in the table changes 0
		 * rows and gives false.
		 */
		public boolean update(Config config) {
			synchronized (Table_Config) {
				ContentValues values = new ContentValues();
				values.put("Name", config.getName());
				values.put("Value", config.getValue());
				values.put("UpdateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				int result = 0;
				SQLiteDatabase db = manager_this.getWritableDatabase();
				try {
					result = db.update(Table_Config, values, "Id=?",
							new String[] { String.valueOf(config.getId()) });
				} finally {
					db.close();
				}
				if (result > 0) {
					return true;
				} else {
					return false;
				}
			}
		}

		/**
		 * The finally block closes the database even if the delete throws. The result is true only
		 * when a row with that id was removed.
		 */
		public boolean delete(int id) {
			synchronized (Table_Config) {
				int result = 0;
				SQLiteDatabase db = manager_this.getWritableDatabase();
				try {
					result = db.delete(Table_Config, "Id=?", new String[] { String.valueOf(id) });
				} finally {
					db.close();
				}
				if (result > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
	}
}
