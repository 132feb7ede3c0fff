/*
 * ORMLite open helper for the app's own "macautourism.db", separate from the file DatabaseHelper
 * opens on external storage. Android calls onCreate on first open to build the Coin and CustomTrip
 * tables. It calls onUpgrade when the stored version is lower than DATABASE_VERSION. DAOs for both
 * entities are created on first request and cached in fields, so one helper instance returns the
 * same DAO objects each time.
 */
package com.evnevo.macautourism.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class OrmDatabaseHelper extends OrmLiteSqliteOpenHelper  {
	
	private Dao<Coin, Object> coinDao = null;
	Dao<CustomTrip, Object> customtripDao = null;
	
	private static final String DATABASE_NAME = "macautourism.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops both tables along
	 * with their rows.
	 */
	private static final int DATABASE_VERSION = 2;
	private Context context=null;
	
	public OrmDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);	
		this.context = context;
	}

	
	/**
	 * Empties only the coins table and leaves custom trips untouched; returns false if clearing
	 * throws SQLException.
	 */
	public boolean ClearAll()
	{
		boolean IsSuccessDel=true;
		ConnectionSource connectionSource = getConnectionSource();
		try {
		
			TableUtils.clearTable(connectionSource, Coin.class);
		} catch (SQLException e) {
			IsSuccessDel=false;
    		Log.e(DatabaseHelper.class.getName(), " *** Can't drop databases", e);
    	}
		return IsSuccessDel;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// A failure here is only logged, so the open still succeeds even if the tables are
		// missing.
		try {
			TableUtils.createTable(connectionSource, Coin.class);
			TableUtils.createTable(connectionSource, CustomTrip.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), " *** Can't create database", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldversion, int newversion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade: ****** Upgrading database\n");
			TableUtils.dropTable(connectionSource, Coin.class, true);
			TableUtils.dropTable(connectionSource, CustomTrip.class, true);
			// Rebuilds both tables through onCreate after the drops; the true flag makes dropTable
			// ignore errors for tables that do not exist. Unlike onCreate, a SQLException here is
			// rethrown, so the open fails.
			onCreate(db);
		} catch (SQLException e) {
    		Log.e(DatabaseHelper.class.getName(), " *** Can't drop databases", e);
    		throw new RuntimeException(e);
    	}
	}
	

	public Dao<CustomTrip, Object> getCustomTripDataDao() throws SQLException {
		if (customtripDao == null) {
			customtripDao = DaoManager.createDao(getConnectionSource(), CustomTrip.class);
		}
		return customtripDao;
	}
	
	public Dao<Coin, Object> getCoinDataDao() throws SQLException 
	{        
		if (coinDao == null) 
		{                
			coinDao = DaoManager.createDao(getConnectionSource(), Coin.class);  
		}        
		return coinDao;    
	}

}
