/*
 * Describes one file or directory entry in a listing. The constructor normalizes the name and
 * parent path, gives an optional thumbnail the joined full path, and sets display defaults.
 * Entries sort with directories first and then by name, and a static helper sums the sizes in an
 * array.
 */
package com.skt.simplesync.custom;

import com.skt.simplesync.util.Logger;

public class FileItem implements Comparable<FileItem>
{
	private final String TAG = "FileItem";
	
	public boolean bSelected;
	public int nFileType;
	public long lMediaID;
	public String sFileName;
	public String sParentPath;
	public String sDescription;
	public long lFileSize;
	public long lFileDate;
	public boolean bDirectory;
	public boolean bShowFileSize;
	public boolean bShowFileDate;
	public ThumbnailItem mThumbnail;
	
	public boolean bDefaultShellData = false;
	
	public FileItem(int filetype, long mediaid, String filename, String parentpath, String description, long filesize, long filedate, ThumbnailItem item, boolean bIsDir)
	{
		nFileType = filetype;
		lMediaID = mediaid;
		sFileName = filename;
		// Slashes are removed from the name so that sParentPath + sFileName forms one path, e.g.
		// "a/b" becomes "ab". A null filename throws NullPointerException here.
		sFileName = sFileName.replace("/", "");
		sParentPath = parentpath;
		
		// The parent path is normalized to start and end with "/". Null or "" gives "/", and
		// "music" gives "/music/".
		if (sParentPath == null || sParentPath.length() < 1)
		{
			sParentPath = "/";
		}
		else
		{
			if (!sParentPath.startsWith("/"))
				sParentPath = "/"+sParentPath;
			
			if (!sParentPath.endsWith("/"))
				sParentPath = sParentPath+"/";
		}
		
		Logger.d(TAG, "create a new FileItem, parent : \"" + sParentPath + "\", name : \"" + filename + "\"");
		
		sDescription = description;
		lFileSize = filesize;
		lFileDate = filedate;
		bDirectory = bIsDir;
		
		if (item != null)
		{
			// The thumbnail gets the full path, e.g. "/music/" + "song.mp3" gives
			// "/music/song.mp3".
			item.setRemotePath(sParentPath + sFileName);
			if (bDirectory)
				item.setDirectory();
			
			mThumbnail = item;
		}
		
		bSelected = false;
		bShowFileSize = true;
		bShowFileDate = false;
	}
	
	@Override
	public int compareTo(FileItem obj)
	{
		// Directories sort before files whatever their names. Within the same kind,
		// String.compareTo decides, which is case-sensitive.
		if (bDirectory != obj.bDirectory)
		{
			if (bDirectory)
				return -1;
			else
				return 1;
		}
		else
		{
			return sFileName.compareTo(obj.sFileName);
		}
	}
	
	/**
	 * Adds lFileSize for every element. An empty array gives 0, and a null array or element throws
	 * NullPointerException.
	 */
	public static long getTotalFileSize(FileItem[] files)
	{
		long lTotalFileSize = 0;
		
		int iTotalItem = files.length;
		for (int i=0;i< iTotalItem;i++)
		{
			lTotalFileSize += files[i].lFileSize;
		}
		
		return lTotalFileSize;
	}
}
