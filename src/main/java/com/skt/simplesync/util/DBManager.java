/*
 * Wraps one writable SQLite database and stores DataInterface records in it, each record naming
 * its own table. open must be called before any data method, since all of them use the handle it
 * sets, and close releases it. createTables builds one table per record: an autoincrementing keyID
 * column comes first, then the record's own column definitions. Rows are matched by the record's
 * key against keyID, and addAllData uses that lookup to update existing rows and insert the rest.
 */
package com.skt.simplesync.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBManager {

	private Context mContext = null;
	private dbHelper mDbHelper = null;
	private SQLiteDatabase mDb;
	private int mVersion;
	public static final String KEY_ID = "keyID";
	public static final int DB_ERROR = -1;
	
	public DBManager(Context ctx, int version)
	{
		this.mContext = ctx;
		this.mVersion = version;
	}

	/**
	 * Appends ".db" to the given name, so "sync" opens "sync.db". The record list and version go
	 * to the helper that opens the file.
	 */
	public DBManager open(String db, ArrayList<DataInterface> dataList) throws SQLException {
		mDbHelper = new dbHelper(mContext, db + ".db", null, mVersion, dataList);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	public void close(){
		mDb.close();
	}
	  
	/**
	 * Builds the statement by concatenation, so each definition must be a valid SQLite column
	 * clause. For example, table photo with "path text" and "size integer" yields: create table
	 * photo (keyID integer primary key autoincrement , path text , size integer ).
	 */
	public static void createTables(SQLiteDatabase db, int oldVersion, int newVersion, ArrayList<DataInterface> dataList) {
		
		
		for(int i=0; i<dataList.size(); i++) {
			DataInterface data = dataList.get(i);
			String sql = "create table " + data.getTableName() +" "+ "("+KEY_ID+ " integer primary key autoincrement ";
			ArrayList<String> atList = dataList.get(i).getCreateTable();
			for(int j=0; j<atList.size(); j++) {
				sql += " , " + atList.get(j);
			}
			sql += " );";
			
			db.execSQL(sql);
		}
	}

	/* -------------------------------------------------------
	 *
	 *		Data operation functions
	 
	 ---------------------------------------------------------*/
	public long insertData(DataInterface data) {
		ContentValues args = data.getData();
		return mDb.insert(data.getTableName(), null, args);

	}

	/**
	 * Overwrites each record's table name with TableName before the lookup. A getKey result of
	 * DB_ERROR (-1), or any other value not above zero, sends the record to insert instead of
	 * update.
	 */
	public void addAllData(String TableName, ArrayList<DataInterface> dataList) 
	{
		for(int i=0; i<dataList.size(); i++) {
			DataInterface data = dataList.get(i);
			data.setTableName(TableName);
			if( getKey(data) > 0 ) {
				updateData(data);
			}
			else {
				insertData(data);
			}
		}
		
	}
	
	public int updateData(DataInterface data) {

		String where = KEY_ID + "="+"'"+data.getKey()+"'";
		ContentValues args = data.getData();

		return mDb.update(data.getTableName(), args, where, null);
	}

	/**
	 * Returns the keyID of the row whose keyID equals the record's key, or DB_ERROR (-1) when no
	 * such row exists.
	 */
	public int getKey(DataInterface data) {
		int key = DB_ERROR;

		String where = KEY_ID + "="+"'"+data.getKey()+"'";
		
		Cursor cursor = mDb.query(data.getTableName(), new String[] { KEY_ID }, where,
				null, null, null, null, null);
		
		if(cursor.getCount() != 0) {
			if(cursor.moveToFirst()) {
				key = cursor.getInt(0);
			}	
		}
		cursor.close();
		
		return key;
	
	}
	
	/**
	 * Selects keyID plus the first word of each column definition, newest rows first, and builds
	 * each result with the record's getCursorData. A null parameter selects every row. When
	 * nothing matches, the result is null rather than an empty list.
	 */
	public ArrayList<DataInterface> getDataList(DataInterface data, String parameter, String value) {
		ArrayList<DataInterface> returnList = new ArrayList<DataInterface>();
		int tableSize = data.getCreateTable().size()+1;
		String total_parameter = null;
		String[] whereArgs = null;
		String orderBy = KEY_ID + " desc";
		
		if(parameter != null)  {
			// value is bound as an argument instead of being pasted into the SQL
			total_parameter = parameter + "= ?";
			whereArgs = new String[] { String.valueOf(value) };
		}
		
		String [] tables = new String[tableSize];
		tables[0] = KEY_ID;
		for(int i=0; i<data.getCreateTable().size(); i++) {
			// Takes the column name from a definition, so " size integer " is trimmed and split to
			// "size".
			tables[i+1] = data.getCreateTable().get(i).trim().split("\\s+")[0];
		}
		
		Cursor cursor = mDb.query(data.getTableName(), tables, total_parameter,
				whereArgs, null, null, orderBy, null);
		if(cursor.getCount() != 0) {
			if(cursor.moveToFirst()) {
				do {
					DataInterface temp = data.getCursorData(cursor);
					returnList.add(temp);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		else {
			cursor.close();
			returnList=null;
		}

		return returnList;
	}
	
	public ArrayList<DataInterface> getAllData(DataInterface data) {
		
		return getDataList(data, null, null);

	}

	public boolean removeData(DataInterface data) {
		return mDb.delete(data.getTableName(), KEY_ID + "=" + data.getKey(), null) > 0;
	}
	
	/**
	 * A null list deletes every row in the table; otherwise each listed record's row is deleted by
	 * key.
	 */
	public void removeData(String table, ArrayList<DataInterface> dataList) {
		if(dataList == null) {
			mDb.delete(table, null, null);
		} else {
			for(int i=0; i<dataList.size(); i++) {
				DataInterface data = dataList.get(i);
				data.setTableName(table);
				mDb.delete(data.getTableName(), KEY_ID + "=" + data.getKey(), null);
				
			}
		}
	}
	
}
