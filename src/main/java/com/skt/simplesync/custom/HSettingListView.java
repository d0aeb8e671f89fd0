/*
 * Shows a settings list with two kinds of rows: gray section headers that ignore taps, and black
 * entries. An entry has an optional description and either a checkbox image or an arrow image. The
 * view creates and installs its own adapter, and callers add and read rows through it. Each bind
 * sets the background and the visibility of every child, since recycled row views are reused
 * across both kinds of row.
 */
package com.skt.simplesync.custom;

import android.content.Context;
import android.graphics.Color;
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
import java.util.List;

public class HSettingListView extends ListView {

	public HSettingListViewAdapter mAdapter;

	public HSettingListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mAdapter = new HSettingListViewAdapter(context);
		setAdapter(mAdapter);
	}

	@Override
	public HSettingListViewAdapter getAdapter() {
		return mAdapter;
	}

	public class HSettingListViewAdapter extends BaseAdapter {

		private final String TAG = "HFileListViewAdapter";

		public List<SettingItems> mItems = new ArrayList<SettingItems>();

		private LayoutInflater li;

		public HSettingListViewAdapter(Context con) {
			li = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void clear() {
			mItems.clear();
		}

		/**
		 * Appends without refreshing, so call notifyDataSetChanged afterwards. New rows start with
		 * the checkbox unselected.
		 */
		public void add(String title, String description, boolean header,
				boolean showCheckBox, boolean showArrow) {

			mItems.add(new SettingItems(title, description, header, showCheckBox, showArrow));
		}

		// header rows are not clickable
		@Override
		public boolean isEnabled(int pos) {
			// ListView checks this for each row, so header rows ignore taps and cannot be
			// selected.
			return !mItems.get(pos).bHeader;
		}

		/**
		 * Positions out of range are ignored. Otherwise the row is removed and the list is
		 * refreshed.
		 */
		public void delete(int position) {
			if (position < 0 || position >= mItems.size()) {
			} else {
				mItems.remove(position);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public SettingItems getItem(int position) {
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

			// A fresh row caches its four child views as tags keyed by their own ids.
			if (v == null) {
				v = li.inflate(R.layout.layout_setting_listview_item, null);

				v.setTag(R.id.tv_title, v.findViewById(R.id.tv_title));
				v.setTag(R.id.tv_description, v.findViewById(R.id.tv_description));
				v.setTag(R.id.iv_checkbox, v.findViewById(R.id.iv_checkbox));
				v.setTag(R.id.iv_arrow, v.findViewById(R.id.iv_arrow));
			}

			// A position past the list end is logged, and the row is returned without being
			// filled.
			if (position >= mAdapter.getCount()) {
				Logger.d(TAG, "getView(), position : " + position
						+ ", getCount() : " + mAdapter.getCount()
						+ " ************ ");
			} else {
				final SettingItems si = mItems.get(position);

				// Title
				TextView tvTitle = (TextView) v.getTag(R.id.tv_title);
				tvTitle.setText(si.sTitle);

				// Headers hide the description, the checkbox and the arrow with GONE, so only the
				// title takes up space.
				if (si.bHeader) {
					v.setBackgroundColor(Color.GRAY);

					((TextView) v.getTag(R.id.tv_description)).setVisibility(View.GONE);
					((ImageView) v.getTag(R.id.iv_checkbox)).setVisibility(View.GONE);
					((ImageView) v.getTag(R.id.iv_arrow)).setVisibility(View.GONE);
				} else {
					v.setBackgroundColor(Color.BLACK);

					TextView tvDescription = (TextView) v.getTag(R.id.tv_description);
					// A null or empty description is made GONE, so the entry collapses to its
					// title.
					if (si.sDescription == null || si.sDescription.length() < 1)
						tvDescription.setVisibility(View.GONE);
					else {
						tvDescription.setVisibility(View.VISIBLE);
						tvDescription.setText(si.sDescription);
					}

					ImageView cb = (ImageView) v.getTag(R.id.iv_checkbox);

					// The checkbox wins: when bShowCheckBox is set, the arrow is hidden even if
					// bShowArrow is true. bCheckBoxSelected chooses which of the two images is
					// shown.
					if (si.bShowCheckBox) {
						cb.setVisibility(View.VISIBLE);
						((ImageView) v.getTag(R.id.iv_arrow)).setVisibility(View.GONE);
						if (si.bCheckBoxSelected)
							cb.setImageResource(R.drawable.img_thum_basic_video);
						else
							cb.setImageResource(R.drawable.img_thum_basic_photo);
					} else {
						cb.setVisibility(View.GONE);

						ImageView arr = (ImageView) v.getTag(R.id.iv_arrow);
						if (si.bShowArrow) {
							arr.setVisibility(View.VISIBLE);
							arr.setImageResource(R.drawable.icon_audio);
						}
						else
							arr.setVisibility(View.GONE);
					}
				}
			}

			return v;
		}
	}

	/**
	 * bHeader, bShowCheckBox and bCheckBoxSelected are private, so only code inside
	 * HSettingListView can read them.
	 */
	public class SettingItems {

		public String sTitle;
		public String sDescription;

		private boolean bCheckBoxSelected;

		private boolean bHeader;

		private boolean bShowCheckBox;

		public boolean bShowArrow;

		public SettingItems(String title, String description, boolean header,
				boolean showCheckBox, boolean showArrow) {
			super();

			sTitle = title;
			sDescription = description;
			bHeader = header;
			bShowArrow = showArrow;
			bShowCheckBox = showCheckBox;

			bCheckBoxSelected = false;
		}
	}
}
