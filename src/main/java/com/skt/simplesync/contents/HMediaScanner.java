/*
 * Reads the Android MediaStore and the local file system through a ContentResolver and Context
 * held in static fields, which the constructor sets and every later static call shares. Query
 * results become FileItem arrays for listing, or FileSendListInfo arrays that page through a media
 * table or list one folder. Other methods build PNG thumbnail bytes and delete MediaStore rows by
 * path or id. The scan methods block by polling flags that only the scanner callback and broadcast
 * receiver set. So the receiver must be registered, in onMediaScannerConnected, before
 * forceFullMediaScan is called.
 */
package com.skt.simplesync.contents;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.skt.simplesync.custom.FileItem;
import com.skt.simplesync.custom.ThumbnailItem;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.ImageExtractor;
import com.skt.simplesync.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class HMediaScanner {
	private static final String TAG = "HMediaScanner";
	
	public static Context mContext = null;
	public static ContentResolver mResolver;
	public static MediaScannerConnection mConnection;
	
	public static final long NO_MEDIA_ID = -1L;

	/**
	 * The three projections share one column order: 0 id, 1 display name, 2 file path, 3 duration
	 * (images: description), 4 modified date in seconds, 5 size. The loops below read columns by
	 * these indices, so reordering any projection breaks them.
	 */
	private static final String[] sVideoProjection = new String[] {			
		MediaStore.Video.Media._ID,
		MediaStore.Video.Media.DISPLAY_NAME,
		MediaStore.Video.Media.DATA,
		MediaStore.Video.Media.DURATION,
		MediaStore.Video.Media.DATE_MODIFIED,
		MediaStore.Video.Media.SIZE
	};
	/**
	 * Audio adds title, artist and album at indices 6 to 8, which the send list joins into its
	 * description.
	 */
	private static final String[] sAudioProjection = new String[] {			
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.DISPLAY_NAME,
		MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.DURATION,
		MediaStore.Audio.Media.DATE_MODIFIED,
		MediaStore.Images.Media.SIZE,
		MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ALBUM
	};
	private static final String[] sImageProjection = new String[] {			
		MediaStore.Images.Media._ID,
		MediaStore.Images.Media.DISPLAY_NAME,
		MediaStore.Images.Media.DATA,
		MediaStore.Images.Media.DESCRIPTION,
		MediaStore.Images.Media.DATE_MODIFIED,
		MediaStore.Images.Media.SIZE
	};	
	
    /**
     * Both fields are static, so the most recently built instance supplies the resolver and
     * context for every static method.
     */
    public HMediaScanner(ContentResolver cr, Context con) {
       	mResolver = cr;
       	mContext = con;
    }

	/**
	 * Type codes here are 6 audio, 5 video and 7 image; any other code returns null. sRealPath is
	 * passed as the whole selection clause with no arguments, so null selects every row. A missing
	 * resolver, a null cursor or zero rows also return null rather than an empty array.
	 */
	public static synchronized FileItem[] getLocalMediaContents(String sRealPath, byte bType) {
		if (mResolver == null) return null;
		
		Cursor cCursor = null;
		
		// 1. Get Cursor
		if (bType == 6) {
			Logger.d(TAG, "getLocalMediaContents(audio) ====");
			cCursor = mResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, sAudioProjection, sRealPath, null, MediaStore.Audio.Media.TITLE + " ASC");
			
		} else if (bType == 5) {
			Logger.d(TAG, "getLocalMediaContents(video) ====");
			cCursor = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, sVideoProjection, sRealPath, null, MediaStore.Video.Media.TITLE + " ASC");
			
		} else if (bType == 7) {
			Logger.d(TAG, "getLocalMediaContents(image) ====");
			cCursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sImageProjection, sRealPath, null, MediaStore.Images.Media.TITLE + " ASC");
			
		} else {
			return null;
			
		}
		
		if (cCursor == null) return null;
		
		int iTotalItem = cCursor.getCount();
		if (iTotalItem < 1) {
			cCursor.close();
			return null;
			
		}
		
		// 2. Build item list
		List<FileItem> lsFileItem = new ArrayList<FileItem>();
		String strParentPath;
		String strEntryInfo01 = "";		// audio, video : duration, image : description
		ThumbnailItem oThumbnailItem = null;
		int iCounter = 0;
		
		if (!cCursor.moveToFirst()) {
			cCursor.close();
			return null;
		}
		
		do {
			if (bType == 6) {
				// Audio and video store a formatted duration, so 185000 ms becomes "03:05". Images
				// store the description column, which may be null.
				strEntryInfo01 = convertDurationValueToFormattedString(cCursor.getLong(3));
				oThumbnailItem = new ThumbnailItem(ThumbnailItem.TYPE.LOCAL_AUDIO_TYPE, cCursor.getString(2));
				
			} else if (bType == 5) {
				strEntryInfo01 = convertDurationValueToFormattedString(cCursor.getLong(3));
				// Video and image thumbnails are built from the resolver and the row id, while
				// audio gets only the file path. Video also records the path.
				oThumbnailItem = new ThumbnailItem(ThumbnailItem.TYPE.LOCAL_VIDEO_TYPE, mResolver, cCursor.getLong(0));
				oThumbnailItem.setRemotePath(cCursor.getString(2));
				
			} else if (bType == 7) {
				strEntryInfo01 = cCursor.getString(3);
				oThumbnailItem = new ThumbnailItem(ThumbnailItem.TYPE.LOCAL_IMAGE_TYPE, mResolver, cCursor.getLong(0));
				
			}
			
			// For "/sdcard/Music/a.mp3" the parent is "/sdcard/Music". A bare name such as "a.mp3"
			// has no parent, so it falls back to "/". A relative parent gets a leading slash.
			strParentPath = new File(cCursor.getString(2)).getParent();
			if (strParentPath == null) {
				strParentPath = "/";
			}
			if (!strParentPath.startsWith("/")) {
				strParentPath = "/" + strParentPath;
			}
			
			FileItem oFileItem = new FileItem(
				bType,							// file __type
				cCursor.getLong(0),			// file contents id
				cCursor.getString(1),	 	// file  title
				strParentPath,						// parent path
				strEntryInfo01,				// file description , duration 
				cCursor.getLong(5),			// file size 
				cCursor.getLong(4),			// modified date
				oThumbnailItem,			// thumbnail item
				false);
			lsFileItem.add(oFileItem);
			
			// DATE_MODIFIED is in seconds, so it is multiplied by 1000 only for the logged date.
			// FileItem receives the raw seconds.
			Logger.d(TAG, iCounter + ". \"" + strParentPath + "/" + cCursor.getString(1) + "\", date : " + cCursor.getLong(4) + " = " + CPNSUtil.convertMilliSecondsToDate(cCursor.getLong(4) *1000));
			iCounter++;
		} while (cCursor.moveToNext());

        if (cCursor != null && !cCursor.isClosed()) {
        	cCursor.close();
       }
        
         
		return lsFileItem.toArray(new FileItem[0]);
	}
	
	/**
	 * Type codes here are 2 audio, 1 video and 4 image. Each row's send type is remapped to 6, 5
	 * or 7, the codes used by getLocalMediaContents. bFirstRequestCount is a zero-based row offset
	 * and bRequestFileCount caps how many rows come back.
	 */
	public static synchronized FileSendListInfo[] getMediaFileSendListInfo( 
				String sFullPath, final byte bType, final long lSecondsDateSince, final int bFirstRequestCount, int bRequestFileCount) {
		if (mResolver == null) return null;
		
		Cursor cCursor = null;
		int iTotalItem = 0;
		List<FileSendListInfo> lsFileSendListInfo = null;
		int iCounter = 0;
		
		Logger.d(TAG, "getLocalFileSendListInfo started ============================================================================================ ");
		String sFormattedDate = CPNSUtil.convertSecondsToDate(lSecondsDateSince);
		
		// 1. Get Cursor
		String sWhere = null;
		String[] sWhereArg = null;
		// With a path, only that exact file modified at or after the given second matches
		// (inclusive). Without a path, a positive date matches rows strictly newer than it.
		// Otherwise every row matches.
		if (sFullPath != null && sFullPath.length() > 0) {
			sWhere = MediaStore.Video.Media.DATA + " = ? and " + MediaStore.Video.Media.DATE_MODIFIED + " >= ?";
			sWhereArg = new String[] { sFullPath, String.valueOf(lSecondsDateSince) };
			
		} else if (lSecondsDateSince > 0) {
			sWhere = MediaStore.Images.Media.DATE_MODIFIED + " > ?";
			sWhereArg = new String[] { String.valueOf(lSecondsDateSince) };
			
		}
		
		if (bType == 2) {
			Logger.d(TAG, "**getLocalMediaContentsForSend(audio) : " + sFormattedDate + " ====");
			cCursor = mResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, sAudioProjection, sWhere, sWhereArg, MediaStore.Audio.Media.TITLE + " ASC");
			
		} else if (bType == 1) {
			Logger.d(TAG, "getLocalMediaContentsForSend(video) : " + sFormattedDate + " ====");
			cCursor = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, sVideoProjection, sWhere, sWhereArg, MediaStore.Video.Media.TITLE + " ASC");
			
		} else if (bType == 4) {
			Logger.d(TAG, "getLocalMediaContentsForSend(image) : " + sFormattedDate + " ====");
			cCursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sImageProjection, sWhere, sWhereArg, MediaStore.Images.Media.TITLE + " ASC");
		} else {
			return null;
		}
		
		if (cCursor == null) return null;
		
		iTotalItem = cCursor.getCount();
		if (iTotalItem < 1) {
			cCursor.close();
			return null;
		}
	
		if (!cCursor.moveToFirst()) {
			cCursor.close();
			return null;
		}
		// This skips the first rows for paging. With 30 rows and an offset of 20, rows 20 to 29
		// are returned. An offset of 30 or more fails the move and returns null.
		if (bFirstRequestCount > 0 && !cCursor.moveToPosition(bFirstRequestCount)) {
			cCursor.close();
			return null;
		}
		if (bRequestFileCount < 1) {
			cCursor.close();
			return null;
		}
		
		
	    // 2. create list 
	    byte bFileSendType = 0;
	    long lSize = 0;
	    long lDuration = 0;
	    long lDate = 0;
	    String sFullRemotePath = "";
	    String sDescription = "";
	    
		lsFileSendListInfo = new ArrayList<FileSendListInfo>();
		
		do {
			if (bType == 2) {
				bFileSendType = 6;
				
				lSize = cCursor.getLong(5);
				lDuration = cCursor.getLong(3);
				lDate = cCursor.getLong(4);
				sFullRemotePath = cCursor.getString(2);
				if (!sFullRemotePath.startsWith("/")) {
					sFullRemotePath = "/" + sFullRemotePath;
				}
				// Null tag values are concatenated as the text "null", for example
				// "title=x;artist=null;album=y".
				sDescription = 
					  "title=" + cCursor.getString(6)
					+ ";artist=" + cCursor.getString(7)
					+ ";album=" + cCursor.getString(8);
				
				Logger.d(TAG, "audio = " + iCounter + ". \"" + sFullRemotePath
						+ "\", date : " + cCursor.getLong(4) 
						+ " = " + CPNSUtil.convertMilliSecondsToDate(cCursor.getLong(4) * 1000));
				
			} else if (bType == 1) {
				bFileSendType = 5;
				
				lSize = cCursor.getLong(5);
				lDuration = cCursor.getLong(3);
				lDate = cCursor.getLong(4);
				sFullRemotePath = cCursor.getString(2);
				if (!sFullRemotePath.startsWith("/")) {
					sFullRemotePath = "/" + sFullRemotePath;
				}
				sDescription = "";
					
				Logger.d(TAG, "video = " + iCounter + ". \"" + sFullRemotePath
						+ "\", date : " + cCursor.getLong(4) 
						+ " = " + CPNSUtil.convertMilliSecondsToDate(cCursor.getLong(4) * 1000));
				
			} else if (bType == 4) {
				bFileSendType = 7;
				
				lSize = cCursor.getLong(5);
				lDuration = 0;
				lDate = cCursor.getLong(4);
				sFullRemotePath = cCursor.getString(2);
				if (!sFullRemotePath.startsWith("/")) {
					sFullRemotePath = "/" + sFullRemotePath;
				}					
				sDescription = "";
				
				Logger.d(TAG, "image = " + iCounter + ". \"" + sFullRemotePath
						+ "\", date : " + cCursor.getLong(4) 
						+ " = " + CPNSUtil.convertMilliSecondsToDate(cCursor.getLong(4) * 1000));
				
			}
			
			iCounter++;
			
			FileSendListInfo oFileSendInfo = 
				new FileSendListInfo(bFileSendType,
							lSize, lDuration, lDate, sFullRemotePath, sDescription);
			lsFileSendListInfo.add(oFileSendInfo);
		} while (cCursor.moveToNext() && iCounter < bRequestFileCount);

        if (cCursor != null && !cCursor.isClosed()) {
        	cCursor.close();
		}
        
		// iTotalItem is the full cursor count, not the number of entries returned.
		Logger.d(TAG, "getLocalFileSendListInfo finished, total file : " + iTotalItem 
				+ " ============================================================================================ ");
		
		return lsFileSendListInfo.toArray(new FileSendListInfo[0]);
	}
	
	/**
	 * Plain holder for one send-list entry. Its lDate is in seconds for media rows and in
	 * milliseconds for entries from getNormalFileSendListInfo, because File.lastModified is used
	 * there.
	 */
	public static class FileSendListInfo {
		public byte bType;
		public long lSize;
		public long lDuration;
		public long lDate;
		public String sFullPath;
		public String sDescription;
		
		public FileSendListInfo(byte Type, long Size, long Duration, 
				long Date, String FullPath, String Description) {
			this.bType = Type;
			this.lSize = Size;
			this.lDuration = Duration;
			this.lDate = Date;
			
			// A null path becomes "". A null description leaves sDescription at its default of
			// null.
			if (FullPath == null) {
				this.sFullPath = "";
			} else {
				this.sFullPath = FullPath;
			}
			
			if (Description != null) {
				this.sDescription = Description;
			}
		}
	}
	
	/**
	 * Lists the direct children of one folder, with no recursion. A null or empty argument means
	 * CPNSUtil.sLocalFileRootFolder, and any other value is converted with code 5. Directories get
	 * type 4 and files type 8.
	 */
	public static synchronized FileSendListInfo[] getNormalFileSendListInfo(String sFullPath) {
		Logger.d(TAG, "++++ getNormalFileSendListInfo()");

		List<FileSendListInfo> lsInfo = new ArrayList<FileSendListInfo>();
		String sFilePath = null;
		
		if (sFullPath != null) {
			if (sFullPath.equals("")) {
				sFilePath = CPNSUtil.sLocalFileRootFolder;
			} else {
				sFilePath = CPNSUtil.convertPathToRealPath(sFullPath, (byte) 5);
			}
		} else {
			sFilePath = CPNSUtil.sLocalFileRootFolder;
		}
		
		File[] fArFile = new File(sFilePath).listFiles();
		// listFiles returns null when the path is not a readable directory, and that case yields
		// an empty array instead of null.
		if (fArFile == null) return lsInfo.toArray(new FileSendListInfo[0]);
		for(int i = 0, nLoop = fArFile.length; i < nLoop; i++) {
			
			File file = fArFile[i];
			
			byte bType;
			if (file.isDirectory() == true) {
				bType = 4;
			} else {
				bType = 8;
			}

			long lSize = file.length();
			long lDuration = 0;
			long lDate = file.lastModified();
			
			String strFilePath = file.getAbsolutePath();
			
			String strDescription = "";
			Cursor cursor = null;
	
			// Audio and video files, by CPNSUtil's checks, cost one MediaStore query each to find
			// their duration by exact path. The formatted duration goes into the description,
			// while lDuration stays 0. Files with no matching row keep an empty description.
			if (CPNSUtil.isAudioFile(strFilePath) == true) {
				String scan[] = { MediaStore.Audio.Media.DURATION };
				cursor = mResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, scan, MediaStore.Video.Media.DATA + "=?", new String[] { strFilePath }, null);
			} else if (CPNSUtil.isVideoFile(strFilePath)== true) {
				String scan[] = { MediaStore.Video.Media.DURATION };
				cursor = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, scan, MediaStore.Video.Media.DATA + "=?", new String[] { strFilePath }, null);
			}
			
			// The finally block closes the per-file cursor even when reading the duration throws,
			// so a long listing does not leave cursors open.
			try {
				if (cursor != null && cursor.moveToNext()) {
					strDescription = convertDurationValueToFormattedString(cursor.getLong(0));
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			
			FileSendListInfo fsli = new FileSendListInfo(bType, lSize, lDuration, lDate, strFilePath, strDescription);
			lsInfo.add(fsli);
		}	// for
		
		
		return lsInfo.toArray(new FileSendListInfo[0]);
	}
	
	/**
	 * Type codes are 2 audio, 1 video and 4 image, as in the send list, plus 6 for an APK. Any
	 * other code, or any lookup that finds nothing, returns null. On success the result is the
	 * image encoded as PNG.
	 */
	public static synchronized byte[] getThumbnail(byte type, String fullpath) {
		Logger.d(TAG, "++++++++++++ getThumbnail()");
		Logger.d(TAG, "++++++++++++ type : " + type);
		Logger.d(TAG, "++++++++++++ fullpath : " + fullpath);
		
		if (mResolver == null) return null;
		Cursor c = null;
		
    	// MediaStore paths are absolute, so a leading slash is added before the exact match. NUL
    	// characters are removed only from the query argument, not from the path given to the
    	// extractor or File.
    	if (!fullpath.startsWith("/")) {
    		fullpath = "/" + fullpath;		
		}
		
		String sWhere = null;
		String[] sWhereArg = null;
		
		if (fullpath != null && fullpath.length() > 0) {
			sWhere = MediaStore.Images.Media.DATA + " = ?";		// exact match on the file path
			sWhereArg = new String[] { fullpath.replace("\0", "") };
		}
		
		Bitmap bitmap = null;
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	
    	// inSampleSize 2 decodes at half width and half height. It is used only by the retry after
    	// a non-null-pointer failure.
    	options.inSampleSize = 2;
		   
		if (type == 2) {
			Logger.d(TAG, "getThumbnail(audio) ====");
			// Audio does not use MediaStore. It takes the picture embedded in the MP3 tags through
			// ImageExtractor.
			bitmap = ImageExtractor.getMP3APICImageThumbnail(fullpath);
			
		} else if (type == 1) {
			Logger.d(TAG, "getThumbnail(video) ====");
			c = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, sVideoProjection, sWhere, sWhereArg, null);
			
			if (c == null) return null;
			if (!c.moveToFirst()) {
				c.close();
				return null;
			}
			
			if (c.getCount() > 0) {
		    	try {
			    	// The row id found by path selects the MICRO_KIND thumbnail. A
			    	// NullPointerException leaves bitmap null, and any other exception retries
			    	// once with the subsampled options.
			    	bitmap = MediaStore.Video.Thumbnails.getThumbnail(mResolver, c.getLong(0), MediaStore.Video.Thumbnails.MICRO_KIND, null);
		    	} catch (NullPointerException e) {
		    		// thumbnail unavailable; bitmap stays null
		    	} catch (Exception e) {
			    	bitmap = MediaStore.Video.Thumbnails.getThumbnail(mResolver, c.getLong(0), MediaStore.Video.Thumbnails.MICRO_KIND, options);
		    	} finally {
		    		// The finally block closes the cursor on every path out of the try, including
		    		// after the retry.
		    		c.close();
		    	}
			}
		} else if (type == 4) {
			Logger.d(TAG, "getThumbnail(image) ====");
			c = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sImageProjection, sWhere, sWhereArg, null);
			
			if (c == null) return null;
			if (!c.moveToFirst()) {
				c.close();
				return null;
			}
			
			if (c.getCount() > 0) {
				try {
					bitmap = MediaStore.Images.Thumbnails.getThumbnail(mResolver, c.getLong(0), MediaStore.Images.Thumbnails.MICRO_KIND, null);
				} catch (NullPointerException e) {
		    		// thumbnail unavailable; bitmap stays null
				} catch (Exception e) {
			    	bitmap = MediaStore.Images.Thumbnails.getThumbnail(mResolver, c.getLong(0), MediaStore.Images.Thumbnails.MICRO_KIND, options);
				} finally {
					c.close();
				}
			}
			
		} else if (type == 6) {
			Logger.d(TAG, "getThumbnail(apk) ====");
			
			File file = new File(fullpath);
			// An APK is handled only when the file exists and its name maps to the package-archive
			// MIME type.
			if (file.exists() && CPNSUtil.getMimeTypeByFileName(file.getName()).equals("application/vnd.android.package-archive")) {
				Logger.d(TAG, "THE APK FILE IS EXIST.");

		      	PackageManager pm = mContext.getPackageManager();
		      	PackageInfo pi = null;
				BitmapDrawable appIcon = null;		      	
		      	
		      	try {
					pi = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
		      	} catch (Exception e) {
		      		e.printStackTrace();
					pi = null;
		      	}
		      	
				try {
			  	    try {
			  	    	// The icon is looked up first by package name, which finds only installed
			  	    	// packages. NameNotFoundException falls back to the archive's
			  	    	// ApplicationInfo. A null pi throws NullPointerException, which leaves
			  	    	// appIcon null, and the default activity icon is used instead.
			  	    	appIcon = (BitmapDrawable) pm.getApplicationIcon(pi.packageName);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						Logger.d(TAG, "#### OCCUR NameNotFoundException. so we need another approach.");
						appIcon = (BitmapDrawable) pm.getApplicationIcon(pi.applicationInfo);
					} catch (NullPointerException e) {
						e.printStackTrace();
						Logger.d(TAG, "#### OCCUR NullPointerException. so we need another approach.");
						appIcon = null;
					}
				  	    
				    if (appIcon == null) {
	                    Logger.d(TAG, "#### APK IS BROKEN");
					    appIcon = (BitmapDrawable) pm.getDefaultActivityIcon();
				    }
				    
			    	// The icon bitmap is copied into a separate immutable ARGB_8888 bitmap, so the
			    	// recycle at the end frees this copy.
			    	bitmap = appIcon.getBitmap().copy(Bitmap.Config.ARGB_8888,false);
				} catch (NoSuchElementException e) {
					// icon unavailable; bitmap stays null
				} catch (NullPointerException e) {
					// icon unavailable; bitmap stays null
				}
			}
		    
		} 
		
		
		if (bitmap == null) {
			return null;
			
		}

	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality value 100 has no effect on the output.
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	    bitmap.recycle();    
	    return stream.toByteArray();
	}
	
	/**
	 * Accepts both type code sets: 6 or 2 for audio, 5 or 1 for video, 7 or 4 for images. The row
	 * is matched by exact path after a leading slash is added. It returns true only when at least
	 * one row was deleted. Unknown codes delete nothing and return false.
	 */
	public static boolean deleteMedia(byte type, String fullpath) {
		if (mResolver == null) return false;
    	if (!fullpath.startsWith("/")) {
    		fullpath = "/" + fullpath;
		}

		int iResult = 0;

		
		if (type == 6 
				|| type == 6
				|| type == 2) {
			iResult = mResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ?", new String[] { fullpath });
		} else if (type == 5 
				|| type == 5
				|| type == 1) {
			iResult = mResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ?", new String[] { fullpath });
		} else if (type == 7 
				|| type == 7
				|| type == 4) {
			iResult = mResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ?", new String[] { fullpath });
		}
		Logger.d(TAG, "deleteMedia(" + fullpath + ") : " + iResult);
        if (iResult >= 1) return true;
        
        return false;
	}
	
	/**
	 * Same type mapping as the path variant, but the row is matched by its _ID column, with the id
	 * passed as a string argument.
	 */
	public static boolean deleteMedia(byte type, long MediaId) {
		if (mResolver == null) return false;
		String strMediaId = Long.toString(MediaId);
		int iResult = 0;
		
		if (type == 6 
				|| type == 6
				|| type == 2) {
			iResult = mResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + " = ?", new String[] { strMediaId });
		} else if (type == 5 
				|| type == 5
				|| type == 1) {
			iResult = mResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + " = ?", new String[] { strMediaId });
		} else if (type == 7 
				|| type == 7
				|| type == 4) {
			iResult = mResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + " = ?", new String[] { strMediaId });
		}
		Logger.d(TAG, "deleteMedia( id : " + strMediaId + ") : " + iResult);
        if (iResult >= 1) return true;
        
        return false;
	}
	
	/**
	 * The hours field appears only when nonzero. 3723000 ms gives iSec 3723, iHour 1, iMin
	 * (3723-3600)/60 = 2 and iSec 3, so the result is "1:02:03". 65000 ms gives "01:05".
	 */
	public static String convertDurationValueToFormattedString(long milliseconds){	    
		long iMs= milliseconds;

		int iSec = (int)iMs / 1000;
		int iHour = iSec / 3600;
		int iMin = (iSec - iHour * 3600) / 60;
		iSec = iSec % 60;

		String strDuration = (iHour > 0 ? iHour + ":" : "") + (iMin<10 ? "0"+iMin : iMin) + ":" + (iSec<10 ? "0"+iSec : iSec);

		return strDuration;
	}

	/**
	 * Written by the scanner callback and polled by SyncScan on another thread. Being volatile,
	 * each write is seen by the waiting loop.
	 */
	private static volatile boolean bScanCompleted = false;
	public static volatile boolean bScanResultIsSuccess = false;
    public static MediaScannerConnection.MediaScannerConnectionClient mscc = new MediaScannerConnection.MediaScannerConnectionClient() {
		public void onMediaScannerConnected() {
			Logger.d(TAG, "onMediaScannerConnected() =============");
			if (mContext == null) {
				Logger.e(TAG, "register full scan media receiver is failed because mContext = null");
				
			} else {			
				// Scanner started and finished broadcasts carry a file: URI, so the filter needs
				// the "file" scheme to match them.
				IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED); 
				filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
				filter.addDataScheme("file");
				mContext.registerReceiver(mMediaFullScanEventReceiver, filter);
				Logger.d(TAG, "register full scan media receiver is SUCCESSED");
				
			}
        }

        public void onScanCompleted(String path, Uri uri) {
        	if (uri != null) {
        		Logger.d(TAG, "onScanCompleted(" + path + "," + uri.toString() + ")");
        		// A null URI from the scanner counts as failure.
        		bScanResultIsSuccess = true;
        		
        	} else {
        		Logger.d(TAG, "onScanCompleted(" + path + "," + uri + ")");
        		bScanResultIsSuccess = false;
        		
        	}

        	// The completion flag is set after the result. Because the flag is volatile, SyncScan
        	// sees the final result once its loop ends.
        	bScanCompleted = true;
        }
    };
    
    private static boolean bFullScanIsRunning = false;
    /**
     * Only the finished action changes state. It clears bFullScanIsRunning, which ends the wait in
     * forceFullMediaScan.
     */
    private static final BroadcastReceiver mMediaFullScanEventReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {	
				Logger.d(TAG, "onReceive() media scanner receiver is STARTED");
	            
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				bFullScanIsRunning = false;
				Logger.d(TAG, "onReceive() media scanner receiver is FINISHED");
				
			}
			
		}
    	
    };

    
	/**
	 * It is synchronized on the class, so while it waits, the other synchronized query methods are
	 * blocked too. It returns false when no connection exists or the connection is not connected.
	 */
	public static synchronized boolean SyncScan(String sFullPath) {		
		
		if (mConnection == null) {
			Logger.d(TAG, "no connection ======= ");
			return false;
		}
		
		if (mConnection.isConnected()) {
	    	if (!sFullPath.startsWith("/")) {
	    		sFullPath = "/" + sFullPath;
			}
			
			Logger.d(TAG, "SyncScan(" + sFullPath + ") is about to start ======= ");
			// Both flags are reset before scanFile, so a result left from an earlier scan cannot
			// end this wait early.
			bScanCompleted = false;
			bScanResultIsSuccess = false;
			mConnection.scanFile(sFullPath, null);
			
			// wait until onScanCompleted() reports the result
			while (bScanCompleted == false) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			Logger.d(TAG, "SyncScan(" + sFullPath + ") is finished : " + bScanResultIsSuccess + " ======= ");
			
			return bScanResultIsSuccess;
			
		} else {
			Logger.d(TAG, "not connected ======= ");
		}
		
		return false;
	}
	
	/**
	 * The busy flag lets only one full scan wait at a time. A second call while one is running
	 * returns at once without waiting.
	 */
	public static void forceFullMediaScan() {
	    	if (mContext == null) {
	    		Logger.d(TAG, "forceFullMediaScan() failed because Context is NULL ******");
			} else {	    	
				if (!bFullScanIsRunning) {
					Logger.d(TAG, "forceFullMediaScan() is started ******");
					bFullScanIsRunning = true;
					try {
						// Broadcasting media mounted for the external storage root is what starts
						// the full scan. If the platform refuses it, the flag is cleared so a
						// later call can try again.
						mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
					} catch (SecurityException e) {
						Logger.e(TAG, "forceFullMediaScan() broadcast is not permitted ******");
						bFullScanIsRunning = false;
						return;
					}
								
					// wait until the receiver sees MEDIA_SCANNER_FINISHED
					while (bFullScanIsRunning == true) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					Logger.d(TAG, "forceFullMediaScan() is FINISHED ******");

				} else {
					Logger.d(TAG, "forceFullMediaScan() can not be started BECAUSE Full Media Scanner is already running ******");
					
				}
			}
	}
	
	public static void disconnectScanner() {
		if (mConnection != null) {
			if (mConnection.isConnected()) {
				mConnection.disconnect();
			}
			
			// The connection is cleared even if it was no longer connected, so SyncScan returns
			// false until a new connection is assigned.
			mConnection = null;
			Logger.d(TAG, "scanner disconnected ====== ");
			
		} else {
			Logger.d(TAG, "scanner is NULL or not connected ====== ");
			
		}
		
		
	}
	
}
