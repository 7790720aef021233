/*
 * Creates the database schema and the sessions for four DAOs. createAllTables and dropAllTables
 * run each DAO's table statements, and the OpenHelper subclasses hook them into SQLiteOpenHelper's
 * create and upgrade callbacks. The constructor registers the DAO classes whose configurations
 * every DaoSession then clones. A DAO added here must also be added to both table methods and to
 * DaoSession.
 */
package com.selrotia.pet.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Passed to SQLiteOpenHelper; raising it makes an existing database run onUpgrade the next
	 * time it is opened.
	 */
	public static final int SCHEMA_VERSION = 1;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		ChartletDao.createTable(db, ifNotExists);
		FontDao.createTable(db, ifNotExists);
		TagDao.createTable(db, ifNotExists);
		ChartletDataDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		ChartletDao.dropTable(db, ifExists);
		FontDao.dropTable(db, ifExists);
		TagDao.dropTable(db, ifExists);
		ChartletDataDao.dropTable(db, ifExists);
	}

	/**
	 * WARNING: Drops all table on Upgrade! Use only during development. Convenience class for a
	 * quick start to dev with greenDAO.
	 */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion
					+ " by dropping all tables");
			// ifExists true lets the upgrade go on even when a table is missing. All stored rows
			// are lost before onCreate rebuilds empty tables.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// Uses false because onCreate runs only for a database that has no tables yet.
			createAllTables(db, false);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// Each registered class becomes an entry in daoConfigMap, which DaoSession looks up by
		// class.
		registerDaoClass(ChartletDao.class);
		registerDaoClass(FontDao.class);
		registerDaoClass(TagDao.class);
		registerDaoClass(ChartletDataDao.class);
	}

	@Override
	public DaoSession newSession() {
		// Defaults to an identity scope that lasts as long as the session.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

}
