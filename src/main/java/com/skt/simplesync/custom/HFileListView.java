/*
 * Shows a list of files and folders, lets the user select them, and lets them drag selected files
 * by touch. The inner adapter holds every row as a FileItem in mItems and keeps a running count of
 * selected rows. It draws each row from that list and gets thumbnails through a shared
 * ThumbnailManager. A long press on a selected file sets iLongClickedItemPosition and takes a
 * bitmap snapshot of the row. After that, the touch listener sends each move to the drag listener
 * until the finger is lifted. Callers set the path fields and fill the adapter themselves.
 */
package com.skt.simplesync.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HFileListView extends ListView {
	public String TAG = "HFileListView";
	
	private int iFirstVisibleItem, iVisibleItemCount;
	/**
	 * Position of the selected file being dragged. It is NO_ID (-1) when no drag is running, and
	 * the touch listener treats any value of 0 or more as a drag in progress.
	 */
	private int iLongClickedItemPosition = NO_ID;
	
	/**
	 * Snapshot of the long-pressed row. It is passed to the drag listener on every drag event and
	 * replaced on each new long press.
	 */
	private Bitmap imgDragged;
	private HDragged mHDragged;
	
	
	public HFileListViewAdapter mAdapter;
	public String sCurrentDirectory;
	public String sRootDirectory;

	private ThumbnailManager mTM;

	public HFileListView(Context con, AttributeSet attrs) {
		super(con, attrs);
		
		mAdapter = new HFileListViewAdapter(con);
		setAdapter(mAdapter);
		mTM = new ThumbnailManager();
		setOnTouchListener(otl);
		
		setLongClickable(true);
		setOnItemLongClickListener(oilcl);
		imgDragged = null;
		mHDragged = new HDragged();
	} 
	
	public void setOnItemDraggedListener(HDragged.OnItemDraggedListener l) {
		mHDragged.mOnItemDraggedListener = l;
	} 
	
	public void setOnAllItemsSelected(HDragged.OnSelectAllItemsListener l) {
		mHDragged.mOnSelectAllItemsListener = l;
	}
	
	public void setOnGestureListener(HDragged.OnGestureListener l) {
		mHDragged.mOnGestureListener = l;
	}
	
	/**
	 * Touch handling comes in three stages. The gesture listener sees the event first. Next,
	 * events are ignored unless a drag was started by a long press. Finally, drag events go to the
	 * drag listener.
	 */
	private OnTouchListener otl = new OnTouchListener() {
		public boolean onTouch(View view, MotionEvent ev) {
			boolean bIsConsumed = false;
			final int X = (int) ev.getX();
			final int Y = (int) ev.getY();
			
			// The gesture listener is called without a null check, so setOnGestureListener must be
			// called before the first touch.
			if (mHDragged.mOnGestureListener.onTouch(view, ev)) {
				bIsConsumed = true;
			} else {
				if(iLongClickedItemPosition < 0) {
					Logger.d(TAG, "onTouch() ignored because iLongClickedItemPosition = " + iLongClickedItemPosition);
				// drag		
				} else {
					Logger.d(TAG, "onTouch(" + X + "," + Y + ") : " + ev.getAction());
					switch (ev.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:		
							if(mHDragged.mOnItemDraggedListener != null)
								mHDragged.mOnItemDraggedListener.onItemDragged(HFileListView.this, imgDragged, iLongClickedItemPosition, X, Y, false);
							break;
						case MotionEvent.ACTION_UP:
							if(mHDragged.mOnItemDraggedListener != null)
								mHDragged.mOnItemDraggedListener.onItemDragged(HFileListView.this, imgDragged, iLongClickedItemPosition, X, Y, true);
							// Lifting the finger ends the drag, so later touches are ignored again
							// until the next long press on a selected file.
							iLongClickedItemPosition = NO_ID;
							break;
						default:
							break;
					}			
					// Every event seen during a drag is consumed, including ones the switch
					// ignores, so the list does not scroll or click while a drag is running.
					bIsConsumed = true; 
				}
			}
				
			return bIsConsumed;
		}
	}; 	
	
	/**
	 * The result depends on the row. On a directory it returns false, so the long press is not
	 * consumed. On a selected file it starts a drag. On an unselected file it only tells the
	 * select-all listener.
	 */
	private OnItemLongClickListener oilcl = new OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
			boolean ret = true;
			Logger.d(TAG, "onItemLongClick() : " + pos + " ***************");
			if (mAdapter.mItems.get(pos).bDirectory) {
				ret = false;
			} else if (mAdapter.mItems.get(pos).bSelected){
				iLongClickedItemPosition = pos;
				// The bitmap is the size of the row and the row draws itself into it. This bitmap
				// is the image later passed to the drag listener.
				imgDragged = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
				Canvas c = new Canvas(imgDragged);
				view.draw(c);
			} else {
				if(mHDragged.mOnSelectAllItemsListener != null)
					mHDragged.mOnSelectAllItemsListener.onAllItemsSelected(adapterView);
			} 
			return ret;
		}
	};
	
	/**
	 * Rows only exist as child views while they are visible. This maps the list position to a
	 * child index, for example first visible 10 and pos 12 gives child 2. It assumes five visible
	 * rows, so with first visible 10, pos 15 does nothing.
	 */
	public void refreshSingleItemView(int pos) {
		if(pos < mAdapter.mItems.size()) {
			iFirstVisibleItem = getFirstVisiblePosition();
			iVisibleItemCount = 5;
			if(pos >= iFirstVisibleItem && pos < (iFirstVisibleItem+iVisibleItemCount)) {
				int iTotalChild = this.getChildCount();
				// child views are indexed relative to the first visible position
				View v = this.getChildAt(pos - iFirstVisibleItem);
				if(v == null) {
					Logger.d(TAG, "refreshSingleItemView() : " + pos + ", v == null, getChildCount() : " + iTotalChild);
				} else {
					TextView tv = (TextView) v.getTag(R.id.tv_filename);
					if(tv == null) {
						Logger.d(TAG, "refreshSingleItemView() : " + pos + ", tv == null, getChildCount() : " + iTotalChild);
					} else {
						// Puts a dot in front of whatever text is there now, so each call adds one
						// more dot.
						tv.setText("." + tv.getText());
						Logger.d(TAG, "refreshSingleItemView() : " + pos + ", getChildCount() : " + iTotalChild);
					}
				}
			}
		}
		
	}
	
	/**
	 * Matching is case-insensitive. A current directory of "/" counts as root whatever
	 * sRootDirectory holds, and sCurrentDirectory must not be null.
	 */
	public boolean isInRootFolder() {
		return (sCurrentDirectory.equalsIgnoreCase(sRootDirectory) || sCurrentDirectory.equalsIgnoreCase("/"));
	}
	
	public boolean isInLocalExternalMemoryRootFolder() {
		Logger.d("LIST", "sCurrentDirectory : " + sCurrentDirectory);
		Logger.d("LIST", "sLocalExternalMemoryRoot : " + CPNSUtil.sLocalExternalMemoryRoot);
		return (sCurrentDirectory.equalsIgnoreCase(CPNSUtil.sLocalExternalMemoryRoot));		
	}

	/**
	 * The parent path and name are joined with no separator added, so the path only has a slash
	 * between them if sParentPath ends with one. An index out of range makes getItem return null,
	 * and this then throws.
	 */
	public String getItemFullPath(int iItemID) {
		return mAdapter.getItem(iItemID).sParentPath + mAdapter.getItem(iItemID).sFileName;
	}

	@Override
	public HFileListViewAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Sorts by FileItem's natural ordering, then redraws the rows.
	 */
	public void sortAndUpdate() {
	    Collections.sort(mAdapter.mItems);
	    mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Only selected files count; directories are left out. It returns null, not an empty list,
	 * when none match.
	 */
	public List<FileItem> getAllSelectedFileItem() {
		List<FileItem> lsSelectedFileItem = new ArrayList<FileItem>();
		int iTotalItem = mAdapter.mItems.size();

		for (int i = 0 ; i < iTotalItem ; i++) {
			if (mAdapter.mItems.get(i).bSelected && !mAdapter.mItems.get(i).bDirectory) {
				lsSelectedFileItem.add(mAdapter.mItems.get(i));
			}
		}

		if (lsSelectedFileItem.size() < 1) lsSelectedFileItem = null;

		return lsSelectedFileItem;
	}
	
	public long iTotalFileSize = 0;
	/**
	 * mItems is the single backing list for the rows. iTotalSelectedItem is a running count kept
	 * in step by the selection and delete methods below. Setting bSelected directly on an item
	 * skips that count.
	 */
	public class HFileListViewAdapter extends BaseAdapter {
		public String TAG = "HFileListViewAdapter";
		private int iTotalSelectedItem = 0;
		
		public List<FileItem> mItems = new ArrayList<FileItem>();
		private Context mContext;
		private LayoutInflater li;
		
		public HFileListViewAdapter(Context con) {
			mContext = con;
			li = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * The count is reset at once, but the redraw is posted to the view's message queue. The
		 * thumbnail cache is cleared only if the list is still empty when that runs, so items
		 * added in between keep their thumbnails.
		 */
		public void clear() {
			if (mItems.size() > 0)  {
				mItems.clear();
				iTotalSelectedItem = 0;
	
				post(new Runnable() {
					public void run() {
						try {
							notifyDataSetChanged();
							if(mItems.size() == 0)
								mTM.clear();
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		 
		/**
		 * It appends an item with id -1L and returns the new index, or -1 when name is null. It
		 * does not redraw, so callers call notifyDataSetChanged or sortAndUpdate after adding.
		 */
		public int add(int type, String name, String parentPath, String desc, long size, long date, ThumbnailItem thumbnail, boolean bIsDirectory) {
		 
			int iAdded_FileItemID = -1;
			if (name != null) {
				mItems.add(new FileItem(type, -1L, name, parentPath, desc, size, date, thumbnail, bIsDirectory));

				Logger.d(TAG, "+++++ Add " + name + " is complete!!!");
				iAdded_FileItemID = mItems.size()-1; 
			}
			
			return iAdded_FileItemID;
		}
		
		public FileItem[] getAllSelectedItems() {
			List<FileItem> fis =  new ArrayList<FileItem>();
			int iTotalItem = mItems.size();

			for (int i = 0 ; i < iTotalItem ; i++) {  
			    if (mItems.get(i).bSelected) {
			    	fis.add(mItems.get(i));
			    }
			}
			
		    // It returns null rather than an empty array when nothing is selected. Directories are
		    // included.
		    FileItem[] aFi = fis.size() < 1 ? null: fis.toArray(new FileItem[0]);
		    
		    return aFi;
		}
		
		public void sortAndUpdate() {
		    Collections.sort(mItems);
		    notifyDataSetChanged();
		}
		
		public int getTotalSelected() {
			return iTotalSelectedItem;
		}
		
		/**
		 * The count only changes when the state really flips, so setting a row to the state it
		 * already has does not change the count.
		 */
		public void setSelected(int position, boolean isSelected) {
			if (mItems.get(position).bSelected != isSelected) {
			    mItems.get(position).bSelected = isSelected;
			    if (isSelected) {
			    	iTotalSelectedItem++;
			    } else {
			    	iTotalSelectedItem--;
			    }			    		    	
			}
		}
		
		public void toggleSelectedStatus(int position) {		
			if(mItems.get(position).bSelected) {
				mItems.get(position).bSelected = false;
				iTotalSelectedItem--;
				// These limits keep the counter between 0 and the item count, even if bSelected
				// was changed without it.
				if(iTotalSelectedItem < 0) iTotalSelectedItem = 0; // fail-safe
			} else {
				mItems.get(position).bSelected = true;
				iTotalSelectedItem++;
				if(iTotalSelectedItem > mItems.size()) iTotalSelectedItem = mItems.size(); // fail-safe				
			}		
		}
		
		/**
		 * If position is past the end, every row ends up cleared but the count is left as it was.
		 * A negative position throws from get.
		 */
		public void deselectAllExceptThis(int position) {
			int iTotalItem = mItems.size();
			for(int i = 0 ; i < iTotalItem ; i++) {
				mItems.get(i).bSelected = false;
			}		
			
			if(position < iTotalItem) {
				mItems.get(position).bSelected = true;
				iTotalSelectedItem = 1;			
			}
		}
			
		public void setAllSelected(boolean isSelectAll) {
			int iTotalItem = mItems.size();
			for(int i = 0 ; i < iTotalItem ; i++) {
				mItems.get(i).bSelected = isSelectAll;
			}		
			
			if(isSelectAll) {
				iTotalSelectedItem = iTotalItem;
			} else {
				iTotalSelectedItem = 0;
			}
		}
		
		/**
		 * The count is rebuilt from scratch, so only files are counted, even if some directories
		 * were selected before.
		 */
		public void selectAllFilesExceptDirectory() {
			iTotalSelectedItem = 0;
			
			int iTotalItem = mItems.size();
			for(int i = 0 ; i < iTotalItem ; i++) {
				if(!mItems.get(i).bDirectory) {
					mItems.get(i).bSelected = true;
					iTotalSelectedItem++;
				} else {
					mItems.get(i).bSelected = false;					
				}
			}		
			
		}
		
		public boolean getSelected(int position) {
			return mItems.get(position).bSelected;
		}
		
		/**
		 * It returns the lowest selected index in list order, or -1 when none is selected.
		 */
		public int getFirstSelectedItemId() {			
			int iTotalItem = mItems.size();

			for(int i = 0 ; i < iTotalItem ; i++) {
				if(mItems.get(i).bSelected) return i;
			}		
			
			return -1;
		}		
		
		public String getFirstSelectedFileFullPath() {
			int iTotalItem = mItems.size();

			for(int i = 0 ; i < iTotalItem ; i++) {
				if(mItems.get(i).bSelected) {
					Logger.d(TAG, "mItems.get(i).sParentPath : " + mItems.get(i).sParentPath);
					return mItems.get(i).sParentPath + mItems.get(i).sFileName;
				}
			}		
			
			return null;
		}
		
		/**
		 * The scratch array is sized to the item count, the most that can be selected, and then
		 * trimmed. For example, five items with 1 and 3 selected give [1,3,0,0,0] and iIndex 2, so
		 * the result is [1,3]. It returns null only for an empty list and an empty array when
		 * nothing is selected.
		 */
		public int[] getAllSelectedIndex() {
			int iTotalSelectedItem = mItems.size();
			if(iTotalSelectedItem < 1) return null;
			
			int iIndex = 0;
			int aStorage[] = new int[iTotalSelectedItem];
			
			for(int i = 0 ; i < mItems.size() ; i++) {
				if(mItems.get(i).bSelected) {
					aStorage[iIndex++] = i;
				}
			}
			
			int[] ret = new int[iIndex];
			for (int i = 0; i < iIndex; i++)
				ret[i] = aStorage[i];
			
			return ret;
		}
		
		/**
		 * It joins parent and name with no separator added, and returns null when nothing is
		 * selected.
		 */
		public String[] getAllSelectedFileFullPath() {
			List<String> lsFiles =  new ArrayList<String>();
			int iTotalItem = mItems.size();

			for (int i = 0 ; i < iTotalItem ; i++) {  
			    if (mItems.get(i).bSelected) {
			    	lsFiles.add(mItems.get(i).sParentPath + mItems.get(i).sFileName);
			    }
			}
			
		    String[] saFiles = lsFiles.size() < 1 ? null: lsFiles.toArray(new String[0]);
		    
		    return saFiles;		
		}
		
		public boolean updateThumbnail(byte[] buff, int offset) {
			return (mTM.receiveData(buff, offset));
		}
		
		/**
		 * Both sides get the same form: the target gets a leading slash and the item path gets a
		 * slash between parent and name. For example, "music/a.mp3" becomes "/music/a.mp3" and
		 * matches parent "/music" with name "a.mp3". The item's parent is not given a leading
		 * slash here.
		 */
		public boolean deleteItem(String sxFullPath) {
			String sFullPath = sxFullPath;
			if(!sFullPath.startsWith("/")) sFullPath = "/" + sFullPath;
			
			int iTotalItem = mItems.size();
			for(int i = 0 ; i < iTotalItem ; i++) {				
				String sItemFullPath = mItems.get(i).sParentPath;
				if(sItemFullPath.length() > 0 && sItemFullPath.endsWith("/") == false) sItemFullPath += "/";
				sItemFullPath += mItems.get(i).sFileName;
				if(sFullPath.equals(sItemFullPath)) {
					// Only the first match is removed, and the count drops if it was selected. The
					// list is not redrawn, unlike delete(int).
					if (mItems.remove(i).bSelected) iTotalSelectedItem--;
					return true;
				}
			}		
			
			return false;
		}
		
		/**
		 * An id out of range is ignored. Otherwise the row is removed, the count adjusted, and the
		 * list redrawn.
		 */
		public void delete(int id) {
			if (id < 0 || id >= mItems.size()) return;
			
			if (mItems.remove(id).bSelected) iTotalSelectedItem--;
			
			notifyDataSetChanged();
		}
		
		public int getCount() {
			return mItems.size();
		}
		
		/**
		 * It returns null instead of throwing for any position out of range.
		 */
		public FileItem getItem(int position) {
			if (position < 0 || position >= mItems.size()) return null;
			return mItems.get(position);
		}
		
		/**
		 * With bFullPath true it compares full paths, with both sides given a leading slash and a
		 * separator. With false it compares only the final names, so "x/y.jpg" matches any item
		 * named "y.jpg". Either way the first match in list order is returned.
		 */
		public FileItem getItem(String sFullPathOrFileName, boolean bFullPath) {
			if(sFullPathOrFileName == null || sFullPathOrFileName.length() < 1) return null;
					
			String sFullPath = sFullPathOrFileName;
			if(!sFullPath.startsWith("/")) sFullPath = "/" + sFullPath;
			
			if(!bFullPath) {
				File f = new File(sFullPath);
				sFullPath = f.getName(); // here, sFullPath becomes sFileName
			}
			
			int iTotalItem = mItems.size();
			for(int i = 0 ; i < iTotalItem ; i++) {
				String sItemFullPath = mItems.get(i).sParentPath;
				if(sItemFullPath.length() > 0 && sItemFullPath.startsWith("/") == false) sItemFullPath = "/" + sItemFullPath;
				if(sItemFullPath.length() > 0 && sItemFullPath.endsWith("/") == false) sItemFullPath += "/";
				sItemFullPath += mItems.get(i).sFileName;
				if(!bFullPath) {
					File f = new File(sItemFullPath);
					sItemFullPath = f.getName(); // here, sItemFullPath becomes sItemFileName
				}				
				if(sFullPath.equals(sItemFullPath)) return mItems.get(i);
			}		
			
			return null;
		}
		
		/**
		 * The id is the current position, so ids shift after a sort or delete.
		 */
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A position past the end gets a blank row: a recycled view is returned as it is, or a
			// new row is inflated and left unfilled.
			if (mItems == null || position >= mItems.size()) {
				if (v == null) v = li.inflate(R.layout.layout_file_listview_item, null);
				return v;
			}
			
			ImageView ivThumbnail;
			ImageView ivCheck;
			TextView tvFilename;
			TextView tvDescription;
			TextView tvFilesize;
			TextView tvFileDate;
			Logger.d(TAG, "getView(), position : " + position + ", View = " + ((v == null) ? "null" : "true"));
			if (v == null) {
				v = li.inflate(R.layout.layout_file_listview_item, null);
				// The child views are found once, when the row is inflated, and stored as tags
				// keyed by their ids, so recycled rows skip findViewById. The plain tag holds the
				// position the row was first made for and is not updated on reuse.
				v.setTag(new StringBuilder().append(position).toString());
				v.setTag(R.id.iv_thumbnail, v.findViewById(R.id.iv_thumbnail));
				v.setTag(R.id.iv_list_check, v.findViewById(R.id.iv_list_check));
				v.setTag(R.id.tv_filename, v.findViewById(R.id.tv_filename));
				v.setTag(R.id.tv_description, v.findViewById(R.id.tv_description));
				v.setTag(R.id.tv_filedate, v.findViewById(R.id.tv_filedate));
				v.setTag(R.id.tv_filesize, v.findViewById(R.id.tv_filesize));
				Logger.d(TAG, "getView(), position : " + position + ", View = null");
			}
			
			FileItem fi = mItems.get(position);
			
			ivThumbnail = (ImageView) v.getTag(R.id.iv_thumbnail);
			ivThumbnail.setVisibility(View.VISIBLE);
			// Rows with no thumbnail keep their space but hide the image.
			if (fi.mThumbnail != null) {
				mTM.setImage(fi.mThumbnail, ivThumbnail);
			} else {
				ivThumbnail.setVisibility(View.INVISIBLE);
			}
					
			ivCheck = (ImageView) v.getTag(R.id.iv_list_check);
			ivCheck.setVisibility(View.INVISIBLE);

			tvFilename = (TextView) v.getTag(R.id.tv_filename);
			tvFilename.setText(fi.sFileName);
			
			tvDescription = (TextView) v.getTag(R.id.tv_description);
			// The description is hidden when it is null or exactly "00:00".
			if (fi.sDescription != null && !fi.sDescription.equals("00:00")) {
				tvDescription.setVisibility(View.VISIBLE);
				tvDescription.setText(fi.sDescription);
			} else {
				tvDescription.setVisibility(View.GONE);
			}

			// For files, size takes priority over date: size is shown if bShowFileSize is set,
			// otherwise date if bShowFileDate is set, otherwise neither. Directories hide
			// description, size and date completely with GONE.
			if(!fi.bDirectory) {
				if(fi.bShowFileSize == true) {
						tvFilesize = (TextView) v.getTag(R.id.tv_filesize);
						tvFilesize.setVisibility(View.VISIBLE);
						tvFilesize.setText(Formatter.formatFileSize(mContext, fi.lFileSize));
						tvFileDate = (TextView) v.getTag(R.id.tv_filedate);
						tvFileDate.setVisibility(View.INVISIBLE);
				} else {
					if(fi.bShowFileDate == true) {
						tvFileDate = (TextView) v.getTag(R.id.tv_filedate);
						tvFileDate.setVisibility(View.VISIBLE);
						tvFileDate.setText(new Date(fi.lFileDate).toLocaleString());
						tvFilesize = (TextView) v.getTag(R.id.tv_filesize);
						tvFilesize.setVisibility(View.INVISIBLE);
					} else {
						tvFilesize = (TextView) v.getTag(R.id.tv_filesize);
						tvFilesize.setVisibility(View.INVISIBLE);
						tvFileDate = (TextView) v.getTag(R.id.tv_filedate);
						tvFileDate.setVisibility(View.INVISIBLE);
					} 
				}
			} else {
				tvDescription = (TextView) v.getTag(R.id.tv_description);
				tvDescription.setVisibility(View.GONE);
				tvFilesize = (TextView) v.getTag(R.id.tv_filesize);
				tvFilesize.setVisibility(View.GONE);
				tvFileDate = (TextView) v.getTag(R.id.tv_filedate);
				tvFileDate.setVisibility(View.GONE);
			}

			// Selected rows get their own background, a visible check mark brought to the front,
			// and the filename view set as selected. Every branch sets these again, so a recycled
			// row never keeps the look of its last item.
			if (fi.bSelected) {
				v.setBackgroundColor(Color.rgb(94, 0, 102));
			    ivCheck.setVisibility(View.VISIBLE);
			    ivCheck.bringToFront();	
				tvFilename.setSelected(true);
			} else {
				v.setBackgroundColor(Color.rgb(17, 17, 17));
			    ivCheck.setVisibility(View.INVISIBLE);
				tvFilename.setSelected(false);

			}
			
			return v;
		}
	}
}
