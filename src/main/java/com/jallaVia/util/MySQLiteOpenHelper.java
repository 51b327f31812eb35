/*
 * Defines and opens the app's SQLite database of step counts plus a key/value table through a
 * single shared helper. onCreate builds all five tables; any version change drops and recreates
 * them, so raising DB_VERSION erases every stored row.
 */
package com.jallaVia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	final static String DB = "system.db";
	/**
	 * Changing this number triggers onUpgrade, which discards all data rather than migrating it.
	 */
	final static int DB_VERSION = 3;
	
	/**
	 * raw_step_log, smart_step_log and minute_step_log share the same shape: an autoincrement id,
	 * a timestamp and a step count.
	 */
	final static String CREATE_TABLE_RAW_STEP_LOG = 
	    "create table raw_step_log ("
	    +" _id integer primary key autoincrement,"
	    +" timestamp  integer ,"
	    +" stepcount  integer  );";

	final static String DROP_TABLE_RAW_STEP_LOG = "drop table if exists raw_step_log;";


	/**
	 * One row per day keyed by the ymd text, holding a total and a latestValue count.
	 */
	final static String CREATE_TABLE_DAILY_STEP_LOG =
			"create table daily_step_log ("
					+" _id integer primary key autoincrement,"
					+" ymd  text           ,"
					+" total integer       ,"
					+" latestValue integer  );";

	final static String DROP_TABLE_DAILY_STEP_LOG = "drop table if exists daily_step_log;";

	final static String CREATE_TABLE_SMART_STEP_LOG =
			"create table smart_step_log ("
					+" _id integer primary key autoincrement,"
					+" timestamp  integer ,"
					+" stepcount  integer  );";

	final static String DROP_TABLE_SMART_STEP_LOG = "drop table if exists smart_step_log;";

	final static String CREATE_TABLE_MINUTE_STEP =
			"create table minute_step_log ("
					+" _id integer primary key autoincrement,"
					+" timestamp  integer ,"
					+" stepcount  integer  );";

	final static String DROP_TABLE_MINUTE_STEP_LOG = "drop table if exists minute_step_log;";


	final static String CREATE_TABLE_UTILITY =
            "create table utility_table ("
			+" _id integer primary key autoincrement,"
			+" key    text ,"
			+" value  integer  );";

	final static String DROP_TABLE_UTILITY = "drop table if exists utility_table;";

	private static MySQLiteOpenHelper sSingleton = null;

	/**
	 * Synchronized so concurrent first calls create only one helper; the context from the first
	 * call is kept and later contexts are ignored.
	 */
	public static synchronized MySQLiteOpenHelper getInstance(Context context) {

		if (sSingleton == null) {
			sSingleton = new MySQLiteOpenHelper(context);
		}

		return sSingleton;
	}

	private MySQLiteOpenHelper(Context context) {
		super(context, DB, null, DB_VERSION);
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_RAW_STEP_LOG);
		db.execSQL(CREATE_TABLE_DAILY_STEP_LOG);
		db.execSQL(CREATE_TABLE_SMART_STEP_LOG);
		db.execSQL(CREATE_TABLE_MINUTE_STEP);
		db.execSQL(CREATE_TABLE_UTILITY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drops use "if exists", so upgrading from a schema that lacked a table still succeeds
        // before onCreate rebuilds everything.
        db.execSQL(DROP_TABLE_RAW_STEP_LOG);
		db.execSQL(DROP_TABLE_DAILY_STEP_LOG);
		db.execSQL(DROP_TABLE_SMART_STEP_LOG);
		db.execSQL(DROP_TABLE_MINUTE_STEP_LOG);
		db.execSQL(DROP_TABLE_UTILITY);
        onCreate(db);
    }

	
}
