package com.skt.simplesync.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Pulls the embedded JPEG out of an MP3's ID3v2 APIC frame and returns it as a Bitmap no larger
 * than 200 x 200.
 */
public class ImageExtractor {
	
	private static final String TAG = "ImageExtractor";
	private static final int MAX_SEARCH = 4096;			/* Max search size to find APIC frame */
	
	/**
	 * Static and shared by every call; each call overwrites it with the file's first read of up to
	 * 100,000 bytes.
	 */
	public static byte[] buff = new byte[1000 * 100];
	/* read buffer for fetching APIC */
	
	/* 
	 * Get the JPG image thumbnail from mp3 files by extracting APIC (ID3)
	 * @param String path: Absolute mp3 file path
	 * @return Bitmap image decoded from the APIC JPG data
	 * @return null in case that APIC image data does NOT exist or failure of getting APIC data
	 * 
	 * According to id3.org (TAG 2.3)
	 * ID3v2.3 header:
	 * 		ID3/file identifier   "ID3" 
	 * 		ID3 version           $03 $00 
	 * 		ID3 flags             %abc00000 
	 * 		ID3 size              4 * %0xxxxxxx 
	 *      For each frame:
	 * 	 		Frame ID   $xx xx xx xx  (four characters) 
	 * 			Size       $xx xx xx xx (total frame size, excluding 'frame header') 
	 * 			Flags      $xx xx
	 *
	 *  /abc  Flags (a - unsynchronisation, b - extended header, c - experimental
	 *              indicator)
	 *  
	 *  ID3v2.2 Frames:
	 *  
	 *  /Frame ID      $xx xx xx  (three characters)
	 *  /Size          $xx xx xx  (total frame size, excluding 'frame header')
	 *  /Remember that all data is big-endian so the most significant byte
	 *   of the 24 bit value is stored in the lowest address.
	 */
	public static Bitmap getMP3APICImageThumbnail(String path) {
		
		Logger.d(TAG, "path : " + path);
		Bitmap bmp = null;
		
		File f = new File(path);
		
		/* file must be exisit */
		if (!f.exists())
			return bmp;
		
		/* file size must not be smaller than 4K */
		if (f.length() < 4096)
			return bmp;
		
		/* open input stream */
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			/* read opened file */
			int iTotalRead = 0;
			try {
				// One read may return fewer bytes than the buffer holds, so only the first iTotalRead
				// bytes are valid and every search below stays under that bound.
				iTotalRead += fis.read(buff);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		
			/* check ID3 tag, the offset value is 0 ~ 2 */
	    	try {
	    		if (!(new String(buff, 0, 3, "UTF-8")).equals("ID3")) {
	    			return null;
	    		}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		
			/* check ID3 major version (offset value 3),
			 * APIC tag is searched only from major version 2 */
			boolean bAPICtagFound = false;
			int iFrameSize = 0;
			int iFrameSizeByte = 0;
			// Masked with 0xff so the version reads as 0..255 rather than a signed byte.
			int majorVersion = buff[3] & 0xff;
			if (majorVersion < 2) {
				Logger.d(TAG, "found ID3 version less than 3.2 (no APIC tag) : " + f.getAbsolutePath());
				return null;
			}
		
	    	// On a match i is moved past the frame ID, so it sits on the first size byte right after
	    	// "APIC" ("PIC" for v2.2).
	    	for (int i = 10;													// before the offset value 10, no APIC information
	    			(i < iTotalRead) && (!bAPICtagFound) && (i < MAX_SEARCH);   /* search APIC tag */
	    			i++) {
	    		if (majorVersion == 2
	    				? (buff[i] == 'P' && buff[i+1] == 'I' && buff[i+2] == 'C')
	    				: (buff[i] == 'A' && buff[i+1] == 'P' && buff[i+2] == 'I' && buff[i+3] == 'C')) {
	    			i += (majorVersion == 2) ? 3 : 4;
	    			// found APIC, calculate the frame size
	    			bAPICtagFound = true;
    			
	    			switch (majorVersion) {
	    			case 2: // v2.2.0, uses 3 bytes in total
						// Big-endian 24-bit size, e.g. bytes 01 02 03 give 0x010203 = 66051.
						iFrameSize = ((buff[i] & 0xFF) << 16)
										| ((buff[i+1] & 0xFF) << 8)
											| (buff[i+2] & 0xFF);
						iFrameSizeByte = 3;
						break;
					
	    			case 3: // v2.3.0, uses 4 bytes in total
						// Plain big-endian 32-bit size; a first byte of 0x80 or more makes it
						// negative, which the size check below rejects.
						iFrameSize = ((buff[i] & 0xFF) << 24)
										| ((buff[i+1] & 0xFF) << 16)
												| ((buff[i+2] & 0xFF) << 8)
														| (buff[i+3] & 0xFF);
						iFrameSizeByte = 4;
						break;
    				
	    			case 4: // v2.4.0, uses 4 bytes in total, each byte is binary formatted as 0b0XXXXXXX 
						// (most significant bit is always 0)
						iFrameSize = ((buff[i] & 0xFF) << 21)
										| ((buff[i+1] & 0xFF) << 14)
												| ((buff[i+2] & 0xFF) << 7)
														| (buff[i+3] & 0xFF);
						iFrameSizeByte = 4;
						break;
    				
	    			default:
	    				// bAPICtagFound is already true here, so this ends the loop and the method
	    				// returns null.
	    				continue;
	    			}
    			
	    			// find jpeg image data, searching within 100 bytes
	    			int iStartJPGData = i + iFrameSizeByte;
	    			boolean bJPGImageDataFound = false;
	    			while (iStartJPGData - (i + iFrameSizeByte) < 100
	    					&& iStartJPGData + 1 < iTotalRead) {
		    			if (((buff[iStartJPGData] & 0xFF) == 0xFF)
		    					&& ((buff[iStartJPGData + 1] & 0xFF) == 0xD8)) {
		    				bJPGImageDataFound = true;
		    				break;
		    			}
		    			iStartJPGData++;
	    			}
    			
	    			if (!bJPGImageDataFound) {
	    				Logger.d(TAG, "JPG image data is NOT found");
	    				return null;
	    			}
    			
	    			// read the rest of APIC data from the file
    			
	    			/* added 2 byte for the next segment marker */
	    			if (iFrameSize < 0 || (long) iFrameSize > f.length()) {
	    				Logger.d(TAG, "invalid APIC frame size : " + iFrameSize);
	    				return null;
	    			}
	    			// Frame size minus the bytes skipped before the marker, plus 2; e.g. size 5000
	    			// with the marker 20 bytes in gives 4982.
	    			int iJPGSize = iFrameSize - (iStartJPGData - (i + iFrameSizeByte)) + 2;
	    			if (iJPGSize <= 0) {
	    				Logger.d(TAG, "invalid APIC frame size : " + iFrameSize);
	    				return null;
	    			}
	    			int iWritten = 0;
	    			byte[] jpgBuff = new byte[iJPGSize];
    			
	    			// Image bytes already present in buff.
	    			iWritten	= iTotalRead - iStartJPGData;
	    			// Otherwise the whole image is already in buff, and iWritten is only used for the
	    			// log line.
	    			if (iWritten <= iJPGSize) {
	    				System.arraycopy(buff, iStartJPGData, jpgBuff, 0, iWritten );
    				
	    				/* read the rest of data */
	    				int iSecondBodySize = 0;
	    				// Fills the rest from the stream; at end of file (-1) it stops and the unread
	    				// tail of jpgBuff stays zero.
	    				while (iWritten < iJPGSize) {
	    					try {
								iSecondBodySize = fis.read(jpgBuff, iWritten, iJPGSize - iWritten);
							} catch (Exception e) {
								// fail to get APIC data
								e.printStackTrace();
								return null;
							}
							if (iSecondBodySize < 0) {
								break;
							}
							iWritten += iSecondBodySize;
	    				}
					
	    			} else {
	    				System.arraycopy(buff, iStartJPGData, jpgBuff, 0, iJPGSize);
	    			}
    			

    			
	    			// get the image bitmap and return a thumbnail bitmap having 200 x 200 size
	    			Logger.d(TAG, "success to get Bitmap of '" + f.getAbsolutePath() + "', size : " + iWritten);
    			
					try {
						// Returns null when the data cannot be decoded; on OutOfMemoryError bmp is
						// still null.
						bmp	= BitmapFactory.decodeByteArray(jpgBuff, 0, jpgBuff.length, null);
					} catch(OutOfMemoryError e) {
						return bmp;
					}
					if (bmp == null) {
					
					}else if (bmp.getWidth() > 200 || bmp.getHeight() > 200) {
						try {
							// Scales to exactly 200 x 200 whatever the aspect ratio; the original is
							// recycled only after the scaled copy exists.
							Bitmap bmpResize = Bitmap.createScaledBitmap(bmp, 200, 200, false);
							bmp.recycle();
							return bmpResize;
						} catch(OutOfMemoryError e) {
							return null;
						}
					}
	
					return bmp;
	    		}
	    	}
			// Reached when no APIC tag appears in the first MAX_SEARCH bytes or in the bytes read.
			return null;
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	/*
	 * Thumbnail decoding for image files is disabled
	 * @return always null
	 */
	public static Bitmap getImageFileThumbnail(String path) {
		Bitmap bmp = null;
		File f = new File(path);
		
		if (!f.exists() || !f.isFile())
			return bmp;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 16;
		bmp = null;
		if (bmp != null && (bmp.getWidth() > 100 || bmp.getHeight() > 100 )) {
			try {
				bmp = Bitmap.createScaledBitmap(bmp, 100, 100, false);
			} catch(OutOfMemoryError e) { }
		}
		
		return bmp;
	}
	
}
