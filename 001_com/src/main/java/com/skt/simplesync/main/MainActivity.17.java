package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.skt.simplesync.R;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.ThumbnailItem;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.Logger;

import java.io.File;

public class MainActivity extends Activity implements HDragged.OnItemDraggedListener, HDragged.OnSelectAllItemsListener, HDragged.OnGestureListener, SDCardMountReceiver.ISDCardMountState{

	private DeviceType mCurrentType;
	
    class FileCopyGestureDetector extends GestureDetector.SimpleOnGestureListener { 
    	private static final int SWIPE_MIN_DISTANCE = 100; 
    	private static final int SWIPE_THRESHOLD_VELOCITY = 150; 
    	private static final int SWIPE_MAX_OFF_PATH = 250;
    	
    	@Override 
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
    		// Stand-alone mode has no peer, so flings never start a transfer.
    		if(mCurrentType == DeviceType.STAND_ALONE) return false;
    		try { 
    			// A fling that drifts more than 250 px vertically is not a transfer gesture.
    			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
    				return false; 
    			// right to left swipe 
        		DisplayMetrics metrics = new DisplayMetrics();
        		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        		float separatorPosition = (float) (metrics.heightPixels/2);
    			
    			// Moving right to left across the separator downloads the selected remote items.
    			if(e1.getX() > separatorPosition && e2.getX() < separatorPosition && 
        				e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
    				if(isThereSelectedItemInRemoteFileList()) {
						// Any non-zero status means a transfer is already running, so a new one is
						// refused.
						if(ClientTCPManager.iCurrentStatus != 0)
						{
							Logger.e("MainActivity", "can NOT download because current status is : " + ClientTCPManager.iCurrentStatus);
							onToast(getResources().getString(R.string.not_download_other_operation));
							return false;
						}
    					startDownloadProcedure();
    					return true;
    				}
				} else  if(e1.getX() < separatorPosition && e2.getX() > separatorPosition && 
        				e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if(isThereSelectedItemInLocalFileList()) {
						if(ClientTCPManager.iCurrentStatus != 0)
						{
							Logger.e("MainActivity", "can NOT upload because current status is : " + ClientTCPManager.iCurrentStatus);
							onToast(getResources().getString(R.string.not_upload_other_operation));
							return false;
						}
    					startUploadProcedure();
    					return true;
    				}
				} 
			} catch (Exception e) { 
    			e.printStackTrace();
    		} 
    		return false; 
    	} 
    } 

    /**
     * Picks a thumbnail type from the path's extension, with a MIME lookup as fallback. Returns
     * null for a local APK whose file is missing or whose archive cannot be parsed.
     */
    private ThumbnailItem getThumbnailItemByFileFullPath(String strFileFullPath, boolean isRemoteItem, Context context)
    {
    	ThumbnailItem thumb = null;
    	
    	int nIdx = strFileFullPath.lastIndexOf(".");
    	String strExp;
    	// A path with no dot gets "NO_EXP", which matches no keyword below and goes to the MIME
    	// lookup.
    	if(nIdx == -1) {
    		strExp = "NO_EXP";
    	}else {
    		strExp = strFileFullPath.substring(nIdx+1);
    	}
    	
    	Logger.d("MainActivity", "++++++++++> strExp() : " + strExp);
    	
    	// Matching uses contains and is case-sensitive, so "/a/report.docx" gives "docx" and
    	// FILE_DOC_TYPE, while "REPORT.DOC" skips these checks and goes to the MIME lookup.
    	if(strExp.contains("doc")) {
    		thumb = new ThumbnailItem(ThumbnailItem.TYPE.FILE_DOC_TYPE);
    	}else if(strExp.contains("exe")) {
    		thumb = new ThumbnailItem(ThumbnailItem.TYPE.FILE_EXE_TYPE);
    	}else if(strExp.contains("hwp")) {
    		thumb = new ThumbnailItem(ThumbnailItem.TYPE.FILE_HWP_TYPE);
    	}else if(strExp.contains("pdf")) {
    		thumb = new ThumbnailItem(ThumbnailItem.TYPE.FILE_PDF_TYPE);
    	}else if(strExp.contains("ppt")) {
    		thumb = new ThumbnailItem(ThumbnailItem.TYPE.FILE_PPT_TYPE);
    	}else if(strExp.contains("xls")) {
    		thumb = new ThumbnailItem(ThumbnailItem.TYPE.FILE_XLS_TYPE);
    	}else if(strExp.contains("zip")) {
    		thumb = new ThumbnailItem(ThumbnailItem.TYPE.FILE_ZIP_TYPE);
    	}else {
			String strMIME = CPNSUtil.getMimeTypeByExtension(strExp);
			Logger.d("MainActivity", "#### strMIME : " + strMIME);
		
    		// A null MIME type skips these branches and ends in FILE_DEFAULT_TYPE.
    		if(strMIME != null && strMIME.contains("audio")) {
    			if(isRemoteItem) {
    				thumb = new ThumbnailItem(ThumbnailItem.TYPE.REMOTE_AUDIO_TYPE);
    				thumb.setRemotePath(strFileFullPath);
    			}else {
    				thumb = new ThumbnailItem(ThumbnailItem.TYPE.LOCAL_AUDIO_TYPE, strFileFullPath);
    			}
    		}else if(strMIME != null && strMIME.contains("video")) {
    			if(isRemoteItem) {
    				thumb = new ThumbnailItem(ThumbnailItem.TYPE.REMOTE_VIDEO_TYPE);
    				thumb.setRemotePath(strFileFullPath);
    			}else {
    				thumb = new ThumbnailItem(ThumbnailItem.TYPE.LOCAL_VIDEO_TYPE, strFileFullPath);
    			}
    		}else if(strMIME != null && strMIME.contains("image")) {
    			if(isRemoteItem) {
    				thumb = new ThumbnailItem(ThumbnailItem.TYPE.REMOTE_IMAGE_TYPE);
    				thumb.setRemotePath(strFileFullPath);
    			}else {
    				thumb = new ThumbnailItem(ThumbnailItem.TYPE.LOCAL_IMAGE_TYPE, strFileFullPath);
    			}
    		}else if(strMIME!=null&&strMIME.equals("application/vnd.android.package-archive")){
    			// A local APK with a null context falls to the else branch and is treated like a
    			// remote APK.
    			if(context != null && isRemoteItem == false) {
	        		PackageManager pm = context.getPackageManager();
	        		File apkFile = new File(strFileFullPath);
	        		BitmapDrawable apkIcon = null;
	        		if(apkFile.exists()){
	        			PackageInfo pi = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
	        			if( pi != null) {
        					try {
								// This lookup throws NameNotFoundException when the package is not
								// installed. The catch then reads the icon from the archive's own
								// ApplicationInfo.
								apkIcon = (BitmapDrawable)pm.getApplicationIcon(pi.packageName);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
								Logger.d("MainActivity", "#### OCCUR NameNotFoundException. so we need another approach.");
								apkIcon = (BitmapDrawable)pm.getApplicationIcon(pi.applicationInfo);
							}
	        				// If no icon was found, the platform default activity icon is used.
	        				if(apkIcon == null) {
		        				Logger.d("MainActivity", "#### APK IS BROKEN");
	        					apkIcon = (BitmapDrawable)pm.getDefaultActivityIcon();
	        				}
	        				thumb = new ThumbnailItem(ThumbnailItem.TYPE.LOCAL_APK_TYPE, apkIcon);
	        			}
	        		}
    			}else {
    				// Only ANDROID and PMP peers get a remote APK thumbnail with a path; other
    				// device types get the generic APK type.
    				if(mCurrentType == DeviceType.ANDROID || mCurrentType == DeviceType.PMP) {
    					thumb = new ThumbnailItem(ThumbnailItem.TYPE.REMOTE_APK_TYPE);
    					thumb.setRemotePath(strFileFullPath);
    				}else {
    					thumb = new ThumbnailItem(ThumbnailItem.TYPE.DEFAULT_APK_TYPE);
    				}
    			}
    		}else {
    			thumb = new ThumbnailItem(ThumbnailItem.TYPE.FILE_DEFAULT_TYPE);
    		}
    	}
    	
    	return thumb;
    }
    
    public enum DeviceType {
    	NONE,
    	ANDROID,
    	DPF,
    	PC,
    	SPEAKER,
    	NAVI,
    	IPHONE,
    	PMP,
    	STAND_ALONE,
    }
}
