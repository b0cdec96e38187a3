/*
 * SQLite helper holding one table of region rows. queryAddress reads them with a caller-built
 * where clause, such as superior=? with "1" for provinces or a province's code for its cities.
 * isEmpty tells whether the table still has to be filled, and insertAll fills it in one batch.
 */
package com.intel.yxapp.db;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.intel.yxapp.bean.LandDivide;

/**
 * 行政区划库: provinces and cities (name, code, superior); a province's superior is "1", a city's
 * the code of its province. Filled by landDivideServeice.
 */
public class LandDivideDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "landdivide.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "landdivide";
	private static LandDivideDB instance;

	private LandDivideDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized LandDivideDB getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context so the single helper does not hold on to an activity;
			// synchronized stops two threads from building two helpers.
			instance = new LandDivideDB(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, name TEXT, superior TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops all rows, so isEmpty turns true and the data has to be stored again.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * The rows matching selection (such as "superior=?") with its args, in the order they were
	 * stored.
	 */
	public List<LandDivide> queryAddress(String selection, String[] selectionArgs) {
		List<LandDivide> list = new ArrayList<LandDivide>();
		// A null selection returns every row; columns are read by their index in this projection.
		Cursor cursor = getReadableDatabase().query(TABLE,
				new String[] { "code", "name", "superior" }, selection, selectionArgs, null,
				null, "_id");
		try {
			while (cursor.moveToNext()) {
				LandDivide land = new LandDivide();
				land.setCode(cursor.getString(0));
				land.setName(cursor.getString(1));
				land.setSuperior(cursor.getString(2));
				list.add(land);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public boolean isEmpty() {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE) == 0;
	}

	/** Stores all rows in one transaction. */
	public void insertAll(List<LandDivide> lands) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		// An exception before setTransactionSuccessful rolls back every row, and an empty list
		// commits nothing. No unique key guards code, so storing the same list twice doubles every
		// row.
		try {
			for (LandDivide land : lands) {
				ContentValues values = new ContentValues();
				values.put("code", land.getCode());
				values.put("name", land.getName());
				values.put("superior", land.getSuperior());
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

}
