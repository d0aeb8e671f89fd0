/*
 * Static logging helpers. The level methods w, d and e have empty bodies, so nothing is printed.
 * timeCheck reports milliseconds elapsed since timerInit, and showBufferContent prints a byte
 * buffer in rows of ten, both through d.
 */
package com.skt.simplesync.util;

public class Logger {
	
	static public void w(String TAG, String description) {
	}

	static public void d(String TAG, String description) {
	}

	static public void e(String TAG, String description) {
	}
			
	
	/**
	 * Holds the epoch milliseconds of the last timerInit call; 0 means the timer has not been
	 * started.
	 */
	static private long startLogTime = 0;
	static public void timerInit() {
		startLogTime = System.currentTimeMillis();
	}
	
	static public void timeCheck(String description) {
		// On the first timeCheck without a prior timerInit the timer starts here, so the reported
		// elapsed time is about 0.
		if (startLogTime == 0) {
			timerInit();
		}
		
		d("#Time", ">>> " + description + " : " + (System.currentTimeMillis() - startLogTime));
	}
	

	public static void showBufferContent(
			byte[] header, 
			int readLength,
			int checkLength
	) {
		d("showBufferContent", "DISPLAY BUFFER size : " + checkLength);
		
		String sThisLine;
		int iCounter = 0;
		// Rows of ten bytes shown as 0..255; e.g. checkLength 25 prints rows 0, 10 and 20,
		// the last row holding bytes 20..24.
		for (int i = 0; i < checkLength; i += 10) {
			// A negative byte has 256 added so it prints unsigned; for example, -1 prints as 255.
			sThisLine = (iCounter * 10) + " : " + (header[i] < 0 ? (header[i]+256) : header[i]);
			for (int j = 1; j < 10 && i + j < checkLength; j++)
				sThisLine += "-" + (header[i+j]  < 0 ? (header[i+j]+256) : header[i+j]) ;
			d("showBufferContent", sThisLine);
			iCounter++;
		}
		
	}

	
}
