/*
 * Shows file search results in a ListView that creates and installs its own adapter. Callers add
 * rows through the adapter's add() and call sortAndUpdate(), which puts directories first and then
 * orders rows by name. Rows can be selected one by one or all at once, and the adapter keeps a
 * running count of selected rows. Row views are recycled, with their child views cached as keyed
 * tags, so getView rewrites every displayed field each time it binds a row.
 */
package com.skt.simplesync.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HFileSearchResultListView extends ListView {

	public String sCurrentDirectory;
	public String sRootDirectory;

	public HFileListViewAdapter mAdapter;

	public class HFileListViewAdapter extends BaseAdapter {

		private final String TAG = "HFileListViewAdapter";

		private Context mContext;

		/**
		 * Shared with the outer view's sortAndUpdate. The list order is the display order, so
		 * sorting it and then calling notifyDataSetChanged reorders the rows.
		 */
		public List<FileItems> mItems = new ArrayList<FileItems>();

		private LayoutInflater li;

		/**
		 * Number of items whose bSelected is true. clear, setSelected, toggleSelectedStatus,
		 * setAllSelected and delete keep it in step, so writing bSelected directly makes it wrong.
		 */
		public int iTotalSelectedItem;

		public HFileListViewAdapter(Context con) {
			iTotalSelectedItem = 0;

			mContext = con;

			li = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void clear() {
			mItems.clear();
			iTotalSelectedItem = 0;
		}

		/**
		 * Appends a row and returns its index, or -1 when filename is null and nothing is added.
		 * The index is good only until the list is sorted, and no refresh happens here.
		 */
		public int add(String filename, String parentpath, String description,
				long filesize, long filedate, Bitmap thumbnail) {

			int index = -1;
			if (filename != null) {
				mItems.add(new FileItems(filename, parentpath, description,
						filesize, filedate, thumbnail));
				index = mItems.size() - 1;
			}

			return index;
		}

		public void sortAndUpdate() {
			Collections.sort(mItems);
			this.notifyDataSetChanged();
		}

		public void setSelected(int position, boolean selectedStatus) {
			// The counter changes only when the state really flips, so calling setSelected(2,
			// true) twice leaves the count at 1.
			if (mItems.get(position).bSelected != selectedStatus) {
				mItems.get(position).bSelected = selectedStatus;

				if (selectedStatus == true)
					iTotalSelectedItem++;
				else
					iTotalSelectedItem--;
			}
		}

		public void toggleSelectedStatus(int position) {
			if (mItems.get(position).bSelected) {
				mItems.get(position).bSelected = false;
				iTotalSelectedItem--;
			} else {
				mItems.get(position).bSelected = true;
				iTotalSelectedItem++;
			}

		}

		public void setAllSelected(boolean selected) {
			int iTotalItem = mItems.size();
			for (int i = 0; i < iTotalItem; i++) {
				mItems.get(i).bSelected = selected;
			}

			// The count is taken from the list size, not summed, so selecting all of 5 rows gives
			// 5 whatever was selected before.
			if (selected)
				iTotalSelectedItem = iTotalItem;
			else
				iTotalSelectedItem = 0;
		}

		public void delete(int position) {
			// Positions out of range are ignored. A selected row lowers the counter before it is
			// removed.
			if (position < 0 || position >= mItems.size()) {
			} else {
				if (mItems.get(position).bSelected)
					iTotalSelectedItem--;
				mItems.remove(position);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public FileItems getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			Logger.d(TAG, "getView(), position : " + position + ", View = "
					+ ((v == null) ? "null" : "true"));

			// A fresh row caches its child views as tags keyed by their own ids, so later binds
			// can skip findViewById.
			if (v == null) {
				v = li.inflate(R.layout.layout_file_listview_item, null);

				v.setTag(R.id.iv_thumbnail, v.findViewById(R.id.iv_thumbnail));
				v.setTag(R.id.tv_filename, v.findViewById(R.id.tv_filename));
				v.setTag(R.id.tv_description,
						v.findViewById(R.id.tv_description));
				v.setTag(R.id.tv_filedate, v.findViewById(R.id.tv_filedate));
				v.setTag(R.id.tv_filesize, v.findViewById(R.id.tv_filesize));
			}

			// A position past the list end is only logged, and the row is returned without being
			// bound.
			if (position >= mAdapter.getCount()) {
				Logger.d(TAG, "getView(), position : " + position
						+ ", getCount() : " + mAdapter.getCount()
						+ " ************ ");
			} else {
				final FileItems fi = mItems.get(position);

				// Thumbnail
				final ImageView ivThumbnail = (ImageView) v
						.getTag(R.id.iv_thumbnail);
				// An OutOfMemoryError while setting the bitmap is caught and printed. A missing
				// thumbnail is made INVISIBLE rather than GONE, so the row keeps its space.
				if (fi.imgThumbnail != null) {
					try {
						ivThumbnail.setImageBitmap(fi.imgThumbnail);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}

					ivThumbnail.setVisibility(View.VISIBLE);
				} else {
					ivThumbnail.setVisibility(View.INVISIBLE);
				}

				// filename
				TextView tvFilename = (TextView) v.getTag(R.id.tv_filename);
				tvFilename.setText(fi.sFileName);

				// description
				TextView tvDescription = (TextView) v
						.getTag(R.id.tv_description);
				if (fi.sDescription != null) {
					tvDescription.setVisibility(View.VISIBLE);
					tvDescription.setText(fi.sDescription);
				} else {
					tvDescription.setVisibility(View.GONE);
				}

				// file size or file date
				if (fi.bDirectory == false) {
					if (fi.bShowFileSize) {
						// tv Filesize
						TextView tvFileSize = (TextView) v
								.getTag(R.id.tv_filesize);
						tvFileSize.setVisibility(View.VISIBLE);
						tvFileSize.setText(Formatter.formatFileSize(mContext,
								fi.lFileSize));

						// tv Filedate
						TextView tvFileDate = (TextView) v
								.getTag(R.id.tv_filedate);
						tvFileDate.setVisibility(View.INVISIBLE);
					} else if (fi.bShowFileDate) {
						// tv Filedate
						TextView tvFileDate = (TextView) v
								.getTag(R.id.tv_filedate);
						tvFileDate.setVisibility(View.VISIBLE);
						// lFileDate is read as milliseconds since the epoch and shown in the
						// device locale's format.
						tvFileDate.setText(new Date(fi.lFileDate)
								.toLocaleString());

						// tv Filesize
						TextView tvFileSize = (TextView) v
								.getTag(R.id.tv_filesize);
						tvFileSize.setVisibility(View.INVISIBLE);
					} else {
						((TextView) v.getTag(R.id.tv_filesize))
								.setVisibility(View.INVISIBLE);
						((TextView) v.getTag(R.id.tv_filedate))
								.setVisibility(View.INVISIBLE);
					}
				} else {
					((TextView) v.getTag(R.id.tv_filesize))
							.setVisibility(View.INVISIBLE);
					((TextView) v.getTag(R.id.tv_filedate))
							.setVisibility(View.INVISIBLE);
				}

				// selected : true
				if (fi.bSelected) {
					// Both branches set a color, so a recycled highlighted row does not pass its
					// highlight to an unselected item.
					v.setBackgroundColor(Color.rgb(94, 0, 102)); // #5E0066
				} else {
					// unselected : false
					v.setBackgroundColor(Color.rgb(17, 17, 17)); // #111111
				}

			}

			return v;
		}
	}

	/**
	 * bDirectory, bShowFileSize and bShowFileDate start out false. They must be set on the object
	 * after construction, for example through getItem.
	 */
	public class FileItems implements Comparable<FileItems> {

		private final String TAG = "FileItems";

		public String sFileName;
		public String sParentPath;
		public String sDescription;

		public long lFileSize;
		public long lFileDate;

		public boolean bDirectory;
		public boolean bShowFileSize;
		public boolean bShowFileDate;

		public Bitmap imgThumbnail;

		/**
		 * The enclosing adapter can still read and write this field, because nested classes of one
		 * outer class share private access.
		 */
		private boolean bSelected;

		public FileItems(String filename, String parentpath,
				String description, long filesize, long filedate,
				Bitmap thumbnail) {
			super();
			sFileName = filename;
			sParentPath = parentpath;
			sDescription = description;

			lFileSize = filesize;
			lFileDate = filedate;
			imgThumbnail = thumbnail;

			bSelected = false;
			bShowFileSize = false;
			bShowFileDate = false;
			bDirectory = false;
		}

		@Override
		public int compareTo(FileItems another) {
			Logger.d(TAG, "me : '" + sFileName + "' compare to another : '"
					+ another.sFileName + "'");

			// Directories sort before files whatever their names, so directory "z" comes before
			// file "a".
			if (bDirectory != another.bDirectory) {
				// directories first
				if (bDirectory)
					return -1;
				else
					return 1;
			}

			// Names are then compared with case-sensitive String.compareTo, so "Zeta" sorts before
			// "alpha".
			return sFileName.compareTo(another.sFileName);
		}
	}

	public HFileSearchResultListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mAdapter = new HFileListViewAdapter(context);
		setAdapter(mAdapter);
	}

	@Override
	public HFileListViewAdapter getAdapter() {
		return mAdapter;
	}

	public void sortAndUpdate() {
		Collections.sort(mAdapter.mItems);
		mAdapter.notifyDataSetChanged();
	}
}
