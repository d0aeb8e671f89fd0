/*
 * Turns an incoming share intent into static state that the getters read. For ACTION_SEND and
 * ACTION_SEND_MULTIPLE it records the intent's MIME type and the file paths of the streamed URIs.
 * For the com.skt.simplesync.SHARE action it reads sender, device, login and logo extras instead.
 * initShareRequestHandler must run before the getters mean anything. clear, clearShareInfo and
 * clearShareLoginInfo each reset a separate part of the state.
 */
package com.skt.simplesync.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Vector;

import com.skt.sync.util.Base64;

public class ShareRequestHandler {
	/**
	 * Set by initShareRequestHandler and used by addFilePathsOfContentUri to query content URIs.
	 * clear sets it to null, so content paths can only be resolved after init.
	 */
	private static Context mContext;
	private static final String TAG = "ShareRequestHandler";
	private static String mStrMimeType;
	/**
	 * Holds one of the MIME_TYPE_* values. init does not reset it; only clear sets it to
	 * MIME_TYPE_NULL. If no stream URI is accepted, it keeps its previous value.
	 */
	private static int mNMimeType;
	/**
	 * init clears the old vector before replacing it, so a list obtained earlier from
	 * getShareFileList ends up empty.
	 */
	private static Vector<String> mVecFilePath;
	
	// shared info
	private static String mShareFrom;
	/**
	 * These share fields are written only by the SHARE action, straight from bundle.getString. A
	 * missing key therefore stores null, and the getters then return "".
	 */
	private static String mDeviceFilter;
	private static String mDeviceType;
	private static String mShareDesc;
	private static Drawable mShareLogo;
	private static String mShareId;
	private static String mSharePw;
	private static String mShareLoginInfo;
	
	/**
	 * The int codes that the MIME string is mapped to in init.
	 */
	static public final int MIME_TYPE_NULL = -1;
	static public final int MIME_TYPE_AUDIO = 0;
	static public final int MIME_TYPE_VIDEO = 1;
	static public final int MIME_TYPE_IMAGE = 2;
	static public final int MIME_TYPE_OTHER = 3;
	
	static public Vector<String> getShareFileList() {
		return mVecFilePath;
	}
	
	static public String getMimeTypeString() {
		return mStrMimeType;
	}
	
	static public int getMimeTypeInt() {
		return mNMimeType;
	}
	
	static public boolean isFileListEmpty() {
		if (mVecFilePath == null) {
			return true;
		}
		else {
			return mVecFilePath.isEmpty();
		}
	}

	/**
	 * True only when the SHARE intent carried a non-empty "from" extra.
	 */
	static public boolean isShared()
	{
		if (mShareFrom != null && mShareFrom.length() > 0)
			return true;
		else
			return false;
	}
	
	static public String getDeviceFilter()
	{
		if (mDeviceFilter == null)
			return "";
		else
			return mDeviceFilter;
	}
	
	static public String getDeviceType()
	{
		if (mDeviceType == null)
			return "";
		else
			return mDeviceType;
	}

	static public String getShareDescription()
	{
		if (mShareDesc == null)
			return "";
		else
			return mShareDesc;
	}
	
	static public Drawable getShareLogo()
	{
		return mShareLogo;
	}
	
	/**
	 * Requires both the id and the password to be non-empty; either one alone gives false.
	 */
	static public boolean isShareLogin()
	{
		if (mShareId != null && mShareId.length() > 0 &&
				mSharePw != null && mSharePw.length() > 0)	{
			return true;
		} else
			return false;
	}
	
	static public String getShareLoginId()
	{
		if (mShareId == null)
			return "";
		else
			return mShareId;
	}
	
	static public String getShareLoginPw()
	{
		if (mSharePw == null)
			return "";
		else
			return mSharePw;
	}
	
	static public String getShareLoginInfo()
	{
		if (mShareLoginInfo == null)
			return "";
		else
			return mShareLoginInfo;
	}
	
	/**
	 * Resets the file list and MIME string, stores the context, then branches on the intent
	 * action. Actions other than the three handled here leave only that reset.
	 */
	static public void initShareRequestHandler(Context context, Intent intent) {
		Logger.d(TAG, "+++ initSareRequestHandler( )");
		mContext = null;
		if (mVecFilePath != null) {
			mVecFilePath.clear();
		}
		mVecFilePath = new Vector<String>();
		mStrMimeType = "";
		mContext = context;
		
		String action = intent.getAction();

		Logger.d(TAG, "+++ ACTION : " + action);
		
		// A single stream is accepted only if its URI scheme is "content" or "file"; any other
		// scheme leaves the list empty.
		if(Intent.ACTION_SEND.equals(action)) {
			Bundle extras = intent.getExtras();
			if (extras.containsKey(Intent.EXTRA_STREAM)) {
				Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
				String scheme = uri.getScheme();
				Logger.d(TAG, "uri : " + uri);
				Logger.d(TAG, "scheme : " + scheme);
				
				if (scheme.equals("content") || scheme.equals("file")) {
					// get mime type 
					mStrMimeType = intent.getType();
					Logger.d(TAG, "+++ MIME TYPE (String) : " + mStrMimeType);
					
					if (mStrMimeType.contains("audio")) {
						mNMimeType = MIME_TYPE_AUDIO;
					} else if (mStrMimeType.contains("video")) {
						mNMimeType = MIME_TYPE_VIDEO;
					} else if (mStrMimeType.contains("image")) {
						mNMimeType = MIME_TYPE_IMAGE;
					} else {
						mNMimeType = MIME_TYPE_OTHER;
					}
					Logger.d(TAG, "+++ MIME TYPE (int) : " + mNMimeType);
					// A file URI already carries the path. A content URI is resolved through
					// MediaStore, which may add zero or several paths.
					if (scheme.equals("file")) {
						String strFilePath = uri.getPath();
						Logger.d(TAG, "uri string : " + strFilePath);
						mVecFilePath.add(strFilePath);
					} else {
						// get real file path 
						addFilePathsOfContentUri(uri);
						Logger.d(TAG, "+++ VECTOR'S LENGTH : " + mVecFilePath.size());
					}
				}
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
		    // Handle multiple images being sent.
		    ArrayList<Parcelable> pList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		    // try to start from last file
		    Uri uri = null;
		    // Walks the URIs from last to first, so the paths are stored in reverse order. URIs A,
		    // B, C, each resolving to one path, give the list C, B, A. The MIME type comes from
		    // the intent each time, so every pass gives the same value.
		    for (int i = pList.size() - 1; i >= 0; i--) {
		    	uri = (Uri) pList.get(i);
		    	String scheme = uri.getScheme();

				if (scheme.equals("content") || scheme.equals("file")) {
					// get mime type 
					mStrMimeType = intent.getType();
					Logger.d(TAG, "+++ MIME TYPE (String) : " + mStrMimeType);
					
					if (mStrMimeType.contains("audio")) {
						mNMimeType = MIME_TYPE_AUDIO;
					} else if (mStrMimeType.contains("video")) {
						mNMimeType = MIME_TYPE_VIDEO;
					} else if (mStrMimeType.contains("image")) {
						mNMimeType = MIME_TYPE_IMAGE;
					} else {
						mNMimeType = MIME_TYPE_OTHER;
					}
					Logger.d(TAG, "+++ MIME TYPE (int) : " + mNMimeType);
					if (scheme.equals("file")) {
						String strFilePath = uri.getPath();
						Logger.d(TAG, "uri string : " + strFilePath);
						mVecFilePath.add(strFilePath);
					} else {
						// get real file path 
						addFilePathsOfContentUri(uri);
						Logger.d(TAG, "+++ VECTOR'S LENGTH : " + mVecFilePath.size());
					}
				}
		    }
		} else if ("com.skt.simplesync.SHARE".equals(action)) {
			Bundle bundle = intent.getExtras();
			
			// from
			mShareFrom = bundle.getString("from");
			
			// deviceFilter
			mDeviceFilter = bundle.getString("deviceFilter");
			mDeviceType = bundle.getString("deviceType");
			
			// description
			mShareDesc = bundle.getString("description");
			
			// id
			mShareId = bundle.getString("id");
			
			// pw
			mSharePw = bundle.getString("pw");
			
			// loginInfo
			mShareLoginInfo = bundle.getString("loginInfo");
			
			// logo
			// base64로 인코딩된 binary icon을 decoding
			try {
				// A missing logo string or undecodable image data throws here or at image.copy,
				// and the catch leaves mShareLogo null.
				String imageString = bundle.getString("logo");
				byte[] imageData = Base64.decode(imageString.getBytes());
				
				Bitmap image = BitmapFactory.decodeByteArray(
						imageData, 0, imageData.length);
				
				// The drawable wraps an immutable ARGB_8888 copy, which is why the decoded
				// original can be recycled right after.
				mShareLogo = new BitmapDrawable(image.copy(
						Bitmap.Config.ARGB_8888, false));
				
				image.recycle();
			} catch (Exception e) {
				mShareLogo = null;
				e.printStackTrace();
			}
			
			// test print
			Logger.d(TAG, "+++ Share INFO +++");
			Logger.d(TAG, "+++ from : " + mShareFrom);
			Logger.d(TAG, "+++ deviceFilter : " + mDeviceFilter);
			Logger.d(TAG, "+++ deviceType : " + mDeviceType);
			Logger.d(TAG, "+++ description : " + mShareDesc);
			Logger.d(TAG, "+++ id : " + mShareId);
			// Only whether a password is present is logged, never its value.
			Logger.d(TAG, "+++ pw : " + (mSharePw != null ? "****" : null));
			Logger.d(TAG, "+++ loginInfo : " + mShareLoginInfo);
			Logger.d(TAG, "+++ logo : " + mShareLogo);
		}
	}
	
	/**
	 * Adds the file path (MediaStore DATA column) of each row that the content uri gives; no row,
	 * or no cursor, adds none.
	 */
	private static void addFilePathsOfContentUri(Uri uri) {
		// The query has no projection. getColumnIndexOrThrow throws if the result has no DATA
		// column, and the finally block still closes the cursor.
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						String strFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
						Logger.d(TAG, "FILE PATH : " + strFilePath);
						mVecFilePath.add(strFilePath);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
	}
	
	/**
	 * Resets only the file and MIME state and drops the context; the share fields stay until
	 * clearShareInfo.
	 */
	static public void clear() {
		mContext = null;
		mStrMimeType = "";
		mNMimeType = MIME_TYPE_NULL;
		if (mVecFilePath != null) {
			mVecFilePath.clear();
		}
	}
	
	/**
	 * Does not touch mShareLoginInfo; only clearShareLoginInfo resets that.
	 */
	static public void clearShareInfo() {
		mShareFrom = null;
		mDeviceFilter = null;
		mDeviceType = null;
		mShareDesc = null;
		mShareLogo = null;
		mShareId = null;
		mSharePw = null;
	}
	
	static public void clearShareLoginInfo() {
		mShareLoginInfo = null;
	}
	
}
