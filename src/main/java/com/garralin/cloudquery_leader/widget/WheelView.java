/*
 * Keeps one child row per visible position and rebuilds all rows from the adapter whenever the
 * adapter, its data, the visible count or the current item changes. setViewAdapter registers
 * observer, so the adapter's change notifications also trigger a rebuild. Every touch goes to
 * onTouchEvent, which turns drag distance into single steps through setCurrentItem, and that
 * method both rebuilds the rows and notifies the changing listeners.
 */
package com.garralin.cloudquery_leader.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.garralin.cloudquery_leader.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: it shows visibleItems rows of its adapter with the current item in the
 * middle; a drag turns it one item per row height, and each change of the current item goes to
 * the changing listeners.
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private float lastY;
	private float dragged;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(observer);
		}
		viewAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// The reset to 0 rebuilds the rows but notifies no listener.
		currentItem = 0;
		rebuild();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** an index outside the adapter's items is ignored */
	public void setCurrentItem(int index) {
		// A repeated or out-of-range index is ignored, so listeners only hear real changes, and
		// with no adapter nothing moves.
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		// Iterating a copy lets a listener add or remove listeners while it is being called.
		for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// Example: 5 visible items give half 2 and rows currentItem-2 to currentItem+2; an even
		// count such as 4 also gives 5 rows.
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			// Positions before the first item or after the last get empty rows, so the current
			// item stays in the middle row.
			View item = i >= 0 && i < viewAdapter.getItemsCount()
					? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
			if (item == null) {
				item = new View(getContext());
			}
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		if (getBackground() == null) {
			setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting every touch keeps the rows from consuming the drag.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				dragged = 0;
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				dragged += event.getY() - lastY;
				lastY = event.getY();
				// Row height comes from the first row once it is laid out, else from height /
				// visibleItems, and is never below 1, so the loop below ends.
				int rowHeight = getChildCount() > 0 && getChildAt(0).getHeight() > 0
						? getChildAt(0).getHeight() : Math.max(1, getHeight() / Math.max(1, visibleItems));
				while (Math.abs(dragged) >= rowHeight) {
					// Example: with rows 60 high, a 130 px downward drag makes two steps to
					// earlier items and keeps 10; at either end the step is refused, but its
					// distance is still used up.
					int step = dragged > 0 ? -1 : 1;
					dragged += step * rowHeight;
					setCurrentItem(currentItem + step);
				}
				return true;
			default:
				return true;
		}
	}
}
