/*
 * A SQLiteOpenHelper that hands its list of row types to DBManager.createTables. It passes
 * versions 0 and 0 when the database is created, and the old and new versions on upgrade, so the
 * table layout comes from each DataInterface.
 */
package com.skt.simplesync.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

class dbHelper extends SQLiteOpenHelper {
	ArrayList<DataInterface> dataList;
	public dbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, ArrayList<DataInterface> dataList) {
		super(context, name, factory, version);
		this.dataList = dataList;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		DBManager.createTables(db, 0, 0, dataList);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DBManager.createTables(db, oldVersion, newVersion, dataList);
	}
}
