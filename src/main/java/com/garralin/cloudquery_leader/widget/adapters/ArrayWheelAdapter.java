/*
 * Builds wheel rows from an array on demand. newView creates a row from the item layout or as a
 * bare TextView, textView finds where the text goes, and getItem or getEmptyItem fills it with the
 * item's string or with nothing. The resource setters only affect rows built after they are
 * called.
 */
package com.garralin.cloudquery_leader.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter over an array: each row is the item layout (setItemResource) with the item's text
 * in its text view (setItemTextResource), or a plain centred TextView when no layout is set.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final Context context;
	private final T[] items;
	/**
	 * 0 means no layout is set, so newView builds the plain TextView.
	 */
	private int itemResourceId = 0;
	private int itemTextResourceId = 0;
	private final List<DataSetObserver> observers = new ArrayList<>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	@Override
	public int getItemsCount() {
		// A null array counts as no items.
		return items == null ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		// The index is not checked here; callers must keep it within 0 to count-1, as WheelView
		// does. A null element shows as an empty string.
		T item = items[index];
		return item == null ? "" : item.toString();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : newView(parent);
		TextView text = textView(view);
		if (text != null) {
			text.setText(getItemText(index));
		}
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : newView(parent);
		TextView text = textView(view);
		if (text != null) {
			text.setText("");
		}
		return view;
	}

	private View newView(ViewGroup parent) {
		if (itemResourceId != 0) {
			return LayoutInflater.from(context).inflate(itemResourceId, parent, false);
		}
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		// These are raw pixels; the padding gives the plain row its height beyond the text.
		view.setPadding(0, 12, 0, 12);
		return view;
	}

	private TextView textView(View view) {
		if (itemTextResourceId != 0) {
			// findViewById returns null when the layout lacks the id, and the row then keeps its
			// layout's own text.
			return (TextView) view.findViewById(itemTextResourceId);
		}
		// Without a text id, only a row that is itself a TextView gets text.
		return view instanceof TextView ? (TextView) view : null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
