/*
 * Reads provinces and cities from a prebuilt SQLite file, data.db3, which is opened through
 * AssetDatabaseOpenHelper. Each query opens the readable database, turns the cursor rows into
 * model objects sorted by name, and closes both the cursor and the database before returning. No
 * connection is held between calls.
 */
package com.prideza.doulaizu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prideza.doulaizu.model.City;
import com.prideza.doulaizu.model.Province;
import com.prideza.libs.database.AssetDatabaseOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DbCityManager extends AssetDatabaseOpenHelper {
    private final static String databaseName = "data.db3";
    public DbCityManager(Context context) {
        super(context, databaseName, null);
    }
    /**
     * Columns are read by position, so the City table must keep id, code and name as its first
     * three columns. When no rows match, the result is an empty list, because isAfterLast is
     * already true after moveToFirst.
     */
    public List<City> getCitys(String provinceCode) {
        SQLiteDatabase db = super.getReadableDatabase();
        Cursor c = db.query("City", null,
                "provinceCode=?",
                new String[]{provinceCode}, null, null, "name");
        List<City> citys = new ArrayList<City>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            int id = c.getInt(0);
            String code = c.getString(1);
            String name = c.getString(2);
            City city = new City(id, code, name, provinceCode);
            citys.add(city);
            c.moveToNext();
        }
        c.close();
        db.close();
        return citys;
    }
    public List<Province> getProvinces() {
        SQLiteDatabase db = super.getReadableDatabase();
        // Reads every Province row by column position, the same way getCitys does.
        Cursor c = db.query("Province", null, null, null, null, null, "name");
        List<Province> provinces = new ArrayList<Province>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            int id = c.getInt(0);
            String code = c.getString(1);
            String name = c.getString(2);
            Province p = new Province(id, code, name);
            provinces.add(p);
            c.moveToNext();
        }
        c.close();
        db.close();
        return provinces;
    }
}
