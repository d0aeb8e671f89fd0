/*
 * When a media broadcast arrives and CPNSUtil.checkCPNSFolder() fails, sets a static unmounted
 * flag and calls onSDCardUnmounted on every registered listener. The listener list and flag are
 * static, so they outlive receiver instances until initRegisterList resets them.
 */
package com.skt.simplesync.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.Logger;

import java.util.Vector;

public class SDCardMountReceiver extends BroadcastReceiver {

	private static final String TAG = "SDCardMountReceiver";

	private static Vector<ISDCardMountState> activities = new Vector<ISDCardMountState>();
	/**
	 * Once set, stays true until initRegisterList clears it.
	 */
	private static boolean isUnmounted = false;// UNMOUNT 상태

	public SDCardMountReceiver() {
	}

	public static void initRegisterList() {
		isUnmounted = false;
		activities.clear();
	}

	public static boolean isUnmounted() {
		return isUnmounted;
	}

	public static void registerSDCardMountReceiver(ISDCardMountState activity) {
		activities.addElement(activity);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		/**
		 * SD CARD Mounted
		 */
		if (CPNSUtil.checkCPNSFolder()) {
			return;
		}

		Logger.e(TAG, "SDCard is not exist *********");
		Logger.e(TAG, "number of activities : " + activities.size());

		isUnmounted = true;

		ISDCardMountState activity;
		// The size is taken once, so listeners registered during the callbacks are not called in
		// this pass.
		int nVecSize = activities.size();
		for (int i = 0; i < nVecSize; i++) {
			activity = activities.get(i);
			if (activity instanceof ISDCardMountState) {
				activity.onSDCardUnmounted();
			}
		}
	}

	public interface ISDCardMountState {
		public void onSDCardUnmounted();
	}
}
