/*
 * A grid of file and folder items whose inner adapter holds a list of FileItem entries, each with
 * a selection flag and an optional thumbnail, plus a separate count of selected items. The
 * constructor wires the adapter, a ThumbnailManager whose end callback redraws the grid, a touch
 * listener and a long-click listener. A long click on a selected file snapshots its cell into a
 * bitmap and records its position. Later touch events then report the finger position to the
 * OnItemDraggedListener until ACTION_UP ends the drag. A long click on an unselected file instead
 * calls the OnSelectAllItemsListener.
 */
package com.skt.simplesync.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HFileGridView extends GridView {
	
	public HFileGridViewImageTextAdapter mAdapter;
	private ThumbnailManager mTM;			// handles thumbnails
	public String TAG = "HFileGridView";
	/**
	 * Reset to true by the adapter's clear(), then set false after the first thumbnail end
	 * callback, so only the first callback after each clear calls invalidateViews.
	 */
	private boolean reViewOnce = true;
	public String sCurrentDirectory;
	public String sRootDirectory;
	
	public HFileGridView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		// basic refreshing feature
		mAdapter = new HFileGridViewImageTextAdapter(context);
		setAdapter(mAdapter);
		mTM = new ThumbnailManager();
		mTM.setEndListener(new Runnable() {
			public void run() {
				if (reViewOnce) {
					invalidateViews();
				}
				reViewOnce = false;
			}
		});
		
		// Long clicking must stay enabled: the long-click listener is what arms a drag, and the
		// touch listener only reports drags once it has.
		setOnTouchListener(otl);
		setLongClickable(true);
		setOnItemLongClickListener(oilcl);
		
		imgDragged = null;
		mHDragged = new HDragged();
	}

	
	/***********************************************************
	 * Item's drag and drop processing
	 * 
	 * In this GridView, to have drag and drop function, user should long click on the
	 * item first, then he can move the thumbnail of the selected item. During the 
	 * long click event, this class will check if the target item is selected or not
	 * and if it is selected, this gridview will set itself to drag and drop mode.
	 * Until the finger of user touches out they will be able to move the thumbnail
	 * of selected item.
	 */
	private Bitmap imgDragged;
	private HDragged mHDragged;
	public void setOnItemDraggedListener(HDragged.OnItemDraggedListener onItemDraggedListener) {
		
		mHDragged.mOnItemDraggedListener = onItemDraggedListener;
	}
	
	public void setOnAllItemsSelected(HDragged.OnSelectAllItemsListener onSelectAllItemsListener) {
		
		mHDragged.mOnSelectAllItemsListener = onSelectAllItemsListener;
	}
	
	public void setOnGestureListener(HDragged.OnGestureListener onGestureListener) {
		
		mHDragged.mOnGestureListener = onGestureListener;
	}
	
	/**
	 * Compares the two paths ignoring case; sCurrentDirectory must be set before this is called.
	 */
	public boolean isInRootFolder() {
		
		return sCurrentDirectory.equalsIgnoreCase(sRootDirectory);
	}
	
	/**
	 * Joins parent and name with '/', e.g. parent "/sdcard/DCIM" and name "a.jpg" give
	 * "/sdcard/DCIM/a.jpg". The position must be in range, because the adapter's getItem returns
	 * null outside it.
	 */
	public String getItemFullPath(int position) {
		
		return mAdapter.getItem(position).sParentPath + "/" + mAdapter.getItem(position).sFileName;
	}
	
	/**
	 * Orders the items by FileItem's own compareTo, then redraws.
	 */
	public void sortAndUpdate() {
		
		Collections.sort(mAdapter.mItems);
		mAdapter.notifyDataSetChanged();
	}
	
	// returns selected files (directories excluded), or null when there are none
	public List<FileItem> getAllSelectedFileItem() {
		
		List<FileItem> lsSelectedFileItem = new ArrayList<FileItem>();
		int iTotalItem = mAdapter.mItems.size();
		for(int i = 0; i < iTotalItem; i++) {
			if(mAdapter.mItems.get(i).bSelected && !mAdapter.mItems.get(i).bDirectory) {
				lsSelectedFileItem.add(mAdapter.mItems.get(i));
			}
		}
		
		if (lsSelectedFileItem.size() < 1)
			lsSelectedFileItem = null;
		
		return lsSelectedFileItem;
	}
	/**
	 * Holds the index of the item being dragged, or -1 when no drag is armed. The long-click
	 * listener sets it and ACTION_UP resets it.
	 */
	private int iLongClickedItemPosition = -1;
	private OnTouchListener otl = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			int nX = (int)event.getX();
			int nY = (int)event.getY();
			boolean nRet = true;
			
			// The gesture listener gets each event first; when it consumes one, no drag position
			// is reported for it.
			if (mHDragged.mOnGestureListener.onTouch(v, event)) 
				return true;
			
			// Returning false lets the GridView handle the event itself (scrolling, clicks,
			// long-click detection) while no drag is armed.
			if (iLongClickedItemPosition < 0) {
				Logger.d(TAG, "onTouch() ignored because iLongClickedItemPosition = "+iLongClickedItemPosition);
				return !nRet;
			}

			Logger.d(TAG, "onTouch("+nX+","+nY+") : "+event.getAction());
			
			switch (event.getAction()) {
			
				// DOWN and MOVE both report an in-progress position, with the last argument false,
				// in coordinates relative to this view.
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_DOWN:
					if (mHDragged.mOnItemDraggedListener != null)
						mHDragged.mOnItemDraggedListener.onItemDragged(HFileGridView.this, imgDragged, iLongClickedItemPosition, nX, nY, false);
					break;
					
				// UP reports the drop point with true and disarms the drag, so later touches fall
				// through to the grid again.
				case MotionEvent.ACTION_UP:
					if (mHDragged.mOnItemDraggedListener != null) 
						mHDragged.mOnItemDraggedListener.onItemDragged(HFileGridView.this, imgDragged, iLongClickedItemPosition, nX, nY, true);
					iLongClickedItemPosition = -1;
					break;
			}
			
			// Returning true consumes the event, so the grid does not scroll while an item is
			// being dragged.
			return nRet;
		}
	};
	
	private OnItemLongClickListener oilcl = new OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
			
			Logger.d(TAG, "onItemLongClick() : "+position+" ***************");
			boolean nRet = true;
			
			// Returning false for a directory leaves the long click unhandled: no drag is armed
			// and no select-all is requested.
			if (mAdapter.mItems.get(position).bDirectory) 
				return !nRet;
			
			if (mAdapter.mItems.get(position).bSelected) {
			
				iLongClickedItemPosition = position;
				// Draws the pressed cell, at its current size, into an ARGB_4444 bitmap that is
				// passed to every onItemDragged call as the dragged image.
				imgDragged = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(imgDragged);
				view.draw(canvas);
			}
			else {
				if (mHDragged.mOnSelectAllItemsListener != null)
					mHDragged.mOnSelectAllItemsListener.onAllItemsSelected(adapter);
			}
			
			return nRet;
		}
		
	};
	
	
	/***********************************************************
	 * Item management - Inner class
	 *
	 */

	public class HFileGridViewImageTextAdapter extends BaseAdapter {

		public String TAG = "HFileGridViewImageTextAdapter";
		/**
		 * Shared directly with the outer view, which sorts and scans this list itself.
		 */
		public List<FileItem> mItems = new ArrayList<FileItem>();
		private LayoutInflater li;
		/**
		 * Kept apart from the per-item flags. getTotalSelected explains which methods update it.
		 */
		private int iTotalSelectedItem = 0;

		public HFileGridViewImageTextAdapter(Context con) {	

			li = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			
			return mItems.size();
		}
		
		public FileItem getItem(int position) {
			
			return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
		}
		
		/**
		 * Both paths get a leading '/', and the item's parent gets a trailing '/'. Example: parent
		 * "sdcard/Music", name "a.mp3" becomes "/sdcard/Music/a.mp3", which matches a query of
		 * "sdcard/Music/a.mp3". With isFullPath false, both sides shrink to "a.mp3", so the first
		 * item with that name in any folder matches.
		 */
		public FileItem getItem(String fullpath, boolean isFullPath) {
			
			if(fullpath == null || fullpath.length() < 1) return null;
			
			String fPath = fullpath.startsWith("/") ? fullpath : "/"+fullpath;
			if (!isFullPath) {
				File fp = new File(fPath);
				fPath = fp.getName();
			}
			
			String sFolderPath;
			int iTotalItem = mItems.size();
			for(int i = 0; i < iTotalItem; i++) {
				sFolderPath = mItems.get(i).sParentPath;
				if(sFolderPath.length() > 0 && !sFolderPath.startsWith("/")) sFolderPath = "/"+sFolderPath;
				if(sFolderPath.length() > 0 && !sFolderPath.endsWith("/")) sFolderPath = sFolderPath+"/";
				sFolderPath += mItems.get(i).sFileName;
				if (!isFullPath){
					File fp = new File(sFolderPath);
					sFolderPath = fp.getName();
				}
				if (fPath.equals(sFolderPath))
					return mItems.get(i);
			}
			
			return null;
		}
		
		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View v, ViewGroup parent) {

			Logger.d(TAG, "HFileGridView::getView()");
			
			// A position past the list gets a blank item view, recycled or newly inflated, with no
			// data bound to it.
			if (mItems == null || position >= mItems.size()) {
				
				if(v == null) {
					v = li.inflate(R.layout.layout_file_adapter_gridview_multiselect_item, null);
				}
				
				return v;
			}

			Logger.d(TAG, "getView(), position : "+position+", View = "+(v == null ? "null" : "true"));
			
			// child views are cached in the item view's tags
			if (v == null) {
				v = li.inflate(R.layout.layout_file_adapter_gridview_multiselect_item, null);
				// Each child view is stored under its own id as a tag, so recycled views skip
				// findViewById on every bind.
				v.setTag(R.id.iv_thumbnail, v.findViewById(R.id.iv_thumbnail));
				v.setTag(R.id.iv_grid_check, v.findViewById(R.id.iv_grid_check));
				v.setTag(R.id.tv_filename, v.findViewById(R.id.tv_filename));
			}
			
			FileItem fi = mItems.get(position);
			ImageView iv = (ImageView) v.getTag(R.id.iv_thumbnail);
			ImageView iv_check = (ImageView) v.getTag(R.id.iv_grid_check);
			// Without a thumbnail, the ImageView is cleared so a recycled view shows no old image.
			if (fi.mThumbnail != null) {
				mTM.setImage(fi.mThumbnail, iv);
			} else {
				iv.setImageDrawable(null);
			}
			
			TextView tv = (TextView) v.getTag(R.id.tv_filename);
			
            // Only folders show a name label; files are shown by thumbnail alone.
            if(fi.bDirectory) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(fi.sFileName);
			} else {
				tv.setVisibility(View.GONE);
			}
            
			// A selected cell gets the highlighted border and the check mark. The check is brought
			// in front of the thumbnail so it stays visible.
			if (fi.bSelected){
				v.setBackgroundResource(R.drawable.thum_boder_d);
				iv_check.setVisibility(View.VISIBLE);
				iv_check.bringToFront();
			}
			else {
				v.setBackgroundResource(R.drawable.thum_boder_n);
				iv_check.setVisibility(View.INVISIBLE);
			}
			
			return v;
		}
		
		/**
		 * A null file name adds nothing and returns -1. Otherwise the item is appended and its
		 * index returned. Neither the selection count nor the view is updated, so callers redraw
		 * when done.
		 */
		public int add(int thumbnailID, String fileName,
				String fullPath, String description, long length, long datetaken, ThumbnailItem thumbnail, boolean isDirectory) {
			
			int iNew = -1;
			if (fileName != null) {
				mItems.add(new FileItem(thumbnailID, -1L, fileName, fullPath, description, length, datetaken, thumbnail, isDirectory));
				iNew = mItems.size()-1;
			}
			
			return iNew;
		}
		
		/**
		 * Matches the first item whose parent plus '/' plus name equals the path, which is given a
		 * leading '/'. The parent itself gets no leading '/' added. A selected match lowers the
		 * counter, never below zero. No redraw is triggered.
		 */
		public boolean deleteItem(String fullFilePath) {
			
			boolean nRet = false;
			String fPath = fullFilePath.startsWith("/") ? fullFilePath : "/"+fullFilePath;
			String sFolderPath;
			
			int iTotalItem = mItems.size();
			for(int i = 0; i < iTotalItem; i++) {
				sFolderPath = mItems.get(i).sParentPath;
				if(sFolderPath.length() > 0 && !sFolderPath.endsWith("/")) sFolderPath = sFolderPath+"/";
				sFolderPath += mItems.get(i).sFileName;
				if(fPath.equals(sFolderPath)) {
					if(mItems.get(i).bSelected && iTotalSelectedItem > 0) --iTotalSelectedItem;
					mItems.remove(i);
					nRet = true;
					break;
				}
			}
			
			return nRet;
		}
		
		/**
		 * Two passes: indices are collected into a full-size buffer, then copied into an
		 * exact-size array. Flags [true, false, true] give [0, 2]. An empty list returns null, but
		 * no selection in a non-empty list returns an empty array.
		 */
		public int[] getAllSelectedIndex() {

			int nResultSize = 0;
			int iTotalItem = mItems.size();
			if (iTotalItem < 1)
				return null;
			
			int nTemp[] = new int[iTotalItem];
			for(int i = 0; i < iTotalItem; i++) {
				if(mItems.get(i).bSelected) nTemp[nResultSize++] = i;
			}
			
			int nRet[] = new int[nResultSize];
			for (int i = 0; i < nResultSize; i++)
				nRet[i] = nTemp[i];
			
			return nRet;
		}
		
		/**
		 * The local counter hides the field of the same name; the field is left untouched.
		 * Directories are included, and null means nothing is selected.
		 */
		public FileItem[] getAllSelectedItems() {
			
			int iTotalSelectedItem = 0;
			int iTotalItem = mItems.size();
			List<FileItem> fis = new ArrayList<FileItem>();
			
			for(int i = 0; i < iTotalItem; i++) {
				if(mItems.get(i).bSelected) {
					fis.add(mItems.get(i));
				}
			}
			
			iTotalSelectedItem = fis.size();
			return iTotalSelectedItem < 1 ? null : fis.toArray(new FileItem[0]);
		}
		
		public void sortAndUpdate(){
			
			Collections.sort(mItems);
            notifyDataSetChanged();
		}

		public void toggleSelected(int position) {

			mItems.get(position).bSelected = !mItems.get(position).bSelected;
		}

		/**
		 * Resets the redraw flag and the counter even when the list is already empty. The redraw
		 * is posted to the view's thread. The thumbnail manager is cleared only if the list is
		 * still empty when the posted task runs, so items added before then keep their thumbnails.
		 */
		public void clear() {

			reViewOnce = true;
			iTotalSelectedItem = 0;
			if(mItems.size() > 0) {
				mItems.clear();
				post(new Runnable() {

					public void run() {
						try {
							notifyDataSetChanged();
							if (mItems.size() == 0) {
								mTM.clear();
							}
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		
		/**
		 * This counter changes only through setSelected, toggleSelectedStatus,
		 * deselectAllExceptThis, setAllSelected, selectAllFilesExceptDirectory, deleteItem and
		 * clear. toggleSelected
		 * and direct bSelected writes leave it as it was.
		 */
		public int getTotalSelected() {

			return iTotalSelectedItem;
		}

		/**
		 * Returns early when the flag is unchanged, so the counter moves only on a real change.
		 */
		public void setSelected(int pos, boolean s) {
			
			if (mItems.get(pos).bSelected == s)
				return;
			else {
				mItems.get(pos).bSelected = s;
				if (s)
					++iTotalSelectedItem;
				else
					--iTotalSelectedItem;
			}
		}
		
		/**
		 * The counter is clamped to the range 0 to the list size after each change.
		 */
		public void toggleSelectedStatus(int pos) {
			
			if(mItems.get(pos).bSelected) {
				mItems.get(pos).bSelected = false;
				--iTotalSelectedItem;
				if(iTotalSelectedItem < 0) iTotalSelectedItem = 0;
			} else {
				mItems.get(pos).bSelected = true;
				++iTotalSelectedItem;
				if(iTotalSelectedItem > mItems.size()) iTotalSelectedItem = mItems.size();
			}
		}

		/**
		 * Every flag is cleared first. The counter is set to 1 only when nPosition is below the
		 * size; otherwise it keeps its old value.
		 */
		public void deselectAllExceptThis(int nPosition) {

			int iTotalItem = mItems.size();
			for(int i = 0; i < iTotalItem; i++) mItems.get(i).bSelected = false;
			
			if (nPosition < iTotalItem) {
				mItems.get(nPosition).bSelected = true;
				iTotalSelectedItem = 1;
			}
		}
		
		public void setAllSelected(boolean nSelected) {
			
			int iTotalItem = mItems.size();
			for(int i = 0; i < iTotalItem; i++) mItems.get(i).bSelected = nSelected;
			if(nSelected) {
				iTotalSelectedItem = iTotalItem;
			} else {
				iTotalSelectedItem = 0;
			}
		}
		
		/**
		 * Directories are explicitly deselected, so the counter ends equal to the number of files.
		 */
		public void selectAllFilesExceptDirectory() {
			
			iTotalSelectedItem = 0;
			int iTotalItem = mItems.size();
			for(int i = 0; i < iTotalItem; i++) {
				if(!mItems.get(i).bDirectory) {
					mItems.get(i).bSelected = true;
					++iTotalSelectedItem;
				} else {
					mItems.get(i).bSelected = false;
				}
			}
		}

		public boolean getSelected(int index) {

			return mItems.get(index).bSelected;
		}
		
		/**
		 * Returns the index of the first selected item, directory or not, or -1 when none is.
		 */
		public int getFirstSelectedItemId() {
			
			int iRet = -1;
			int iTotalItem = mItems.size();
			for(int i = 0; i < iTotalItem; i++) {
				if(mItems.get(i).bSelected) {
					iRet = i;
					break;
				}
			}
			
			return iRet;
		}
		
		/**
		 * Null when nothing is selected. Directories count as selected items here.
		 */
		public String getFirstSelectedFileFullPath() {
			
			String sRet = null;
			int iTotalItem = mItems.size();
			for(int i = 0; i < iTotalItem; i++) {
				if(mItems.get(i).bSelected) {
					sRet = mItems.get(i).sParentPath+'/'+mItems.get(i).sFileName;
					break;
				}
			}
			
			return sRet;
		}
		
		/**
		 * Unlike the other selection getters, this returns an empty array rather than null when
		 * nothing is selected.
		 */
		public String[] getAllSelectedFileFullPath() {
			
			List<String> lsFiles = new ArrayList<String>();
			int iTotalItem = mItems.size();
			for(int i = 0; i < iTotalItem; i++) {
				if(mItems.get(i).bSelected) {
					lsFiles.add(mItems.get(i).sParentPath+'/'+mItems.get(i).sFileName );
				}
			}
			
			return lsFiles.toArray(new String[0]);
		}
		
		/**
		 * Hands the raw bytes and count to the ThumbnailManager and returns its result. Finished
		 * thumbnails reach the grid through the end callback set in the constructor.
		 */
		public boolean updateThumbnail(byte[] aInfo, int aCount) {
			
			return mTM.receiveData(aInfo, aCount);
		}
	}
}
