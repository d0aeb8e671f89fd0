/*
 * Login and device settings kept in static fields shared across the whole process, with plain
 * getters and setters that read and write those fields directly.
 */
package com.skt.simplesync.util;

public class LoginUserInfo {
	
	public static boolean isUserInfoValid = false;
	public static void LoginInfoValidCheck(){
		// 무조건 로그인정보 및 데이터 처리가 가능하다고 판단하고 TRUE
		isUserInfoValid = true;
	}
	
	/**
	 * Until a setter runs, the id is 0, the strings are empty and the flags are false.
	 */
	public static int mId = 0;
	public static String mEmailAddress = "";
	public static String mPassword = "";
	public static String mDeviceName = "";
	public static boolean mSaveIdFlag = false;
	public static boolean mAutoLoginFlag = false;
	public static boolean mDeviceDisplayFlag = false;

	public static int getId() {
		return mId;
	}
	public static void setId(int mId) {
		LoginUserInfo.mId = mId;
	}
	public static String getEmail_address() {
		return mEmailAddress;
	}
	public static void setEmail_address(String emailAddress) {
		LoginUserInfo.mEmailAddress = emailAddress;
	}
	public static String getPassword() {
		return mPassword;
	}
	public static void setPassword(String pwd) {
		LoginUserInfo.mPassword = pwd;
	}
	public static String getDevice_name() {
		return mDeviceName;
	}
	public static void setDevice_name(String mDeviceName) {
		LoginUserInfo.mDeviceName = mDeviceName;
	}
	public static boolean isSave_id_flag() {
		return mSaveIdFlag;
	}
	public static void setSave_id_flag(boolean mSaveIdFlag) {
		LoginUserInfo.mSaveIdFlag = mSaveIdFlag;
	}
	public static boolean isAuto_login_flag() {
		return mAutoLoginFlag;
	}
	public static void setAuto_login_flag(boolean saveAuto) {
		LoginUserInfo.mAutoLoginFlag = saveAuto;
	}
	public static boolean isDevice_disp_flag() {
		return mDeviceDisplayFlag;
	}
	public static void setDevice_disp_flag(boolean mDeviceDispLogFlag) {
		LoginUserInfo.mDeviceDisplayFlag = mDeviceDispLogFlag;
	}

	
	/**
	 * This starts as null. The getter replaces null with "0", so it never returns null, even after
	 * setmReceiveSet(null).
	 */
	public static String mReceiveSet = null;
	public static String getmReceiveSet() {
		if(mReceiveSet == null){
			mReceiveSet = "0";
		}
		return mReceiveSet;
	}
	public static void setmReceiveSet(String receive_set) {
		mReceiveSet = receive_set;
	}
	
	public static boolean bIsOverWrite = false;
	public static boolean isbIsOverWrite() {
		return bIsOverWrite;
	}

	/**
	 * The parameter has the same name as the field, so the field is written through the class
	 * name.
	 */
	public static void setbIsOverWrite(boolean bIsOverWrite) {
		LoginUserInfo.bIsOverWrite = bIsOverWrite;
	}


}
