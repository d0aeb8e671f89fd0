/*
 * Lists sync actions as rows, each with an icon, two lines of text and an image button. The
 * adapter's add() keeps only rows whose button is enabled. On a click, the handler reads the
 * command back from the button's tag and asks the host MainActivity to send it. It then shows a
 * success or failure toast picked by the result and the command value. setActivity must be given a
 * MainActivity before any button is clicked, because the handler casts it.
 */
package com.skt.simplesync.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.simplesync.R;
import com.skt.simplesync.main.MainActivity;
import com.skt.simplesync.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class HMessageListView extends ListView {
	/**
	 * The host activity used by the click handler, set through setActivity.
	 */
	public Activity aActivity;

	public String TAG = "HMessageListView";

	public HMessageListViewAdapter mAdapter;

	/**
	 * Command codes kept in MessageItems.mCpnsCommand and matched on click to pick the toast text.
	 * They are sent cast to a byte.
	 */
	public static final int SYNC_COMMAND_MESSAGE = 0;
	public static final int SYNC_COMMAND_ADDRESS = 1;
	public static final int SYNC_COMMAND_CALLLIST = 2;

	public HMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mAdapter = new HMessageListViewAdapter(context);
		setAdapter(mAdapter);
	}

	public void setActivity(Activity aActivity) {
		this.aActivity = aActivity;
	}

	public class HMessageListViewAdapter extends BaseAdapter {

		private final String TAG = "HMessageListViewAdapter";

		private Context mContext;

		public List<MessageItems> mItems = new ArrayList<MessageItems>();

		private LayoutInflater li;

		public HMessageListViewAdapter(Context con) {

			mContext = con;

			li = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Clears the rows without calling notifyDataSetChanged, so the caller must refresh the
		 * list.
		 */
		public void clear() {
			try {
				mItems.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			Logger.d(TAG, "getView() position = " + position);

			// A fresh row caches its four child views as tags keyed by their own ids, and later
			// binds read them back with getTag.
			if (convertView == null) {
				convertView = li.inflate(
						R.layout.layout_message_listview_item, null);

				convertView.setTag(R.id.message_listview_item_icon,
						convertView
								.findViewById(R.id.message_listview_item_icon));
				convertView.setTag(R.id.message_listview_top_text,
						convertView
								.findViewById(R.id.message_listview_top_text));
				convertView.setTag(R.id.message_listview_bottom_text,
						convertView
								.findViewById(R.id.message_listview_bottom_text));
				convertView.setTag(R.id.message_listview_button,
						convertView
								.findViewById(R.id.message_listview_button));
			}

			final ImageView message_listview_item_icon = (ImageView) convertView
					.getTag(R.id.message_listview_item_icon);
			try {
				// An OutOfMemoryError while loading the drawable is caught and printed, so the row
				// still binds its text.
				message_listview_item_icon.setBackgroundResource(mItems
						.get(position).mImage);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			final TextView message_listview_top_text = (TextView) convertView
					.getTag(R.id.message_listview_top_text);
			message_listview_top_text.setText(mItems.get(position).mTopText);

			final TextView message_listview_bottom_text = (TextView) convertView
					.getTag(R.id.message_listview_bottom_text);
			message_listview_bottom_text.setText(mItems.get(position).mBottomText);

			final ImageButton message_listview_button = (ImageButton) convertView
					.getTag(R.id.message_listview_button);
			try {
				message_listview_button.setImageResource(mItems.get(
						position).mButton);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			// the button's tag carries the sync command
			message_listview_button.setTag(mItems.get(position).mCpnsCommand
					+ "");

			// A new listener is set on every bind. It reads the command from the tag, not from the
			// position, so a recycled button sends the command of the row it shows now. The tag
			// holds the command as a decimal string: 2 becomes "2" and parses back to 2.
			message_listview_button
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int cpnsCommand = Integer
									.parseInt((String) v.getTag());

							// The boolean from send_CPNS_SYNC_COMMAND_REQ picks the success or
							// failure text. A command other than 0, 1 or 2 shows no toast in
							// either case.
							if ((((MainActivity) aActivity)
									.send_CPNS_SYNC_COMMAND_REQ((byte) cpnsCommand))) {
								if (cpnsCommand == SYNC_COMMAND_MESSAGE)
									Toast.makeText(
											(MainActivity) aActivity,
											getResources()
													.getString(
															R.string.messagelist_message_update_success),
											Toast.LENGTH_SHORT).show();
								else if (cpnsCommand == SYNC_COMMAND_ADDRESS)
									Toast.makeText(
											(MainActivity) aActivity,
											getResources()
													.getString(
															R.string.messagelist_address_update_success),
											Toast.LENGTH_SHORT).show();
								else if (cpnsCommand == SYNC_COMMAND_CALLLIST)
									Toast.makeText(
											(MainActivity) aActivity,
											getResources()
													.getString(
															R.string.messagelist_call_update_success),
											Toast.LENGTH_SHORT).show();
							} else {
								if (cpnsCommand == SYNC_COMMAND_MESSAGE)
									Toast.makeText(
											(MainActivity) aActivity,
											getResources()
													.getString(
															R.string.messagelist_message_update_fail),
											Toast.LENGTH_SHORT).show();
								else if (cpnsCommand == SYNC_COMMAND_ADDRESS)
									Toast.makeText(
											(MainActivity) aActivity,
											getResources()
													.getString(
															R.string.messagelist_address_update_fail),
											Toast.LENGTH_SHORT).show();
								else if (cpnsCommand == SYNC_COMMAND_CALLLIST)
									Toast.makeText(
											(MainActivity) aActivity,
											getResources()
													.getString(
															R.string.messagelist_call_update_fail),
											Toast.LENGTH_SHORT).show();
							}
						}
					});

			return convertView;
		}

		/**
		 * Rows with buttonEnable false are dropped, so every stored item has mButtonEnable true.
		 * Nothing is refreshed here, so call notifyDataSetChanged after adding.
		 */
		public void add(int image, String toptext, String bottomText,
				int button, boolean buttonEnable, int cpnsCommand) {

			if (buttonEnable)
				mItems.add(new MessageItems(image, toptext, bottomText,
						button, buttonEnable, cpnsCommand));
		}
	}

	/**
	 * Plain row data. mImage and mButton are drawable resource ids, and mCpnsCommand holds a
	 * SYNC_COMMAND code.
	 */
	public class MessageItems {

		public int mImage;
		public String mTopText;
		public String mBottomText;
		
		public int mButton;
		public boolean mButtonEnable;
		public int mCpnsCommand;

		public MessageItems(int image, String toptext, String bottomText,
				int button, boolean buttonEnable, int cpnsCommand) {
			super();

			this.mImage = image;
			this.mTopText = toptext;
			this.mBottomText = bottomText;

			this.mButton = button;
			this.mButtonEnable = buttonEnable;
			this.mCpnsCommand = cpnsCommand;
		}
	}
}
