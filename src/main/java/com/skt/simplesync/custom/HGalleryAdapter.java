/*
 * Supplies a gallery of device entries. Each entry holds an icon, a title, an address, a port, a
 * model, a MAC, a connection type, a session key and a selection flag. When bMyStorage is true, a
 * fixed "My Phone" entry is put first at construction, and clear() puts it back. getView chooses
 * one of two row layouts from the gallery id given to the constructor, and binds the icon and the
 * title.
 */
package com.skt.simplesync.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.simplesync.R;

import java.util.ArrayList;
import java.util.List;

public class HGalleryAdapter extends BaseAdapter {

	/**
	 * When true, index 0 holds the local "My Phone" entry, so added devices start at position 1.
	 */
	private boolean bImportMyStorage;

	/**
	 * Compared with R.id.device_list_screen_gallery and R.id.change_device_screen_gallery to
	 * choose the row layout and the tag keys.
	 */
	private int gallery_layout_id;

	private LayoutInflater li;

	public List<MyData> mDatas;

	public class MyData {

		public int iDrawableId;
		public String sTitle;
		public String sIPAdress;
		public int iPort;
		public String sModel;
		public String sMac;
		public String sTargetSessionKey;
		public byte CONNECTION_TYPE;
		public boolean bSelected;

		public MyData(int drawableId, String title, String ip, int port,
				String model, String mac, byte connectionType,
				String sessionKey) {
			iDrawableId = drawableId;
			sTitle = title;
			sIPAdress = ip;
			iPort = port;
			sModel = model;
			sMac = mac;
			sTargetSessionKey = sessionKey;
			CONNECTION_TYPE = connectionType;
		}
	}

	public HGalleryAdapter(Context c, int galleryLayoutId, boolean bMyStorage) {
		super();
		bImportMyStorage = bMyStorage;
		gallery_layout_id = galleryLayoutId;
		li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDatas = new ArrayList<MyData>();

		if (bImportMyStorage) {
			MyData myStorage = new MyData(
					R.drawable.device_list_screen_my_storage_image, "My Phone",
					null, 0, null, null, (byte) 0,
					null);

			mDatas.add(myStorage);
		}
	}

	public void addItem(int drawableId, String title, String ip, int port,
			String model, String mac, byte connectionType, String targetSessionKey) {
		mDatas.add(new MyData(drawableId, title, ip, port, model, mac,
				connectionType, targetSessionKey));
	}

	/**
	 * Only the given position ends up selected and every other item is cleared. A position outside
	 * the list leaves nothing selected.
	 */
	public void setSelectedItem(int position) {
		int iTotalItem = mDatas.size();

		for (int i = 0; i < iTotalItem; i++) {
			if (i == position)
				mDatas.get(i).bSelected = true;
			else
				mDatas.get(i).bSelected = false;
		}
	}

	/**
	 * Empties the list. In My Storage mode it then adds the "My Phone" entry again, so that entry
	 * stays first.
	 */
	public void clear() {
		mDatas.clear();

		if (bImportMyStorage) {
			MyData myStorage = new MyData(
					R.drawable.device_list_screen_my_storage_image, "My Phone",
					null, 0, null, null, (byte) 0,
					null);

			mDatas.add(myStorage);
		}
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public MyData getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		// A row is inflated when no recycled view is passed or when the position is greater than
		// the list size. Its child views are cached as tags under their own ids.
		if (v == null || mDatas.size() < position) {
			if (R.id.device_list_screen_gallery == gallery_layout_id) {
				v = li.inflate(R.layout.gallery_item, null);
				v.setTag(R.id.iv_icon, v.findViewById(R.id.iv_icon));
				v.setTag(R.id.tv_title, v.findViewById(R.id.tv_title));
				v.setTag(R.id.tv_type, v.findViewById(R.id.tv_type));
			} else if (R.id.change_device_screen_gallery == gallery_layout_id) {
				v = li.inflate(R.layout.change_device_gallery_item, null);
				v.setTag(R.id.change_device_iv_icon,
						v.findViewById(R.id.change_device_iv_icon));
				v.setTag(R.id.change_device_tv_title,
						v.findViewById(R.id.change_device_tv_title));
				v.setTag(R.id.change_device_tv_type,
						v.findViewById(R.id.change_device_tv_type));
			}

		}

		final MyData data = mDatas.get(position);

		// Any layout id other than the device-list id is bound using the change-device tag keys.
		if (R.id.device_list_screen_gallery == gallery_layout_id) {
			ImageView ivIcon = (ImageView) v.getTag(R.id.iv_icon);
			ivIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ivIcon.setImageResource(data.iDrawableId);

			TextView tvTitle = (TextView) v.getTag(R.id.tv_title);
			// A null or empty title is made INVISIBLE rather than GONE, so the row keeps its
			// layout space.
			if (data.sTitle == null || data.sTitle.length() < 1)
				tvTitle.setVisibility(View.INVISIBLE);
			else {
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(data.sTitle);
			}
		} else {
			ImageView ivIcon = (ImageView) v
					.getTag(R.id.change_device_iv_icon);
			ivIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ivIcon.setImageResource(data.iDrawableId);

			TextView tvTitle = (TextView) v.getTag(R.id.change_device_tv_title);
			if (data.sTitle == null || data.sTitle.length() < 1)
				tvTitle.setVisibility(View.INVISIBLE);
			else {
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(data.sTitle);
			}
		}

		return v;
	}

}
