/*
 * A ListView that builds and owns its own adapter of category rows, each holding a name, an
 * optional icon resource and a selected flag. Callers fill rows through mAdapter.add and remove
 * them with delete. getView inflates a row layout and caches its child views as keyed tags. It
 * then paints the icon and the text, picks the background from the selected flag, and sets the
 * text color from the row position and the device type given to setDeviceType.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.main.MainActivity;
import com.skt.simplesync.util.CPNSUtil;

import java.util.ArrayList;
import java.util.List;

public class HFileCategorySelectionListView extends ListView
{
	private Context mContext;
	/**
	 * Stays NONE until setDeviceType is called. getView reads it to color rows 3 and 4, and
	 * setDeviceType does not notify the adapter, so a change shows only when rows are next drawn.
	 */
	private MainActivity.DeviceType mDeviceType = MainActivity.DeviceType.NONE;
	public HFileCategorySelectionAdapter mAdapter;
	public String sRootDirectory;
	public String sCurrentDirectory;

	public HFileCategorySelectionListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		mAdapter = new HFileCategorySelectionAdapter(context);
		setAdapter(mAdapter);
	}
	
	public void setDeviceType(MainActivity.DeviceType deviceType)
	{
		mDeviceType = deviceType;
	}
	
	/**
	 * Returns the concrete adapter type, so callers can reach add, delete and mItems without a
	 * cast.
	 */
	@Override
	public HFileCategorySelectionAdapter getAdapter()
	{
		return mAdapter;
	}
	
	public class FileCategotySelectionItems
	{
		public String sCategoryName;
		public int iIcon;
		public boolean bSelected;
		public FileCategotySelectionItems(String category,int icon,boolean isSelected)
		{
			sCategoryName = category;
			iIcon = icon;
			bSelected = isSelected;
		}
	}
	public class HFileCategorySelectionAdapter extends BaseAdapter
	{
		public List<FileCategotySelectionItems> mItems = new ArrayList<FileCategotySelectionItems>();
		private LayoutInflater li;
		public HFileCategorySelectionAdapter(Context con)
		{
			li = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public void clear() { mItems.clear(); }
		public int add(String category, int icon)
		{
			return add(category, icon, false);
		}
		/**
		 * A null category is rejected with -1. Otherwise it returns the new row's index, e.g. the
		 * first add on an empty list returns 0. Unlike delete, add does not call
		 * notifyDataSetChanged, so the list updates only when the caller notifies it.
		 */
		public int add(String category, int icon, boolean isSelected)
		{
			if(category!=null)
			{
				mItems.add(new FileCategotySelectionItems(category, icon, isSelected));
				return mItems.size()-1;
			}
			else
			{
				return -1;
			}
		}
		public void delete(int pos) 
		{
			// Out-of-range positions are ignored. A removal shifts every later row up by one
			// index.
			if(pos>=0 && pos<mItems.size())
			{
				mItems.remove(pos);
				notifyDataSetChanged();
			}
		}
		@Override
		public int getCount() { return mItems.size(); }
		@Override
		public FileCategotySelectionItems getItem(int pos) { return mItems.get(pos); }
		@Override
		public long getItemId(int pos) { return pos; }

		@Override
		public View getView(int pos, View vi, ViewGroup group)
		{
			// A row is inflated only when no recycled view is passed in. Its child views are
			// stored as tags keyed by their ids, so later calls read them back without
			// findViewById.
			if(vi==null)
			{
				vi = li.inflate(R.layout.layout_file_category_selection_listview_item, null);
				vi.setTag(pos+"");
				vi.setTag(R.id.listview, vi.findViewById(R.id.listview));
				vi.setTag(R.id.iv_icon, vi.findViewById(R.id.iv_icon));
				vi.setTag(R.id.tv_category, vi.findViewById(R.id.tv_category));
			}// vi END

			// get latest data
			if(pos<mAdapter.getCount())
			{
				FileCategotySelectionItems fcsi = mItems.get(pos);
				ImageView ivIcon = (ImageView)vi.getTag(R.id.iv_icon);
				// The icon is set only for a positive resource id. With 0, a recycled view keeps
				// whatever icon it last showed. An OutOfMemoryError while loading the image is
				// caught and printed, so the row still gets its text.
				if(fcsi.iIcon>0)
				{
					try
					{
						ivIcon.setImageResource(fcsi.iIcon);
						ivIcon.setVisibility(View.VISIBLE);
					}
					catch(OutOfMemoryError ome) { ome.printStackTrace(); }
				}
				TextView tvCategory = (TextView)vi.getTag(R.id.tv_category);
				tvCategory.setText(fcsi.sCategoryName);
				
				RelativeLayout rlListView = (RelativeLayout)vi.getTag(R.id.listview);
				if(fcsi.bSelected)
				{
					rlListView.setBackgroundResource(R.drawable.bg_llist_d);
				}
				else
				{
					rlListView.setBackgroundResource(R.drawable.listview_selection_background_color);
				}
				
				// Rows 0 to 2 and every row past 4 are white. Row 3 is dark gray for DPF or NAVI
				// devices. Row 4 is white only for a PC device that CPNSUtil.isPMPDevice reports
				// as not PMP, and dark gray otherwise.
				switch (pos)
				{
					case 0:
						tvCategory.setTextColor(Color.WHITE);
						break;
					case 1:
						tvCategory.setTextColor(Color.WHITE);
						break;
					case 2:
						tvCategory.setTextColor(Color.WHITE);
						break;
					case 3:
						if (mDeviceType == MainActivity.DeviceType.DPF || mDeviceType == MainActivity.DeviceType.NAVI)
							tvCategory.setTextColor(Color.DKGRAY);
						else
							tvCategory.setTextColor(Color.WHITE);
						break;
					case 4:
						if (mDeviceType == MainActivity.DeviceType.PC && CPNSUtil.isPMPDevice(mContext) == false)
							tvCategory.setTextColor(Color.WHITE);		
						else
							tvCategory.setTextColor(Color.DKGRAY);
						break;
					default:
						tvCategory.setTextColor(Color.WHITE);
						break;
				}
			}//if END
			
			return vi;
		}// getView END
	}
}
