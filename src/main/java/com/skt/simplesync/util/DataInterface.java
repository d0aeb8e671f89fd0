/*
 * Contract for a record stored by DBManager: table name, column definitions, values to write, key,
 * and rebuilding from a cursor row.
 */
package com.skt.simplesync.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public interface DataInterface {


	ArrayList<String> getCreateTable();
	
	ContentValues getData();

	DataInterface getCursorData(Cursor c);
	
	int getKey();
	
	void setKey( int key );
	
	String getTableName();
	
	void setTableName(String name);
	

}
