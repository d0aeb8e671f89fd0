package org.mortbay.ijetty.util;

import android.os.Environment;

import com.skt.simplesync.util.CPNSUtil;

/**
 * Sizes of the internal (data) and external storage in bytes, as SyncManagerCapa reports them.
 * The StatFs work is CPNSUtil's.
 */
public class MemoryStatus {

	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getTotalInternalMemorySize() {
		return CPNSUtil.getTotalMemorySize(true);
	}

	public static long getAvailableInternalMemorySize() {
		return CPNSUtil.getAvailableMemorySize(true);
	}

	public static long getTotalExternalMemorySize() {
		return CPNSUtil.getTotalMemorySize(false);
	}

	public static long getAvailableExternalMemorySize() {
		return CPNSUtil.getAvailableMemorySize(false);
	}
}
