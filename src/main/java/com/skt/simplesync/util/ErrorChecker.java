/*
 * Keeps two markers in SimpleDB, the path of a file being written and a saved process ID, with
 * "None" meaning unset; initialize registers both keys with that default. startWriteFile and
 * endWriteFile bracket a write, so a path still stored later means that write never reached its
 * end. deleteTrashFile then removes that file and clears the marker.
 */
package com.skt.simplesync.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class ErrorChecker {

	private static final String CHECK_WRITE_FILE = "WriteFile";
	private static final String CHECK_ALIVE = "SimpleSyncPID";

	private static final String DEFAUL_VALUE = "None";
	
	public static void initialize(Context c) {
		Logger.d("ERR", ">>>initialize");
		ArrayList<String> keyList = new ArrayList<String>();
		keyList.add(CHECK_WRITE_FILE);
		keyList.add(CHECK_ALIVE);
		
		SimpleDB.initialize(c, keyList, DEFAUL_VALUE);
	}
	
	public static void deleteTrashFile() {
		
		String writeFileName = SimpleDB.getData(CHECK_WRITE_FILE);
		if(writeFileName == null || writeFileName.equals(DEFAUL_VALUE)) {
			return;
		}
		
		Logger.d("ERR", "writeFileName"+writeFileName);
		File f = new File(writeFileName);
		if(f.exists()) {
			f.delete();
		}
		
		SimpleDB.setData(CHECK_WRITE_FILE, DEFAUL_VALUE);
	}
	
	public static void startWriteFile(String writeFileName) {
		Logger.d("ERR", "++ startWriteFile : " + writeFileName);
		
		SimpleDB.setData(CHECK_WRITE_FILE, writeFileName);
	}
	
	public static void endWriteFile() {
		Logger.d("ERR", "++ endWriteFile ");
		SimpleDB.setData(CHECK_WRITE_FILE, DEFAUL_VALUE);
	}
	
	public static void setCurrentPID(String pid) {
		
		SimpleDB.setData(CHECK_ALIVE, pid);
	}
	
	public static void deletePID() {
		SimpleDB.setData(CHECK_ALIVE, DEFAUL_VALUE);
	}
	
	/**
	 * Maps both a missing value and the "None" default to null, so callers only see a real saved
	 * ID.
	 */
	public static String getSavedPID() {
		String pid = SimpleDB.getData(CHECK_ALIVE);
		if(pid == null || pid.equals(DEFAUL_VALUE)) {
			pid = null;
		}
		return pid;
	}
	
}
