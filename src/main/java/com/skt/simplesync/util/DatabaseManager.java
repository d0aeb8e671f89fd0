/*
 * Holds an app-wide SQLite database in static fields, with a single login table, and copies that
 * table's first row into the static LoginUserInfo settings. openUserDatabase must run first, since
 * it stores the context and database that selectLoginUserInfo later reads. When the database file
 * is first created, the helper builds the login table and inserts a default row: _id 1, empty
 * email and password, the device model, every flag false and receive_set "0".
 */
package com.skt.simplesync.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.skt.simplesync.R;

public class DatabaseManager {
	private static final String TAG = "DatabaseManager";

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "iceberg";

	private static Context mContext;
	
	// For UserInfo
	private static final String LOGIN_TABLE_NAME = "login";
	private static final String LOGIN_TABLE_CREATE = 
		"CREATE TABLE " + LOGIN_TABLE_NAME + " (_id INTEGER, email TEXT, password TEXT, device_name TEXT, " +
		"save_id_flag INTEGER, auto_login_flag INTEGER, device_disp_flag INTEGER, receive_set TEXT);";
	private static final String DATABASE_CREATE_QUERY = ";";

												
	public static SQLiteDatabase db;
	public static myDatabaseHelper dh = null;
	
	public static boolean bUseDatabase = false;
	public static boolean isSelectLoginUserInfo = false;

	/**
	 * Returns false only when opening throws SQLiteException. The query on the login table works
	 * as a probe: if it throws SQLException, the table is created then, without the default row
	 * that onCreate inserts.
	 */
	public static boolean openUserDatabase(Context con) {
		mContext = con;
		try{
			dh = new myDatabaseHelper(con);
			db = dh.getWritableDatabase();

			if(db !=null){
				Cursor c = null;

				try{
					c = db.query(LOGIN_TABLE_NAME, null, null, null, null, null, null);

				}catch(SQLException e){
					db.execSQL(LOGIN_TABLE_CREATE);
				}
				
				if(c != null) {
					c.close();
				}
			}
			
		}catch(SQLiteException e){
			Logger.e(TAG,"error -- "+e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Sets bUseDatabase as soon as a database is open, even when the table holds no row.
	 * isSelectLoginUserInfo becomes true only when a row is actually read. SQLException is logged,
	 * not thrown.
	 */
	public static void selectLoginUserInfo(){
		try{
			String select_login_data_query = "select * from " + LOGIN_TABLE_NAME;
			if(db != null){
				bUseDatabase = true;
				Cursor c = db.rawQuery(select_login_data_query, null);

				if(c.moveToFirst()){

					isSelectLoginUserInfo = true;
					// Column indices follow LOGIN_TABLE_CREATE: 0 _id, 1 email, 2 password, 3
					// device_name, 4 save_id_flag, 5 auto_login_flag, 6 device_disp_flag, 7
					// receive_set.
					LoginUserInfo.setId(c.getInt(0));
					LoginUserInfo.setEmail_address(c.getString(1));
					LoginUserInfo.setPassword(c.getString(2));
					LoginUserInfo.setDevice_name(c.getString(3));

					// Flags are integer columns, and a boolean put through ContentValues is stored
					// as 0 or 1. Only the text "0" reads as false; any other value reads as true.
					if(c.getString(4).equals("0")){
						LoginUserInfo.setSave_id_flag(false);
					} else{
						LoginUserInfo.setSave_id_flag(true);
					}
				
					if(c.getString(5).equals("0")){
						LoginUserInfo.setAuto_login_flag(false);
					} else{
						LoginUserInfo.setAuto_login_flag(true);
					}
					
					if(c.getString(6).equals("0")){
						LoginUserInfo.setDevice_disp_flag(false);
					} else{
						LoginUserInfo.setDevice_disp_flag(true);
					}
					
					LoginUserInfo.setmReceiveSet(c.getString(7));
					String sOverwrite = c.getString(7);
					// Overwrite is on when receive_set equals the override_write string resource
					// or "0", so the default row gives overwrite. Any other value turns it off.
					String sCompareOverwrite = mContext.getString(R.string.override_write);
					if(sOverwrite.equals(sCompareOverwrite)) LoginUserInfo.setbIsOverWrite(true);
					else if(sOverwrite.equals("0")) LoginUserInfo.setbIsOverWrite(true);
					else LoginUserInfo.setbIsOverWrite(false);
				}
				
				c.close();
			}

		}catch(SQLException e){
			Logger.e(TAG, e.toString());
		}
	}
	
	private static class myDatabaseHelper extends SQLiteOpenHelper {
		public myDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			// Points the static db field at the database being created, so the table and default
			// row are written through that handle.
			db = _db;
			db.execSQL(LOGIN_TABLE_CREATE);
			
			ContentValues cv = new ContentValues();
			
			cv.put("_id", 1);
			
			// email
			cv.put("email", "");
			
			// password
			cv.put("password", "");
			// save email & password flag
			cv.put("save_id_flag", false);
			
			// device model name
			cv.put("device_name", Build.MODEL);
			// device_disp_flag
			cv.put("device_disp_flag", false);
			// auto login flag
			cv.put("auto_login_flag", false);
			// default overwrite 
			cv.put("receive_set", "0");
						
			db.insert(LOGIN_TABLE_NAME, null, cv);
				
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		}
		
		@Override
		public void onOpen(SQLiteDatabase db){
		}
	}
	

	public static boolean isbUseDatabase() {
		return bUseDatabase;
	}

	public void setbUseDatabase(boolean bUseDatabase) {
		DatabaseManager.bUseDatabase = bUseDatabase;
	}

}
