/*
 * A string key-value store kept as SimpleData rows in a database named "config", accessed through
 * DBManager. One of the initialize overloads must run first; otherwise getData and setData only
 * log an error. Each call opens the database, queries rows by the KeyString column, then closes
 * it.
 */
package com.skt.simplesync.util;

import android.content.Context;

import java.util.ArrayList;

public class SimpleDB {
	private static final int SIMPLE_DB_VERSION = 1;
	private static final String SIMPLE_DB_NAME = "config";
	private static DBManager mDB;
	/**
	 * A single shared instance used both as the table description in seedList and as the query
	 * template.
	 */
	private static SimpleData tmpData = new SimpleData();
	private static ArrayList<DataInterface> seedList;
	
	public static void initialize(Context context) {
		seedList = new ArrayList<DataInterface>();
		seedList.add(tmpData);
		mDB = new DBManager(context, SIMPLE_DB_VERSION);
	}
	
	/**
	 * Inserts a row with defVal for each listed key that has no row yet (a null result list);
	 * existing keys keep their values.
	 */
	public static void initialize(Context context, ArrayList<String> itemList, String defVal) {
		seedList = new ArrayList<DataInterface>();
		seedList.add(tmpData);
		mDB = new DBManager(context, SIMPLE_DB_VERSION);
		mDB.open(SIMPLE_DB_NAME, seedList);
		for (int i = 0;i < itemList.size();i++) {
			ArrayList<DataInterface> list = mDB.getDataList(tmpData, SimpleData.KEY_KEY, itemList.get(i));
			if (list == null) {
				SimpleData tmpSimpleData = new SimpleData();
				tmpSimpleData.setKeyString(itemList.get(i));
				tmpSimpleData.setDataString(defVal);
				mDB.insertData(tmpSimpleData);
			}
		}
		mDB.close();
	}

	/**
	 * Returns the data string of the first row matching the key. It returns null when nothing
	 * matches or when initialize has not run.
	 */
	public static String getData(String keyName) {
		String ret = null;
		if (mDB == null) {
			Logger.e("SimpleDB", "didn't prepared to operate DB");
		} else {
			mDB.open(SIMPLE_DB_NAME, seedList);
			ArrayList<DataInterface> list = mDB.getDataList(tmpData, SimpleData.KEY_KEY, keyName);
			if (list != null) {
				mDB.close();
				ret = ((SimpleData)list.get(0)).getDataString();
			}
		}
		return ret;
	}
		
	/**
	 * Update or insert: when the key exists, the first match's row id is copied onto the new row
	 * so updateData targets that row; otherwise a new row is inserted.
	 */
	public static void setData(String keyName, String value) {
		Logger.d("ErrorChecker", "setData() - keyString : " + keyName +"    data : "+value);
		if (mDB == null) {
			Logger.e("SimpleDB", "didn't prepared to operate DB");
		} else {
			mDB.open(SIMPLE_DB_NAME, seedList);
			SimpleData tmpSimpleData = new SimpleData();
			tmpSimpleData.setKeyString(keyName);
			tmpSimpleData.setDataString(value);
			ArrayList<DataInterface> list = mDB.getDataList(tmpSimpleData, SimpleData.KEY_KEY, keyName);
			if (list != null) {
				tmpSimpleData.setKey((list.get(0)).getKey());
				mDB.updateData(tmpSimpleData);
			} else {
				mDB.insertData(tmpSimpleData);
			}
			mDB.close();
		}
	}
}
