/*
 * Opens the SQLite file at DATABASE_PATH plus DATABASE_NAME on external storage, then exposes it
 * directly and through raw SQL queries.
 */
package com.evnevo.macautourism.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnevo.macautourism.taker.ResourceTaker;

public class DatabaseHelper {

	private Context 	context = null;

	private SQLiteDatabase database;
	
	public DatabaseHelper(Context ctx) {
		super();
		// If opening throws, the error is only printed and database stays null, so getDatabase
		// returns null and the other methods fail.
		try {
			this.context = ctx;
			database=SQLiteDatabase.openOrCreateDatabase(ResourceTaker.DATABASE_PATH+ResourceTaker.DATABASE_NAME, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SQLiteDatabase getDatabase()
	{
		return database;
	}

	public void closeDatabase()
	{
		database.close();
	}
	
	public Cursor getDataCursor(String sqlStr,String[] strData){		
		return database.rawQuery(sqlStr, strData);
	}

}
