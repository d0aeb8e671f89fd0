/*
 * Classifies file names into received-type codes by extension, and scales bitmaps into JPEG at
 * quality 80, either into a file or a byte array. Both encoders report failure through their
 * return value instead of throwing.
 */
package com.skt.simplesync.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FileManager {

	public static final int REQUEST_TYPE_FILE_VIDEO = 1;
	public static final int REQUEST_TYPE_FILE_AUDIO = 2;
	public static final int REQUEST_TYPE_FILE_IMAGE = 4;
	public static final int REQUEST_TYPE_FILE_COMMON = 5;
	public static final int REQUEST_TYPE_FILE_APK = 6;
	
	/**
	 * Received codes overlap the request codes above: 4 is both REQUEST_TYPE_FILE_IMAGE and
	 * RECEIVED_TYPE_DIRECTORY. A code therefore only has meaning within its own group.
	 */
	public static final int RECEIVED_TYPE_DIRECTORY = 4;
	public static final int RECEIVED_TYPE_FILE_VIDEO = 5;
	public static final int RECEIVED_TYPE_FILE_AUDIO = 6;
	public static final int RECEIVED_TYPE_FILE_IMAGE = 7;
	public static final int RECEIVED_TYPE_FILE_COMMON = 8;
	public static final int RECEIVED_TYPE_FILE_APK = 9;
	
	public static final int FILE_TYPE_OTHER = 0;
	
	/**
	 * Compares only the last four characters, ignoring case. "photo.JPG" gives ".JPG" and so
	 * RECEIVED_TYPE_FILE_IMAGE (7), while "clip.jpeg" gives "jpeg" and falls to FILE_TYPE_OTHER. A
	 * name shorter than four characters makes substring throw StringIndexOutOfBoundsException.
	 */
	public static int getFileTypeFromExtention(String filename)
	{
	   int ft = FILE_TYPE_OTHER; //0 : etc
	   int l = filename.length();
	   String ext = filename.substring(l-4);
	   
	   if(ext.equalsIgnoreCase(".jpg"))
		   ft = RECEIVED_TYPE_FILE_IMAGE;
	   else if(ext.equalsIgnoreCase(".bmp"))
		   ft = RECEIVED_TYPE_FILE_IMAGE;
	   else if(ext.equalsIgnoreCase(".png"))
		   ft = RECEIVED_TYPE_FILE_IMAGE;
	   else if(ext.equalsIgnoreCase(".gif"))
		   ft = RECEIVED_TYPE_FILE_IMAGE;
	   else if(ext.equalsIgnoreCase(".3gp"))
		   ft = RECEIVED_TYPE_FILE_VIDEO;
	   else if(ext.equalsIgnoreCase(".mp4"))
		   ft = RECEIVED_TYPE_FILE_VIDEO;
	   else if(ext.equalsIgnoreCase(".avi"))
		   ft = RECEIVED_TYPE_FILE_VIDEO;
	   else if(ext.equalsIgnoreCase(".mp3"))
		   ft = RECEIVED_TYPE_FILE_AUDIO;
	   else if(ext.equalsIgnoreCase(".wav"))
		   ft = RECEIVED_TYPE_FILE_AUDIO;
	   
	   return ft;
	}
	
	/**
	 * Returns true only after the scaled bitmap is compressed and the stream is closed. Opening
	 * the stream truncates an existing file, so a failed scale leaves it empty; the finally block
	 * still closes the stream on that early return.
	 */
	public static boolean saveBitmapToJpgFile(Bitmap src, int width, int height, String jpgName)
	{
		boolean bRet = false;
		try
		{
			File f = new File(jpgName);
			if(!f.exists()) {
				f.createNewFile();
			}
			
			FileOutputStream out = new FileOutputStream(jpgName);
			try {
						
				Bitmap bitmap;
				try {
					bitmap = Bitmap.createScaledBitmap(src, width, height, false);
				} catch(OutOfMemoryError e) {
					return bRet;
				}
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
			
			bRet = true;
		}		
		catch(Exception e)
		{
			e.printStackTrace();
		}			
		return bRet;
	}
	
	/**
	 * Returns the JPEG bytes, or null when scaling runs out of memory or any exception occurs.
	 */
	public static byte[] saveBitmapToJpgBuffer(Bitmap src, int width, int height)
	{
		byte[] bRet = null;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			Bitmap bitmap;
			try {
				bitmap = Bitmap.createScaledBitmap(src, width, height, false);
			} catch(OutOfMemoryError e) {
				return bRet;
			}

			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			
			bRet = baos.toByteArray();
		}		
		catch(Exception e)
		{
			e.printStackTrace();
		}			
		return bRet;
	}
}
