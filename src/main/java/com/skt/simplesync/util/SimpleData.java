/*
 * One row of the SimpleData table: an integer row id plus a key string and a data string.
 * getCreateTable names the two data columns, getData supplies their values for writes, and
 * getCursorData rebuilds a row from a cursor.
 */
package com.skt.simplesync.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class SimpleData implements DataInterface {

	/**
	 * The row id is left out of getData, so it reaches updates only through setKey.
	 */
	private int mKeyId;
	private String mKeyString = null;
	private String mDataString = null;
	
	public static final String TABLENAME = "SimpleData";
	public static final String KEY_KEY = "KeyString";
	public static final String KEY_DATA = "DataString";
	
	public void setKeyString(String key) {
		mKeyString = key;
	}
	
	public void setDataString(String data) {
		mDataString = data;
	}
	
	public String getDataString() {
		return mDataString;
	}

	@Override
	public String getTableName() {
		return TABLENAME;
	}

	/**
	 * The table name is fixed, so this setter has no effect.
	 */
	@Override
	public void setTableName(String key) {
		
	}

	@Override
	public int getKey() {
		return mKeyId;
	}

	@Override
	public void setKey(int key) {
		mKeyId = key;
	}

	@Override
	public ArrayList<String> getCreateTable() {
		ArrayList<String> ret = new ArrayList<String>();
		ret.add(KEY_KEY);
		ret.add(KEY_DATA);
		return ret;
	}

	@Override
	public ContentValues getData() {
		ContentValues ret = new ContentValues();
		ret.put(KEY_KEY, mKeyString);
		ret.put(KEY_DATA, mDataString);
		return ret;
	}

	@Override
	public DataInterface getCursorData(Cursor data) {
		SimpleData ret = new SimpleData();
		// Reads columns by position, expecting the order row id, KeyString, DataString.
		ret.setKey(data.getInt(0));
		ret.setKeyString(data.getString(1));
		ret.setDataString(data.getString(2));
		return ret;
	}
	

}
