/*
 * Declares three callback interfaces, for item dragging, select-all and raw touch events. It keeps
 * one protected listener field for each, all null until assigned. Nothing shown here invokes them.
 */
package com.skt.simplesync.custom;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

public class HDragged
{
	// handle dragging listener
	public interface OnItemDraggedListener
	{
		public void onItemDragged(View view, Bitmap bmp, int itemid, int start, int end, boolean done);
	}
	protected OnItemDraggedListener mOnItemDraggedListener = null;

	public interface OnSelectAllItemsListener
	{
		public void onAllItemsSelected(View view);
	}
	protected OnSelectAllItemsListener mOnSelectAllItemsListener = null;

	public interface OnGestureListener
	{
		public boolean onTouch(View view, MotionEvent event);
	}
	protected OnGestureListener mOnGestureListener = null;
}
